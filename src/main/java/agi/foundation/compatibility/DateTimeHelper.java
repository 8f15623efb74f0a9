package agi.foundation.compatibility;

import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.Locale;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 Helpers for date-times, which are represented by {@link ZonedDateTime} in UTC.
 */
public final class DateTimeHelper
{
    private DateTimeHelper()
    {
    }

    /**
     Gets the current date and time in UTC.

     @return The current time.
     */
    @Nonnull
    public static ZonedDateTime utcNow()
    {
        return ZonedDateTime.now(ZoneOffset.UTC);
    }

    /**
     Gets the smallest date-time: midnight UTC, January 1 of the year 1.

     @return The smallest date-time.
     */
    @Nonnull
    public static ZonedDateTime minValue()
    {
        return ZonedDateTime.of(1, 1, 1, 0, 0, 0, 0, ZoneOffset.UTC);
    }

    /**
     Creates the default date-time, which is {@link #minValue()}.

     @return The default date-time.
     */
    @Nonnull
    public static ZonedDateTime create()
    {
        return minValue();
    }

    /**
     Parses a date or date-time in an exact format, as UTC.

     @param s The text.
     @param format The pattern, in {@link DateTimeFormatter} syntax (e.g. "yyyyMMdd").
     @param locale The culture.
     @return The date-time; a date alone gives midnight of that day.
     @throws IllegalArgumentException if the text does not match the format.
     */
    @Nonnull
    public static ZonedDateTime parseExact(@Nonnull String s, @Nonnull String format, @Nullable Locale locale)
    {
        if (s == null)
        {
            throw new ArgumentNullException("s");
        }
        DateTimeFormatter formatter = DateTimeFormatter.ofPattern(format.replace("yyyy", "uuuu"), locale == null ? Locale.ROOT : locale);
        try
        {
            java.time.temporal.TemporalAccessor parsed = formatter.parse(s);
            LocalDate date = LocalDate.from(parsed);
            if (parsed.isSupported(java.time.temporal.ChronoField.HOUR_OF_DAY))
            {
                return ZonedDateTime.of(java.time.LocalDateTime.from(parsed), ZoneOffset.UTC);
            }
            return date.atStartOfDay(ZoneOffset.UTC);
        }
        catch (DateTimeParseException e)
        {
            throw new IllegalArgumentException("String was not recognized as a valid DateTime: " + s, e);
        }
    }
}
