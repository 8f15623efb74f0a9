/*
 * Names the attitude file format versions that output can target, each tied to an integer code
 * that rises with the version, with 0 kept for an unknown version. getFromValue turns a stored
 * code back into its constant, and getDefault gives UNKNOWN.
 */
package agi.foundation.stk;

import agi.foundation.compatibility.Enumeration;

import javax.annotation.Nonnull;

/**
 Enumeration identifying valid STK attitude versions for output.
 */
public enum StkAttitudeFileVersion implements Enumeration {
    /**
     An unknown version.
     */
    UNKNOWN(0),

    /**
     STK version 4.3
     */
    V43(1),

    /**
     STK version 6.0
     */
    V60(2),

    /**
     STK version 8.0
     */
    V80(3),

    /**
     STK version 9.0
     */
    V90(4),

    /**
     STK version 10.0
     */
    V100(5),

    /**
     STK version 11
     */
    V110(6),

    /**
     STK version 12
     */
    V120(7);

    /**
     * The code matches each constant's declaration position, so UNKNOWN is 0, V43 is 1 and V120 is
     * 7; inserting a constant in the middle would shift that match, and both the constructor
     * arguments and getFromValue would need updating together.
     */
    private final int value;

    private StkAttitudeFileVersion(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    @Nonnull
    public static StkAttitudeFileVersion getFromValue(int value) {
        // Codes outside 0 through 7, such as 8, throw IllegalArgumentException instead of mapping
        // to UNKNOWN.
        switch (value) {
            case 0: 
                return UNKNOWN;
            case 1: 
                return V43;
            case 2: 
                return V60;
            case 3: 
                return V80;
            case 4: 
                return V90;
            case 5: 
                return V100;
            case 6: 
                return V110;
            case 7: 
                return V120;
            default:
                throw new IllegalArgumentException("Undefined enum value.");
        }
    }

    @Nonnull
    public static StkAttitudeFileVersion getDefault() {
        return UNKNOWN;
    }
}
