package agi.foundation.propagators;

import agi.foundation.ComponentLibrary;
import agi.foundation.EvaluatorGroup;
import agi.foundation.IEvaluator;
import agi.foundation.ITrackCalculationProgress;
import agi.foundation.Localization;
import agi.foundation.PropertyInvalidException;
import agi.foundation.UnsupportedCaseException;
import agi.foundation.compatibility.Action1;
import agi.foundation.compatibility.ArgumentException;
import agi.foundation.compatibility.ArgumentNullException;
import agi.foundation.compatibility.EventHandler;
import agi.foundation.compatibility.ListHelper;
import agi.foundation.compatibility.MapHelper;
import agi.foundation.compatibility.SimpleEntry;
import agi.foundation.compatibility.annotations.Internal;
import agi.foundation.coordinates.ITimeBasedState;
import agi.foundation.coordinates.StateElementAdapter;
import agi.foundation.coordinates.StateElementAdapterDefinition;
import agi.foundation.infrastructure.CopyContext;
import agi.foundation.infrastructure.EvaluatorHelper;
import agi.foundation.infrastructure.IEvaluatorParameter;
import agi.foundation.infrastructure.ParameterAction;
import agi.foundation.infrastructure.ParameterizedValueEvaluator1;
import agi.foundation.numericalmethods.IntegrationSense;
import agi.foundation.stoppingconditions.EpochSecondsStoppingCondition;
import agi.foundation.stoppingconditions.StoppingCondition;
import agi.foundation.stoppingconditions.StoppingConditionEnabled;
import agi.foundation.stoppingconditions.StoppingConditionEvaluator;
import agi.foundation.stoppingconditions.StoppingConditionEvent;
import agi.foundation.stoppingconditions.StoppingConditionEventFoundEventArgs;
import agi.foundation.stoppingconditions.StoppingConditionJulianDateFunctionExplorer;
import agi.foundation.stoppingconditions.StoppingConditionTriggeredBehavior;
import agi.foundation.time.Duration;
import agi.foundation.time.JulianDate;
import agi.foundation.time.TimeIntervalCollection;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Base class for propagators that step until one of their stopping conditions stops them.
 */
public abstract class StoppablePropagator implements IEvaluator
{

    //////////////////////
    // Constructors
    //////////////////////

    /**
     * Base constructor for all StoppablePropagators. This routine verifies that the user is running with a valid license for the Models product module.
     *
     * @param group The EvaluatorGroup that will hold all of the Evaluators in the system.
     * @param definition The definition to which all propagators instantiated by this
     * class will adhere.
     * @param previousAdapters List of previous adapters (if available).  These are matched to the
     * definition's adapters by element identification.
     */
    protected StoppablePropagator(@Nonnull EvaluatorGroup group,
            @Nonnull StoppablePropagatorDefinition definition,
            @Nonnull List<StateElementAdapterDefinition> previousAdapters) {
        if (group == null) {
            throw new ArgumentNullException("group");
        }

        if (definition == null) {
            throw new ArgumentNullException("definition");
        }

        if (previousAdapters == null) {
            throw new ArgumentNullException(("previousAdapters"));
        }

            // Verify that the user has a valid license to use the Models library.
            ComponentLibrary.getModels().validateLicense();

            // A zero tolerance is allowed; a negative one is rejected before anything is built.
            if (Duration.lessThan(definition.getTimeTolerance(), Duration.getZero())) {
                throw new PropertyInvalidException("TimeTolerance", PropertyInvalidException.PropertyCannotBeNegative);
            }

            m_group = group;

            m_conditions = new ArrayList<StoppingConditionEvaluator>();
            // Each condition is compared with every condition after it, so each pair is checked
            // once, and i is the index of the next condition. A repeated definition throws and
            // names the condition.
            int i = 1;
            for (StoppingCondition condition : definition.getStoppingConditions()) {
                for (int j = i; j < definition.getStoppingConditions().size(); j++) {
                    if (condition.isSameDefinition(definition.getStoppingConditions().get(j))) {
                        throw new IllegalStateException(Localization.getSameStoppingConditionTwice() + condition.getName());
                    }
                }

                m_conditions.add(condition.getEvaluator(m_group));
                i++;
            }

            m_adapters = new ArrayList<StateElementAdapter>();
            // A later previous adapter with the same identification replaces an earlier one.
            Map<String, StateElementAdapterDefinition> idToDefinitionMap = new LinkedHashMap<String, StateElementAdapterDefinition>();
            for (StateElementAdapterDefinition adapterDefinition : previousAdapters) {
                idToDefinitionMap.put(adapterDefinition.getElementIdentification(), adapterDefinition);
            }

            for (StateElementAdapterDefinition adapterDefinition : definition.getAllAdapters()) {
                StateElementAdapterDefinition correspondingAdapterDefinition = null;
                StateElementAdapterDefinition[] tempOut_correspondingAdapterDefinition = new StateElementAdapterDefinition[1];
                // A definition with no matching previous adapter gets null as its previous
                // adapter.
                MapHelper.tryGetValue(idToDefinitionMap, adapterDefinition.getElementIdentification(), tempOut_correspondingAdapterDefinition);
                correspondingAdapterDefinition = tempOut_correspondingAdapterDefinition[0];
                m_adapters.add(adapterDefinition.getAdapter(correspondingAdapterDefinition, m_group));
            }

            m_timeTolerance = definition.getTimeTolerance();
            // Every found event is forwarded to the definition's onAnyConditionSatisfied before it
            // is recorded.
            m_anyConditionSatisfiedEvent = new Action1<StoppingConditionEventFoundEventArgs>(definition, "onAnyConditionSatisfied", new Class<?>[] { StoppingConditionEventFoundEventArgs.class }) {
                @Override
                public void invoke(StoppingConditionEventFoundEventArgs input) {
                    definition.onAnyConditionSatisfied(input);
                }
            };

            m_directionEval = m_group.parameterize(definition.getParameterizedDirection().getEvaluator(m_group), (IEvaluatorParameter<IntegrationSense>)definition.getParameterizedDirection().getParameter(),
                ParameterAction.ALLOW_MISSING_PARAMETERS);
    }

