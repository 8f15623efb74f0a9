package agi.foundation.compatibility;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PushbackInputStream;
import java.io.UncheckedIOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

import javax.annotation.Nonnull;

/**
 Creates readers of text in streams and files. The encoding is taken from a byte order mark
 (UTF-8, UTF-16 little or big endian), and is UTF-8 without one; the mark is not part of the text.
 */
public final class StreamReaderHelper
{
    private StreamReaderHelper()
    {
    }

    /**
     Creates a reader of the text in a stream; closing the reader closes the stream.

     @param stream The stream.
     @return The reader.
     */
    @Nonnull
    public static BufferedReader create(@Nonnull InputStream stream)
    {
        if (stream == null)
        {
            throw new ArgumentNullException("stream");
        }
        try
        {
            PushbackInputStream input = new PushbackInputStream(stream, 3);
            byte[] bom = new byte[3];
            int count = input.readNBytes(bom, 0, 3);
            Charset charset = StandardCharsets.UTF_8;
            int skip = 0;
            if (count >= 3 && (bom[0] & 0xFF) == 0xEF && (bom[1] & 0xFF) == 0xBB && (bom[2] & 0xFF) == 0xBF)
            {
                skip = 3;
            }
            else if (count >= 2 && (bom[0] & 0xFF) == 0xFF && (bom[1] & 0xFF) == 0xFE)
            {
                charset = StandardCharsets.UTF_16LE;
                skip = 2;
            }
            else if (count >= 2 && (bom[0] & 0xFF) == 0xFE && (bom[1] & 0xFF) == 0xFF)
            {
                charset = StandardCharsets.UTF_16BE;
                skip = 2;
            }
            if (count > skip)
            {
                input.unread(bom, skip, count - skip);
            }
            return new BufferedReader(new InputStreamReader(input, charset));
        }
        catch (IOException e)
        {
            throw new UncheckedIOException(e);
        }
    }

    /**
     Creates a reader of the text in a file.

     @param path The path of the file.
     @return The reader.
     @throws UncheckedIOException if the file cannot be opened.
     */
    @Nonnull
    public static BufferedReader create(@Nonnull String path)
    {
        if (path == null)
        {
            throw new ArgumentNullException("path");
        }
        try
        {
            return create(new FileInputStream(path));
        }
        catch (IOException e)
        {
            throw new UncheckedIOException(e);
        }
    }
}
