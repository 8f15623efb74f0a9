package agi.foundation.compatibility;

import java.io.InputStream;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 The library's code and packaged resources.
 */
public final class Assembly
{
    private Assembly()
    {
    }

    /**
     Gets the library.

     @return The library.
     */
    @Nonnull
    public static Assembly getExecutingAssembly()
    {
        return s_instance;
    }

    /**
     Opens a resource packaged with the library, named relative to the package of a class.

     @param type The class whose package holds the resource.
     @param name The resource name.
     @return The stream, or {@code null} if there is no such resource.
     */
    @Nullable
    public InputStream getManifestResourceStream(@Nonnull Class<?> type, @Nonnull String name)
    {
        if (name == null)
        {
            throw new ArgumentNullException("name");
        }
        return type.getResourceAsStream(name);
    }

    @Nonnull
    private static final Assembly s_instance = new Assembly();
}