    /**
     * Constructs a StoppablePropagator to be a copy of the existing propagator.
     * The stopping condition evaluators and adapters are copied into new lists;
     * the other members are shared with the original.
     *
     * @param existingInstance The StoppablePropagator instance to copy.
     * @param context Map between the given object and the copy for the new
     * references.
     */
    protected StoppablePropagator(@Nonnull StoppablePropagator existingInstance, @Nonnull CopyContext context) {
        if (existingInstance == null) {
            throw new ArgumentNullException("existingInstance");
        }

        if (context == null) {
            throw new ArgumentNullException("context");
        }

        context.addObjectMapping(existingInstance, this);

        m_group = existingInstance.m_group;
        // These are new lists holding the same evaluator and adapter objects until
        // updateEvaluatorReferences maps them through the context.
        m_conditions = new ArrayList<StoppingConditionEvaluator>(existingInstance.m_conditions);
        m_adapters = new ArrayList<StateElementAdapter>(existingInstance.getAdapters());
        m_timeTolerance = existingInstance.m_timeTolerance;
        m_anyConditionSatisfiedEvent = existingInstance.m_anyConditionSatisfiedEvent;
        m_directionEval = existingInstance.m_directionEval;
    }

    /**
     * Constructs a propagator with no stopping conditions and no adapters.
     * @param group The group that holds the evaluators for this propagator
     */
    @Deprecated
    @Internal
    public StoppablePropagator(@Nonnull EvaluatorGroup group) {
        // There is no null check and no direction evaluator here, and the tolerance stays zero.
        m_group = group;
        this.m_conditions = new ArrayList<StoppingConditionEvaluator>();
        this.m_adapters = new ArrayList<StateElementAdapter>();
    }



    ///////////////////////////////////////////////////////
    // Public Implementation of IEvaluator
    //////////////////////////////////////////////////////

    public void updateEvaluatorReferences(CopyContext context) {
        EvaluatorHelper.updateCollectionReferences(m_conditions, context);
        EvaluatorHelper.updateCollectionReferences(m_adapters, context);
        m_directionEval = (ParameterizedValueEvaluator1<IntegrationSense, IntegrationSense>) context.updateReference(m_directionEval);
    }

    // Subclasses must override properly
    public abstract Object clone(CopyContext context);

    /**
     * Release the underlying resources held by this instance.
     */
    public final void dispose() {
        dispose(true);
    }

    /**
     * Releases the unmanaged resources used by this class, and optionally
     * releases the managed resources.
     *
     * @see #dispose()
     * @param disposing True to release both managed and unmanaged resources;
     * false to release only unmanaged resources.
     */
    protected void dispose(boolean disposing) {
        // Only the first dispose(true) acts; later calls and dispose(false) do nothing. Only the
        // stopping condition evaluators are disposed.
        if (!m_isDisposed && disposing) {
            m_isDisposed = true;

            // Dispose the stopping condition evaluators.
            EvaluatorHelper.dispose(m_conditions);
        }
    }


    /**
     * This method calculates availability intervals for this propagator using the optionally provided bounds.
     */
    public abstract TimeIntervalCollection getAvailabilityIntervals(TimeIntervalCollection bounds);

    /**
     * Determines whether this propagator is available at the given date.
     */
    public abstract boolean isAvailable(@Nonnull JulianDate date);

    /**
     * Gets a value indicating that this Evaluator is thread-safe.
     */
    public final boolean getIsThreadSafe() {
        // The propagator keeps its current state between sequential calls, so it is not thread-safe.
        return false;
    }

    /**
     * The EvaluatorGroup on which this Evaluator is registered
     */
    public final EvaluatorGroup getGroup()    {
        return m_group;
    }

    /**
     * Returns this instance; the propagator is not wrapped for caching.
     */
    public final IEvaluator getCachingWrapper() {
        return this;
    }


    /**
     * Gets any StateElementAdapters that belong to this propagator.  This is an empty collection if there are no adapters.
     */
    public final List<StateElementAdapter> getAdapters() {
        return m_adapters;
    }

    /////////////////////////////////
    // Required contributions
    ////////////////////////////////

    /**
     * Gets the initial state to propagate from.
     * @param sense Direction in which to propagate
     * @return The initial state, or null if this propagator does not provide one.
     */
    @Nullable
    public ITimeBasedState getInitialState(@Nonnull IntegrationSense sense)
    {
        // Return null. Can only be used standalone with subclasses that support it
        return null;
    }

