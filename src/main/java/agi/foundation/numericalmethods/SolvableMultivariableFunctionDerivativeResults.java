package agi.foundation.numericalmethods;

import javax.annotation.Nonnull;

/**
 * The partial derivatives of the constraints of a {@link SolvableMultivariableFunction} with
 * respect to its variables: element [i][j] is the derivative of constraint i with respect to variable j.
 */
public final class SolvableMultivariableFunctionDerivativeResults
{
    /**
     * Initializes a new instance.
     * @param variablesUsed The variables the derivatives were evaluated at (not kept).
     * @param derivatives The derivatives, one row per constraint and one column per variable.
     */
    public SolvableMultivariableFunctionDerivativeResults(@Nonnull double[] variablesUsed, @Nonnull double[][] derivatives)
    {
        m_derivatives = derivatives;
    }

    /**
     * Gets the derivatives, one row per constraint and one column per variable.
     */
    @Nonnull
    public final double[][] getDerivatives()
    {
        return m_derivatives;
    }

    @Nonnull
    private final double[][] m_derivatives;
}
