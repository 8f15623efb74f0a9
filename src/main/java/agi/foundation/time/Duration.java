package agi.foundation.time;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * An immutable span of time held exactly as whole days plus seconds. The value is normalized so
 * that the seconds lie in {@code (-86400, 86400)} and have the same sign as the days.
 */
public final class Duration implements Comparable<Duration>
{
    /**
     * Initializes a zero duration.
     */
    public Duration()
    {
        m_days = 0;
        m_seconds = 0.0;
    }

    /**
     * Initializes a duration from days and seconds; the value is normalized.
     *
     * @param days The whole days.
     * @param seconds The seconds.
     */
    public Duration(int days, double seconds)
    {
        if (Double.isNaN(seconds) || Double.isInfinite(seconds))
        {
            throw new IllegalArgumentException("The seconds must be finite.");
        }
        long d = days;
        double s = seconds;
        if (s <= -TimeConstants.SecondsPerDay || s >= TimeConstants.SecondsPerDay)
        {
            double whole = s < 0.0 ? Math.ceil(s / TimeConstants.SecondsPerDay) : Math.floor(s / TimeConstants.SecondsPerDay);
            d += (long) whole;
            s -= whole * TimeConstants.SecondsPerDay;
        }
        if (d > 0 && s < 0.0)
        {
            --d;
            s += TimeConstants.SecondsPerDay;
        }
        else if (d < 0 && s > 0.0)
        {
            ++d;
            s -= TimeConstants.SecondsPerDay;
        }
        if (s >= TimeConstants.SecondsPerDay)
        {
            ++d;
            s -= TimeConstants.SecondsPerDay;
        }
        else if (s <= -TimeConstants.SecondsPerDay)
        {
            --d;
            s += TimeConstants.SecondsPerDay;
        }
        if (d > Integer.MAX_VALUE || d < Integer.MIN_VALUE)
        {
            throw new ArithmeticException("The duration is too large to be represented.");
        }
        m_days = (int) d;
        m_seconds = s;
    }

    /**
     * Gets a zero duration.
     *
     * @return The zero duration.
     */
    @Nonnull
    public static Duration getZero()
    {
        return s_zero;
    }

    /**
     * Gets the smallest (most negative) duration.
     *
     * @return The minimum duration.
     */
    @Nonnull
    public static Duration getMinValue()
    {
        return s_minValue;
    }

    /**
     * Creates a duration from seconds.
     *
     * @param seconds The seconds.
     * @return The duration.
     */
    @Nonnull
    public static Duration fromSeconds(double seconds)
    {
        return new Duration(0, seconds);
    }

    /**
     * Creates a duration from days; the fraction of a day is kept as seconds.
     *
     * @param days The days.
     * @return The duration.
     */
    @Nonnull
    public static Duration fromDays(double days)
    {
        double whole = days < 0.0 ? Math.ceil(days) : Math.floor(days);
        return new Duration((int) whole, (days - whole) * TimeConstants.SecondsPerDay);
    }

    /**
     * Converts hours, minutes and seconds to a number of seconds.
     *
     * @param hours The hours.
     * @param minutes The minutes.
     * @param seconds The seconds.
     * @return The total seconds.
     */
    public static double hoursMinutesSecondsToSeconds(int hours, int minutes, double seconds)
    {
        return hours * TimeConstants.SecondsPerHour + minutes * TimeConstants.SecondsPerMinute + seconds;
    }

    /**
     * Gets the whole days of this duration.
     *
     * @return The days.
     */
    public final int getDays()
    {
        return m_days;
    }

    /**
     * Gets the seconds beyond the whole days; same sign as the days.
     *
     * @return The seconds.
     */
    public final double getSeconds()
    {
        return m_seconds;
    }

    /**
     * Gets the total length in seconds.
     *
     * @return The total seconds.
     */
    public final double getTotalSeconds()
    {
        return m_days * TimeConstants.SecondsPerDay + m_seconds;
    }

    /**
     * Gets the total length in days of 86400 seconds.
     *
     * @return The total days.
     */
    public final double getTotalDays()
    {
        return m_days + m_seconds / TimeConstants.SecondsPerDay;
    }

    /**
     * Subtracts another duration.
     *
     * @param other The other duration.
     * @return The difference.
     */
    @Nonnull
    public final Duration subtract(@Nonnull Duration other)
    {
        long days = (long) m_days - other.m_days;
        return fromLongDays(days, m_seconds - other.m_seconds);
    }

    /**
     * Multiplies this duration by a factor.
     *
     * @param factor The factor.
     * @return The scaled duration.
     */
    @Nonnull
    public final Duration multiply(double factor)
    {
        double days = m_days * factor;
        double wholeDays = days < 0.0 ? Math.ceil(days) : Math.floor(days);
        if (wholeDays > Integer.MAX_VALUE || wholeDays < Integer.MIN_VALUE)
        {
            throw new ArithmeticException("The duration is too large to be represented.");
        }
        return new Duration((int) wholeDays, (days - wholeDays) * TimeConstants.SecondsPerDay + m_seconds * factor);
    }

