package agi.foundation.coordinates;

import agi.foundation.compatibility.Enumeration;

/**
 * Selects one coordinate of a {@link Cartesian}.
 */
public enum CartesianElement implements Enumeration
{
    /**
     * The X coordinate.
     */
    X(0),

    /**
     * The Y coordinate.
     */
    Y(1),

    /**
     * The Z coordinate.
     */
    Z(2);

    private final int value;

    private CartesianElement(int value)
    {
        this.value = value;
    }

    /**
     * Gets the integer value of this constant.
     * @return The value.
     */
    public int getValue()
    {
        return value;
    }
}
