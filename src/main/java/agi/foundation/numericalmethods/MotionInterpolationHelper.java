package agi.foundation.numericalmethods;

import agi.foundation.time.JulianDate;

import java.util.List;

import javax.annotation.Nonnull;

/**
 * Chooses the samples used to interpolate at a date: those of the segment containing the date,
 * and among them a window of the required size centred on the date.
 */
final class MotionInterpolationHelper
{
    private MotionInterpolationHelper()
    {
    }

    /**
     * Gets the first index and the number of samples to use.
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
}