    /**
     * Divides this duration by a divisor.
     *
     * @param divisor The divisor.
     * @return The scaled duration.
     */
    @Nonnull
    public final Duration divide(double divisor)
    {
        return multiply(1.0 / divisor);
    }

    /**
     * Gets the negation of this duration.
     *
     * @return The negated duration.
     */
    @Nonnull
    public final Duration negate()
    {
        if (m_days == Integer.MIN_VALUE)
        {
            throw new ArithmeticException("The duration is too large to be represented.");
        }
        return new Duration(-m_days, -m_seconds);
    }

    /**
     * Compares this duration with another.
     *
     * @param other The other duration.
     * @return Less than, equal to or greater than zero.
     */
    @Override
    public final int compareTo(@Nullable Duration other)
    {
        if (other == null)
        {
            return 1;
        }
        if (m_days != other.m_days)
        {
            return m_days < other.m_days ? -1 : 1;
        }
        return m_seconds < other.m_seconds ? -1 : (m_seconds == other.m_seconds ? 0 : 1);
    }

    /**
     * Indicates whether this duration equals another exactly.
     *
     * @param other The other duration.
     * @return {@code true} if equal.
     */
    public final boolean equalsType(@Nullable Duration other)
    {
        return other != null && m_days == other.m_days && m_seconds == other.m_seconds;
    }

    @Override
    public boolean equals(Object obj)
    {
        return obj instanceof Duration && equalsType((Duration) obj);
    }

    @Override
    public int hashCode()
    {
        long bits = Double.doubleToLongBits(m_seconds + 0.0);
        return m_days * 31 + (int) (bits ^ (bits >>> 32));
    }

    /**
     * Returns the duration as "days:seconds".
     */
    @Override
    public String toString()
    {
        return m_days + ":" + m_seconds;
    }

    /**
     * Subtracts one duration from another.
     *
     * @param left The first duration.
     * @param right The duration to subtract.
     * @return The difference.
     */
    @Nonnull
    public static Duration subtract(@Nonnull Duration left, @Nonnull Duration right)
    {
        return left.subtract(right);
    }

    /**
     * Multiplies a duration by a factor.
     *
     * @param duration The duration.
     * @param factor The factor.
     * @return The scaled duration.
     */
    @Nonnull
    public static Duration multiply(@Nonnull Duration duration, double factor)
    {
        return duration.multiply(factor);
    }

    /**
     * Indicates whether two durations are equal.
     *
     * @param left The first duration.
     * @param right The second duration.
     * @return {@code true} if equal.
     */
    public static boolean equals(@Nonnull Duration left, @Nonnull Duration right)
    {
        return left.equalsType(right);
    }

    /**
     * Indicates whether two durations differ.
     *
     * @param left The first duration.
     * @param right The second duration.
     * @return {@code true} if not equal.
     */
    public static boolean notEquals(@Nonnull Duration left, @Nonnull Duration right)
    {
        return !left.equalsType(right);
    }

    /**
     * Indicates whether a duration is shorter than another.
     *
     * @param left The first duration.
     * @param right The second duration.
     * @return {@code true} if {@code left < right}.
     */
    public static boolean lessThan(@Nonnull Duration left, @Nonnull Duration right)
    {
        return left.compareTo(right) < 0;
    }

    /**
     * Indicates whether a duration is longer than another.
     *
     * @param left The first duration.
     * @param right The second duration.
     * @return {@code true} if {@code left > right}.
     */
    public static boolean greaterThan(@Nonnull Duration left, @Nonnull Duration right)
    {
        return left.compareTo(right) > 0;
    }

    /**
     * Indicates whether a duration is shorter than or equal to another.
     *
     * @param left The first duration.
     * @param right The second duration.
     * @return {@code true} if {@code left <= right}.
     */
    public static boolean lessThanOrEqual(@Nonnull Duration left, @Nonnull Duration right)
    {
        return left.compareTo(right) <= 0;
    }

    @Nonnull
    private static Duration fromLongDays(long days, double seconds)
    {
        // Bring the seconds into range first so that the days fit in an int when possible.
        double whole = seconds < 0.0 ? Math.ceil(seconds / TimeConstants.SecondsPerDay) : Math.floor(seconds / TimeConstants.SecondsPerDay);
        days += (long) whole;
        seconds -= whole * TimeConstants.SecondsPerDay;
        if (days > Integer.MAX_VALUE || days < Integer.MIN_VALUE)
        {
            throw new ArithmeticException("The duration is too large to be represented.");
        }
        return new Duration((int) days, seconds);
    }

    private final int m_days;
    private final double m_seconds;

    private static final Duration s_zero = new Duration();
    private static final Duration s_minValue = new Duration(Integer.MIN_VALUE, 0.0);
}
