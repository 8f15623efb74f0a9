package agi.foundation.stoppingconditions;

import agi.foundation.coordinates.ITimeBasedState;
import agi.foundation.time.JulianDate;

import javax.annotation.Nonnull;

/**
 * Represents a Stopping Condition Event.
 */
public class StoppingConditionEvent
{
    /**
     * Initializes a new instance of StoppingConditionEvent.
     * @param stoppingConditionDefinition The Stopping Condition that just triggered.
     * @param currentValOfCondition The value of the condition.
     * @param thresholdUsed The threshold used in the decision.
     * @param stateAtEvent The time based state at the event.
     * @param triggerResult The operation returned by the Stopping Condition.
     */
    public StoppingConditionEvent(StoppingCondition stoppingConditionDefinition, double currentValOfCondition, double thresholdUsed, ITimeBasedState stateAtEvent, @Nonnull StoppingConditionTriggeredBehavior triggerResult)
    {
        // No argument is checked. A null state is only noticed when getDateOfEvent dereferences
        // it.
        m_condition = stoppingConditionDefinition;
        m_valueOfCondition = currentValOfCondition;
        m_stateOfEvent = stateAtEvent;
        m_eventBehavior = triggerResult;
        m_thresholdUsed = thresholdUsed;
    }

    // Public Properties

    /**
     * The date when the event occurred.
     */
    @Nonnull
    public final JulianDate getDateOfEvent()
    {
        // The date is not stored separately; it is read from the state's current date on each
        // call.
        return m_stateOfEvent.getCurrentDate();
    }


    /**
     * The Stopping Condition that triggered the event.
     */
    public final StoppingCondition getCondition()
    {
        return m_condition;
    }


    /**
     * Gets the value of the condition at the time of this event; basically, the current function value.
     */
    public final double getValueOfCondition()
    {
        return m_valueOfCondition;
    }


    /**
     * The threshold used in the decision.
     */
    public final double getThresholdUsed()
    {
        return m_thresholdUsed;
    }


    /**
     * The time based state at the event.
     */
    public final ITimeBasedState getStateOfEvent()
    {
        return m_stateOfEvent;
    }


    /**
     * The behavior returned from the condition.
     * Can be set by event subscribers to change the behavior.
     */
    @Nonnull
    public final StoppingConditionTriggeredBehavior getEventBehavior()
    {
        return m_eventBehavior;
    }
    
    /**
     * The only mutable property, so that event subscribers can override the behavior the condition
     * returned.
     */
    public final void setEventBehavior(@Nonnull StoppingConditionTriggeredBehavior value)
    {
        m_eventBehavior = value;
    }

    // Private Data
    
    private StoppingCondition m_condition;
    private double m_valueOfCondition;
    private double m_thresholdUsed;
    private ITimeBasedState m_stateOfEvent;
    /**
     * This initializer is always overwritten by the constructor's triggerResult.
     */
    @Nonnull
    private StoppingConditionTriggeredBehavior m_eventBehavior = StoppingConditionTriggeredBehavior.getDefault();
}
