/*
 * Parses a numeric string by trimming allowed white space, reading an optional leading sign,
 * checking for NaN and infinity, collecting integer digits (skipping group separators), a fraction
 * and an exponent, then an optional trailing sign, and rejecting any characters left over. The
 * digits are rebuilt as unsigned text for BigDecimal, while the sign travels separately in a
 * Result that converts to double or int on request. Separators and the minus sign come from the
 * symbols obtained for the given locale.
 */
package agi.foundation.compatibility;

import java.math.BigDecimal;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 Parses numeric strings according to {@link NumberStyles}.
 */
final class NumberParsing
{
    private NumberParsing()
    {
    }

    /**
     The result of parsing: a decimal, or one of the special double values.
     */
    static final class Result
    {
        /**
         * A null decimal means the value is the special double; otherwise the decimal holds only
         * the magnitude and the negative flag supplies the sign.
         */
        Result(@Nullable BigDecimal decimal, double special, boolean negative)
        {
            m_decimal = decimal;
            m_special = special;
            m_negative = negative;
        }

        double toDouble()
        {
            if (m_decimal == null)
            {
                return m_special;
            }
            // The sign is applied after conversion, so a parsed "-0" yields -0.0 rather than 0.0.
            double value = m_decimal.doubleValue();
            return m_negative ? -value : value;
        }

        @Nullable
        Integer toInt()
        {
            if (m_decimal == null)
            {
                return null;
            }
            BigDecimal value = m_negative ? m_decimal.negate() : m_decimal;
            try
            {
                // Stripping zeros lets "12.00" become 12 exactly, while "12.5" or a value outside
                // int range throws and gives null.
                return value.stripTrailingZeros().intValueExact();
            }
            catch (ArithmeticException e)
            {
                return null;
            }
        }

        @Nullable
        private final BigDecimal m_decimal;
        private final double m_special;
        private final boolean m_negative;
    }

    private static boolean isWhite(char c)
    {
        // Accepts space plus tab, line feed, vertical tab, form feed and carriage return.
        return c == ' ' || (c >= '\t' && c <= '\r');
    }

    /**
     Parses a string.

     @param s The string.
     @param styles The permitted styles.
     @param locale The culture supplying the separators.
     @param allowSpecial Whether "NaN" and "Infinity" are accepted.
     @return The result, or {@code null} if the string is not a number in the permitted styles.
     */
    @Nullable
    static Result parse(@Nullable String s, @Nonnull NumberStyles styles, @Nullable Locale locale, boolean allowSpecial)
    {
        if (s == null)
        {
            return null;
        }
        DecimalFormatSymbols symbols = NumberFormatting.symbols(locale);
        int start = 0;
        int end = s.length();
        if (styles.contains(NumberStyles.ALLOW_LEADING_WHITE))
        {
            while (start < end && isWhite(s.charAt(start)))
            {
                ++start;
            }
        }
        if (styles.contains(NumberStyles.ALLOW_TRAILING_WHITE))
        {
            // Stops at start, so an all-white string leaves an empty range, which later fails for
            // lack of digits.
            while (end > start && isWhite(s.charAt(end - 1)))
            {
                --end;
            }
        }
        boolean negative = false;
        boolean signed = false;
        int i = start;
        if (i < end && styles.contains(NumberStyles.ALLOW_LEADING_SIGN))
        {
            char c = s.charAt(i);
            if (c == '+' || c == '-' || c == symbols.getMinusSign())
            {
                // The locale's minus sign counts as negative just like the ASCII hyphen.
                negative = c != '+';
                signed = true;
                ++i;
            }
        }
        if (allowSpecial)
        {
            String rest = s.substring(i, end);
            // NaN is accepted only without a sign, whereas "-Infinity" keeps its sign and yields
            // negative infinity.
            if (rest.equalsIgnoreCase("NaN") && !signed)
            {
                return new Result(null, Double.NaN, false);
            }
            if (rest.equalsIgnoreCase("Infinity") || rest.equals("\u221E"))
            {
                return new Result(null, negative ? Double.NEGATIVE_INFINITY : Double.POSITIVE_INFINITY, negative);
            }
        }
        StringBuilder digits = new StringBuilder();
        int digitCount = 0;
        char group = symbols.getGroupingSeparator();
        char point = symbols.getDecimalSeparator();
        while (i < end)
        {
            char c = s.charAt(i);
            if (c >= '0' && c <= '9')
            {
                digits.append(c);
                ++digitCount;
                ++i;
            }
            else if (c == group && digitCount > 0 && styles.contains(NumberStyles.ALLOW_THOUSANDS))
            {
                // A separator is skipped only after at least one digit, so "1,234" collects "1234"
                // but a leading "," ends the integer part.
                ++i;
            }
            else
            {
                break;
            }
        }
        if (i < end && s.charAt(i) == point && styles.contains(NumberStyles.ALLOW_DECIMAL_POINT))
        {
            ++i;
            digits.append('.');
            while (i < end && s.charAt(i) >= '0' && s.charAt(i) <= '9')
            {
                digits.append(s.charAt(i));
                ++digitCount;
                ++i;
            }
        }
        // Digits from both parts count, so ".5" passes while "." alone or "" returns null.
        if (digitCount == 0)
        {
            return null;
        }
        if (i < end && (s.charAt(i) == 'e' || s.charAt(i) == 'E') && styles.contains(NumberStyles.ALLOW_EXPONENT))
        {
            int j = i + 1;
            StringBuilder exponent = new StringBuilder("E");
            if (j < end && (s.charAt(j) == '+' || s.charAt(j) == '-' || s.charAt(j) == symbols.getMinusSign()))
            {
                exponent.append(s.charAt(j) == '+' ? '+' : '-');
                ++j;
            }
            int exponentDigits = 0;
            while (j < end && s.charAt(j) >= '0' && s.charAt(j) <= '9')
            {
                exponent.append(s.charAt(j));
                ++exponentDigits;
                ++j;
            }
            // An exponent without digits is not consumed, so "1e" leaves 'e' unread and fails the
            // end check.
            if (exponentDigits > 0)
            {
                digits.append(exponent);
                i = j;
            }
        }
        // A trailing sign is read only when no leading sign was, so "5-" parses as negative five.
        if (i < end && !signed && styles.contains(NumberStyles.ALLOW_TRAILING_SIGN))
        {
            char c = s.charAt(i);
            if (c == '+' || c == '-' || c == symbols.getMinusSign())
            {
                negative = c != '+';
                ++i;
            }
        }
        if (i != end)
        {
            return null;
        }
        // Normalises the collected text, for example ".5" to "0.5", "5." to "5" and "5.E3" to
        // "5E3".
        String text = digits.toString();
        if (text.startsWith("."))
        {
            text = "0" + text;
        }
        if (text.endsWith("."))
        {
            text = text.substring(0, text.length() - 1);
        }
        text = text.replace(".E", "E");
        try
        {
            // The text never carries a minus sign, so the magnitude is non-negative and the sign
            // comes only from the flag.
            return new Result(new BigDecimal(text), 0.0, negative);
        }
        catch (NumberFormatException | ArithmeticException e)
        {
            // An exponent too large for BigDecimal.
            if (text.contains("E-"))
            {
                // The text can contain "E-" only through a negative exponent, so such a value
                // underflows to a signed zero.
                return new Result(BigDecimal.ZERO, 0.0, negative);
            }
            // A positive exponent of this size overflows to infinity with the parsed sign.
            return new Result(null, negative ? Double.NEGATIVE_INFINITY : Double.POSITIVE_INFINITY, negative);
        }
    }
}
