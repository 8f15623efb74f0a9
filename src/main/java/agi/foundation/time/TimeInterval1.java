package agi.foundation.time;

import java.util.Objects;

import javax.annotation.Nonnull;

/**
 * An interval of time with associated data.
 *
 * @param <T> The type of the data.
 */
public class TimeInterval1<T> extends TimeInterval
{
    /**
     * Initializes an interval including both ends.
     *
     * @param start The start date.
     * @param stop The stop date.
     * @param data The data of the interval.
     */
    public TimeInterval1(@Nonnull JulianDate start, @Nonnull JulianDate stop, T data)
    {
        this(start, stop, data, true, true);
    }

    /**
     * Initializes an interval.
     *
     * @param start The start date.
     * @param stop The stop date.
     * @param data The data of the interval.
     * @param isStartIncluded Whether the start is part of the interval.
     * @param isStopIncluded Whether the stop is part of the interval.
     */
    public TimeInterval1(@Nonnull JulianDate start, @Nonnull JulianDate stop, T data, boolean isStartIncluded, boolean isStopIncluded)
    {
        super(start, stop, isStartIncluded, isStopIncluded);
        m_data = data;
    }

    /**
     * Gets the data of the interval.
     *
     * @return The data.
     */
    public final T getData()
    {
        return m_data;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (obj instanceof TimeInterval1)
        {
            TimeInterval1<?> other = (TimeInterval1<?>) obj;
            return super.equalsType(other) && Objects.equals(m_data, other.m_data);
        }
        return false;
    }

    @Override
    public int hashCode()
    {
        return super.hashCode() * 31 + (m_data == null ? 0 : m_data.hashCode());
    }

    /**
     * Returns the interval and its data.
     */
    @Override
    public String toString()
    {
        return super.toString() + " " + m_data;
    }

    private final T m_data;
}
