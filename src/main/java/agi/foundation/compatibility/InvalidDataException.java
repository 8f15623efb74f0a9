package agi.foundation.compatibility;

import javax.annotation.Nullable;

/**
 The exception that is thrown when a data stream is in an invalid format.
 */
public class InvalidDataException extends RuntimeException
{
    private static final long serialVersionUID = 1L;

    /**
     Initializes a new instance with a message.

     @param message The message that describes the error.
     */
    public InvalidDataException(@Nullable String message)
    {
        super(message);
    }

    /**
     Initializes a new instance with a message and the exception that caused it.

     @param message The message that describes the error.
     @param cause The exception that caused this one.
     */
    public InvalidDataException(@Nullable String message, @Nullable Throwable cause)
    {
        super(message, cause);
    }
}
