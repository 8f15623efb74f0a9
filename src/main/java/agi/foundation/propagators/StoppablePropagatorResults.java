package agi.foundation.propagators;

import agi.foundation.compatibility.ListHelper;
import agi.foundation.coordinates.ITimeBasedState;
import agi.foundation.stoppingconditions.StoppingCondition;
import agi.foundation.stoppingconditions.StoppingConditionEvent;
import agi.foundation.time.JulianDate;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;

/**
 * Represents the results of a propagation with stopping conditions.
 * This propagator returns a list of {@link #getPropagatedStates()}, the {@link #getEventThatStoppedPropagator()} and
 * the reason for stopping as a {@link #getConditionStoppedOn()}.
 */
public class StoppablePropagatorResults
{
    /**
     * Initializes a new instance of the <see cref="StoppablePropagatorResults"/> class.
     * @param eventThatStoppedPropagator The stopping condition that caused the propagation to stop.
     * @param propagatedStates States propagated by the propagator.
     * @param aborted Indicates if the propagation was aborted due to a stopping condition.
     */
    public StoppablePropagatorResults(StoppingConditionEvent eventThatStoppedPropagator, List<StoppingConditionEvent> detectedEvents, Iterable<? extends ITimeBasedState> propagatedStates, boolean aborted)
    {
        // propagatedStates may be any Iterable; it is stored as an ArrayList. The detected events
        // list is kept as given.
        m_propagatedStates = ListHelper.create(propagatedStates);
        m_eventThatStoppedPropagation = eventThatStoppedPropagator;
        m_aborted = aborted;
        m_detectedEvents = detectedEvents;
    }

    /**
     * Gets the detected event between the start and stop time of the propagation.
     */
    public final List<StoppingConditionEvent> getDetectedEvents()
    {
        return m_detectedEvents;
    }

    private List<StoppingConditionEvent> m_detectedEvents;

    /**
     * Gets a date corresponding to the end of the last successful propagation step.
     */
    @Nonnull
    public final JulianDate getFinalDate()
    {
        // Taken from the stopping event's state, not from the last propagated state.
        return getFinalState().getCurrentDate();
    }

    /**
     * Gets the value returned by the stopping condition that triggered the abort.
     */
    public final double getValueOfConditionThatStopped()
    {
        // This and the other accessors that read the stopping event require it to be non-null.
        return m_eventThatStoppedPropagation.getValueOfCondition();
    }

    /**
     * Gets which stopping condition aborted the propagation.
     */
    public final StoppingCondition getConditionStoppedOn()
    {
        return m_eventThatStoppedPropagation.getCondition();
    }

    /**
     * Gets whether or not the propagation was aborted.
     */
    public final boolean getAborted()
    {
        return m_aborted;
    }

    private boolean m_aborted;

    /**
     * Gets the final propagated state.
     */
    public final ITimeBasedState getFinalState()
    {
        // The state recorded at the stopping event, which may lie between propagated steps.
        return m_eventThatStoppedPropagation.getStateOfEvent();
    }

    /**
     * Gets a list containing all states propagated by the propagator during a stopping condition event search.
     */
    public final ArrayList<ITimeBasedState> getPropagatedStates()
    {
        return m_propagatedStates;
    }

    private ArrayList<ITimeBasedState> m_propagatedStates;

    /**
     * Gets the stopping condition event that terminated a propagation.
     */
    public final StoppingConditionEvent getEventThatStoppedPropagator()
    {
        return m_eventThatStoppedPropagation;
    }

    private StoppingConditionEvent m_eventThatStoppedPropagation;
}
