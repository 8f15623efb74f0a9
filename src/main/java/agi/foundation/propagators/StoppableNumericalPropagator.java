/*
 * Wraps a numerical propagator definition with the stopping conditions, adapters and tolerance
 * held by the base definition, and builds a nested Propagator that advances a NumericalPropagator
 * one step at a time. The definition side takes part in copying, freezing, hashing and definition
 * comparison, with each override calling the base first and then handling the inner definition.
 * getStoppablePropagator checks that the inner definition is set and then constructs Propagator
 * from it. Propagator holds the live numerical propagator, a starting state, a reusable running
 * state and a step history. initializePropagator creates the running state, so it must run before
 * takeStep or restep; restep trims the history, and the stopped result carries that history.
 */
package agi.foundation.propagators;

import agi.foundation.EvaluatorGroup;
import agi.foundation.Motion1;
import agi.foundation.PropertyInvalidException;
import agi.foundation.compatibility.ArgumentNullException;
import agi.foundation.compatibility.ObjectHelper;
import agi.foundation.compatibility.annotations.Internal;
import agi.foundation.coordinates.ITimeBasedState;
import agi.foundation.coordinates.NumericalPropagatorAdapterHelper;
import agi.foundation.coordinates.StateElementAdapter;
import agi.foundation.coordinates.StateElementAdapterDefinition;
import agi.foundation.infrastructure.CopyContext;
import agi.foundation.infrastructure.DefinitionalObject;
import agi.foundation.infrastructure.DependencyEnumerator;
import agi.foundation.infrastructure.HashCode;
import agi.foundation.numericalmethods.IntegrationSense;
import agi.foundation.propagators.advanced.PropagationStateElement;
import agi.foundation.stoppingconditions.StoppingConditionEvent;
import agi.foundation.time.Duration;
import agi.foundation.time.JulianDate;
import agi.foundation.time.TimeIntervalCollection;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;

/**
 * Specifies a {@link NumericalPropagator} definition augmented with stopping conditions.
 **/
public class StoppableNumericalPropagator extends StoppablePropagatorDefinition
{
    /**
     * Inner definition that supplies the propagator, its initial state and its integration
     * elements; it stays null until set, and getStoppablePropagator rejects null.
     */
    private NumericalPropagatorDefinition m_propagatorDefinition;

    /**
     * Leaves the inner definition null, so setPropagatorDefinition must be called before a
     * propagator is built.
     */
    public StoppableNumericalPropagator()
    {
    }

    public StoppableNumericalPropagator(NumericalPropagatorDefinition definition)
    {
        setPropagatorDefinition(definition);
    }

    /**
     * The inner definition passes through the copy context, so the context decides whether the
     * copy shares it or gets a replacement.
     */
    protected StoppableNumericalPropagator(@Nonnull final StoppableNumericalPropagator propagator, @Nonnull final CopyContext context)
    {
        super(propagator, context);
        m_propagatorDefinition = (NumericalPropagatorDefinition)context.updateReference(propagator.m_propagatorDefinition);
    }

    public Object clone(final CopyContext context)
    {
        return new StoppableNumericalPropagator(this, context);
    }

    @Override
    protected boolean checkForSameDefinition(StoppablePropagatorDefinition definition)
    {
        // Casts only when the argument is this type; any other type yields null and the comparison
        // returns false.
        StoppableNumericalPropagator d = definition instanceof StoppableNumericalPropagator ? (StoppableNumericalPropagator)definition : null;
        // The inner definitions are compared by definition rather than by reference, and the final
        // call resolves to the overload taking this exact type.
        return d != null && areSameDefinition(m_propagatorDefinition, d.m_propagatorDefinition) && checkForSameDefinition(d);
    }

    protected boolean checkForSameDefinition(StoppableNumericalPropagator definition)
    {
        // Requires the runtime class to be exactly this class, so an instance of a subclass
        // compares unequal here.
        return definition != null && ((Object)definition).getClass() == StoppableNumericalPropagator.class;
    }

