package agi.foundation.compatibility;

import java.io.IOException;
import java.io.UncheckedIOException;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 An unchecked I/O error, for I/O failures detected by the library itself rather than by a
 {@link java.io} call.
 */
public class RuntimeIOException extends UncheckedIOException
{
    private static final long serialVersionUID = 1L;

    /**
     Initializes a new instance wrapping an I/O exception.

     @param cause The exception that caused this one.
     */
    public RuntimeIOException(@Nonnull IOException cause)
    {
        super(cause);
    }
}
