package agi.foundation.compatibility;

import javax.annotation.Nullable;

/**
 Conversions with .NET semantics.
 */
public final class ConvertHelper
{
    private ConvertHelper()
    {
    }

    /**
     Converts a string to an integer, allowing leading and trailing white space and a leading sign.

     @param value The text, or {@code null}, which converts to 0.
     @return The value.
     @throws NumberFormatException if the text is not an integer in range.
     */
    public static int toInt32(@Nullable String value)
    {
        if (value == null)
        {
            return 0;
        }
        return IntHelper.parse(value);
    }
}
