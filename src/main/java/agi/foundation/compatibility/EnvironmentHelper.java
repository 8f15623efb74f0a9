package agi.foundation.compatibility;

import javax.annotation.Nonnull;

/**
 Information about the environment the library runs in.
 */
public final class EnvironmentHelper
{
    private EnvironmentHelper()
    {
    }

    /**
     Gets the line terminator of the platform.

     @return The line separator.
     */
    @Nonnull
    public static String newLine()
    {
        return System.lineSeparator();
    }
}
