package agi.foundation.stoppingconditions;

import agi.foundation.compatibility.Enumeration;

import javax.annotation.Nonnull;

/** The ranges over which circular values are computed. */
public enum CircularRange implements Enumeration
{
    /** Values are not circular. */
    NOT_CIRCULAR(0),
    /** Values are in the range {@code [0,2*Pi]}. */
    ZERO_TO_TWO_PI(1),
    /** Values are in the range {@code [-Pi,Pi]}. */
    NEGATIVE_PI_TO_PI(2);

    private final int value;

    private CircularRange(int value)
    {
        this.value = value;
    }

    public int getValue()
    {
        return value;
    }

    /**
     * This is the inverse of getValue. Any value other than 0, 1 or 2 throws
     * IllegalArgumentException.
     */
    @Nonnull
    public static CircularRange getFromValue(int value)
    {
        switch (value)
        {
            case 0:
                return NOT_CIRCULAR;
            case 1:
                return ZERO_TO_TWO_PI;
            case 2:
                return NEGATIVE_PI_TO_PI;
            default:
                throw new IllegalArgumentException("Undefined enum value.");
        }
    }

    /**
     * The default instance of the CircularRange enumeration type.
     *
     * @return The default instance.
     */
    @Nonnull
    public static CircularRange getDefault()
    {
        // The default is NOT_CIRCULAR, whose value is 0.
        return NOT_CIRCULAR;
    }
}
