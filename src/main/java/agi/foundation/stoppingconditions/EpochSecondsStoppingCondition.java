package agi.foundation.stoppingconditions;

import agi.foundation.EvaluatorGroup;
import agi.foundation.Localization;
import agi.foundation.PropertyInvalidException;
import agi.foundation.compatibility.ArgumentNullException;
import agi.foundation.coordinates.ITimeBasedState;
import agi.foundation.infrastructure.CopyContext;
import agi.foundation.infrastructure.DefinitionalObject;
import agi.foundation.infrastructure.DependencyEnumerator;
import agi.foundation.infrastructure.HashCode;
import agi.foundation.infrastructure.ValueDefinition;
import agi.foundation.infrastructure.ValueEvaluator;
import agi.foundation.numericalmethods.IntegrationSense;
import agi.foundation.time.Duration;
import agi.foundation.time.JulianDate;
import agi.foundation.time.TimeConstants;

import javax.annotation.Nonnull;

/**
 * A stopping condition where the value being monitored is the difference (in seconds) between the
 * current date of the {@link ITimeBasedState} and {@link #getEpoch()}.
 */
public class EpochSecondsStoppingCondition extends agi.foundation.stoppingconditions.StoppingCondition
{
    /**
     * Initializes a new instance of the <see cref="EpochSecondsStoppingCondition"/> class.
     */
    public EpochSecondsStoppingCondition()
    {
        // The raw value is in seconds, so this tolerance of 1e-9 is one nanosecond. The threshold
        // stays null here and must be set before getEvaluator, which rejects a null threshold.
        setFunctionTolerance(1e-9);
    }

    /**
     * Initializes a new instance of the <see cref="EpochSecondsStoppingCondition"/> class.
     */
    public EpochSecondsStoppingCondition(@Nonnull JulianDate epoch, @Nonnull JulianDate threshold)
    {
        super();

        // Stored as given. Epoch and threshold are only checked when an evaluator is requested.
        m_epochDate = epoch;

        // The fixed date is wrapped so the threshold can be handled like any other date-valued
        // definition. getThreshold returns the wrapper, not the date.
        m_threshold = ValueDefinition.toValueDefinition(threshold);

        // Same tolerance as the default constructor: 1e-9 seconds.
        setFunctionTolerance(1e-9);
    }

    /**
     * Initializes a new instance of the {@link EpochSecondsStoppingCondition} class.
     *
     * @param source The source instance from which to clone.
     * @param context The context instance which is copying this instance. It is needed to resolve any references to other instances also being copied.
     */
    protected EpochSecondsStoppingCondition(@Nonnull EpochSecondsStoppingCondition source, @Nonnull CopyContext context)
    {
        super(source, context);

        // The epoch is reused as is. The threshold definition goes through the context, so if it
        // is also being copied in this operation, the copy refers to the new instance.
        m_epochDate = source.m_epochDate;
        m_threshold = context.updateReference(source.m_threshold);
    }

    /**
     * Creates a deep copy of this instance.
     *
     * @param context The context instance which is copying this instance. It is needed to resolve any references to other instances also being copied.
     * @return A deep copy of this instance.
     */
    public Object clone(CopyContext context)
    {
        return new EpochSecondsStoppingCondition(this, context);
    }

    /**
     * Returns a value indicating if this instance has the same definition as the specified instance.
     *
     * @param other The instance to compare with this one.
     * @return Value indicating if this instance has the same definition as the specified instance.
     */
	@Override
    protected boolean checkForSameDefinition(@Nonnull StoppingCondition other)
    {
        // A non-matching type yields null, which makes the result false.
        EpochSecondsStoppingCondition otherCondition = other instanceof EpochSecondsStoppingCondition ? (EpochSecondsStoppingCondition)other : null;

        // The last call binds to the overload taking this class. That overload requires the other
        // object to be exactly this class unless a subclass overrides it.
        return otherCondition != null &&
            areSameDefinition(m_epochDate, otherCondition.m_epochDate) &&
            DefinitionalObject.areSameDefinition(m_threshold, otherCondition.m_threshold) &&
            checkForSameDefinition(otherCondition);
    }

