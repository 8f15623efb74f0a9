package agi.foundation.compatibility;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;

import javax.annotation.Nonnull;

/**
 Reads little-endian primitive values from a stream. It reads exactly the bytes each value needs
 and buffers nothing, so the base stream may be repositioned between reads.
 */
public class BinaryReader implements IDisposable
{
    /**
     Initializes a reader over a stream.

     @param stream The stream.
     */
    public BinaryReader(@Nonnull InputStream stream)
    {
        if (stream == null)
        {
            throw new ArgumentNullException("input");
        }
        m_stream = stream;
    }

    /**
     Gets the stream this reader reads.

     @return The stream.
     */
    @Nonnull
    public InputStream getBaseStream()
    {
        return m_stream;
    }

    /**
     Reads a 4-byte little-endian signed integer.

     @return The value.
     */
    public int readInt()
    {
        fill(4);
        return (m_buffer[0] & 0xFF) | (m_buffer[1] & 0xFF) << 8 | (m_buffer[2] & 0xFF) << 16 | (m_buffer[3] & 0xFF) << 24;
    }

    /**
     Reads an 8-byte little-endian signed integer.

     @return The value.
     */
    public long readLong()
    {
        fill(8);
        long value = 0;
        for (int i = 7; i >= 0; --i)
        {
            value = value << 8 | (m_buffer[i] & 0xFF);
        }
        return value;
    }

    /**
     Reads an 8-byte little-endian IEEE 754 double.

     @return The value.
     */
    public double readDouble()
    {
        return Double.longBitsToDouble(readLong());
    }

    /**
     Reads bytes; fewer than requested are returned at the end of the stream.

     @param count The number of bytes.
     @return The bytes read.
     */
    @Nonnull
    public byte[] readBytes(int count)
    {
        if (count < 0)
        {
            throw new ArgumentOutOfRangeException("count", "Non-negative number required.");
        }
        try
        {
            return m_stream.readNBytes(count);
        }
        catch (IOException e)
        {
            throw new UncheckedIOException(e);
        }
    }

    /**
     Closes the reader and its stream.
     */
    @Override
    public void close()
    {
        try
        {
            m_stream.close();
        }
        catch (IOException e)
        {
            throw new UncheckedIOException(e);
        }
    }

    /**
     Closes the reader and its stream; the same as {@link #close()}.
     */
    @Override
    public void dispose()
    {
        close();
    }

    private void fill(int count)
    {
        try
        {
            int read = m_stream.readNBytes(m_buffer, 0, count);
            if (read < count)
            {
                throw new UncheckedIOException(new EOFException("Unable to read beyond the end of the stream."));
            }
        }
        catch (IOException e)
        {
            throw new UncheckedIOException(e);
        }
    }

    @Nonnull
    private final InputStream m_stream;
    private final byte[] m_buffer = new byte[8];
}
