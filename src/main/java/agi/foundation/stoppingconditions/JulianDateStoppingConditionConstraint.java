package agi.foundation.stoppingconditions;

import agi.foundation.EvaluatorGroup;
import agi.foundation.PropertyInvalidException;
import agi.foundation.compatibility.ArgumentNullException;
import agi.foundation.coordinates.ITimeBasedState;
import agi.foundation.infrastructure.CopyContext;
import agi.foundation.infrastructure.DefinitionalObject;
import agi.foundation.infrastructure.HashCode;
import agi.foundation.time.Duration;
import agi.foundation.time.JulianDate;

import javax.annotation.Nonnull;

/**
 * A stopping condition constraint where the value being monitored is a {@link JulianDate}.
 */
public class JulianDateStoppingConditionConstraint extends StoppingConditionConstraint
{
    /**
     * Initializes a new instance of the {@link JulianDateStoppingConditionConstraint} class.
     */
    public JulianDateStoppingConditionConstraint()
    {
        // Leaves the threshold and tolerance at their defaults, which getEvaluator rejects until
        // both are set.
        super();
    }

    /**
     * Initializes a new instance of the {@link JulianDateStoppingConditionConstraint} class.
     * 
     * @param threshold The threshold.
     * @param tolerance Determines how close the target value must be to the threshold to consider the
     *  condition satisfied.
     * @param whenToCheckConstraint Determines when to check the constraint.
     * @param inequalityCriteria Specifies constraint's inequality.
     */
    public JulianDateStoppingConditionConstraint(
        @Nonnull JulianDate threshold, 
        @Nonnull Duration tolerance, 
        @Nonnull WhenToCheckConstraint whenToCheckConstraint, 
        @Nonnull InequalityCondition inequalityCriteria)
    {
        super(whenToCheckConstraint);

        m_threshold = threshold;
        // Stored as given. The tolerance sign and the threshold are only checked when an evaluator
        // is requested.
        m_tolerance = tolerance;
        m_inequalityCriteria = inequalityCriteria;
    }

    /**
     * Initializes a new instance of the {@link JulianDateStoppingConditionConstraint} class.
     * @param source The source instance from which to clone.
     * @param context The context instance which is copying this instance.  It is needed to resolve any references to other instances also being copied.
     */
    protected JulianDateStoppingConditionConstraint(@Nonnull JulianDateStoppingConditionConstraint source, @Nonnull CopyContext context) 
    {
        super(source, context);
        
        // All three fields are values copied directly; none is a definition resolved through the
        // context.
        m_threshold = source.m_threshold;
        m_tolerance = source.m_tolerance;
        m_inequalityCriteria = source.m_inequalityCriteria;
    }

    /**
     * Creates a deep copy of this instance.
     * @param context The context instance which is copying this instance.  It is needed to resolve any references to other instances also being copied.
     * @return A deep copy of this instance.
     */
    public Object clone(CopyContext context)
    {
        return new JulianDateStoppingConditionConstraint(this, context);
    }

    /**
     * Returns a value indicating if this instance has the same definition as the specified instance.
     * @param other The instance to compare with this one.
     * @return Value indicating if this instance has the same definition as the specified instance.
     */
	@Override
    protected final boolean checkForSameDefinition(@Nonnull StoppingConditionConstraint other)
    {
        // A non-matching type yields null, so the result is false.
        JulianDateStoppingConditionConstraint otherCondition = other instanceof JulianDateStoppingConditionConstraint ? (JulianDateStoppingConditionConstraint)other : null;

        // The last call binds to the overload taking this class, which requires the other object
        // to be exactly this class.
        return otherCondition != null &&
            areSameDefinition(m_tolerance, otherCondition.m_tolerance) &&
            areSameDefinition(m_threshold, otherCondition.m_threshold) &&
            areSameDefinition(m_inequalityCriteria, otherCondition.m_inequalityCriteria) &&
            checkForSameDefinition(otherCondition);
    }

    /**
     * Returns a value indicating if this instance has the same definition as the specified instance.
     * @param other The instance to compare with this one.
     * @return Value indicating if this instance has the same definition as the specified instance.
     */
    protected boolean checkForSameDefinition(JulianDateStoppingConditionConstraint other)
    {
        // Exact class match, so a subclass instance passed as other never matches through this
        // method.
        return other != null && other.getClass() == JulianDateStoppingConditionConstraint.class;
    }

