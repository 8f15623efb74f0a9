package agi.foundation.infrastructure;

import agi.foundation.compatibility.ArgumentNullException;
import agi.foundation.compatibility.FileAccess;
import agi.foundation.compatibility.FileMode;
import agi.foundation.compatibility.RuntimeIOException;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Objects;

import javax.annotation.Nonnull;

/**
 * Opens streams for reading a file.
 */
public class FileStreamFactory extends StreamFactory
{
    /**
     * Initializes a new instance.
     *
     * @param path The path of the file.
     * @param mode How to open the file: {@link FileMode#OPEN} requires it to exist,
     *            {@link FileMode#OPEN_OR_CREATE} creates it empty if needed, and the other modes
     *            create or empty it first.
     * @param access The access requested; the streams are opened for reading, so it must
     *            include reading.
     * @throws ArgumentNullException An argument is null.
     */
    public FileStreamFactory(@Nonnull String path, @Nonnull FileMode mode, @Nonnull FileAccess access)
    {
        if (path == null)
        {
            throw new ArgumentNullException("path");
        }
        if (mode == null)
        {
            throw new ArgumentNullException("mode");
        }
        if (access == null)
        {
            throw new ArgumentNullException("access");
        }
        m_path = path;
        m_mode = mode;
        m_access = access;
    }

    /**
     * Opens the file for reading.
     *
     * @return A stream positioned at the start of the file.
     * @throws RuntimeIOException The file cannot be opened.
     * @throws IllegalStateException The access of this factory does not include reading.
     */
    @Nonnull
    @Override
    public InputStream openStream()
    {
        if (m_access == FileAccess.WRITE)
        {
            throw new IllegalStateException("The file access does not allow reading.");
        }
        Path path = Paths.get(m_path);
        try
        {
            switch (m_mode)
            {
                case CREATE_NEW:
                    Files.createFile(path);
                    break;
                case CREATE:
                case TRUNCATE:
                    try (RandomAccessFile file = new RandomAccessFile(path.toFile(), "rw"))
                    {
                        file.setLength(0);
                    }
                    break;
                case OPEN_OR_CREATE:
                    if (!Files.exists(path))
                    {
                        Files.createFile(path);
                    }
                    break;
                default:
                    break;
            }
            return new FileInputStream(path.toFile());
        }
        catch (IOException e)
        {
            throw new RuntimeIOException(e);
        }
    }

    /**
     * Indicates whether another object is a factory for the same file, mode and access.
     *
     * @param obj The object to compare with.
     * @return true if the factories open the same file in the same way.
     */
    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
        {
            return true;
        }
        if (obj == null || obj.getClass() != getClass())
        {
            return false;
        }
        FileStreamFactory other = (FileStreamFactory) obj;
        return m_path.equals(other.m_path) && m_mode == other.m_mode && m_access == other.m_access;
    }

    @Override
    public int hashCode()
    {
        return Objects.hash(m_path, m_mode, m_access);
    }

    @Nonnull
    private final String m_path;
    @Nonnull
    private final FileMode m_mode;
    @Nonnull
    private final FileAccess m_access;
}
