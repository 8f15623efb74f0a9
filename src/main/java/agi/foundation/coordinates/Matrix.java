package agi.foundation.coordinates;

import agi.foundation.compatibility.ArgumentException;
import agi.foundation.compatibility.ArgumentNullException;
import agi.foundation.compatibility.ArgumentOutOfRangeException;

import javax.annotation.Nonnull;

/**
 * A general rectangular matrix of doubles with 0-based row and column indices. Subclasses decide
 * how the elements are stored; the linear algebra here works through {@link #get(int, int)} and
 * {@link #set(int, int, double)}.
 */
public abstract class Matrix
{
    /**
     * Initializes a new instance.
     */
    protected Matrix()
    {
    }

    /**
     * Gets the number of rows.
     * @return The number of rows.
     */
    public abstract int getRowDimension();

    /**
     * Gets the number of columns.
     * @return The number of columns.
     */
    public abstract int getColumnDimension();

    /**
     * Gets an element.
     * @param row The 0-based row.
     * @param column The 0-based column.
     * @return The element.
     */
    public abstract double get(int row, int column);

    /**
     * Sets an element.
     * @param row The 0-based row.
     * @param column The 0-based column.
     * @param value The new value.
     */
    public abstract void set(int row, int column, double value);

    /**
     * Creates a new matrix of the same kind with the given size and all elements zero.
     * @param rows The number of rows.
     * @param columns The number of columns.
     * @return The new matrix.
     */
    @Nonnull
    protected abstract Matrix create(int rows, int columns);

    /**
     * Creates a copy of this matrix.
     * @return The copy.
     */
    @Nonnull
    public Matrix clone()
    {
        Matrix result = create(getRowDimension(), getColumnDimension());
        for (int i = 0; i < getRowDimension(); ++i)
        {
            for (int j = 0; j < getColumnDimension(); ++j)
            {
                result.set(i, j, get(i, j));
            }
        }
        return result;
    }

    /**
     * Computes the transpose.
     * @return A new matrix holding the transpose.
     */
    @Nonnull
    public Matrix transpose()
    {
        Matrix result = create(getColumnDimension(), getRowDimension());
        for (int i = 0; i < getRowDimension(); ++i)
        {
            for (int j = 0; j < getColumnDimension(); ++j)
            {
                result.set(j, i, get(i, j));
            }
        }
        return result;
    }

    /**
     * Multiplies this matrix by another on the right.
     * @param other The right-hand matrix; its row count must equal this matrix's column count.
     * @return A new matrix holding this × other.
     */
    @Nonnull
    public Matrix multiply(@Nonnull Matrix other)
    {
        if (other == null)
        {
            throw new ArgumentNullException("other");
        }
        if (other.getRowDimension() != getColumnDimension())
        {
            throw new ArgumentException("The matrix dimensions do not agree for multiplication.");
        }
        int rows = getRowDimension();
        int columns = other.getColumnDimension();
        int inner = getColumnDimension();
        Matrix result = create(rows, columns);
        for (int i = 0; i < rows; ++i)
        {
            for (int j = 0; j < columns; ++j)
            {
                double sum = 0.0;
                for (int k = 0; k < inner; ++k)
                {
                    sum += get(i, k) * other.get(k, j);
                }
                result.set(i, j, sum);
            }
        }
        return result;
    }

    /**
     * Multiplies this matrix by a column vector.
     * @param vector The vector; its length must equal the column count.
     * @return The product, with one element per row.
     */
    @Nonnull
    public double[] multiply(@Nonnull double[] vector)
    {
        if (vector == null)
        {
            throw new ArgumentNullException("vector");
        }
        if (vector.length != getColumnDimension())
        {
            throw new ArgumentException("The vector length does not match the matrix column count.");
        }
        double[] result = new double[getRowDimension()];
        for (int i = 0; i < getRowDimension(); ++i)
        {
            double sum = 0.0;
            for (int k = 0; k < vector.length; ++k)
            {
                sum += get(i, k) * vector[k];
            }
            result[i] = sum;
        }
        return result;
    }

    /**
     * Multiplies two matrices.
     * @param left The left-hand matrix.
     * @param right The right-hand matrix.
     * @return left × right.
     */
    @Nonnull
    public static Matrix multiply(@Nonnull Matrix left, @Nonnull Matrix right)
    {
        return left.multiply(right);
    }

