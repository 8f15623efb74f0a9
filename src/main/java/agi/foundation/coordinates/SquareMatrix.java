package agi.foundation.coordinates;

import javax.annotation.Nonnull;

/**
 * The base of the fixed-size square matrices: holds their elements and the operations on them that
 * they share. Elements are Mij at row i and column j (1-based).
 */
abstract class SquareMatrix
{
    /**
     * The elements, row by row.
     */
    final double[][] m_values;

    /**
     * Initializes a matrix from its elements.
     * @param values The elements, row by row; not copied.
     */
    SquareMatrix(@Nonnull double[][] values)
    {
        m_values = values;
    }

    /**
     * Builds a symmetric array from the elements of one triangle, left to right, then top to bottom.
     * @param size The number of rows and columns.
     * @param upper true if the elements are those of the upper triangle, false for the lower one.
     * @param elements The elements of the triangle.
     * @return The symmetric array.
     */
    @Nonnull
    static double[][] fromTriangle(int size, boolean upper, @Nonnull double... elements)
    {
        double[][] values = new double[size][size];
        int k = 0;
        for (int i = 0; i < size; ++i)
        {
            for (int j = upper ? i : 0; j < (upper ? size : i + 1); ++j)
            {
                values[i][j] = elements[k];
                values[j][i] = elements[k];
                ++k;
            }
        }
        return values;
    }

    /**
     * Multiplies every element by a scalar.
     * @param values The elements.
     * @param scalar The scalar.
     * @return The scaled elements, in a new array.
     */
    @Nonnull
    static double[][] multiply(@Nonnull double[][] values, double scalar)
    {
        int size = values.length;
        double[][] result = new double[size][size];
        for (int i = 0; i < size; ++i)
        {
            for (int j = 0; j < size; ++j)
            {
                result[i][j] = values[i][j] * scalar;
            }
        }
        return result;
    }

    /**
     * Returns whether every element of one array is within an epsilon of the other's.
     * @param values The elements.
     * @param other The other elements, of the same size.
     * @param epsilon The largest absolute difference allowed.
     * @return true if within epsilon.
     */
    static boolean equalsEpsilon(@Nonnull double[][] values, @Nonnull double[][] other, double epsilon)
    {
        for (int i = 0; i < values.length; ++i)
        {
            for (int j = 0; j < values.length; ++j)
            {
                if (!(Math.abs(values[i][j] - other[i][j]) <= epsilon))
                {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Gets the element at row 1, column 1.
     * @return The element.
     */
    public final double getM11()
    {
        return m_values[0][0];
    }

    /**
     * Gets the element at row 1, column 2.
     * @return The element.
     */
    public final double getM12()
    {
        return m_values[0][1];
    }

    /**
     * Gets the element at row 1, column 3.
     * @return The element.
     */
    public final double getM13()
    {
        return m_values[0][2];
    }

    /**
     * Gets the element at row 2, column 1.
     * @return The element.
     */
    public final double getM21()
    {
        return m_values[1][0];
    }

    /**
     * Gets the element at row 2, column 2.
     * @return The element.
     */
    public final double getM22()
    {
        return m_values[1][1];
    }

    /**
     * Gets the element at row 2, column 3.
     * @return The element.
     */
    public final double getM23()
    {
        return m_values[1][2];
    }

    /**
     * Gets the element at row 3, column 1.
     * @return The element.
     */
    public final double getM31()
    {
        return m_values[2][0];
    }

    /**
     * Gets the element at row 3, column 2.
     * @return The element.
     */
    public final double getM32()
    {
        return m_values[2][1];
    }

    /**
     * Gets the element at row 3, column 3.
     * @return The element.
     */
    public final double getM33()
    {
        return m_values[2][2];
    }

    @Override
    public int hashCode()
    {
        // Adding 0.0 hashes -0.0 as 0.0, which equals treats as the same value.
        int result = 1;
        for (double[] row : m_values)
        {
            for (double value : row)
            {
                result = 31 * result + Double.hashCode(value + 0.0);
            }
        }
        return result;
    }

    /**
     * Returns the elements row by row, separated by commas.
     * @return The string.
     */
    @Override
    public String toString()
    {
        StringBuilder builder = new StringBuilder();
        for (double[] row : m_values)
        {
            for (double value : row)
            {
                if (builder.length() > 0)
                {
                    builder.append(", ");
                }
                builder.append(value);
            }
        }
        return builder.toString();
    }
}