    /**
     * Finds the StoppingConditionEvents that occur in the specified time period given the initial state,
     * time period, and User-created StoppingConditions.
     * @param initialState The initial ITimeBasedState that will be used to initialize this
     * stoppable propagator before propagation.  This ITimeBasedState can be found using the propagator's
     * getInitialState method.
     * @param progress The tool to notify the user of any progress being made on this task. Set to null to ignore it.
     * @return The stopping conditions events that were found from the initial to the final date.
     */
    public final StoppablePropagatorResults propagateUntilStop(
        ITimeBasedState initialState, ITrackCalculationProgress progress)
    {
        // Defaults: increasing, no extra conditions, every step saved.
        return propagateUntilStop(initialState, null, IntegrationSense.INCREASING, 1, progress);
    }

    /**
     * Finds the StoppingConditionEvents that occur in the specified time period given the initial state,
     * time period, and User-created StoppingConditions.
     * @param initialState The initial ITimeBasedState that will be used to initialize this
     * stoppable propagator before propagation.  This ITimeBasedState can be found using the propagator's
     * getInitialState method.
     * @param propagationDirection The direction to propagate to find the StoppingCondition events.
     * @param progress The tool to notify the user of any progress being made on this task. Set to null to ignore it.
     * @return The stopping conditions events that were found from the initial to the final date.
     */
    public final StoppablePropagatorResults propagateUntilStop(
        ITimeBasedState initialState,@Nonnull IntegrationSense propagationDirection, ITrackCalculationProgress progress)
    {
        return propagateUntilStop(initialState, null, propagationDirection, 1, progress);
    }

    /**
     * Finds the StoppingConditionEvents that occur in the specified time period given the initial state,
     * time period, and User-created StoppingConditions.
     * @param initialState The initial ITimeBasedState that will be used to initialize this
     * stoppable propagator before propagation.  This ITimeBasedState can be found using the propagator's
     * getInitialState method.
     * @param stoppingConditions Extra stopping conditions in addition to the propagator's
     * default stopping conditions that will be used to stop the propagator.
     * @param propagationDirection The direction to propagate to find the StoppingCondition events.
     * @param maxIntermediateStates A state is saved in the results every this many steps.
     * @param progress The tool to notify the user of any progress being made on this task. Set to null to ignore it.
     * @return The stopping conditions events that were found from the initial to the final date.
     */
    public final StoppablePropagatorResults propagateUntilStop(
        ITimeBasedState initialState,
        Iterable<?extends StoppingConditionEvaluator> stoppingConditions,@Nonnull IntegrationSense propagationDirection,
        int maxIntermediateStates, ITrackCalculationProgress progress)
    {
        // Conditions are always initialized on this overload.
        return propagateUntilStop(initialState, stoppingConditions, propagationDirection, true, maxIntermediateStates, progress);
    }

