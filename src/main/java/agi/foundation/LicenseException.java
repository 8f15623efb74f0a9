package agi.foundation;

import javax.annotation.Nullable;

/**
 * Thrown when a licensed component is used without a valid license.
 */
public class LicenseException extends RuntimeException
{
    private static final long serialVersionUID = 1L;

    /**
     * Initializes a new instance with the given message.
     *
     * @param message The message.
     */
    public LicenseException(@Nullable String message)
    {
        super(message);
    }
}
