package agi.foundation.propagators;

import agi.foundation.EvaluatorGroup;
import agi.foundation.PropertyInvalidException;
import agi.foundation.compatibility.ArgumentNullException;
import agi.foundation.coordinates.DynamicState;
import agi.foundation.coordinates.IAdjustableState;
import agi.foundation.coordinates.ITimeBasedState;
import agi.foundation.coordinates.StateElementAdapterDefinition;
import agi.foundation.coordinates.StateEvaluator;
import agi.foundation.infrastructure.CopyContext;
import agi.foundation.infrastructure.DefinitionalObject;
import agi.foundation.infrastructure.DependencyEnumerator;
import agi.foundation.infrastructure.HashCode;
import agi.foundation.numericalmethods.IntegrationSense;
import agi.foundation.time.Duration;
import agi.foundation.time.JulianDate;
import agi.foundation.time.TimeIntervalCollection;

import java.util.List;

import javax.annotation.Nonnull;

/**
	 * Represents a {@link StoppablePropagatorDefinition} that evaluates a {@link DynamicState}
     * at the date of each step.
	 *
	 */
public class DynamicStateStoppablePropagator
extends StoppablePropagatorDefinition
{
    /**
     * Initializes a new instance of this class.
     */
    public DynamicStateStoppablePropagator()
    {
    }

    /**
     * Initializes a new instance of this class.
     */
    protected DynamicStateStoppablePropagator(
        @Nonnull final DynamicStateStoppablePropagator source,
        @Nonnull final CopyContext copyContext)
    {
        super(source, copyContext);

        // Only the dynamic state goes through the copy context. The step, the flag and the initial
        // date are copied as they are.
        this.m_dynamicState = copyContext.updateReference(source.m_dynamicState);
        this.m_step = source.m_step;
        this.m_autoAddEndStoppingConditions = source.m_autoAddEndStoppingConditions;
        this.m_initialDate = source.m_initialDate;
    }

    /**
     * @exclude Do not document this member.
     */
    @Override
    public Object clone(CopyContext copyContext)
    {
        return new DynamicStateStoppablePropagator(this, copyContext);
    }

    /**
     * @exclude Do not document this member.
     */
    @Override
    protected boolean checkForSameDefinition(final StoppablePropagatorDefinition other)
    {
        final DynamicStateStoppablePropagator sameTypeOther = other instanceof DynamicStateStoppablePropagator ? (DynamicStateStoppablePropagator)other : null;
        // All four settings and the exact-class test must match for two definitions to be equal.
        return sameTypeOther != null &&
                areSameDefinition(this.m_step, sameTypeOther.m_step) &&
                areSameDefinition(this.m_dynamicState, sameTypeOther.m_dynamicState) &&
                areSameDefinition(this.m_autoAddEndStoppingConditions, sameTypeOther.m_autoAddEndStoppingConditions) &&
                areSameDefinition(this.m_initialDate, sameTypeOther.m_initialDate) &&
                checkForSameDefinition(sameTypeOther);
    }

    protected boolean checkForSameDefinition(final DynamicStateStoppablePropagator other)
    {
        // This is true only for exactly this class, so subclasses must override it to ever compare
        // equal.
        return other != null && ((Object) other).getClass() == DynamicStateStoppablePropagator.class;
    }

    /**
     * @exclude Do not document this member.
     */
    @Override
    protected int computeCurrentDefinitionHashCode()
    {
        return HashCode.combine(
            691047, // Constant to differentiate from hashcode computation of base objects.
            super.computeCurrentDefinitionHashCode(),
            getDefinitionHashCode(m_step),
            getDefinitionHashCode(m_dynamicState),
            getDefinitionHashCode(m_autoAddEndStoppingConditions),
            getDefinitionHashCode(m_initialDate));
    }

    /**
     * @exclude Do not document this member.
     */
    @Override
    public void enumerateDependencies(DependencyEnumerator enumerator)
    {
        super.enumerateDependencies(enumerator);
        // DynamicState must be set before dependencies are enumerated, because it is dereferenced
        // without a null check.
        m_dynamicState.enumerateDependencies(enumerator);
    }

    /**
     * @exclude Do not document this member.
     */
    @Override
    protected void freezeAggregatedObjects()
    {
        super.freezeAggregatedObjects();
        // Freezing the definition also freezes the dynamic state, so a frozen definition cannot
        // see its state change.
        if (m_dynamicState != null)
        {
            m_dynamicState.freeze();
        }
    }

    /**
     * @exclude Do not document this member.
     */
    @Override
    public StoppablePropagator getStoppablePropagator(EvaluatorGroup group, List<StateElementAdapterDefinition> adapters)
    {
        if (group == null)
            throw new ArgumentNullException("group");
        // The dynamic state is required here. It is not checked when it is set.
        PropertyInvalidException.validateNonNull(this.getDynamicState(), "DynamicState");

        // Only an exactly zero step is rejected.
        if (m_step.getTotalSeconds() == 0.0)
        {
            throw new PropertyInvalidException("Step",
                PropertyInvalidException.PropertyCannotBeZero);
        }
        return new Propagator(this, adapters, group);
    }

    private static final class Propagator
    extends StoppablePropagator
    {
        public Propagator(DynamicStateStoppablePropagator definition, List<StateElementAdapterDefinition> adapters, EvaluatorGroup evaluatorGroup)
        {
            super(evaluatorGroup, definition, adapters);
            m_defaultStep = definition.getStep();
            // The state evaluator is built once, from the same group as the propagator.
            m_stateEvaluator = definition.getDynamicState().getEvaluator(evaluatorGroup);

            // The stopping conditions are added at construction with the same group, so they
            // follow the dynamic state's availability.
            if (definition.getAutomaticallyAddEndOfAvailabilityStoppingConditions())
            {
                addEndOfAvailabilityStoppingConditions(evaluatorGroup);
            }
            // A default-constructed date means that no initial date was set. getInitialState
            // relies on this.
            m_initialDate = definition.m_initialDate;
        }

        private Propagator(@Nonnull Propagator source, @Nonnull CopyContext copyContext)
        {
            super(source, copyContext);
            m_defaultStep = source.m_defaultStep;
            m_stateEvaluator = source.m_stateEvaluator;
            m_initialDate = source.m_initialDate;

            // Remapping must follow the field copies, because it replaces the shared evaluator
            // reference.
            updateEvaluatorReferences(copyContext);
        }

        @Override
        public void updateEvaluatorReferences(CopyContext copyContext)
        {
            // This propagator's own evaluator is remapped before the base class remaps its
            // references.
            m_stateEvaluator = copyContext.updateReference(m_stateEvaluator);
            super.updateEvaluatorReferences(copyContext);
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
            return m_stateEvaluator.getAvailabilityIntervals(unboundedResult);
        }

        @Override
        public boolean isAvailable(@Nonnull JulianDate date)
        {
            return m_stateEvaluator.isAvailable(date);
        }

        @Override
        public ITimeBasedState getInitialState(@Nonnull IntegrationSense integrationSense)
        {
            final TimeIntervalCollection availabilityIntervals = getAvailabilityIntervals(TimeIntervalCollection.getInfinite());

            // An explicit initial date takes priority over availability, whatever the propagation
            // direction.
            if (JulianDate.notEquals(m_initialDate, new JulianDate()))
            {
                // If a time has been provided, use it
                return m_stateEvaluator.evaluate(m_initialDate);
            }
            else if (TimeIntervalCollection.notEquals(availabilityIntervals, TimeIntervalCollection.getInfinite()))
            {
                if (integrationSense == IntegrationSense.INCREASING)
                {
                    // If there's a finite availability time then use its start and integrate forward
                    return m_stateEvaluator.evaluate(availabilityIntervals.getStart());
                }
                else
                {
                    // If there's a finite availability time then use its stop and integrate backward
                    return m_stateEvaluator.evaluate(availabilityIntervals.getStop());
                }
            }

            //default cannot be determined
            return null;
        }

        @Override
        public void initializePropagator(ITimeBasedState initialState)
        {
            // A missing initial state falls back to the derived default for the initial direction.
            // If that is also null, because there is no date and availability is infinite, an
            // exception is thrown.
            if (initialState == null)
            {
                initialState = this.getInitialState(this.getInitialPropagationDirection());
            }

            if (initialState == null)
            {
                throw new ArgumentNullException("initialState");
            }

            // The previous date anchors takeStep, which evaluates the state at this date plus the
            // time vector.
            this.setPreviousDate(initialState.getCurrentDate());
            this.setCurrentState(initialState);
        }

        @Override
        public ITimeBasedState takeStep(@Nonnull Duration timeVector, boolean readOnly)
        {
            // Each step evaluates the dynamic state afresh at the target date. No integration is
            // accumulated, and readOnly does not change the result.
            IAdjustableState takeStepState = m_stateEvaluator.evaluate(JulianDate.add(this.getPreviousDate(), timeVector));
            this.setCurrentState(takeStepState);
            return takeStepState;
        }

        @Override
        protected @Nonnull Duration getPropagatorsRecommendedStep()
        {
            return m_defaultStep;
        }

        @Nonnull
        private Duration m_defaultStep = new Duration();
        private StateEvaluator<IAdjustableState> m_stateEvaluator;
        @Nonnull
        private JulianDate m_initialDate = new JulianDate();
    }

    /**
     * Gets the initial propagation date.
     * <p>
     * If this is not set, the start or stop of the dynamic state's availability is used,
     * depending on the propagation direction.
     */
    @Nonnull
    public final JulianDate getInitialDate()
    {
        return m_initialDate;
    }

    public final void setInitialDate(@Nonnull JulianDate value)
    {
        throwIfFrozen();
        this.m_initialDate = value;
    }

    /**
     * Gets the dynamic state that is evaluated at each step.
     * <p>
     * This property must be set prior to propagation.
     */
    public final DynamicState<IAdjustableState> getDynamicState()
    {
        return m_dynamicState;
    }

    public final void setDynamicState(DynamicState<IAdjustableState> value)
    {
        throwIfFrozen();
        this.m_dynamicState = value;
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
        return m_step;
    }

    public final void setStep(@Nonnull Duration value)
    {
        throwIfFrozen();
        this.m_step = value;
    }

    /**
     * Gets a value indicating whether stopping conditions are added so that the generated
     * {@link StoppablePropagator} stops when either end of the availability intervals of the evaluator of the
     * {@link #getDynamicState() dynamic state} is reached.  The default is {@code true}.
     */
    public final boolean getAutomaticallyAddEndOfAvailabilityStoppingConditions()
    {
        return this.m_autoAddEndStoppingConditions;
    }

    public final void setAutomaticallyAddEndOfAvailabilityStoppingConditions(boolean value)
    {
        throwIfFrozen();
        this.m_autoAddEndStoppingConditions = value;
    }

    @Nonnull
    private JulianDate m_initialDate = new JulianDate();
    private DynamicState<IAdjustableState> m_dynamicState;
    @Nonnull
    private Duration m_step = new Duration();
    private boolean m_autoAddEndStoppingConditions = true;
}
