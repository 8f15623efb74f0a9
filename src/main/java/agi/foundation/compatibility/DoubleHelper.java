package agi.foundation.compatibility;

import java.util.Locale;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 Parsing and formatting of doubles with .NET numeric format strings and cultures.
 */
public final class DoubleHelper
{
    private DoubleHelper()
    {
    }

    /**
     Parses a double.

     @param s The text.
     @param styles The permitted styles, e.g. {@link NumberStyles#FLOAT}.
     @param locale The culture supplying the decimal and group separators.
     @param result A one-element array receiving the value, or 0 on failure.
     @return {@code true} if the text was a number in the permitted styles.
     */
    public static boolean tryParse(@Nullable String s, @Nonnull NumberStyles styles, @Nullable Locale locale, @Nonnull double[] result)
    {
        NumberParsing.Result parsed = NumberParsing.parse(s, styles, locale, true);
        if (parsed == null)
        {
            result[0] = 0.0;
            return false;
        }
        result[0] = parsed.toDouble();
        return true;
    }

    /**
     Formats a double in its shortest round-trip form ("1.5", "1E-05", "1.2345E+20").

     @param value The value.
     @param locale The culture supplying the decimal separator.
     @return The text.
     */
    @Nonnull
    public static String toString(double value, @Nullable Locale locale)
    {
        return NumberFormatting.formatDouble(value, null, locale);
    }

    /**
     Formats a double with a standard ("F3", "E", "R"...) or custom ("0.000", "#0.0##E+00",
     " .00000e+0;-.00000e+0") numeric format.

     @param value The value.
     @param format The format.
     @param locale The culture supplying the decimal and group separators.
     @return The text.
     */
    @Nonnull
    public static String toString(double value, @Nullable String format, @Nullable Locale locale)
    {
        return NumberFormatting.formatDouble(value, format, locale);
    }
}
