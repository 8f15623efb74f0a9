package agi.foundation;

import agi.foundation.compatibility.Enumeration;

import javax.annotation.Nonnull;

/**
 * The direction in which a signal travels relative to an object: whether the object receives
 * the signal or transmits it.
 */
public enum SignalDirection implements Enumeration
{
    /**
     * The object receives the signal: the signal left the other object earlier.
     */
    RECEIVE(0),

    /**
     * The object transmits the signal: the signal reaches the other object later.
     */
    TRANSMIT(1);

    private final int value;

    SignalDirection(int value)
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
     * @throws IllegalArgumentException No constant has the value.
     */
    @Nonnull
    public static SignalDirection getFromValue(int value)
    {
        switch (value)
        {
            case 0:
                return RECEIVE;
            case 1:
                return TRANSMIT;
            default:
                throw new IllegalArgumentException("Undefined enum value.");
        }
    }

    /**
     * Gets the default constant, {@link #RECEIVE}.
     *
     * @return {@link #RECEIVE}.
     */
    @Nonnull
    public static SignalDirection getDefault()
    {
        return RECEIVE;
    }
}
