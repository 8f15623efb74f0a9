/*
 * Provides a polynomial interpolation algorithm whose single shared, stateless interpolator asks
 * for degree + 1 data points and passes the interpolation to hermiteInterpolate with a fixed input
 * order of 1. Instances keep no state beyond the base class, so cloning only runs the base copy
 * constructor.
 */
package agi.foundation.numericalmethods.advanced;

import agi.foundation.infrastructure.CopyContext;

import javax.annotation.Nonnull;

/**
 * Lagrange polynomial interpolation: the polynomial of the requested degree through degree + 1 sample values.
 */
public final class LagrangePolynomialApproximation extends InterpolationAlgorithm
{
    /**
     * Initializes a new instance.
     */
    public LagrangePolynomialApproximation()
    {
    }

    private LagrangePolynomialApproximation(@Nonnull LagrangePolynomialApproximation existingInstance, @Nonnull CopyContext context)
    {
        super(existingInstance, context);
    }

    @Override
    public Object clone(CopyContext context)
    {
        return new LagrangePolynomialApproximation(this, context);
    }

    @Nonnull
    @Override
    public DataInterpolator getInterpolator()
    {
        return s_interpolator;
    }

    /**
     * One interpolator serves every instance; it has no fields, so sharing it across copies adds
     * no state.
     */
    private static final DataInterpolator s_interpolator = new DataInterpolator()
    {
        @Override
        public int getRequiredDataPoints(int degree, int inputOrder)
        {
            // For example, degree 3 asks for 4 points, enough to fix a cubic; inputOrder does not
            // change the count.
            return degree + 1;
        }

        @Nonnull
        @Override
        public double[][] interpolate(double x, @Nonnull double[] xs, @Nonnull double[][][] samples, int inputOrder, int outputOrder)
        {
            // The caller's inputOrder is not passed on; 1 is passed in its place, whatever
            // derivative data samples holds.
            return hermiteInterpolate(x, xs, samples, 1, outputOrder);
        }
    };
}
