package agi.foundation.numericalmethods;

import agi.foundation.compatibility.Enumeration;

/**
 * The kind of a local extremum of a function.
 */
public enum ExtremumType implements Enumeration
{
    /**
     * A local minimum.
     */
    MINIMUM(0),
    /**
     * A local maximum.
     */
    MAXIMUM(1);

    private final int m_value;

    private ExtremumType(int value)
    {
        m_value = value;
    }

    /**
     * Gets the integer value of this constant.
     */
    public int getValue()
    {
        return m_value;
    }
}
