package agi.foundation.time;

import agi.foundation.compatibility.ArgumentNullException;
import agi.foundation.compatibility.Converter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A list of intervals with data, kept sorted and free of overlaps. An added interval takes over the
 * dates it covers: the parts of earlier intervals that it overlaps are removed (an earlier
 * interval may be split in two, each part keeping its data).
 *
 * @param <T> The type of the data of the intervals.
 */
public class TimeIntervalCollection1<T> implements Iterable<TimeInterval1<T>>
{
    /**
     * Initializes an empty collection.
     */
    public TimeIntervalCollection1()
    {
        m_intervals = new ArrayList<TimeInterval1<T>>();
    }

    /**
     * Initializes a copy of a collection.
     *
     * @param other The collection to copy.
     */
    public TimeIntervalCollection1(@Nonnull TimeIntervalCollection1<T> other)
    {
        if (other == null)
        {
            throw new ArgumentNullException("other");
        }
        m_intervals = new ArrayList<TimeInterval1<T>>(other.m_intervals);
    }

    /**
     * Gets the number of intervals.
     *
     * @return The number of intervals.
     */
    public final int size()
    {
        return m_intervals.size();
    }

    /**
     * Gets the interval at an index.
     *
     * @param index The index.
     * @return The interval.
     */
    @Nonnull
    public final TimeInterval1<T> get(int index)
    {
        return m_intervals.get(index);
    }

    /**
     * Adds an interval; it replaces the parts of existing intervals that it overlaps.
     *
     * @param interval The interval; an empty interval is ignored.
     */
    public final void add(@Nonnull TimeInterval1<T> interval)
    {
        if (interval == null)
        {
            throw new ArgumentNullException("interval");
        }
        if (interval.getIsEmpty())
        {
            return;
        }
        removeDates(interval);
        int index = 0;
        while (index < m_intervals.size() && liesBefore(m_intervals.get(index), interval))
        {
            ++index;
        }
        m_intervals.add(index, interval);
    }

    /**
     * Adds every interval of another collection, in order.
     *
     * @param intervals The intervals to add.
     */
    public final void add(@Nonnull TimeIntervalCollection1<T> intervals)
    {
        if (intervals == null)
        {
            throw new ArgumentNullException("intervals");
        }
        for (TimeInterval1<T> interval : new ArrayList<TimeInterval1<T>>(intervals.m_intervals))
        {
            add(interval);
        }
    }

    /**
     * Finds the index of the interval containing a date.
     *
     * @param date The date.
     * @return The index, or -1 if no interval contains the date.
     */
    public final int findIndexContainingDate(@Nonnull JulianDate date)
    {
        int low = 0;
        int high = m_intervals.size() - 1;
        while (low <= high)
        {
            int mid = (low + high) >>> 1;
            TimeInterval1<T> interval = m_intervals.get(mid);
            if (interval.contains(date))
            {
                return mid;
            }
            if (date.compareTo(interval.getStart()) <= 0)
            {
                high = mid - 1;
            }
            else
            {
                low = mid + 1;
            }
        }
        return -1;
    }

    /**
     * Finds the interval containing a date.
     *
     * @param date The date.
     * @return The interval, or {@code null} if no interval contains the date.
     */
    @Nullable
    public final TimeInterval1<T> findIntervalContainingDate(@Nonnull JulianDate date)
    {
        int index = findIndexContainingDate(date);
        return index < 0 ? null : m_intervals.get(index);
    }

    /**
     * Computes the parts of the intervals within an interval, keeping their data.
     *
     * @param interval The interval.
     * @return A new collection holding the intersection.
     */
    @Nonnull
    public final TimeIntervalCollection1<T> intersect(@Nonnull TimeInterval interval)
    {
        TimeIntervalCollection1<T> result = new TimeIntervalCollection1<T>();
        for (TimeInterval1<T> existing : m_intervals)
        {
            TimeInterval common = existing.intersect(interval);
            if (!common.getIsEmpty())
            {
                result.m_intervals.add(withData(common, existing.getData()));
            }
        }
        return result;
    }

    /**
     * Creates a collection with the same intervals and converted data.
     *
     * @param <U> The type of the converted data.
     * @param converter Converts the data of each interval.
     * @return A new collection.
     */
    @Nonnull
    public final <U> TimeIntervalCollection1<U> convertData(@Nonnull Converter<? super T, ? extends U> converter)
    {
        if (converter == null)
        {
            throw new ArgumentNullException("converter");
        }
        TimeIntervalCollection1<U> result = new TimeIntervalCollection1<U>();
        for (TimeInterval1<T> interval : m_intervals)
        {
            U data = converter.invoke(interval.getData());
            result.m_intervals.add(withData(interval, data));
        }
        return result;
    }

    /**
     * Gets an iterator over the intervals, in order.
     */
    @Override
    public final Iterator<TimeInterval1<T>> iterator()
    {
        return Collections.unmodifiableList(m_intervals).iterator();
    }

    @Override
    public boolean equals(Object obj)
    {
        return obj instanceof TimeIntervalCollection1 && m_intervals.equals(((TimeIntervalCollection1<?>) obj).m_intervals);
    }

    @Override
    public int hashCode()
    {
        return m_intervals.hashCode();
    }

    @Override
    public String toString()
    {
        return m_intervals.toString();
    }

    private void removeDates(@Nonnull TimeInterval removed)
    {
        ArrayList<TimeInterval1<T>> result = new ArrayList<TimeInterval1<T>>(m_intervals.size() + 1);
        ArrayList<TimeInterval> parts = new ArrayList<TimeInterval>(2);
        for (TimeInterval1<T> existing : m_intervals)
        {
            if (existing.intersect(removed).getIsEmpty())
            {
                result.add(existing);
                continue;
            }
            parts.clear();
            TimeIntervalCollection.subtractInto(existing, removed, parts);
            for (TimeInterval part : parts)
            {
                result.add(withData(part, existing.getData()));
            }
        }
        m_intervals.clear();
        m_intervals.addAll(result);
    }

    /**
     * Indicates whether {@code first}, which doesn't overlap {@code second}, lies before it.
     */
    private static boolean liesBefore(@Nonnull TimeInterval first, @Nonnull TimeInterval second)
    {
        int comparison = first.getStop().compareTo(second.getStart());
        return comparison < 0 || (comparison == 0 && !(first.getIsStopIncluded() && second.getIsStartIncluded()));
    }

    @Nonnull
    private static <T> TimeInterval1<T> withData(@Nonnull TimeInterval interval, T data)
    {
        return new TimeInterval1<T>(interval.getStart(), interval.getStop(), data, interval.getIsStartIncluded(), interval.getIsStopIncluded());
    }

    @Nonnull
    private final ArrayList<TimeInterval1<T>> m_intervals;
}
