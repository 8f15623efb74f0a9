package agi.foundation.time;

import agi.foundation.compatibility.ArgumentNullException;
import agi.foundation.compatibility.ArgumentOutOfRangeException;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Locale;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * An immutable date and time of the proleptic Gregorian calendar: year, month, day, hour, minute
 * and second (with fraction). The second may reach 60 during a leap second. Without a given time
 * standard, the calendar is read as UTC.
 * <p>
 * Text is parsed and formatted with .NET-style patterns: {@code d}, {@code dd}, {@code M},
 * {@code MM}, {@code MMM} (month abbreviation), {@code MMMM} (month name), {@code yy},
 * {@code yyyy}, {@code H}, {@code HH}, {@code m}, {@code mm}, {@code s}, {@code ss}, {@code f...}
 * (fraction digits) and {@code F...} (fraction digits without trailing zeros). Anything else,
 * and text in quotes, is literal.
 * </p>
 */
public final class GregorianDate implements Comparable<GregorianDate>
{
    /**
     * Initializes the date 0001-01-01 00:00:00.
     */
    public GregorianDate()
    {
        this(1, 1, 1, 0, 0, 0.0);
    }

    /**
     * Initializes a date at midnight.
     *
     * @param year The year, from 1 to 9999.
     * @param month The month, from 1 to 12.
     * @param day The day of the month.
     */
    public GregorianDate(int year, int month, int day)
    {
        this(year, month, day, 0, 0, 0.0);
    }

    /**
     * Initializes a date and time.
     *
     * @param year The year, from 1 to 9999.
     * @param month The month, from 1 to 12.
     * @param day The day of the month.
     * @param hour The hour, from 0 to 23.
     * @param minute The minute, from 0 to 59.
     * @param second The second, in {@code [0, 61)}; 60 and above only at 23:59 (a leap second).
     */
    public GregorianDate(int year, int month, int day, int hour, int minute, double second)
    {
        if (!YearMonthDay.isValidDate(year, month, day))
        {
            throw new ArgumentOutOfRangeException("day", "The year, month and day do not form a valid date.");
        }
        if (hour < 0 || hour > 23)
        {
            throw new ArgumentOutOfRangeException("hour");
        }
        if (minute < 0 || minute > 59)
        {
            throw new ArgumentOutOfRangeException("minute");
        }
        if (!(second >= 0.0) || second >= 61.0 || (second >= 60.0 && (hour != 23 || minute != 59)))
        {
            throw new ArgumentOutOfRangeException("second");
        }
        m_year = year;
        m_month = month;
        m_day = day;
        m_hour = hour;
        m_minute = minute;
        m_second = second;
    }

    /**
     * Initializes a date from a year and a day of year with fraction.
     *
     * @param year The year.
     * @param dayOfYear The day of the year, from 1; its fraction gives the time of day. For
     *        example, 1.5 is noon of January 1.
     */
    public GregorianDate(int year, double dayOfYear)
    {
        this(fromDayOfYear(year, dayOfYear));
    }

    /**
     * Initializes the date in UTC of a {@link JulianDate}. If the date can't be converted to UTC,
     * its own standard is used.
     *
     * @param date The date.
     */
    public GregorianDate(@Nonnull JulianDate date)
    {
        this(fromJulianDate(date));
    }

    private GregorianDate(@Nonnull GregorianDate other)
    {
        m_year = other.m_year;
        m_month = other.m_month;
        m_day = other.m_day;
        m_hour = other.m_hour;
        m_minute = other.m_minute;
        m_second = other.m_second;
    }

    /**
     * The earliest date: 0001-01-01 00:00:00.
     */
    @Nonnull
    public static final GregorianDate MinValue = new GregorianDate(1, 1, 1, 0, 0, 0.0);

    @Nonnull
    private static GregorianDate fromDayOfYear(int year, double dayOfYear)
    {
        int wholeDay = (int) Math.floor(dayOfYear);
        double secondsOfDay = (dayOfYear - wholeDay) * TimeConstants.SecondsPerDay;
        int julianDayNumber = new YearMonthDay(year, 1, 1).getJulianDayNumber() + wholeDay - 1;
        return fromCivil(julianDayNumber, secondsOfDay);
    }

