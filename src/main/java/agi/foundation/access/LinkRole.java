package agi.foundation.access;

import agi.foundation.compatibility.Enumeration;

import javax.annotation.Nonnull;

/**
 * The role an object plays at one end of a link.
 */
public enum LinkRole
    implements Enumeration
{
    /**
     * The object transmits the signal.
     */
    TRANSMITTER(0),

    /**
     * The object receives the signal.
     */
    RECEIVER(1);

    private final int value;

    LinkRole(int value)
    {
        this.value = value;
    }

    @Override
    public int getValue()
    {
        return value;
    }

    /**
     * Gets the default constant, {@link #TRANSMITTER}.
     */
    @Nonnull
    public static LinkRole getDefault()
    {
        return TRANSMITTER;
    }
}
