package agi.foundation.time;

import javax.annotation.Nonnull;

/**
 * Constants used in time computations.
 */
public final class TimeConstants
{
    private TimeConstants()
    {
    }

    /**
     * The number of seconds in a day of 86400 SI seconds.
     */
    public static final double SecondsPerDay = 86400.0;

    /**
     * The number of seconds in an hour.
     */
    public static final double SecondsPerHour = 3600.0;

    /**
     * The number of seconds in a minute.
     */
    public static final double SecondsPerMinute = 60.0;

    /**
     * The J2000.0 epoch: January 1, 2000, 12:00:00 Terrestrial Time (Julian date 2451545.0 TT).
     */
    @Nonnull
    public static final JulianDate J2000 = new JulianDate(2451545, 0.0, TimeStandard.getTerrestrialTime());
}
