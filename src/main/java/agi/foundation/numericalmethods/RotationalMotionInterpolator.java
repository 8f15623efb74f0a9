package agi.foundation.numericalmethods;

import agi.foundation.DateMotionCollection2;
import agi.foundation.Motion2;
import agi.foundation.coordinates.Cartesian;
import agi.foundation.coordinates.UnitQuaternion;
import agi.foundation.infrastructure.CopyContext;
import agi.foundation.numericalmethods.advanced.InterpolationAlgorithm;
import agi.foundation.time.JulianDate;

import java.util.List;

import javax.annotation.Nonnull;

/**
 * Interpolates rotational motion from samples of orientation ({@link UnitQuaternion}) and, when
 * present, angular velocity and acceleration ({@link Cartesian}) in a {@link DateMotionCollection2},
 * with an {@link InterpolationAlgorithm} of a given degree. The quaternion components are
 * interpolated after choosing, for each sample, the sign nearest the previous sample, and the
 * result is normalized; the angular velocity and acceleration are interpolated as vectors.
 */
public final class RotationalMotionInterpolator extends MotionInterpolatorBase<DateMotionCollection2<UnitQuaternion, Cartesian>>
{
    /**
     * Initializes a new instance without an algorithm or data.
     */
    public RotationalMotionInterpolator()
    {
    }

    /**
     * Initializes a new instance.
     * @param algorithm The interpolation algorithm.
     * @param degree The degree of interpolation.
     * @param data The samples to interpolate.
     */
    public RotationalMotionInterpolator(InterpolationAlgorithm algorithm, int degree, DateMotionCollection2<UnitQuaternion, Cartesian> data)
    {
        super(algorithm, degree, data);
    }

    private RotationalMotionInterpolator(@Nonnull RotationalMotionInterpolator existingInstance, @Nonnull CopyContext context)
    {
        super(existingInstance, context);
    }

    @Override
    public Object clone(CopyContext context)
    {
        return new RotationalMotionInterpolator(this, context);
    }

    /**
     * Interpolates the rotational motion at a date.
     * @param date The date.
     * @param order The highest order of derivative wanted; derivatives are given only as far as
     * the data holds angular velocity and acceleration.
     * @return The orientation and its derivatives.
     */
    @Nonnull
    public final Motion2<UnitQuaternion, Cartesian> interpolate(@Nonnull JulianDate date, int order)
    {
        validate();
        DateMotionCollection2<UnitQuaternion, Cartesian> data = getData();
        int dataOrder = Math.max(0, data.getOrder());
        List<JulianDate> dates = data.getDates();
        int[] window = selectSamples(dates, date, 0);
        int count = window[1];
        double[] xs = sampleTimes(dates, window);
        double[][][] quaternions = new double[count][1][];
        double[] previous = null;
        for (int i = 0; i < count; i++)
        {
            UnitQuaternion q = data.getValues().get(window[0] + i);
            double[] components = { q.getW(), q.getX(), q.getY(), q.getZ() };
            if (previous != null && dot(previous, components) < 0.0)
            {
                for (int k = 0; k < 4; k++)
                {
                    components[k] = -components[k];
                }
            }
            quaternions[i][0] = components;
            previous = components;
        }
        double x = dates.get(window[0]).secondsDifference(date);
        InterpolationAlgorithm algorithm = getInterpolationAlgorithm();
        double[] q = algorithm.getInterpolator().interpolate(x, xs, quaternions, 0, 0)[0];
        UnitQuaternion value = new UnitQuaternion(q[0], q[1], q[2], q[3]);

        int derivatives = Math.min(Math.max(0, order), dataOrder);
        if (derivatives == 0)
        {
            return new Motion2<UnitQuaternion, Cartesian>(value);
        }
        int rateInputOrder = dataOrder - 1;
        double[][][] rates = new double[count][rateInputOrder + 1][];
        for (int i = 0; i < count; i++)
        {
            Motion2<UnitQuaternion, Cartesian> motion = data.getMotions().get(window[0] + i);
            for (int k = 0; k <= rateInputOrder; k++)
            {
                rates[i][k] = toArray(motion.get(k + 1));
            }
        }
        double[][] result = algorithm.getInterpolator().interpolate(x, xs, rates, rateInputOrder, derivatives - 1);
        return new Motion2<UnitQuaternion, Cartesian>(value, toCartesians(result, derivatives));
    }

    private static double dot(double[] a, double[] b)
    {
        return a[0] * b[0] + a[1] * b[1] + a[2] * b[2] + a[3] * b[3];
    }

}