    @Override
    protected int computeCurrentDefinitionHashCode()
    {
        // Mixes a fixed seed with the base hash and the inner definition's hash, matching the
        // fields compared in checkForSameDefinition so that equal definitions hash alike.
        return HashCode.combine(
            928365,
            super.computeCurrentDefinitionHashCode(),
            DefinitionalObject.getDefinitionHashCode(m_propagatorDefinition)
        );
    }

    @Override
    public void enumerateDependencies(@Nonnull DependencyEnumerator enumerator)
    {
        super.enumerateDependencies(enumerator);
        enumerator.enumerate(m_propagatorDefinition);
    }

    @Override
    protected void freezeAggregatedObjects()
    {
        super.freezeAggregatedObjects();
        // The inner definition may still be unset when freezing, so it is frozen only when
        // present.
        if (m_propagatorDefinition != null)
        {
            m_propagatorDefinition.freeze();
        }
    }

    public final NumericalPropagatorDefinition getPropagatorDefinition()
    {
        return m_propagatorDefinition;
    }

    public final void setPropagatorDefinition(NumericalPropagatorDefinition value)
    {
        // Once the definition is frozen this throws, so the inner definition cannot change after
        // freezing.
        throwIfFrozen();
        m_propagatorDefinition = value;
    }

    @Override
    public StoppablePropagator getStoppablePropagator(EvaluatorGroup adapterObjectCreator, List<StateElementAdapterDefinition> initialAdapters)
    {
        // Throws PropertyInvalidException naming the property when no inner definition has been
        // set.
        PropertyInvalidException.validateNonNull(getPropagatorDefinition(), "PropagatorDefinition");
        return new Propagator(this, initialAdapters, adapterObjectCreator);
    }

    /**
     * Internal numerical propagator used for a <see cref="StoppableNumericalPropagator"/> definition.
     */
    @Deprecated
    @Internal
    public static final class Propagator extends StoppablePropagator
    {
        private NumericalPropagator m_propagator;
        /**
         * Running state that every step overwrites; it is created in initializePropagator and
         * stays null until then.
         */
        private LightNumericalPropagatorState m_runningState;
        /**
         * Times and states of the kept steps; each call to initializePropagator starts a new,
         * empty history.
         */
        private NumericalPropagationStateHistory m_history;
        /**
         * Starting state that adapters write into during initializePropagator; kept snapshots are
         * also built against it.
         */
        private NumericalPropagatorState m_initialState;
        /**
         * Integration elements are stored as element IDs rather than {@link PropagationStateElement}s because
         * the elements might need adapters to be added from the original definition.
         */
        private ArrayList<String> m_integrationElements;
        /**
         * Makes disposal close the numerical propagator at most once.
         */
        private boolean m_isDisposed;

        /**
         * Takes a propagator and initial state that are already built; unlike the other
         * constructor, it adds no adapters for integration elements.
         */
        @Deprecated
        @Internal
        public Propagator(
            NumericalPropagator numericalPropagator,
            @Nonnull NumericalPropagatorDefinition originalPropagatorDefinition,
            NumericalPropagatorState initialState,
            @Nonnull EvaluatorGroup adapterObjectCreator)
        {
            super(adapterObjectCreator);
            m_propagator = numericalPropagator;
            m_initialState = initialState;
            m_history = new NumericalPropagationStateHistory(m_propagator.getConverter(), m_propagator.getIncludeIntegratorInformationInOutput());
            m_integrationElements = new ArrayList<String>();
            for (PropagationStateElement element : originalPropagatorDefinition.getIntegrationElements())
            {
                m_integrationElements.add(element.getIdentification());
            }
        }

