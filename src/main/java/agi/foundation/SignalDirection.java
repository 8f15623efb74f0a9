package agi.foundation;

import agi.foundation.compatibility.Enumeration;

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
     * The object transmits the signal: the signal arrives at the other object later.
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
}
