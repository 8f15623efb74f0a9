package agi.foundation.numericalmethods;

import agi.foundation.DateMotionCollection1;
import agi.foundation.EvaluatorGroup;
import agi.foundation.Motion1;
import agi.foundation.MotionEvaluator1;
import agi.foundation.compatibility.ArgumentNullException;
import agi.foundation.coordinates.Cartesian;
import agi.foundation.infrastructure.CopyContext;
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
public final class TranslationalMotionInterpolator extends MotionInterpolatorBase<DateMotionCollection1<Cartesian>>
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
        super(algorithm, degree, data);
    }

    private TranslationalMotionInterpolator(@Nonnull TranslationalMotionInterpolator existingInstance, @Nonnull CopyContext context)
    {
        super(existingInstance, context);
    }

    @Override
    public Object clone(CopyContext context)
    {
        return new TranslationalMotionInterpolator(this, context);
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
        validate();
        DateMotionCollection1<Cartesian> data = getData();
        int inputOrder = Math.max(0, data.getOrder());
        List<JulianDate> dates = data.getDates();
        int[] window = selectSamples(dates, date, inputOrder);
        JulianDate origin = dates.get(window[0]);
        double[][][] samples = new double[window[1]][inputOrder + 1][];
        for (int i = 0; i < window[1]; i++)
        {
            Motion1<Cartesian> motion = data.getMotions().get(window[0] + i);
            for (int k = 0; k <= inputOrder; k++)
            {
                samples[i][k] = toArray(motion.get(k));
            }
        }
        double[][] result = getInterpolationAlgorithm().getInterpolator().interpolate(origin.secondsDifference(date), sampleTimes(dates, window), samples,
                inputOrder, Math.max(0, order));
        return new Motion1<Cartesian>(toCartesians(result, result.length));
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

}
