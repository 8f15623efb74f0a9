/*
 * Names the eleven bodies whose center-of-mass points a JPL DE ephemeris can supply, each tied to
 * a fixed integer from 0 to 10; the ephemeris classes pass a constant such as MOON to
 * getCenterOfMassPoint. getValue and getFromValue convert between constant and integer in both
 * directions, so the two must stay in step.
 */
package agi.foundation.celestial;

import agi.foundation.compatibility.Enumeration;

import javax.annotation.Nonnull;

/**
 * JPL DE body central body indexes.
 */

public enum JplDECentralBody implements Enumeration {
    /**
     * Mercury
     */
    MERCURY(0),

    /**
     * Venus
     */
    VENUS(1),

    /**
     * Earth
     */
    EARTH(2),

    /**
     * Mars
     */
    MARS(3),

    /**
     * Jupiter
     */
    JUPITER(4),

    /**
     * Saturn
     */
    SATURN(5),

    /**
     * Uranus
     */
    URANUS(6),

    /**
     * Neptune
     */
    NEPTUNE(7),

    /**
     * Pluto
     */
    PLUTO(8),

    /**
     * Moon
     */
    MOON(9),

    /**
     * Sun
     */
    SUN(10);

    private final int value;

    private JplDECentralBody(int value) {
        this.value = value;
    }

    @Override
    public int getValue() {
        return value;
    }

    @Nonnull
    public static JplDECentralBody getFromValue(int value) {
        // Each case must match the constructor argument above, e.g. getFromValue(9) gives MOON,
        // whose getValue is 9; a value such as -1 or 11 throws.
        switch(value) {
            case 0 : return MERCURY;
            case 1 : return VENUS;
            case 2 : return EARTH;
            case 3 : return MARS;
            case 4 : return JUPITER;
            case 5 : return SATURN;
            case 6 : return URANUS;
            case 7 : return NEPTUNE;
            case 8 : return PLUTO;
            case 9 : return MOON;
            case 10 : return SUN;
            default: throw new IllegalArgumentException("Undefined enum value.");
        }
    }

    @Nonnull
    public static JplDECentralBody getDefault() {
        return MERCURY;
    }
}