    /**
     * Finds the StoppingConditionEvents that occur in the specified time period given the initial state,
     * time period, and User-created StoppingConditions.
     * @param initialState The initial ITimeBasedState that will be used to initialize this
     * stoppable propagator before propagation.  This ITimeBasedState can be found using the propagator's
     * getInitialState method.
     * @param stoppingConditions Extra stopping conditions in addition to the propagator's
     * default stopping conditions that will be used to stop the propagator.
     * @param propagationDirection The direction to propagate to find the StoppingCondition events.
     * @param shouldItInitialize Should this method initialize the StoppingConditions?
     * @param maxIntermediateStates A state is saved in the results every this many steps.
     * @param progress The tool to notify the user of any progress being made on this task. Set to null to ignore it.
     * @return The stopping conditions events that were found from the initial to the final date.
     */
    public final StoppablePropagatorResults propagateUntilStop(
        ITimeBasedState initialState,
        Iterable<?extends StoppingConditionEvaluator> stoppingConditions,
        @Nonnull IntegrationSense propagationDirection,
        boolean shouldItInitialize,
        int maxIntermediateStates,
        ITrackCalculationProgress progress)
    {
        //combine all stopping conditions.
        final ArrayList<StoppingConditionEvaluator> conditions = new ArrayList<StoppingConditionEvaluator>();
        // Extra conditions come first and the propagator's own follow. The order matters because
        // the stop lookup in finalizeResponse falls back to the first entry. At least one
        // condition is required in total.
        if (stoppingConditions != null) {
            ListHelper.addRange(conditions, stoppingConditions);
        }
        conditions.addAll(m_conditions);

        if (conditions.size() == 0) {
            throw new ArgumentException(Localization.getCollectionHasInvalidNumberOfElements(), "conditions");
        }

        // The direction evaluator is fed this run's direction. The constructor allows its
        // parameter to be missing, and the deprecated constructor leaves the evaluator null.
        if (m_directionEval != null) {
            // Force evaluation of the parameterized direction at propagate until stop.
            m_directionEval.evaluate(propagationDirection);
        }

        // State is reset for each run; the saved-state list holds only this run's states.
        m_searchingForStop = true;
        m_savedStates.clear();
        m_initialDirection = propagationDirection;

        // The propagator is initialized, then a zero step is saved as the first result state and
        // made current. The conditions below initialize from that state, so this order must be
        // kept.
        initializePropagator(initialState);

        //propagate time = 0.0 to set things up.
        saveStateAndSetCurrent(takeStep(Duration.getZero(), true));


        // Initialize conditions
        if (shouldItInitialize) {
            for (StoppingConditionEvaluator condition : conditions) {

                condition.initialize(getCurrentState());
                condition.updateStatusForThreshold(getCurrentState());
            }
        }

        // propagate time = 0.0 again without saving the state.
        takeStepAndSaveState(Duration.getZero(), false);


        // The explorer is created after the conditions are set up and after an unsaved zero step.
        // That zero step also sets the previous date to the start date.
        m_explorer = new StoppingConditionJulianDateFunctionExplorer(
            conditions,
            m_initialDirection,
            this,
            progress
        );

        final ArrayList<StoppingConditionEventFoundEventArgs> allEvents = new ArrayList<StoppingConditionEventFoundEventArgs>();
        m_explorer.addStoppingConditionEventFound(new EventHandler<StoppingConditionEventFoundEventArgs>() {
            public void invoke(Object sender, StoppingConditionEventFoundEventArgs e) {
                if (m_anyConditionSatisfiedEvent !=null){
                    m_anyConditionSatisfiedEvent.invoke(e);
                }
                allEvents.add(e);
            }
        });

        // The explorer samples the start date. Events it reports there still reach the
        // definition's handler but are dropped from the results by the clear below.
        m_explorer.stepInteractively(getCurrentDate());

        allEvents.clear();

        // Handle any events from step at time zero.
        m_explorer.setSearchingForStop(true);

        Duration suggestedStep;

        int saveCountdown = maxIntermediateStates;
        while (m_searchingForStop)
        {
            suggestedStep = new Duration();
            // Only INCREASING and DECREASING are handled; any other sense throws.
            switch (m_initialDirection) {
                case INCREASING:
                    suggestedStep = getNextStepIncreasing(getCurrentDate(), conditions, m_initialDirection);
                    break;
                case DECREASING:
                    suggestedStep = getNextStepDecreasing(getCurrentDate(), conditions, m_initialDirection);
                    break;
                default:
                    throw new UnsupportedCaseException();
            }

            // Get the number of currently found conditions.
            int orinalNumberOfFoundConditions = allEvents.size();

            // The sign follows the direction, so a recommended 60 s becomes -60 s when decreasing.
            // This is the step wanted before any event handling, kept for the realignment below.
            Duration previousRecommendedStep = Duration.multiply(getPropagatorsRecommendedStep(), m_initialDirection == IntegrationSense.DECREASING ? -1 : 1);

            // The countdown saves every maxIntermediateStates-th step: with 3, steps 3, 6, 9 and
            // so on are saved, and 1 saves every step. With 0 or less the countdown moves away
            // from zero and never triggers. Then only the initial state, resteps and the forced
            // saves below are kept.
            boolean saveState = --saveCountdown==0;
            if (saveCountdown==0) {
                saveCountdown = maxIntermediateStates;
            }

            takeStepAndSaveState(suggestedStep, saveState);

            Duration actualStep = JulianDate.subtract(getCurrentDate(), getPreviousDate());
            // If events appeared while stepping and the step actually taken differs from the one
            // suggested, the taken step replaces the recommendation, so the realignment measures
            // from it.
            if (allEvents.size() != orinalNumberOfFoundConditions && Duration.notEquals(actualStep, suggestedStep))
            {
                previousRecommendedStep = actualStep;
            }

            if (m_searchingForStop)
            {
                // The explorer may restep the propagator to locate an event, so the actual step is
                // measured again afterwards.
                m_explorer.step(getCurrentDate());
                actualStep = JulianDate.subtract(getCurrentDate(), getPreviousDate());

                // Inside this branch the flag is true, so it simply takes the explorer's value.
                m_searchingForStop = m_searchingForStop ? m_explorer.getSearchingForStop() : m_searchingForStop;

                // Thresholds are refreshed from the state left by the explorer's step.
                for (StoppingConditionEvaluator condition : conditions) {

                        condition.updateStatusForThreshold(getCurrentState());
                }
            }

            // See whether we got any events after explorer.step(...) call.
            // Use step size recommended on the previous iteration to do smart restep
            // if we got the event.
            if (saveCountdown == 1
                && m_explorer.getSearchingForStop()
                && orinalNumberOfFoundConditions != allEvents.size()
                && Duration.notEquals(previousRecommendedStep, actualStep))
            {
                // This runs when the next step is due to be saved, the search goes on, and this
                // iteration produced new events. The event search left the propagator short of
                // where the step recommended before the event would have taken it, so the rest is
                // stepped and saved. For example, a 60 s recommendation cut to 42 s by the event
                // search gives a further saved step of 18 s, back onto the 60 s mark.
                takeStepAndSaveState(Duration.subtract(previousRecommendedStep,actualStep), true);
            }

            if (!m_explorer.getSearchingForStop()) {
                // When the search ends on a step that was not saved, a zero step saves the current
                // state. This is skipped if the current date equals the date of the most recently
                // saved entry. The list is never empty here, because the initial state is always saved.
                if (!saveState && JulianDate.notEquals(getCurrentDate(), m_savedStates.get(m_initialDirection == IntegrationSense.DECREASING ? 0 : m_savedStates.size()-1).getCurrentDate())) {
                    takeStepAndSaveState(Duration.getZero(), true);
                }
            }
        }
        return finalizeResponse(conditions, allEvents, progress);
    }


    ///////////////////////////
    // Protected Methods
    /////////////////////////

    /**
     * Initializes the propagator with the given state.
     */
    public abstract void initializePropagator(ITimeBasedState current);


