package agi.foundation.numericalmethods;

import agi.foundation.infrastructure.CopyContext;
import agi.foundation.infrastructure.DefinitionalObject;
import agi.foundation.infrastructure.DependencyEnumerator;
import agi.foundation.infrastructure.HashCode;

import javax.annotation.Nonnull;

/**
 * The settings of one variable of a multivariable function solver: its initial value, the
 * largest change the solver may make to it in one iteration, the change below which it is
 * considered converged, and its scaling.
 */
public final class SolverVariableSettings extends DefinitionalObject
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
        m_maximumStep = maximumStep;
        m_initialValue = initialValue;
        m_variableTolerance = variableTolerance;
        m_scaling = new NoScalingOnVariable();
    }

    private SolverVariableSettings(@Nonnull SolverVariableSettings existingInstance, @Nonnull CopyContext context)
    {
        super(existingInstance, context);
        m_maximumStep = existingInstance.m_maximumStep;
        m_initialValue = existingInstance.m_initialValue;
        m_variableTolerance = existingInstance.m_variableTolerance;
        m_scaling = context.updateReference(existingInstance.m_scaling);
    }

    @Override
    public Object clone(CopyContext context)
    {
        return new SolverVariableSettings(this, context);
    }

    @Override
    protected boolean checkForSameDefinition(DefinitionalObject other)
    {
        SolverVariableSettings o = other instanceof SolverVariableSettings ? (SolverVariableSettings) other : null;
        return o != null
                && areSameDefinition(m_maximumStep, o.m_maximumStep)
                && areSameDefinition(m_initialValue, o.m_initialValue)
                && areSameDefinition(m_variableTolerance, o.m_variableTolerance)
                && areSameDefinition(m_scaling, o.m_scaling);
    }

    @Override
    protected int computeCurrentDefinitionHashCode()
    {
        return HashCode.combine(0x4A1B2C3D, super.computeCurrentDefinitionHashCode(), getDefinitionHashCode(m_maximumStep),
                getDefinitionHashCode(m_initialValue), getDefinitionHashCode(m_variableTolerance), getDefinitionHashCode(m_scaling));
    }

    @Override
    public void enumerateDependencies(DependencyEnumerator enumerator)
    {
        super.enumerateDependencies(enumerator);
        enumerator.enumerate(m_scaling);
    }

    @Override
    protected void freezeAggregatedObjects()
    {
        super.freezeAggregatedObjects();
        if (m_scaling != null)
        {
            m_scaling.freeze();
        }
    }

    /**
     * Gets the largest change of the variable in one iteration.
     */
    public final double getMaximumStep()
    {
        return m_maximumStep;
    }

    /**
     * Gets the initial value of the variable.
     */
    public final double getInitialValue()
    {
        return m_initialValue;
    }

    /**
     * Gets the change below which the variable is considered converged.
     */
    public final double getVariableTolerance()
    {
        return m_variableTolerance;
    }

    /**
     * Gets the scaling of the variable.
     */
    public final SolverVariableScaling getScaling()
    {
        return m_scaling;
    }

    /**
     * Sets the scaling of the variable.
     */
    public final void setScaling(SolverVariableScaling value)
    {
        throwIfFrozen();
        m_scaling = value;
    }

    private double m_maximumStep;
    private double m_initialValue;
    private double m_variableTolerance;
    private SolverVariableScaling m_scaling;
}
