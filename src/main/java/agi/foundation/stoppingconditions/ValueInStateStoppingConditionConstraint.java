package agi.foundation.stoppingconditions;

import agi.foundation.EvaluatorGroup;
import agi.foundation.PropertyInvalidException;
import agi.foundation.compatibility.ArgumentNullException;
import agi.foundation.compatibility.StringHelper;
import agi.foundation.coordinates.ITimeBasedState;
import agi.foundation.infrastructure.CopyContext;
import agi.foundation.infrastructure.DefinitionalObject;
import agi.foundation.infrastructure.HashCode;

import javax.annotation.Nonnull;

/**
 * Generates a constraint for some time-based state element object.
 */
@SuppressWarnings("SpellCheckingInspection")
public class ValueInStateStoppingConditionConstraint extends ThresholdStoppingConditionConstraint
{
    /**
     * Initializes a new instance of the ValueInStateStoppingConditionConstraint class.
     */
    public ValueInStateStoppingConditionConstraint()
    {
    }

    /**
     * Initializes a new instance of the ValueInStateStoppingConditionConstraint class.
     *
     * @param elementIdentification Identification of the element in the time-based state for which values will be compared.
     * @param threshold Scalar value which will be compared against.
     * @param tolerance Allowable error used in some of the inequality criteria checks.
     * @param whenToCheck Indicates when to check this constraint.
     * @param inequalityCriteria The criteria to use for comparison.
     * @param useAbsoluteValue Indicates if the absolute value of the time-based state element should be used.
     */
    public ValueInStateStoppingConditionConstraint(String elementIdentification,
            double threshold,
            double tolerance,
            @Nonnull WhenToCheckConstraint whenToCheck,
            @Nonnull InequalityCondition inequalityCriteria,
            boolean useAbsoluteValue)
    {
        // Threshold, tolerance, timing, criteria and the absolute-value flag are all held by the
        // base class. Only the identifier is stored here.
        super(threshold, tolerance, whenToCheck, inequalityCriteria, useAbsoluteValue);

        m_elementIdentification = elementIdentification;
    }

    /**
     * Initializes a new instance of the ValueInStateStoppingConditionConstraint class.
     *
     * @param constraint The constraint from which to copy.
     * @param context The CopyContext for the clone operation.
     */
    protected ValueInStateStoppingConditionConstraint(@Nonnull ValueInStateStoppingConditionConstraint constraint, @Nonnull CopyContext context)
    {
        super(constraint, context);

        // Strings are immutable, so the identifier is shared with the source rather than passed
        // through the context.
        m_elementIdentification = constraint.m_elementIdentification;
    }

    /**
     * Creates a new object that is a copy of the current instance.
     *
     * @param context The copy context.
     * @return A new object that is a copy of this instance.
     */
    @Override
    public Object clone(CopyContext context)
    {
        return (new ValueInStateStoppingConditionConstraint(this, context));
    }

    @Override
    protected final boolean checkForSameDefinition(ThresholdStoppingConditionConstraint otherCondition)
    {
        ValueInStateStoppingConditionConstraint that = otherCondition instanceof ValueInStateStoppingConditionConstraint
                ? (ValueInStateStoppingConditionConstraint)otherCondition : null;

        // Runs only after the base class has matched the threshold fields. It compares the
        // identifier, then hands off to the overridable overload.
        return (that != null)
                && areSameDefinition(this.m_elementIdentification, that.m_elementIdentification)
                && this.checkForSameDefinition(that);
    }

    protected boolean checkForSameDefinition(ValueInStateStoppingConditionConstraint otherCondition)
    {
        // Requires the exact class. A subclass that adds fields must override this method, or it
        // never matches a plain ValueInStateStoppingConditionConstraint.
        return (otherCondition != null) && (otherCondition.getClass() == ValueInStateStoppingConditionConstraint.class);
    }

