package agi.foundation.numericalmethods;

import javax.annotation.Nonnull;

/**
 * The state of one iteration of a multivariable function solver.
 */
public final class MultivariableFunctionSolverIterationResults
{
    /**
     * Initializes a new instance.
     * @param functionResult The function value at the variables of the iteration.
     */
    public MultivariableFunctionSolverIterationResults(@Nonnull SolvableMultivariableFunctionResults functionResult)
    {
        m_functionResult = functionResult;
    }

    /**
     * Gets the function value at the variables of the iteration.
     */
    @Nonnull
    public final SolvableMultivariableFunctionResults getFunctionResult()
    {
        return m_functionResult;
    }

    @Nonnull
    private final SolvableMultivariableFunctionResults m_functionResult;
}