    /**
     * Builds a date from the Julian day number of the civil day and the seconds since midnight,
     * which are normalized into the day.
     */
    @Nonnull
    private static GregorianDate fromCivil(int julianDayNumber, double secondsOfDay)
    {
        double wholeDays = Math.floor(secondsOfDay / TimeConstants.SecondsPerDay);
        julianDayNumber += (int) wholeDays;
        secondsOfDay -= wholeDays * TimeConstants.SecondsPerDay;
        if (secondsOfDay >= TimeConstants.SecondsPerDay)
        {
            secondsOfDay -= TimeConstants.SecondsPerDay;
            ++julianDayNumber;
        }
        YearMonthDay ymd = new YearMonthDay(julianDayNumber);
        int hour = (int) (secondsOfDay / TimeConstants.SecondsPerHour);
        if (hour > 23)
        {
            hour = 23;
        }
        double remaining = secondsOfDay - hour * TimeConstants.SecondsPerHour;
        int minute = (int) (remaining / TimeConstants.SecondsPerMinute);
        if (minute > 59)
        {
            minute = 59;
        }
        double second = remaining - minute * TimeConstants.SecondsPerMinute;
        if (second < 0.0)
        {
            second = 0.0;
        }
        if (second >= 60.0)
        {
            second = Math.nextDown(60.0);
        }
        return new GregorianDate(ymd.getYear(), ymd.getMonth(), ymd.getDay(), hour, minute, second);
    }

    @Nonnull
    private static GregorianDate fromJulianDate(@Nonnull JulianDate date)
    {
        if (date == null)
        {
            throw new ArgumentNullException("date");
        }
        JulianDate[] utc = new JulianDate[1];
        if (date.getStandard() == TimeStandard.getCoordinatedUniversalTime() ||
            date.tryConvertTimeStandard(TimeStandard.getCoordinatedUniversalTime(), utc))
        {
            JulianDate value = utc[0] == null ? date : utc[0];
            return fromJulianDayAndSeconds(value.getDay(), value.getSecondsOfDay());
        }
        if (date.getStandard() != TimeStandard.getInternationalAtomicTime() &&
            TimeStandardConverter.getConversionDistance(date.getStandard(), TimeStandard.getInternationalAtomicTime()) == Double.POSITIVE_INFINITY)
        {
            // No conversion is defined: use the date's own standard.
            return fromJulianDayAndSeconds(date.getDay(), date.getSecondsOfDay());
        }
        // The date is within a leap second: it is one second after 23:59:59 plus the fraction.
        JulianDate tai = date.toTimeStandard(TimeStandard.getInternationalAtomicTime());
        JulianDate before = tai.addSeconds(-1.0);
        JulianDate[] beforeUtc = new JulianDate[1];
        if (!before.tryConvertTimeStandard(TimeStandard.getCoordinatedUniversalTime(), beforeUtc))
        {
            return fromJulianDayAndSeconds(tai.getDay(), tai.getSecondsOfDay());
        }
        GregorianDate result = fromJulianDayAndSeconds(beforeUtc[0].getDay(), beforeUtc[0].getSecondsOfDay());
        double second = Math.min(result.m_second + 1.0, Math.nextDown(61.0));
        return new GregorianDate(result.m_year, result.m_month, result.m_day, 23, 59, Math.max(second, 60.0));
    }

