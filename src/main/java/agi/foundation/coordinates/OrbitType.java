package agi.foundation.coordinates;

import agi.foundation.compatibility.Enumeration;

/**
 * The shape of a conic orbit, from its eccentricity.
 */
public enum OrbitType implements Enumeration
{
    /**
     * A circular orbit: eccentricity zero.
     */
    CIRCULAR(0),

    /**
     * An elliptical orbit: eccentricity between zero and one.
     */
    ELLIPTICAL(1),

    /**
     * A parabolic orbit: eccentricity one.
     */
    PARABOLIC(2),

    /**
     * A hyperbolic orbit: eccentricity above one.
     */
    HYPERBOLIC(3);

    private final int value;

    private OrbitType(int value)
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
