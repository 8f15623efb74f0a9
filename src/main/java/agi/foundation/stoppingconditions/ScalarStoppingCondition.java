package agi.foundation.stoppingconditions;

import agi.foundation.EvaluatorGroup;
import agi.foundation.PropertyInvalidException;
import agi.foundation.compatibility.ArgumentNullException;
import agi.foundation.coordinates.ITimeBasedState;
import agi.foundation.geometry.Scalar;
import agi.foundation.geometry.ScalarEvaluator;
import agi.foundation.infrastructure.CopyContext;
import agi.foundation.infrastructure.DefinitionalObject;
import agi.foundation.infrastructure.DependencyEnumerator;
import agi.foundation.infrastructure.HashCode;
import agi.foundation.infrastructure.ValueDefinition;
import agi.foundation.numericalmethods.IntegrationSense;
import agi.foundation.time.Duration;
import agi.foundation.time.JulianDate;
import agi.foundation.time.TimeIntervalCollection;

import javax.annotation.Nonnull;

public class ScalarStoppingCondition extends StoppingCondition
{
    public ScalarStoppingCondition()
    {
    }

    public ScalarStoppingCondition(Scalar scalar, double threshold, @Nonnull StopType typeOfStoppingCondition)
    {
        // The function tolerance is set to 0.0; give it a value that passes validateProperties
        // before calling getEvaluator.
        this(scalar, 0.0, threshold, typeOfStoppingCondition);
    }

    public ScalarStoppingCondition(Scalar scalar, double functionTolerance, double threshold, @Nonnull StopType typeOfStoppingCondition)
    {
        super(functionTolerance, typeOfStoppingCondition);
        // The threshold is held as a ValueDefinition so it is compared and hashed alongside the
        // scalar.
        m_threshold = ValueDefinition.toValueDefinition(threshold);
        m_scalar = scalar;
    }

    protected ScalarStoppingCondition(@Nonnull ScalarStoppingCondition scalarStoppingCondition, @Nonnull CopyContext context)
    {
        super(scalarStoppingCondition, context);
        // Each reference is mapped through the copy context, which decides whether the copy shares
        // the object or gets a new one.
        m_scalar = context.updateReference(scalarStoppingCondition.m_scalar);
        m_threshold = context.updateReference(scalarStoppingCondition.m_threshold);
    }

    @Override
    public Object clone(CopyContext context)
    {
        return new ScalarStoppingCondition(this, context);
    }

    /** Returns true if the current content of this DefinitionalObject is the same as another DefinitionalObject. */
    protected final boolean checkForSameDefinition(StoppingCondition otherAsStop)
    {
        ScalarStoppingCondition other = otherAsStop instanceof ScalarStoppingCondition ? (ScalarStoppingCondition) otherAsStop : null;
        return other != null
                && areSameDefinition(m_scalar, other.m_scalar)
                && areSameDefinition(m_threshold, other.m_threshold)
                && checkForSameDefinition(other);
    }

    protected boolean checkForSameDefinition(ScalarStoppingCondition other)
    {
        // This is true only for an exact ScalarStoppingCondition, so a subclass instance fails to
        // match unless the subclass overrides this overload to compare its own fields.
        return other != null && other.getClass() == ScalarStoppingCondition.class;
    }

    @Override
    protected int computeCurrentDefinitionHashCode()
    {
        // The fields hashed here must match those compared in checkForSameDefinition, so that
        // objects which compare as the same definition also hash alike.
        return HashCode.combine(597429310, super.computeCurrentDefinitionHashCode(), getDefinitionHashCode(m_scalar), getDefinitionHashCode(m_threshold));
    }

    /** Lets the dependency enumerator know which objects this one depends on. */
    @Override
    public void enumerateDependencies(DependencyEnumerator enumerator)
    {
        super.enumerateDependencies(enumerator);
        enumerator.enumerate(m_scalar);
        enumerator.enumerate(m_threshold);
    }

    private ValueDefinition<Double> m_threshold;

    /** The scalar watched for threshold crossings. */
    public final Scalar getScalar()
    {
        return m_scalar;
    }

    public final void setScalar(Scalar value)
    {
        throwIfFrozen();
        m_scalar = value;
    }

    private Scalar m_scalar;

    public final ValueDefinition<Double> getThreshold()
    {
        return m_threshold;
    }

    public final void setThreshold(ValueDefinition<Double> value)
    {
        throwIfFrozen();
        m_threshold = value;
    }

    /** Creates the value definition for the threshold of this stopping condition. */
    @Override
    public ValueDefinition<Double> createDoubleThreshold()
    {
        // This returns the stored threshold itself, which is the same object getThreshold returns;
        // no new definition is built.
        return m_threshold;
    }

