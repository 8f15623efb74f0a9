package agi.foundation.stoppingconditions;

import agi.foundation.ComponentLibrary;
import agi.foundation.EvaluatorGroup;
import agi.foundation.IEvaluator;
import agi.foundation.Localization;
import agi.foundation.compatibility.ArgumentNullException;
import agi.foundation.compatibility.annotations.Internal;
import agi.foundation.coordinates.ITimeBasedState;
import agi.foundation.infrastructure.CopyContext;
import agi.foundation.infrastructure.EvaluatorHelper;
import agi.foundation.infrastructure.ValueEvaluator;
import agi.foundation.numericalmethods.IntegrationSense;
import agi.foundation.time.Duration;
import agi.foundation.time.JulianDate;
import agi.foundation.time.TimeIntervalCollection;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.annotation.Nonnull;

/**
 * An object to detect when certain stopping conditions from a {@link StoppingCondition} are met.
 * <p>
 * Stopping conditions monitor values to detect when the values meet certain conditions.
 * </p>
 * 
 * @see StoppingCondition
 */
public abstract class StoppingConditionEvaluator implements IEvaluator
{
    /**
     * Constructs a stopping condition from a definition and an {@link EvaluatorGroup}.
     * @param group The {@link EvaluatorGroup} to 'belong to'.
     * @param stoppingCondition The stopping condition definition itself.
     * @throws ArgumentNullException <code>group</code> is null.
     * <code>stoppingCondition</code> is null.
     */
    protected StoppingConditionEvaluator(@Nonnull EvaluatorGroup group, @Nonnull StoppingCondition stoppingCondition)
    {
        // Null checks come before the license check, so a null argument always throws
        // ArgumentNullException first.
        if (group == null)
        {
            throw new ArgumentNullException("group");
        }

        if (stoppingCondition == null)
        {
            throw new ArgumentNullException("definition");
        }

        ComponentLibrary.getModels().validateLicense();

        m_identifier = stoppingCondition;
        m_group = group;
        // The type is read before the switch below, because it decides whether a threshold
        // evaluator exists.
        m_typeOfStoppingCondition = stoppingCondition.getTypeOfStoppingCondition();

        // We will create a threshold evaluator only if we are not an extrema stopping condition.
        switch (m_typeOfStoppingCondition)           
        {
            // Only the three threshold types build a threshold evaluator. For every other type
            // m_threshold stays null, which is why computeThreshold and updateStatusForThreshold
            // check the type before using it.
            case ANY_THRESHOLD:
            case THRESHOLD_DECREASING:
            case THRESHOLD_INCREASING:
                m_threshold = stoppingCondition.createDoubleThreshold().getEvaluator(group);
                break;
            default:
                break;
        }
        
        m_functionTolerance = stoppingCondition.getFunctionTolerance();
        m_stopOnEventNumber = stoppingCondition.getStopOnEventNumber();        

        // Each constraint definition gets its own evaluator from the same group, in the
        // definition's order. areConstraintsSatisfied stops at the first failure in that order.
        m_constraints = new ArrayList<StoppingConditionConstraintEvaluator>();
        for (StoppingConditionConstraint constraint : stoppingCondition.getConstraints())
        {           
            m_constraints.add(constraint.getEvaluator(group));
        }

        m_angularSetting = stoppingCondition.getAngularSetting();

        // The non-circular tolerance should be very high.
        if (m_angularSetting == CircularRange.NOT_CIRCULAR)
        {
            // With an infinite tolerance, no jump in value can ever count as a discontinuity.
            m_discontinuityTolerance = Double.POSITIVE_INFINITY;
        }
        else
        {
            // Pi is half of one full wrap. For example, a step from 3.1 to -3.1 has magnitude 6.2,
            // which is above pi, so it is treated as a wrap-around and not a real change.
            m_discontinuityTolerance = Math.PI;
        }

        // These settings are captured at construction; setEnabled is the only one that can change
        // later.
        m_satisfiedCallback = stoppingCondition.getSatisfiedCallback();
        m_name = stoppingCondition.getName();
        m_enabled = stoppingCondition.getEnabled();
        m_requireFunctionTolerance = stoppingCondition.getRequireFunctionTolerance();
    }

