package agi.foundation.compatibility;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.nio.channels.FileChannel;
import java.util.zip.GZIPInputStream;

import javax.annotation.Nonnull;

/**
 Stream helpers. Seeking is supported on {@link MemoryStream} and {@link FileInputStream}. I/O
 errors are thrown as {@link UncheckedIOException}.
 */
public final class StreamHelper
{
    private StreamHelper()
    {
    }

    /**
     Moves the position of a seekable stream.

     @param stream The stream.
     @param offset The offset from the origin.
     @param origin The origin.
     @return The new position.
     */
    public static long seek(@Nonnull InputStream stream, long offset, @Nonnull SeekOrigin origin)
    {
        if (stream instanceof MemoryStream)
        {
            MemoryStream memoryStream = (MemoryStream) stream;
            long position = newPosition(offset, origin, memoryStream.getPosition(), memoryStream.getLength());
            memoryStream.setPosition(position);
            return position;
        }
        FileChannel channel = getChannel(stream);
        try
        {
            long position = newPosition(offset, origin, channel.position(), channel.size());
            channel.position(position);
            return position;
        }
        catch (IOException e)
        {
            throw new UncheckedIOException(e);
        }
    }

    /**
     Gets the length of a seekable stream.

     @param stream The stream.
     @return The length in bytes.
     */
    public static long getLength(@Nonnull InputStream stream)
    {
        if (stream instanceof MemoryStream)
        {
            return ((MemoryStream) stream).getLength();
        }
        try
        {
            return getChannel(stream).size();
        }
        catch (IOException e)
        {
            throw new UncheckedIOException(e);
        }
    }

    /**
     Copies the remaining bytes of a stream into a memory stream.

     @param source The stream to read.
     @param destination The stream to write.
     */
    public static void copyTo(@Nonnull InputStream source, @Nonnull MemoryStream destination)
    {
        if (destination == null)
        {
            throw new ArgumentNullException("destination");
        }
        byte[] buffer = new byte[81920];
        try
        {
            int count;
            while ((count = source.read(buffer, 0, buffer.length)) > 0)
            {
                destination.write(buffer, 0, count);
            }
        }
        catch (IOException e)
        {
            throw new UncheckedIOException(e);
        }
    }

    /**
     Creates a stream that decompresses gzip data read from another stream.

     @param stream The compressed stream.
     @return The decompressing stream; closing it closes the compressed stream.
     */
    @Nonnull
    public static GZIPInputStream createGZipStream(@Nonnull InputStream stream)
    {
        if (stream == null)
        {
            throw new ArgumentNullException("stream");
        }
        try
        {
            return new GZIPInputStream(stream, 65536);
        }
        catch (IOException e)
        {
            throw new UncheckedIOException(e);
        }
    }

    private static long newPosition(long offset, @Nonnull SeekOrigin origin, long current, long length)
    {
        long position;
        switch (origin)
        {
            case BEGIN:
                position = offset;
                break;
            case CURRENT:
                position = current + offset;
                break;
            case END:
                position = length + offset;
                break;
            default:
                throw new ArgumentException("Invalid seek origin.", "origin");
        }
        if (position < 0)
        {
            throw new UncheckedIOException(new IOException("An attempt was made to move the position before the beginning of the stream."));
        }
        return position;
    }

    @Nonnull
    private static FileChannel getChannel(@Nonnull InputStream stream)
    {
        if (stream instanceof FileInputStream)
        {
            return ((FileInputStream) stream).getChannel();
        }
        throw new UnsupportedOperationException("Stream does not support seeking.");
    }
}
