package agi.foundation.numericalmethods.advanced;

import javax.annotation.Nonnull;

/**
 * Interpolates vector-valued samples, given with some of their derivatives, to a point. Obtained
 * from {@link InterpolationAlgorithm#getInterpolator()}.
 */
public abstract class DataInterpolator
{
    /**
     * Initializes a new instance.
     */
    protected DataInterpolator()
    {
    }

    /**
     * Gets the number of samples needed for an interpolating polynomial of the given degree.
     * @param degree The degree of the interpolation.
     * @param inputOrder The highest order of derivative available at each sample.
     * @return The number of samples.
     */
    public abstract int getRequiredDataPoints(int degree, int inputOrder);

    /**
     * Interpolates to a point.
     * @param x The point, in the same units as {@code xs}.
     * @param xs The abscissae of the samples, distinct, in increasing or decreasing order.
     * @param samples For each sample, its value and derivatives: {@code samples[i][k]} is the
     * k-th derivative vector at {@code xs[i]}, for k from 0 to {@code inputOrder}.
     * @param inputOrder The highest order of derivative in {@code samples} to use.
     * @param outputOrder The highest order of derivative to compute.
     * @return The value and derivatives at {@code x}: element k is the k-th derivative vector.
     */
    @Nonnull
    public abstract double[][] interpolate(double x, @Nonnull double[] xs, @Nonnull double[][][] samples, int inputOrder, int outputOrder);

    /**
     * Interpolates with the polynomial that matches each sample's value and its first
     * {@code multiplicity - 1} derivatives (Newton's divided differences with repeated nodes).
     * @param x The point.
     * @param xs The abscissae of the samples.
     * @param samples The samples, as in {@link #interpolate(double, double[], double[][][], int, int)}.
     * @param multiplicity The number of conditions (value and derivatives) used at each sample.
     * @param outputOrder The highest order of derivative to compute.
     * @return The value and derivatives at {@code x}.
     */
    @Nonnull
    protected static double[][] hermiteInterpolate(double x, @Nonnull double[] xs, @Nonnull double[][][] samples, int multiplicity, int outputOrder)
    {
        int count = xs.length;
        int dimension = samples[0][0].length;
        int n = count * multiplicity;
        // Work in coordinates relative to x, scaled by the span of the samples.
        double span = 0.0;
        for (double xi : xs)
        {
            span = Math.max(span, Math.abs(xi - x));
        }
        if (span == 0.0)
        {
            span = 1.0;
        }
        double[] z = new double[n];
        for (int i = 0; i < count; i++)
        {
            for (int r = 0; r < multiplicity; r++)
            {
                z[i * multiplicity + r] = (xs[i] - x) / span;
            }
        }
        double[][] result = new double[outputOrder + 1][dimension];
        double[] factorials = new double[Math.max(multiplicity, outputOrder + 1) + 1];
        factorials[0] = 1.0;
        for (int k = 1; k < factorials.length; k++)
        {
            factorials[k] = factorials[k - 1] * k;
        }
        double[] column = new double[n];
        double[] coefficients = new double[n];
        for (int d = 0; d < dimension; d++)
        {
            for (int j = 0; j < n; j++)
            {
                column[j] = samples[j / multiplicity][0][d];
            }
            coefficients[0] = column[0];
            for (int level = 1; level < n; level++)
            {
                for (int j = n - 1; j >= level; j--)
                {
                    double dz = z[j] - z[j - level];
                    if (dz == 0.0)
                    {
                        // Repeated node: the divided difference is the derivative over level!,
                        // in the scaled coordinate.
                        column[j] = samples[j / multiplicity][level][d] * Math.pow(span, level) / factorials[level];
                    }
                    else
                    {
                        column[j] = (column[j] - column[j - 1]) / dz;
                    }
                }
                coefficients[level] = column[level];
            }
            // Evaluate the Newton form and its derivatives at scaled 0.
            double[] p = new double[outputOrder + 1];
            for (int j = n - 1; j >= 0; j--)
            {
                double t = -z[j];
                for (int k = outputOrder; k >= 1; k--)
                {
                    p[k] = t * p[k] + k * p[k - 1];
                }
                p[0] = t * p[0] + coefficients[j];
            }
            for (int k = 0; k <= outputOrder; k++)
            {
                result[k][d] = p[k] / Math.pow(span, k);
            }
        }
        return result;
    }
}
