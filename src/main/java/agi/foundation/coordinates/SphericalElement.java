package agi.foundation.coordinates;

import agi.foundation.compatibility.Enumeration;

import javax.annotation.Nonnull;

/**
 * Selects one coordinate of a set of spherical coordinates.
 */
public enum SphericalElement implements Enumeration
{
    /**
     * The clock angle, measured in the XY plane from the X axis toward the Y axis.
     */
    CLOCK(0),

    /**
     * The cone angle, measured from the Z axis.
     */
    CONE(1),

    /**
     * The length of the vector.
     */
    MAGNITUDE(2);

    private final int value;

    private SphericalElement(int value)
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
     * Gets the default constant, CLOCK.
     * @return The default.
     */
    @Nonnull
    public static SphericalElement getDefault()
    {
        return CLOCK;
    }
}