    /**
     * Copy constructor for stopping condition evaluator; copies all members by reference
     * and registers the object mapping in the copy context.
     * Subclasses should call <code>updateEvaluatorReferences</code> as well.
     * @param stoppingCondition The existing {@link StoppingConditionEvaluator} to copy.
     * @param context The copy context, used to copy references and register object mappings.
     */
    protected StoppingConditionEvaluator(@Nonnull StoppingConditionEvaluator stoppingCondition, @Nonnull CopyContext context)
    {
        // Registered first, so lookups of the original in this context during the copy resolve to
        // the new instance.
        context.addObjectMapping(stoppingCondition, this);

        m_group = stoppingCondition.m_group;
        m_typeOfStoppingCondition = stoppingCondition.m_typeOfStoppingCondition;
        m_stopOnEventNumber = stoppingCondition.m_stopOnEventNumber;
        // Still the original's threshold evaluator at this point; updateEvaluatorReferences swaps
        // in the context's counterpart.
        m_threshold = stoppingCondition.m_threshold;
        m_identifier = stoppingCondition.m_identifier;
        m_functionTolerance = stoppingCondition.m_functionTolerance;
        m_satisfiedCallback = stoppingCondition.m_satisfiedCallback;
        m_angularSetting = stoppingCondition.m_angularSetting;
        m_discontinuityTolerance = stoppingCondition.m_discontinuityTolerance;
        m_name = stoppingCondition.m_name;
        m_enabled = stoppingCondition.m_enabled;
        m_requireFunctionTolerance = stoppingCondition.m_requireFunctionTolerance;
        // The copy starts with the same value status as the original instead of NOT_COMPUTED.
        m_valueStatus = stoppingCondition.m_valueStatus;

        // The constraint evaluators are updated later in updateEvaluatorReferences.
        m_constraints = new ArrayList<StoppingConditionConstraintEvaluator>(stoppingCondition.m_constraints);
    }
    
    /**
     * Updates the object references for the evaluator based on values in the given copy <code>context</code>.
     * The default implementation updates the constraint and threshold evaluators.
     * @param context The context used to copy the evaluator.
     */
    public void updateEvaluatorReferences(CopyContext context)
    {
        // Must run after construction. Until then, the list built by the copy constructor still
        // holds the original's constraint evaluators.
        EvaluatorHelper.updateCollectionReferences(m_constraints, context);
        m_threshold = (ValueEvaluator<Double>)context.updateReference(m_threshold);
    }
    
    /**
     * Clones a copy of the current evaluator.
     * @param context The context used for the copy operation.
     * @return A deep copy of the current object.
     */
    public abstract Object clone(CopyContext context);
    
    /**
     * Release unmanaged resources held by this object.
     */
    public final void dispose()
    {
        dispose(true);
    }
    
    /**
     * Release unmanaged resources held by this object.
     * @param disposing True if called by dispose().
     */
    protected void dispose(boolean disposing)
    {
        // The flag makes repeated dispose() calls do nothing. It is set only when disposing is
        // true, so a call with false releases nothing and leaves a later dispose() free to run.
        if (!m_isDisposed)
        {
            if (disposing)
            {
                m_isDisposed = true;

                EvaluatorHelper.dispose(m_constraints);
            }
        }
    }
    
    /**
     * Gets an <code>TimeIntervalCollection</code> representing the time interval over which data is available from the specified <code>intervals</code>.
     * @param intervals An interval collection.
     * @return The input <code>intervals</code> parameter, unchanged.
     */
    public TimeIntervalCollection getAvailabilityIntervals(TimeIntervalCollection intervals)
    {
        return intervals;
    }
    
    /**
     * Gets a value indicating whether data is available at the specified date.
     * @param date A <code>JulianDate</code>.
     * @return Always <code>true</code>.
     */
    public boolean isAvailable(@Nonnull JulianDate date)
    {
        return true;
    }

    /**
     * Always returns false. Stopping conditions are not thread-safe.
     */
    public boolean getIsThreadSafe()
    {
        return false;
    }

    /**
     * Gets the {@link EvaluatorGroup} that was used to create the underlying evaluators for the class; these evaluators may or may not be exposed via helper properties.
     */
    public final EvaluatorGroup getGroup()
    {
        return m_group;
    }
    
    /**
     * Gets an action to perform if the stopping condition is satisfied.
     */
    public final StoppingTriggeredCallback getSatisfiedCallback()
    {
        return m_satisfiedCallback;
    }
    

    /**
     * Gets the type of stopping condition represented by this object; matches the parent definition.
     */
    @Nonnull
    public final StopType getTypeOfStoppingCondition()
    {
        return m_typeOfStoppingCondition;
    }
    
    /**
     * Gets the threshold evaluator; null for extrema stopping conditions.
     */
    protected final ValueEvaluator<Double> getThreshold()
    {
        return m_threshold;
    }

    /**
     * Gets the function tolerance to be used when testing crossings in the {@link StoppingCondition} system.
     * Any time the function value is within the set function tolerance of the threshold, it is labeled as AtThreshold.
     */
    public final double getFunctionTolerance()
    {
        return m_functionTolerance;
    }
    

    /**
     * Gets the event number for this function that should be found and stop-the-propagator returned at.
     */
    public final int getStopOnEventNumber()
    {
        return m_stopOnEventNumber;
    }

