package agi.foundation.coordinates;

import agi.foundation.compatibility.Enumeration;

import javax.annotation.Nonnull;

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

    /**
     * Gets the constant with the given integer value.
     * @param value The value.
     * @return The constant.
     */
    @Nonnull
    public static CartesianElement getFromValue(int value)
    {
        switch (value)
        {
            case 0:
                return X;
            case 1:
                return Y;
            case 2:
                return Z;
            default:
                throw new IllegalArgumentException("Undefined enum value.");
        }
    }
}
