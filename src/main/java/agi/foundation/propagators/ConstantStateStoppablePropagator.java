package agi.foundation.propagators;

import agi.foundation.EvaluatorGroup;
import agi.foundation.PropertyInvalidException;
import agi.foundation.coordinates.ITimeBasedState;
import agi.foundation.coordinates.StateElementAdapter;
import agi.foundation.coordinates.StateElementAdapterDefinition;
import agi.foundation.infrastructure.CopyContext;
import agi.foundation.infrastructure.DefinitionalObject;
import agi.foundation.infrastructure.HashCode;
import agi.foundation.stoppingconditions.StoppingConditionEvent;
import agi.foundation.time.Duration;
import agi.foundation.time.JulianDate;
import agi.foundation.time.TimeIntervalCollection;

import java.util.List;

import javax.annotation.Nonnull;

/**
	 * Represents a {@link StoppablePropagatorDefinition} that keeps its initial state constant
	 * while advancing the date of the state at each step.
	 *
	 */
public class ConstantStateStoppablePropagator
extends StoppablePropagatorDefinition
{
    /**
     * Initializes a new instance of this class.
     */
    public ConstantStateStoppablePropagator()
    {
    }

    /**
     * Initializes a new instance of this class.
     *
     * @param step The propagator's internal time step.
     *
     */
    public ConstantStateStoppablePropagator(@Nonnull final Duration step)
    {
        // The value is stored through the setter. A zero step is accepted here and rejected only
        // when getStoppablePropagator is called.
        setStep(step);
    }

    /**
     * Initializes a new instance of this class.
     */
    protected ConstantStateStoppablePropagator(
        @Nonnull final ConstantStateStoppablePropagator source,
        @Nonnull final CopyContext copyContext)
    {
        super(source, copyContext);

        this.m_step = source.m_step;
    }

    /**
     * @exclude Do not document this member.
     */
    @Override
    public Object clone(CopyContext copyContext)
    {
        return new ConstantStateStoppablePropagator(this, copyContext);
    }

    /**
     * @exclude Do not document this member.
     */
    @Override
    protected boolean checkForSameDefinition(final StoppablePropagatorDefinition other)
    {
        final ConstantStateStoppablePropagator sameTypeOther = other instanceof ConstantStateStoppablePropagator ? (ConstantStateStoppablePropagator)other : null;
        // Equality needs equal steps and also the exact-class test in the typed overload.
        return sameTypeOther != null &&
                Duration.equals(this.m_step, sameTypeOther.m_step) &&
                checkForSameDefinition(sameTypeOther);
    }

    protected boolean checkForSameDefinition(final ConstantStateStoppablePropagator other)
    {
        // This is true only for exactly this class. A subclass never compares equal unless it
        // overrides this overload.
        return other != null && ((Object) other).getClass() == ConstantStateStoppablePropagator.class;
    }

    /**
     * @exclude Do not document this member.
     */
    @Override
    protected int computeCurrentDefinitionHashCode()
    {
        return HashCode.combine(
            12876324, // Constant to differentiate from hashcode computation of base objects.
            super.computeCurrentDefinitionHashCode(),
            getDefinitionHashCode(m_step));
    }

    /**
     * Gets the propagator's internal time step.
     * <p>
     * The step must not be zero.
     *
     */
    @Nonnull
    public final Duration getStep()
    {
        return this.m_step;
    }

    public final void setStep(@Nonnull Duration value)
    {
        throwIfFrozen();
        this.m_step = value;
    }

    /**
     * @exclude Do not document this member.
     */
    @Override
    public StoppablePropagator getStoppablePropagator(EvaluatorGroup evaluatorGroup, List<StateElementAdapterDefinition> adapters)
    {
        // The zero check happens at propagator creation, not in setStep, so a frozen definition
        // may still hold a zero step until it is used.
        if (Duration.equals(getStep(), Duration.getZero()))
        {
            throw new PropertyInvalidException("Step",
                PropertyInvalidException.PropertyMustBePositive);
        }

        return new Propagator(this, adapters, evaluatorGroup);
    }

    private static final class Propagator
    extends StoppablePropagator
    {
        public Propagator(ConstantStateStoppablePropagator definition, List<StateElementAdapterDefinition> adapters, EvaluatorGroup evaluatorGroup)
        {
            super(evaluatorGroup, definition, adapters);
            // The step is captured when the propagator is created. Calling setStep on the
            // definition afterwards replaces the definition's reference and does not change this
            // propagator.
            m_step = definition.getStep();
        }

        private Propagator(@Nonnull Propagator source, @Nonnull CopyContext copyContext)
         {
            super(source, copyContext);
            m_step = source.m_step;

            updateEvaluatorReferences(copyContext);
        }

        /**
         * @exclude Do not document this member.
         */
        @Override
        public Object clone(CopyContext copyContext)
        {
            return new Propagator(this, copyContext);
        }

        @Override
        public TimeIntervalCollection getAvailabilityIntervals(TimeIntervalCollection unboundedResult)
        {
            // This propagator always returns values everywhere, so it is always
            // available over the requested unbounded interval.
            return unboundedResult;
        }

        @Override
        public boolean isAvailable(@Nonnull JulianDate date)
        {
            // The state is constant, so every date is available.
            return true;
        }

        @Override
        public void initializePropagator(ITimeBasedState initialState)
        {
            this.m_initialState = initialState;

            // Let each adapter modify its element in the initial state.
            List<StateElementAdapter> stateElementAdapters = getAdapters();
            for (int i = 0; i < stateElementAdapters.size(); i++)
            {
                // Each adapter receives the initial state as both source and target and changes it
                // in place, before any copy is taken.
                stateElementAdapters.get(i).modifyElementInState(this.m_initialState, this.m_initialState);
            }

            this.m_runningDate = this.m_initialState.getCurrentDate();
            setPreviousDate(this.m_runningDate);
            // The running state is a clone, so takeStep's date changes never reach m_initialState.
            this.m_runningState = (ITimeBasedState)(this.m_initialState.clone(new CopyContext()));
            setCurrentState(this.m_runningState);
        }

        @Override
        public ITimeBasedState takeStep(@Nonnull Duration timeVector, boolean readOnly)
        {
            // Dates are measured from the previous date, so a restep from that date lands where it is asked.
            // For example, two steps of 60 s each end 120 s after the initial date.
            this.m_runningDate = JulianDate.add(getPreviousDate(), timeVector);
            this.m_runningState.setCurrentDate(this.m_runningDate);

            // For read-only requests, return a copy of the initial state at the new date.
            if (readOnly)
            {
                // A read-only request gets a fresh clone, so the caller cannot alter the running
                // state.
                ITimeBasedState result = (ITimeBasedState)(this.m_initialState.clone(new CopyContext()));
                result.setCurrentDate(this.m_runningDate);
                return result;
            }
            // A non-read-only step returns the same running-state object on every call. Only its
            // date changes.
            setCurrentState(this.m_runningState);
            return this.m_runningState;
        }

        protected @Nonnull Duration getPropagatorsRecommendedStep()
        {
            // The definition's step is the only step this propagator recommends.
            return m_step;
        }

        protected StoppablePropagatorResults createStoppedPropagatorResult(StoppingConditionEvent cause, List<StoppingConditionEvent> stateEventCauses, List<ITimeBasedState> states, boolean isMaximumStepCount)
        {
            return new StoppablePropagatorResults(cause, stateEventCauses, states, isMaximumStepCount);
        }

        @Nonnull
        private Duration m_step = new Duration();

        private ITimeBasedState m_initialState;
        @Nonnull
        private JulianDate m_runningDate = new JulianDate();
        private ITimeBasedState m_runningState;
    }

    @Nonnull
    private Duration m_step = new Duration();
}
