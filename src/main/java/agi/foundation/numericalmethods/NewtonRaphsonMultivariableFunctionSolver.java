package agi.foundation.numericalmethods;

import agi.foundation.ITrackCalculationProgress;
import agi.foundation.PropertyInvalidException;
import agi.foundation.compatibility.IDisposable;

import java.util.ArrayList;

import javax.annotation.Nonnull;

/**
 * Solves a {@link SolvableMultivariableFunction} with the Newton-Raphson method: at each
 * iteration the constraints and their partial derivatives (the Jacobian) are evaluated, and the
 * variables are changed by the solution of the linearized equations (a least-squares or
 * minimum-norm solution when there are more constraints or more variables), limited to each
 * variable's maximum step. The work is done in the scaled units of the variables and constraints.
 */
public final class NewtonRaphsonMultivariableFunctionSolver implements IDisposable
{
    /**
     * Initializes a new instance.
     */
    public NewtonRaphsonMultivariableFunctionSolver()
    {
    }

    /**
     * Sets the function to solve.
     */
    public final void setFunction(SolvableMultivariableFunction value)
    {
        m_function = value;
    }

    /**
     * Gets the settings of the variables, in the order the function takes them.
     */
    @Nonnull
    public final ArrayList<SolverVariableSettings> getVariables()
    {
        return m_variables;
    }

    /**
     * Gets the settings of the constraints, in the order the function gives them.
     */
    @Nonnull
    public final ArrayList<SolverConstraintSettings> getConstraints()
    {
        return m_constraints;
    }

    /**
     * Gets the results of the last call to {@link #findSolution(int)}, or null before the first.
     */
    public final MultivariableFunctionSolverResults getLastRunsResults()
    {
        return m_lastRunsResults;
    }

    /**
     * Runs the solver from the initial values of the variables.
     * @param maximumIterations The largest number of iterations.
     * @return The results, also available from {@link #getLastRunsResults()}.
     */
    @Nonnull
    public final MultivariableFunctionSolverResults findSolution(int maximumIterations)
    {
        return findSolution(maximumIterations, null);
    }

