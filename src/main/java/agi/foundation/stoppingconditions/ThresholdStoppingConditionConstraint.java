package agi.foundation.stoppingconditions;

import agi.foundation.EvaluatorGroup;
import agi.foundation.PropertyInvalidException;
import agi.foundation.infrastructure.CopyContext;
import agi.foundation.infrastructure.DefinitionalObject;
import agi.foundation.infrastructure.HashCode;

import javax.annotation.Nonnull;

/**
 * Base class for constraints which check for some equality/inequality/threshold/tolerance criteria.
 */
abstract public class ThresholdStoppingConditionConstraint extends StoppingConditionConstraint
{
    /**
     * Leaves the inequality criteria at its default, absolute value off, and threshold and
     * tolerance at zero until the setters are called.
     */
    protected ThresholdStoppingConditionConstraint() {
    }

    protected ThresholdStoppingConditionConstraint(double threshold,
            double tolerance,
            @Nonnull WhenToCheckConstraint whenToCheck,
            @Nonnull InequalityCondition inequalityCriteria,
            boolean useAbsoluteValue)
    {
        // The check timing goes to the base class. The four threshold settings are stored as
        // given, and the tolerance is checked later in validateProperties.
        super(whenToCheck);

        m_inequalityCriteria = inequalityCriteria;
        m_useAbsoluteValue = useAbsoluteValue;
        m_threshold = threshold;
        m_tolerance = tolerance;
    }

    /**
     * Initializes a new instance of the ThresholdStoppingConditionConstraint class.
     *
     * @param constraint The constraint from which to copy.
     * @param context The CopyContext for the clone operation.
     */
    protected ThresholdStoppingConditionConstraint(@Nonnull final ThresholdStoppingConditionConstraint constraint, @Nonnull final CopyContext context)
    {
        super(constraint, context);
        // All four values are an enum constant, a boolean or doubles, so they are copied directly
        // and nothing goes through the copy context.
        m_inequalityCriteria = constraint.m_inequalityCriteria;
        m_useAbsoluteValue = constraint.m_useAbsoluteValue;
        m_threshold = constraint.m_threshold;
        m_tolerance = constraint.m_tolerance;
    }

    @Override
    protected final boolean checkForSameDefinition(StoppingConditionConstraint otherCondition)
    {
        // A constraint of any other type is simply not the same definition, rather than causing a
        // cast failure.
        ThresholdStoppingConditionConstraint that = otherCondition instanceof ThresholdStoppingConditionConstraint
                ? (ThresholdStoppingConditionConstraint)otherCondition : null;

        return (that != null)
                && areSameDefinition(this.m_inequalityCriteria, that.m_inequalityCriteria)
                && areSameDefinition(this.m_useAbsoluteValue, that.m_useAbsoluteValue)
                && areSameDefinition(this.m_tolerance, that.m_tolerance)
                && areSameDefinition(this.m_threshold, that.m_threshold)
                && this.checkForSameDefinition(that);
    }

    /**
     * Subclasses compare their own fields here and reject types they do not recognize.
     */
    protected abstract boolean checkForSameDefinition(ThresholdStoppingConditionConstraint otherCondition);

    @Override
    protected int computeCurrentDefinitionHashCode()
    {
        // Hashes the same four fields that checkForSameDefinition compares, so equal definitions
        // hash equally. Keep the two lists in step.
        return HashCode.combine(46837681, super.computeCurrentDefinitionHashCode(),
                getDefinitionHashCode(m_useAbsoluteValue), DefinitionalObject.getDefinitionHashCode(m_inequalityCriteria),
                getDefinitionHashCode(m_threshold), getDefinitionHashCode(m_tolerance));
    }

    /**
     * Gets the inequality relationship criteria to use in the constraint check.
     */
    @Nonnull
    public final InequalityCondition getInequalityCriteria()
    {
        return m_inequalityCriteria;
    }

    /**
     * Sets the inequality relationship criteria to use in the constraint check.
     *
     * @value The inequality criteria.
     */
    public final void setInequalityCriteria(@Nonnull InequalityCondition value)
    {
        throwIfFrozen();

        m_inequalityCriteria = value;
    }

    @Nonnull
    private InequalityCondition m_inequalityCriteria = InequalityCondition.getDefault();

    /**
     * Gets a value indicating whether or not the absolute value of the constraint value plus this.Threshold should be used in the check.
     */
    public final boolean getUseAbsoluteValue()
    {
        return m_useAbsoluteValue;
    }

    /**
     * Sets a value indicating whether or not the absolute value of the constraint value plus this.Threshold should be used in the check.
     */
    public final void setUseAbsoluteValue(boolean value)
    {
        throwIfFrozen();

        m_useAbsoluteValue = value;
    }

    private boolean m_useAbsoluteValue;

    /**
     * Gets the threshold value which is used in constraint calculations.
     */
    public double getThreshold()
    {
        return m_threshold;
    }

    /**
     * Sets the threshold value which is used in constraint calculations.
     */
    public void setThreshold(double value)
    {
        throwIfFrozen();

        m_threshold = value;
    }

    private double m_threshold;

    /**
     * Gets the tolerance value which is used in constraint calculations.
     */
    public double getTolerance()
    {
        return m_tolerance;
    }

    /**
     * Sets the tolerance value which is used in constraint calculations.
     */
    public void setTolerance(double value)
    {
        throwIfFrozen();

        m_tolerance = value;
    }

    private double m_tolerance;

    @Override
    public abstract StoppingConditionConstraintEvaluator getEvaluator(EvaluatorGroup group);

    protected void validateProperties() {
        // Only EQUALS and NOT_EQUALS use the tolerance. They compare |value - threshold| strictly
        // against it, so a tolerance of zero would make EQUALS never true. The other criteria
        // accept any tolerance, including zero or negative.
        if(this.getTolerance() <= 0.0 && (this.getInequalityCriteria() == InequalityCondition.EQUALS || this.getInequalityCriteria() == InequalityCondition.NOT_EQUALS))
        {
            throw new PropertyInvalidException("Tolerance", PropertyInvalidException.PropertyMustBePositive);
        }
    }
}