        /**
         * Builds the numerical propagator and its initial state from the inner definition through
         * the given evaluator group, then records the integration element IDs.
         */
        public Propagator(StoppableNumericalPropagator originalPropagatorDefinition, List<StateElementAdapterDefinition> initialAdapters, EvaluatorGroup adapterObjectCreator)
        {
            super(adapterObjectCreator, originalPropagatorDefinition, initialAdapters);
            m_propagator = originalPropagatorDefinition.getPropagatorDefinition().createPropagator(adapterObjectCreator);
            m_initialState = originalPropagatorDefinition.getPropagatorDefinition().createNumericalPropagatorState(adapterObjectCreator);
            m_history = new NumericalPropagationStateHistory(m_propagator.getConverter(), m_propagator.getIncludeIntegratorInformationInOutput());
            m_integrationElements = new ArrayList<String>();
            for (PropagationStateElement element : originalPropagatorDefinition.getPropagatorDefinition().getIntegrationElements())
            {
                m_integrationElements.add(element.getIdentification());
            }

            NumericalPropagatorAdapterHelper adapterFactory = new NumericalPropagatorAdapterHelper();
            adapterFactory.setPropagatorDefinition(originalPropagatorDefinition.getPropagatorDefinition());

            // Check each integration element has an adapter. If not, add it.
            NumericalPropagatorAdapterHelper helper = adapterFactory;
            // Makes sure every integration element has an adapter: for IDs "A" and "B" with only
            // an "A" adapter present, the scan finds none for "B" and adds one from the helper.
            for (String element : m_integrationElements)
            {
                boolean elementAdapterFound = false;
                for (StateElementAdapter adapter : getAdapters())
                {
                    if (ObjectHelper.equals(adapter.getElementIdentification(), element))
                    {
                        elementAdapterFound = true;
                        break;
                    }
                }
                if (!elementAdapterFound)
                {
                    StateElementAdapterDefinition elementAdapterDefinition = helper.getAdapter(element);
                    getAdapters().add(elementAdapterDefinition.getAdapter(null, adapterObjectCreator));
                }
            }
        }

        /**
         * The history starts empty instead of being copied, the element ID list is a new list, and
         * the propagator and initial state are re-mapped through updateEvaluatorReferences; the
         * running state is not copied, so initializePropagator must run before the copy steps.
         */
        private Propagator(@Nonnull final Propagator propagator, @Nonnull final CopyContext context)
        {
            super(propagator, context);
            m_propagator = propagator.m_propagator;
            m_history = new NumericalPropagationStateHistory(m_propagator.getConverter(), m_propagator.getIncludeIntegratorInformationInOutput());
            m_initialState = propagator.m_initialState;
            m_integrationElements = new ArrayList<String>(propagator.m_integrationElements);
            updateEvaluatorReferences(context);
        }

        @Override
        public void updateEvaluatorReferences(CopyContext context)
        {
            // Swaps the propagator and the initial state for their counterparts in the copy
            // context, then lets the base update its own references.
            m_propagator = (NumericalPropagator)context.updateReference(m_propagator);
            m_initialState = (NumericalPropagatorState)context.updateReference(m_initialState);
            super.updateEvaluatorReferences(context);
        }

        @Override
        public Object clone(final CopyContext context)
        {
            return new Propagator(this, context);
        }

        @Override
        protected void dispose(boolean disposing)
        {
            // Only an explicit dispose that has not already run closes the propagator; the base
            // dispose is called either way.
            if (!m_isDisposed && disposing)
            {
                m_isDisposed = true;
                m_propagator.close();
            }

            super.dispose(disposing);
        }

        @Override
        @Nonnull
        public TimeIntervalCollection getAvailabilityIntervals(final TimeIntervalCollection baseAvailabilityIntervals)
        {
            // Adds no limits of its own: the base intervals pass through unchanged, and
            // isAvailable reports true for any time.
            return baseAvailabilityIntervals;
        }

        @Override
        public boolean isAvailable(@Nonnull final JulianDate time)
        {
            return true;
        }

