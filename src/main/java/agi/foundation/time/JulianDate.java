package agi.foundation.time;

import agi.foundation.compatibility.ArgumentNullException;
import agi.foundation.compatibility.ArgumentOutOfRangeException;

import java.time.Instant;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * An immutable date, held as a whole Julian day number plus the seconds elapsed since the start
 * of that day (noon), in a given {@link TimeStandard}.
 * <p>
 * The date is stored exactly in the standard it was created with: the seconds of day are
 * normalized to {@code [0, 86400)}. Coordinated Universal Time (UTC) is stored as the civil clock
 * reading, so the instant of a leap second (23:59:60) has no UTC form; such instants remain in
 * International Atomic Time (TAI), and {@link #tryConvertTimeStandard} reports the failure.
 * Arithmetic and differences on UTC dates are done in TAI, so that they count leap seconds;
 * the other standards use days of exactly 86400 seconds. Dates in different standards are
 * converted (through {@link TimeStandardConverter}) before they are compared or subtracted.
 * </p>
 */
public final class JulianDate implements Comparable<JulianDate>
{
    /**
     * Initializes the date at day 0, 0 seconds, in TAI.
     */
    public JulianDate()
    {
        m_day = 0;
        m_secondsOfDay = 0.0;
        m_standard = TimeStandard.getInternationalAtomicTime();
    }

    /**
     * Initializes a date in TAI from a day number and seconds of day.
     *
     * @param day The Julian day number.
     * @param secondsOfDay The seconds since the start (noon) of the day; any value, normalized.
     */
    public JulianDate(int day, double secondsOfDay)
    {
        this(day, secondsOfDay, TimeStandard.getInternationalAtomicTime());
    }

    /**
     * Initializes a date from a day number and seconds of day in a given time standard.
     *
     * @param day The Julian day number.
     * @param secondsOfDay The seconds since the start (noon) of the day; any value, normalized.
     * @param standard The time standard of the day and seconds.
     */
    public JulianDate(int day, double secondsOfDay, @Nonnull TimeStandard standard)
    {
        if (standard == null)
        {
            throw new ArgumentNullException("standard");
        }
        if (Double.isNaN(secondsOfDay) || Double.isInfinite(secondsOfDay))
        {
            throw new ArgumentOutOfRangeException("secondsOfDay");
        }
        m_standard = standard;
        if (secondsOfDay >= 0.0 && secondsOfDay < TimeConstants.SecondsPerDay)
        {
            m_day = day;
            m_secondsOfDay = secondsOfDay;
        }
        else
        {
            double wholeDays = Math.floor(secondsOfDay / TimeConstants.SecondsPerDay);
            double seconds = secondsOfDay - wholeDays * TimeConstants.SecondsPerDay;
            long newDay = (long) day + (long) wholeDays;
            if (seconds >= TimeConstants.SecondsPerDay)
            {
                seconds -= TimeConstants.SecondsPerDay;
                ++newDay;
            }
            if (seconds < 0.0)
            {
                seconds = 0.0;
            }
            if (newDay > Integer.MAX_VALUE)
            {
                // Saturate at the largest representable date.
                m_day = Integer.MAX_VALUE;
                m_secondsOfDay = 0.0;
            }
            else if (newDay < Integer.MIN_VALUE)
            {
                m_day = Integer.MIN_VALUE;
                m_secondsOfDay = 0.0;
            }
            else
            {
                m_day = (int) newDay;
                m_secondsOfDay = seconds;
            }
        }
    }

    /**
     * Initializes a date in TAI from a Julian date expressed as a number of days.
     *
     * @param julianDate The Julian date, in days.
     */
    public JulianDate(double julianDate)
    {
        this(julianDate, TimeStandard.getInternationalAtomicTime());
    }

    /**
     * Initializes a date from a Julian date expressed as a number of days in a given standard.
     *
     * @param julianDate The Julian date, in days.
     * @param standard The time standard.
     */
    public JulianDate(double julianDate, @Nonnull TimeStandard standard)
    {
        this((int) Math.floor(julianDate), (julianDate - Math.floor(julianDate)) * TimeConstants.SecondsPerDay, standard);
    }

    /**
     * Initializes a date from a {@link GregorianDate} read as UTC.
     *
     * @param gregorianDate The calendar date and time, in UTC.
     */
    public JulianDate(@Nonnull GregorianDate gregorianDate)
    {
        this(gregorianDate, TimeStandard.getCoordinatedUniversalTime());
    }

    /**
     * Initializes a date from a {@link GregorianDate} read in a given standard. A UTC calendar date
     * within a leap second (second 60) gives the equivalent TAI date.
     *
     * @param gregorianDate The calendar date and time.
     * @param standard The time standard of the calendar date.
     */
    public JulianDate(@Nonnull GregorianDate gregorianDate, @Nonnull TimeStandard standard)
    {
        this(gregorianDate.toJulianDate(standard));
    }

    private JulianDate(@Nonnull JulianDate other)
    {
        m_day = other.m_day;
        m_secondsOfDay = other.m_secondsOfDay;
        m_standard = other.m_standard;
    }

    @Nonnull
    private static JulianDate fromInstant(@Nonnull Instant instant)
    {
        // The epoch of java time (1970-01-01T00:00Z) is Julian day 2440587.5.
        long epochSecond = instant.getEpochSecond();
        long days = Math.floorDiv(epochSecond, 86400L);
        long seconds = Math.floorMod(epochSecond, 86400L);
        double secondsOfDay = seconds + instant.getNano() * 1e-9 + 43200.0;
        return new JulianDate((int) (days + 2440587L), secondsOfDay, TimeStandard.getCoordinatedUniversalTime());
    }

    /**
     * Gets the current date and time, in UTC.
     *
     * @return The current date.
     */
    @Nonnull
    public static JulianDate getNow()
    {
        return fromInstant(Instant.now());
    }

    /**
     * Gets the earliest representable date.
     *
     * @return The minimum date.
     */
    @Nonnull
    public static JulianDate getMinValue()
    {
        return s_minValue;
    }

    /**
     * Gets the latest representable date.
     *
     * @return The maximum date.
     */
    @Nonnull
    public static JulianDate getMaxValue()
    {
        return s_maxValue;
    }

    /**
     * Gets the Julian day number.
     *
     * @return The whole day number.
     */
    public final int getDay()
    {
        return m_day;
    }

    /**
     * Gets the seconds elapsed since the start (noon) of the day, in {@code [0, 86400)}.
     *
     * @return The seconds of the day.
     */
    public final double getSecondsOfDay()
    {
        return m_secondsOfDay;
    }

    /**
     * Gets the time standard of this date.
     *
     * @return The time standard.
     */
    @Nonnull
    public final TimeStandard getStandard()
    {
        return m_standard;
    }

    /**
     * Gets the Julian date as a single number of days. This loses precision.
     *
     * @return The day plus the fraction of the day.
     */
    public final double getTotalDays()
    {
        return m_day + m_secondsOfDay / TimeConstants.SecondsPerDay;
    }

    /**
     * Converts this date to the given time standard.
     *
     * @param standard The standard to convert to.
     * @return The same instant in the given standard.
     * @throws ArgumentOutOfRangeException if the instant cannot be expressed in the standard (a
     *         leap second in UTC) or no conversion is defined.
     */
    @Nonnull
    public final JulianDate toTimeStandard(@Nonnull TimeStandard standard)
    {
        if (standard == null)
        {
            throw new ArgumentNullException("standard");
        }
        if (standard == m_standard)
        {
            return this;
        }
        return TimeStandardConverter.convert(this, standard);
    }

    /**
     * Tries to convert this date to the given time standard.
     *
     * @param standard The standard to convert to.
     * @param result On return, holds the converted date in its first element, or {@code null} when
     *        the conversion failed.
     * @return {@code true} if the conversion succeeded; {@code false} if the instant cannot be
     *         represented in the standard (for example, a leap second in UTC).
     */
    public final boolean tryConvertTimeStandard(@Nonnull TimeStandard standard, @Nonnull JulianDate[] result)
    {
        try
        {
            result[0] = toTimeStandard(standard);
            return true;
        }
        catch (ArgumentOutOfRangeException e)
        {
            result[0] = null;
            return false;
        }
        catch (IllegalStateException e)
        {
            // No conversion to the standard is defined.
            result[0] = null;
            return false;
        }
    }

    /**
     * Converts this date to International Atomic Time.
     *
     * @return The date in TAI.
     */
    @Nonnull
    public final JulianDate toInternationalAtomicTime()
    {
        return toTimeStandard(TimeStandard.getInternationalAtomicTime());
    }

    /**
     * Converts this date to Terrestrial Time.
     *
     * @return The date in TT.
     */
    @Nonnull
    public final JulianDate toTerrestrialTime()
    {
        return toTimeStandard(TimeStandard.getTerrestrialTime());
    }

    /**
     * Converts this date to a {@link GregorianDate} in UTC (see
     * {@link GregorianDate#GregorianDate(JulianDate)}).
     *
     * @return The calendar date.
     */
    @Nonnull
    public final GregorianDate toGregorianDate()
    {
        return new GregorianDate(this);
    }

    /**
     * Adds seconds to this date.
     *
     * @param seconds The seconds to add (may be negative).
     * @return The new date, in the standard of this date (TAI if a UTC result lies in a leap
     *         second).
     */
    @Nonnull
    public final JulianDate addSeconds(double seconds)
    {
        if (isUtc(m_standard))
        {
            JulianDate tai = toTimeStandard(TimeStandard.getInternationalAtomicTime());
            return toUtcOrTai(new JulianDate(tai.m_day, tai.m_secondsOfDay + seconds, tai.m_standard));
        }
        return new JulianDate(m_day, m_secondsOfDay + seconds, m_standard);
    }

    /**
     * Adds days of 86400 seconds to this date.
     *
     * @param days The days to add.
     * @return The new date.
     */
    @Nonnull
    public final JulianDate addDays(double days)
    {
        double wholeDays = Math.floor(days);
        return add(new Duration((int) wholeDays, (days - wholeDays) * TimeConstants.SecondsPerDay));
    }

    /**
     * Adds a duration to this date.
     *
     * @param duration The duration.
     * @return The new date.
     */
    @Nonnull
    public final JulianDate add(@Nonnull Duration duration)
    {
        if (isUtc(m_standard))
        {
            JulianDate tai = toTimeStandard(TimeStandard.getInternationalAtomicTime());
            return toUtcOrTai(tai.add(duration));
        }
        long day = (long) m_day + duration.getDays();
        double seconds = m_secondsOfDay + duration.getSeconds();
        if (day > Integer.MAX_VALUE)
        {
            return new JulianDate(Integer.MAX_VALUE, 0.0, m_standard);
        }
        if (day < Integer.MIN_VALUE)
        {
            return new JulianDate(Integer.MIN_VALUE, 0.0, m_standard);
        }
        return new JulianDate((int) day, seconds, m_standard);
    }

    /**
     * Subtracts a duration from this date.
     *
     * @param duration The duration.
     * @return The new date.
     */
    @Nonnull
    public final JulianDate subtract(@Nonnull Duration duration)
    {
        return add(duration.negate());
    }

    /**
     * Subtracts another date from this date. The other date is converted to this date's standard
     * first (to TAI when UTC is involved).
     *
     * @param other The date to subtract.
     * @return The duration from {@code other} to this date.
     */
    @Nonnull
    public final Duration subtract(@Nonnull JulianDate other)
    {
        JulianDate[] pair = toCommonStandard(this, other);
        long days = (long) pair[0].m_day - pair[1].m_day;
        if (days > Integer.MAX_VALUE || days < Integer.MIN_VALUE)
        {
            throw new ArithmeticException("The difference between the dates is too large for a Duration.");
        }
        return new Duration((int) days, pair[0].m_secondsOfDay - pair[1].m_secondsOfDay);
    }

    /**
     * Adds a duration to a date.
     *
     * @param date The date.
     * @param duration The duration.
     * @return The new date.
     */
    @Nonnull
    public static JulianDate add(@Nonnull JulianDate date, @Nonnull Duration duration)
    {
        return date.add(duration);
    }

    /**
     * Subtracts a duration from a date.
     *
     * @param date The date.
     * @param duration The duration.
     * @return The new date.
     */
    @Nonnull
    public static JulianDate subtract(@Nonnull JulianDate date, @Nonnull Duration duration)
    {
        return date.subtract(duration);
    }

    /**
     * Subtracts one date from another.
     *
     * @param left The date subtracted from.
     * @param right The date to subtract.
     * @return The duration from {@code right} to {@code left}.
     */
    @Nonnull
    public static Duration subtract(@Nonnull JulianDate left, @Nonnull JulianDate right)
    {
        return left.subtract(right);
    }

    /**
     * Computes the seconds elapsed from this date to another date.
     *
     * @param other The other date.
     * @return {@code other} minus this date, in seconds.
     */
    public final double secondsDifference(@Nonnull JulianDate other)
    {
        if (other != null && m_standard == other.m_standard && !isUtc(m_standard))
        {
            return ((double) other.m_day - (double) m_day) * TimeConstants.SecondsPerDay + (other.m_secondsOfDay - m_secondsOfDay);
        }
        JulianDate[] pair = toCommonStandard(this, other);
        return ((double) pair[1].m_day - (double) pair[0].m_day) * TimeConstants.SecondsPerDay + (pair[1].m_secondsOfDay - pair[0].m_secondsOfDay);
    }

    /**
     * Computes the days elapsed from this date to another date.
     *
     * @param other The other date.
     * @return {@code other} minus this date, in days of 86400 seconds.
     */
    public final double daysDifference(@Nonnull JulianDate other)
    {
        JulianDate[] pair = toCommonStandard(this, other);
        return ((double) pair[1].m_day - (double) pair[0].m_day) + (pair[1].m_secondsOfDay - pair[0].m_secondsOfDay) / TimeConstants.SecondsPerDay;
    }

    /**
     * Finds the center of the window that holds a date, where windows of a given length are laid
     * end to end starting at an epoch.
     *
     * @param epoch The start of the first window.
     * @param windowSeconds The length of each window, in seconds.
     * @param date The date.
     * @return The center of the window containing {@code date}, in the standard of {@code epoch}.
     */
    @Nonnull
    public static JulianDate getCenterOfWindow(@Nonnull JulianDate epoch, double windowSeconds, @Nonnull JulianDate date)
    {
        if (windowSeconds <= 0.0)
        {
            return date.toTimeStandard(epoch.getStandard());
        }
        double elapsed = epoch.secondsDifference(date);
        double windows = Math.floor(elapsed / windowSeconds);
        return epoch.add(Duration.fromSeconds(windows * windowSeconds + windowSeconds / 2.0));
    }

    /**
     * Compares this date with another; dates in different standards are converted first.
     *
     * @param other The other date.
     * @return Less than zero if this date is earlier, zero if equal, greater than zero if later.
     */
    @Override
    public final int compareTo(@Nullable JulianDate other)
    {
        if (other == null)
        {
            return 1;
        }
        if (m_standard == other.m_standard)
        {
            // Clock readings in one standard are ordered like the instants, UTC included.
            if (m_day != other.m_day)
            {
                return m_day < other.m_day ? -1 : 1;
            }
            return m_secondsOfDay < other.m_secondsOfDay ? -1 : (m_secondsOfDay == other.m_secondsOfDay ? 0 : 1);
        }
        JulianDate[] pair = toCommonStandard(this, other);
        if (pair[0].m_day != pair[1].m_day)
        {
            return pair[0].m_day < pair[1].m_day ? -1 : 1;
        }
        return Double.compare(pair[0].m_secondsOfDay, pair[1].m_secondsOfDay) < 0 ? -1
                : (pair[0].m_secondsOfDay == pair[1].m_secondsOfDay ? 0 : 1);
    }

    /**
     * Indicates whether this date is the same instant as another, converting the other date to
     * this date's standard.
     *
     * @param other The other date.
     * @return {@code true} if the dates are exactly equal.
     */
    public final boolean equalsType(@Nullable JulianDate other)
    {
        return other != null && compareTo(other) == 0;
    }

    /**
     * Indicates whether this date is the same instant as another, converting the other date to
     * this date's standard.
     *
     * @param other The other date.
     * @return {@code true} if the dates are exactly equal.
     */
    public final boolean equals(@Nullable JulianDate other)
    {
        return equalsType(other);
    }

    /**
     * Indicates whether an object is a {@link JulianDate} with the same standard, day and seconds.
     */
    @Override
    public boolean equals(Object obj)
    {
        return obj instanceof JulianDate && isIdentical((JulianDate) obj);
    }

    /**
     * Indicates whether two dates are within a tolerance of each other.
     *
     * @param other The other date.
     * @param epsilon The tolerance, in seconds.
     * @return {@code true} if the dates differ by no more than {@code epsilon} seconds.
     */
    public final boolean equalsEpsilon(@Nonnull JulianDate other, double epsilon)
    {
        return Math.abs(secondsDifference(other)) <= epsilon;
    }

    /**
     * Indicates whether this date has exactly the same standard, day and seconds as another.
     * No conversion is done.
     *
     * @param other The other date.
     * @return {@code true} if the dates are identical.
     */
    public final boolean isIdentical(@Nullable JulianDate other)
    {
        return other != null && m_standard == other.m_standard && m_day == other.m_day && m_secondsOfDay == other.m_secondsOfDay;
    }

    /**
     * Gets a hash code consistent with {@link #equals(Object)}.
     */
    @Override
    public int hashCode()
    {
        long bits = Double.doubleToLongBits(m_secondsOfDay + 0.0);
        return (m_day * 31 + (int) (bits ^ (bits >>> 32))) * 31 + m_standard.hashCode();
    }

    /**
     * Indicates whether two dates are the same instant.
     *
     * @param left The first date.
     * @param right The second date.
     * @return {@code true} if equal.
     */
    public static boolean equals(@Nonnull JulianDate left, @Nonnull JulianDate right)
    {
        return left.equalsType(right);
    }

    /**
     * Indicates whether two dates are different instants.
     *
     * @param left The first date.
     * @param right The second date.
     * @return {@code true} if not equal.
     */
    public static boolean notEquals(@Nonnull JulianDate left, @Nonnull JulianDate right)
    {
        return !left.equalsType(right);
    }

    /**
     * Indicates whether a date is earlier than another.
     *
     * @param left The first date.
     * @param right The second date.
     * @return {@code true} if {@code left} is earlier than {@code right}.
     */
    public static boolean lessThan(@Nonnull JulianDate left, @Nonnull JulianDate right)
    {
        return left.compareTo(right) < 0;
    }

    /**
     * Indicates whether a date is later than another.
     *
     * @param left The first date.
     * @param right The second date.
     * @return {@code true} if {@code left} is later than {@code right}.
     */
    public static boolean greaterThan(@Nonnull JulianDate left, @Nonnull JulianDate right)
    {
        return left.compareTo(right) > 0;
    }

    /**
     * Indicates whether a date is earlier than or equal to another.
     *
     * @param left The first date.
     * @param right The second date.
     * @return {@code true} if {@code left} is not later than {@code right}.
     */
    public static boolean lessThanOrEqual(@Nonnull JulianDate left, @Nonnull JulianDate right)
    {
        return left.compareTo(right) <= 0;
    }

    /**
     * Indicates whether a date is later than or equal to another.
     *
     * @param left The first date.
     * @param right The second date.
     * @return {@code true} if {@code left} is not earlier than {@code right}.
     */
    public static boolean greaterThanOrEqual(@Nonnull JulianDate left, @Nonnull JulianDate right)
    {
        return left.compareTo(right) >= 0;
    }

    /**
     * Returns the date as "day:seconds standard", e.g. "2451545:43200 TAI".
     */
    @Override
    public String toString()
    {
        return m_day + ":" + m_secondsOfDay + " " + m_standard.toString();
    }

    /**
     * Converts a pair of dates to a common standard: the standard of the first date, or TAI when
     * either is in UTC (so that leap seconds are counted).
     */
    @Nonnull
    private static JulianDate[] toCommonStandard(@Nonnull JulianDate first, @Nonnull JulianDate second)
    {
        if (second == null)
        {
            throw new ArgumentNullException("other");
        }
        TimeStandard standard = first.m_standard;
        if (standard == second.m_standard && !isUtc(standard))
        {
            return new JulianDate[] {first, second};
        }
        if (isUtc(standard) || isUtc(second.m_standard))
        {
            standard = TimeStandard.getInternationalAtomicTime();
        }
        return new JulianDate[] {first.toTimeStandard(standard), second.toTimeStandard(standard)};
    }

    private static boolean isUtc(TimeStandard standard)
    {
        return standard == TimeStandard.getCoordinatedUniversalTime();
    }

    /**
     * Converts a date to UTC, or to TAI when it lies within a leap second.
     */
    @Nonnull
    private static JulianDate toUtcOrTai(@Nonnull JulianDate date)
    {
        JulianDate[] result = new JulianDate[1];
        if (date.tryConvertTimeStandard(TimeStandard.getCoordinatedUniversalTime(), result))
        {
            return result[0];
        }
        return date.toTimeStandard(TimeStandard.getInternationalAtomicTime());
    }

    private final int m_day;
    private final double m_secondsOfDay;
    @Nonnull
    private final TimeStandard m_standard;

    private static final JulianDate s_minValue = new JulianDate(Integer.MIN_VALUE, 0.0, TimeStandard.getInternationalAtomicTime());
    private static final JulianDate s_maxValue = new JulianDate(Integer.MAX_VALUE, 0.0, TimeStandard.getInternationalAtomicTime());
}
