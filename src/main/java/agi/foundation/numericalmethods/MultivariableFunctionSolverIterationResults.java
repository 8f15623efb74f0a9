package agi.foundation.numericalmethods;

import javax.annotation.Nonnull;

/**
 * The state of one iteration of a multivariable function solver.
 */
public final class MultivariableFunctionSolverIterationResults
{
    /**
     * Initializes a new instance.
     * @param iteration The number of the iteration, from 0.
     * @param functionResult The function value at the variables of the iteration.
     */
    public MultivariableFunctionSolverIterationResults(int iteration, @Nonnull SolvableMultivariableFunctionResults functionResult)
    {
        m_iteration = iteration;
        m_functionResult = functionResult;
    }

    /**
     * Gets the number of the iteration, from 0.
     */
    public final int getIteration()
    {
        return m_iteration;
    }

    /**
     * Gets the function value at the variables of the iteration.
     */
    @Nonnull
    public final SolvableMultivariableFunctionResults getFunctionResult()
    {
        return m_functionResult;
    }

    private final int m_iteration;
    @Nonnull
    private final SolvableMultivariableFunctionResults m_functionResult;
}
