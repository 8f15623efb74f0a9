/*
 * Names the slots of JPL DE ephemeris data, one integer per slot: the bodies at 0 to 10, nutation
 * at 11 and libration at 12. Unlike the central body list, slot 2 is the Earth-Moon barycenter
 * rather than the Earth. getValue and getFromValue convert between constant and integer in both
 * directions.
 */
package agi.foundation.celestial;

import agi.foundation.compatibility.Enumeration;

import javax.annotation.Nonnull;

/**
 * JPL DE body data indexes.
 */

public enum JplDEDataIndex implements Enumeration {

    /**
     * Mercury
     */
    MERCURY(0),

    /**
     * Venus
     */
    VENUS(1),

    /**
     * EarthMoonBarycenter
     */
    EARTH_MOON_BARYCENTER(2),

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
    SUN(10),

    /**
     * Nutation
     */
    NUTATION(11),

    /**
     * Libration
     */
    LIBRATION(12),

    /**
     * Number of Indexes
     */
    NUMBER_OF_INDEXES(13);

    private final int value;

    private JplDEDataIndex(int value) {
        this.value = value;
    }

    @Override
    public int getValue() {
        return value;
    }

    @Nonnull
    public static JplDEDataIndex getFromValue(int value) {
        // NUMBER_OF_INDEXES holds 13, the count of the data slots 0 to 12, yet getFromValue still
        // returns it for 13; only values below 0 or above 13 throw.
        switch(value) {
            case 0 : return MERCURY;
            case 1 : return VENUS;
            case 2 : return EARTH_MOON_BARYCENTER;
            case 3 : return MARS;
            case 4 : return JUPITER;
            case 5 : return SATURN;
            case 6 : return URANUS;
            case 7 : return NEPTUNE;
            case 8 : return PLUTO;
            case 9 : return MOON;
            case 10 : return SUN;
            case 11 : return NUTATION;
            case 12 : return LIBRATION;
            case 13 : return NUMBER_OF_INDEXES;
            default: throw new IllegalArgumentException("Undefined enum value.");
        }
    }

    /**
     * MERCURY, whose value is 0, serves as the default.
     */
    @Nonnull
    public static JplDEDataIndex getDefault() {
        return MERCURY;
    }
}
