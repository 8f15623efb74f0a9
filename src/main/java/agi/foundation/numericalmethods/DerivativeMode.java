package agi.foundation.numericalmethods;

import agi.foundation.compatibility.Enumeration;

import javax.annotation.Nonnull;

/**
 * Which part of the derivatives of a propagated state is being evaluated.
 */
public enum DerivativeMode implements Enumeration
{
    /**
     * All terms of the derivatives are evaluated.
     */
    FULL_EVALUATION(0),
    /**
     * Only the principal (dominant) terms of the derivatives are evaluated.
     */
    PRINCIPAL_EVALUATION(1),
    /**
     * Only the perturbing terms of the derivatives are evaluated.
     */
    PERTURBATION_EVALUATION(2);

    private final int m_value;

    private DerivativeMode(int value)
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
    public static DerivativeMode getDefault()
    {
        return FULL_EVALUATION;
    }
}