    /**
     * Step forward or backward in time by the suggested duration.
     * @param suggestion The suggested time step.
     * @param shouldItInitialize Whether the resulting state will be saved.
     */
    public abstract ITimeBasedState takeStep(@Nonnull Duration suggestion, boolean shouldItInitialize);

    /**
     * Re-steps by the suggested duration.
     * The default implementation is to call takeStep.
     * @param suggested The suggested time step.
     */
    protected ITimeBasedState restep(@Nonnull Duration suggested)
    {
        // The default restep is a step flagged to be saved.
        return takeStep(suggested, true);
    }

    /**
     * Gets the step that the propagator recommends taking next.
     * @return The suggested step.
     */
    @Nonnull
    protected abstract Duration getPropagatorsRecommendedStep();

    /**
     * Creates a StoppablePropagatorResults object. Stoppable propagator objects can override this method to store additional information in the returned object.
     * @param stoppingCondition The StoppingConditionEvent that this class stops the propagator at or null if no condition triggered the stop.
     * @param stoppingConditionEvents All of the StoppingConditionEvent's that occurred during this propagation.
     * @param intermediateStates All of the states stored during the integration if intermediate states were to be saved.
     * @param wasCanceled  Whether this propagation was canceled.
     * @return A StoppablePropagatorResults object.
     */
    @Nonnull
    protected StoppablePropagatorResults createStoppedPropagatorResult(StoppingConditionEvent stoppingCondition,
                        List<StoppingConditionEvent> stoppingConditionEvents, List<ITimeBasedState> intermediateStates, boolean wasCanceled)
    {
        return new StoppablePropagatorResults(stoppingCondition, stoppingConditionEvents, intermediateStates, wasCanceled);
    }


    ///////////////////////////
    // Protected Properties
    /////////////////////////

    /**
     * Gets the current state of the propagator.
     */
    public final ITimeBasedState getCurrentState() {
        return currentState;
    }
    protected final void setCurrentState(ITimeBasedState value) {
        currentState = value;
    }
    private ITimeBasedState currentState;


    ///////////////////////////
    // Internal Events
    /////////////////////////

    private final AtomicReference<EventHandler<StoppablePropagatorStepTakenArgs>> StepTaken = new AtomicReference<EventHandler<StoppablePropagatorStepTakenArgs>>();
    /**
     * Event to occur when a step is taken to relieve the subscribers to interact with the propagator.
     */
    public final void addStepTaken(EventHandler<StoppablePropagatorStepTakenArgs> value)    {
        // Retries when another thread changed the handler between the read and the
        // compare-and-set, so concurrent adds and removes are not lost.
        EventHandler<StoppablePropagatorStepTakenArgs> initialValue;
        EventHandler<StoppablePropagatorStepTakenArgs> desiredValue;

        do {
            initialValue = StepTaken.get();
            desiredValue = EventHandler.combine(initialValue, value);
        } while (!StepTaken.compareAndSet(initialValue, desiredValue));
    }
    public final void removeStepTaken(EventHandler<StoppablePropagatorStepTakenArgs> value)    {
        EventHandler<StoppablePropagatorStepTakenArgs> initialValue;
        EventHandler<StoppablePropagatorStepTakenArgs> desiredValue;

        do {
            initialValue = StepTaken.get();
            desiredValue = EventHandler.remove(initialValue, value);
        } while (!StepTaken.compareAndSet(initialValue, desiredValue));
    }

    @Nonnull
    private EvaluatorGroup m_group;

    /**
     * Gets the current date of the propagator.
     * @return Current date
     */
    @Nonnull
    public final JulianDate getCurrentDate() {
        return getCurrentState().getCurrentDate();
    }

    @Nonnull
    public final JulianDate getPreviousDate() {
        return previousDate;
    }
    public final void setPreviousDate(@Nonnull JulianDate value) {
        previousDate = value;
    }
    @Nonnull
    private JulianDate previousDate = new JulianDate();

    /**
     * Gets the StoppingConditions that are currently on this propagator.
     */
    @Nonnull
    public final List<StoppingConditionEvaluator> getStoppingConditionEvaluators()
    {
        //Return a read-only list.
        return Collections.unmodifiableList(m_conditions);
    }

    /**
     * Gets the direction in which the propagator was initially set to propagate.
     */
    @Nonnull
    protected final IntegrationSense getInitialPropagationDirection()
    {
        return m_initialDirection;
    }

    /**
     * Adds stopping conditions at the start and the stop of this propagator's availability,
     * if the availability is not infinite.
     * @param group EvaluatorGroup to which the stopping conditions' evaluators are added.
     */
    protected final void addEndOfAvailabilityStoppingConditions(EvaluatorGroup group)
    {
        // Adds a start and a stop condition only when availability is finite. Each call appends
        // another pair to m_conditions. The pair skips the constructor's duplicate check and stays
        // in place for every later run.
        TimeIntervalCollection propAvail = getAvailabilityIntervals(TimeIntervalCollection.getInfinite());

        if (TimeIntervalCollection.notEquals(propAvail, TimeIntervalCollection.getInfinite()))
        {
            StoppingCondition startOfAvailability = new EpochSecondsStoppingCondition(propAvail.getStart(), propAvail.getStart());
            startOfAvailability.setName(Localization.getStartOfAvailabilityStoppingConditionName());

            StoppingCondition endOfAvailability = new EpochSecondsStoppingCondition(propAvail.getStop(), propAvail.getStop());
            endOfAvailability.setName(Localization.getStopOfAvailabilityStoppingConditionName());

            m_conditions.add(startOfAvailability.getEvaluator(group));
            m_conditions.add(endOfAvailability.getEvaluator(group));
        }
    }

