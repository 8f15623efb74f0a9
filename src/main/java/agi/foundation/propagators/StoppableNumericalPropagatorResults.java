package agi.foundation.propagators;

import agi.foundation.coordinates.ITimeBasedState;
import agi.foundation.stoppingconditions.StoppingConditionEvent;

import java.util.List;

/**
 * Represents the results of a propagation with stopping conditions.
 * This propagator returns a list of {@link #getPropagatedStates()}, the {@link #getEventThatStoppedPropagator()} and
 * the reason for stopping as a {@link #getConditionStoppedOn()}.
 */
public class StoppableNumericalPropagatorResults extends StoppablePropagatorResults
{
    /**
     * Initializes a new instance of the <see cref="StoppableNumericalPropagatorResults"/> class.
     * @param eventThatStoppedPropagator The stopping condition that caused the propagation to stop.
     * @param propagatedStates States propagated by the propagator.
     * @param finalHistory History of the numerical propagator during the propagation.
     * @param aborted Indicates if the propagation was aborted due to a stopping condition.
     */
    public StoppableNumericalPropagatorResults(StoppingConditionEvent eventThatStoppedPropagator, List<StoppingConditionEvent> detectedEvents, List<ITimeBasedState> propagatedStates, NumericalPropagationStateHistory finalHistory, boolean aborted)
    {
        // Forwards everything except the history to the base results.
        super(eventThatStoppedPropagator, detectedEvents, propagatedStates, aborted);
        setPropagationHistory(finalHistory);
    }

    /**
     * Gets the numerical state history of this propagator at the stopping condition.
     */
    public final NumericalPropagationStateHistory getPropagationHistory()
    {
        return propagationHistory;
    }

    private final void setPropagationHistory(NumericalPropagationStateHistory value)
    {
        propagationHistory = value;
    }

    private NumericalPropagationStateHistory propagationHistory;
}
