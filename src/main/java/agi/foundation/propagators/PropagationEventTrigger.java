package agi.foundation.propagators;

import agi.foundation.compatibility.Enumeration;

import javax.annotation.Nonnull;

/**
 * Indicates the last step taken by the propagator.
 */
public enum PropagationEventTrigger implements Enumeration {
    /**
     * Indicates the event occurred after a new step.
     */
    NEW_STEP(0),
    /**
     * Indicates the event occurred after a re-step.
     */
    RESTEP(1);

    /**
     * Initializes a new instance of this class.
     * @param value The value.
     */
    PropagationEventTrigger(int value) {
        this.value = value;
    }

    /**
     * Gets the value.
     * @return An integer.
     */
    public int getValue() {
        return value;
    }

    /**
     * Converts the given value to an instance of this type.
     * @param value The value.
     * @return An instance of this type.
     */
    @Nonnull
    public static PropagationEventTrigger getFromValue(int value) {
        // These cases must match the numbers passed to the constructors. Any other integer throws
        // rather than mapping to a default.
        switch (value) {
            case 0: return PropagationEventTrigger.NEW_STEP;
            case 1: return PropagationEventTrigger.RESTEP;
            default: throw new IllegalArgumentException("Undefined enum value.");
        }
    }

    /**
     * Gets the default of this type.
     * @return An instance of this type.
     */
    @Nonnull
    public static PropagationEventTrigger getDefault() {
        // PropagationEventArgs fields start from this value until the constructor sets the real
        // trigger.
        return NEW_STEP;
    }

    /**
     * The value.
     */
    private final int value;
}
