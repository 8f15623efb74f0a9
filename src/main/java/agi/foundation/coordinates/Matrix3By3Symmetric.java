package agi.foundation.coordinates;

import javax.annotation.Nonnull;

/**
 * A symmetric 3 by 3 matrix of doubles, such as a covariance, with elements Mij at row i and
 * column j (1-based). Immutable.
 */
public final class Matrix3By3Symmetric extends SquareMatrix
{
    private Matrix3By3Symmetric(@Nonnull double[][] values)
    {
        super(values);
    }

    /**
     * Creates a symmetric matrix from the elements of its upper triangle, left to right, then top to bottom.
     * @param m11 Row 1, column 1.
     * @param m12 Row 1, column 2.
     * @param m13 Row 1, column 3.
     * @param m22 Row 2, column 2.
     * @param m23 Row 2, column 3.
     * @param m33 Row 3, column 3.
     * @return The matrix.
     */
    @Nonnull
    public static Matrix3By3Symmetric fromUpperTriangular(double m11, double m12, double m13, double m22, double m23, double m33)
    {
        return new Matrix3By3Symmetric(SquareMatrix.fromTriangle(3, true, m11, m12, m13, m22, m23, m33));
    }

    /**
     * Creates a symmetric matrix from the elements of its lower triangle, left to right, then top to bottom.
     * @param m11 Row 1, column 1.
     * @param m21 Row 2, column 1.
     * @param m22 Row 2, column 2.
     * @param m31 Row 3, column 1.
     * @param m32 Row 3, column 2.
     * @param m33 Row 3, column 3.
     * @return The matrix.
     */
    @Nonnull
    public static Matrix3By3Symmetric fromLowerTriangular(double m11, double m21, double m22, double m31, double m32, double m33)
    {
        return new Matrix3By3Symmetric(SquareMatrix.fromTriangle(3, false, m11, m21, m22, m31, m32, m33));
    }

    /**
     * Multiplies a matrix by a scalar.
     * @param left The scalar.
     * @param right The matrix.
     * @return The scaled matrix.
     */
    @Nonnull
    public static Matrix3By3Symmetric multiply(double left, @Nonnull Matrix3By3Symmetric right)
    {
        return right.multiply(left);
    }

    /**
     * Multiplies a matrix by a scalar.
     * @param left The matrix.
     * @param right The scalar.
     * @return The scaled matrix.
     */
    @Nonnull
    public static Matrix3By3Symmetric multiply(@Nonnull Matrix3By3Symmetric left, double right)
    {
        return left.multiply(right);
    }

    /**
     * Multiplies this matrix by a scalar.
     * @param scalar The scalar.
     * @return The scaled matrix.
     */
    @Nonnull
    public Matrix3By3Symmetric multiply(double scalar)
    {
        return new Matrix3By3Symmetric(SquareMatrix.multiply(m_values, scalar));
    }

    /**
     * Returns whether every element of another matrix is within an epsilon of this one.
     * @param other The other matrix.
     * @param epsilon The largest absolute difference allowed.
     * @return true if within epsilon.
     */
    public boolean equalsEpsilon(@Nonnull Matrix3By3Symmetric other, double epsilon)
    {
        return SquareMatrix.equalsEpsilon(m_values, other.m_values, epsilon);
    }

    /**
     * Returns whether another matrix has exactly the same elements.
     * @param other The other matrix.
     * @return true if equal.
     */
    public boolean equalsType(Matrix3By3Symmetric other)
    {
        return other != null && equalsEpsilon(other, 0.0);
    }

    @Override
    public boolean equals(Object obj)
    {
        return obj instanceof Matrix3By3Symmetric && equalsType((Matrix3By3Symmetric) obj);
    }
}