    /**
    *  Returns an evaluator for the state of this stopping condition.
    *  @param group The group of evaluators this evaluator will be part of.
    *  @return A StoppingConditionEvaluator for the state.
    */
    @Override
    public StoppingConditionEvaluator getEvaluator(final EvaluatorGroup group)
    {
        if (group == null)
        {
            throw new ArgumentNullException("group");
        }

        // All checks run before the group is asked for an evaluator, so invalid settings throw
        // from this call.
        validateProperties();
        if (getScalar() == null)
        {
            throw new PropertyInvalidException("Scalar", PropertyInvalidException.PropertyCannotBeNull);
        }
        // A null threshold is rejected only for the three threshold types; the extrema types may
        // leave it null.
        if (getThreshold() == null && (getTypeOfStoppingCondition() == StopType.ANY_THRESHOLD ||
            getTypeOfStoppingCondition() == StopType.THRESHOLD_DECREASING || getTypeOfStoppingCondition() == StopType.THRESHOLD_INCREASING))
        {
            throw new PropertyInvalidException("Threshold", PropertyInvalidException.PropertyCannotBeNull);
        }
        // The method name and parameter types given to Callback0 describe createEvaluator below;
        // keep them in step with that method's signature.
        return group.<StoppingConditionEvaluator>createEvaluator(new EvaluatorGroup.Callback0<StoppingConditionEvaluator>(this, "createEvaluator", new Class [] { EvaluatorGroup.class })
        {
            public StoppingConditionEvaluator invoke(EvaluatorGroup observer)
            {
                return createEvaluator(observer);
            }
        });
    }

    private StoppingConditionEvaluator createEvaluator(EvaluatorGroup observer)
    {
        return new Condition(this, observer);
    }

    private static final class Condition extends StoppingConditionEvaluator
    {
        /**
        *  Initializes a new instance of the Condition class.
        *  @param condition The stop you wish to observe.
        *  @param group The group of evaluators this evaluator will be part of.
        */
        public Condition(@Nonnull ScalarStoppingCondition condition, @Nonnull EvaluatorGroup group)
        {
            super(group, condition);
            // The scalar evaluator is created in the same group, and dispose closes it.
            m_scalarEvaluator = condition.getScalar().getEvaluator(group);
        }

        private Condition(@Nonnull Condition other, @Nonnull CopyContext context)
        {
            super(other, context);
            m_scalarEvaluator = other.m_scalarEvaluator;
            // The reference is first copied as-is and then mapped through the context, so the copy
            // uses the context's scalar evaluator rather than the source's.
            updateEvaluatorReferences(context);
        }

        @Override
        public void updateEvaluatorReferences(CopyContext context)
        {
            super.updateEvaluatorReferences(context);
            m_scalarEvaluator = context.updateReference(m_scalarEvaluator);
        }

        @Override
        public Object clone(CopyContext context)
        {
            return new Condition(this, context);
        }

        /**
        *  Disposes of the evaluator.
        *  @param disposing true if the object is being disposed explicitly rather than as an unused resource being reclaimed.
        */
        @Override
        protected void dispose(boolean disposing)
        {
            // The scalar evaluator is closed only on explicit disposal, and before base dispose
            // runs.
            if (disposing)
            {
                this.m_scalarEvaluator.close();
            }
            super.dispose(disposing);
        }

        /**
        *  Returns the availability of the data underlying this evaluator.
        *  @param settings The intervals over which availability is requested.
        *  @return The availability of the data underlying this evaluator.
        */
        @Override
        public TimeIntervalCollection getAvailabilityIntervals(TimeIntervalCollection settings)
        {
            return this.m_scalarEvaluator.getAvailabilityIntervals(settings);
        }

        /**
        *  Returns whether or not the evaluator can compute an evaluation at the specified date.
        *  @param date The date to check.
        *  @return Whether or not the evaluator can compute an evaluation at the specified date.
        */
        @Override
        public boolean isAvailable(@Nonnull JulianDate date)
        {
            return this.m_scalarEvaluator.isAvailable(date);
        }

        /**
        *  Evaluates the scalar value of the underlying scalar.
        *  @param state The state whose current date is used for the evaluation.
        *  @return The scalar value.
        */
        @Override
        public double evaluateRawValue(@Nonnull ITimeBasedState state)
        {
            // Only the state's current date is used. The cast unboxes, so a null result throws
            // NullPointerException.
            return (Double)this.m_scalarEvaluator.evaluate(state.getCurrentDate());
        }

        /**
        *  Gets the duration from the given date to the next suggested sample point at which the stopping should be evaluated.
        *  @param start The date from which the suggestion is measured.
        *  @param maxSample The maximum sample duration.
        *  @param state The current state of the integration.
        *  @param sense The direction of integration.
        *  @return The duration after the current date to the next suggested date at which the stopping condition should be evaluated.
        */
        @Override
        @Nonnull
        public Duration getNextSampleSuggestion(@Nonnull JulianDate start, @Nonnull Duration maxSample, ITimeBasedState state, @Nonnull IntegrationSense sense)
        {
            JulianDate candidate = this.m_scalarEvaluator.getNextSampleSuggestion(start);
            // The result is measured along the direction of integration. With start at t, a
            // candidate at t + 60 s gives 60 s when increasing, and a candidate at t − 60 s gives
            // 60 s when decreasing.
            if (sense == IntegrationSense.INCREASING)
            {
                return JulianDate.subtract(candidate, start);
            }
            else
            {
                return JulianDate.subtract(start, candidate);
            }
        }

        private ScalarEvaluator m_scalarEvaluator;
    }
}
