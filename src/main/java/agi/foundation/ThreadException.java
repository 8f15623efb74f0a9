package agi.foundation;

import javax.annotation.Nullable;

/**
 * Thrown when a background thread failed, carrying the exception or error it failed with.
 */
public class ThreadException extends RuntimeException
{
    private static final long serialVersionUID = 1L;

    /**
     * Initializes a new instance with the given message and cause.
     *
     * @param message The message.
     * @param innerException The exception or error the thread failed with.
     */
    public ThreadException(@Nullable String message, @Nullable Throwable innerException)
    {
        super(message, innerException);
    }
}
