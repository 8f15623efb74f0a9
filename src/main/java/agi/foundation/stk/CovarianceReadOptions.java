/*
 * Chooses how much covariance data a file reader takes in: none, position only, or all that the
 * file holds. Each constant carries a fixed integer code, getFromValue turns a code back into its
 * constant, and getDefault picks reading none.
 */
package agi.foundation.stk;

import agi.foundation.compatibility.Enumeration;

import javax.annotation.Nonnull;

/**
 * Codes rise with the amount of covariance data read, from 0 for none to 2 for everything in the
 * file.
 */
public enum CovarianceReadOptions implements Enumeration {
    /**
     Do not read the covariance data.
     */
    DO_NOT_READ_COVARIANCE(0),

    /**
     Read only the position covariance data.
     */
    READ_ONLY_POSITION_COVARIANCE(1),

    /**
     Read all the covariance data in the file.
     */
    READ_ALL_FILE_COVARIANCE(2);

    private final int value;

    private CovarianceReadOptions(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    @Nonnull
    public static CovarianceReadOptions getFromValue(int value) {
        // Only codes 0 through 2 are mapped; a value such as 3 throws IllegalArgumentException
        // rather than returning the default.
        switch (value) {
            case 0:
                return DO_NOT_READ_COVARIANCE;
            case 1:
                return READ_ONLY_POSITION_COVARIANCE;
            case 2:
                return READ_ALL_FILE_COVARIANCE;
            default:
                throw new IllegalArgumentException("Undefined enum value.");
        }
    }

    @Nonnull
    public static CovarianceReadOptions getDefault() {
        return DO_NOT_READ_COVARIANCE;
    }
}
