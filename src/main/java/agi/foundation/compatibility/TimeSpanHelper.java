package agi.foundation.compatibility;

import java.time.Duration;

import javax.annotation.Nonnull;

/**
 Helpers for time spans, which are represented by {@link Duration}.
 */
public final class TimeSpanHelper
{
    private TimeSpanHelper()
    {
    }

    /**
     Creates a time span from a number of milliseconds, rounded to the nearest millisecond.

     @param milliseconds The milliseconds.
     @return The time span.
     */
    @Nonnull
    public static Duration fromMilliseconds(double milliseconds)
    {
        if (Double.isNaN(milliseconds))
        {
            throw new ArgumentException("TimeSpan does not accept floating point Not-a-Number values.");
        }
        return Duration.ofMillis(Math.round(milliseconds));
    }
}
