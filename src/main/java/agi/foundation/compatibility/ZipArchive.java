package agi.foundation.compatibility;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.annotation.Nonnull;

/**
 A zip archive read from a stream. The entries are decompressed into memory when the archive is
 opened.
 */
public final class ZipArchive implements IDisposable
{
    /**
     Opens an archive.

     @param stream The stream holding the archive; it is closed when the archive is closed.
     @param mode How the archive is used.
     @throws InvalidDataException if the stream is not a zip archive.
     */
    public ZipArchive(@Nonnull InputStream stream, @Nonnull ZipArchiveMode mode)
    {
        if (stream == null)
        {
            throw new ArgumentNullException("stream");
        }
        if (mode != ZipArchiveMode.READ)
        {
            throw new ArgumentOutOfRangeException("mode");
        }
        m_stream = stream;
        List<ZipArchiveEntry> entries = new ArrayList<>();
        try
        {
            ZipInputStream zip = new ZipInputStream(stream);
            ZipEntry entry;
            while ((entry = zip.getNextEntry()) != null)
            {
                if (!entry.isDirectory())
                {
                    entries.add(new ZipArchiveEntry(entry.getName(), zip.readAllBytes()));
                }
                zip.closeEntry();
            }
        }
        catch (java.util.zip.ZipException e)
        {
            throw new InvalidDataException("The archive entry was compressed using an unsupported compression method or is corrupt.", e);
        }
        catch (IOException e)
        {
            throw new UncheckedIOException(e);
        }
        m_entries = Collections.unmodifiableList(entries);
    }

    /**
     Gets the entries of the archive in archive order.

     @return The read-only list of entries.
     */
    @Nonnull
    public List<ZipArchiveEntry> getEntries()
    {
        return m_entries;
    }

    /**
     Closes the archive and its stream.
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
     Closes the archive and its stream; the same as {@link #close()}.
     */
    @Override
    public void dispose()
    {
        close();
    }

    @Nonnull
    private final InputStream m_stream;
    @Nonnull
    private final List<ZipArchiveEntry> m_entries;
}
