package agi.foundation.numericalmethods;

import agi.foundation.PropertyInvalidException;
import agi.foundation.coordinates.Cartesian;
import agi.foundation.infrastructure.CopyContext;
import agi.foundation.infrastructure.DefinitionalObject;
import agi.foundation.infrastructure.DependencyEnumerator;
import agi.foundation.infrastructure.HashCode;
import agi.foundation.numericalmethods.advanced.InterpolationAlgorithm;
import agi.foundation.time.JulianDate;

import java.util.List;

import javax.annotation.Nonnull;

/**
 * The definition shared by the motion interpolators: an {@link InterpolationAlgorithm}, a degree,
 * the samples to interpolate and the segment boundary times, with the choice of the samples used
 * at a date.
 * @param <TData> The type of the sample collection.
 */
abstract class MotionInterpolatorBase<TData> extends DefinitionalObject
{
    /**
     * Initializes a new instance without an algorithm or data.
     */
    MotionInterpolatorBase()
    {
    }

    /**
     * Initializes a new instance.
     * @param algorithm The interpolation algorithm.
     * @param degree The degree of interpolation.
     * @param data The samples to interpolate.
     */
    MotionInterpolatorBase(InterpolationAlgorithm algorithm, int degree, TData data)
    {
        m_algorithm = algorithm;
        m_degree = degree;
        m_data = data;
    }

    /**
     * Initializes a copy of an existing instance.
     * @param existingInstance The instance to copy.
     * @param context The context of the copy.
     */
    MotionInterpolatorBase(@Nonnull MotionInterpolatorBase<TData> existingInstance, @Nonnull CopyContext context)
    {
        super(existingInstance, context);
        m_algorithm = context.updateReference(existingInstance.m_algorithm);
        m_degree = existingInstance.m_degree;
        m_data = existingInstance.m_data;
        m_segmentBoundaryTimes = existingInstance.m_segmentBoundaryTimes;
    }

    @Override
    protected boolean checkForSameDefinition(DefinitionalObject other)
    {
        MotionInterpolatorBase<?> o = other != null && other.getClass() == getClass() ? (MotionInterpolatorBase<?>) other : null;
        return o != null
                && areSameDefinition(m_algorithm, o.m_algorithm)
                && m_degree == o.m_degree
                && m_data == o.m_data
                && m_segmentBoundaryTimes == o.m_segmentBoundaryTimes;
    }

