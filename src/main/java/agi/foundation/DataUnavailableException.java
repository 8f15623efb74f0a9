package agi.foundation;

import javax.annotation.Nullable;

/**
 * Thrown when data needed by a calculation cannot be obtained, for example when a download
 * fails or a date lies outside the available data.
 */
public class DataUnavailableException extends RuntimeException
{
    private static final long serialVersionUID = 1L;

    /**
     * Initializes a new instance with a default message.
     */
    public DataUnavailableException()
    {
        super("The requested data is not available.");
    }

    /**
     * Initializes a new instance with the given message.
     *
     * @param message The message.
     */
    public DataUnavailableException(@Nullable String message)
    {
        super(message);
    }

    /**
     * Initializes a new instance with the given message and cause.
     *
     * @param message The message.
     * @param innerException The cause.
     */
    public DataUnavailableException(@Nullable String message, @Nullable Throwable innerException)
    {
        super(message, innerException);
    }
}
