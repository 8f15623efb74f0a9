package agi.foundation.compatibility;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.UncheckedIOException;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 Reads text from readers, throwing I/O errors as {@link UncheckedIOException}.
 */
public final class TextReaderHelper
{
    private TextReaderHelper()
    {
    }

    /**
     Reads a line; "\n", "\r" and "\r\n" end lines.

     @param reader The reader.
     @return The line without its terminator, or {@code null} at the end of the text.
     */
    @Nullable
    public static String readLine(@Nonnull BufferedReader reader)
    {
        try
        {
            return reader.readLine();
        }
        catch (IOException e)
        {
            throw new UncheckedIOException(e);
        }
    }

    /**
     Reads the rest of the text.

     @param reader The reader.
     @return The text from the current position to the end.
     */
    @Nonnull
    public static String readToEnd(@Nonnull BufferedReader reader)
    {
        StringBuilder builder = new StringBuilder();
        char[] buffer = new char[8192];
        try
        {
            int count;
            while ((count = reader.read(buffer, 0, buffer.length)) >= 0)
            {
                builder.append(buffer, 0, count);
            }
        }
        catch (IOException e)
        {
            throw new UncheckedIOException(e);
        }
        return builder.toString();
    }
}
