package agi.foundation.stoppingconditions;

import agi.foundation.EvaluatorGroup;
import agi.foundation.PropertyInvalidException;
import agi.foundation.compatibility.ArgumentNullException;
import agi.foundation.compatibility.StringHelper;
import agi.foundation.coordinates.ITimeBasedState;
import agi.foundation.infrastructure.CopyContext;
import agi.foundation.infrastructure.DefinitionalObject;
import agi.foundation.infrastructure.DependencyEnumerator;
import agi.foundation.infrastructure.HashCode;
import agi.foundation.infrastructure.ValueDefinition;

import javax.annotation.Nonnull;

/**
 * Represents a single scalar value from a time-based state using one of a number of different stopping criteria.
 */
public class ValueInStateStoppingCondition extends StoppingCondition
{
    /**
     * Initializes a new instance of the ValueInStateStoppingCondition class.
     */
    public ValueInStateStoppingCondition()
    {
    }

    /**
     * Initializes a new instance of the ValueInStateStoppingCondition class.
     *
     * @param elementIdentification The element identification.
     * @param threshold Value to use in some stopping condition calculations.
     * @param tolerance margin of error.
     * @param typeOfStoppingCondition The stopping condition type.
     */
    public ValueInStateStoppingCondition(String elementIdentification, double threshold, double tolerance, @Nonnull StopType typeOfStoppingCondition)
    {
        // The tolerance and stop type go to the base class. The threshold is wrapped as a constant
        // ValueDefinition.
        super(tolerance, typeOfStoppingCondition);
        m_threshold = ValueDefinition.toValueDefinition(threshold);
        m_elementIdentifier = elementIdentification;
    }

    /**
     * Initializes a new instance of the ValueInStateStoppingCondition class.
     *
     * @param elementIdentification The element identification.
     * @param tolerance margin of error.
     * @param typeOfStoppingCondition The stopping condition type.
     */
    public ValueInStateStoppingCondition(String elementIdentification, double tolerance, @Nonnull StopType typeOfStoppingCondition)
    {
        // The threshold defaults to zero.
        this(elementIdentification, 0, tolerance, typeOfStoppingCondition);
    }

    /**
     * Initializes a new instance of the ValueInStateStoppingCondition class.
     *
     * @param stoppingCondition The stopping condition from which to copy.
     * @param context The CopyContext for the clone operation.
     */
    protected ValueInStateStoppingCondition(@Nonnull ValueInStateStoppingCondition stoppingCondition, @Nonnull CopyContext context)
    {
        super(stoppingCondition, context);
        m_elementIdentifier = stoppingCondition.m_elementIdentifier;
        // The threshold is a shared definition, so it goes through the copy context, which may
        // substitute its own instance. The identifier string is copied as is.
        m_threshold = context.updateReference(stoppingCondition.m_threshold);
    }

    /**
     * Creates a new object that is a copy of the current instance.
     *
     * @param context the copy context.
     * @return A new object that is a copy of this instance.
     */
    @Override
    public Object clone(CopyContext context)
    {
        return new ValueInStateStoppingCondition(this, context);
    }

    @Override
    protected final boolean checkForSameDefinition(StoppingCondition otherStoppingCondition)
    {
        ValueInStateStoppingCondition that = otherStoppingCondition instanceof ValueInStateStoppingCondition
                ? (ValueInStateStoppingCondition)otherStoppingCondition : null;

        // Compares the identifier and the threshold, then hands off to the overload that
        // subclasses can replace.
        return (that != null)
                && areSameDefinition(this.m_elementIdentifier, that.m_elementIdentifier)
                && areSameDefinition(this.m_threshold, that.m_threshold)
                && this.checkForSameDefinition(that);
    }

    protected boolean checkForSameDefinition(ValueInStateStoppingCondition otherStoppingCondition)
    {
        // Requires the exact class. A subclass that adds fields must override this method, or it
        // will never match a plain ValueInStateStoppingCondition.
        return (otherStoppingCondition != null) && (otherStoppingCondition.getClass() == ValueInStateStoppingCondition.class);
    }

    @Override
    protected int computeCurrentDefinitionHashCode()
    {
        // Hashes the same two fields that checkForSameDefinition compares, on top of the base
        // hash.
        return (HashCode.combine(567198930, super.computeCurrentDefinitionHashCode(),
                DefinitionalObject.getDefinitionHashCode(m_threshold), DefinitionalObject.getDefinitionHashCode(m_elementIdentifier)));
    }

    @Override
    public void enumerateDependencies(DependencyEnumerator enumerator)
    {
        super.enumerateDependencies(enumerator);

        // The identifier is enumerated as a plain object, and the threshold as a definitional
        // dependency.
        enumerator.enumerateAnyObject(m_elementIdentifier);
        enumerator.enumerate(m_threshold);
    }

