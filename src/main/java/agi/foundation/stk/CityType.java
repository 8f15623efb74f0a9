package agi.foundation.stk;

import agi.foundation.compatibility.Enumeration;

import javax.annotation.Nonnull;

/**
 Types of cities available in the STK City database.
 */
public enum CityType implements Enumeration {
    /**
     City type is not given in the database.
     */
    UNSPECIFIED(0),

    /**
     A populated place.
     */
    POPULATED_PLACE(1),

    /**
     An administration center.
     */
    ADMINISTRATION_CENTER(2),

    /**
     A national capital.
     */
    NATIONAL_CAPITAL(3),

    /**
     A territorial capital.
     */
    TERRITORIAL_CAPITAL(4);

    private final int value;

    private CityType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    @Nonnull
    public static CityType getFromValue(int value) {
        // Inverse of getValue, so these cases must match the constructor arguments. A value
        // outside 0 to 4 throws, which aborts StkCityDatabase.getEntries when a type column holds
        // such a number.
        switch (value) {
            case 0: 
                return UNSPECIFIED;
            case 1: 
                return POPULATED_PLACE;
            case 2: 
                return ADMINISTRATION_CENTER;
            case 3: 
                return NATIONAL_CAPITAL;
            case 4: 
                return TERRITORIAL_CAPITAL;
            default:
                throw new IllegalArgumentException("Undefined enum value.");
        }
    }

    /**
     * UNSPECIFIED is also the value StkCityDatabaseQuery treats as matching any city type.
     */
    @Nonnull
    public static CityType getDefault() {
        return UNSPECIFIED;
    }
}
