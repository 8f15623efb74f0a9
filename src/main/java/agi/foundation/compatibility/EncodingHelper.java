package agi.foundation.compatibility;

import java.nio.charset.Charset;

import javax.annotation.Nonnull;

/**
 Character encoding helpers.
 */
public final class EncodingHelper
{
    private EncodingHelper()
    {
    }

    /**
     Decodes bytes into a string.

     @param charset The encoding.
     @param bytes The bytes.
     @param index The index of the first byte to decode.
     @param count The number of bytes to decode.
     @return The decoded string.
     */
    @Nonnull
    public static String getString(@Nonnull Charset charset, @Nonnull byte[] bytes, int index, int count)
    {
        if (bytes == null)
        {
            throw new ArgumentNullException("bytes");
        }
        if (index < 0 || count < 0 || index + count > bytes.length)
        {
            throw new ArgumentOutOfRangeException("count", "Index and count must refer to a location within the buffer.");
        }
        return new String(bytes, index, count, charset);
    }
}
