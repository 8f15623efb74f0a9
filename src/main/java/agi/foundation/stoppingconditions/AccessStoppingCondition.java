package agi.foundation.stoppingconditions;

import agi.foundation.EvaluatorGroup;
import agi.foundation.IServiceProvider;
import agi.foundation.PropertyInvalidException;
import agi.foundation.access.AccessClassification;
import agi.foundation.access.AccessEvaluator;
import agi.foundation.access.AccessQuery;
import agi.foundation.compatibility.ArgumentNullException;
import agi.foundation.coordinates.ITimeBasedState;
import agi.foundation.infrastructure.ConstantValueDefinition;
import agi.foundation.infrastructure.CopyContext;
import agi.foundation.infrastructure.DefinitionalObject;
import agi.foundation.infrastructure.DependencyEnumerator;
import agi.foundation.infrastructure.HashCode;
import agi.foundation.infrastructure.ValueDefinition;
import agi.foundation.infrastructure.ValueEvaluator;
import agi.foundation.time.JulianDate;

import javax.annotation.Nonnull;

/**
 * A stopping condition whose value is the difference between the access classification computed by an
 * {@link AccessQuery} and a stopping classification.
 */
public class AccessStoppingCondition extends StoppingCondition
{
    /**
     * Initializes a new instance of the AccessStoppingCondition class.
     */
    public AccessStoppingCondition()
    {
    }

    /**
     * Initializes a new instance of the AccessStoppingCondition class, stopping on {@link AccessClassification#ACCESS_EXISTS}.
     * @param query The {@link AccessQuery} whose result is evaluated.
     */
    public AccessStoppingCondition(AccessQuery query)
    {
        // The default stopping classification is a constant ACCESS_EXISTS, which maps to 1.0. The
        // value is then 0 while access exists, -1 with no access and -2 when access is unknown.
        this(query, new ConstantValueDefinition<AccessClassification>(AccessClassification.ACCESS_EXISTS));
    }

    /**
     * Initializes a new instance of the AccessStoppingCondition class.
     * @param query The {@link AccessQuery} whose result is evaluated.
     * @param accessClassification
     * The {@link AccessClassification} with which to compare the access computed by the access query.
     * The value of the condition is the difference between the classification computed at each time and this classification.
     */
    public AccessStoppingCondition(AccessQuery query, ValueDefinition<AccessClassification> accessClassification)
    {
        // The observer is null here. getEvaluator passes it to the evaluator group, and the group
        // hands it back as the default observer for the query evaluator.
        this(query, accessClassification, null);
    }

    /**
     * Initializes a new instance of the AccessStoppingCondition class.
     * @param query The {@link AccessQuery} whose result is evaluated.
     * @param accessClassification
     * The {@link AccessClassification} with which to compare the access computed by the access query.
     * The value of the condition is the difference between the classification computed at each time and this classification.
     * @param observer
     * The {@link IServiceProvider} passed to the evaluator group when the evaluator is created; may be null.
     */
    public AccessStoppingCondition(AccessQuery query, ValueDefinition<AccessClassification> accessClassification, IServiceProvider observer)
    {
        // Nothing is checked here. A null query or stopping classification is rejected only later,
        // by getEvaluator or createDoubleThreshold.
        m_query = query;
        m_stoppingClassification = accessClassification;
        m_timeObserver = observer;
    }

    /**
     * Initializes a new instance of this object that is a copy of <em>accessStoppingCondition</em>.
     * This is a copy initializing constructor.
     */
    protected AccessStoppingCondition(@Nonnull AccessStoppingCondition accessStoppingCondition, @Nonnull CopyContext copyContext)
    {
        super(accessStoppingCondition, copyContext);

        // Each referenced definition is mapped through the copy context, so a deep copy points at
        // the copied query, classification and observer.
        m_query = copyContext.updateReference(accessStoppingCondition.m_query);
        m_stoppingClassification = copyContext.updateReference(accessStoppingCondition.m_stoppingClassification);
        m_timeObserver = copyContext.updateReference(accessStoppingCondition.m_timeObserver);
    }

