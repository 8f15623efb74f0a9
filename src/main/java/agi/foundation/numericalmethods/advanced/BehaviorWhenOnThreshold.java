package agi.foundation.numericalmethods.advanced;

import agi.foundation.compatibility.Enumeration;

import javax.annotation.Nonnull;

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

    /**
     * Gets the constant with the given integer value.
     */
    @Nonnull
    public static BehaviorWhenOnThreshold getFromValue(int value)
    {
        for (BehaviorWhenOnThreshold e : values())
        {
            if (e.m_value == value)
            {
                return e;
            }
        }
        throw new IllegalArgumentException("Undefined enum value.");
    }

    /**
     * Gets the default value.
     */
    @Nonnull
    public static BehaviorWhenOnThreshold getDefault()
    {
        return TREAT_AS_ABOVE;
    }
}