    /**
     * Returns the hash code for the current definition of this instance.
     * @return The hash code for the current definition of this instance.
     */
	@Override
    protected int computeCurrentDefinitionHashCode()
    {
        // Hashes the same fields compared for equality.
        return HashCode.combine(
            4589370,
            super.computeCurrentDefinitionHashCode(),
            DefinitionalObject.getDefinitionHashCode(m_tolerance),
            DefinitionalObject.getDefinitionHashCode(m_threshold),
            DefinitionalObject.getDefinitionHashCode(m_inequalityCriteria));
    }

    /**
     * Gets the threshold.
     */
    @Nonnull
    public final JulianDate getThreshold()
    {
        return m_threshold;
    }
    
    /**
     * Sets the threshold.
     */
    public final void setThreshold(@Nonnull JulianDate value)
    {
        // Frozen instances reject changes. Evaluators copy these values when they are created.
        throwIfFrozen();
        m_threshold = value;
    }

    /**
     * Gets the tolerance.
     */
    @Nonnull
    public final Duration getTolerance()
    {
        return m_tolerance;
    }

    /**
     * Sets the tolerance.
     */
    public final void setTolerance(@Nonnull Duration value)
    {
        throwIfFrozen();
        m_tolerance = value;
    }

    /**
     * Gets the inequality criteria.
     */
    @Nonnull
    public final InequalityCondition getInequalityCriteria()
    {
        return m_inequalityCriteria;
    }

    /**
     * Sets the inequality criteria.
     */
    public final void setInequalityCriteria(@Nonnull InequalityCondition value)
    {
        throwIfFrozen();
        m_inequalityCriteria = value;
    }

    /**
     * Gets an evaluator from the specified evaluator group.  If this instance has already been evaluated within the specified group,
     * the previously created evaluator is returned.  Otherwise, a new evaluator instance is created and cached in the group
     * for future reference.
     * @param group The evaluator group.
     * @return The evaluator.
     * @exception ArgumentNullException <paramref name="group"/> is null.
     * @exception PropertyInvalidException Tolerance is not positive, or Threshold is not set.
     */
	@Override
    public StoppingConditionConstraintEvaluator getEvaluator(EvaluatorGroup group)
    {
        if (group == null)
        {
            throw new ArgumentNullException("group");
        }

        // Tolerance must be strictly positive; zero and negative durations are rejected.
        if (Duration.lessThanOrEqual(getTolerance(), Duration.fromSeconds(0.0)))
        {
            throw new PropertyInvalidException("Tolerance", PropertyInvalidException.PropertyMustBePositive);
        }

        // A threshold equal to a default-constructed JulianDate counts as not set. The no-argument
        // constructor's threshold must therefore be replaced before evaluation.
        if (getThreshold().equalsType(new JulianDate()))
        {
            throw new PropertyInvalidException("Threshold", PropertyInvalidException.PropertyMustBeSet);
        }

        // Validation above runs on every call, even when the group returns an evaluator it already
        // holds.
        return group.<StoppingConditionConstraintEvaluator>createEvaluator(new EvaluatorGroup.Callback0<StoppingConditionConstraintEvaluator>(this, "createEvaluator", EvaluatorGroup.class) 
        			{
        				public StoppingConditionConstraintEvaluator invoke(EvaluatorGroup group) 
        				{
        					return createEvaluator(group);
        				}
        			});
    }
    
    @Nonnull
	private final StoppingConditionConstraintEvaluator createEvaluator(@Nonnull EvaluatorGroup group)    		
    {       
        // The evaluator copies threshold, tolerance and criteria now; later setter calls on this
        // definition do not reach it.
        return new Evaluator(group, this);
    }

    @Nonnull
    private JulianDate m_threshold = new JulianDate();
    @Nonnull
    private Duration m_tolerance = new Duration();
    @Nonnull
    private InequalityCondition m_inequalityCriteria = InequalityCondition.getDefault();
    
    /**
     * An evaluator for {@link JulianDateStoppingConditionConstraint}.
     */
    private static final class Evaluator extends StoppingConditionConstraintEvaluator
    {
        /**
         * Initializes a new instance of the {@link Evaluator} class.
         * @param group The evaluator group to which this evaluator belongs.
         * @param definition The evaluator's definition.
         */
        public Evaluator(@Nonnull EvaluatorGroup group, @Nonnull JulianDateStoppingConditionConstraint definition)
        {
            super(group, definition);
            m_threshold = definition.getThreshold();
            m_tolerance = definition.getTolerance();
            m_inequalityCriteria = definition.getInequalityCriteria();
        }

