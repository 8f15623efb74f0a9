package agi.foundation.numericalmethods;

import agi.foundation.ITrackCalculationProgress;
import agi.foundation.infrastructure.ICloneWithContext;
import agi.foundation.infrastructure.IThreadAware;

import javax.annotation.Nonnull;

/**
 * A function of several variables giving the values of several constraints, which a
 * multivariable function solver drives to their desired values. Derivatives default to finite
 * differences of {@link #evaluate(double[], ITrackCalculationProgress)}.
 */
public abstract class SolvableMultivariableFunction implements IThreadAware, ICloneWithContext
{
    /**
     * Initializes a new instance.
     */
    protected SolvableMultivariableFunction()
    {
    }

    /**
     * Evaluates the constraints.
     * @param variables The values of the variables.
     * @param progress An optional object tracking the progress of the calculation.
     * @return The constraint values.
     */
    @Nonnull
    public abstract SolvableMultivariableFunctionResults evaluate(@Nonnull double[] variables, ITrackCalculationProgress progress);

    /**
     * Computes the partial derivatives of the constraints with respect to the variables, by
     * finite differences of {@link #evaluate(double[], ITrackCalculationProgress)}.
     * @param variables The values of the variables.
     * @param centralDifferences Whether central differences (two evaluations per variable) are
     * used instead of forward differences (one per variable and one at the variables).
     * @param progress An optional object tracking the progress of the calculation.
     * @return The derivatives.
     */
    @Nonnull
    public SolvableMultivariableFunctionDerivativeResults evaluateDerivative(@Nonnull double[] variables, boolean centralDifferences, ITrackCalculationProgress progress)
    {
        int n = variables.length;
        double[] base = centralDifferences ? null : evaluate(variables.clone(), progress).getConstraintValues();
        double[][] derivatives = null;
        for (int j = 0; j < n; j++)
        {
            double scale = Math.max(1.0, Math.abs(variables[j]));
            double h = (centralDifferences ? 6.0e-6 : 1.5e-8) * scale;
            double[] plus = variables.clone();
            plus[j] += h;
            double[] fPlus = evaluate(plus, progress).getConstraintValues();
            double[] fMinus;
            double width;
            if (centralDifferences)
            {
                double[] minus = variables.clone();
                minus[j] -= h;
                fMinus = evaluate(minus, progress).getConstraintValues();
                width = plus[j] - minus[j];
            }
            else
            {
                fMinus = base;
                width = plus[j] - variables[j];
            }
            if (derivatives == null)
            {
                derivatives = new double[fPlus.length][n];
            }
            for (int i = 0; i < fPlus.length; i++)
            {
                derivatives[i][j] = (fPlus[i] - fMinus[i]) / width;
            }
        }
        if (derivatives == null)
        {
            derivatives = new double[evaluate(variables.clone(), progress).getConstraintValues().length][0];
        }
        return new SolvableMultivariableFunctionDerivativeResults(variables, derivatives);
    }

    /**
     * Evaluates the constraints and, when {@code order} is at least 1, their derivatives.
     * @param variables The values of the variables.
     * @param order The highest order of derivatives to compute: 0 or 1.
     * @param centralDifferences Whether finite-difference derivatives use central differences.
     * @param progress An optional object tracking the progress of the calculation.
     * @return The value and derivatives.
     */
    @Nonnull
    public SolvableMultivariableFunctionEvaluationAndDerivativeResults evaluate(@Nonnull double[] variables, int order, boolean centralDifferences, ITrackCalculationProgress progress)
    {
        SolvableMultivariableFunctionResults value = evaluate(variables, progress);
        SolvableMultivariableFunctionDerivativeResults derivative = order >= 1 ? evaluateDerivative(variables, centralDifferences, progress) : null;
        return new SolvableMultivariableFunctionEvaluationAndDerivativeResults(value, derivative);
    }
}
