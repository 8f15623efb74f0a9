package agi.foundation.propagators;

import agi.foundation.compatibility.Enumeration;

import javax.annotation.Nonnull;

/**
 * Describes whether the solution path taken by the propagator is less than 180 degrees (the shorter path) or greater than 180 degrees (the longer path).
 */
public enum LambertPathType implements Enumeration
{
    /**
     * Short path travel less than 180 degrees.
     */
    SHORT_PATH(0),
    /**
     * Long path travel greater than 180 degrees through 360 degrees.
     */
    LONG_PATH(1);

    /**
     * The integer value is fixed per constant, so getFromValue must stay in step with it.
     */
    private LambertPathType(int value)
    {
        this.value = value;
    }

    /**
     * Gets the integer value associated with this enumeration value.
     */
    public int getValue()
    {
        return value;
    }

    /**
     * Gets an enumeration value from an integer.
     *
     * @param value The integer value.
     * @postcondition result != null
     */
    @Nonnull
    public static LambertPathType getFromValue(int value)
    {
        // Maps only 0 and 1. Any other value throws rather than falling back to a default.
        switch (value)
        {
            case 0:
                return SHORT_PATH;
            case 1:
                return LONG_PATH;
        }

        throw new IllegalArgumentException("Undefined enum value.");
    }

    private final int value;

    /**
     * Gets the default value of this enumeration value.
     * @postcondition result != null
     */
    @Nonnull
    public static LambertPathType getDefault()
    {
        // SHORT_PATH is the default, which matches value 0.
        return SHORT_PATH;
    }
}
