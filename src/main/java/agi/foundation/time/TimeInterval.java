package agi.foundation.time;

import agi.foundation.compatibility.ArgumentNullException;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * An immutable interval of time between a start and a stop date, each of which may or may not be
 * included in the interval. An interval whose start is after its stop, or whose start equals its
 * stop while one end is excluded, is empty.
 */
public class TimeInterval
{
    /**
     * Initializes an interval including both ends.
     *
     * @param start The start date.
     * @param stop The stop date.
     */
    public TimeInterval(@Nonnull JulianDate start, @Nonnull JulianDate stop)
    {
        this(start, stop, true, true);
    }

    /**
     * Initializes an interval.
     *
     * @param start The start date.
     * @param stop The stop date.
     * @param isStartIncluded Whether the start is part of the interval.
     * @param isStopIncluded Whether the stop is part of the interval.
     */
    public TimeInterval(@Nonnull JulianDate start, @Nonnull JulianDate stop, boolean isStartIncluded, boolean isStopIncluded)
    {
        if (start == null)
        {
            throw new ArgumentNullException("start");
        }
        if (stop == null)
        {
            throw new ArgumentNullException("stop");
        }
        m_start = start;
        m_stop = stop;
        m_isStartIncluded = isStartIncluded;
        m_isStopIncluded = isStopIncluded;
    }

    /**
     * Gets an empty interval.
     *
     * @return The empty interval.
     */
    @Nonnull
    public static TimeInterval getEmpty()
    {
        return s_empty;
    }

    /**
     * Gets the interval from {@link JulianDate#getMinValue()} to {@link JulianDate#getMaxValue()}.
     *
     * @return The infinite interval.
     */
    @Nonnull
    public static TimeInterval getInfinite()
    {
        return s_infinite;
    }

    /**
     * Gets the start date.
     *
     * @return The start.
     */
    @Nonnull
    public final JulianDate getStart()
    {
        return m_start;
    }

    /**
     * Gets the stop date.
     *
     * @return The stop.
     */
    @Nonnull
    public final JulianDate getStop()
    {
        return m_stop;
    }

    /**
     * Gets whether the start date is part of the interval.
     *
     * @return {@code true} if the start is included.
     */
    public final boolean getIsStartIncluded()
    {
        return m_isStartIncluded;
    }

    /**
     * Gets whether the stop date is part of the interval.
     *
     * @return {@code true} if the stop is included.
     */
    public final boolean getIsStopIncluded()
    {
        return m_isStopIncluded;
    }

    /**
     * Gets whether the interval holds no date.
     *
     * @return {@code true} if empty.
     */
    public final boolean getIsEmpty()
    {
        int comparison = m_start.compareTo(m_stop);
        return comparison > 0 || (comparison == 0 && !(m_isStartIncluded && m_isStopIncluded));
    }

    /**
     * Gets the duration from the start to the stop.
     *
     * @return The duration, or zero if the interval is empty.
     */
    @Nonnull
    public final Duration toDuration()
    {
        if (getIsEmpty())
        {
            return Duration.getZero();
        }
        return m_stop.subtract(m_start);
    }

    /**
     * Converts the ends of this interval to a time standard.
     *
     * @param standard The time standard.
     * @return The same interval with its ends in the given standard.
     */
    @Nonnull
    public final TimeInterval toTimeStandard(@Nonnull TimeStandard standard)
    {
        return new TimeInterval(m_start.toTimeStandard(standard), m_stop.toTimeStandard(standard), m_isStartIncluded, m_isStopIncluded);
    }

    /**
     * Indicates whether the interval holds a date.
     *
     * @param date The date.
     * @return {@code true} if the date is within the interval.
     */
    public final boolean contains(@Nonnull JulianDate date)
    {
        if (getIsEmpty())
        {
            return false;
        }
        int startComparison = date.compareTo(m_start);
        if (startComparison < 0 || (startComparison == 0 && !m_isStartIncluded))
        {
            return false;
        }
        int stopComparison = date.compareTo(m_stop);
        return stopComparison < 0 || (stopComparison == 0 && m_isStopIncluded);
    }

