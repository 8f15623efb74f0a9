package agi.foundation.geometry;

import agi.foundation.EvaluatorGroup;
import agi.foundation.infrastructure.CopyContext;
import agi.foundation.infrastructure.DefinitionalObject;
import agi.foundation.infrastructure.HashCode;

import javax.annotation.Nonnull;

/**
 * A matrix whose value and derivatives change with time.  Subclasses supply a
 * {@link DynamicMatrixEvaluator} through {@link #getEvaluator(EvaluatorGroup)}.
 */
public abstract class DynamicMatrix extends DefinitionalObject
{
    /**
     * Initializes a new instance.
     */
    protected DynamicMatrix()
    {
    }

    /**
     * Initializes a new instance as a copy of an existing instance.
     * @param existingInstance The existing instance to copy.
     * @param context A {@link CopyContext} that controls the depth of the copy.
     */
    protected DynamicMatrix(@Nonnull DynamicMatrix existingInstance, @Nonnull CopyContext context)
    {
        super(existingInstance, context);
    }

    @Override
    protected final boolean checkForSameDefinition(DefinitionalObject other)
    {
        DynamicMatrix o = other instanceof DynamicMatrix ? (DynamicMatrix) other : null;
        return o != null && checkForSameDefinition(o);
    }

    /**
     * Checks whether another matrix has the same definition as this one.
     * @param other The other matrix.
     * @return True if the two are defined identically; otherwise false.
     */
    protected abstract boolean checkForSameDefinition(DynamicMatrix other);

    @Override
    protected int computeCurrentDefinitionHashCode()
    {
        return HashCode.combine(DynamicMatrix.class.hashCode(), super.computeCurrentDefinitionHashCode());
    }

    /**
     * Gets an evaluator that computes the matrix and its derivatives.
     * @param group The group in which to create the evaluator and its dependencies.
     * @return The evaluator.
     */
    public abstract DynamicMatrixEvaluator getEvaluator(EvaluatorGroup group);
}
