package agi.foundation.coordinates;

import agi.foundation.compatibility.Enumeration;

import javax.annotation.Nonnull;

/**
 * The direction of motion along an orbit relative to the rotation of the central body.
 */
public enum OrbitDirectionType implements Enumeration
{
    /**
     * Motion in the direction of the central body's rotation (inclination below 90 degrees).
     */
    PROGRADE(0),

    /**
     * Motion against the central body's rotation (inclination above 90 degrees).
     */
    RETROGRADE(1);

    private final int value;

    private OrbitDirectionType(int value)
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
     * Gets the default constant, PROGRADE.
     * @return The default.
     */
    @Nonnull
    public static OrbitDirectionType getDefault()
    {
        return PROGRADE;
    }
}
