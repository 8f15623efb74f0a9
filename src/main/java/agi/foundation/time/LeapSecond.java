package agi.foundation.time;

import agi.foundation.compatibility.ArgumentNullException;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A leap second: the UTC date at which a new total offset of TAI from UTC takes effect.
 */
public final class LeapSecond
{
    /**
     * Initializes a leap second.
     *
     * @param date The date at which the new offset takes effect (the start of the UTC day after
     *        the leap second); it is converted to UTC.
     * @param totalTaiOffsetFromUtc The total offset TAI - UTC from that date on, in seconds.
     */
    public LeapSecond(@Nonnull JulianDate date, double totalTaiOffsetFromUtc)
    {
        if (date == null)
        {
            throw new ArgumentNullException("date");
        }
        m_date = date.toTimeStandard(TimeStandard.getCoordinatedUniversalTime());
        m_totalTaiOffsetFromUtc = totalTaiOffsetFromUtc;
    }

    /**
     * Gets the UTC date at which the new offset takes effect.
     *
     * @return The date, in UTC.
     */
    @Nonnull
    public final JulianDate getDate()
    {
        return m_date;
    }

    /**
     * Gets the total offset TAI - UTC from the date of this leap second on.
     *
     * @return The offset, in seconds.
     */
    public final double getTotalTaiOffsetFromUtc()
    {
        return m_totalTaiOffsetFromUtc;
    }

    /**
     * Indicates whether another leap second has the same date and offset.
     *
     * @param other The other leap second.
     * @return {@code true} if equal.
     */
    public final boolean equalsType(@Nullable LeapSecond other)
    {
        return other != null && m_date.isIdentical(other.m_date) && m_totalTaiOffsetFromUtc == other.m_totalTaiOffsetFromUtc;
    }

    @Override
    public boolean equals(Object obj)
    {
        return obj instanceof LeapSecond && equalsType((LeapSecond) obj);
    }

    @Override
    public int hashCode()
    {
        long bits = Double.doubleToLongBits(m_totalTaiOffsetFromUtc);
        return m_date.hashCode() * 31 + (int) (bits ^ (bits >>> 32));
    }

    @Override
    public String toString()
    {
        return m_date.toString() + " TAI-UTC=" + m_totalTaiOffsetFromUtc;
    }

    @Nonnull
    private final JulianDate m_date;
    private final double m_totalTaiOffsetFromUtc;
}
