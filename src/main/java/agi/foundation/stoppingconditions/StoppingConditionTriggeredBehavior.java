package agi.foundation.stoppingconditions;

import agi.foundation.compatibility.Enumeration;

import javax.annotation.Nonnull;

/**
 * Result a StoppingTriggeredCallback returns to say what happens after an event. The numbers 0 to
 * 3 round-trip through getFromValue.
 */
public enum StoppingConditionTriggeredBehavior implements Enumeration
{
    /**
     * Indicates that the function execution should stop.
     */
    STOP_FUNCTION(0),

    /**
     * Indicates that the function execution should continue to the next event.
     */
    CONTINUE_TO_NEXT_EVENT(1),

    /**
     * Indicates that the function execution should continue and the event counter should be reset.
     */
    CONTINUE_AND_RESET_COUNTER(2),

    /**
     * Indicates that the default behavior should be taken.
     */
    DEFAULT_BEHAVIOR(3);

    private StoppingConditionTriggeredBehavior(int value)
    {
        this.value = value;
    }
    
    public int getValue()
    {
        return value;
    }
    
    @Nonnull
    public static StoppingConditionTriggeredBehavior getFromValue(int value)
    {
        // Inverse of getValue; any integer outside 0 to 3 throws IllegalArgumentException.
        switch (value)
        {
            case 0:
                return StoppingConditionTriggeredBehavior.STOP_FUNCTION;
            case 1:
                return StoppingConditionTriggeredBehavior.CONTINUE_TO_NEXT_EVENT;
            case 2:
                return StoppingConditionTriggeredBehavior.CONTINUE_AND_RESET_COUNTER;
            case 3:
                return StoppingConditionTriggeredBehavior.DEFAULT_BEHAVIOR;
            default:
                throw new IllegalArgumentException("Undefined enum value.");
        }
    }
    
    @Nonnull
    public static StoppingConditionTriggeredBehavior getDefault()
    {
        // STOP_FUNCTION is also what a StoppingConditionEvent holds before its constructor assigns
        // the real behavior.
        return StoppingConditionTriggeredBehavior.STOP_FUNCTION;
    }
    
    private final int value;
}
