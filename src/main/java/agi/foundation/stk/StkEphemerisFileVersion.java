package agi.foundation.stk;

import agi.foundation.compatibility.Enumeration;

import javax.annotation.Nonnull;

/**
 * Enumerates corresponding STK versions.
 */
public enum StkEphemerisFileVersion implements Enumeration {
    /**
     * Unknown STK ephemeris file version
     */
    UNKNOWN(0),

    /**
     * STK 4.10 ephemeris file version
     */
    V410(1),

    /**
     * STK 4.2 ephemeris file version
     */
    V42(2),

    /**
     * STK 4.3 ephemeris file version
     */
    V43(3),

    /**
     * STK 6.2 ephemeris file version
     */
    V62(4),

    /**
     * STK 8.0 ephemeris file version
     */
    V80(5),

    /**
     * STK 9.0 ephemeris file version
     */
    V90(6),

    /**
     * STK 10.0 ephemeris file version
     */
    V100(7),

    /**
     * STK 11.0 ephemeris file version
     */
    V110(8),

    /**
     * STK 12.0 ephemeris file version
     */
    V120(9);

    /**
     * Codes run consecutively from 0 to 9 and getFromValue maps them back, so a new constant needs
     * its own case there as well.
     */
    StkEphemerisFileVersion(int value) {
        this.value = value;
    }

    private final int value;

    public int getValue() {
        return this.value;
    }

    @Nonnull
    public static StkEphemerisFileVersion getFromValue(int value) {
        switch (value) {
        case 0:
            return UNKNOWN;
        case 1:
            return V410;
        case 2:
            return V42;
        case 3:
            return V43;
        case 4:
            return V62;
        case 5:
            return V80;
        case 6:
            return V90;
        case 7:
            return V100;
        case 8:
            return V110;
        case 9:
            return V120;
        default:
            // Any code outside 0 to 9 throws here rather than falling back to UNKNOWN.
            throw new IllegalArgumentException("Undefined enum value.");
        }
    }

    @Nonnull
    public static StkEphemerisFileVersion getDefault() {
        // UNKNOWN has code 0, the same as the zero value of an int.
        return UNKNOWN;
    }
}