    /**
     * Returns a value indicating if this instance has the same definition as the specified instance.
     *
     * @param other The instance to compare with this one.
     * @return Value indicating if this instance has the same definition as the specified instance.
     */
    protected boolean checkForSameDefinition(EpochSecondsStoppingCondition other)
    {
        // Exact class match, so a subclass instance passed as other never matches through this
        // method.
        return other != null && other.getClass() == EpochSecondsStoppingCondition.class;
    }

    /**
     * Returns the hash code for the current definition of this instance.
     *
     * @return The hash code for the current definition of this instance.
     */
	@Override
    protected int computeCurrentDefinitionHashCode()
    {
        // Combines the same fields compared in checkForSameDefinition, so instances with the same
        // definition get the same hash.
        return HashCode.combine(
            12871236,
            super.computeCurrentDefinitionHashCode(),
            getDefinitionHashCode(m_epochDate),
            getDefinitionHashCode(m_threshold));
    }

    /**
     * Enumerate this object's dependencies using the specified enumerator.
     *
     * @param enumerator The enumerator.
     */
	@Override
    public void enumerateDependencies(DependencyEnumerator enumerator)
    {
        // Only the threshold is enumerated; the epoch is a plain date, not a definition.
        super.enumerateDependencies(enumerator);

        enumerator.enumerate(m_threshold);
    }

    /**
     * Gets an evaluator from the specified evaluator group.  If this instance has already been evaluated within the specified group,
     * the previously created evaluator is returned.  Otherwise, a new evaluator instance is created and cached in the group
     * for future reference.
     *
     * @param group The evaluator group.
     * @return The evaluator.
     * @exception ArgumentNullException <paramref name="group"/> is null.
     * @exception PropertyInvalidException Threshold is not set, or StopOnEventNumber is not 1.
     */
	@Override
    public StoppingConditionEvaluator getEvaluator(EvaluatorGroup group)
    {
        // All checks run before any evaluator is created or cached: null group, base properties,
        // threshold set, then event number.
        if (group == null)
        {
            throw new ArgumentNullException("group");
        }

        // Validate properties before creating the evaluator.
        validateProperties();
        
        // A null threshold fails here. This is the case after the default constructor until
        // setThreshold is called.
        PropertyInvalidException.validateNonNull(getThreshold(), "Threshold");
        	
        // The raw value grows steadily with the current date, so it passes a given threshold at
        // most once in one direction. Any event number other than 1 is rejected.
        if (getStopOnEventNumber() != 1)
        {
            throw new PropertyInvalidException("StopOnEventNumber", Localization.getStopOnEventNumberMustBeOne());
        }

        // Create the evaluator, or reuse the one cached in the group.
		return group.createEvaluator(new EvaluatorGroup.Callback0<StoppingConditionEvaluator>(this, "createEvaluator", EvaluatorGroup.class) 
			{
				// The group calls this only when it has no evaluator for this definition yet.
				public StoppingConditionEvaluator invoke(EvaluatorGroup group) 
				{
					return createEvaluator(group);
				}
			});
    }
    
    @Nonnull
	private StoppingConditionEvaluator createEvaluator(@Nonnull EvaluatorGroup group)
    {
        // Get the threshold evaluator.
        ValueEvaluator<JulianDate> thresholdEvaluator = getThreshold().getEvaluator(group);

        // The threshold evaluator comes from the same group, so it is cached alongside this one.
        return new Evaluator(group, this, thresholdEvaluator);
    }

	/**
     * Gets the threshold.
     */
    public final ValueDefinition<JulianDate> getThreshold()
    {
        return m_threshold;
    }
    
    /**
     * Sets the threshold.
     */
    public final void setThreshold(ValueDefinition<JulianDate> value)
    {
        // A frozen instance rejects changes.
        throwIfFrozen();

        m_threshold = value;
    }

    /**
     * Gets the epoch.
     */
    @Nonnull
    public final JulianDate getEpoch()
    {
        return m_epochDate;
    }
    
    /**
     * Sets the epoch.
     */
    public final void setEpoch(@Nonnull JulianDate value)
    {
        // A frozen instance rejects changes. Evaluators already created keep the epoch they read
        // at construction.
        throwIfFrozen();
        
        m_epochDate = value;
    }    

	@Override
	public ValueDefinition<Double> createDoubleThreshold()
	{
		PropertyInvalidException.validateNonNull(getThreshold(), "Threshold");
		
		// The epoch is read now, so a later setEpoch does not change the returned definition.
		// Measuring the threshold in seconds from the same epoch puts it on the raw value's scale:
		// a threshold one day after the epoch becomes 86400.0.
		return new EpochSecondsToDoubleValueDefinition(getThreshold(), m_epochDate);
	}
	