    /**
     * Clones this instance.
     */
    @Override
    public Object clone(CopyContext context)
    {
        return new AccessStoppingCondition(this, context);
    }

    /**
     * Determines whether the hidden state of this object equals the hidden state of {@code other}.
     * @param other The definitional object to compare to this object.
     * @return bool True if this object is definitionally equal to {@code other}; false otherwise.
     */
    @Override
    protected boolean checkForSameDefinition(StoppingCondition other)
    {
        // The shared members are compared first. The typed overload then decides the exact-type
        // rule, and a subclass can override it to compare its own state.
        AccessStoppingCondition that = other instanceof AccessStoppingCondition ? (AccessStoppingCondition)other : null;
        return that != null &&
                areSameDefinition(m_query, that.m_query) &&
                areSameDefinition(m_stoppingClassification, that.m_stoppingClassification) &&
                areSameDefinition(m_timeObserver, that.m_timeObserver) &&
                checkForSameDefinition(that);
    }

    /**
     * Determines whether the hidden state of this object equals the hidden state of {@code that}.
     * @return bool True if {@code that} is exactly of type AccessStoppingCondition; false otherwise.
     */
    protected boolean checkForSameDefinition(AccessStoppingCondition that)
    {
        // This is true only for this exact class. A subclass that does not override this overload
        // never compares equal, even to itself.
        return that != null && that.getClass() == AccessStoppingCondition.class;
    }

    /**
     * Computes the hash code for the current definition of this object.
     * @return The hash code for the definition of this object.
     */
    protected int computeCurrentDefinitionHashCode()
    {
        // This hashes the same three members that the equality check compares, so equal
        // definitions give equal hashes. The leading constant sets this type's hashes apart from
        // other types.
        return HashCode.combine(999736,
            super.computeCurrentDefinitionHashCode(),
            DefinitionalObject.getDefinitionHashCode(m_query),
            DefinitionalObject.getDefinitionHashCode(m_timeObserver),
            DefinitionalObject.getDefinitionHashCode(m_stoppingClassification));
    }

    /**
     * Enumerates the objects this definitional object depends upon.
     */
    public void enumerateDependencies(DependencyEnumerator enumerator)
    {
        super.enumerateDependencies(enumerator);
        enumerator.enumerate(m_query);
        enumerator.enumerate(m_stoppingClassification);
        // The observer is an arbitrary service provider rather than a definitional object, hence
        // enumerateAnyObject.
        enumerator.enumerateAnyObject(m_timeObserver);
    }

    /**
     * Creates the double threshold value definition.
     *
     * @return The double threshold value definition.
     */
    @Nonnull
    @Override
    public ValueDefinition<Double> createDoubleThreshold()
    {
        // Only validate those properties necessary to create the double value definition.
        PropertyInvalidException.validateNonNull(getStoppingClassification(), "StoppingClassification");

        // The value of the condition is the difference between the computed and the stopping
        // classification, so it reaches the stopping classification where it crosses zero.
        return ValueDefinition.toValueDefinition(0.0);
    }

    /**
     * Gets the definition of the access classification with which to compare the one that the query generates.
     *
     * @return The stopping classification definition.
     */
    public final ValueDefinition<AccessClassification> getStoppingClassification()
    {
        return m_stoppingClassification;
    }

    public final void setStoppingClassification(ValueDefinition<AccessClassification> value)
    {
        // All setters throw once the definition is frozen, so an evaluator's inputs cannot change
        // underneath it.
        throwIfFrozen();
        m_stoppingClassification = value;
    }

    private ValueDefinition<AccessClassification> m_stoppingClassification;

    /**
     * Gets the access query whose result is compared to the stopping classification.
     *
     * @return The access query.
     */
    public final AccessQuery getQuery()
    {
        return m_query;
    }

