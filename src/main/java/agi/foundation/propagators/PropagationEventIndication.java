package agi.foundation.propagators;

import agi.foundation.compatibility.Enumeration;

import javax.annotation.Nonnull;

/**
 * The outcome that the propagator should follow when an event occurs.
 */
public enum PropagationEventIndication implements Enumeration {    
    /**
     * Keep propagating as usual.
     */
    CONTINUE_PROPAGATION(0),
    /**
     * Stop propagating just after this step.
     */
    STOP_PROPAGATION_AFTER_STEP(1);

    /**
     * Initializes a new instance of this type.
     * @param value The value.
     */
    PropagationEventIndication(int value) {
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
    public static PropagationEventIndication getFromValue(int value) {
        // These cases must match the numbers passed to the constructors. Any other integer throws
        // rather than mapping to a default.
        switch (value)
        {
            case 0: return PropagationEventIndication.CONTINUE_PROPAGATION;
            case 1: return PropagationEventIndication.STOP_PROPAGATION_AFTER_STEP;
            default: throw new IllegalArgumentException("Undefined enum value.");
        }
    }

    /**
     * Gets the default of this type.
     * @return An instance of this type.
     */
    @Nonnull
    public static PropagationEventIndication getDefault() {
        // This matches the indication PropagationEventArgs starts with.
        return CONTINUE_PROPAGATION;
    }

    /**
     * The value.
     */
    private final int value;
}