	/**
	 * Used by the default constructor, so a condition made without arguments measures seconds from
	 * J2000.
	 */
	@Nonnull
    private JulianDate m_epochDate = TimeConstants.J2000;
    
    /**
     * Null until set; getEvaluator and createDoubleThreshold both reject null.
     */
    private ValueDefinition<JulianDate> m_threshold;
    
    /**
     * An evaluator for {@link EpochSecondsStoppingCondition}s.
     */
    private static final class Evaluator extends StoppingConditionEvaluator
    {
        /**
         * Initializes a new instance of the {@link Evaluator} class.
         * @param group The evaluator group to which this evaluator belongs.
         * @param definition The evaluator's definition.
         * @param thresholdEvaluator The threshold evaluator.
         * @exception ArgumentNullException <paramref name="thresholdEvaluator"/> is null.
         */
        public Evaluator(@Nonnull EvaluatorGroup group, @Nonnull EpochSecondsStoppingCondition definition, @Nonnull ValueEvaluator<JulianDate> thresholdEvaluator)
        {
            super(group, definition);
            if (thresholdEvaluator == null)
            {
            	throw new ArgumentNullException("thresholdEvaluator");
            }

            // The epoch is read once here; changing the definition's epoch later does not affect
            // this evaluator.
            m_epochDate = definition.getEpoch();            

            m_thresholdEvaluator = thresholdEvaluator;
        }

        /**
         * Initializes a new instance of the {@link Evaluator} class.
         * @param source The source instance from which to clone.
         * @param context The context instance which is copying this instance.  It is needed to resolve any references to other instances also being copied.
         */
        private Evaluator(@Nonnull Evaluator source, @Nonnull CopyContext context) 
        {
            super(source, context);
            m_epochDate = source.m_epochDate;            
            m_thresholdEvaluator = source.m_thresholdEvaluator;

            // Rebinds the threshold evaluator to its copy in the context, if the context holds
            // one.
            updateEvaluatorReferences(context);
        }

        /**
         * Update all evaluators that this evaluator references.
         * @param context The context instance which is copying this instance.  It is needed to resolve any references to other instances also being copied.
         */
		@Override
        public void updateEvaluatorReferences(CopyContext context)
        {        	
        	// Rebinds this class's evaluator before the base class rebinds its own.
        	m_thresholdEvaluator = context.updateReference(m_thresholdEvaluator);
            super.updateEvaluatorReferences(context);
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
         * Releases the unmanaged resources used by an {@link Evaluator} and optionally releases the managed resources.
         * @param disposing True to release both managed and unmanaged resources; false to release only unmanaged resources.
         */
		@Override
        protected void dispose(boolean disposing)
        {	
			// The flag ensures the threshold evaluator is closed only once, even if dispose runs
			// again. Nothing is closed when disposing is false.
			super.dispose(disposing);
			
            if (!m_isDisposed && disposing)
            {
                m_isDisposed = true;

                m_thresholdEvaluator.close();                
            }
        } 

        /**
         * Evaluates the raw value to be tested against.
         * @param state The current state.
         * @return The raw value
         */
		@Override
        public double evaluateRawValue(ITimeBasedState state)
        {
            // Seconds from the epoch to the current date. A date 90 s after the epoch gives 90.0;
            // dates before the epoch give negative values.
            return JulianDate.subtract(state.getCurrentDate(), m_epochDate).getTotalSeconds();
        }

        /**
         * Gets a suggestion for the next sample time.
         * @param currentTime The current time.
         * @param timeStep The current time step.
         * @param state The current state.
         * @param sense The sense in which this condition is being evaluated.
         * @return The next sample time suggestion, relative to the current time.
         */
		@Nonnull
		@Override
        public Duration getNextSampleSuggestion(@Nonnull JulianDate currentTime, @Nonnull Duration timeStep, ITimeBasedState state, @Nonnull IntegrationSense sense)
        {
            // Points the next sample straight at the threshold. A threshold 120 s after
            // currentTime gives a 120 s step; a threshold already passed gives a negative
            // duration.
            return JulianDate.subtract(m_thresholdEvaluator.evaluate(), currentTime);
        }
        
        /**
         * Epoch date respectively used in calculation.
         */
        @Nonnull
        private JulianDate m_epochDate = new JulianDate();

        /**
         * True if this instance has been disposed; false if it has not been disposed.
         */
        private boolean m_isDisposed;

        /**
         * The threshold evaluator.
         */
        @Nonnull
        private ValueEvaluator<JulianDate> m_thresholdEvaluator;
    }
    
