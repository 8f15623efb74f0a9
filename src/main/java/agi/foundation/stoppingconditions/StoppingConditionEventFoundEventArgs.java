package agi.foundation.stoppingconditions;

import agi.foundation.compatibility.EventArgs;
import agi.foundation.coordinates.ITimeBasedState;

/**
 * The EventArgs received when a stopping condition event is found.
 * <p>
 * The primary property is EventFound.
 * </p>
 * 
 * @see StoppingCondition
 */
public class StoppingConditionEventFoundEventArgs extends EventArgs
{
    /**
     * Initializes a new instance of StoppingConditionEventFoundEventArgs.
     * @param eventFound The stopping condition event that was found.
     */
    public StoppingConditionEventFoundEventArgs(StoppingConditionEvent eventFound)
    {
    	// The event is held by reference, so a subscriber calling setEventBehavior through
    	// getEventFound changes the same event the caller holds.
    	m_event = eventFound;
    }

    // Public Properties
    
    /**
     * Gets the Stopping Condition event that was just located.
     */
    public final StoppingConditionEvent getEventFound()
    {
        return m_event;
    }

    /**
     * Gets the state at the time of the event found.
     */
    public final ITimeBasedState getStateAtEvent()
    {
        // Throws NullPointerException if the args were built with a null event.
        return getEventFound().getStateOfEvent();
    }
    
    private StoppingConditionEvent m_event;
}
