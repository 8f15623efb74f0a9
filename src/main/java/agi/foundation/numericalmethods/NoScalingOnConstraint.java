/*
 * Implements an identity scaling for solver constraints: scale and unscale both return their
 * argument, so a constraint's value, desired value and tolerance reach the solver unchanged. The
 * Newton-Raphson solver uses a shared instance of it whenever a constraint's settings give no
 * scaling.
 */
package agi.foundation.numericalmethods;

import agi.foundation.infrastructure.CopyContext;
import agi.foundation.infrastructure.DefinitionalObject;
import agi.foundation.infrastructure.HashCode;

import javax.annotation.Nonnull;

/**
 * A {@link SolverConstraintScaling} that leaves values unchanged.
 */
public final class NoScalingOnConstraint extends SolverConstraintScaling
{
    /**
     * Initializes a new instance.
     */
    public NoScalingOnConstraint()
    {
    }

    private NoScalingOnConstraint(@Nonnull NoScalingOnConstraint existingInstance, @Nonnull CopyContext context)
    {
        super(existingInstance, context);
    }

    @Override
    public Object clone(CopyContext context)
    {
        return new NoScalingOnConstraint(this, context);
    }

    @Override
    protected boolean checkForSameDefinition(DefinitionalObject other)
    {
        // The class is final and holds no state, so any other instance of it is the same
        // definition.
        return other instanceof NoScalingOnConstraint;
    }

    @Override
    protected int computeCurrentDefinitionHashCode()
    {
        return HashCode.combine(0x28AED2A6, super.computeCurrentDefinitionHashCode());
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
