package agi.foundation.coordinates;

import agi.foundation.compatibility.ArgumentNullException;
import agi.foundation.compatibility.ArgumentOutOfRangeException;

import javax.annotation.Nonnull;
import java.util.Arrays;

/**
 * A symmetric 6 by 6 matrix of doubles, such as a covariance, with elements Mij at row i and
 * column j (1-based). Immutable.
 */
public final class Matrix6By6Symmetric
{
    private final double[][] m_values;

    /**
     * Initializes a matrix with all elements zero.
     */
    public Matrix6By6Symmetric()
    {
        m_values = new double[6][6];
    }

    private Matrix6By6Symmetric(@Nonnull double[][] values)
    {
        m_values = values;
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
        double[][] values = new double[6][6];
        values[0][0] = m11;
        values[0][0] = m11;
        values[0][1] = m12;
        values[1][0] = m12;
        values[0][2] = m13;
        values[2][0] = m13;
        values[0][3] = m14;
        values[3][0] = m14;
        values[0][4] = m15;
        values[4][0] = m15;
        values[0][5] = m16;
        values[5][0] = m16;
        values[1][1] = m22;
        values[1][1] = m22;
        values[1][2] = m23;
        values[2][1] = m23;
        values[1][3] = m24;
        values[3][1] = m24;
        values[1][4] = m25;
        values[4][1] = m25;
        values[1][5] = m26;
        values[5][1] = m26;
        values[2][2] = m33;
        values[2][2] = m33;
        values[2][3] = m34;
        values[3][2] = m34;
        values[2][4] = m35;
        values[4][2] = m35;
        values[2][5] = m36;
        values[5][2] = m36;
        values[3][3] = m44;
        values[3][3] = m44;
        values[3][4] = m45;
        values[4][3] = m45;
        values[3][5] = m46;
        values[5][3] = m46;
        values[4][4] = m55;
        values[4][4] = m55;
        values[4][5] = m56;
        values[5][4] = m56;
        values[5][5] = m66;
        values[5][5] = m66;
        return new Matrix6By6Symmetric(values);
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
        double[][] values = new double[6][6];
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
        values[3][0] = m41;
        values[0][3] = m41;
        values[3][1] = m42;
        values[1][3] = m42;
        values[3][2] = m43;
        values[2][3] = m43;
        values[3][3] = m44;
        values[3][3] = m44;
        values[4][0] = m51;
        values[0][4] = m51;
        values[4][1] = m52;
        values[1][4] = m52;
        values[4][2] = m53;
        values[2][4] = m53;
        values[4][3] = m54;
        values[3][4] = m54;
        values[4][4] = m55;
        values[4][4] = m55;
        values[5][0] = m61;
        values[0][5] = m61;
        values[5][1] = m62;
        values[1][5] = m62;
        values[5][2] = m63;
        values[2][5] = m63;
        values[5][3] = m64;
        values[3][5] = m64;
        values[5][4] = m65;
        values[4][5] = m65;
        values[5][5] = m66;
        values[5][5] = m66;
        return new Matrix6By6Symmetric(values);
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
        double[][] values = new double[6][6];
        for (int i = 0; i < 6; ++i)
        {
            for (int j = 0; j < 6; ++j)
            {
                values[i][j] = m_values[i][j] * scalar;
            }
        }
        return new Matrix6By6Symmetric(values);
    }

