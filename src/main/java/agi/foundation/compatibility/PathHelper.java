package agi.foundation.compatibility;

import java.io.File;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 Path string helpers with .NET semantics.
 */
public final class PathHelper
{
    private PathHelper()
    {
    }

    /**
     Combines two paths. If the second is absolute it is returned; otherwise it is appended to the
     first with a separator between them.

     @param path1 The first path.
     @param path2 The second path.
     @return The combined path.
     */
    @Nonnull
    public static String combine(@Nonnull String path1, @Nonnull String path2)
    {
        if (path1 == null)
        {
            throw new ArgumentNullException("path1");
        }
        if (path2 == null)
        {
            throw new ArgumentNullException("path2");
        }
        if (path2.isEmpty())
        {
            return path1;
        }
        if (path1.isEmpty() || new File(path2).isAbsolute() || path2.startsWith("/") || path2.startsWith(File.separator))
        {
            return path2;
        }
        char last = path1.charAt(path1.length() - 1);
        if (last == '/' || last == File.separatorChar || last == ':' && File.separatorChar == '\\')
        {
            return path1 + path2;
        }
        return path1 + File.separator + path2;
    }

    /**
     Changes the extension of a path.

     @param path The path.
     @param extension The new extension, with or without a leading period, or {@code null} to
     remove the extension.
     @return The path with the new extension.
     */
    @Nullable
    public static String changeExtension(@Nullable String path, @Nullable String extension)
    {
        if (path == null)
        {
            return null;
        }
        int start = path.length();
        for (int i = path.length() - 1; i >= 0; --i)
        {
            char c = path.charAt(i);
            if (c == '.')
            {
                start = i;
                break;
            }
            if (c == '/' || c == File.separatorChar)
            {
                break;
            }
        }
        String result = path.substring(0, start);
        if (extension == null)
        {
            return result;
        }
        if (extension.isEmpty() || extension.charAt(0) != '.')
        {
            result += ".";
        }
        return result + extension;
    }
}
