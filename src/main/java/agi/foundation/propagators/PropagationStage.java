package agi.foundation.propagators;

import agi.foundation.compatibility.Enumeration;

import javax.annotation.Nonnull;

/**
 * Describes where an object participating in propagation could be in
 * the update sequence.
 */
public enum PropagationStage implements Enumeration {
    /**
     * Updates just prior to a step.  Because the changes that occur are
     * in the past, the calling object will have evaluators configured for
     * performance rather than accuracy.
     */
    UPDATE_PRIOR_TO_STEP(0),
    /**
     * Updates at a provisional after-step time.  Because the changes that
     * occur represent future states, the calling object will have evaluators
     * configured for accuracy rather than performance.
     */
    PROPAGATION_STEP(1),
    /**
     * Updates at an after-step time.  Because the changes that occur are fixed as
     * the actual step taken, the calling object will have evaluators configured for
     * performance rather than accuracy.
     */
    CORRECTION_AFTER_STEP(2),
    /**
     * An indication that the object is outside of propagation updates.  This case can
     * occur before the first step has been taken if the user directly changes the state of
     * an object, for example.
     */
    OUTSIDE_OF_PROPAGATION(3);

    /**
     * Initializes a new instance of this type.
     * @param value The value.
     */
    PropagationStage(int value) {
        // The numbers run contiguously from 0 to 3 and must match the cases in getFromValue.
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
    public static PropagationStage getFromValue(int value) {
        // Each case must match a constructor number. Any other integer throws instead of falling
        // back to the default.
        switch (value) {
            case 0: return PropagationStage.UPDATE_PRIOR_TO_STEP;
            case 1: return PropagationStage.PROPAGATION_STEP;
            case 2: return PropagationStage.CORRECTION_AFTER_STEP;
            case 3: return PropagationStage.OUTSIDE_OF_PROPAGATION;
            default: throw new IllegalArgumentException("Undefined enum value.");
        }
    }

    /**
     * Gets the default of this type.
     * @return An instance of this type.
     */
    @Nonnull
    public static PropagationStage getDefault() {
        // The default is the before-step stage, not OUTSIDE_OF_PROPAGATION, so an unset stage
        // reads as UPDATE_PRIOR_TO_STEP.
        return UPDATE_PRIOR_TO_STEP;
    }

    /**
     * The value.
     */
    private final int value;
}
