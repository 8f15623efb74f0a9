package agi.foundation.coordinates;

import agi.foundation.compatibility.Enumeration;

import javax.annotation.Nonnull;

/**
 * Identifies one of the three axes of a set of rectangular coordinates.
 */
public enum AxisIndicator implements Enumeration
{
    /**
     * The first (X) axis.
     */
    FIRST(1),

    /**
     * The second (Y) axis.
     */
    SECOND(2),

    /**
     * The third (Z) axis.
     */
    THIRD(3);

    private final int value;

    private AxisIndicator(int value)
    {
        this.value = value;
    }

    /**
     * Gets the integer value of this constant: 1, 2 or 3.
     * @return The value.
     */
    public int getValue()
    {
        return value;
    }

    /**
     * Gets the constant with the given integer value.
     * @param value The value: 1, 2 or 3.
     * @return The constant.
     */
    @Nonnull
    public static AxisIndicator getFromValue(int value)
    {
        switch (value)
        {
            case 1:
                return FIRST;
            case 2:
                return SECOND;
            case 3:
                return THIRD;
            default:
                throw new IllegalArgumentException("Undefined enum value.");
        }
    }
}