    ///////////////////////////
    // Private Methods
    /////////////////////////

    /**
     * For internal use only!
     *
     * Replaces the last saved state in the results with the given state and makes it the current state.
     *
     * @param replacementState New state to replace the current state in this result listing.
     */
    @Deprecated
        @Internal
        public final void replaceLastStateInResults(ITimeBasedState replacementState) {
        // Make sure to change the internal list, since there should be an item in there.
        int index = 0;
        // The most recently saved state is at the end of the list when increasing and at the front
        // when decreasing, matching saveStateAndSetCurrent. An empty list throws.
        switch (m_initialDirection) {
            case INCREASING:
                index = m_savedStates.size() - 1;
                break;
            case DECREASING:
                index = 0;
                break;
            default:
                throw new UnsupportedCaseException();
        }
        m_savedStates.set(index, replacementState);
        // Also reset the current state
        setCurrentState(replacementState);
    }


    /**
     * Finds the suggested step. If any of the stopping conditions want a time step smaller than what the propagator wants, then the smallest of those will be used.
     * @param current The current date.
     * @param conditions The conditions that want to stop the propagator.
     * @return The suggested time step.
     */
    @Nonnull
    private Duration getNextStepDecreasing(@Nonnull JulianDate current, @Nonnull List<StoppingConditionEvaluator> conditions, @Nonnull IntegrationSense direction)
    {
        Duration suggested = getPropagatorsRecommendedStep();

        // A positive recommendation is negated, days and seconds separately, so the step always
        // runs backward.
        if (suggested.getTotalSeconds() > 0.0)
        {
            // Make sure the step is negative for decreasing propagation.
            suggested = new Duration(-1 * suggested.getDays(), -1.0 * suggested.getSeconds());
        }

        // The time tolerance expressed as a negative step.
        double tolerance = -1.0 * m_timeTolerance.getTotalSeconds();
        for (StoppingConditionEvaluator condition : conditions)
        {
            // Check if the condition wants a time step other than what was recommended by the propagator.
            if (condition.getEnabled() != StoppingConditionEnabled.DISABLED)
            {
                Duration conditionSuggested = condition.getNextSampleSuggestion(current, suggested, getCurrentState(), direction);
                // A condition's suggestion replaces the current one only if it is a shorter
                // backward step and still longer than the tolerance. With -60 s recommended and a
                // 0.1 s tolerance, -5 s is taken but -0.05 s is ignored. Each condition sees the
                // suggestion as narrowed by those before it, so the shortest acceptable step wins.
                // Disabled conditions are skipped.
                if (Duration.lessThan(suggested, conditionSuggested) && conditionSuggested.getTotalSeconds() < tolerance)
                {
                    suggested = conditionSuggested;
                }
            }
        }

        return suggested;
    }

    @Nonnull
    private Duration getNextStepIncreasing(@Nonnull JulianDate current, List<StoppingConditionEvaluator> conditions, @Nonnull IntegrationSense direction)
    {
        Duration suggested = getPropagatorsRecommendedStep();

        // A negative recommendation is negated so the step always runs forward.
        if (suggested.getTotalSeconds() < 0.0)
        {
            // Make sure the step is positive for increasing propagation.
            suggested = new Duration(-1 * suggested.getDays(), -1.0 * suggested.getSeconds());
        }

        for (StoppingConditionEvaluator condition : conditions)
        {
            // Check if the condition wants a time step other than what was recommended by the propagator.
            if (condition.getEnabled() != StoppingConditionEnabled.DISABLED)
            {
                Duration conditionSuggested = condition.getNextSampleSuggestion(current, suggested, getCurrentState(), direction);
                // This mirrors the decreasing case: with 60 s recommended and a 0.1 s tolerance, 5
                // s is taken but 0.05 s is ignored.
                if (Duration.greaterThan(suggested, conditionSuggested) && conditionSuggested.getTotalSeconds() > m_timeTolerance.getTotalSeconds())
                {
                    suggested = conditionSuggested;
                }
            }
        }

        return suggested;
    }

    private void saveStateAndSetCurrent(ITimeBasedState newState)
    {
        // Decreasing runs insert at the front, so m_savedStates is always in increasing time order
        // whichever way the run goes. replaceLastStateInResults and restepAndSaveState rely on
        // this when picking which end of the list to work on.
        switch (m_initialDirection) {
            case INCREASING:
                m_savedStates.add(newState);
                break;
            case DECREASING:
                m_savedStates.add(0, newState);
                break;
            default:
                throw new UnsupportedCaseException();
        }
        // Also reset the current state
        setCurrentState(newState);
    }

