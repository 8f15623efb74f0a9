package agi.foundation.access;

import agi.foundation.compatibility.Enumeration;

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
}