    /**
     * Runs the solver from the initial values of the variables.
     * @param maximumIterations The largest number of iterations.
     * @param progress An optional object tracking the progress of the calculation; cancelling it ends the run.
     * @return The results, also available from {@link #getLastRunsResults()}.
     */
    @Nonnull
    public final MultivariableFunctionSolverResults findSolution(int maximumIterations, ITrackCalculationProgress progress)
    {
        PropertyInvalidException.validateNonNull(m_function, "Function");
        int n = m_variables.size();
        int m = m_constraints.size();
        double[] scaled = new double[n];
        for (int j = 0; j < n; j++)
        {
            SolverVariableSettings v = m_variables.get(j);
            scaled[j] = variableScaling(v).scale(v.getInitialValue());
        }

        ArrayList<MultivariableFunctionSolverIterationResults> iterations = new ArrayList<MultivariableFunctionSolverIterationResults>();
        boolean converged = false;
        m_lastRunsResults = null;
        for (int iteration = 0; iteration < Math.max(1, maximumIterations); iteration++)
        {
            if (progress != null && progress.getCancellationPending())
            {
                break;
            }
            double[] variables = new double[n];
            for (int j = 0; j < n; j++)
            {
                variables[j] = variableScaling(m_variables.get(j)).unscale(scaled[j]);
            }
            SolvableMultivariableFunctionEvaluationAndDerivativeResults result = m_function.evaluate(variables, 1, true, progress);
            SolvableMultivariableFunctionResults value = result.getFunctionResult();
            iterations.add(new MultivariableFunctionSolverIterationResults(value));
            double[] constraints = value.getConstraintValues();

            // Scaled errors of the constraints.
            double[] errors = new double[m];
            boolean satisfied = true;
            for (int i = 0; i < m; i++)
            {
                SolverConstraintSettings c = m_constraints.get(i);
                SolverConstraintScaling s = constraintScaling(c);
                errors[i] = s.scale(constraints[i]) - s.scale(c.getDesiredValue());
                double tolerance = Math.abs(s.scale(c.getDesiredValue() + c.getTolerance()) - s.scale(c.getDesiredValue()));
                if (!(Math.abs(errors[i]) <= tolerance))
                {
                    satisfied = false;
                }
            }
            if (satisfied)
            {
                converged = true;
                break;
            }
            if (iteration + 1 >= Math.max(1, maximumIterations))
            {
                break;
            }

            // Jacobian in scaled units, by the chain rule through the scalings.
            SolvableMultivariableFunctionDerivativeResults derivative = result.getDerivativeResult() != null
                    ? result.getDerivativeResult()
                    : m_function.evaluateDerivative(variables, true, progress);
            double[][] raw = derivative.getDerivatives();
            double[][] jacobian = new double[m][n];
            for (int j = 0; j < n; j++)
            {
                double dx = scalingDerivative(variableScaling(m_variables.get(j)), scaled[j]);
                for (int i = 0; i < m; i++)
                {
                    SolverConstraintScaling s = constraintScaling(m_constraints.get(i));
                    double dc = constraintScalingDerivative(s, constraints[i]);
                    jacobian[i][j] = dc * raw[i][j] * dx;
                }
            }

            double[] step = solveLinearized(jacobian, errors, m, n);
            if (step == null)
            {
                break;
            }
            // Limit the step so that no variable changes by more than its maximum step.
            double reduction = 1.0;
            boolean small = true;
            for (int j = 0; j < n; j++)
            {
                SolverVariableSettings v = m_variables.get(j);
                SolverVariableScaling s = variableScaling(v);
                double maximum = Math.abs(s.scale(v.getInitialValue() + v.getMaximumStep()) - s.scale(v.getInitialValue()));
                if (maximum > 0.0 && Math.abs(step[j]) * reduction > maximum)
                {
                    reduction = maximum / Math.abs(step[j]);
                }
                double tolerance = Math.abs(s.scale(v.getInitialValue() + v.getVariableTolerance()) - s.scale(v.getInitialValue()));
                if (Math.abs(step[j]) > tolerance)
                {
                    small = false;
                }
            }
            boolean finite = true;
            for (int j = 0; j < n; j++)
            {
                scaled[j] += reduction * step[j];
                if (Double.isNaN(scaled[j]) || Double.isInfinite(scaled[j]))
                {
                    finite = false;
                }
            }
            if (!finite)
            {
                break;
            }
            if (small && n > 0 && reduction == 1.0)
            {
                // The variables no longer change: evaluate once more at the final variables.
                double[] last = new double[n];
                for (int j = 0; j < n; j++)
                {
                    last[j] = variableScaling(m_variables.get(j)).unscale(scaled[j]);
                }
                SolvableMultivariableFunctionResults finalValue = m_function.evaluate(last, progress);
                iterations.add(new MultivariableFunctionSolverIterationResults(finalValue));
                converged = constraintsSatisfied(finalValue.getConstraintValues());
                break;
            }
        }
        m_lastRunsResults = new MultivariableFunctionSolverResults(converged, iterations);
        return m_lastRunsResults;
    }

    /**
     * Releases the function.
     */
    @Override
    public final void dispose()
    {
        m_function = null;
    }

    private boolean constraintsSatisfied(double[] constraints)
    {
        for (int i = 0; i < m_constraints.size(); i++)
        {
            SolverConstraintSettings c = m_constraints.get(i);
            if (!(Math.abs(constraints[i] - c.getDesiredValue()) <= c.getTolerance()))
            {
                return false;
            }
        }
        return true;
    }

    @Nonnull
    private static SolverVariableScaling variableScaling(@Nonnull SolverVariableSettings settings)
    {
        return settings.getScaling() != null ? settings.getScaling() : s_noVariableScaling;
    }

    @Nonnull
    private static SolverConstraintScaling constraintScaling(@Nonnull SolverConstraintSettings settings)
    {
        return settings.getScaling() != null ? settings.getScaling() : s_noConstraintScaling;
    }

    // d(unscale)/d(scaled) at a scaled value.
    private static double scalingDerivative(@Nonnull SolverVariableScaling scaling, double scaledValue)
    {
        double h = 1.0e-7 * Math.max(1.0, Math.abs(scaledValue));
        return (scaling.unscale(scaledValue + h) - scaling.unscale(scaledValue - h)) / (2.0 * h);
    }