    /**
     * A {@link JulianDate}-to-{@link Double} value definition that calculates the difference in seconds between 
     * a date definition and an epoch date.
     */
    private static final class EpochSecondsToDoubleValueDefinition extends ValueDefinition<Double>
    {
        /**
         * Initializes a new instance of the {@link EpochSecondsToDoubleValueDefinition} class.
         * @param valueDefinition The value definition for the Julian date value.
         * @param epoch The epoch.
         */
        public EpochSecondsToDoubleValueDefinition(@Nonnull ValueDefinition<JulianDate> valueDefinition, @Nonnull JulianDate epoch)
        {
            // Both are held as given; nothing is checked here.
            m_valueDefinition = valueDefinition;
            m_epoch = epoch;
        }

        /**
         * Initializes a new instance of the {@link EpochSecondsToDoubleValueDefinition} class.
         * @param source The source instance from which to clone.
         * @param context The context instance which is copying this instance.  It is needed to resolve any references to other instances also being copied.
         */
        private EpochSecondsToDoubleValueDefinition(@Nonnull EpochSecondsToDoubleValueDefinition source, @Nonnull CopyContext context)
        {
            super(source, context);
            // The date definition goes through the context like other copied definitions; the
            // epoch is a value kept as is.
            m_valueDefinition = context.updateReference(source.m_valueDefinition);
            m_epoch = source.m_epoch;
        }

        /**
         * Creates a deep copy of this instance.
         * @param context The context instance which is copying this instance.  It is needed to resolve any references to other instances also being copied.
         * @return A deep copy of this instance.
         */
        public Object clone(CopyContext context)
        {
            return new EpochSecondsToDoubleValueDefinition(this, context);
        }

        /**
         * Returns a value indicating if this instance has the same definition as the specified instance.
         * @param other The instance to compare with this one.
         * @return Value indicating if this instance has the same definition as the specified instance.
         */
        protected boolean checkForSameDefinition(@Nonnull ValueDefinition<Double> other)
        {
            EpochSecondsToDoubleValueDefinition typedOther = other instanceof EpochSecondsToDoubleValueDefinition ? (EpochSecondsToDoubleValueDefinition)other : null;
            // Equal only if both the date definition and the epoch match.
            return typedOther != null &&
                areSameDefinition(m_valueDefinition, typedOther.m_valueDefinition) &&
                areSameDefinition(m_epoch, typedOther.m_epoch);
        }

        /**
         * Returns the hash code for the current definition of this instance.
         * @return The hash code for the current definition of this instance.
         */
		@Override
        protected int computeCurrentDefinitionHashCode()
        {
            // Hashes the same two fields compared for equality.
            return HashCode.combine(
                -63248888,
                super.computeCurrentDefinitionHashCode(),
                getDefinitionHashCode(m_valueDefinition),
                getDefinitionHashCode(m_epoch));
        }

        /**
         * Enumerate this object's dependencies using the specified enumerator.
         * @param enumerator The enumerator.
         */
		@Override
        public void enumerateDependencies(DependencyEnumerator enumerator)
        {
            super.enumerateDependencies(enumerator);
            // Only the date definition can have dependencies; the epoch is a plain value.
            enumerator.enumerate(m_valueDefinition);
        }

        @Override
        public ValueEvaluator<Double> getEvaluator(EvaluatorGroup group)
        {
            // The group is checked before it is asked to create or reuse the evaluator.
            if (group == null)
            {
                throw new ArgumentNullException("group");
            }

            // Create the evaluator, or reuse the one cached in the group.
            return group.createEvaluator(new EvaluatorGroup.Callback0<ValueEvaluator<Double>>(this, "createEvaluator", EvaluatorGroup.class) 
            			{
            				public ValueEvaluator<Double> invoke(EvaluatorGroup group) 
            				{
            					return createEvaluator(group);
            				}
            			});
        }
        
