package agi.foundation.numericalmethods;

import agi.foundation.DateMotionCollection1;
import agi.foundation.EvaluatorGroup;
import agi.foundation.Motion1;
import agi.foundation.MotionEvaluator1;
import agi.foundation.PropertyInvalidException;
import agi.foundation.compatibility.ArgumentNullException;
import agi.foundation.coordinates.Cartesian;
import agi.foundation.infrastructure.CopyContext;
import agi.foundation.infrastructure.DefinitionalObject;
import agi.foundation.infrastructure.DependencyEnumerator;
import agi.foundation.infrastructure.HashCode;
import agi.foundation.numericalmethods.advanced.InterpolationAlgorithm;
import agi.foundation.time.JulianDate;
import agi.foundation.time.TimeInterval;
import agi.foundation.time.TimeIntervalCollection;

import java.util.List;

import javax.annotation.Nonnull;

/**
 * Interpolates translational motion (position and its derivatives) from samples in a
 * {@link DateMotionCollection1} of {@link Cartesian}, with an {@link InterpolationAlgorithm} of a
 * given degree. Samples are not interpolated across segment boundary times.
 */
public final class TranslationalMotionInterpolator extends DefinitionalObject
{
    /**
     * Initializes a new instance without an algorithm or data.
     */
    public TranslationalMotionInterpolator()
    {
    }

    /**
     * Initializes a new instance.
     * @param algorithm The interpolation algorithm.
     * @param degree The degree of interpolation.
     * @param data The samples to interpolate.
     */
    public TranslationalMotionInterpolator(InterpolationAlgorithm algorithm, int degree, DateMotionCollection1<Cartesian> data)
    {
        m_algorithm = algorithm;
        m_degree = degree;
        m_data = data;
    }

    private TranslationalMotionInterpolator(@Nonnull TranslationalMotionInterpolator existingInstance, @Nonnull CopyContext context)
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
        return new TranslationalMotionInterpolator(this, context);
    }

    @Override
    protected boolean checkForSameDefinition(DefinitionalObject other)
    {
        TranslationalMotionInterpolator o = other instanceof TranslationalMotionInterpolator ? (TranslationalMotionInterpolator) other : null;
        return o != null
                && areSameDefinition(m_algorithm, o.m_algorithm)
                && m_degree == o.m_degree
                && m_data == o.m_data
                && m_segmentBoundaryTimes == o.m_segmentBoundaryTimes;
    }

    @Override
    protected int computeCurrentDefinitionHashCode()
    {
        return HashCode.combine(0x3C5A7E91, super.computeCurrentDefinitionHashCode(), getDefinitionHashCode(m_algorithm), m_degree,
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
    public final DateMotionCollection1<Cartesian> getData()
    {
        return m_data;
    }

    /**
     * Sets the samples to interpolate.
     */
    public final void setData(DateMotionCollection1<Cartesian> value)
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
     * Interpolates the motion at a date.
     * @param date The date.
     * @param order The highest order of derivative to compute.
     * @return The position and its derivatives up to {@code order}.
     */
    @Nonnull
    public final Motion1<Cartesian> interpolate(@Nonnull JulianDate date, int order)
    {
        PropertyInvalidException.validateNonNull(m_algorithm, "InterpolationAlgorithm");
        PropertyInvalidException.validateNonNull(m_data, "Data");
        if (m_data.getCount() == 0)
        {
            throw new IllegalStateException("There are no samples to interpolate.");
        }
        int inputOrder = Math.max(0, m_data.getOrder());
        int required = m_algorithm.getInterpolator().getRequiredDataPoints(m_degree, inputOrder);
        List<JulianDate> dates = m_data.getDates();
        int[] window = MotionInterpolationHelper.selectWindow(dates, m_segmentBoundaryTimes, date, required);
        JulianDate origin = dates.get(window[0]);
        double[] xs = new double[window[1]];
        double[][][] samples = new double[window[1]][inputOrder + 1][];
        for (int i = 0; i < window[1]; i++)
        {
            int index = window[0] + i;
            xs[i] = origin.secondsDifference(dates.get(index));
            Motion1<Cartesian> motion = m_data.getMotions().get(index);
            for (int k = 0; k <= inputOrder; k++)
            {
                Cartesian c = motion.get(k);
                samples[i][k] = new double[] { c.getX(), c.getY(), c.getZ() };
            }
        }
        double[][] result = m_algorithm.getInterpolator().interpolate(origin.secondsDifference(date), xs, samples, inputOrder, Math.max(0, order));
        Cartesian[] values = new Cartesian[result.length];
        for (int k = 0; k < result.length; k++)
        {
            values[k] = new Cartesian(result[k][0], result[k][1], result[k][2]);
        }
        return new Motion1<Cartesian>(values);
    }

    /**
     * Gets an evaluator that interpolates the motion.
     * @param group The group in which to create the evaluator.
     * @return The evaluator.
     */
    @Nonnull
    public final MotionEvaluator1<Cartesian> getEvaluator(@Nonnull EvaluatorGroup group)
    {
        if (group == null)
        {
            throw new ArgumentNullException("group");
        }
        return new InterpolatingEvaluator(group, this);
    }

    private static final class InterpolatingEvaluator extends MotionEvaluator1<Cartesian>
    {
        InterpolatingEvaluator(@Nonnull EvaluatorGroup group, @Nonnull TranslationalMotionInterpolator interpolator)
        {
            super(group);
            m_interpolator = interpolator;
        }

        private InterpolatingEvaluator(@Nonnull InterpolatingEvaluator existingInstance, @Nonnull CopyContext context)
        {
            super(existingInstance, context);
            m_interpolator = existingInstance.m_interpolator;
        }

        @Override
        public Object clone(CopyContext context)
        {
            return new InterpolatingEvaluator(this, context);
        }

        @Override
        public Cartesian evaluate(@Nonnull JulianDate date)
        {
            return m_interpolator.interpolate(date, 0).getValue();
        }

        @Override
        public Motion1<Cartesian> evaluate(@Nonnull JulianDate date, int order)
        {
            return m_interpolator.interpolate(date, order);
        }

        @Override
        public TimeIntervalCollection getAvailabilityIntervals(TimeIntervalCollection consideredIntervals)
        {
            DateMotionCollection1<Cartesian> data = m_interpolator.getData();
            TimeIntervalCollection available = (data == null || data.getCount() == 0)
                    ? new TimeIntervalCollection()
                    : new TimeIntervalCollection(new TimeInterval(data.getDates().get(0), data.getDates().get(data.getCount() - 1)));
            return consideredIntervals == null ? available : available.intersect(consideredIntervals);
        }

        @Override
        public boolean isAvailable(@Nonnull JulianDate date)
        {
            DateMotionCollection1<Cartesian> data = m_interpolator.getData();
            return data != null && data.getCount() > 0
                    && JulianDate.greaterThanOrEqual(date, data.getDates().get(0))
                    && JulianDate.lessThanOrEqual(date, data.getDates().get(data.getCount() - 1));
        }

        @Override
        public boolean getIsThreadSafe()
        {
            return true;
        }

        @Override
        public boolean getIsTimeVarying()
        {
            return true;
        }

        @Nonnull
        private final TranslationalMotionInterpolator m_interpolator;
    }

    private InterpolationAlgorithm m_algorithm;
    private int m_degree;
    private DateMotionCollection1<Cartesian> m_data;
    private List<JulianDate> m_segmentBoundaryTimes;
}
