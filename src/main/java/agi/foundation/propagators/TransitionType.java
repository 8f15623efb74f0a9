package agi.foundation.propagators;

import agi.foundation.compatibility.Enumeration;

import javax.annotation.Nonnull;

/**
 * Specifies the time span at which a state transition occurs.
 *
 */
public enum TransitionType implements Enumeration {
    /**
     * One transition per epoch.
     */
    EPOCH_TRANSITION(0),

    /**
     * One transition per epoch-step (or, partial step).
     */
    PIECEWISE_TRANSITION(1);
    /**
     * @param value Specify an int to use as the enumeration value
     */
    TransitionType(int value) {
        this.value = value;
    }
    /**
     * Returns the value of the enumerated type
     */
    public int getValue() {
        return value;
    }
    /**
     * Returns the symbol referenced by 'value'
     *
     * @param value The specified enumerator value
     */
    @Nonnull
    public static TransitionType getFromValue(int value)
    {
        // This switch must list the same values passed to each constant's constructor. A new
        // constant needs a new case here, or its stored value cannot be read back.
        switch (value)
        {
            case 0:
                return EPOCH_TRANSITION;
            case 1:
                return PIECEWISE_TRANSITION;
        }
        // Any value other than 0 or 1, such as -1 or 2, ends up here.
        throw new IllegalArgumentException("Undefined enum value.");
    }


    /**
     * Returns the default value for the enumeration, which is the
     * first value.
     */
    @Nonnull
    public static TransitionType getDefault()
    {
        // This is the first constant, whose stored value is 0.
        return EPOCH_TRANSITION;
    }
    private final int value;
}