        @Nonnull
    	private final ValueEvaluator<Double> createEvaluator(@Nonnull EvaluatorGroup group)
        {
            // Get the value evaluator.
            ValueEvaluator<JulianDate> valueEvaluator = m_valueDefinition.getEvaluator(group);
            
            // The date evaluator comes from the same group, so a date definition used elsewhere in
            // the group is served by one cached evaluator.
            return new Evaluator(group, valueEvaluator, m_epoch);
        }
        
        /**
         * The epoch value.
         */
        @Nonnull
        private JulianDate m_epoch = new JulianDate();

        /**
         * The value definition.
         */
        @Nonnull
        private ValueDefinition<JulianDate> m_valueDefinition;

        /**
         * An evaluator for {@link EpochSecondsToDoubleValueDefinition}.
         */
        private static final class Evaluator extends ValueEvaluator<Double>
        {
            /**
             * Initializes a new instance of the {@link Evaluator} class.
             * @param group The evaluator group to which this evaluator belongs.
             * @param valueEvaluator The value evaluator.
             * @param epoch The epoch.
             * @exception ArgumentNullException <paramref name="valueEvaluator"/> is null.
             */
            public Evaluator(@Nonnull EvaluatorGroup group, @Nonnull ValueEvaluator<JulianDate> valueEvaluator, @Nonnull JulianDate epoch)
            {
                super(group);
                if (valueEvaluator == null)
                {
                    throw new ArgumentNullException("valueEvaluator");
                }

                m_valueEvaluator = valueEvaluator;
                m_epoch = epoch;
            }

            /**
             * Initializes a new instance of the {@link Evaluator} class.
             * @param source The source instance from which to clone.
             * @param context The context instance which is copying this instance.  It is needed to resolve any references to other instances also being copied.
             */
            private Evaluator(@Nonnull Evaluator source, @Nonnull CopyContext context)
            {
                super(source, context);
                m_valueEvaluator = source.m_valueEvaluator;
                m_epoch = source.m_epoch;

                // Rebinds the wrapped date evaluator to its copy, if the context holds one.
                updateEvaluatorReferences(context);
            }

            /**
             * Update all evaluators that this evaluator references.
             * @param context The context instance which is copying this instance.  It is needed to resolve any references to other instances also being copied.
             */
			@SuppressWarnings("unchecked")
            public void updateEvaluatorReferences(CopyContext context)
            {
                m_valueEvaluator = (ValueEvaluator<JulianDate>)context.updateReference(m_valueEvaluator);
            }

            /**
             * Creates a deep copy of this instance.
             * @param context The context instance which is copying this instance.  It is needed to resolve any references to other instances also being copied.
             * @return A deep copy of this instance.
             */
            public Object clone(CopyContext context)
            {
                return new Evaluator(this, context);
            }

            /**
             * Releases the unmanaged resources used by an {@link Evaluator} and optionally releases the managed resources.
             * @param disposing True to release both managed and unmanaged resources; false to release only unmanaged resources.
             */
            protected void dispose(boolean disposing)
            {
                // Closes the wrapped evaluator only once. A second call, or disposing false, does
                // nothing.
                if (!m_isDisposed && disposing)
                {
                    m_isDisposed = true;

                    m_valueEvaluator.close();                    
                }
            }            

            /**
             * Gets a value indicating whether this evaluator is thread safe.  An evaluator is thread safe if {@link #evaluate}
             * may be called from multiple threads.
             */
			@Override
            public boolean getIsThreadSafe()
            {
                // This evaluator keeps no changing state of its own, so it is as thread safe as
                // the date evaluator it wraps.
                return m_valueEvaluator.getIsThreadSafe();
            }

            /**
             * Evaluates the difference between the date and the epoch.
             * @return The number of seconds from the epoch to the date.
             */
			@Override
            public Double evaluate()
            {
                // Same arithmetic as the stopping condition's raw value: a date 3600 s after the
                // epoch gives 3600.0.
                return JulianDate.subtract(m_valueEvaluator.evaluate(), m_epoch).getTotalSeconds();
            }
            
            @Nonnull
            private JulianDate m_epoch = new JulianDate();

            /**
             * True if this instance has been disposed; false if it has not been disposed.
             */
            private boolean m_isDisposed;

            /**
             * The value evaluator.
             */
            @Nonnull
            private ValueEvaluator<JulianDate> m_valueEvaluator;
        }
    }
}
