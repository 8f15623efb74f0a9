package agi.foundation.compatibility;

import javax.annotation.Nullable;

/**
 The exception that is thrown when the value of an argument is outside the allowable range.
 */
public class ArgumentOutOfRangeException extends ArgumentException
{
    private static final long serialVersionUID = 1L;

    /**
     Initializes a new instance with the name of the parameter that is out of range.

     @param paramName The name of the parameter.
     */
    public ArgumentOutOfRangeException(@Nullable String paramName)
    {
        super(DEFAULT_MESSAGE, paramName);
    }

    /**
     Initializes a new instance with the name of the parameter and a message.

     @param paramName The name of the parameter.
     @param message The message that describes the error.
     */
    public ArgumentOutOfRangeException(@Nullable String paramName, @Nullable String message)
    {
        super(message, paramName);
    }

    private static final String DEFAULT_MESSAGE = "Specified argument was out of the range of valid values.";
}
