package agi.foundation.compatibility;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 String helpers with the semantics of the .NET string methods: substrings take a start index and a
 length, and {@link #format(String, Object...)} expands "{index[,alignment][:format]}" items.
 */
public final class StringHelper
{
    private StringHelper()
    {
    }

    /**
     Determines whether a string is {@code null} or empty.

     @param value The string.
     @return {@code true} if the string is {@code null} or has no characters.
     */
    public static boolean isNullOrEmpty(@Nullable String value)
    {
        return value == null || value.isEmpty();
    }

    /**
     Gets the substring that starts at an index and runs to the end of the string.

     @param value The string.
     @param startIndex The index of the first character.
     @return The substring.
     */
    @Nonnull
    public static String substring(@Nonnull String value, int startIndex)
    {
        if (startIndex < 0 || startIndex > value.length())
        {
            throw new ArgumentOutOfRangeException("startIndex", "startIndex cannot be larger than length of string.");
        }
        return value.substring(startIndex);
    }

    /**
     Gets the substring of a given length that starts at an index.

     @param value The string.
     @param startIndex The index of the first character.
     @param length The number of characters.
     @return The substring.
     */
    @Nonnull
    public static String substring(@Nonnull String value, int startIndex, int length)
    {
        if (startIndex < 0 || startIndex > value.length())
        {
            throw new ArgumentOutOfRangeException("startIndex", "startIndex cannot be larger than length of string.");
        }
        if (length < 0 || startIndex + length > value.length())
        {
            throw new ArgumentOutOfRangeException("length", "Index and length must refer to a location within the string.");
        }
        return value.substring(startIndex, startIndex + length);
    }

    /**
     Formats a composite format string with the current culture.

     @param format A string with "{0}", "{1:0.00}", "{2,8}"... items.
     @param args The values of the items.
     @return The formatted string.
     */
    @Nonnull
    public static String format(@Nonnull String format, Object... args)
    {
        return NumberFormatting.formatComposite(CultureInfoHelper.getCurrentCulture(), format, args);
    }

    /**
     Formats a composite format string with the given culture.

     @param locale The culture that supplies the decimal and group separators.
     @param format A string with "{0}", "{1:0.00}", "{2,8}"... items.
     @param args The values of the items.
     @return The formatted string.
     */
    @Nonnull
    public static String format(@Nullable Locale locale, @Nonnull String format, Object... args)
    {
        return NumberFormatting.formatComposite(locale, format, args);
    }

    /**
     Appends a formatted composite format string to a builder.

     @param builder The builder.
     @param locale The culture.
     @param format The composite format string.
     @param args The values of the items.
     @return The builder.
     */
    @Nonnull
    public static StringBuilder appendFormat(@Nonnull StringBuilder builder, @Nullable Locale locale, @Nonnull String format, Object... args)
    {
        return builder.append(NumberFormatting.formatComposite(locale, format, args));
    }

    /**
     Appends part of a string to a builder.

     @param builder The builder.
     @param value The string.
     @param startIndex The index of the first character to append.
     @param count The number of characters to append.
     @return The builder.
     */
    @Nonnull
    public static StringBuilder append(@Nonnull StringBuilder builder, @Nonnull String value, int startIndex, int count)
    {
        if (startIndex < 0 || count < 0 || startIndex + count > value.length())
        {
            throw new ArgumentOutOfRangeException("count", "Index and count must refer to a location within the string.");
        }
        return builder.append(value, startIndex, startIndex + count);
    }

    /**
     Appends the line terminator of the platform to a builder.

     @param builder The builder.
     @return The builder.
     */
    @Nonnull
    public static StringBuilder appendLine(@Nonnull StringBuilder builder)
    {
        return builder.append(EnvironmentHelper.newLine());
    }

    /**
     Creates a builder with the given capacity.

     @param capacity The initial capacity.
     @return The builder.
     */
    @Nonnull
    public static StringBuilder createStringBuilder(int capacity)
    {
        return new StringBuilder(capacity);
    }

    /**
     Creates a string of a repeated character.

     @param c The character.
     @param count The number of repetitions.
     @return The string.
     */
    @Nonnull
    public static String create(char c, int count)
    {
        if (count < 0)
        {
            throw new ArgumentOutOfRangeException("count");
        }
        char[] chars = new char[count];
        java.util.Arrays.fill(chars, c);
        return new String(chars);
    }

    /**
     Compares two strings.

     @param a The first string, or {@code null}, which sorts first.
     @param b The second string, or {@code null}.
     @param comparison The comparison rules.
     @return A negative number, zero or a positive number as a sorts before, with or after b.
     */
    public static int compare(@Nullable String a, @Nullable String b, @Nonnull StringComparison comparison)
    {
        if (a == b)
        {
            return 0;
        }
        if (a == null)
        {
            return -1;
        }
        if (b == null)
        {
            return 1;
        }
        if (comparison == StringComparison.ORDINAL_IGNORE_CASE)
        {
            return a.toUpperCase(Locale.ROOT).compareTo(b.toUpperCase(Locale.ROOT));
        }
        return a.compareTo(b);
    }

    /**
     Determines whether two strings are equal under the given rules.

     @param a The first string.
     @param b The second string.
     @param comparison The comparison rules.
     @return {@code true} if both are {@code null} or they are equal under the rules.
     */
    public static boolean equals(@Nullable String a, @Nullable String b, @Nonnull StringComparison comparison)
    {
        if (a == null || b == null)
        {
            return a == b;
        }
        if (comparison == StringComparison.ORDINAL_IGNORE_CASE)
        {
            return a.length() == b.length() && a.regionMatches(true, 0, b, 0, a.length());
        }
        return a.equals(b);
    }

    /**
     Determines whether a string starts with a prefix under the given rules.

     @param value The string.
     @param prefix The prefix.
     @param comparison The comparison rules.
     @return {@code true} if the string starts with the prefix.
     */
    public static boolean startsWith(@Nonnull String value, @Nonnull String prefix, @Nonnull StringComparison comparison)
    {
        if (prefix == null)
        {
            throw new ArgumentNullException("value");
        }
        return value.regionMatches(comparison == StringComparison.ORDINAL_IGNORE_CASE, 0, prefix, 0, prefix.length());
    }

    /**
     Determines whether a string ends with a suffix under the given rules.

     @param value The string.
     @param suffix The suffix.
     @param comparison The comparison rules.
     @return {@code true} if the string ends with the suffix.
     */
    public static boolean endsWith(@Nonnull String value, @Nonnull String suffix, @Nonnull StringComparison comparison)
    {
        if (suffix == null)
        {
            throw new ArgumentNullException("value");
        }
        int offset = value.length() - suffix.length();
        return offset >= 0 && value.regionMatches(comparison == StringComparison.ORDINAL_IGNORE_CASE, offset, suffix, 0, suffix.length());
    }

    /**
     Determines whether a string contains another (ordinal comparison).

     @param value The string.
     @param part The string to find.
     @return {@code true} if {@code part} occurs in {@code value}.
     */
    public static boolean contains(@Nonnull String value, @Nonnull String part)
    {
        if (part == null)
        {
            throw new ArgumentNullException("value");
        }
        return value.contains(part);
    }

    /**
     Finds the first occurrence of any of the given characters.

     @param value The string.
     @param anyOf The characters to find.
     @return The index of the first occurrence, or -1.
     */
    public static int indexOfAny(@Nonnull String value, @Nonnull char[] anyOf)
    {
        for (int i = 0; i < value.length(); ++i)
        {
            if (contains(anyOf, value.charAt(i)))
            {
                return i;
            }
        }
        return -1;
    }

    /**
     Pads a string on the left with a character to a total width.

     @param value The string.
     @param totalWidth The width.
     @param paddingChar The padding character.
     @return The padded string, or the string itself if it is already as wide.
     */
    @Nonnull
    public static String padLeft(@Nonnull String value, int totalWidth, char paddingChar)
    {
        return pad(value, totalWidth, paddingChar, true);
    }

    /**
     Pads a string on the right with spaces to a total width.

     @param value The string.
     @param totalWidth The width.
     @return The padded string.
     */
    @Nonnull
    public static String padRight(@Nonnull String value, int totalWidth)
    {
        return padRight(value, totalWidth, ' ');
    }

    /**
     Pads a string on the right with a character to a total width.

     @param value The string.
     @param totalWidth The width.
     @param paddingChar The padding character.
     @return The padded string, or the string itself if it is already as wide.
     */
    @Nonnull
    public static String padRight(@Nonnull String value, int totalWidth, char paddingChar)
    {
        return pad(value, totalWidth, paddingChar, false);
    }

    private static String pad(@Nonnull String value, int totalWidth, char paddingChar, boolean left)
    {
        if (totalWidth < 0)
        {
            throw new ArgumentOutOfRangeException("totalWidth");
        }
        if (value.length() >= totalWidth)
        {
            return value;
        }
        String padding = create(paddingChar, totalWidth - value.length());
        return left ? padding + value : value + padding;
    }

    /**
     Splits a string at any of the given separator characters, keeping empty substrings.

     @param value The string.
     @param separators The separators; if empty, white space separates.
     @return The substrings.
     */
    @Nonnull
    public static String[] split(@Nonnull String value, @Nullable char[] separators)
    {
        return split(value, separators, StringSplitOptions.NONE);
    }

    /**
     Splits a string at any of the given separator characters.

     @param value The string.
     @param separators The separators; if {@code null} or empty, white space separates.
     @param options Whether to omit empty substrings.
     @return The substrings.
     */
    @Nonnull
    public static String[] split(@Nonnull String value, @Nullable char[] separators, @Nonnull StringSplitOptions options)
    {
        boolean whiteSpace = separators == null || separators.length == 0;
        List<String> parts = new ArrayList<>();
        int start = 0;
        for (int i = 0; i <= value.length(); ++i)
        {
            boolean atEnd = i == value.length();
            if (atEnd || (whiteSpace ? Character.isWhitespace(value.charAt(i)) : contains(separators, value.charAt(i))))
            {
                if (options != StringSplitOptions.REMOVE_EMPTY_ENTRIES || i > start)
                {
                    parts.add(value.substring(start, i));
                }
                start = i + 1;
            }
        }
        return parts.toArray(new String[0]);
    }

    /**
     Removes leading and trailing occurrences of the given characters.

     @param value The string.
     @param trimChars The characters to remove; if {@code null} or empty, white space.
     @return The trimmed string.
     */
    @Nonnull
    public static String trim(@Nonnull String value, @Nullable char[] trimChars)
    {
        int start = 0;
        int end = value.length();
        while (start < end && isTrimmed(value.charAt(start), trimChars))
        {
            ++start;
        }
        while (end > start && isTrimmed(value.charAt(end - 1), trimChars))
        {
            --end;
        }
        return value.substring(start, end);
    }

    /**
     Removes leading occurrences of the given characters.

     @param value The string.
     @param trimChars The characters to remove; if {@code null} or empty, white space.
     @return The trimmed string.
     */
    @Nonnull
    public static String trimStart(@Nonnull String value, @Nullable char[] trimChars)
    {
        int start = 0;
        while (start < value.length() && isTrimmed(value.charAt(start), trimChars))
        {
            ++start;
        }
        return value.substring(start);
    }

    private static boolean isTrimmed(char c, @Nullable char[] trimChars)
    {
        if (trimChars == null || trimChars.length == 0)
        {
            return Character.isWhitespace(c) || Character.isSpaceChar(c);
        }
        return contains(trimChars, c);
    }

    private static boolean contains(@Nonnull char[] chars, char c)
    {
        for (char candidate : chars)
        {
            if (candidate == c)
            {
                return true;
            }
        }
        return false;
    }
}
