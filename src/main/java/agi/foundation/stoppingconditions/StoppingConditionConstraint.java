package agi.foundation.stoppingconditions;

import agi.foundation.ComponentLibrary;
import agi.foundation.EvaluatorGroup;
import agi.foundation.compatibility.StringHelper;
import agi.foundation.infrastructure.CopyContext;
import agi.foundation.infrastructure.DefinitionalObject;
import agi.foundation.infrastructure.HashCode;

import javax.annotation.Nonnull;

/** The base class for stopping condition constraints. */
public abstract class StoppingConditionConstraint extends DefinitionalObject
{
    protected StoppingConditionConstraint()
    {
        // The license is validated in the base constructor of the hierarchy.
        ComponentLibrary.getModels().validateLicense();

        String[] name = StringHelper.split(this.getClass().toString(), new char[] { '.' });
        // The default name is the simple class name followed by hashCode(). The name is part of
        // checkForSameDefinition, so separately built constraints differ unless their names are
        // set equal.
        m_name = name[name.length - 1] + hashCode();
    }

    /**
     *  Constructor for StoppingConditionConstraint
     *  @param whenToCheck When the constraint should be checked.
     */
    protected StoppingConditionConstraint(@Nonnull WhenToCheckConstraint whenToCheck)
    {
        // Chaining through this() keeps the license check and default name; without it, m_name
        // would stay null.
        this();
        this.m_whenToCheck = whenToCheck;
    }

    protected StoppingConditionConstraint(@Nonnull StoppingConditionConstraint stoppingConditionConstraint, @Nonnull CopyContext context)
    {
        super(stoppingConditionConstraint, context);

        m_whenToCheck = stoppingConditionConstraint.m_whenToCheck;
        m_name = stoppingConditionConstraint.m_name;
    }

    /** Returns true if the current content of this DefinitionalObject is the same as another DefinitionalObject. */
    protected final boolean checkForSameDefinition(DefinitionalObject other)
    {
        StoppingConditionConstraint otherAsSCC = other instanceof StoppingConditionConstraint ? (StoppingConditionConstraint) other : null;
        // Subclass fields are compared last, through the abstract overload.
        return otherAsSCC != null
            && areSameDefinition(m_whenToCheck, otherAsSCC.m_whenToCheck)
            && areSameDefinition(m_name, otherAsSCC.m_name)
            && checkForSameDefinition(otherAsSCC);
    }

    protected abstract boolean checkForSameDefinition(StoppingConditionConstraint constraint);

    @Override
    protected int computeCurrentDefinitionHashCode()
    {
        // This hashes the same fields compared in checkForSameDefinition.
        return HashCode.combine(91283487,
            super.computeCurrentDefinitionHashCode(), getDefinitionHashCode(m_whenToCheck), getDefinitionHashCode(m_name));
    }

    /** The name of the stopping condition constraint. */
    public final String getName()
    {
        return m_name;
    }

    public final void setName(String value)
    {
        throwIfFrozen();
        m_name = value;
    }

    private String m_name;

    /** When the constraint should be checked. */
    @Nonnull
    public final WhenToCheckConstraint getWhenToCheck()
    {
        return m_whenToCheck;
    }

    public final void setWhenToCheck(@Nonnull WhenToCheckConstraint value)
    {
        throwIfFrozen();
        m_whenToCheck = value;
    }

    /**
     * The default constructor keeps this initial value; only the one-argument constructor replaces
     * it.
     */
    @Nonnull
    private WhenToCheckConstraint m_whenToCheck = WhenToCheckConstraint.getDefault();

    @Nonnull
    public abstract StoppingConditionConstraintEvaluator getEvaluator(@Nonnull EvaluatorGroup group);
}
