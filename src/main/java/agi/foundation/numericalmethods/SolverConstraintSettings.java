package agi.foundation.numericalmethods;

import agi.foundation.infrastructure.CopyContext;
import agi.foundation.infrastructure.DefinitionalObject;
import agi.foundation.infrastructure.DependencyEnumerator;
import agi.foundation.infrastructure.HashCode;

import javax.annotation.Nonnull;

/**
 * The settings of one constraint of a multivariable function solver: the value the constraint
 * must take, how close to it the solution must come, and its scaling.
 */
public final class SolverConstraintSettings extends DefinitionalObject
{
    /**
     * Initializes a new instance with no scaling.
     * @param desiredValue The value the constraint must take.
     * @param tolerance How close to the desired value the constraint must come.
     */
    public SolverConstraintSettings(double desiredValue, double tolerance)
    {
        this(desiredValue, tolerance, new NoScalingOnConstraint());
    }

    /**
     * Initializes a new instance.
     * @param desiredValue The value the constraint must take.
     * @param tolerance How close to the desired value the constraint must come.
     * @param scaling The scaling of the constraint.
     */
    public SolverConstraintSettings(double desiredValue, double tolerance, SolverConstraintScaling scaling)
    {
        m_desiredValue = desiredValue;
        m_tolerance = tolerance;
        m_scaling = scaling;
    }

    private SolverConstraintSettings(@Nonnull SolverConstraintSettings existingInstance, @Nonnull CopyContext context)
    {
        super(existingInstance, context);
        m_desiredValue = existingInstance.m_desiredValue;
        m_tolerance = existingInstance.m_tolerance;
        m_scaling = context.updateReference(existingInstance.m_scaling);
    }

    @Override
    public Object clone(CopyContext context)
    {
        return new SolverConstraintSettings(this, context);
    }

    @Override
    protected boolean checkForSameDefinition(DefinitionalObject other)
    {
        SolverConstraintSettings o = other instanceof SolverConstraintSettings ? (SolverConstraintSettings) other : null;
        return o != null
                && areSameDefinition(m_desiredValue, o.m_desiredValue)
                && areSameDefinition(m_tolerance, o.m_tolerance)
                && areSameDefinition(m_scaling, o.m_scaling);
    }

    @Override
    protected int computeCurrentDefinitionHashCode()
    {
        return HashCode.combine(0x5E6F7A8B, super.computeCurrentDefinitionHashCode(), getDefinitionHashCode(m_desiredValue),
                getDefinitionHashCode(m_tolerance), getDefinitionHashCode(m_scaling));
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
     * Gets the value the constraint must take.
     */
    public final double getDesiredValue()
    {
        return m_desiredValue;
    }

    /**
     * Sets the value the constraint must take.
     */
    public final void setDesiredValue(double value)
    {
        throwIfFrozen();
        m_desiredValue = value;
    }

    /**
     * Gets how close to the desired value the constraint must come.
     */
    public final double getTolerance()
    {
        return m_tolerance;
    }

    /**
     * Sets how close to the desired value the constraint must come.
     */
    public final void setTolerance(double value)
    {
        throwIfFrozen();
        m_tolerance = value;
    }

    /**
     * Gets the scaling of the constraint.
     */
    public final SolverConstraintScaling getScaling()
    {
        return m_scaling;
    }

    /**
     * Sets the scaling of the constraint.
     */
    public final void setScaling(SolverConstraintScaling value)
    {
        throwIfFrozen();
        m_scaling = value;
    }

    private double m_desiredValue;
    private double m_tolerance;
    private SolverConstraintScaling m_scaling;
}