        /**
         * Initializes a new instance of the {@link Evaluator} class.
         * @param source The source instance from which to clone.
         * @param context The context instance which is copying this instance.  It is needed to resolve any references to other instances also being copied.
         */
        private Evaluator(@Nonnull Evaluator source, @Nonnull CopyContext context)
        {
            super(source, context);
            m_threshold = source.m_threshold;
            m_tolerance = source.m_tolerance;
            m_inequalityCriteria = source.m_inequalityCriteria;
            // The running extremes are copied too, so a clone continues from the same history
            // instead of starting over.
            m_greatestValue = source.m_greatestValue;
            m_smallestValue = source.m_smallestValue;

            updateEvaluatorReferences(context);
        }

        /**
         * Creates a deep copy of this instance.
         * @param context The context instance which is copying this instance.  It is needed to resolve any references to other instances also being copied.
         * @return A deep copy of this instance.
         */        
		@Override
        public Object clone(CopyContext context)
        {
            return new Evaluator(this, context);
        }

        /**
         * Gets a value indicating whether this evaluator is thread safe.  
         * An evaluator is thread safe if {@link #isConstraintSatisfied} may be called from multiple threads.
         */
		@Override
        public boolean getIsThreadSafe()
        {
            // Not thread safe, because checkCurrentState updates the running extremes.
            return false;
        }

        /**
         * Determines if the state constraint is satisfied at the given state.
         * @param state The current state.
         * @return A value indicating whether {@code state} satisfies the constraint, true if the
         *  constraint is satisfied; otherwise, false.
         */
		@Override
        public boolean isConstraintSatisfied(ITimeBasedState state)
        {
            // The value is already measured from the threshold, so it is compared against 0.0,
            // with the tolerance in seconds. With GREATER_THAN, a date 5 s after the threshold
            // gives 5.0, which is above 0.0.
            return ThresholdStoppingConditionConstraintEvaluator.simpleCheck(
                getSingleValue(state),
                0.0,
                m_tolerance.getTotalSeconds(),
                false,
                m_inequalityCriteria,
                m_smallestValue,
                m_greatestValue);
        }

        private double getSingleValue(ITimeBasedState state)
        {
            // Positive after the threshold and negative before it: a date 30 s before gives -30.0.
            return state.getCurrentDate().subtract(m_threshold).getTotalSeconds();
        }
        /**
         * Records the greatest or smallest value seen so far, as required by the inequality criteria.
         * @param state The current state.
         */
		@Override
        public void checkCurrentState(ITimeBasedState state)
        {
            double value = getSingleValue(state);

            // NaN is never recorded, so the extremes hold only numeric values.
            if (Double.isNaN(value))
                return;

            // Extremes are tracked only for the two criteria that use them; other criteria leave
            // them at their initial values.
            if (m_inequalityCriteria == InequalityCondition.LESS_THAN_MAXIMUM)
            {
                // Starts at -Double.MAX_VALUE, so the first value above that floor replaces it.
                if (value > m_greatestValue)
                {
                    m_greatestValue = value;
                }
            }
            else if (m_inequalityCriteria == InequalityCondition.GREATER_THAN_MINIMUM)
            {
                // Starts at Double.MAX_VALUE, so the first value below that ceiling replaces it.
                if (value < m_smallestValue)
                {
                    m_smallestValue = value;
                }
            }
        }

        /**
         * How close the state value must be to the threshold value to accept the state
         * as constraint-satisfying.
         */
        @Nonnull
        private Duration m_tolerance = new Duration();

        /**
         * The threshold value (i.e. goal value) of the constraint.
         */
        @Nonnull
        private JulianDate m_threshold = new JulianDate();

        /**
         * The criteria to use when comparing to the threshold value.
         */
        @Nonnull
        private InequalityCondition m_inequalityCriteria = InequalityCondition.getDefault();

        /**
         * The lowest recorded value.
         */
        private double m_smallestValue =  Double.MAX_VALUE;

        /**
         * The highest recorded value.
         */
        private double m_greatestValue =  -Double.MAX_VALUE;
    }
}
