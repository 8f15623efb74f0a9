/*
 * Provides a linear interpolation algorithm whose single shared interpolator always asks for 2
 * data points and interpolates through only the first two samples it is given, calling
 * hermiteInterpolate with an input order of 1. The requested degree is ignored, so the result is a
 * straight line whatever degree is asked for.
 */
package agi.foundation.numericalmethods.advanced;

import agi.foundation.infrastructure.CopyContext;

import javax.annotation.Nonnull;

/**
 * Linear interpolation between the two samples around the point.
 */
public final class LinearApproximation extends InterpolationAlgorithm
{
    /**
     * Initializes a new instance.
     */
    public LinearApproximation()
    {
    }

    private LinearApproximation(@Nonnull LinearApproximation existingInstance, @Nonnull CopyContext context)
    {
        super(existingInstance, context);
    }

    @Override
    public Object clone(CopyContext context)
    {
        return new LinearApproximation(this, context);
    }

    @Nonnull
    @Override
    public DataInterpolator getInterpolator()
    {
        return s_interpolator;
    }

    private static final DataInterpolator s_interpolator = new DataInterpolator()
    {
        @Override
        public int getRequiredDataPoints(int degree, int inputOrder)
        {
            return 2;
        }

        @Nonnull
        @Override
        public double[][] interpolate(double x, @Nonnull double[] xs, @Nonnull double[][][] samples, int inputOrder, int outputOrder)
        {
            // With fewer than two points the arrays go through unchanged, since there are not two
            // to take.
            if (xs.length < 2)
            {
                return hermiteInterpolate(x, xs, samples, 1, outputOrder);
            }
            // Only the first two abscissas and their samples are used: given xs = {0, 1, 2}, the
            // line runs through the samples at 0 and 1 and the third is dropped.
            double[] xs2 = { xs[0], xs[1] };
            double[][][] samples2 = { samples[0], samples[1] };
            return hermiteInterpolate(x, xs2, samples2, 1, outputOrder);
        }
    };
}
