package agi.foundation.numericalmethods;

import agi.foundation.compatibility.Enumeration;

import javax.annotation.Nonnull;

/**
 * The direction in which an independent variable (such as time) advances during integration or propagation.
 */
public enum IntegrationSense implements Enumeration
{
    /**
     * The independent variable increases.
     */
    INCREASING(0),
    /**
     * The independent variable decreases.
     */
    DECREASING(1);

    private final int m_value;

    private IntegrationSense(int value)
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
     * Gets the default value.
     */
    @Nonnull
    public static IntegrationSense getDefault()
    {
        return INCREASING;
    }
}
