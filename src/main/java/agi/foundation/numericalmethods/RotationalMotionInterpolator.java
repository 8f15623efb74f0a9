package agi.foundation.numericalmethods;

import agi.foundation.DateMotionCollection2;
import agi.foundation.Motion2;
import agi.foundation.PropertyInvalidException;
import agi.foundation.coordinates.Cartesian;
import agi.foundation.coordinates.UnitQuaternion;
import agi.foundation.infrastructure.CopyContext;
import agi.foundation.infrastructure.DefinitionalObject;
import agi.foundation.infrastructure.DependencyEnumerator;
import agi.foundation.infrastructure.HashCode;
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
public final class RotationalMotionInterpolator extends DefinitionalObject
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
        m_algorithm = algorithm;
        m_degree = degree;
        m_data = data;
    }

    private RotationalMotionInterpolator(@Nonnull RotationalMotionInterpolator existingInstance, @Nonnull CopyContext context)
    {
        super(existingInstance, context);
        m_algorithm = context.updateReference(existingInstance.m_algorithm);
        m_degree = existingInstance.m_degree;
        m_data = existingInstance.m_data;
        m_segmentBoundaryTimes = existingInstance.m_segmentBoundaryTimes;
    }

    @Override
    public Object clone(CopyContext context)
    {
        return new RotationalMotionInterpolator(this, context);
    }

    @Override
    protected boolean checkForSameDefinition(DefinitionalObject other)
    {
        RotationalMotionInterpolator o = other instanceof RotationalMotionInterpolator ? (RotationalMotionInterpolator) other : null;
        return o != null
                && areSameDefinition(m_algorithm, o.m_algorithm)
                && m_degree == o.m_degree
                && m_data == o.m_data
                && m_segmentBoundaryTimes == o.m_segmentBoundaryTimes;
    }

    @Override
    protected int computeCurrentDefinitionHashCode()
    {
        return HashCode.combine(0x6E2F8A13, super.computeCurrentDefinitionHashCode(), getDefinitionHashCode(m_algorithm), m_degree,
                System.identityHashCode(m_data), System.identityHashCode(m_segmentBoundaryTimes));
    }

    @Override
    public void enumerateDependencies(DependencyEnumerator enumerator)
    {
        super.enumerateDependencies(enumerator);
        enumerator.enumerate(m_algorithm);
    }

    /**
     * Gets the interpolation algorithm.
     */
    public final InterpolationAlgorithm getInterpolationAlgorithm()
    {
        return m_algorithm;
    }

    /**
     * Sets the interpolation algorithm.
     */
    public final void setInterpolationAlgorithm(InterpolationAlgorithm value)
    {
        throwIfFrozen();
        m_algorithm = value;
    }

    /**
     * Gets the degree of interpolation.
     */
    public final int getDegree()
    {
        return m_degree;
    }

    /**
     * Sets the degree of interpolation.
     */
    public final void setDegree(int value)
    {
        throwIfFrozen();
        m_degree = value;
    }

    /**
     * Gets the samples to interpolate.
     */
    public final DateMotionCollection2<UnitQuaternion, Cartesian> getData()
    {
        return m_data;
    }

    /**
     * Sets the samples to interpolate.
     */
    public final void setData(DateMotionCollection2<UnitQuaternion, Cartesian> value)
    {
        throwIfFrozen();
        m_data = value;
    }

    /**
     * Gets the dates at which the data is split into segments that are interpolated separately, or null.
     */
    public final List<JulianDate> getSegmentBoundaryTimes()
    {
        return m_segmentBoundaryTimes;
    }

    /**
     * Sets the dates at which the data is split into segments that are interpolated separately.
     */
    public final void setSegmentBoundaryTimes(List<JulianDate> value)
    {
        throwIfFrozen();
        m_segmentBoundaryTimes = value;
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
        PropertyInvalidException.validateNonNull(m_algorithm, "InterpolationAlgorithm");
        PropertyInvalidException.validateNonNull(m_data, "Data");
        if (m_data.getCount() == 0)
        {
            throw new IllegalStateException("There are no samples to interpolate.");
        }
        int dataOrder = Math.max(0, m_data.getOrder());
        int required = m_algorithm.getInterpolator().getRequiredDataPoints(m_degree, 0);
        List<JulianDate> dates = m_data.getDates();
        int[] window = MotionInterpolationHelper.selectWindow(dates, m_segmentBoundaryTimes, date, required);
        JulianDate origin = dates.get(window[0]);
        int count = window[1];
        double[] xs = new double[count];
        double[][][] quaternions = new double[count][1][];
        double[] previous = null;
        for (int i = 0; i < count; i++)
        {
            int index = window[0] + i;
            xs[i] = origin.secondsDifference(dates.get(index));
            UnitQuaternion q = m_data.getValues().get(index);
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
        double x = origin.secondsDifference(date);
        double[] q = m_algorithm.getInterpolator().interpolate(x, xs, quaternions, 0, 0)[0];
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
            Motion2<UnitQuaternion, Cartesian> motion = m_data.getMotions().get(window[0] + i);
            for (int k = 0; k <= rateInputOrder; k++)
            {
                Cartesian c = motion.get(k + 1);
                rates[i][k] = new double[] { c.getX(), c.getY(), c.getZ() };
            }
        }
        double[][] result = m_algorithm.getInterpolator().interpolate(x, xs, rates, rateInputOrder, derivatives - 1);
        Cartesian[] values = new Cartesian[derivatives];
        for (int k = 0; k < derivatives; k++)
        {
            values[k] = new Cartesian(result[k][0], result[k][1], result[k][2]);
        }
        return new Motion2<UnitQuaternion, Cartesian>(value, values);
    }

    private static double dot(double[] a, double[] b)
    {
        return a[0] * b[0] + a[1] * b[1] + a[2] * b[2] + a[3] * b[3];
    }

    private InterpolationAlgorithm m_algorithm;
    private int m_degree;
    private DateMotionCollection2<UnitQuaternion, Cartesian> m_data;
    private List<JulianDate> m_segmentBoundaryTimes;
}
