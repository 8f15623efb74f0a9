package agi.foundation.geometry;

import agi.foundation.EvaluatorGroup;
import agi.foundation.MotionEvaluator1;
import agi.foundation.coordinates.Matrix;
import agi.foundation.infrastructure.CopyContext;

import javax.annotation.Nonnull;

/**
 * Evaluates a {@link DynamicMatrix} and its derivatives.
 */
public abstract class DynamicMatrixEvaluator extends MotionEvaluator1<Matrix>
{
    /**
     * Initializes a new instance that evaluates matrices of the given size.
     * @param group The group that owns this evaluator.
     * @param rowDimension The number of rows of the evaluated matrices.
     * @param columnDimension The number of columns of the evaluated matrices.
     */
    protected DynamicMatrixEvaluator(@Nonnull EvaluatorGroup group, int rowDimension, int columnDimension)
    {
        super(group);
        m_rowDimension = rowDimension;
        m_columnDimension = columnDimension;
    }

    /**
     * Initializes a new instance as a copy of an existing instance.
     * @param existingInstance The existing instance to copy.
     * @param context A {@link CopyContext} that controls the depth of the copy.
     */
    protected DynamicMatrixEvaluator(@Nonnull DynamicMatrixEvaluator existingInstance, @Nonnull CopyContext context)
    {
        super(existingInstance, context);
        m_rowDimension = existingInstance.m_rowDimension;
        m_columnDimension = existingInstance.m_columnDimension;
    }

    /**
     * Gets the number of rows of the evaluated matrices.
     * @return The row dimension.
     */
    public final int getRowDimension()
    {
        return m_rowDimension;
    }

    /**
     * Gets the number of columns of the evaluated matrices.
     * @return The column dimension.
     */
    public final int getColumnDimension()
    {
        return m_columnDimension;
    }

    private int m_rowDimension;
    private int m_columnDimension;
}
