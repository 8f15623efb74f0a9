package agi.foundation.numericalmethods;

import agi.foundation.infrastructure.CopyContext;

import javax.annotation.Nonnull;

/**
 * The settings of one variable of a multivariable function solver: its initial value, the
 * largest change the solver may make to it in one iteration, the change below which it is
 * considered converged, and its scaling.
 */
public final class SolverVariableSettings extends SolverSettings<SolverVariableScaling>
{
    /**
     * Initializes a new instance with a maximum step of 1, a variable tolerance of 1e-8 and no scaling.
     * @param initialValue The initial value of the variable.
     */
    public SolverVariableSettings(double initialValue)
    {
        this(1.0, initialValue, 1.0e-8);
    }

    /**
     * Initializes a new instance with no scaling.
     * @param maximumStep The largest change of the variable in one iteration.
     * @param initialValue The initial value of the variable.
     * @param variableTolerance The change below which the variable is considered converged.
     */
    public SolverVariableSettings(double maximumStep, double initialValue, double variableTolerance)
    {
        super(new NoScalingOnVariable(), maximumStep, initialValue, variableTolerance);
    }

    private SolverVariableSettings(@Nonnull SolverVariableSettings existingInstance, @Nonnull CopyContext context)
    {
        super(existingInstance, context);
    }

    @Override
    public Object clone(CopyContext context)
    {
        return new SolverVariableSettings(this, context);
    }

    /**
     * Gets the largest change of the variable in one iteration.
     */
    public final double getMaximumStep()
    {
        return getValue(0);
    }

    /**
     * Gets the initial value of the variable.
     */
    public final double getInitialValue()
    {
        return getValue(1);
    }

    /**
     * Gets the change below which the variable is considered converged.
     */
    public final double getVariableTolerance()
    {
        return getValue(2);
    }

    /**
     * Sets the scaling of the variable.
     */
    public final void setScaling(SolverVariableScaling value)
    {
        throwIfFrozen();
        m_scaling = value;
    }
}