    /**
     * Adds a symmetric matrix to this one.
     * @param other The matrix.
     * @return The sum.
     */
    @Nonnull
    public Matrix6By6Symmetric add(@Nonnull Matrix6By6Symmetric other)
    {
        double[][] values = new double[6][6];
        for (int i = 0; i < 6; ++i)
        {
            for (int j = 0; j < 6; ++j)
            {
                values[i][j] = m_values[i][j] + other.m_values[i][j];
            }
        }
        return new Matrix6By6Symmetric(values);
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
     * Gets the element at row 1, column 4.
     * @return The element.
     */
    public double getM14()
    {
        return m_values[0][3];
    }

    /**
     * Gets the element at row 1, column 5.
     * @return The element.
     */
    public double getM15()
    {
        return m_values[0][4];
    }

    /**
     * Gets the element at row 1, column 6.
     * @return The element.
     */
    public double getM16()
    {
        return m_values[0][5];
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
     * Gets the element at row 2, column 4.
     * @return The element.
     */
    public double getM24()
    {
        return m_values[1][3];
    }

    /**
     * Gets the element at row 2, column 5.
     * @return The element.
     */
    public double getM25()
    {
        return m_values[1][4];
    }

    /**
     * Gets the element at row 2, column 6.
     * @return The element.
     */
    public double getM26()
    {
        return m_values[1][5];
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
     * Gets the element at row 3, column 4.
     * @return The element.
     */
    public double getM34()
    {
        return m_values[2][3];
    }

    /**
     * Gets the element at row 3, column 5.
     * @return The element.
     */
    public double getM35()
    {
        return m_values[2][4];
    }

    /**
     * Gets the element at row 3, column 6.
     * @return The element.
     */
    public double getM36()
    {
        return m_values[2][5];
    }

    /**
     * Gets the element at row 4, column 1.
     * @return The element.
     */
    public double getM41()
    {
        return m_values[3][0];
    }

    /**
     * Gets the element at row 4, column 2.
     * @return The element.
     */
    public double getM42()
    {
        return m_values[3][1];
    }

    /**
     * Gets the element at row 4, column 3.
     * @return The element.
     */
    public double getM43()
    {
        return m_values[3][2];
    }

    /**
     * Gets the element at row 4, column 4.
     * @return The element.
     */
    public double getM44()
    {
        return m_values[3][3];
    }

    /**
     * Gets the element at row 4, column 5.
     * @return The element.
     */
    public double getM45()
    {
        return m_values[3][4];
    }

    /**
     * Gets the element at row 4, column 6.
     * @return The element.
     */
    public double getM46()
    {
        return m_values[3][5];
    }

    /**
     * Gets the element at row 5, column 1.
     * @return The element.
     */
    public double getM51()
    {
        return m_values[4][0];
    }

    /**
     * Gets the element at row 5, column 2.
     * @return The element.
     */
    public double getM52()
    {
        return m_values[4][1];
    }

    /**
     * Gets the element at row 5, column 3.
     * @return The element.
     */
    public double getM53()
    {
        return m_values[4][2];
    }

    /**
     * Gets the element at row 5, column 4.
     * @return The element.
     */
    public double getM54()
    {
        return m_values[4][3];
    }

    /**
     * Gets the element at row 5, column 5.
     * @return The element.
     */
    public double getM55()
    {
        return m_values[4][4];
    }

    /**
     * Gets the element at row 5, column 6.
     * @return The element.
     */
    public double getM56()
    {
        return m_values[4][5];
    }

    /**
     * Gets the element at row 6, column 1.
     * @return The element.
     */
    public double getM61()
    {
        return m_values[5][0];
    }

    /**
     * Gets the element at row 6, column 2.
     * @return The element.
     */
    public double getM62()
    {
        return m_values[5][1];
    }

    /**
     * Gets the element at row 6, column 3.
     * @return The element.
     */
    public double getM63()
    {
        return m_values[5][2];
    }

    /**
     * Gets the element at row 6, column 4.
     * @return The element.
     */
    public double getM64()
    {
        return m_values[5][3];
    }

    /**
     * Gets the element at row 6, column 5.
     * @return The element.
     */
    public double getM65()
    {
        return m_values[5][4];
    }

    /**
     * Gets the element at row 6, column 6.
     * @return The element.
     */
    public double getM66()
    {
        return m_values[5][5];
    }

    /**
     * Returns whether every element of another matrix is within an epsilon of this one.
     * @param other The other matrix.
     * @param epsilon The largest absolute difference allowed.
     * @return true if within epsilon.
     */
    public boolean equalsEpsilon(@Nonnull Matrix6By6Symmetric other, double epsilon)
    {
        for (int i = 0; i < 6; ++i)
        {
            for (int j = 0; j < 6; ++j)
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
    public boolean equalsType(Matrix6By6Symmetric other)
    {
        return other != null && equalsEpsilon(other, 0.0);
    }

    @Override
    public boolean equals(Object obj)
    {
        return obj instanceof Matrix6By6Symmetric && equalsType((Matrix6By6Symmetric) obj);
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
        for (int i = 0; i < 6; ++i)
        {
            for (int j = 0; j < 6; ++j)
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
