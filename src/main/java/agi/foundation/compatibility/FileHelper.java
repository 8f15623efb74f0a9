package agi.foundation.compatibility;

import java.io.BufferedReader;
import java.io.File;
import java.io.UncheckedIOException;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 File helpers.
 */
public final class FileHelper
{
    private FileHelper()
    {
    }

    /**
     Determines whether a file exists.

     @param path The path.
     @return {@code true} if the path names an existing file (not a directory).
     */
    public static boolean exists(@Nullable String path)
    {
        return path != null && !path.isEmpty() && new File(path).isFile();
    }

    /**
     Opens a text file for reading (UTF-8 unless a byte order mark says otherwise).

     @param path The path.
     @return The reader.
     @throws UncheckedIOException if the file cannot be opened.
     */
    @Nonnull
    public static BufferedReader openText(@Nonnull String path)
    {
        return StreamReaderHelper.create(path);
    }
}
