package agi.foundation.time;

import agi.foundation.compatibility.ArgumentNullException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A set of dates held as a list of intervals which is kept sorted, free of empty intervals and
 * free of overlaps: intervals that overlap or touch are merged when added.
 */
public class TimeIntervalCollection implements Iterable<TimeInterval>
{
    /**
     * Initializes an empty collection.
     */
    public TimeIntervalCollection()
    {
        m_intervals = new ArrayList<TimeInterval>();
    }

    /**
     * Initializes a collection holding one interval.
     *
     * @param interval The interval.
     */
    public TimeIntervalCollection(@Nonnull TimeInterval interval)
    {
        this();
        add(interval);
    }

    /**
     * Initializes a collection holding the given intervals, merged as needed.
     *
     * @param intervals The intervals.
     */
    public TimeIntervalCollection(@Nonnull Iterable<? extends TimeInterval> intervals)
    {
        this();
        if (intervals == null)
        {
            throw new ArgumentNullException("intervals");
        }
        if (intervals instanceof TimeIntervalCollection)
        {
            m_intervals.addAll(((TimeIntervalCollection) intervals).m_intervals);
        }
        else
        {
            for (TimeInterval interval : intervals)
            {
                add(interval);
            }
        }
    }

    /**
     * Gets a new collection holding the infinite interval.
     *
     * @return The collection of all dates.
     */
    @Nonnull
    public static TimeIntervalCollection getInfinite()
    {
        return new TimeIntervalCollection(TimeInterval.getInfinite());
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
    public final TimeInterval get(int index)
    {
        return m_intervals.get(index);
    }

    /**
     * Gets the start of the first interval.
     *
     * @return The earliest date.
     * @throws IllegalStateException if the collection is empty.
     */
    @Nonnull
    public final JulianDate getStart()
    {
        if (m_intervals.isEmpty())
        {
            throw new IllegalStateException("The collection is empty.");
        }
        return m_intervals.get(0).getStart();
    }

    /**
     * Gets the stop of the last interval.
     *
     * @return The latest date.
     * @throws IllegalStateException if the collection is empty.
     */
    @Nonnull
    public final JulianDate getStop()
    {
        if (m_intervals.isEmpty())
        {
            throw new IllegalStateException("The collection is empty.");
        }
        return m_intervals.get(m_intervals.size() - 1).getStop();
    }

    /**
     * Adds an interval, merging it with the intervals it overlaps or touches.
     *
     * @param interval The interval; an empty interval is ignored.
     */
    public final void add(@Nonnull TimeInterval interval)
    {
        if (interval == null)
        {
            throw new ArgumentNullException("interval");
        }
        if (interval.getIsEmpty())
        {
            return;
        }
        TimeInterval merged = plain(interval);
        // Find the first interval that could merge: its stop is not before the new start.
        int index = 0;
        while (index < m_intervals.size() && endsBefore(m_intervals.get(index), merged))
        {
            ++index;
        }
        int last = index;
        while (last < m_intervals.size() && !endsBefore(merged, m_intervals.get(last)))
        {
            merged = mergeTouching(merged, m_intervals.get(last));
            ++last;
        }
        m_intervals.subList(index, last).clear();
        m_intervals.add(index, merged);
    }

    /**
     * Removes the dates of an interval from this collection.
     *
     * @param interval The dates to remove.
     */
    public final void remove(@Nonnull TimeInterval interval)
    {
        if (interval == null)
        {
            throw new ArgumentNullException("interval");
        }
        if (interval.getIsEmpty())
        {
            return;
        }
        ArrayList<TimeInterval> result = new ArrayList<TimeInterval>(m_intervals.size() + 1);
        for (TimeInterval existing : m_intervals)
        {
            subtractInto(existing, interval, result);
        }
        m_intervals.clear();
        m_intervals.addAll(result);
    }

    /**
     * Indicates whether a date is within one of the intervals.
     *
     * @param date The date.
     * @return {@code true} if the date is in the collection.
     */
    public final boolean contains(@Nonnull JulianDate date)
    {
        return findIndexContainingDate(date) >= 0;
    }

    /**
     * Indicates whether every date of an interval is within one of the intervals.
     *
     * @param interval The interval.
     * @return {@code true} if the interval is in the collection.
     */
    public final boolean contains(@Nonnull TimeInterval interval)
    {
        if (interval.getIsEmpty())
        {
            return true;
        }
        for (TimeInterval existing : m_intervals)
        {
            if (existing.contains(interval))
            {
                return true;
            }
        }
        return false;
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
            TimeInterval interval = m_intervals.get(mid);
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
     * Computes the dates common to this collection and an interval.
     *
     * @param interval The interval.
     * @return A new collection holding the intersection.
     */
    @Nonnull
    public final TimeIntervalCollection intersect(@Nonnull TimeInterval interval)
    {
        TimeIntervalCollection result = new TimeIntervalCollection();
        for (TimeInterval existing : m_intervals)
        {
            TimeInterval common = existing.intersect(interval);
            if (!common.getIsEmpty())
            {
                result.m_intervals.add(common);
            }
        }
        return result;
    }

    /**
     * Computes the dates common to this collection and another.
     *
     * @param other The other collection.
     * @return A new collection holding the intersection.
     */
    @Nonnull
    public final TimeIntervalCollection intersect(@Nonnull TimeIntervalCollection other)
    {
        TimeIntervalCollection result = new TimeIntervalCollection();
        int i = 0;
        int j = 0;
        while (i < m_intervals.size() && j < other.m_intervals.size())
        {
            TimeInterval a = m_intervals.get(i);
            TimeInterval b = other.m_intervals.get(j);
            TimeInterval common = a.intersect(b);
            if (!common.getIsEmpty())
            {
                result.m_intervals.add(common);
            }
            // Advance past the interval which stops first.
            int comparison = a.getStop().compareTo(b.getStop());
            if (comparison < 0 || (comparison == 0 && !a.getIsStopIncluded()))
            {
                ++i;
            }
            else
            {
                ++j;
            }
        }
        return result;
    }

    /**
     * Computes the dates in this collection or another.
     *
     * @param other The other collection.
     * @return A new collection holding the union.
     */
    @Nonnull
    public final TimeIntervalCollection union(@Nonnull TimeIntervalCollection other)
    {
        TimeIntervalCollection result = new TimeIntervalCollection(this);
        for (TimeInterval interval : other.m_intervals)
        {
            result.add(interval);
        }
        return result;
    }

    /**
     * Gets an iterator over the intervals, in order.
     */
    @Override
    public final Iterator<TimeInterval> iterator()
    {
        return Collections.unmodifiableList(m_intervals).iterator();
    }

    /**
     * Indicates whether another collection holds the same intervals.
     *
     * @param other The other collection.
     * @return {@code true} if equal.
     */
    public final boolean equalsType(@Nullable TimeIntervalCollection other)
    {
        if (other == null || other.m_intervals.size() != m_intervals.size())
        {
            return false;
        }
        for (int i = 0; i < m_intervals.size(); ++i)
        {
            if (!m_intervals.get(i).equalsType(other.m_intervals.get(i)))
            {
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean equals(Object obj)
    {
        return obj instanceof TimeIntervalCollection && equalsType((TimeIntervalCollection) obj);
    }

    @Override
    public int hashCode()
    {
        return m_intervals.hashCode();
    }

    /**
     * Indicates whether two collections hold the same intervals.
     *
     * @param left The first collection.
     * @param right The second collection.
     * @return {@code true} if equal.
     */
    public static boolean equals(@Nullable TimeIntervalCollection left, @Nullable TimeIntervalCollection right)
    {
        return left == null ? right == null : left.equalsType(right);
    }

    /**
     * Indicates whether two collections differ.
     *
     * @param left The first collection.
     * @param right The second collection.
     * @return {@code true} if not equal.
     */
    public static boolean notEquals(@Nullable TimeIntervalCollection left, @Nullable TimeIntervalCollection right)
    {
        return !equals(left, right);
    }

    @Override
    public String toString()
    {
        return m_intervals.toString();
    }

    @Nonnull
    private static TimeInterval plain(@Nonnull TimeInterval interval)
    {
        if (interval.getClass() == TimeInterval.class)
        {
            return interval;
        }
        return new TimeInterval(interval.getStart(), interval.getStop(), interval.getIsStartIncluded(), interval.getIsStopIncluded());
    }

    /**
     * Indicates whether {@code first} ends before {@code second} starts, with a gap of at least
     * one excluded date (so they can't be merged).
     */
    static boolean endsBefore(@Nonnull TimeInterval first, @Nonnull TimeInterval second)
    {
        int comparison = first.getStop().compareTo(second.getStart());
        return comparison < 0 || (comparison == 0 && !first.getIsStopIncluded() && !second.getIsStartIncluded());
    }

    /**
     * Merges two overlapping or touching intervals.
     */
    @Nonnull
    private static TimeInterval mergeTouching(@Nonnull TimeInterval a, @Nonnull TimeInterval b)
    {
        JulianDate start;
        boolean startIncluded;
        int startComparison = a.getStart().compareTo(b.getStart());
        if (startComparison < 0)
        {
            start = a.getStart();
            startIncluded = a.getIsStartIncluded();
        }
        else if (startComparison > 0)
        {
            start = b.getStart();
            startIncluded = b.getIsStartIncluded();
        }
        else
        {
            start = a.getStart();
            startIncluded = a.getIsStartIncluded() || b.getIsStartIncluded();
        }
        JulianDate stop;
        boolean stopIncluded;
        int stopComparison = a.getStop().compareTo(b.getStop());
        if (stopComparison > 0)
        {
            stop = a.getStop();
            stopIncluded = a.getIsStopIncluded();
        }
        else if (stopComparison < 0)
        {
            stop = b.getStop();
            stopIncluded = b.getIsStopIncluded();
        }
        else
        {
            stop = a.getStop();
            stopIncluded = a.getIsStopIncluded() || b.getIsStopIncluded();
        }
        return new TimeInterval(start, stop, startIncluded, stopIncluded);
    }

    /**
     * Adds to {@code result} the parts of {@code interval} outside {@code removed}.
     */
    static void subtractInto(@Nonnull TimeInterval interval, @Nonnull TimeInterval removed, @Nonnull List<TimeInterval> result)
    {
        if (interval.intersect(removed).getIsEmpty())
        {
            result.add(interval);
            return;
        }
        // The part before the removed interval.
        TimeInterval before = new TimeInterval(interval.getStart(), removed.getStart(), interval.getIsStartIncluded(), !removed.getIsStartIncluded());
        before = before.intersect(interval);
        if (!before.getIsEmpty())
        {
            result.add(before);
        }
        // The part after the removed interval.
        TimeInterval after = new TimeInterval(removed.getStop(), interval.getStop(), !removed.getIsStopIncluded(), interval.getIsStopIncluded());
        after = after.intersect(interval);
        if (!after.getIsEmpty())
        {
            result.add(after);
        }
    }

    @Nonnull
    private final ArrayList<TimeInterval> m_intervals;
}