    /**
     * Gets the collection of constraint evaluators for this stopping condition.
     */
    @Nonnull
    public final List<StoppingConditionConstraintEvaluator> getConstraints()
    {
        // This is a read-only view, not a snapshot. Replacements made by updateEvaluatorReferences
        // show through it, but callers cannot add or remove constraints.
        return Collections.unmodifiableList(m_constraints);
    }

    /**
     * Gets the magnitude of jumps in value to be treated as discontinuities: pi for circular values,
     * positive infinity for non-circular ones.
     */
    public final double getDiscontinuityTolerance()
    {
        return m_discontinuityTolerance;
    }


    /**
     * Whether the value should be returned between 0 to 2pi or -pi to pi, as well as whether the object is circular (i.e. -pi equals pi) in general.
     */
    @Nonnull
    public final CircularRange getAngularSetting()
    {
        return m_angularSetting;
    }

    /**
     * Gets the source of the stopping condition.
     */
    public final StoppingCondition getIdentifier()
    {
        return m_identifier;
    }

       
    /**
     * Name; pulled from source, but copied at construction time.
     */
    public final String getName()
    {
        return m_name;
    }

    /**
     * Description of whether this stopping condition is enabled.
     */
    @Nonnull
    public final StoppingConditionEnabled getEnabled()
    {
        return m_enabled;
    }
    
    public final void setEnabled(@Nonnull StoppingConditionEnabled value)
    {
        m_enabled = value;
    }
    
    /**
     * Gets the status of the last computed value relative to the threshold.
     * For extrema stopping conditions, it is set to NotComputed.
     */
    @Nonnull
    public final StoppingConditionValueStatus getValueStatus()
    {
        return m_valueStatus;
    }

    /**
     * Sets the status of the last computed value relative to the threshold.
     */
    @Deprecated
	@Internal
    public final void setValueStatus(@Nonnull StoppingConditionValueStatus value)
    {
        m_valueStatus = value;
    }

    /**
     * Computes the value for the given state and updates the value status relative to the threshold.
     * Not recommended for general public use.
     */
    @Deprecated
	@Internal
    public final void updateStatusForThreshold(ITimeBasedState for_state)
    {
        // Non-threshold types never touch the threshold, which is null for them; they are marked
        // NOT_COMPUTED instead.
        if (getTypeOfStoppingCondition() != StopType.ANY_THRESHOLD &&
            getTypeOfStoppingCondition() != StopType.THRESHOLD_DECREASING &&
            getTypeOfStoppingCondition() != StopType.THRESHOLD_INCREASING)
        {
            setValueStatus(StoppingConditionValueStatus.NOT_COMPUTED);
        }
        else
        {
            // getValue also calls checkCurrentState on every constraint, so updating the status
            // has that side effect.
            double value = getValue(for_state);
            double threshold = getThreshold().evaluate();

            // The comparison is strict. For example, with threshold 10 and tolerance 0.01, the
            // value 10.005 is AT_THRESHOLD, while 10.02 is ABOVE_THRESHOLD. With a zero tolerance,
            // AT_THRESHOLD is never set.
            if (Math.abs(value - threshold) < getFunctionTolerance())
            {
                setValueStatus(StoppingConditionValueStatus.AT_THRESHOLD);
            }
            else
            {
                if (value > threshold)
                {
                    setValueStatus(StoppingConditionValueStatus.ABOVE_THRESHOLD);
                }
                else
                {
                    setValueStatus(StoppingConditionValueStatus.BELOW_THRESHOLD);
                }
            }
        }
    }
    
    /**
     * Indicates to the propagator or advance system that a non-zero function tolerance is required.
     */
    public final boolean getRequireFunctionTolerance()
    {
        return m_requireFunctionTolerance;
    }    
    
    // Member access and basic computation
    
    /**
     * Called before the integrator steps, this allows this {@link StoppingConditionEvaluator} instance to allocate/refresh anything it needs.
     * @param testState The state this is being initialized for.
     */
    public void initialize(ITimeBasedState testState)
    {
        for (StoppingConditionConstraintEvaluator currentConstraint : m_constraints)
        {
            currentConstraint.initialize(testState);
        }
    }

    /**
     * Gets the current threshold for this stopping condition.
     * Only available when the stopping condition is capable of returning it i.e. the TypeOfStoppingCondition does not
     * indicate an extrema style condition.
     * @throws IllegalStateException This method is only valid for non-extrema <c>IStoppingCondition</c>.
     */
    public double computeThreshold()
    {
        // Extrema conditions have no threshold evaluator, so this guard stops a null dereference
        // below.
        if (m_typeOfStoppingCondition != StopType.ANY_THRESHOLD && m_typeOfStoppingCondition != StopType.THRESHOLD_DECREASING && m_typeOfStoppingCondition != StopType.THRESHOLD_INCREASING)
        {
            throw new IllegalStateException(Localization.extremaStoppingConditionsDoNotComputeThresholds(getIdentifier().getName()));
        }

        // The threshold is evaluated on every call; the result is not cached.
        return m_threshold.evaluate();
    }

