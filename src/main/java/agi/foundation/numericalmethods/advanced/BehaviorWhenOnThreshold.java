package agi.foundation.numericalmethods.advanced;

import agi.foundation.compatibility.Enumeration;

/**
 * How a function value exactly equal to a threshold is classified when looking for threshold crossings.
 */
public enum BehaviorWhenOnThreshold implements Enumeration
{
    /**
     * A value on the threshold counts as above it.
     */
    TREAT_AS_ABOVE(0),
    /**
     * A value on the threshold counts as below it.
     */
    TREAT_AS_BELOW(1);

    private final int m_value;

    private BehaviorWhenOnThreshold(int value)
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