    /**
     * For internal use only!  Steps from the previous date again by the provided duration, performing a new call to restep,
     * and saving the resulting state as a part of the class's saved state history.  Saved states at or beyond the
     * earlier (or, when propagating backward, the later) of the current date and the previous date plus the duration
     * are discarded first.
     *
     * @param duration The amount of time to move forward/backward.
     */
    @Deprecated
    @Internal
    public final void restepAndSaveState(@Nonnull Duration duration)
    {
        // A zero duration returns without stepping, saving or raising the step-taken event.
        if (Duration.equals(duration, Duration.getZero())) {
            return;
        }

        // The target of the restep is measured from the previous date, not the current one. For
        // example, previous 0 s, current 60 s and duration 42 s give a target of 42 s. Saved
        // states at 42 s or later are dropped, and the step restarts from the latest state before
        // that.
        JulianDate startingDate = getPreviousDate().add(duration);

        JulianDate closestPastDate = getCurrentDate();

        // recompute the current date pointer
        switch (m_initialDirection) {
            case INCREASING:
                // The cut point is the earlier of target and current date, so a saved state at the
                // current date is always dropped.
                closestPastDate = JulianDate.lessThan(startingDate, closestPastDate) ? startingDate : closestPastDate;

                // Clear out all of the saves after the closest past date.
                for (int i = m_savedStates.size() - 1; i >= 0; --i) {
                    // Going from the end keeps the remaining indices valid while removing. At
                    // least one state before the cut point must remain, or the get below throws.
                    if (JulianDate.greaterThanOrEqual(m_savedStates.get(i).getCurrentDate(), closestPastDate)) {
                        m_savedStates.remove(i);
                    }
                }
                // Also reset the current state
                setCurrentState(m_savedStates.get(m_savedStates.size() - 1));
                break;
            case DECREASING:
                // This mirrors the increasing case: the cut is the later of target and current
                // date. Since the list is in increasing time order, the states to drop are at its
                // front. If every state is dropped, get(0) throws.
                closestPastDate = JulianDate.greaterThan(startingDate, closestPastDate) ? startingDate : closestPastDate;

                // Clear out all of the saves before the closest past date.
                while (!m_savedStates.isEmpty() && JulianDate.lessThanOrEqual(m_savedStates.get(0).getCurrentDate(), closestPastDate)) {
                    m_savedStates.remove(0);
                }
                // Also reset the current state
                setCurrentState(m_savedStates.get(0));
                break;
            default:
                throw new UnsupportedCaseException();
        }

        // step from the past state.
        ITimeBasedState newState = restep(duration);
        saveStateAndSetCurrent(newState);

        // This is raised after the new state is made current, so handlers receive the new state as
        // both the current and the new state, unlike a normal step.
        callStepTakenEvent(newState, PropagationEventTrigger.RESTEP);

    }

    /**
     * For internal use only!
     *
     * A means of acquiring the time tolerance necessary to tell an event handler that they took too big of a step while attempting to stop the propagator.
     * The retrieved value is never negative, but it should be used regardless of direction.  Thus it is either subtracting the value or adding the value
     * depending on how the user is propagating.
     */
    @Deprecated
        @Nonnull
    @Internal
    public final Duration getTimeTolerance() {
        return m_timeTolerance;
    }

    /**
     * Takes a step and saves it when asked; unsaved steps still become current. The previous date
     * is recorded first so that current minus previous gives the step actually taken. Step-taken
     * handlers run before the current state changes, so they see the old state as current and the
     * result as the new one.
     */
    private void takeStepAndSaveState(@Nonnull Duration timeStep, boolean shouldItInitialize)
    {
        // Update the previous date pointer.
        setPreviousDate(getCurrentDate());

        ITimeBasedState newState = takeStep(timeStep, shouldItInitialize);


        // Let them take a look at the object that we are sending.
        callStepTakenEvent(newState, PropagationEventTrigger.NEW_STEP);

        if (shouldItInitialize)
        {
            // Also reset the current state
            saveStateAndSetCurrent(newState);
        }
        else
        {
            setCurrentState(newState);
        }
    }

