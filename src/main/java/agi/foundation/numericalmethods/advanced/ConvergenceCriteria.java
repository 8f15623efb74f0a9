package agi.foundation.numericalmethods.advanced;

import agi.foundation.compatibility.Enumeration;

/**
 * Which quantities must meet their tolerance before an iterative search is considered converged.
 */
public enum ConvergenceCriteria implements Enumeration
{
    /**
     * Converged when the independent variable is within its tolerance.
     */
    VARIABLE(0),
    /**
     * Converged when the function value is within its tolerance.
     */
    FUNCTION(1),
    /**
     * Converged when either the independent variable or the function value is within its tolerance.
     */
    EITHER(2),
    /**
     * Converged when both the independent variable and the function value are within their tolerances.
     */
    BOTH(3);

    private final int m_value;

    private ConvergenceCriteria(int value)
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
