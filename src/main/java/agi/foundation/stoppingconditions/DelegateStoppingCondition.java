package agi.foundation.stoppingconditions;

import agi.foundation.EvaluatorGroup;
import agi.foundation.PropertyInvalidException;
import agi.foundation.compatibility.ArgumentNullException;
import agi.foundation.coordinates.ITimeBasedState;
import agi.foundation.infrastructure.CopyContext;
import agi.foundation.infrastructure.DefinitionalObject;
import agi.foundation.infrastructure.DependencyEnumerator;
import agi.foundation.infrastructure.HashCode;
import agi.foundation.infrastructure.ValueDefinition;

import javax.annotation.Nonnull;

/**
 * A stopping condition whose value is computed by a callback.
 */
public class DelegateStoppingCondition extends StoppingCondition
{
    /**
     * Initializes a new instance of the DelegateStoppingCondition class.
     */
    public DelegateStoppingCondition()
    {
    }

    /**
     * Initializes a new instance of the {@link DelegateStoppingCondition} class.
     * @param evaluatorCallback The evaluator callback.
     * @param valueTolerance The value passed to the base stopping condition.
     * @param stopType The type of threshold crossing event for the stopping condition.
     */
    public DelegateStoppingCondition(ConditionCheckCallback evaluatorCallback, double valueTolerance, @Nonnull StopType stopType)
    {
        // No threshold is set by this constructor. getEvaluator then rejects it for the threshold
        // stop types.
        super(valueTolerance, stopType);
        m_callback = evaluatorCallback;
    }

    /**
     * Initializes a new instance of the {@link DelegateStoppingCondition} class.
     * @param evaluatorCallback The evaluator callback.
     * @param threshold The threshold of the stopping condition.
     * @param valueTolerance The value passed to the base stopping condition.
     * @param stopType The type of threshold crossing event for the stopping condition.
     */
    public DelegateStoppingCondition(ConditionCheckCallback evaluatorCallback, double threshold, double valueTolerance, @Nonnull StopType stopType)
    {
        super(valueTolerance, stopType);
        // A fixed threshold is wrapped as a constant value definition, so it compares and hashes
        // like any other definition.
        m_threshold = ValueDefinition.<Double>toValueDefinition(threshold);
        m_callback = evaluatorCallback;
    }

    /**
     * Initializes a new instance of this object that is a copy of <code>that</code>.
     * This is a copy initializing constructor.
     */
    protected DelegateStoppingCondition(@Nonnull DelegateStoppingCondition that, @Nonnull CopyContext copyContext)
    {
        super(that, copyContext);

        // Both callbacks and the threshold are remapped through the copy context. The initialize
        // callback may be null.
        m_callback = copyContext.updateReference(that.m_callback);
        m_initializeCallback = copyContext.updateReference(that.m_initializeCallback);
        m_threshold = copyContext.updateReference(that.m_threshold);
    }

    /**
     * Clones this instance.
     */
    @Override
    public Object clone(CopyContext context)
    {
        return new DelegateStoppingCondition(this, context);
    }

    /**
     * Determines whether the hidden state of this object equals the hidden state of {@code other}.
     * @param other The definitional object to compare to this object.
     * @return bool True if this object is definitionally equal to {@code other}; false otherwise.
     */
    @Override
    protected final boolean checkForSameDefinition(StoppingCondition other)
    {
        DelegateStoppingCondition that = other instanceof DelegateStoppingCondition ?
            (DelegateStoppingCondition)other : null;
        // The shared members are compared first. The typed overload then applies the exact-type
        // rule, which subclasses can override.
        return that != null &&
                areSameDefinition(this.m_callback, that.m_callback) &&
                areSameDefinition(this.m_initializeCallback, that.m_initializeCallback) &&
                areSameDefinition(this.m_threshold, that.m_threshold) &&
                checkForSameDefinition(that);
    }

    /**
     * Determines whether the hidden state of this object equals the hidden state of {@code that}.
     * @param that The definitional object to compare to this object.
     * @return bool True if {@code that} is exactly of type DelegateStoppingCondition; false otherwise.
     */
    protected boolean checkForSameDefinition(DelegateStoppingCondition that)
    {
        // This is true only for this exact class. A subclass that does not override this overload
        // never compares equal.
        return that != null && that.getClass() == DelegateStoppingCondition.class;
    }

    /**
     * Computes the hash code for the current definition of this object.
     * @return The hash code for the definition of this object.
     */
    @Override
    protected int computeCurrentDefinitionHashCode()
    {
        return HashCode.combine(972637105,
            super.computeCurrentDefinitionHashCode(),
            DefinitionalObject.getDefinitionHashCode(m_threshold),
            DefinitionalObject.getDefinitionHashCode(m_callback),
            DefinitionalObject.getDefinitionHashCode(m_initializeCallback));
    }

    /**
     * Enumerates the objects this definitional object depends upon.
     */
    @Override
    public void enumerateDependencies(DependencyEnumerator enumerator)
    {
        super.enumerateDependencies(enumerator);
        // Callbacks are arbitrary delegates rather than definitional objects, hence
        // enumerateAnyObject.
        enumerator.enumerateAnyObject(m_callback);
        enumerator.enumerateAnyObject(m_initializeCallback);
        enumerator.enumerate(m_threshold);
    }