    @Override
    protected int computeCurrentDefinitionHashCode()
    {
        return HashCode.combine(getClass().getName().hashCode(), super.computeCurrentDefinitionHashCode(), getDefinitionHashCode(m_algorithm),
                m_degree, System.identityHashCode(m_data), System.identityHashCode(m_segmentBoundaryTimes));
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
    public final TData getData()
    {
        return m_data;
    }

    /**
     * Sets the samples to interpolate.
     */
    public final void setData(TData value)
    {
        throwIfFrozen();
        m_data = value;
    }

    /**
     * Checks that the algorithm and the samples are set.
     */
    final void validate()
    {
        PropertyInvalidException.validateNonNull(m_algorithm, "InterpolationAlgorithm");
        PropertyInvalidException.validateNonNull(m_data, "Data");
    }

    /**
     * Chooses the samples to interpolate at a date, as many as the algorithm needs for the degree.
     * @param dates The sample dates.
     * @param date The date to interpolate at.
     * @param inputOrder The number of derivatives given with each sample.
     * @return The first index and the number of samples.
     */
    @Nonnull
    final int[] selectSamples(@Nonnull List<JulianDate> dates, @Nonnull JulianDate date, int inputOrder)
    {
        if (dates.isEmpty())
        {
            throw new IllegalStateException("There are no samples to interpolate.");
        }
        int required = m_algorithm.getInterpolator().getRequiredDataPoints(m_degree, inputOrder);
        return selectWindow(dates, m_segmentBoundaryTimes, date, required);
    }

    /**
     * Gets the times of the chosen samples in seconds from the first of them.
     * @param dates The sample dates.
     * @param window The first index and the number of samples.
     * @return The times.
     */
    @Nonnull
    static double[] sampleTimes(@Nonnull List<JulianDate> dates, @Nonnull int[] window)
    {
        JulianDate origin = dates.get(window[0]);
        double[] xs = new double[window[1]];
        for (int i = 0; i < window[1]; i++)
        {
            xs[i] = origin.secondsDifference(dates.get(window[0] + i));
        }
        return xs;
    }

    /**
     * Gets the components of a vector as an array.
     */
    @Nonnull
    static double[] toArray(@Nonnull Cartesian c)
    {
        return new double[] { c.getX(), c.getY(), c.getZ() };
    }

    /**
     * Gets the first {@code count} interpolated vectors.
     */
    @Nonnull
    static Cartesian[] toCartesians(@Nonnull double[][] result, int count)
    {
        Cartesian[] values = new Cartesian[count];
        for (int k = 0; k < count; k++)
        {
            values[k] = new Cartesian(result[k][0], result[k][1], result[k][2]);
        }
        return values;
    }

    /**
     * Chooses the samples used to interpolate at a date: those of the segment containing the date,
     * and among them a window of the required size centred on the date.
     * @param dates The sample dates, in increasing order.
     * @param boundaries The segment boundary dates, or null.
     * @param date The date to interpolate at.
     * @param required The number of samples wanted.
     * @return The first index and the count.
     */
    @Nonnull
    static int[] selectWindow(@Nonnull List<JulianDate> dates, List<JulianDate> boundaries, @Nonnull JulianDate date, int required)
    {
        int low = 0;
        int high = dates.size() - 1;
        if (boundaries != null)
        {
            JulianDate before = null;
            JulianDate after = null;
            for (JulianDate boundary : boundaries)
            {
                if (JulianDate.lessThanOrEqual(boundary, date))
                {
                    if (before == null || JulianDate.greaterThan(boundary, before))
                    {
                        before = boundary;
                    }
                }
                else if (after == null || JulianDate.lessThan(boundary, after))
                {
                    after = boundary;
                }
            }
            if (before != null)
            {
                // The last sample at or before the boundary starts the segment.
                int index = low;
                for (int i = 0; i < dates.size(); i++)
                {
                    if (JulianDate.lessThanOrEqual(dates.get(i), before))
                    {
                        index = i;
                    }
                }
                if (JulianDate.lessThan(dates.get(index), before) && index + 1 < dates.size())
                {
                    index++;
                }
                low = index;
            }
            if (after != null)
            {
                // The first sample at or after the boundary ends the segment.
                int index = high;
                for (int i = dates.size() - 1; i >= 0; i--)
                {
                    if (JulianDate.greaterThanOrEqual(dates.get(i), after))
                    {
                        index = i;
                    }
                }
                if (JulianDate.greaterThan(dates.get(index), after) && index > 0)
                {
                    index--;
                }
                high = index;
            }
            if (high < low)
            {
                low = 0;
                high = dates.size() - 1;
            }
        }
        int available = high - low + 1;
        int count = Math.max(1, Math.min(required, available));
        // Index of the last sample at or before the date.
        int lo = low;
        int hi = high;
        while (lo < hi)
        {
            int mid = (lo + hi + 1) >>> 1;
            if (JulianDate.lessThanOrEqual(dates.get(mid), date))
            {
                lo = mid;
            }
            else
            {
                hi = mid - 1;
            }
        }
        int start = lo - (count - 1) / 2;
        if (count % 2 == 0)
        {
            start = lo - count / 2 + 1;
        }
        start = Math.max(low, Math.min(start, high - count + 1));
        return new int[] { start, count };
    }

    private InterpolationAlgorithm m_algorithm;
    private int m_degree;
    private TData m_data;
    /**
     * The dates at which the data is split into segments that are interpolated separately, or null.
     */
    List<JulianDate> m_segmentBoundaryTimes;
}