    /**
     * Computes the value, wrapped into the angular range if circular, and lets the constraints check the passed-in state.
     * @param testState The state to test within.
     */
    public final double getValue(ITimeBasedState testState)
    {
        // The raw value from the subclass is not yet wrapped; subclasses must not wrap it
        // themselves.
        double rawValue = evaluateRawValue(testState);

        // ZERO_TO_TWO_PI wraps into [0, 2pi); any other circular setting wraps into [-pi, pi). For
        // example, 7.0 becomes 0.717 in the first range, and 4.0 becomes -2.283 in the second. A
        // NaN fails every comparison and passes through unchanged.
        if (m_angularSetting != CircularRange.NOT_CIRCULAR)
        {
            double offset = Math.PI;
            double lowerBound = -Math.PI;

            if (m_angularSetting == CircularRange.ZERO_TO_TWO_PI)
            {
                offset = 2.0 * Math.PI;
                lowerBound = 0;
            }

            while (rawValue >= offset)
            {
                rawValue -= 2.0 * Math.PI;
            }

            while (rawValue < lowerBound)
            {
                rawValue += 2.0 * Math.PI;
            }            
        }

        // Constraints are told about every state whose value is computed. This happens after
        // wrapping but does not depend on the value.
        for (StoppingConditionConstraintEvaluator currentConstraint : m_constraints)
        {
            currentConstraint.checkCurrentState(testState);
        }

        return rawValue;
    }

    /**
     * Returns the unwrapped function value; getValue applies the angular range and notifies the
     * constraints.
     */
    public abstract double evaluateRawValue(ITimeBasedState testState);

    /**
     * Not implemented; always returns <code>this</code>.
     */
    public final IEvaluator getCachingWrapper()
    {
        return this;
    }

    /**
     * The default keeps the integrator's own step suggestion; overrides can return a different
     * duration.
     */
    @Nonnull
    public Duration getNextSampleSuggestion(@Nonnull JulianDate currentDate, @Nonnull Duration currentSuggestion, ITimeBasedState currentState, @Nonnull IntegrationSense integrationSense)
    {
        // Returns the suggestion unchanged.
        return currentSuggestion;
    }

    /**
     * A method that tries to determine if a crossing is exact with respect to the search tolerance.
     * @param value0 The function value at bracket 0.
     * @param value1 The function value at bracket 1.
     * @return True if the function values are within the desired tolerance.
     */
    public final boolean checkForExactCrossing(double value0, double value1)
    {
        // This uses <=, unlike the strict < in updateStatusForThreshold. For example, 4.999 and
        // 5.0005 with tolerance 0.002 differ by 0.0015 and count as exact. Extrema types always
        // return false.
        if ((m_typeOfStoppingCondition == StopType.THRESHOLD_INCREASING || m_typeOfStoppingCondition == StopType.THRESHOLD_DECREASING || m_typeOfStoppingCondition == StopType.ANY_THRESHOLD) && Math.abs(value1 - value0) <= m_functionTolerance)
        {
            return true;
        }

        return false;
    }    

    // Member Fields    
    @Nonnull
    private StopType m_typeOfStoppingCondition = StopType.getDefault();

    /**
     * Null for every type other than the three threshold types.
     */
    private ValueEvaluator<Double> m_threshold;
    private double m_functionTolerance;
    private int m_stopOnEventNumber;
    private StoppingTriggeredCallback m_satisfiedCallback;
    private double m_discontinuityTolerance;
    @Nonnull
    private CircularRange m_angularSetting = CircularRange.getDefault();
    @Nonnull
    private StoppingCondition m_identifier;
    @Nonnull
    private EvaluatorGroup m_group;
    private String m_name;
    @Nonnull
    private StoppingConditionEnabled m_enabled = StoppingConditionEnabled.getDefault();
    /**
     * Starts as NOT_COMPUTED on purpose, not as StoppingConditionValueStatus.getDefault(), which
     * is ABOVE_THRESHOLD.
     */
    @Nonnull
    private StoppingConditionValueStatus m_valueStatus = StoppingConditionValueStatus.NOT_COMPUTED;
    private boolean m_requireFunctionTolerance;
    /**
     * Not copied by the copy constructor, so a copy always starts undisposed.
     */
    private boolean m_isDisposed;
    @Nonnull
    private ArrayList<StoppingConditionConstraintEvaluator> m_constraints;
}
