package agi.foundation.coordinates;

import agi.foundation.compatibility.ArgumentOutOfRangeException;

import javax.annotation.Nonnull;

/**
 * A symmetric 6 by 6 matrix of doubles, such as a covariance, with elements Mij at row i and
 * column j (1-based). Immutable.
 */
public final class Matrix6By6Symmetric extends SquareMatrix
{
    private Matrix6By6Symmetric(@Nonnull double[][] values)
    {
        super(values);
    }

    /**
     * Creates a symmetric matrix from the elements of its upper triangle, left to right, then top to bottom.
     * @param m11 Row 1, column 1.
     * @param m12 Row 1, column 2.
     * @param m13 Row 1, column 3.
     * @param m14 Row 1, column 4.
     * @param m15 Row 1, column 5.
     * @param m16 Row 1, column 6.
     * @param m22 Row 2, column 2.
     * @param m23 Row 2, column 3.
     * @param m24 Row 2, column 4.
     * @param m25 Row 2, column 5.
     * @param m26 Row 2, column 6.
     * @param m33 Row 3, column 3.
     * @param m34 Row 3, column 4.
     * @param m35 Row 3, column 5.
     * @param m36 Row 3, column 6.
     * @param m44 Row 4, column 4.
     * @param m45 Row 4, column 5.
     * @param m46 Row 4, column 6.
     * @param m55 Row 5, column 5.
     * @param m56 Row 5, column 6.
     * @param m66 Row 6, column 6.
     * @return The matrix.
     */
    @Nonnull
    public static Matrix6By6Symmetric fromUpperTriangular(double m11, double m12, double m13, double m14, double m15, double m16, double m22, double m23, double m24, double m25, double m26, double m33, double m34, double m35, double m36, double m44, double m45, double m46, double m55, double m56, double m66)
    {
        return new Matrix6By6Symmetric(SquareMatrix.fromTriangle(6, true, m11, m12, m13, m14, m15, m16, m22, m23, m24, m25, m26, m33, m34, m35, m36, m44, m45, m46, m55, m56, m66));
    }

    /**
     * Creates a symmetric matrix from the elements of its lower triangle, left to right, then top to bottom.
     * @param m11 Row 1, column 1.
     * @param m21 Row 2, column 1.
     * @param m22 Row 2, column 2.
     * @param m31 Row 3, column 1.
     * @param m32 Row 3, column 2.
     * @param m33 Row 3, column 3.
     * @param m41 Row 4, column 1.
     * @param m42 Row 4, column 2.
     * @param m43 Row 4, column 3.
     * @param m44 Row 4, column 4.
     * @param m51 Row 5, column 1.
     * @param m52 Row 5, column 2.
     * @param m53 Row 5, column 3.
     * @param m54 Row 5, column 4.
     * @param m55 Row 5, column 5.
     * @param m61 Row 6, column 1.
     * @param m62 Row 6, column 2.
     * @param m63 Row 6, column 3.
     * @param m64 Row 6, column 4.
     * @param m65 Row 6, column 5.
     * @param m66 Row 6, column 6.
     * @return The matrix.
     */
    @Nonnull
    public static Matrix6By6Symmetric fromLowerTriangular(double m11, double m21, double m22, double m31, double m32, double m33, double m41, double m42, double m43, double m44, double m51, double m52, double m53, double m54, double m55, double m61, double m62, double m63, double m64, double m65, double m66)
    {
        return new Matrix6By6Symmetric(SquareMatrix.fromTriangle(6, false, m11, m21, m22, m31, m32, m33, m41, m42, m43, m44, m51, m52, m53, m54, m55, m61, m62, m63, m64, m65, m66));
    }

    /**
     * Multiplies a matrix by a scalar.
     * @param left The scalar.
     * @param right The matrix.
     * @return The scaled matrix.
     */
    @Nonnull
    public static Matrix6By6Symmetric multiply(double left, @Nonnull Matrix6By6Symmetric right)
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
    public static Matrix6By6Symmetric multiply(@Nonnull Matrix6By6Symmetric left, double right)
    {
        return left.multiply(right);
    }

    /**
     * Multiplies this matrix by a scalar.
     * @param scalar The scalar.
     * @return The scaled matrix.
     */
    @Nonnull
    public Matrix6By6Symmetric multiply(double scalar)
    {
        return new Matrix6By6Symmetric(SquareMatrix.multiply(m_values, scalar));
    }

    /**
     * Gets the element at 0-based row and column.
     * @param row The row, 0 to 5.
     * @param column The column, 0 to 5.
     * @return The element.
     */
    public double get(int row, int column)
    {
        if (row < 0 || row >= 6)
        {
            throw new ArgumentOutOfRangeException("row");
        }
        if (column < 0 || column >= 6)
        {
            throw new ArgumentOutOfRangeException("column");
        }
        return m_values[row][column];
    }

    /**
     * Returns whether every element of another matrix is within an epsilon of this one.
     * @param other The other matrix.
     * @param epsilon The largest absolute difference allowed.
     * @return true if within epsilon.
     */
    public boolean equalsEpsilon(@Nonnull Matrix6By6Symmetric other, double epsilon)
    {
        return SquareMatrix.equalsEpsilon(m_values, other.m_values, epsilon);
    }

    /**
     * Returns whether another matrix has exactly the same elements.
     * @param other The other matrix.
     * @return true if equal.
     */
    public boolean equalsType(Matrix6By6Symmetric other)
    {
        return other != null && equalsEpsilon(other, 0.0);
    }

    @Override
    public boolean equals(Object obj)
    {
        return obj instanceof Matrix6By6Symmetric && equalsType((Matrix6By6Symmetric) obj);
    }
}