    /**
     * Multiplies a 3 by 3 matrix by a general matrix with three rows.
     * @param left The 3 by 3 matrix.
     * @param right The right-hand matrix; it must have three rows.
     * @return A new {@link DenseMatrix} holding left × right.
     */
    @Nonnull
    public static Matrix multiply(@Nonnull Matrix3By3 left, @Nonnull Matrix right)
    {
        if (left == null)
        {
            throw new ArgumentNullException("left");
        }
        if (right == null)
        {
            throw new ArgumentNullException("right");
        }
        if (right.getRowDimension() != 3)
        {
            throw new ArgumentException("The matrix dimensions do not agree for multiplication.");
        }
        Matrix result = new DenseMatrix(3, right.getColumnDimension());
        for (int i = 0; i < 3; ++i)
        {
            for (int j = 0; j < right.getColumnDimension(); ++j)
            {
                result.set(i, j, left.get(i, 0) * right.get(0, j) + left.get(i, 1) * right.get(1, j)
                                 + left.get(i, 2) * right.get(2, j));
            }
        }
        return result;
    }

    /**
     * Multiplies a matrix by a column vector.
     * @param left The matrix.
     * @param right The vector.
     * @return left × right.
     */
    @Nonnull
    public static double[] multiply(@Nonnull Matrix left, @Nonnull double[] right)
    {
        return left.multiply(right);
    }

    /**
     * Copies a matrix into a block of this matrix.
     * @param startRow The first row of the block.
     * @param rowCount The number of rows in the block.
     * @param startColumn The first column of the block.
     * @param columnCount The number of columns in the block.
     * @param source The matrix whose top-left block of that size is copied.
     */
    public void setMatrix(int startRow, int rowCount, int startColumn, int columnCount, @Nonnull Matrix source)
    {
        if (source == null)
        {
            throw new ArgumentNullException("source");
        }
        if (startRow < 0 || rowCount < 0 || startRow + rowCount > getRowDimension() || rowCount > source.getRowDimension())
        {
            throw new ArgumentOutOfRangeException("rowCount");
        }
        if (startColumn < 0 || columnCount < 0 || startColumn + columnCount > getColumnDimension()
            || columnCount > source.getColumnDimension())
        {
            throw new ArgumentOutOfRangeException("columnCount");
        }
        for (int i = 0; i < rowCount; ++i)
        {
            for (int j = 0; j < columnCount; ++j)
            {
                set(startRow + i, startColumn + j, source.get(i, j));
            }
        }
    }

    /**
     * Solves this square system for a right-hand side by LU decomposition with partial pivoting.
     * @param rightHandSide The right-hand side; its length must equal the row count.
     * @return The solution x of this × x = rightHandSide.
     * @throws IllegalStateException if the matrix is singular.
     */
    @Nonnull
    public double[] solve(@Nonnull double[] rightHandSide)
    {
        if (rightHandSide == null)
        {
            throw new ArgumentNullException("rightHandSide");
        }
        int n = getRowDimension();
        if (n != getColumnDimension())
        {
            throw new ArgumentException("Only a square matrix can be solved.");
        }
        if (rightHandSide.length != n)
        {
            throw new ArgumentException("The right-hand side length does not match the matrix size.");
        }
        double[][] lu = new double[n][n];
        double[] x = rightHandSide.clone();
        for (int i = 0; i < n; ++i)
        {
            for (int j = 0; j < n; ++j)
            {
                lu[i][j] = get(i, j);
            }
        }
        for (int k = 0; k < n; ++k)
        {
            int pivot = k;
            for (int i = k + 1; i < n; ++i)
            {
                if (Math.abs(lu[i][k]) > Math.abs(lu[pivot][k]))
                {
                    pivot = i;
                }
            }
            if (lu[pivot][k] == 0.0 || Double.isNaN(lu[pivot][k]))
            {
                throw new IllegalStateException("The matrix is singular.");
            }
            if (pivot != k)
            {
                double[] row = lu[pivot];
                lu[pivot] = lu[k];
                lu[k] = row;
                double value = x[pivot];
                x[pivot] = x[k];
                x[k] = value;
            }
            for (int i = k + 1; i < n; ++i)
            {
                double factor = lu[i][k] / lu[k][k];
                if (factor != 0.0)
                {
                    for (int j = k + 1; j < n; ++j)
                    {
                        lu[i][j] -= factor * lu[k][j];
                    }
                    x[i] -= factor * x[k];
                }
            }
        }
        for (int i = n - 1; i >= 0; --i)
        {
            double sum = x[i];
            for (int j = i + 1; j < n; ++j)
            {
                sum -= lu[i][j] * x[j];
            }
            x[i] = sum / lu[i][i];
        }
        return x;
    }

    /**
     * Returns the rows of the matrix, each in brackets.
     * @return The string.
     */
    @Override
    public String toString()
    {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < getRowDimension(); ++i)
        {
            builder.append('[');
            for (int j = 0; j < getColumnDimension(); ++j)
            {
                if (j > 0)
                {
                    builder.append(", ");
                }
                builder.append(get(i, j));
            }
            builder.append(']');
        }
        return builder.toString();
    }
}
