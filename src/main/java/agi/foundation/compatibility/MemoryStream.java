package agi.foundation.compatibility;

import java.io.InputStream;
import java.util.Arrays;

import javax.annotation.Nonnull;

/**
 A seekable stream over bytes in memory. It is read as an {@link InputStream} and written with
 {@link #write(byte[], int, int)}; reads and writes share one position.
 */
public class MemoryStream extends InputStream
{
    /**
     Initializes an empty, expandable stream.
     */
    public MemoryStream()
    {
        m_buffer = new byte[256];
        m_length = 0;
    }

    /**
     Initializes a stream over a copy-free view of the given bytes, positioned at the start.

     @param buffer The bytes.
     */
    public MemoryStream(@Nonnull byte[] buffer)
    {
        if (buffer == null)
        {
            throw new ArgumentNullException("buffer");
        }
        m_buffer = buffer;
        m_length = buffer.length;
    }

    @Override
    public int read()
    {
        if (m_position >= m_length)
        {
            return -1;
        }
        return m_buffer[(int) m_position++] & 0xFF;
    }

    @Override
    public int read(@Nonnull byte[] b, int off, int len)
    {
        if (len == 0)
        {
            return 0;
        }
        if (m_position >= m_length)
        {
            return -1;
        }
        int count = (int) Math.min(len, m_length - m_position);
        System.arraycopy(m_buffer, (int) m_position, b, off, count);
        m_position += count;
        return count;
    }

    @Override
    public long skip(long n)
    {
        long count = Math.max(0, Math.min(n, m_length - m_position));
        m_position += count;
        return count;
    }

    @Override
    public int available()
    {
        return (int) Math.max(0, m_length - m_position);
    }

    /**
     Writes bytes at the current position, extending the stream as needed.

     @param b The bytes.
     @param off The offset of the first byte to write.
     @param len The number of bytes.
     */
    public void write(@Nonnull byte[] b, int off, int len)
    {
        long end = m_position + len;
        if (end > Integer.MAX_VALUE - 8)
        {
            throw new ArgumentOutOfRangeException("count", "Stream was too long.");
        }
        if (end > m_buffer.length)
        {
            m_buffer = Arrays.copyOf(m_buffer, (int) Math.min(Integer.MAX_VALUE - 8, Math.max(end, 2L * m_buffer.length)));
        }
        if (m_position > m_length)
        {
            Arrays.fill(m_buffer, m_length, (int) m_position, (byte) 0);
        }
        System.arraycopy(b, off, m_buffer, (int) m_position, len);
        m_position = end;
        m_length = Math.max(m_length, (int) end);
    }

    /**
     Gets the length of the stream in bytes.

     @return The length.
     */
    public long getLength()
    {
        return m_length;
    }

    /**
     Gets the current position.

     @return The position.
     */
    public long getPosition()
    {
        return m_position;
    }

    /**
     Sets the current position.

     @param value The position.
     */
    public void setPosition(long value)
    {
        if (value < 0)
        {
            throw new ArgumentOutOfRangeException("value", "Non-negative number required.");
        }
        m_position = value;
    }

    /**
     Copies the contents of the stream, regardless of the position, into a new array.

     @return The bytes.
     */
    @Nonnull
    public byte[] toArray()
    {
        return Arrays.copyOf(m_buffer, m_length);
    }

    @Nonnull
    private byte[] m_buffer;
    private int m_length;
    private long m_position;
}