    public final void setQuery(AccessQuery value)
    {
        throwIfFrozen();
        m_query = value;
    }

    private AccessQuery m_query;

    /**
     * Gets the service provider passed to the evaluator group when the evaluator is created.
     */
    public final IServiceProvider getTimeObserver()
    {
        return m_timeObserver;
    }

    public final void setTimeObserver(IServiceProvider value)
    {
        throwIfFrozen();
        m_timeObserver = value;
    }

    private IServiceProvider m_timeObserver;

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

        // Only validate those properties necessary to create the evaluator.
        PropertyInvalidException.validateNonNull(m_query, "Query");
        PropertyInvalidException.validateNonNull(m_stoppingClassification, "StoppingClassification");
        // The method name and parameter types identify the private createEvaluator(EvaluatorGroup,
        // IServiceProvider). They must match that signature. m_timeObserver is the value the group
        // passes back as the provider argument.
        return group.createEvaluator(new EvaluatorGroup.Callback1<StoppingConditionEvaluator, IServiceProvider>(this,
                "createEvaluator", new Class[]{EvaluatorGroup.class, IServiceProvider.class})
        {
            @Override
            public StoppingConditionEvaluator invoke(EvaluatorGroup evaluatorGroup, IServiceProvider provider)
            {
                return AccessStoppingCondition.this.createEvaluator(evaluatorGroup, provider);
            }
        }, m_timeObserver);
    }

    @Nonnull
    private StoppingConditionEvaluator createEvaluator(@Nonnull EvaluatorGroup group, IServiceProvider defaultObserver)
    {
        // The query evaluator receives the observer supplied by the group, not m_timeObserver
        // directly.
        AccessEvaluator accessEvaluator = m_query.getEvaluator(defaultObserver, group);
        ValueEvaluator<AccessClassification> stoppingClassification = m_stoppingClassification.getEvaluator(group);
        return new Evaluator(this, group, accessEvaluator, stoppingClassification);
    }

    /**
     * This evaluator computes the signed difference between the current access classification and
     * the stopping classification.
     */
    private static final class Evaluator extends StoppingConditionEvaluator
    {
        private AccessEvaluator m_accessEvaluator;
        private ValueEvaluator<AccessClassification> m_stoppingClassificationEvaluator;

        /**
         * Initializes a new instance of Evaluator based upon the given definitional object.
         *
         * @param stoppingCondition The definition for this evaluator.
         * @param group The evaluator group.
         * @param accessEvaluator The evaluator of the access query.
         * @param stoppingClassificationEvaluator The evaluator for the desired {@link AccessClassification}
         */
        public Evaluator(
            @Nonnull StoppingCondition stoppingCondition,
            @Nonnull EvaluatorGroup group,
            AccessEvaluator accessEvaluator,
            ValueEvaluator<AccessClassification> stoppingClassificationEvaluator)
        {
            super(group, stoppingCondition);
            m_accessEvaluator = accessEvaluator;
            m_stoppingClassificationEvaluator = stoppingClassificationEvaluator;
        }

        /**
         * Initializes a new instance of this object that is a copy of <code>that</code>.
         * This is a copy initializing constructor.
         * @param that The evaluator to copy.
         * @param copyContext The context controlling the copy.
         */
        private Evaluator(@Nonnull Evaluator that, @Nonnull CopyContext copyContext)
        {
            super(that, copyContext);

            // The references are first copied as-is and then remapped to the clones held in the
            // copy context.
            m_accessEvaluator = that.m_accessEvaluator;
            m_stoppingClassificationEvaluator = that.m_stoppingClassificationEvaluator;
            updateEvaluatorReferences(copyContext);
        }

        /**
         * Updates internal references to related evaluators to be correctly connected to the equivalent copies in a set of evaluator clones.
         * @param context
         * The context in which this evaluator is cloning, which maps from source evaluators to their clones.
         */
        @Override
        public void updateEvaluatorReferences(CopyContext context)
        {
            m_accessEvaluator = context.updateReference(m_accessEvaluator);
            m_stoppingClassificationEvaluator = context.updateReference(m_stoppingClassificationEvaluator);
            // This evaluator's own references are remapped before the base class updates its own.
            super.updateEvaluatorReferences(context);
        }

        /**
         * Clones this instance.
         */
        @Override
        public Object clone(CopyContext context)
        {
            return new Evaluator(this, context);
        }

        /** Initializes the evaluator with the given state. @param initialState The initial state. */
        @Override
        public void initialize(@Nonnull ITimeBasedState initialState)
        {
            // This explicit check is needed because @Nonnull is not enforced at run time.
            if (initialState == null)
            {
                throw new ArgumentNullException("initialState");
            }

            super.initialize(initialState);
        }

        /**
         * Evaluates the raw value at the given time.
         *
         * @param state The time-based state to evaluate.
         *
         * @return The raw value at the given time.
         */
        @Override
        public double evaluateRawValue(@Nonnull ITimeBasedState state)
        {
            JulianDate currentDate = state.getCurrentDate();

            // The access is evaluated at the state's date, while the stopping classification takes
            // no date. For example, NO_ACCESS against a stopping value of ACCESS_EXISTS gives 0 -
            // 1 = -1, and ACCESS_EXISTS against NO_ACCESS gives 1 - 0 = 1. Results stay within -2
            // to 2.
            AccessClassification accessClassification = m_accessEvaluator.evaluate(currentDate);
            AccessClassification stoppingClassification = m_stoppingClassificationEvaluator.evaluate();
            return accessClassificationToDouble(accessClassification) - accessClassificationToDouble(stoppingClassification);
        }
    }

    /**
     * This wraps a classification definition so that it can serve as the double threshold of the
     * base stopping condition.
     */
    private static final class AccessClassificationToDoubleValueDefinition extends ValueDefinition<Double>
    {
        private ValueDefinition<AccessClassification> m_valueDefinition;

        public AccessClassificationToDoubleValueDefinition(ValueDefinition<AccessClassification> valueDefinition)
        {
            m_valueDefinition = valueDefinition;
        }

        private AccessClassificationToDoubleValueDefinition(
            @Nonnull AccessClassificationToDoubleValueDefinition that,
            @Nonnull CopyContext copyContext)
        {
            super(that, copyContext);

            m_valueDefinition = copyContext.updateReference(that.m_valueDefinition);
        }

        public Object clone(CopyContext context)
        {
            return new AccessClassificationToDoubleValueDefinition(this, context);
        }

        /**
         * Determines whether the hidden state of this object equals the hidden state of {@code other}.
         * @param other The definitional object to compare to this object.
         * @return bool True if this object is definitionally equal to {@code other}; false otherwise.
         */
        protected boolean checkForSameDefinition(ValueDefinition<Double> other)
        {
            // Being private and final, this class needs no exact-type overload like the outer
            // class has.
            AccessClassificationToDoubleValueDefinition that = other instanceof AccessClassificationToDoubleValueDefinition ?
                (AccessClassificationToDoubleValueDefinition)other : null;
            return that != null &&
                areSameDefinition(this.m_valueDefinition, that.m_valueDefinition);
        }

        /**
         * Computes the hash code for the current definition of this object.
         * @return The hash code for the definition of this object.
         */
        @Override
        protected int computeCurrentDefinitionHashCode()
        {
            return HashCode.combine(-63241117,
                super.computeCurrentDefinitionHashCode(),
                DefinitionalObject.getDefinitionHashCode(m_valueDefinition));
        }

        /**
         * Enumerates the objects this definitional object depends upon.
         */
        @Override
        public void enumerateDependencies(DependencyEnumerator enumerator)
        {
            super.enumerateDependencies(enumerator);
            enumerator.enumerate(m_valueDefinition);
        }

        /**
         * Gets an evaluator that maps the access classification to a double.
         *
         * @return The created evaluator.
         */
        @Override
        public ValueEvaluator<Double> getEvaluator(EvaluatorGroup group)
        {
            if (group == null)
            {
                throw new ArgumentNullException("group");
            }

            return group.createEvaluator(new EvaluatorGroup.Callback0<ValueEvaluator<Double>>(this,
                    "createEvaluator", new Class[]{EvaluatorGroup.class})
            {
                @Override
                public ValueEvaluator<Double> invoke(EvaluatorGroup evaluatorGroup)
                {
                    return AccessClassificationToDoubleValueDefinition.this.createEvaluator(evaluatorGroup);
                }
            });
        }

        private ValueEvaluator<Double> createEvaluator(@Nonnull EvaluatorGroup group)
        {
            ValueEvaluator<AccessClassification> valueEvaluator = m_valueDefinition.getEvaluator(group);
            return new AccessClassificationToDoubleEvaluator(group, valueEvaluator);
        }

        private static final class AccessClassificationToDoubleEvaluator extends ValueEvaluator<Double>
        {
            @Nonnull
            private ValueEvaluator<AccessClassification> m_valueEvaluator;

            /**
             * Initializes a new instance of the AccessClassificationToDoubleEvaluator class.
             *
             * @param group The evaluator group.
             * @param valueEvaluator The evaluator for the enum value for which to map to a double.
             */
            public AccessClassificationToDoubleEvaluator(@Nonnull EvaluatorGroup group, @Nonnull ValueEvaluator<AccessClassification> valueEvaluator)
            {
                super(group);
                if (valueEvaluator == null)
                {
                    throw new ArgumentNullException("valueEvaluator");
                }

                m_valueEvaluator = valueEvaluator;
            }

            private AccessClassificationToDoubleEvaluator(
                @Nonnull AccessClassificationToDoubleEvaluator that,
                @Nonnull CopyContext copyContext)
            {
                super(that, copyContext);

                m_valueEvaluator = that.m_valueEvaluator;
                // The shared inner evaluator reference is swapped for its clone from the context.
                updateEvaluatorReferences(copyContext);
            }

            public void updateEvaluatorReferences(CopyContext context)
            {
                m_valueEvaluator = context.updateReference(m_valueEvaluator);
            }

            public Object clone(CopyContext context)
            {
                return new AccessClassificationToDoubleEvaluator(this, context);
            }

            /**
             * Whether this evaluator has already been disposed.
             */
            private boolean m_isDisposed;

            @Override
            protected void dispose(boolean disposing)
            {
                // The flag makes disposal idempotent, so the inner evaluator is closed at most
                // once and only on an explicit dispose.
                if (disposing && !m_isDisposed)
                {
                    m_isDisposed = true;
                    m_valueEvaluator.close();
                }
            }

            @Override
            public boolean getIsThreadSafe()
            {
                // This is thread-safe exactly when the wrapped classification evaluator is.
                return m_valueEvaluator.getIsThreadSafe();
            }

            /**
             * Evaluates the access classification and maps it to a double.
             *
             * @return The double value of the access classification.
             */
            @Override
            public Double evaluate()
            {
                // A null classification from the inner evaluator makes the switch in the mapping
                // throw NullPointerException.
                return accessClassificationToDouble(m_valueEvaluator.evaluate());
            }
        }
    }

    /**
     * The mapping is ACCESS_EXISTS to 1, NO_ACCESS to 0, and ACCESS_UNKNOWN or any other constant
     * to -1. Both the evaluated value and the threshold go through this same mapping.
     */
    private static double accessClassificationToDouble(@Nonnull AccessClassification accessClassification)
    {
        switch (accessClassification)
        {
            case ACCESS_EXISTS:
                return 1.0;
            case NO_ACCESS:
                return 0.0;
            case ACCESS_UNKNOWN:
                return -1.0;
            default:
                return -1.0;
        }
    }
}