        @Override
        @Nonnull
        public ITimeBasedState getInitialState(@Nonnull IntegrationSense direction)
        {
            // Returns the same initial state for either direction.
            return m_initialState;
        }

        @Override
        public void initializePropagator(ITimeBasedState initialState)
        {
            // A new history keeps entries from an earlier run out of this one.
            m_history = new NumericalPropagationStateHistory(m_propagator.getConverter(), m_propagator.getIncludeIntegratorInformationInOutput());
            if (initialState != null)
            {
                // If using an arbitrary time-based state, modify the numerical propagator state using it,
                // and supply the propagator with those initial states.
                for (StateElementAdapter a : getAdapters())
                {
                    // Only adapters whose element ID appears in the incoming state copy that
                    // element into the starting state; other elements keep their existing values.
                    if (initialState.getAvailableElements().contains(a.getElementIdentification()))
                    {
                        a.modifyElementInState(initialState, m_initialState);
                    }
                }

                // Restarts the numerical propagator at the incoming state's date with the adapted
                // values; with a null state the propagator keeps its current time and values.
                m_propagator.reset(initialState.getCurrentDate(), m_initialState.getCurrentState());
            }
            // The running state starts from a copy of the propagator's current values and is
            // installed as the current state, which the steps then update.
            m_runningState = new LightNumericalPropagatorState(m_propagator.getCurrentState(), m_propagator.getCurrentTime(), m_propagator.getConverter());
            setCurrentState(m_runningState); // Always keep the current state modified as the numerical propagator changes state.
        }

        @Override
        @Nonnull
        public ITimeBasedState takeStep(@Nonnull Duration increment, boolean keepState)
        {
            m_propagator.takeStep(increment.getTotalSeconds());
            m_runningState.setValues(m_propagator.getCurrentState());
            m_runningState.setCurrentDate(m_propagator.getCurrentTime());

            // Kept steps are recorded in the history and returned as a new snapshot; otherwise the
            // shared running state is returned, and the next step overwrites it.
            if (keepState)
            {
                m_history.add(m_propagator.getCurrentTime(), m_propagator.getCurrentState());
                return new NumericalPropagatorState(m_propagator.getCurrentState(), m_propagator.getCurrentTime(), m_initialState);
            }
            else
            {
                return m_runningState;
            }
        }

        @Override
        protected ITimeBasedState restep(@Nonnull Duration increment)
        {
            // Repeats the step with the new increment, in seconds, and copies the result into the
            // running state as takeStep does.
            m_propagator.restep(increment.getTotalSeconds());
            m_runningState.setValues(m_propagator.getCurrentState());
            m_runningState.setCurrentDate(m_propagator.getCurrentTime());

            // Drop history entries that lie beyond the restepped time in the direction of propagation.
            if (increment.getTotalSeconds() > 0)
            {
                while (m_history.getCount() > 0 && JulianDate.greaterThan((JulianDate)m_history.getTimes().get(m_history.getTimes().size() - 1), m_propagator.getCurrentTime()))
                {
                    m_history.remove((JulianDate)m_history.getTimes().get(m_history.getTimes().size() - 1));
                }
            }
            else
            {
                // For a zero or negative increment, entries from the front that lie earlier than
                // the new time are removed instead.
                while (m_history.getCount() > 0 && JulianDate.lessThan((JulianDate)m_history.getTimes().get(0), m_propagator.getCurrentTime()))
                {
                    m_history.remove((JulianDate)m_history.getTimes().get(0));
                }
            }
            // Restepped states are always recorded, whatever keepState was on the original step.
            m_history.add(m_propagator.getCurrentTime(), m_propagator.getCurrentState());
            return new NumericalPropagatorState(m_propagator.getCurrentState(), m_propagator.getCurrentTime(), m_initialState);
        }

