/*
 * Defines the two time orderings, FORWARDS and REVERSE, each with a fixed integer code that
 * getValue returns and getFromValue maps back to the constant.
 */
package agi.foundation.propagators;

import agi.foundation.compatibility.Enumeration;

import javax.annotation.Nonnull;

/**
 Sorting format.
*/
public enum SortingFormat implements Enumeration
{
    /**
     Forwards in time.
    */
    FORWARDS(0),
    /**
     Backwards in time.
    */
    REVERSE(1);

    private SortingFormat(int value) {
        this.value = value;
    }

    public int getValue()
    {
        return value;
    }

    @Nonnull
    public static SortingFormat getFromValue(int value)
    {
        switch (value)
        {
            case 0:
                return FORWARDS;
            case 1:
                return REVERSE;
            default:
                // Any code other than 0 or 1 is rejected, not replaced by the default; for
                // example, getFromValue(2) throws.
                throw new IllegalArgumentException("Undefined enum value.");
        }
    }

    @Nonnull
    public static SortingFormat getDefault()
    {
        return FORWARDS;
    }

    private final int value;
}
