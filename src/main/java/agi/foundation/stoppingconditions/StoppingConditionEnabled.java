package agi.foundation.stoppingconditions;

import agi.foundation.compatibility.Enumeration;

import javax.annotation.Nonnull;

/**
 * Enumeration controlling how disabled stopping conditions get evaluated.
 * <para>
 * If <code>ENABLED</code>, stopping conditions and their constraints show up in event array results, and StoppingConditionEventFound is called for them.
 * </para><para>
 * If <code>DISABLED_BUT_STILL_FIND_EVENTS</code>, their constraints and their function value events show up in event array results but their stop types are ignored, 
 * i.e. they can never raise the stop-the-propagator signal, and StoppingConditionEventFound is not called for them.
 * </para><para>
 * If <code>DISABLED</code>, neither their constraints nor their callback functions are called, and StoppingConditionEventFound is not called for them.
 * </para>
 */
public enum StoppingConditionEnabled implements Enumeration
{
    /**
     * If <code>ENABLED</code>, stopping conditions and their constraints show up in event array results, and StoppingConditionEventFound is called for them.
     */
    ENABLED(0),

    /**
     * If <code>DISABLED_BUT_STILL_FIND_EVENTS</code>, their constraints and their function value events show up in event array results but their stop types are ignored, 
     * i.e. they can never raise the stop-the-propagator signal, and StoppingConditionEventFound is not called for them.
     */
    DISABLED_BUT_STILL_FIND_EVENTS(1),

    /**
     * If <code>DISABLED</code>, neither their constraints nor their callback functions are called, and StoppingConditionEventFound is not called for them.
     */
    DISABLED(2);

    /**
     * These numbers are what getFromValue maps back from, so a new constant needs a matching case
     * there.
     */
    private StoppingConditionEnabled(int value)
    {
        this.value = value;
    }
    
    public int getValue()
    {
        return value;
    }
    
    @Nonnull
    public static StoppingConditionEnabled getFromValue(int value)
    {
        // Inverse of getValue: 0, 1 and 2 map back to their constants, and any other integer
        // throws IllegalArgumentException.
        switch (value)
        {
            case 0:
                return StoppingConditionEnabled.ENABLED;
            case 1:
                return StoppingConditionEnabled.DISABLED_BUT_STILL_FIND_EVENTS;
            case 2:
                return StoppingConditionEnabled.DISABLED;
            default:
                throw new IllegalArgumentException("Undefined enum value.");
        }
    }
    
    /**
     * ENABLED is also the value a StoppingConditionEvaluator holds before its constructor copies
     * the definition's setting.
     */
    @Nonnull
    public static StoppingConditionEnabled getDefault()
    {
        return StoppingConditionEnabled.ENABLED;
    }
    
    private final int value;
}