        @Override
        protected StoppablePropagatorResults createStoppedPropagatorResult(StoppingConditionEvent finalStoppingEvent, List<StoppingConditionEvent> detectedEvents, List<ITimeBasedState> steps, boolean restepped)
        {
            // Carries this propagator's history into the result together with the events and
            // steps.
            return new StoppableNumericalPropagatorResults(finalStoppingEvent, detectedEvents, steps, m_history, restepped);
        }

        @Nonnull
        @Override
        protected Duration getPropagatorsRecommendedStep()
        {
            // Reports the propagator's current step size in seconds as a Duration.
            return Duration.fromSeconds(m_propagator.getCurrentStepSize());
        }

        /**
         * Minimal time-based state over a flat array of values, a date and a converter that maps
         * element IDs to parts of the array.
         */
        private static final class LightNumericalPropagatorState implements ITimeBasedState
        {
            public LightNumericalPropagatorState(double[] currentState, @Nonnull JulianDate epoch, PropagationStateConverter converter)
            {
                // Copies the incoming values into a new array of the same length, so later writes
                // to the source array do not reach this state.
                setValues(new double[currentState.length]);
                for (int i = 0; i < currentState.length; i++)
                {
                    getValues()[i] = currentState[i];
                }
                setCurrentDate(epoch);
                setConverter(converter);
            }

            private LightNumericalPropagatorState(@Nonnull final LightNumericalPropagatorState existingInstance, @Nonnull final CopyContext context)
            {
                if (existingInstance == null)
                {
                    throw new ArgumentNullException("existingInstance");
                }
                if (context == null)
                {
                    throw new ArgumentNullException("context");
                }

                // Registers the mapping before copying, so references that lead back to the
                // original resolve to this copy.
                context.addObjectMapping(existingInstance, this);
                setValues(new double[existingInstance.getValues().length]);
                for (int i = 0; i < existingInstance.getValues().length; i++)
                {
                    getValues()[i] = existingInstance.getValues()[i];
                }
                setCurrentDate(existingInstance.getCurrentDate());
                // The converter is re-mapped through the copy context instead of being shared
                // directly.
                setConverter((PropagationStateConverter)context.updateReference(existingInstance.getConverter()));
            }

            @Override
            public final Object clone(final CopyContext context)
            {
                return new LightNumericalPropagatorState(this, context);
            }

            public final boolean getIsThreadSafe()
            {
                return false;
            }

            public final double[] getValues()
            {
                return values;
            }

            @Deprecated
            @Internal
            public final void setValues(double[] value)
            {
                values = value;
            }

            @Nonnull
            private JulianDate m_date = new JulianDate();
            @Nonnull
            public final JulianDate getCurrentDate()
            {
                return m_date;
            }

            public final void setCurrentDate(@Nonnull final JulianDate value)
            {
                m_date = value;
            }

            private double[] values;

            private PropagationStateConverter converter;

            private PropagationStateConverter getConverter()
            {
                return converter;
            }

            private void setConverter(PropagationStateConverter value)
            {
                converter = value;
            }

            @Override
            @Nonnull
            public final <T> Motion1<T> getMotion(String elementIdentification)
            {
                // The converter turns the flat array into the motion for the given element.
                return getConverter().convertState(elementIdentification, getValues());
            }

            @Override
            public final <T> void modifyMotion(String elementIdentification, @Nonnull Motion1<T> motion)
            {
                // The converter writes the motion back into the flat array in place.
                getConverter().adjustState(elementIdentification, getValues(), motion);
            }

            @Override
            public final List<String> getAvailableElements()
            {
                return getConverter().getElementIDs();
            }

            @Override
            public final <T> T getValue(String elementIdentification)
            {
                return (T)getMotion(elementIdentification).getValue();
            }

            @Override
            public final <T> void modifyValue(String elementIdentification, T value)
            {
                // Wraps the single value in a one-entry motion and writes it through modifyMotion.
                modifyMotion(elementIdentification, new Motion1(new Object[]{value}));
            }
        }
    }
}
