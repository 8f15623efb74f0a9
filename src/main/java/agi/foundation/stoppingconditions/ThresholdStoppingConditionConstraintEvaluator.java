package agi.foundation.stoppingconditions;

import agi.foundation.EvaluatorGroup;
import agi.foundation.UnsupportedCaseException;
import agi.foundation.coordinates.ITimeBasedState;
import agi.foundation.infrastructure.CopyContext;

import javax.annotation.Nonnull;

/**
 * Base class for constraint evaluators that check some equality/inequality/threshold/tolerance criteria.
 */
abstract public class ThresholdStoppingConditionConstraintEvaluator extends StoppingConditionConstraintEvaluator
{
    /**
     * Initializes a new instance of the ThresholdStoppingConditionConstraintEvaluator class.
     */
    protected ThresholdStoppingConditionConstraintEvaluator(@Nonnull EvaluatorGroup group, @Nonnull ThresholdStoppingConditionConstraint constraint)
    {
        // The evaluator takes a snapshot of the constraint's settings at creation. Later changes
        // to the constraint do not reach an evaluator that already exists.
        super(group, constraint);

        setInequalityCriteria(constraint.getInequalityCriteria());
        setUseAbsoluteValue(constraint.getUseAbsoluteValue());
        setThreshold(constraint.getThreshold());
        setTolerance(constraint.getTolerance());
    }

    /**
     * Initializes a new instance of the ThresholdStoppingConditionConstraintEvaluator class.
     *
     * @param evaluator The evaluator from which to copy.
     * @param context The CopyContext for the clone operation.
     */
    protected ThresholdStoppingConditionConstraintEvaluator(@Nonnull ThresholdStoppingConditionConstraintEvaluator evaluator, @Nonnull CopyContext context)
    {
        // The copy carries the source evaluator's snapshot, not the current state of any
        // constraint.
        super(evaluator, context);

        setInequalityCriteria(evaluator.getInequalityCriteria());
        setUseAbsoluteValue(evaluator.getUseAbsoluteValue());
        setThreshold(evaluator.getThreshold());
        setTolerance(evaluator.getTolerance());
    }

    @Override
    public boolean getIsThreadSafe()
    {
        // Not thread safe, because checkCurrentState updates the running extremes held by this
        // instance.
        return false;
    }

    /**
     * checks the given parameters using the given criteria type.
     */
    public static boolean simpleCheck( double value,
                                       double threshold,
                                       double tolerance,
                                       boolean useAbsoluteValue,
                                       @Nonnull InequalityCondition relation,
                                       double lowestValue,
                                       double greatestValue)
    {
        // Both the value and the threshold become non-negative. For example, value -3 and
        // threshold -2 with GREATER_THAN gives 3 > 2, which is true. The extremes passed in are
        // never made absolute.
        if (useAbsoluteValue)
        {
            value = Math.abs(value);
            threshold = Math.abs(threshold);
        }
        switch(relation)
        {
            // Both comparisons are strict. With threshold 10 and tolerance 0.5, a value of 10.5 is
            // neither EQUALS nor NOT_EQUALS. A NaN value fails every case.
            case EQUALS : return Math.abs(value - threshold) < tolerance;
            case GREATER_THAN : return value > threshold;
            // MINIMUM and MAXIMUM ignore the threshold and the tolerance and compare only against
            // the extremes passed in.
            case GREATER_THAN_MINIMUM : return value > lowestValue;
            case GREATER_THAN_OR_EQUAL : return value >= threshold;
            case LESS_THAN : return value < threshold;
            case LESS_THAN_MAXIMUM : return value < greatestValue;
            case LESS_THAN_OR_EQUAL : return value <= threshold;
            case NOT_EQUALS : return Math.abs(value - threshold) > tolerance;
            // Any criterion added to InequalityCondition needs a case here, or it throws.
            default: throw new UnsupportedCaseException();
        }
    }

    /**
     * Checks the current state.
     *
     * @param state The current state.
     */
    @Override
    public void checkCurrentState(ITimeBasedState state)
    {
        double rawValue = this.evaluateSingleValue(state);
        if (Double.isNaN(rawValue))
        {
            // Don't try to do greatest/least value monitoring - if the event doesn't contribute to the calculations...
            return;
        }

        //just check if greatest/least value...
        if (getInequalityCriteria() == InequalityCondition.LESS_THAN_MAXIMUM)
        {
            if (rawValue > m_greatestValue)
            {
                m_greatestValue = rawValue;
            }
        }
        else if (getInequalityCriteria() == InequalityCondition.GREATER_THAN_MINIMUM)
        {
            if (rawValue < m_lowestValue)
            {
                m_lowestValue = rawValue;
            }
        }
    }

    /**
     * Gets a value indicating whether the constraint is satisfied given the current time-based state.
     */
    @Override
    public boolean isConstraintSatisfied(ITimeBasedState state)
    {
        double rawValue = this.evaluateSingleValue(state);
        // Compares against the extremes recorded by earlier checkCurrentState calls. Before any
        // value is recorded, LESS_THAN_MAXIMUM compares against -Double.MAX_VALUE and
        // GREATER_THAN_MINIMUM against Double.MAX_VALUE, so both are false for finite values.
        return simpleCheck(rawValue, getThreshold(), getTolerance(), getUseAbsoluteValue(),
                getInequalityCriteria(), m_lowestValue, m_greatestValue);
    }

    /**
     * Evaluate the raw value.
     *
     * @param state              The current state.
     */
    protected abstract double evaluateSingleValue(final ITimeBasedState state);

    /**
     * These are private copies taken from the constraint, set only by the two constructors.
     */
    @Nonnull
    private InequalityCondition inequalityCriteria = InequalityCondition.getDefault();

    /**
     * Gets the inequality relationship criteria to use in the constraint check.
     */
    @Nonnull
    private InequalityCondition getInequalityCriteria ()
{
    return this.inequalityCriteria;
}
    @SuppressWarnings("SameParameterValue")
    private void setInequalityCriteria (@Nonnull InequalityCondition value)
{
    this.inequalityCriteria = value;
}

    private boolean useAbsoluteValue;

    /**
     * Gets a value indicating whether or not the absolute value of the constraint value plus this.Threshold should be used in the check.
     */
    private boolean getUseAbsoluteValue ()
{
    return this.useAbsoluteValue;
}
    /**
     * Sets a value indicating whether or not the absolute value of the constraint value plus this.Threshold should be used in the check.
     */
    private void setUseAbsoluteValue (boolean value)
{
    this.useAbsoluteValue = value;
}
    private double threshold;

    /**
     * Gets the threshold value which is used in constraint calculations.
     */
    private double getThreshold ()
{
    return this.threshold;
}
    /**
     * Sets the threshold value which is used in constraint calculations.
     */
    private void setThreshold (double value)
{
    this.threshold = value;
}
    private double tolerance;

    /**
     * Gets the tolerance value which is used in constraint calculations.
     */
    private double getTolerance ()
{
    return this.tolerance;
}
    /**
     * Sets the tolerance value which is used in constraint calculations.
     */
    private void setTolerance (double value)
{
    this.tolerance = value;
}

    /**
     * Each sentinel is replaced by the first finite value recorded. The greatest value starts at
     * -Double.MAX_VALUE because Double.MIN_VALUE is the smallest positive double, not the most
     * negative one.
     */
    private double m_lowestValue = Double.MAX_VALUE;
    private double m_greatestValue = -Double.MAX_VALUE;
}