    /**
     * Builds the results from the collected events. Every event is returned, but only
     * STOP_FUNCTION events decide which condition stopped the run. A pending cancellation gives a
     * result with no stop event, marked as canceled. With no stop event and no cancellation, null
     * is returned.
     */
    private StoppablePropagatorResults finalizeResponse(List<StoppingConditionEvaluator> conditions, @Nonnull List<StoppingConditionEventFoundEventArgs> collectedEvents, @Nullable ITrackCalculationProgress progressObject)
    {
        ArrayList<Map.Entry<Object, StoppingConditionEventFoundEventArgs>> stopConditions = new ArrayList<Map.Entry<Object, StoppingConditionEventFoundEventArgs>>();
        ArrayList<StoppingConditionEvent> stoppingConditionEvents = new ArrayList<StoppingConditionEvent>();

        for (StoppingConditionEventFoundEventArgs condition : collectedEvents) {
            if (condition.getEventFound().getEventBehavior() == StoppingConditionTriggeredBehavior.STOP_FUNCTION) {
                stopConditions.add(
                        new SimpleEntry<Object, StoppingConditionEventFoundEventArgs>(
                        condition.getEventFound().getCondition(), condition));
            }

            // Add the event into the main collection to return.
            stoppingConditionEvents.add(condition.getEventFound());
        }

        StoppablePropagatorResults returnResult = null;
        if (progressObject != null && progressObject.getCancellationPending())
        {
            returnResult = createStoppedPropagatorResult(null, stoppingConditionEvents, m_savedStates, true);
        }
        else 
        {
            // The evaluator is matched by identifier; if none matches, the first combined
            // condition is used. Its value is recomputed at the event state.
            if (stopConditions.size() == 1)
            {
                // There was only one stop event which controlled the stop.  Find it and mark it.
                StoppingConditionEvaluator firstStopCondition = conditions.get(0);
                for (StoppingConditionEvaluator condition : conditions)
                {
                    // Identifiers are compared by reference, not with equals.
                    if (condition.getIdentifier() == stopConditions.get(0).getKey())
                    {
                        firstStopCondition = condition;
                        break;
                    }
                }
                double valueAtCondition = firstStopCondition.getValue(stopConditions.get(0).getValue().getStateAtEvent());

                returnResult = createStoppedPropagatorResult(
                    new StoppingConditionEvent(
                        firstStopCondition.getIdentifier(),
                        valueAtCondition,
                        stopConditions.get(0).getValue().getEventFound().getThresholdUsed(),
                        stopConditions.get(0).getValue().getStateAtEvent(),
                        StoppingConditionTriggeredBehavior.STOP_FUNCTION
                    ),
                    stoppingConditionEvents,
                    m_savedStates,
                    false
                );
            }
            else if (stopConditions.size() > 1)
            {
                // Find the stop condition that happened first according to the integration direction.
                StoppingConditionEvaluator firstStopCondition = conditions.get(0);
                StoppingConditionEventFoundEventArgs firstConditionEvent = stopConditions.get(0).getValue();
                JulianDate interestingDate = new JulianDate();
                // Starting from the far end of time lets the first enabled stop event replace it.
                // The earliest event wins when increasing and the latest when decreasing. Ties
                // keep the event collected first, because the comparisons are strict.
                switch (m_initialDirection) {
                    case INCREASING:
                        interestingDate = JulianDate.getMaxValue();
                        break;
                    case DECREASING:
                        interestingDate = JulianDate.getMinValue();
                        break;
                    default:
                        throw new UnsupportedCaseException();
                }

                for (Map.Entry<Object, StoppingConditionEventFoundEventArgs> stopCondition : stopConditions)
                {
                    StoppingConditionEventFoundEventArgs objectToUse = stopCondition.getValue();
                    ITimeBasedState criticalState = stopCondition.getValue().getStateAtEvent();
                    StoppingConditionEvaluator condition = null;

                    for (StoppingConditionEvaluator c : conditions)
                    {
                        // Only ENABLED conditions count here, while the single-stop case above
                        // matches any condition. If no stop event belongs to an enabled condition,
                        // the defaults set above are used.
                        if (stopCondition.getKey() == c.getIdentifier() && c.getEnabled() == StoppingConditionEnabled.ENABLED)
                        {
                            condition = c;
                            break;
                        }
                    }

                    if (condition != null)
                    {
                        switch (m_initialDirection) {
                            case INCREASING:
                                if (JulianDate.lessThan(criticalState.getCurrentDate(), interestingDate))
                                {
                                    interestingDate = criticalState.getCurrentDate();
                                    firstStopCondition = condition;
                                    firstConditionEvent = objectToUse;
                                }
                                break;
                            case DECREASING:
                                if (JulianDate.greaterThan(criticalState.getCurrentDate(), interestingDate))
                                {
                                    interestingDate = criticalState.getCurrentDate();
                                    firstStopCondition = condition;
                                    firstConditionEvent = objectToUse;
                                }
                                break;
                            default:
                                throw new UnsupportedCaseException();
                        }
                    }
                }

                // Now make the stopping condition stuff
                double conditionSatisfactionValue = firstStopCondition.getValue(firstConditionEvent.getStateAtEvent());

                returnResult = createStoppedPropagatorResult(
                    new StoppingConditionEvent(
                        firstStopCondition.getIdentifier(),
                        conditionSatisfactionValue,
                        firstConditionEvent.getEventFound().getThresholdUsed(),
                        firstConditionEvent.getStateAtEvent(),
                        StoppingConditionTriggeredBehavior.STOP_FUNCTION
                    ),
                    stoppingConditionEvents,
                    m_savedStates,
                    false
                );
            }

        }

        return returnResult;
    }

    private void callStepTakenEvent(ITimeBasedState newState, @Nonnull PropagationEventTrigger triggerType)
    {
        // The handler is read once, so a concurrent removal cannot clear it between the check and
        // the call.
        EventHandler<StoppablePropagatorStepTakenArgs> handler = StepTaken.get();
        if (handler != null)
        {
            handler.invoke(this, new StoppablePropagatorStepTakenArgs(getCurrentState(), newState, triggerType));
        }
    }

    // Saved states.
    @Nonnull
    private ArrayList<ITimeBasedState> m_savedStates = new ArrayList<>();

    @Nonnull
    private ArrayList<StoppingConditionEvaluator> m_conditions;
    @Nonnull
    private ArrayList<StateElementAdapter> m_adapters;

    // Internal Events
    private Action1<StoppingConditionEventFoundEventArgs> m_anyConditionSatisfiedEvent;

    private ParameterizedValueEvaluator1<IntegrationSense, IntegrationSense> m_directionEval;

    // Whether this instance has been disposed.
    private boolean m_isDisposed;

    // Explorer pointer
    private StoppingConditionJulianDateFunctionExplorer m_explorer;

    // pointer reference for if we're still searching for the stop or not.
    private boolean m_searchingForStop = true;

    // Direction
    @Nonnull
    private IntegrationSense m_initialDirection = IntegrationSense.getDefault();

    @Nonnull
    private Duration m_timeTolerance = new Duration();
}