    @Nonnull
    private static GregorianDate fromJulianDayAndSeconds(int day, double secondsOfDay)
    {
        // The Julian day starts at noon of the civil day with the same number.
        return fromCivil(day, secondsOfDay + 43200.0);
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
     * Gets the day of the month.
     *
     * @return The day.
     */
    public final int getDay()
    {
        return m_day;
    }

    /**
     * Gets the minute, from 0 to 59.
     *
     * @return The minute.
     */
    public final int getMinute()
    {
        return m_minute;
    }

    /**
     * Gets the second with its fraction, from 0 up to (but not including) 61.
     *
     * @return The second.
     */
    public final double getSecond()
    {
        return m_second;
    }

    /**
     * Gets the day of the year, from 1.
     *
     * @return The day of the year.
     */
    public final int getDayOfYear()
    {
        return new YearMonthDay(m_year, m_month, m_day).getDayOfYear();
    }

    /**
     * Gets the seconds elapsed since midnight.
     *
     * @return The seconds of the day.
     */
    public final double getSecondsOfDay()
    {
        return m_hour * TimeConstants.SecondsPerHour + m_minute * TimeConstants.SecondsPerMinute + m_second;
    }

    /**
     * Converts this date, read as UTC, to a {@link JulianDate}.
     *
     * @return The Julian date (in TAI if this date is within a leap second).
     */
    @Nonnull
    public final JulianDate toJulianDate()
    {
        return toJulianDate(TimeStandard.getCoordinatedUniversalTime());
    }

    /**
     * Converts this date, read in the given standard, to a {@link JulianDate}.
     *
     * @param standard The standard of this calendar date.
     * @return The Julian date in that standard; a UTC date within a leap second gives the
     *         equivalent TAI date.
     */
    @Nonnull
    public final JulianDate toJulianDate(@Nonnull TimeStandard standard)
    {
        if (standard == null)
        {
            throw new ArgumentNullException("standard");
        }
        int julianDayNumber = new YearMonthDay(m_year, m_month, m_day).getJulianDayNumber();
        if (m_second >= 60.0 && standard == TimeStandard.getCoordinatedUniversalTime())
        {
            // 23:59:60.x is one second plus the fraction after 23:59:59, counted in TAI.
            JulianDate beforeLeapSecond = new JulianDate(julianDayNumber - 1, getSecondsOfDay() - 1.0 + 43200.0, standard);
            return beforeLeapSecond.toTimeStandard(TimeStandard.getInternationalAtomicTime()).addSeconds(1.0);
        }
        return new JulianDate(julianDayNumber - 1, getSecondsOfDay() + 43200.0, standard);
    }

    /**
     * Parses a date in one of the usual forms: "1 Jun 2002 12:00:00.000" (the STK form),
     * "2002-06-01T12:00:00.000Z" or "2002-06-01 12:00:00" (ISO 8601), "06/01/2002 12:00:00", or
     * any of these without the time.
     *
     * @param s The text.
     * @return The date.
     * @throws IllegalArgumentException if the text is not a date.
     */
    @Nonnull
    public static GregorianDate parse(@Nonnull String s)
    {
        return parse(s, Locale.ROOT);
    }

    /**
     * Parses a date in one of the forms listed for {@link #parse(String)}.
     *
     * @param s The text.
     * @param locale The locale; month names are read in English.
     * @return The date.
     * @throws IllegalArgumentException if the text is not a date.
     */
    @Nonnull
    public static GregorianDate parse(@Nonnull String s, @Nullable Locale locale)
    {
        GregorianDate[] result = new GregorianDate[1];
        if (!tryParse(s, locale, result))
        {
            throw new IllegalArgumentException("The text \"" + s + "\" is not a recognized date.");
        }
        return result[0];
    }

    /**
     * Tries to parse a date in one of the forms listed for {@link #parse(String)}.
     *
     * @param s The text.
     * @param result On return, holds the date in its first element, or {@code null}.
     * @return {@code true} if the text was parsed.
     */
    public static boolean tryParse(@Nullable String s, @Nonnull GregorianDate[] result)
    {
        return tryParse(s, Locale.ROOT, result);
    }

    /**
     * Tries to parse a date in one of the forms listed for {@link #parse(String)}.
     *
     * @param s The text.
     * @param locale The locale; month names are read in English.
     * @param result On return, holds the date in its first element, or {@code null}.
     * @return {@code true} if the text was parsed.
     */
    public static boolean tryParse(@Nullable String s, @Nullable Locale locale, @Nonnull GregorianDate[] result)
    {
        result[0] = null;
        if (s == null)
        {
            return false;
        }
        String text = s.trim();
        for (String format : s_parseFormats)
        {
            GregorianDate date = tryParseExact(text, format);
            if (date != null)
            {
                result[0] = date;
                return true;
            }
        }
        return false;
    }

    /**
     * Parses a date in an exact format.
     *
     * @param s The text.
     * @param format The format, for example "yyyyMMdd".
     * @param locale The locale; month names are read in English.
     * @return The date.
     * @throws IllegalArgumentException if the text does not match the format.
     */
    @Nonnull
    public static GregorianDate parseExact(@Nonnull String s, @Nonnull String format, @Nullable Locale locale)
    {
        GregorianDate result = s == null ? null : tryParseExact(s.trim(), format);
        if (result == null)
        {
            throw new IllegalArgumentException("The text \"" + s + "\" does not match the date format \"" + format + "\".");
        }
        return result;
    }

    @Nullable
    private static GregorianDate tryParseExact(@Nonnull String s, @Nonnull String format)
    {
        int year = 1;
        int month = 1;
        int day = 1;
        int hour = 0;
        int minute = 0;
        double second = 0.0;
        double fraction = 0.0;
        int position = 0;
        int i = 0;
        while (i < format.length())
        {
            char c = format.charAt(i);
            int count = 1;
            while (i + count < format.length() && format.charAt(i + count) == c)
            {
                ++count;
            }
            if (c == 'y' || c == 'M' || c == 'd' || c == 'H' || c == 'h' || c == 'm' || c == 's')
            {
                if (c == 'M' && count >= 3)
                {
                    int end = position;
                    while (end < s.length() && Character.isLetter(s.charAt(end)))
                    {
                        ++end;
                    }
                    int found = monthFromName(s.substring(position, end));
                    if (found < 0)
                    {
                        return null;
                    }
                    month = found;
                    position = end;
                }
                else
                {
                    // A specifier followed directly by another digit specifier reads exactly its
                    // width; otherwise it reads all the digits.
                    boolean fixedWidth = count >= 2 && i + count < format.length() && isDigitSpecifier(format.charAt(i + count));
                    int maximum = fixedWidth ? count : (c == 'y' ? 5 : 2);
                    if (c == 'y' && count >= 4 && fixedWidth)
                    {
                        maximum = 4;
                    }
                    int end = position;
                    while (end < s.length() && end - position < maximum && Character.isDigit(s.charAt(end)))
                    {
                        ++end;
                    }
                    if (end == position || (fixedWidth && end - position != count))
                    {
                        return null;
                    }
                    int value = Integer.parseInt(s.substring(position, end));
                    position = end;
                    if (c == 's' && position < s.length() && s.charAt(position) == '.' && !formatHasFraction(format, i + count))
                    {
                        // Seconds may carry a fraction even if the format shows none.
                        int fractionEnd = position + 1;
                        while (fractionEnd < s.length() && Character.isDigit(s.charAt(fractionEnd)))
                        {
                            ++fractionEnd;
                        }
                        if (fractionEnd > position + 1)
                        {
                            fraction = Double.parseDouble("0" + s.substring(position, fractionEnd));
                        }
                        position = fractionEnd;
                    }
                    switch (c)
                    {
                        case 'y':
                            if (count <= 2 && value < 100)
                            {
                                // Two-digit years: 00-49 are 2000-2049, 50-99 are 1950-1999.
                                year = value < 50 ? 2000 + value : 1900 + value;
                            }
                            else
                            {
                                year = value;
                            }
                            break;
                        case 'M':
                            month = value;
                            break;
                        case 'd':
                            day = value;
                            break;
                        case 'H':
                        case 'h':
                            hour = value;
                            break;
                        case 'm':
                            minute = value;
                            break;
                        default:
                            second = value;
                            break;
                    }
                }
            }
            else if (c == 'f' || c == 'F')
            {
                int end = position;
                while (end < s.length() && Character.isDigit(s.charAt(end)))
                {
                    ++end;
                }
                if (c == 'f' && end == position)
                {
                    return null;
                }
                if (end > position)
                {
                    fraction = Double.parseDouble("0." + s.substring(position, end));
                }
                position = end;
            }
            else if (c == '\'' || c == '"')
            {
                int close = format.indexOf(c, i + 1);
                if (close < 0)
                {
                    return null;
                }
                String literal = format.substring(i + 1, close);
                if (!s.startsWith(literal, position))
                {
                    return null;
                }
                position += literal.length();
                i = close + 1;
                continue;
            }
            else if (c == ' ')
            {
                // Any run of white space matches.
                if (position >= s.length() || !Character.isWhitespace(s.charAt(position)))
                {
                    return null;
                }
                while (position < s.length() && Character.isWhitespace(s.charAt(position)))
                {
                    ++position;
                }
            }
            else
            {
                for (int k = 0; k < count; ++k)
                {
                    if (position < s.length() && s.charAt(position) == c)
                    {
                        ++position;
                    }
                    else if (c == '.' && (i + count < format.length() && format.charAt(i + count) == 'F'))
                    {
                        // An optional fraction may be left out with its point.
                        break;
                    }
                    else
                    {
                        return null;
                    }
                }
            }
            i += count;
        }
        if (position != s.length())
        {
            return null;
        }
        second += fraction;
        if (!YearMonthDay.isValidDate(year, month, day) || hour > 23 || minute > 59 || second >= 61.0 ||
            (second >= 60.0 && (hour != 23 || minute != 59)))
        {
            return null;
        }
        return new GregorianDate(year, month, day, hour, minute, second);
    }

    private static boolean isDigitSpecifier(char c)
    {
        return c == 'y' || c == 'M' || c == 'd' || c == 'H' || c == 'h' || c == 'm' || c == 's' || c == 'f' || c == 'F';
    }

    private static boolean formatHasFraction(@Nonnull String format, int index)
    {
        return index + 1 < format.length() && format.charAt(index) == '.' && (format.charAt(index + 1) == 'f' || format.charAt(index + 1) == 'F');
    }

    private static int monthFromName(@Nonnull String name)
    {
        if (name.length() < 3)
        {
            return -1;
        }
        for (int i = 0; i < 12; ++i)
        {
            if (s_monthNames[i].equalsIgnoreCase(name) || s_monthAbbreviations[i].equalsIgnoreCase(name))
            {
                return i + 1;
            }
        }
        if (name.equalsIgnoreCase("Sept"))
        {
            return 9;
        }
        return -1;
    }

    /**
     * Formats the date as "d MMM yyyy HH:mm:ss.FFFFFFF", e.g. "1 Jun 2002 12:00:00.5".
     */
    @Override
    public String toString()
    {
        return toString("d MMM yyyy HH:mm:ss.FFFFFFF", Locale.ROOT);
    }

    /**
     * Formats the date with a .NET-style pattern, e.g. "d MMM yyyy HH:mm:ss.fff".
     *
     * @param format The pattern.
     * @return The text.
     */
    @Nonnull
    public final String toString(@Nonnull String format)
    {
        return toString(format, Locale.ROOT);
    }

    /**
     * Formats the date with a .NET-style pattern, e.g. "d MMM yyyy HH:mm:ss.fff". Month names are
     * written in English. The seconds are rounded to the number of fraction digits shown.
     *
     * @param format The pattern.
     * @param locale The locale.
     * @return The text.
     */
    @Nonnull
    public final String toString(@Nonnull String format, @Nullable Locale locale)
    {
        if (format == null)
        {
            throw new ArgumentNullException("format");
        }
        // Round the seconds to the digits shown, carrying into the minutes and beyond if needed.
        int digits = 0;
        for (int i = 0; i < format.length(); ++i)
        {
            char c = format.charAt(i);
            if (c == '\'' || c == '"')
            {
                int close = format.indexOf(c, i + 1);
                i = close < 0 ? format.length() : close;
                continue;
            }
            if (c == 'f' || c == 'F')
            {
                int count = 0;
                while (i < format.length() && format.charAt(i) == c)
                {
                    ++count;
                    ++i;
                }
                --i;
                digits = Math.max(digits, count);
            }
        }
        BigDecimal rounded = new BigDecimal(m_second).setScale(digits, RoundingMode.HALF_EVEN);
        GregorianDate date = this;
        double limit = m_second >= 60.0 ? 61.0 : 60.0;
        if (rounded.doubleValue() >= limit)
        {
            int julianDayNumber = new YearMonthDay(m_year, m_month, m_day).getJulianDayNumber();
            GregorianDate carried = fromCivil(julianDayNumber, m_hour * TimeConstants.SecondsPerHour + (m_minute + 1) * TimeConstants.SecondsPerMinute);
            date = carried;
            rounded = BigDecimal.ZERO.setScale(digits);
        }
        int wholeSeconds = rounded.intValue();
        String fractionDigits = rounded.subtract(BigDecimal.valueOf(wholeSeconds)).toPlainString();
        int point = fractionDigits.indexOf('.');
        fractionDigits = point < 0 ? "" : fractionDigits.substring(point + 1);

        StringBuilder builder = new StringBuilder();
        int i = 0;
        while (i < format.length())
        {
            char c = format.charAt(i);
            int count = 1;
            while (i + count < format.length() && format.charAt(i + count) == c)
            {
                ++count;
            }
            switch (c)
            {
                case 'y':
                    if (count <= 2)
                    {
                        appendPadded(builder, date.m_year % 100, count);
                    }
                    else
                    {
                        appendPadded(builder, date.m_year, count);
                    }
                    break;
                case 'M':
                    if (count >= 4)
                    {
                        builder.append(s_monthNames[date.m_month - 1]);
                    }
                    else if (count == 3)
                    {
                        builder.append(s_monthAbbreviations[date.m_month - 1]);
                    }
                    else
                    {
                        appendPadded(builder, date.m_month, count);
                    }
                    break;
                case 'd':
                    appendPadded(builder, date.m_day, Math.min(count, 2));
                    break;
                case 'H':
                    appendPadded(builder, date.m_hour, Math.min(count, 2));
                    break;
                case 'h':
                    appendPadded(builder, date.m_hour % 12 == 0 ? 12 : date.m_hour % 12, Math.min(count, 2));
                    break;
                case 'm':
                    appendPadded(builder, date.m_minute, Math.min(count, 2));
                    break;
                case 's':
                    appendPadded(builder, wholeSeconds, Math.min(count, 2));
                    break;
                case 'f':
                {
                    String shown = padRight(fractionDigits, count).substring(0, count);
                    builder.append(shown);
                    break;
                }
                case 'F':
                {
                    String shown = padRight(fractionDigits, count).substring(0, count);
                    int end = shown.length();
                    while (end > 0 && shown.charAt(end - 1) == '0')
                    {
                        --end;
                    }
                    shown = shown.substring(0, end);
                    if (shown.isEmpty() && builder.length() > 0 && builder.charAt(builder.length() - 1) == '.')
                    {
                        // No fraction: drop the decimal point too.
                        builder.setLength(builder.length() - 1);
                    }
                    builder.append(shown);
                    break;
                }
                case '\'':
                case '"':
                {
                    int close = format.indexOf(c, i + 1);
                    if (close < 0)
                    {
                        close = format.length();
                    }
                    builder.append(format, i + 1, close);
                    i = Math.min(close + 1, format.length());
                    continue;
                }
                default:
                    for (int k = 0; k < count; ++k)
                    {
                        builder.append(c);
                    }
                    break;
            }
            i += count;
        }
        return builder.toString();
    }

    private static void appendPadded(@Nonnull StringBuilder builder, int value, int width)
    {
        String text = Integer.toString(value);
        for (int k = text.length(); k < width; ++k)
        {
            builder.append('0');
        }
        builder.append(text);
    }

    @Nonnull
    private static String padRight(@Nonnull String text, int width)
    {
        StringBuilder builder = new StringBuilder(text);
        while (builder.length() < width)
        {
            builder.append('0');
        }
        return builder.toString();
    }

    /**
     * Compares this date with another, field by field.
     *
     * @param other The other date.
     * @return Less than, equal to or greater than zero.
     */
    @Override
    public final int compareTo(@Nullable GregorianDate other)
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
        if (m_day != other.m_day)
        {
            return m_day < other.m_day ? -1 : 1;
        }
        return Double.compare(getSecondsOfDay(), other.getSecondsOfDay());
    }

