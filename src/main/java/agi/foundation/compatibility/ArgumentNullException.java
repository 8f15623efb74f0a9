package agi.foundation.compatibility;

import javax.annotation.Nullable;

/**
 The exception that is thrown when a {@code null} reference is passed to a method that does not
 accept it as a valid argument.
 */
public class ArgumentNullException extends ArgumentException
{
    private static final long serialVersionUID = 1L;

    /**
     Initializes a new instance with the name of the parameter that was {@code null}.

     @param paramName The name of the parameter.
     */
    public ArgumentNullException(@Nullable String paramName)
    {
        super(DEFAULT_MESSAGE, paramName);
    }

    private static final String DEFAULT_MESSAGE = "Value cannot be null.";
}
