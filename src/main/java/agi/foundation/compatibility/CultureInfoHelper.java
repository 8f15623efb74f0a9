package agi.foundation.compatibility;

import java.util.Locale;

import javax.annotation.Nonnull;

/**
 Helpers for cultures, which are represented by {@link Locale}.
 */
public final class CultureInfoHelper
{
    private CultureInfoHelper()
    {
    }

    /**
     Gets the culture-independent locale, which uses '.' as the decimal separator and ',' to group
     thousands.

     @return {@link Locale#ROOT}.
     */
    @Nonnull
    public static Locale getInvariantCulture()
    {
        return Locale.ROOT;
    }

    /**
     Gets the culture used for formatting in the current thread.

     @return The default formatting locale.
     */
    @Nonnull
    public static Locale getCurrentCulture()
    {
        return Locale.getDefault(Locale.Category.FORMAT);
    }
}
