/*
 * Implements an identity scaling for solver variables, which the Newton-Raphson solver uses for
 * any variable whose settings give no scaling. Because unscale returns its argument, the solver's
 * central difference of it at x with step h is ((x+h)-(x-h))/(2h), which is 1 up to rounding.
 * Variable steps and tolerances therefore stay in the variable's own units.
 */
package agi.foundation.numericalmethods;

import agi.foundation.infrastructure.CopyContext;
import agi.foundation.infrastructure.DefinitionalObject;
import agi.foundation.infrastructure.HashCode;

import javax.annotation.Nonnull;

/**
 * A {@link SolverVariableScaling} that leaves values unchanged.
 */
public final class NoScalingOnVariable extends SolverVariableScaling
{
    /**
     * Initializes a new instance.
     */
    public NoScalingOnVariable()
    {
    }

    private NoScalingOnVariable(@Nonnull NoScalingOnVariable existingInstance, @Nonnull CopyContext context)
    {
        super(existingInstance, context);
    }

    @Override
    public Object clone(CopyContext context)
    {
        return new NoScalingOnVariable(this, context);
    }

    @Override
    protected boolean checkForSameDefinition(DefinitionalObject other)
    {
        // Equality needs only the type, as instances carry no settings.
        return other instanceof NoScalingOnVariable;
    }

    @Override
    protected int computeCurrentDefinitionHashCode()
    {
        return HashCode.combine(0x2B7E1516, super.computeCurrentDefinitionHashCode());
    }

    @Override
    public double scale(double value)
    {
        return value;
    }

    @Override
    public double unscale(double scaledValue)
    {
        return scaledValue;
    }
}