    // d(scale)/d(value) at a constraint value.
    private static double constraintScalingDerivative(@Nonnull SolverConstraintScaling scaling, double value)
    {
        double h = 1.0e-7 * Math.max(1.0, Math.abs(value));
        return (scaling.scale(value + h) - scaling.scale(value - h)) / (2.0 * h);
    }

    // Solves J * step = -errors: exactly when square, in the least-squares sense when there are
    // more constraints, and with minimum norm when there are more variables.
    private static double[] solveLinearized(double[][] jacobian, double[] errors, int m, int n)
    {
        if (n == 0)
        {
            return new double[0];
        }
        double[] rhs = new double[m];
        for (int i = 0; i < m; i++)
        {
            rhs[i] = -errors[i];
        }
        if (m == n)
        {
            return solveSquare(jacobian, rhs);
        }
        if (m > n)
        {
            double[][] normal = new double[n][n];
            double[] b = new double[n];
            for (int r = 0; r < n; r++)
            {
                for (int c = 0; c < n; c++)
                {
                    double sum = 0.0;
                    for (int i = 0; i < m; i++)
                    {
                        sum += jacobian[i][r] * jacobian[i][c];
                    }
                    normal[r][c] = sum;
                }
                double sum = 0.0;
                for (int i = 0; i < m; i++)
                {
                    sum += jacobian[i][r] * rhs[i];
                }
                b[r] = sum;
            }
            return solveSquare(normal, b);
        }
        // m < n: step = J^T (J J^T)^-1 rhs
        double[][] product = new double[m][m];
        for (int r = 0; r < m; r++)
        {
            for (int c = 0; c < m; c++)
            {
                double sum = 0.0;
                for (int j = 0; j < n; j++)
                {
                    sum += jacobian[r][j] * jacobian[c][j];
                }
                product[r][c] = sum;
            }
        }
        double[] y = solveSquare(product, rhs);
        if (y == null)
        {
            return null;
        }
        double[] step = new double[n];
        for (int j = 0; j < n; j++)
        {
            double sum = 0.0;
            for (int i = 0; i < m; i++)
            {
                sum += jacobian[i][j] * y[i];
            }
            step[j] = sum;
        }
        return step;
    }

    // Gaussian elimination with partial pivoting; null when the matrix is singular.
    private static double[] solveSquare(double[][] matrix, double[] rhs)
    {
        int n = rhs.length;
        double[][] a = new double[n][];
        for (int i = 0; i < n; i++)
        {
            a[i] = matrix[i].clone();
        }
        double[] b = rhs.clone();
        for (int k = 0; k < n; k++)
        {
            int pivot = k;
            for (int i = k + 1; i < n; i++)
            {
                if (Math.abs(a[i][k]) > Math.abs(a[pivot][k]))
                {
                    pivot = i;
                }
            }
            if (a[pivot][k] == 0.0 || Double.isNaN(a[pivot][k]))
            {
                return null;
            }
            double[] rowSwap = a[k];
            a[k] = a[pivot];
            a[pivot] = rowSwap;
            double swap = b[k];
            b[k] = b[pivot];
            b[pivot] = swap;
            for (int i = k + 1; i < n; i++)
            {
                double factor = a[i][k] / a[k][k];
                for (int j = k; j < n; j++)
                {
                    a[i][j] -= factor * a[k][j];
                }
                b[i] -= factor * b[k];
            }
        }
        double[] x = new double[n];
        for (int i = n - 1; i >= 0; i--)
        {
            double sum = b[i];
            for (int j = i + 1; j < n; j++)
            {
                sum -= a[i][j] * x[j];
            }
            x[i] = sum / a[i][i];
        }
        return x;
    }

    private static final NoScalingOnVariable s_noVariableScaling = new NoScalingOnVariable();
    private static final NoScalingOnConstraint s_noConstraintScaling = new NoScalingOnConstraint();

    private SolvableMultivariableFunction m_function;
    @Nonnull
    private final ArrayList<SolverVariableSettings> m_variables = new ArrayList<SolverVariableSettings>();
    @Nonnull
    private final ArrayList<SolverConstraintSettings> m_constraints = new ArrayList<SolverConstraintSettings>();
    private MultivariableFunctionSolverResults m_lastRunsResults;
}
