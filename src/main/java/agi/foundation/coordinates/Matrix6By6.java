package agi.foundation.coordinates;

import agi.foundation.compatibility.ArgumentNullException;

import javax.annotation.Nonnull;

/**
 * A 6 by 6 matrix of doubles with elements Mij at row i and column j (1-based). Immutable.
 */
public final class Matrix6By6 extends SquareMatrix
{
    private Matrix6By6(@Nonnull double[][] values)
    {
        super(values);
    }

    /**
     * Initializes a matrix from its elements, row by row.
     * @param m11 Row 1, column 1.
     * @param m12 Row 1, column 2.
     * @param m13 Row 1, column 3.
     * @param m14 Row 1, column 4.
     * @param m15 Row 1, column 5.
     * @param m16 Row 1, column 6.
     * @param m21 Row 2, column 1.
     * @param m22 Row 2, column 2.
     * @param m23 Row 2, column 3.
     * @param m24 Row 2, column 4.
     * @param m25 Row 2, column 5.
     * @param m26 Row 2, column 6.
     * @param m31 Row 3, column 1.
     * @param m32 Row 3, column 2.
     * @param m33 Row 3, column 3.
     * @param m34 Row 3, column 4.
     * @param m35 Row 3, column 5.
     * @param m36 Row 3, column 6.
     * @param m41 Row 4, column 1.
     * @param m42 Row 4, column 2.
     * @param m43 Row 4, column 3.
     * @param m44 Row 4, column 4.
     * @param m45 Row 4, column 5.
     * @param m46 Row 4, column 6.
     * @param m51 Row 5, column 1.
     * @param m52 Row 5, column 2.
     * @param m53 Row 5, column 3.
     * @param m54 Row 5, column 4.
     * @param m55 Row 5, column 5.
     * @param m56 Row 5, column 6.
     * @param m61 Row 6, column 1.
     * @param m62 Row 6, column 2.
     * @param m63 Row 6, column 3.
     * @param m64 Row 6, column 4.
     * @param m65 Row 6, column 5.
     * @param m66 Row 6, column 6.
     */
    public Matrix6By6(double m11, double m12, double m13, double m14, double m15, double m16,
                      double m21, double m22, double m23, double m24, double m25, double m26,
                      double m31, double m32, double m33, double m34, double m35, double m36,
                      double m41, double m42, double m43, double m44, double m45, double m46,
                      double m51, double m52, double m53, double m54, double m55, double m56,
                      double m61, double m62, double m63, double m64, double m65, double m66)
    {
        super(new double[][] {
                { m11, m12, m13, m14, m15, m16 },
                { m21, m22, m23, m24, m25, m26 },
                { m31, m32, m33, m34, m35, m36 },
                { m41, m42, m43, m44, m45, m46 },
                { m51, m52, m53, m54, m55, m56 },
                { m61, m62, m63, m64, m65, m66 } });
    }

    /**
     * Initializes a general matrix from a symmetric one.
     * @param matrix The symmetric matrix.
     */
    public Matrix6By6(@Nonnull Matrix6By6Symmetric matrix)
    {
        super(new double[6][6]);
        if (matrix == null)
        {
            throw new ArgumentNullException("matrix");
        }
        for (int i = 0; i < 6; ++i)
        {
            for (int j = 0; j < 6; ++j)
            {
                m_values[i][j] = matrix.m_values[i][j];
            }
        }
    }

    /**
     * Computes the transpose.
     * @return The transpose.
     */
    @Nonnull
    public Matrix6By6 transpose()
    {
        double[][] values = new double[6][6];
        for (int i = 0; i < 6; ++i)
        {
            for (int j = 0; j < 6; ++j)
            {
                values[j][i] = m_values[i][j];
            }
        }
        return new Matrix6By6(values);
    }

    /**
     * Multiplies this matrix by another on the right.
     * @param other The right-hand matrix.
     * @return this × other.
     */
    @Nonnull
    public Matrix6By6 multiply(@Nonnull Matrix6By6 other)
    {
        double[][] values = new double[6][6];
        for (int i = 0; i < 6; ++i)
        {
            for (int j = 0; j < 6; ++j)
            {
                double sum = 0.0;
                for (int k = 0; k < 6; ++k)
                {
                    sum += m_values[i][k] * other.m_values[k][j];
                }
                values[i][j] = sum;
            }
        }
        return new Matrix6By6(values);
    }

    /**
     * Multiplies two matrices.
     * @param left The left-hand matrix.
     * @param right The right-hand matrix.
     * @return left × right.
     */
    @Nonnull
    public static Matrix6By6 multiply(@Nonnull Matrix6By6 left, @Nonnull Matrix6By6 right)
    {
        return left.multiply(right);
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
    public boolean equalsEpsilon(@Nonnull Matrix6By6 other, double epsilon)
    {
        return SquareMatrix.equalsEpsilon(m_values, other.m_values, epsilon);
    }

    /**
     * Returns whether another matrix has exactly the same elements.
     * @param other The other matrix.
     * @return true if equal.
     */
    public boolean equalsType(Matrix6By6 other)
    {
        return other != null && equalsEpsilon(other, 0.0);
    }

    @Override
    public boolean equals(Object obj)
    {
        return obj instanceof Matrix6By6 && equalsType((Matrix6By6) obj);
    }
}
