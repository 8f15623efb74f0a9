package agi.foundation.coordinates;

import agi.foundation.compatibility.ArgumentNullException;
import agi.foundation.compatibility.ArgumentOutOfRangeException;

import javax.annotation.Nonnull;
import java.util.Arrays;

/**
 * A symmetric 3 by 3 matrix of doubles, such as a covariance, with elements Mij at row i and
 * column j (1-based). Immutable.
 */
public final class Matrix3By3Symmetric
{
    private final double[][] m_values;

    /**
     * Initializes a matrix with all elements zero.
     */
    public Matrix3By3Symmetric()
    {
        m_values = new double[3][3];
    }

    private Matrix3By3Symmetric(@Nonnull double[][] values)
    {
        m_values = values;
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
        double[][] values = new double[3][3];
        values[0][0] = m11;
        values[0][0] = m11;
        values[0][1] = m12;
        values[1][0] = m12;
        values[0][2] = m13;
        values[2][0] = m13;
        values[1][1] = m22;
        values[1][1] = m22;
        values[1][2] = m23;
        values[2][1] = m23;
        values[2][2] = m33;
        values[2][2] = m33;
        return new Matrix3By3Symmetric(values);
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
        double[][] values = new double[3][3];
        values[0][0] = m11;
        values[0][0] = m11;
        values[1][0] = m21;
        values[0][1] = m21;
        values[1][1] = m22;
        values[1][1] = m22;
        values[2][0] = m31;
        values[0][2] = m31;
        values[2][1] = m32;
        values[1][2] = m32;
        values[2][2] = m33;
        values[2][2] = m33;
        return new Matrix3By3Symmetric(values);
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
        double[][] values = new double[3][3];
        for (int i = 0; i < 3; ++i)
        {
            for (int j = 0; j < 3; ++j)
            {
                values[i][j] = m_values[i][j] * scalar;
            }
        }
        return new Matrix3By3Symmetric(values);
    }

    /**
     * Adds a symmetric matrix to this one.
     * @param other The matrix.
     * @return The sum.
     */
    @Nonnull
    public Matrix3By3Symmetric add(@Nonnull Matrix3By3Symmetric other)
    {
        double[][] values = new double[3][3];
        for (int i = 0; i < 3; ++i)
        {
            for (int j = 0; j < 3; ++j)
            {
                values[i][j] = m_values[i][j] + other.m_values[i][j];
            }
        }
        return new Matrix3By3Symmetric(values);
    }

    /**
     * Gets the element at 0-based row and column.
     * @param row The row, 0 to 2.
     * @param column The column, 0 to 2.
     * @return The element.
     */
    public double get(int row, int column)
    {
        if (row < 0 || row >= 3)
        {
            throw new ArgumentOutOfRangeException("row");
        }
        if (column < 0 || column >= 3)
        {
            throw new ArgumentOutOfRangeException("column");
        }
        return m_values[row][column];
    }

    /**
     * Gets whether any element is NaN.
     * @return true if any element is NaN.
     */
    public boolean getIsUndefined()
    {
        for (double[] row : m_values)
        {
            for (double value : row)
            {
                if (Double.isNaN(value))
                {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Gets the element at row 1, column 1.
     * @return The element.
     */
    public double getM11()
    {
        return m_values[0][0];
    }

    /**
     * Gets the element at row 1, column 2.
     * @return The element.
     */
    public double getM12()
    {
        return m_values[0][1];
    }

    /**
     * Gets the element at row 1, column 3.
     * @return The element.
     */
    public double getM13()
    {
        return m_values[0][2];
    }

    /**
     * Gets the element at row 2, column 1.
     * @return The element.
     */
    public double getM21()
    {
        return m_values[1][0];
    }

    /**
     * Gets the element at row 2, column 2.
     * @return The element.
     */
    public double getM22()
    {
        return m_values[1][1];
    }

    /**
     * Gets the element at row 2, column 3.
     * @return The element.
     */
    public double getM23()
    {
        return m_values[1][2];
    }

    /**
     * Gets the element at row 3, column 1.
     * @return The element.
     */
    public double getM31()
    {
        return m_values[2][0];
    }

    /**
     * Gets the element at row 3, column 2.
     * @return The element.
     */
    public double getM32()
    {
        return m_values[2][1];
    }

    /**
     * Gets the element at row 3, column 3.
     * @return The element.
     */
    public double getM33()
    {
        return m_values[2][2];
    }

    /**
     * Returns whether every element of another matrix is within an epsilon of this one.
     * @param other The other matrix.
     * @param epsilon The largest absolute difference allowed.
     * @return true if within epsilon.
     */
    public boolean equalsEpsilon(@Nonnull Matrix3By3Symmetric other, double epsilon)
    {
        for (int i = 0; i < 3; ++i)
        {
            for (int j = 0; j < 3; ++j)
            {
                if (!(Math.abs(m_values[i][j] - other.m_values[i][j]) <= epsilon))
                {
                    return false;
                }
            }
        }
        return true;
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

    @Override
    public int hashCode()
    {
        return Arrays.deepHashCode(m_values);
    }

    /**
     * Returns the elements row by row, separated by commas.
     * @return The string.
     */
    @Override
    public String toString()
    {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < 3; ++i)
        {
            for (int j = 0; j < 3; ++j)
            {
                if (builder.length() > 0)
                {
                    builder.append(", ");
                }
                builder.append(m_values[i][j]);
            }
        }
        return builder.toString();
    }
}
