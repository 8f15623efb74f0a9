package agi.foundation;

import javax.annotation.Nullable;

/**
 * Thrown when code meets a case it does not handle, for example an enumeration value that a
 * switch does not know.
 */
public class UnsupportedCaseException extends UnsupportedOperationException
{
    private static final long serialVersionUID = 1L;

    /**
     * Initializes a new instance with a default message.
     */
    public UnsupportedCaseException()
    {
        super("The case is not supported.");
    }

    /**
     * Initializes a new instance with the given message.
     *
     * @param message The message.
     */
    public UnsupportedCaseException(@Nullable String message)
    {
        super(message);
    }
}
