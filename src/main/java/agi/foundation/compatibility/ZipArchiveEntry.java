package agi.foundation.compatibility;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import javax.annotation.Nonnull;

/**
 An entry of a {@link ZipArchive}.
 */
public final class ZipArchiveEntry
{
    ZipArchiveEntry(@Nonnull String fullName, @Nonnull byte[] contents)
    {
        m_fullName = fullName;
        m_contents = contents;
    }

    /**
     Gets the file name of the entry, without any directory part.

     @return The name.
     */
    @Nonnull
    public String getName()
    {
        int slash = Math.max(m_fullName.lastIndexOf('/'), m_fullName.lastIndexOf('\\'));
        return m_fullName.substring(slash + 1);
    }

    /**
     Opens the uncompressed contents of the entry.

     @return A new stream over the contents.
     */
    @Nonnull
    public InputStream open()
    {
        return new ByteArrayInputStream(m_contents);
    }

    @Nonnull
    private final String m_fullName;
    @Nonnull
    private final byte[] m_contents;
}