    /**
     * Indicates whether another date has the same fields.
     *
     * @param other The other date.
     * @return {@code true} if equal.
     */
    public final boolean equalsType(@Nullable GregorianDate other)
    {
        return other != null && m_year == other.m_year && m_month == other.m_month && m_day == other.m_day &&
               m_hour == other.m_hour && m_minute == other.m_minute && m_second == other.m_second;
    }

    @Override
    public boolean equals(Object obj)
    {
        return obj instanceof GregorianDate && equalsType((GregorianDate) obj);
    }

    @Override
    public int hashCode()
    {
        long bits = Double.doubleToLongBits(m_second + 0.0);
        return ((((m_year * 13 + m_month) * 32 + m_day) * 24 + m_hour) * 60 + m_minute) * 31 + (int) (bits ^ (bits >>> 32));
    }

    private final int m_year;
    private final int m_month;
    private final int m_day;
    private final int m_hour;
    private final int m_minute;
    private final double m_second;

    private static final String[] s_monthNames = {"January", "February", "March", "April", "May", "June", "July", "August", "September",
            "October", "November", "December"};
    private static final String[] s_monthAbbreviations = {"Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"};

    /**
     * The forms tried by {@link #tryParse(String, Locale, GregorianDate[])}, in order.
     */
    private static final String[] s_parseFormats = {
            "d MMM yyyy H:m:s", "d MMM yyyy H:m", "d MMM yyyy",
            "yyyy-M-d'T'H:m:s'Z'", "yyyy-M-d'T'H:m:s", "yyyy-M-d'T'H:m'Z'", "yyyy-M-d'T'H:m", "yyyy-M-d H:m:s", "yyyy-M-d H:m", "yyyy-M-d",
            "yyyy/M/d H:m:s", "yyyy/M/d", "M/d/yyyy H:m:s", "M/d/yyyy H:m", "M/d/yyyy",
            "MMM d yyyy H:m:s", "MMM d, yyyy H:m:s", "MMM d yyyy", "MMM d, yyyy"
    };
}
