package agi.foundation.numericalmethods;

import agi.foundation.infrastructure.CopyContext;
import agi.foundation.infrastructure.DefinitionalObject;

import javax.annotation.Nonnull;

/**
 * Converts a solver constraint value between its own units and the scaled units in which a solver tests it.
 */
public abstract class SolverConstraintScaling extends DefinitionalObject
{
    /**
     * Initializes a new instance.
     */
    protected SolverConstraintScaling()
    {
    }

    /**
     * Initializes a new instance as a copy of an existing instance.
     * @param existingInstance The existing instance to copy.
     * @param context A context that controls how references are copied.
     */
    protected SolverConstraintScaling(@Nonnull SolverConstraintScaling existingInstance, @Nonnull CopyContext context)
    {
        super(existingInstance, context);
    }

    /**
     * Converts a constraint value into the scaled value the solver works with.
     * @param value The constraint value.
     * @return The scaled value.
     */
    public abstract double scale(double value);

    /**
     * Converts a scaled value back into a constraint value.
     * @param scaledValue The scaled value.
     * @return The constraint value.
     */
    public abstract double unscale(double scaledValue);
}
