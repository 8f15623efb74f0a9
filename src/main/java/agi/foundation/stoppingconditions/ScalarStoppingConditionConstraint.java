/*
 * Defines a stopping-condition constraint whose tested value is a Scalar sampled over time, with
 * the threshold, tolerance, check timing and inequality handling inherited from
 * ThresholdStoppingConditionConstraint. The definition holds the scalar and folds it into copying,
 * equality, hashing and dependency enumeration, and its setter throws once the object is frozen.
 * getEvaluator checks the group and the properties, then asks the group to build the evaluator
 * through a callback instead of constructing it directly. The nested Evaluator wraps a
 * ScalarEvaluator drawn from that same group, delegates availability to it, and hands its value at
 * the state's current date to the base class for the threshold test.
 */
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
import agi.foundation.time.JulianDate;
import agi.foundation.time.TimeIntervalCollection;

import javax.annotation.Nonnull;

public class ScalarStoppingConditionConstraint extends ThresholdStoppingConditionConstraint
{
    public ScalarStoppingConditionConstraint()
    {
    }

    public ScalarStoppingConditionConstraint(Scalar scalar, double threshold, double functionTolerance, @Nonnull WhenToCheckConstraint whenToCheck,
            @Nonnull InequalityCondition stopCondition, boolean stopOnSatisfactionChange)
    {
        // The scalar may still be null here; that is only rejected when getEvaluator runs.
        super(threshold, functionTolerance, whenToCheck, stopCondition, stopOnSatisfactionChange);
    	m_scalar = scalar;
    }

    protected ScalarStoppingConditionConstraint(@Nonnull ScalarStoppingConditionConstraint scalarStoppingConditionConstraint, @Nonnull CopyContext context)
    {
        super(scalarStoppingConditionConstraint, context);
        // The copy context decides which scalar instance the copy refers to.
        m_scalar = context.updateReference(scalarStoppingConditionConstraint.m_scalar);
    }

    @Override
    public Object clone(CopyContext context)
    {
        return new ScalarStoppingConditionConstraint(this, context);
    }

    /** Returns true if the current content of this DefinitionalObject is the same as another DefinitionalObject. */
    protected final boolean checkForSameDefinition(ThresholdStoppingConditionConstraint otherAsTSCC)
    {
        // A constraint of any other type becomes null, so the comparison returns false instead of
        // throwing.
        ScalarStoppingConditionConstraint other = otherAsTSCC instanceof ScalarStoppingConditionConstraint ? (ScalarStoppingConditionConstraint) otherAsTSCC : null;
        // The scalar is compared first, then the overload taking this exact type is called so
        // subclasses can compare their own fields.
        return other != null
                && areSameDefinition(m_scalar, other.m_scalar)
                && checkForSameDefinition(other);
    }

    protected boolean checkForSameDefinition(ScalarStoppingConditionConstraint other)
    {
        // The exact class test means a subclass instance never matches unless that subclass
        // overrides this overload.
        return other != null && other.getClass() == ScalarStoppingConditionConstraint.class;
    }

    @Override
    protected int computeCurrentDefinitionHashCode()
    {
        // The fixed seed keeps this type's hash apart from sibling types that hash the same base
        // fields.
        return HashCode.combine(8671039, super.computeCurrentDefinitionHashCode(), getDefinitionHashCode(m_scalar));
    }

    /** Lets the dependency enumerator know which objects this one depends on. */
    @Override
    public void enumerateDependencies(DependencyEnumerator enumerator)
    {
        super.enumerateDependencies(enumerator);
        enumerator.enumerate(m_scalar);
    }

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

    /**
    *  Returns an evaluator for this scalar stopping condition constraint.
    *  @param group The group of evaluators this evaluator will be part of.
    *  @return A StoppingConditionConstraintEvaluator for this constraint.
    */
    @Override
    public StoppingConditionConstraintEvaluator getEvaluator(final EvaluatorGroup group)
    {
        if (group == null)
        {
            throw new ArgumentNullException("group");
        }

        validateProperties();
        // A null scalar fails here with PropertyInvalidException, before the group is asked for
        // anything.
        PropertyInvalidException.validateNonNull(getScalar(), "Scalar");

        // The group invokes the callback with itself as the observer, which then reaches
        // createEvaluator below.
        return group.<StoppingConditionConstraintEvaluator>createEvaluator(new EvaluatorGroup.Callback0<StoppingConditionConstraintEvaluator>(this, "createEvaluator", new Class [] { EvaluatorGroup.class })
        {
            public StoppingConditionConstraintEvaluator invoke(EvaluatorGroup observer)
            {
                return createEvaluator(observer);
            }
        });
    }

    @Nonnull
    private ThresholdStoppingConditionConstraintEvaluator createEvaluator(@Nonnull EvaluatorGroup group)
    {
        // The scalar evaluator is obtained from the same group, so both evaluators belong to one
        // group.
        return new Evaluator(group, this, getScalar().getEvaluator(group));
    }

    private static final class Evaluator extends ThresholdStoppingConditionConstraintEvaluator
    {
        public Evaluator(@Nonnull EvaluatorGroup group, @Nonnull ScalarStoppingConditionConstraint sscc,
                         @Nonnull ScalarEvaluator scalarEvaluator)
        {
            super(group, sscc);

            // This check can only run after the base constructor, because Java requires the super
            // call first.
            if (scalarEvaluator == null)
            {
                throw new ArgumentNullException("evaluator");
            }

            m_evaluator = scalarEvaluator;
        }

        private Evaluator(@Nonnull Evaluator evaluator, @Nonnull CopyContext context)
        {
            super(evaluator, context);
            m_evaluator = evaluator.m_evaluator;
            // The reference is copied as-is and then remapped through the same method used for
            // later reference updates.
            updateEvaluatorReferences(context);
        }

        @Override
        public void updateEvaluatorReferences(CopyContext context)
        {
            // The wrapped evaluator is remapped before the base class updates its own references.
            m_evaluator = context.updateReference(m_evaluator);
            super.updateEvaluatorReferences(context);
        }

        @Override
        public Object clone(CopyContext context)
        {
            return new Evaluator(this, context);
        }

        @Override
        protected void dispose(boolean disposing)
        {
            if (disposing)
            {
                // The wrapped scalar evaluator is closed only on explicit disposal, not when the
                // object is reclaimed unused.
                this.m_evaluator.close();
            }
        }

        @Override
        public TimeIntervalCollection getAvailabilityIntervals(TimeIntervalCollection settings)
        {
            // Availability is exactly that of the wrapped scalar evaluator for the requested
            // intervals.
            return m_evaluator.getAvailabilityIntervals(settings);
        }

        @Override
        public boolean isAvailable(@Nonnull JulianDate date)
        {
            return m_evaluator.isAvailable(date);
        }

        /**
        *  Returns the evaluation of the underlying Scalar Evaluator at the current time.
        *  @param state The time based state at which to evaluate this scalar stopping condition.
        *  @return The evaluation of the underlying Scalar Evaluator at the current time.
        */
        @Override
        protected double evaluateSingleValue(ITimeBasedState state)
        {
            // Only the state's current date is used; the boxed Double returned by the scalar
            // evaluator is unboxed, so a scalar value of 12.5 at that date is returned as 12.5.
            return (Double) m_evaluator.evaluate(state.getCurrentDate());
        }

        @Nonnull
        private ScalarEvaluator m_evaluator;
    }
}
