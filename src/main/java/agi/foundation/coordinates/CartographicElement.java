package agi.foundation.coordinates;

import agi.foundation.compatibility.Enumeration;

import javax.annotation.Nonnull;

/**
 * Selects one coordinate of a {@link Cartographic}.
 */
public enum CartographicElement implements Enumeration
{
    /**
     * The longitude.
     */
    LONGITUDE(0),

    /**
     * The latitude.
     */
    LATITUDE(1),

    /**
     * The height.
     */
    HEIGHT(2);

    private final int value;

    private CartographicElement(int value)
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
     * Gets the default constant, LONGITUDE.
     * @return The default.
     */
    @Nonnull
    public static CartographicElement getDefault()
    {
        return LONGITUDE;
    }
}
