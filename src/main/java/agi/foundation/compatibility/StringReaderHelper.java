package agi.foundation.compatibility;

import java.io.BufferedReader;
import java.io.StringReader;

import javax.annotation.Nonnull;

/**
 Creates readers of strings.
 */
public final class StringReaderHelper
{
    private StringReaderHelper()
    {
    }

    /**
     Creates a reader of a string.

     @param s The string.
     @return The reader.
     */
    @Nonnull
    public static BufferedReader create(@Nonnull String s)
    {
        if (s == null)
        {
            throw new ArgumentNullException("s");
        }
        return new BufferedReader(new StringReader(s));
    }
}
