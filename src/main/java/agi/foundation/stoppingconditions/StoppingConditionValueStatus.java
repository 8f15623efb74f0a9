package agi.foundation.stoppingconditions;

import agi.foundation.compatibility.Enumeration;

import javax.annotation.Nonnull;

/**
 * Enumeration describing whether the current Stopping Condition has a valid current value, and if so what the status of the value is
 * relative to the threshold that the Stopping Condition is monitoring.
 */
public enum StoppingConditionValueStatus implements Enumeration
{
    /**
     * The current value of this Stopping Condition is above the threshold.
     */
    ABOVE_THRESHOLD(0),

    /**
     * The current value of this Stopping Condition is at or within tolerance of the threshold.
     */
    AT_THRESHOLD(1),

    /**
     * The current value of this Stopping Condition is below the threshold.
     */
    BELOW_THRESHOLD(2),

    /**
     * No value has been computed for this Stopping Condition, so no value is available.
     */
    NOT_COMPUTED(3);

    /**
     * These numbers are what getFromValue maps back from, so a new constant needs a matching case
     * there.
     */
    private StoppingConditionValueStatus(int value)
    {
        this.value = value;
    }
    
    public int getValue()
    {
        return value;
    }
    
    @Nonnull
    public static StoppingConditionValueStatus getFromValue(int value)
    {
        // Inverse of getValue; any integer outside 0 to 3 throws IllegalArgumentException.
        switch (value)
        {
            case 0:
                return StoppingConditionValueStatus.ABOVE_THRESHOLD;
            case 1:
                return StoppingConditionValueStatus.AT_THRESHOLD;
            case 2:
                return StoppingConditionValueStatus.BELOW_THRESHOLD;
            case 3:
                return StoppingConditionValueStatus.NOT_COMPUTED;
            default:
                throw new IllegalArgumentException("Undefined enum value.");
        }
    }
    
    @Nonnull
    public static StoppingConditionValueStatus getDefault()
    {
        // This is ABOVE_THRESHOLD, not NOT_COMPUTED. Use NOT_COMPUTED explicitly to mean that no
        // value has been computed, as StoppingConditionEvaluator does.
        return StoppingConditionValueStatus.ABOVE_THRESHOLD;
    }
    
    private final int value;
}
