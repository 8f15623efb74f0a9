package agi.foundation.compatibility;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.io.Writer;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 Writes text to writers, throwing I/O errors as {@link UncheckedIOException}. Lines end with the
 line terminator of the platform.
 */
public final class TextWriterHelper
{
    private TextWriterHelper()
    {
    }

    /**
     Writes text.

     @param writer The writer.
     @param value The text; {@code null} writes nothing.
     */
    public static void write(@Nonnull Writer writer, @Nullable String value)
    {
        if (value == null)
        {
            return;
        }
        try
        {
            writer.write(value);
        }
        catch (IOException e)
        {
            throw new UncheckedIOException(e);
        }
    }

    /**
     Writes a line terminator.

     @param writer The writer.
     */
    public static void writeLine(@Nonnull Writer writer)
    {
        write(writer, EnvironmentHelper.newLine());
    }

    /**
     Writes text followed by a line terminator.

     @param writer The writer.
     @param value The text; {@code null} writes only the terminator.
     */
    public static void writeLine(@Nonnull Writer writer, @Nullable String value)
    {
        write(writer, value == null ? EnvironmentHelper.newLine() : value + EnvironmentHelper.newLine());
    }
}
