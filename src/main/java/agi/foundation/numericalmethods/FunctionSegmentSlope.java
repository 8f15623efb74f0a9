package agi.foundation.numericalmethods;

import agi.foundation.compatibility.Enumeration;

/**
 * The slope of a function between two samples.
 */
public enum FunctionSegmentSlope implements Enumeration
{
    /**
     * The function increases over the segment.
     */
    INCREASING(0),
    /**
     * The function decreases over the segment.
     */
    DECREASING(1),
    /**
     * The function has the same value at both ends of the segment.
     */
    CONSTANT(2);

    private final int m_value;

    private FunctionSegmentSlope(int value)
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
