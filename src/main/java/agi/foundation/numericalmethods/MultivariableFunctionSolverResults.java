package agi.foundation.numericalmethods;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * The results of a run of a multivariable function solver.
 */
public final class MultivariableFunctionSolverResults
{
    /**
     * Initializes a new instance.
     * @param converged Whether the solver converged.
     * @param iterations The iterations of the run, in order.
     */
    public MultivariableFunctionSolverResults(boolean converged, @Nonnull List<MultivariableFunctionSolverIterationResults> iterations)
    {
        m_converged = converged;
        m_iterations = new ArrayList<MultivariableFunctionSolverIterationResults>(iterations);
    }

    /**
     * Gets whether the solver converged: every constraint came within its tolerance.
     */
    public final boolean getConverged()
    {
        return m_converged;
    }

    /**
     * Gets the last iteration of the run, or null when no iteration was completed.
     */
    @Nullable
    public final MultivariableFunctionSolverIterationResults getFinalIteration()
    {
        return m_iterations.isEmpty() ? null : m_iterations.get(m_iterations.size() - 1);
    }

    private final boolean m_converged;
    @Nonnull
    private final ArrayList<MultivariableFunctionSolverIterationResults> m_iterations;
}
