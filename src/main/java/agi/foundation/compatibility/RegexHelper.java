package agi.foundation.compatibility;

import java.util.regex.Pattern;

import javax.annotation.Nonnull;

/**
 Regular expression helpers with .NET semantics.
 */
public final class RegexHelper
{
    private RegexHelper()
    {
    }

    /**
     Determines whether a pattern matches anywhere in a string.

     @param pattern The pattern.
     @param input The string.
     @return {@code true} if the pattern finds a match.
     */
    public static boolean isMatch(@Nonnull Pattern pattern, @Nonnull String input)
    {
        if (input == null)
        {
            throw new ArgumentNullException("input");
        }
        return pattern.matcher(input).find();
    }
}
