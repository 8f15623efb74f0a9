package agi.foundation.numericalmethods;

import javax.annotation.Nullable;

/**
 * The value and, when requested, the derivatives of a {@link SolvableMultivariableFunction} at a set of variables.
 */
public final class SolvableMultivariableFunctionEvaluationAndDerivativeResults
{
    /**
     * Initializes a new instance.
     * @param functionResult The value of the function.
     * @param derivativeResult The derivatives of the function, or null when not computed.
     */
    public SolvableMultivariableFunctionEvaluationAndDerivativeResults(SolvableMultivariableFunctionResults functionResult,
            @Nullable SolvableMultivariableFunctionDerivativeResults derivativeResult)
    {
        m_functionResult = functionResult;
        m_derivativeResult = derivativeResult;
    }

    /**
     * Gets the value of the function.
     */
    public final SolvableMultivariableFunctionResults getFunctionResult()
    {
        return m_functionResult;
    }

    /**
     * Gets the derivatives of the function, or null when not computed.
     */
    @Nullable
    public final SolvableMultivariableFunctionDerivativeResults getDerivativeResult()
    {
        return m_derivativeResult;
    }

    private final SolvableMultivariableFunctionResults m_functionResult;
    private final SolvableMultivariableFunctionDerivativeResults m_derivativeResult;
}
