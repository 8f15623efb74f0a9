package agi.foundation.access;

import agi.foundation.compatibility.Enumeration;

import javax.annotation.Nonnull;

/**
 * The result of an access computation at a single time.
 */
public enum AccessClassification
    implements Enumeration
{
    /**
     * Access does not exist.
     */
    NO_ACCESS(0),

    /**
     * Access exists.
     */
    ACCESS_EXISTS(1),

    /**
     * Whether access exists cannot be determined, for example because some data is unavailable.
     */
    ACCESS_UNKNOWN(2);

    private final int value;

    AccessClassification(int value)
    {
        this.value = value;
    }

    @Override
    public int getValue()
    {
        return value;
    }

    /**
     * Gets the constant with the given numeric value.
     *
     * @param value The numeric value.
     * @return The constant.
     */
    @Nonnull
    public static AccessClassification getFromValue(int value)
    {
        switch (value)
        {
            case 0: return NO_ACCESS;
            case 1: return ACCESS_EXISTS;
            case 2: return ACCESS_UNKNOWN;
            default: throw new IllegalArgumentException("Undefined enum value.");
        }
    }

    /**
     * Gets the default constant, {@link #NO_ACCESS}.
     */
    @Nonnull
    public static AccessClassification getDefault()
    {
        return NO_ACCESS;
    }
}
