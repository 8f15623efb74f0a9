package agi.foundation.compatibility;

import java.io.IOException;
import java.io.UncheckedIOException;

import javax.annotation.Nullable;

/**
 Releases resources of objects that may or may not hold any.
 */
public final class DisposeHelper
{
    private DisposeHelper()
    {
    }

    /**
     Releases the resources of an object: calls {@link IDisposable#dispose()} or
     {@link AutoCloseable#close()} if the object implements one of them, and does nothing otherwise
     (or if it is {@code null}).

     @param value The object.
     */
    public static void dispose(@Nullable Object value)
    {
        if (value instanceof IDisposable)
        {
            ((IDisposable) value).dispose();
        }
        else if (value instanceof AutoCloseable)
        {
            try
            {
                ((AutoCloseable) value).close();
            }
            catch (IOException e)
            {
                throw new UncheckedIOException(e);
            }
            catch (RuntimeException e)
            {
                throw e;
            }
            catch (Exception e)
            {
                throw new RuntimeException(e);
            }
        }
    }
}