    /**
     * Indicates whether this interval holds all of another interval.
     *
     * @param other The other interval.
     * @return {@code true} if every date of {@code other} is within this interval.
     */
    public final boolean contains(@Nonnull TimeInterval other)
    {
        if (other.getIsEmpty())
        {
            return true;
        }
        if (getIsEmpty())
        {
            return false;
        }
        int startComparison = other.m_start.compareTo(m_start);
        if (startComparison < 0 || (startComparison == 0 && other.m_isStartIncluded && !m_isStartIncluded))
        {
            return false;
        }
        int stopComparison = other.m_stop.compareTo(m_stop);
        return stopComparison < 0 || (stopComparison == 0 && (m_isStopIncluded || !other.m_isStopIncluded));
    }

    /**
     * Computes the dates common to this interval and another.
     *
     * @param other The other interval.
     * @return The intersection, which may be empty.
     */
    @Nonnull
    public final TimeInterval intersect(@Nonnull TimeInterval other)
    {
        if (getIsEmpty() || other.getIsEmpty())
        {
            return s_empty;
        }
        JulianDate start;
        boolean startIncluded;
        int startComparison = m_start.compareTo(other.m_start);
        if (startComparison > 0)
        {
            start = m_start;
            startIncluded = m_isStartIncluded;
        }
        else if (startComparison < 0)
        {
            start = other.m_start;
            startIncluded = other.m_isStartIncluded;
        }
        else
        {
            start = m_start;
            startIncluded = m_isStartIncluded && other.m_isStartIncluded;
        }
        JulianDate stop;
        boolean stopIncluded;
        int stopComparison = m_stop.compareTo(other.m_stop);
        if (stopComparison < 0)
        {
            stop = m_stop;
            stopIncluded = m_isStopIncluded;
        }
        else if (stopComparison > 0)
        {
            stop = other.m_stop;
            stopIncluded = other.m_isStopIncluded;
        }
        else
        {
            stop = m_stop;
            stopIncluded = m_isStopIncluded && other.m_isStopIncluded;
        }
        TimeInterval result = new TimeInterval(start, stop, startIncluded, stopIncluded);
        return result.getIsEmpty() ? s_empty : result;
    }

    /**
     * Indicates whether another interval has the same ends; all empty intervals are equal.
     *
     * @param other The other interval.
     * @return {@code true} if equal.
     */
    public final boolean equalsType(@Nullable TimeInterval other)
    {
        if (other == null)
        {
            return false;
        }
        if (getIsEmpty() && other.getIsEmpty())
        {
            return true;
        }
        return m_isStartIncluded == other.m_isStartIncluded && m_isStopIncluded == other.m_isStopIncluded &&
               m_start.equals(other.m_start) && m_stop.equals(other.m_stop);
    }

    @Override
    public boolean equals(Object obj)
    {
        return obj instanceof TimeInterval && equalsType((TimeInterval) obj);
    }

    @Override
    public int hashCode()
    {
        if (getIsEmpty())
        {
            return 0;
        }
        return ((m_start.hashCode() * 31 + m_stop.hashCode()) * 31 + (m_isStartIncluded ? 1 : 0)) * 31 + (m_isStopIncluded ? 1 : 0);
    }

    /**
     * Indicates whether two intervals are equal.
     *
     * @param left The first interval.
     * @param right The second interval.
     * @return {@code true} if equal.
     */
    public static boolean equals(@Nullable TimeInterval left, @Nullable TimeInterval right)
    {
        return left == null ? right == null : left.equalsType(right);
    }

    /**
     * Indicates whether two intervals differ.
     *
     * @param left The first interval.
     * @param right The second interval.
     * @return {@code true} if not equal.
     */
    public static boolean notEquals(@Nullable TimeInterval left, @Nullable TimeInterval right)
    {
        return !equals(left, right);
    }

    /**
     * Returns the interval as "[start, stop]" with parentheses for excluded ends.
     */
    @Override
    public String toString()
    {
        return (m_isStartIncluded ? "[" : "(") + m_start + ", " + m_stop + (m_isStopIncluded ? "]" : ")");
    }

    @Nonnull
    private final JulianDate m_start;
    @Nonnull
    private final JulianDate m_stop;
    private final boolean m_isStartIncluded;
    private final boolean m_isStopIncluded;

    private static final TimeInterval s_empty = new TimeInterval(new JulianDate(), new JulianDate(), false, false);
    private static final TimeInterval s_infinite = new TimeInterval(JulianDate.getMinValue(), JulianDate.getMaxValue(), true, true);
}