    /**
     * Gets the callback for the stopping condition evaluator.
     * @return The callback for the stopping condition evaluator.
     */
    public final ConditionCheckCallback getCallback()
    {
        return m_callback;
    }

    /**
     * Sets the callback for the stopping condition evaluator.
     * @param value The new callback for the stopping condition evaluator.
     */
    public final void setCallback(ConditionCheckCallback value)
    {
        throwIfFrozen();
        m_callback = value;
    }

    private ConditionCheckCallback m_callback;

    /**
     * Gets the optional callback for initializing the stopping condition evaluator.
     * @return The optional callback for initializing the stopping condition evaluator.
     */
    public final InitializeCallback getInitializeConditionCallback()
    {
        return m_initializeCallback;
    }

    /**
     * Sets the optional callback for initializing the stopping condition evaluator.
     * @param value The callback for initializing the stopping condition evaluator.
     */
    public final void setInitializeConditionCallback(InitializeCallback value)
    {
        throwIfFrozen();
        m_initializeCallback = value;
    }

    private InitializeCallback m_initializeCallback;

    /**
     * Gets the threshold.
     * @return The threshold.
     */
    public final ValueDefinition<Double> getThreshold()
    {
        return m_threshold;
    }

    /**
     * Sets the threshold.
     * @param value The threshold.
     */
    public final void setThreshold(ValueDefinition<Double> value)
    {
        throwIfFrozen();
        m_threshold = value;
    }

    private ValueDefinition<Double> m_threshold;

    @Override
    public ValueDefinition<Double> createDoubleThreshold()
    {
        // This returns the threshold unvalidated, so it is null when none was set.
        return getThreshold();
    }

    /**
     * Gets an evaluator for this stopping condition.
     *
     * @return The created evaluator.
     */
    @Override
    public StoppingConditionEvaluator getEvaluator(EvaluatorGroup group)
    {
        if (group == null)
        {
            throw new ArgumentNullException("group");
        }

        // The base properties are validated first, then the callback, which is always required.
        validateProperties();
        PropertyInvalidException.validateNonNull(getCallback(), "Callback");
        // A threshold is required only for ANY_THRESHOLD, THRESHOLD_DECREASING and
        // THRESHOLD_INCREASING. Other stop types may leave it null.
        if (getThreshold() == null &&
            (getTypeOfStoppingCondition() == StopType.ANY_THRESHOLD ||
            getTypeOfStoppingCondition() == StopType.THRESHOLD_DECREASING ||
            getTypeOfStoppingCondition() == StopType.THRESHOLD_INCREASING))
        {
            throw new PropertyInvalidException("Threshold", PropertyInvalidException.PropertyCannotBeNull);
        }

        // The method name and parameter types identify the private createEvaluator(EvaluatorGroup)
        // and must match its signature.
        return group.createEvaluator(new EvaluatorGroup.Callback0<StoppingConditionEvaluator>(this,
                "createEvaluator", new Class[]{EvaluatorGroup.class})
        {
            @Override
            public StoppingConditionEvaluator invoke(EvaluatorGroup evaluatorGroup)
            {
                return DelegateStoppingCondition.this.createEvaluator(evaluatorGroup);
            }
        });
    }

    private StoppingConditionEvaluator createEvaluator(EvaluatorGroup group)
    {
        return new Condition(this, group);
    }

    private static final class Condition extends StoppingConditionEvaluator
    {
        private ConditionCheckCallback m_callback;
        private InitializeCallback m_initializeCallback;

        /**
         * Initializes a new instance of Condition based upon the given definitional object.
         * @param stoppingCondition The definition for this evaluator.
         * @param group The evaluator group.
         */
        public Condition(DelegateStoppingCondition stoppingCondition, EvaluatorGroup group)
        {
            super(group, stoppingCondition);
            // The evaluator captures the callbacks when it is created. Setting new callbacks on
            // the definition afterwards does not reach it.
            m_callback = stoppingCondition.m_callback;
            m_initializeCallback = stoppingCondition.m_initializeCallback;
        }

        /**
         * Initializes a new instance of this object that is a copy of <code>that</code>.
         * This is a copy initializing constructor.
         * @param that The evaluator to copy.
         * @param copyContext The context controlling the copy.
         */
        private Condition(@Nonnull Condition that, @Nonnull CopyContext copyContext)
        {
            super(that, copyContext);
            // Clones share the same callback objects as the source evaluator. Only the base class
            // references are remapped.
            m_callback = that.m_callback;
            m_initializeCallback = that.m_initializeCallback;
            updateEvaluatorReferences(copyContext);
        }

        /**
         * Clones this instance.
         */
        @Override
        public Object clone(CopyContext context)
        {
            return new Condition(this, context);
        }

        @Override
        public double evaluateRawValue(ITimeBasedState state)
        {
            // The raw value is whatever the callback returns. Threshold handling is left to the
            // base evaluator.
            return m_callback.invoke(state);
        }

        @Override
        public void initialize(ITimeBasedState state)
        {
            // The optional initialize callback runs first and sees the initial state before the
            // base evaluator is initialized.
            if (m_initializeCallback != null)
            {
                    m_initializeCallback.invoke(state);
            }
            super.initialize(state);
        }
    }
}
