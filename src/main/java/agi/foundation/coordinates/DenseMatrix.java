package agi.foundation.coordinates;

import agi.foundation.compatibility.ArgumentException;
import agi.foundation.compatibility.ArgumentNullException;
import agi.foundation.compatibility.ArgumentOutOfRangeException;

import javax.annotation.Nonnull;
import java.util.Arrays;

/**
 * A {@link Matrix} that stores every element in a two-dimensional array. Mutable.
 */
public class DenseMatrix extends Matrix
{
    private final double[][] m_values;

    /**
     * Initializes a matrix with all elements zero.
     * @param rows The number of rows.
     * @param columns The number of columns.
     */
    public DenseMatrix(int rows, int columns)
    {
        this(rows, columns, 0.0);
    }

    /**
     * Initializes a matrix with every element set to a value.
     * @param rows The number of rows.
     * @param columns The number of columns.
     * @param value The value of every element.
     */
    public DenseMatrix(int rows, int columns, double value)
    {
        if (rows < 0)
        {
            throw new ArgumentOutOfRangeException("rows");
        }
        if (columns < 0)
        {
            throw new ArgumentOutOfRangeException("columns");
        }
        m_values = new double[rows][columns];
        if (value != 0.0)
        {
            for (double[] row : m_values)
            {
                Arrays.fill(row, value);
            }
        }
    }

    /**
     * Initializes a matrix from its elements packed row by row.
     * @param values The elements: row 0, then row 1, and so on.
     * @param rows The number of rows; the length of {@code values} must be a multiple of it.
     */
    public DenseMatrix(@Nonnull double[] values, int rows)
    {
        if (values == null)
        {
            throw new ArgumentNullException("values");
        }
        if (rows <= 0 ? values.length != 0 : values.length % rows != 0)
        {
            throw new ArgumentException("The number of values is not a multiple of the number of rows.");
        }
        int columns = rows == 0 ? 0 : values.length / rows;
        m_values = new double[rows][columns];
        for (int i = 0; i < rows; ++i)
        {
            System.arraycopy(values, i * columns, m_values[i], 0, columns);
        }
    }

    /**
     * Initializes a copy of a matrix.
     * @param matrix The matrix to copy.
     */
    public DenseMatrix(@Nonnull Matrix matrix)
    {
        if (matrix == null)
        {
            throw new ArgumentNullException("matrix");
        }
        m_values = new double[matrix.getRowDimension()][matrix.getColumnDimension()];
        for (int i = 0; i < m_values.length; ++i)
        {
            for (int j = 0; j < m_values[i].length; ++j)
            {
                m_values[i][j] = matrix.get(i, j);
            }
        }
    }

    /**
     * Creates a matrix with ones on the main diagonal and zeros elsewhere.
     * @param rows The number of rows.
     * @param columns The number of columns.
     * @return The matrix.
     */
    @Nonnull
    public static DenseMatrix identity(int rows, int columns)
    {
        DenseMatrix result = new DenseMatrix(rows, columns);
        for (int i = 0; i < Math.min(rows, columns); ++i)
        {
            result.m_values[i][i] = 1.0;
        }
        return result;
    }

    @Override
    public int getRowDimension()
    {
        return m_values.length;
    }

    @Override
    public int getColumnDimension()
    {
        return m_values.length == 0 ? 0 : m_values[0].length;
    }

    @Override
    public double get(int row, int column)
    {
        return m_values[row][column];
    }

    @Override
    public void set(int row, int column, double value)
    {
        m_values[row][column] = value;
    }

    @Nonnull
    @Override
    protected Matrix create(int rows, int columns)
    {
        return new DenseMatrix(rows, columns);
    }

    @Nonnull
    @Override
    public DenseMatrix clone()
    {
        return new DenseMatrix(this);
    }
}
