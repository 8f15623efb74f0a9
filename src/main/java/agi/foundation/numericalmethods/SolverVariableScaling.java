package agi.foundation.numericalmethods;

import agi.foundation.infrastructure.CopyContext;
import agi.foundation.infrastructure.DefinitionalObject;

import javax.annotation.Nonnull;

/**
 * Converts a solver variable between its own units and the scaled units in which a solver works on it.
 */
public abstract class SolverVariableScaling extends DefinitionalObject
{
    /**
     * Initializes a new instance.
     */
    protected SolverVariableScaling()
    {
    }

    /**
     * Initializes a new instance as a copy of an existing instance.
     * @param existingInstance The existing instance to copy.
     * @param context A context that controls how references are copied.
     */
    protected SolverVariableScaling(@Nonnull SolverVariableScaling existingInstance, @Nonnull CopyContext context)
    {
        super(existingInstance, context);
    }

    /**
     * Converts a variable value into the scaled value the solver works with.
     * @param value The variable value.
     * @return The scaled value.
     */
    public abstract double scale(double value);

    /**
     * Converts a scaled value back into a variable value.
     * @param scaledValue The scaled value.
     * @return The variable value.
     */
    public abstract double unscale(double scaledValue);
}
