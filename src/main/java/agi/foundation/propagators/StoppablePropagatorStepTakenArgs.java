package agi.foundation.propagators;

import agi.foundation.compatibility.EventArgs;
import agi.foundation.coordinates.ITimeBasedState;

import javax.annotation.Nonnull;

/**
 * Reports information about the propagation of an object's state at a given point in time.
 */
public class StoppablePropagatorStepTakenArgs extends EventArgs {
    /**
     * Initializes a new instance of StoppablePropagatorStepTakenArgs.
     *
     * @param previousState The state at the previous point in time.
     * @param currentState The state at the current point in time.
     * @param trigger The system that triggered this propagation event.
     *
     * @see PropagationEventTrigger
     */
    public StoppablePropagatorStepTakenArgs(final ITimeBasedState previousState, final ITimeBasedState currentState, @Nonnull PropagationEventTrigger trigger) {
        // Both states are stored as given. Neither is checked for null, and nothing here checks
        // that the previous state comes before the current one.
        m_currentState = currentState;
        m_previousState = previousState;
        m_trigger = trigger;
    }

    /**
     * Gets the propagated state of an object at some date and time that precedes the getCurrentState value.
     *
     * @see ITimeBasedState
     * @see #getCurrentState
     */
    public final ITimeBasedState getPreviousState() {
        return m_previousState;
    }

    /**
     * Gets the propagated state of an object at some date and time.
     *
     * @see ITimeBasedState
     */
    public final ITimeBasedState getCurrentState() {
        return m_currentState;
    }

    /**
     * Gets the system that triggered this propagation event.
     *
     * @see PropagationEventTrigger
     */
    @Nonnull
    public final PropagationEventTrigger getTrigger() {
        return m_trigger;
    }

    /**
     * These fields are set only in the constructor and have no setters, so callers can only read
     * the step's states and trigger.
     */
    private ITimeBasedState m_previousState;

    private ITimeBasedState m_currentState;

    @Nonnull
    private PropagationEventTrigger m_trigger = PropagationEventTrigger.getDefault();
}