    /**
     * Gets the threshold used by this stopping condition.
     */
    public final ValueDefinition<Double> getThreshold()
    {
        return m_threshold;
    }

    /**
     * Sets the threshold used by this stopping condition.
     *
     * @param value The new threshold.
     */
    public final void setThreshold(ValueDefinition<Double> value)
    {
        throwIfFrozen();

        m_threshold = value;
    }

    private ValueDefinition<Double> m_threshold;

    /**
     * Gets the value to use in some stopping condition calculations.
     *
     * @return Scalar double value.
     */
    @Override
    public ValueDefinition<Double> createDoubleThreshold()
    {
        // Returns the stored instance itself, which is null if the threshold was set to null.
        return this.m_threshold;
    }
    
    /**
     * Gets the stopping condition element identification.
     */
    public final String getElementIdentification()
    {
        return m_elementIdentifier;
    }

    /**
     * Sets the stopping condition element identification.
     */
    public final void setElementIdentification(String value)
    {
        throwIfFrozen();

        m_elementIdentifier = value;
    }

    private String m_elementIdentifier;

    /**
     * Creates an object for evaluating whether the condition has been met.
     *
     * @param group The group into which this instance will be grouped.
     */
    @Override
    public StoppingConditionEvaluator getEvaluator(EvaluatorGroup group)
    {
        if(group == null)
        {
            throw new ArgumentNullException("group");
        }
        // Checks run in this order: group, then base properties, then identifier, then threshold.
        // A null identifier and an empty one are both rejected with PropertyCannotBeNull.
        this.validateProperties();
        if (StringHelper.isNullOrEmpty(this.getElementIdentification()))
        {
            throw new PropertyInvalidException("ElementIdentification", PropertyInvalidException.PropertyCannotBeNull);
        }
        // A null threshold is rejected only for the threshold-based stop types. The other stop
        // types may leave it unset.
        if (this.getThreshold() == null && 
            (this.getTypeOfStoppingCondition() == StopType.ANY_THRESHOLD ||
            this.getTypeOfStoppingCondition() == StopType.THRESHOLD_DECREASING ||
            this.getTypeOfStoppingCondition() == StopType.THRESHOLD_INCREASING))
        {
            throw new PropertyInvalidException("Threshold", PropertyInvalidException.PropertyCannotBeNull);
        }
        

        // Construction goes through the group instead of calling createEvaluator directly. The
        // callback names that method and its parameter types.
        return (StoppingConditionEvaluator)group.createEvaluator(new EvaluatorGroup.Callback0<StoppingConditionEvaluator>(this, "createEvaluator", new Class[] {EvaluatorGroup.class}) {
            public StoppingConditionEvaluator invoke(EvaluatorGroup group) {
                return (ValueInStateStoppingCondition.this.createEvaluator(group));
            }
        });
    }

    @Nonnull
    private StoppingConditionEvaluator createEvaluator(@Nonnull EvaluatorGroup group)
    {
        return new ValueInStateStoppingCondition.Condition(this, group);
    }

    /**
     * Evaluates a single value from a time-based state.
     */
    private static final class Condition extends StoppingConditionEvaluator
    {
        /**
         * Initializes a new instance of the Condition class.
         *
         * @param condition The condition.
         * @param group The group into which this instance will be grouped.
         */
        public Condition (ValueInStateStoppingCondition condition, EvaluatorGroup group)
        {
            super(group, condition);

            // The evaluator keeps its own copy of the identifier, so renaming the condition later
            // does not affect it.
            this.setElementIdentification(condition.getElementIdentification());
        }

        /**
         * Initializes a new instance of the Condition class.
         *
         * @param condition The condition.
         * @param context The CopyContext for the clone operation.
         */
        private Condition(@Nonnull Condition condition, @Nonnull CopyContext context)
        {
            super(condition, context);

            this.setElementIdentification(condition.getElementIdentification());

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
            return (new Condition(this, context));
        }

        @Override
        public double evaluateRawValue(final ITimeBasedState state)
        {
            // The motion stored under the identifier must hold a Double. Any other type throws
            // ClassCastException, and a null value throws NullPointerException when unboxed.
            return ((Double)state.getMotion(getElementIdentification()).getValue()).doubleValue();
        }

        /**
         * Gets the stopping condition element identification.
         */
        private String getElementIdentification()
        {
            return m_elementIdentification;
        }

        /**
         * Sets the stopping condition element identification.
         */
        private void setElementIdentification( String value)
        {
            m_elementIdentification = value;
        }

        private String m_elementIdentification;
    }
}
