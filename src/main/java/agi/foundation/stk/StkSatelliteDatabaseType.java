package agi.foundation.stk;

import agi.foundation.compatibility.Enumeration;

import javax.annotation.Nonnull;

/**
 * The type of satellite database.
 */
public enum StkSatelliteDatabaseType implements Enumeration {
    /**
     * Represents the "ALL" satellite database type.
     */
    ALL(0),
    /**
     * Represents the "ALL_TWO_LINE_ELEMENTS" satellite database type.
     */
    ALL_TWO_LINE_ELEMENTS(1),
    /**
     * Represents the "SATELLITES" satellite database type.
     */
    SATELLITES(2),
    /**
     * Represents the "COMMUNICATIONS" satellite database type.
     */
    COMMUNICATIONS(3);

    private final int value;

    StkSatelliteDatabaseType(int value) {
        this.value = value;
    }

    @Override
    public int getValue() {
        return this.value;
    }

    /**
     * ALL is the default and has integer value 0.
     */
    @Nonnull
    public static StkSatelliteDatabaseType getDefault() {
        return ALL;
    }

    /**
     * Reverse of getValue. Integers outside 0 to 3 throw instead of mapping to the default.
     */
    @Nonnull
    public static StkSatelliteDatabaseType getFromValue(int value) {
        switch (value) {
            case 0: return ALL;
            case 1: return ALL_TWO_LINE_ELEMENTS;
            case 2: return SATELLITES;
            case 3: return COMMUNICATIONS;
            default: throw new IllegalArgumentException("Undefined enum value.");
        }
    }
}
