/*
 * Lists the pattern file versions, each with a fixed integer code from 0 to 4. getValue returns a
 * version's code, getFromValue maps a code back to its version, and UNKNOWN is the default.
 */
package agi.foundation.stk;

import agi.foundation.compatibility.Enumeration;

import javax.annotation.Nonnull;

/**
 * Pattern file version.
 */
public enum StkPatternFileVersion implements Enumeration
{
    /**
     * Unknown version.
     */
    UNKNOWN(0),
    /**
     * Version 2.0.
     */
    V20(1),
    /**
     * Version 3.0.
     */
    V30(2),
    /**
     * Version 4.3.
     */
    V43(3),
    /**
     * Version 6.0.
     */
    V60(4);

    private final int value;

    StkPatternFileVersion(int value) {
        this.value = value;
    }

    @Override
    public int getValue() {
        return this.value;
    }

    @Nonnull
    public static StkPatternFileVersion getDefault() {
        return UNKNOWN;
    }

    @Nonnull
    public static StkPatternFileVersion getFromValue(int value) {
        switch (value) {
            case 0: return UNKNOWN;
            case 1: return V20;
            case 2: return V30;
            case 3: return V43;
            case 4: return V60;
            // Codes outside 0 to 4 throw here rather than falling back to UNKNOWN, so keep these
            // cases in step with the constructor arguments above.
            default: throw new IllegalArgumentException("Undefined enum value.");
        }
    }
}
