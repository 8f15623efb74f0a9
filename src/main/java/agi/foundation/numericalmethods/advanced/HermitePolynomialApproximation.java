/*
 * Defines Hermite interpolation as an algorithm with no settings. Its single interpolator sizes
 * the sample window so that the value and derivative conditions reach the requested degree. It
 * then hands inputOrder + 1 conditions per sample to DataInterpolator's divided-difference
 * routine.
 */
package agi.foundation.numericalmethods.advanced;

import agi.foundation.infrastructure.CopyContext;

import javax.annotation.Nonnull;

/**
 * Hermite polynomial interpolation: the polynomial that matches the values and the available derivatives at each sample. Without derivatives it is Lagrange interpolation.
 */
public final class HermitePolynomialApproximation extends InterpolationAlgorithm
{
    /**
     * Initializes a new instance.
     */
    public HermitePolynomialApproximation()
    {
    }

    private HermitePolynomialApproximation(@Nonnull HermitePolynomialApproximation existingInstance, @Nonnull CopyContext context)
    {
        super(existingInstance, context);
    }

    @Override
    public Object clone(CopyContext context)
    {
        return new HermitePolynomialApproximation(this, context);
    }

    @Nonnull
    @Override
    public DataInterpolator getInterpolator()
    {
        return s_interpolator;
    }

    /**
     * The interpolator has no fields, so every call to getInterpolator returns this one instance.
     */
    private static final DataInterpolator s_interpolator = new DataInterpolator()
    {
        @Override
        public int getRequiredDataPoints(int degree, int inputOrder)
        {
            // A negative inputOrder counts as 0, which gives plain Lagrange interpolation with one
            // condition per sample.
            int conditions = Math.max(0, inputOrder) + 1;
            // This is ceil((degree + 1) / conditions), and at least 1. For example, degree 5 with
            // inputOrder 1 gives (5 + 2) / 2 = 3 samples, which supply 6 conditions, and degree 4
            // also gives 3.
            return Math.max(1, (degree + conditions) / conditions);
        }

        @Nonnull
        @Override
        public double[][] interpolate(double x, @Nonnull double[] xs, @Nonnull double[][][] samples, int inputOrder, int outputOrder)
        {
            return hermiteInterpolate(x, xs, samples, Math.max(0, inputOrder) + 1, outputOrder);
        }
    };
}
