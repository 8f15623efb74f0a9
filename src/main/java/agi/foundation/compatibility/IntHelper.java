package agi.foundation.compatibility;

import java.util.Locale;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 Parsing and formatting of integers with .NET semantics.
 */
public final class IntHelper
{
    private IntHelper()
    {
    }

    /**
     Parses an integer allowing leading and trailing white space and a leading sign, with the
     current culture.

     @param s The text.
     @param result A one-element array receiving the value, or 0 on failure.
     @return {@code true} if the text was an integer in range.
     */
    public static boolean tryParse(@Nullable String s, @Nonnull int[] result)
    {
        return tryParse(s, NumberStyles.INTEGER, CultureInfoHelper.getCurrentCulture(), result);
    }

    /**
     Parses an integer.

     @param s The text.
     @param styles The permitted styles. With a decimal point or exponent allowed, the value must
     still be a whole number.
     @param locale The culture supplying the separators.
     @param result A one-element array receiving the value, or 0 on failure.
     @return {@code true} if the text was an integer in range in the permitted styles.
     */
    public static boolean tryParse(@Nullable String s, @Nonnull NumberStyles styles, @Nullable Locale locale, @Nonnull int[] result)
    {
        NumberParsing.Result parsed = NumberParsing.parse(s, styles, locale, false);
        Integer value = parsed == null ? null : parsed.toInt();
        if (value == null)
        {
            result[0] = 0;
            return false;
        }
        result[0] = value;
        return true;
    }

    /**
     Parses an integer allowing leading and trailing white space and a leading sign.

     @param s The text.
     @return The value.
     @throws NumberFormatException if the text is not an integer in range.
     */
    public static int parse(@Nonnull String s)
    {
        if (s == null)
        {
            throw new ArgumentNullException("s");
        }
        int[] result = new int[1];
        if (!tryParse(s, result))
        {
            throw new NumberFormatException("Input string was not in a correct format: " + s);
        }
        return result[0];
    }

    /**
     Parses an integer allowing leading and trailing white space and a leading sign.

     @param s The text.
     @param locale The culture supplying the minus sign.
     @return The value.
     @throws NumberFormatException if the text is not an integer in range.
     */
    public static int parse(@Nonnull String s, @Nullable Locale locale)
    {
        if (s == null)
        {
            throw new ArgumentNullException("s");
        }
        int[] result = new int[1];
        if (!tryParse(s, NumberStyles.INTEGER, locale, result))
        {
            throw new NumberFormatException("Input string was not in a correct format: " + s);
        }
        return result[0];
    }

    /**
     Formats an integer.

     @param value The value.
     @param locale The culture supplying the minus sign.
     @return The text.
     */
    @Nonnull
    public static String toString(int value, @Nullable Locale locale)
    {
        return NumberFormatting.formatValue(value, null, locale);
    }
}
