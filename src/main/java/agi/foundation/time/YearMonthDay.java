package agi.foundation.time;

import agi.foundation.compatibility.ArgumentOutOfRangeException;

import javax.annotation.Nullable;

/**
 * An immutable date of the proleptic Gregorian calendar: year, month and day, without a time of
 * day.
 */
public final class YearMonthDay implements Comparable<YearMonthDay>
{
    /**
     * Initializes a date from its year, month and day.
     *
     * @param year The year, from 1 to 9999.
     * @param month The month, from 1 to 12.
     * @param day The day of the month, from 1.
     */
    public YearMonthDay(int year, int month, int day)
    {
        if (!isValidDate(year, month, day))
        {
            throw new ArgumentOutOfRangeException("day", "The year, month and day do not form a valid date.");
        }
        m_year = year;
        m_month = month;
        m_day = day;
    }

    /**
     * Initializes the date of a Julian day number (the civil date at noon of that Julian day).
     *
     * @param julianDayNumber The Julian day number.
     */
    public YearMonthDay(int julianDayNumber)
    {
        // Fliegel and Van Flandern (1968), for the proleptic Gregorian calendar.
        long l = (long) julianDayNumber + 68569L;
        long n = Math.floorDiv(4L * l, 146097L);
        l = l - Math.floorDiv(146097L * n + 3L, 4L);
        long i = Math.floorDiv(4000L * (l + 1L), 1461001L);
        l = l - Math.floorDiv(1461L * i, 4L) + 31L;
        long j = Math.floorDiv(80L * l, 2447L);
        long day = l - Math.floorDiv(2447L * j, 80L);
        l = Math.floorDiv(j, 11L);
        long month = j + 2L - 12L * l;
        long year = 100L * (n - 49L) + i + l;
        m_year = (int) year;
        m_month = (int) month;
        m_day = (int) day;
    }

    /**
     * Gets the year.
     *
     * @return The year.
     */
    public final int getYear()
    {
        return m_year;
    }

    /**
     * Gets the month, from 1 to 12.
     *
     * @return The month.
     */
    public final int getMonth()
    {
        return m_month;
    }

    /**
     * Gets the day of the month, from 1.
     *
     * @return The day.
     */
    public final int getDay()
    {
        return m_day;
    }

    /**
     * Gets the day of the year, from 1.
     *
     * @return The day of the year.
     */
    public final int getDayOfYear()
    {
        int result = m_day;
        for (int month = 1; month < m_month; ++month)
        {
            result += daysInMonth(m_year, month);
        }
        return result;
    }

    /**
     * Gets the Julian day number: the number of the Julian day which starts at noon of this date.
     *
     * @return The Julian day number.
     */
    public final int getJulianDayNumber()
    {
        // Fliegel and Van Flandern (1968), for the proleptic Gregorian calendar.
        long a = (m_month - 14) / 12;
        long result = (1461L * (m_year + 4800L + a)) / 4L + (367L * (m_month - 2L - 12L * a)) / 12L
                      - (3L * ((m_year + 4900L + a) / 100L)) / 4L + m_day - 32075L;
        return (int) result;
    }

    /**
     * Indicates whether a year is a leap year of the Gregorian calendar.
     *
     * @param year The year.
     * @return {@code true} if the year has 366 days.
     */
    public static boolean isLeapYear(int year)
    {
        return (year % 4 == 0 && year % 100 != 0) || year % 400 == 0;
    }

    /**
     * Gets the number of days in a year.
     *
     * @param year The year.
     * @return 366 for leap years, otherwise 365.
     */
    public static int daysInYear(int year)
    {
        return isLeapYear(year) ? 366 : 365;
    }

    /**
     * Gets the number of days in a month.
     *
     * @param year The year.
     * @param month The month, from 1 to 12.
     * @return The number of days.
     */
    public static int daysInMonth(int year, int month)
    {
        if (month < 1 || month > 12)
        {
            throw new ArgumentOutOfRangeException("month");
        }
        if (month == 2)
        {
            return isLeapYear(year) ? 29 : 28;
        }
        return s_daysInMonth[month - 1];
    }

    /**
     * Indicates whether a year, month and day form a valid date.
     *
     * @param year The year, from 1 to 9999.
     * @param month The month.
     * @param day The day.
     * @return {@code true} if valid.
     */
    public static boolean isValidDate(int year, int month, int day)
    {
        return year >= 1 && year <= 9999 && month >= 1 && month <= 12 && day >= 1 && day <= daysInMonth(year, month);
    }

    @Override
    public final int compareTo(@Nullable YearMonthDay other)
    {
        if (other == null)
        {
            return 1;
        }
        if (m_year != other.m_year)
        {
            return m_year < other.m_year ? -1 : 1;
        }
        if (m_month != other.m_month)
        {
            return m_month < other.m_month ? -1 : 1;
        }
        return Integer.compare(m_day, other.m_day);
    }

    @Override
    public boolean equals(Object obj)
    {
        return obj instanceof YearMonthDay && compareTo((YearMonthDay) obj) == 0;
    }

    @Override
    public int hashCode()
    {
        return (m_year * 13 + m_month) * 32 + m_day;
    }

    /**
     * Returns the date as "yyyy-MM-dd".
     */
    @Override
    public String toString()
    {
        return String.format("%04d-%02d-%02d", m_year, m_month, m_day);
    }

    private final int m_year;
    private final int m_month;
    private final int m_day;

    private static final int[] s_daysInMonth = {31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};
}
