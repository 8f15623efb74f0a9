package agi.foundation.compatibility;

import javax.annotation.Nullable;

/**
 The exception that is thrown when one of the arguments provided to a method is not valid.
 */
public class ArgumentException extends IllegalArgumentException
{
    private static final long serialVersionUID = 1L;

    /**
     Initializes a new instance with a message.

     @param message The message that describes the error.
     */
    public ArgumentException(@Nullable String message)
    {
        this(message, null, null);
    }

    /**
     Initializes a new instance with a message and the name of the parameter that caused it.

     @param message The message that describes the error.
     @param paramName The name of the parameter that caused the exception.
     */
    public ArgumentException(@Nullable String message, @Nullable String paramName)
    {
        this(message, paramName, null);
    }

    /**
     Initializes a new instance with a message, a parameter name and a cause.

     @param message The message that describes the error.
     @param paramName The name of the parameter that caused the exception.
     @param cause The exception that caused this one.
     */
    public ArgumentException(@Nullable String message, @Nullable String paramName, @Nullable Throwable cause)
    {
        super(message, cause);
        m_paramName = paramName;
    }

    /**
     Gets the message, followed by the parameter name when one is known.

     @return The message.
     */
    @Override
    public String getMessage()
    {
        String message = super.getMessage();
        if (m_paramName == null || m_paramName.isEmpty())
        {
            return message;
        }
        String suffix = "Parameter name: " + m_paramName;
        return message == null ? suffix : message + System.lineSeparator() + suffix;
    }

    @Nullable
    private final String m_paramName;
}