    @Override
    protected int computeCurrentDefinitionHashCode()
    {
        // Adds only the identifier to the base hash, mirroring the fields compared in
        // checkForSameDefinition.
        return (HashCode.combine(1268493, super.computeCurrentDefinitionHashCode(), DefinitionalObject.getDefinitionHashCode(m_elementIdentification)));
    }

    /**
     * Gets the stopping condition element identification.
     */
    public final String getElementIdentification()
    {
        return m_elementIdentification;
    }

    /**
     * Sets the stopping condition element identification.
     */
    public final void setElementIdentification(String value)
    {
        throwIfFrozen();

        m_elementIdentification = value;
    }

    private String m_elementIdentification;

    /**
     * Creates an object for evaluating whether the condition has been met.
     *
     * @param group The group into which this instance will be grouped.
     */
    @Override
    public StoppingConditionConstraintEvaluator getEvaluator(EvaluatorGroup group)
    {
        if (group == null)
        {
            throw new ArgumentNullException("group");
        }
        // Runs before the identifier check, so a bad tolerance is reported first. Here a missing
        // identifier uses PropertyMustBeSet, unlike the stopping condition, which uses
        // PropertyCannotBeNull.
        this.validateProperties();
        if (StringHelper.isNullOrEmpty(this.getElementIdentification()))
        {
            throw new PropertyInvalidException("ElementIdentification", PropertyInvalidException.PropertyMustBeSet);
        }

        // Construction goes through the group. The callback names createEvaluator and its single
        // EvaluatorGroup parameter.
        return (StoppingConditionConstraintEvaluator)group.createEvaluator(new EvaluatorGroup.Callback0<StoppingConditionConstraintEvaluator>(this, "createEvaluator", new Class[] {EvaluatorGroup.class}) {
            public StoppingConditionConstraintEvaluator invoke(EvaluatorGroup group) {
                return (ValueInStateStoppingConditionConstraint.this.createEvaluator(group));
            }
        });
    }

    @Nonnull
    private ThresholdStoppingConditionConstraintEvaluator createEvaluator(@Nonnull EvaluatorGroup group)
    {
        // The group comes first here, the reverse of the order used by the stopping condition's
        // evaluator.
        return new ValueInStateStoppingConditionConstraint.Evaluator(group, this);
    }

    /**
     * Evaluates a single value from a time-based state.
     */
    private static final class Evaluator extends ThresholdStoppingConditionConstraintEvaluator
    {
        /**
         * Initializes a new instance of the Evaluator class.
         *
         * @param constraint The constraint.
         * @param group The group into which this instance will be grouped.
         */
        public Evaluator(@Nonnull EvaluatorGroup group, @Nonnull ValueInStateStoppingConditionConstraint constraint)
        {
            super(group, constraint);

            // The base constructor has already copied the threshold settings. Only the identifier
            // is taken here, as a snapshot.
            m_elementIdentification = constraint.getElementIdentification();
        }

        /**
         * Initializes a new instance of the Evaluator class.
         *
         * @param evaluator The evaluator from which to copy.
         * @param context The CopyContext for the clone operation.
         */
        private Evaluator(@Nonnull Evaluator evaluator, @Nonnull CopyContext context)
        {
            super(evaluator, context);

            m_elementIdentification = evaluator.m_elementIdentification;

            // Runs only after the base copy and the identifier are in place.
            this.updateEvaluatorReferences(context);
        }

        /**
         * Creates a new object that is a copy of the current instance.
         *
         * @param context The copy context.
         * @return A new object that is a copy of this instance.
         */
        @Override
        public Object clone(CopyContext context)
        {
            return (new agi.foundation.stoppingconditions.ValueInStateStoppingConditionConstraint.Evaluator(this, context));
        }

        /**
         * Evaluate the raw value.
         *
         * @param state The current state.
         */
        @Override
        protected double evaluateSingleValue(final ITimeBasedState state)
        {
            // The motion stored under the identifier must hold a Double. Any other type throws
            // ClassCastException, and a null value throws NullPointerException when unboxed.
            return ((Double)state.getMotion(m_elementIdentification).getValue()).doubleValue();
        }

        private String m_elementIdentification;
    }
}
