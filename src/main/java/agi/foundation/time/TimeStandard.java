package agi.foundation.time;

import javax.annotation.Nonnull;

/**
 * A time standard (time scale) in which a {@link JulianDate} is expressed. Conversions between
 * the standards are performed by {@link TimeStandardConverter}.
 */
public final class TimeStandard
{
    private TimeStandard(@Nonnull String name, @Nonnull String abbreviation)
    {
        m_name = name;
        m_abbreviation = abbreviation;
    }

    /**
     * Gets the name of this time standard.
     *
     * @return The name, for example "International Atomic Time".
     */
    @Nonnull
    public final String getName()
    {
        return m_name;
    }

    /**
     * Gets Coordinated Universal Time (UTC), the civil time scale which follows TAI with
     * an integer number of leap seconds.
     *
     * @return The UTC time standard.
     */
    @Nonnull
    public static TimeStandard getCoordinatedUniversalTime()
    {
        return s_coordinatedUniversalTime;
    }

    /**
     * Gets International Atomic Time (TAI).
     *
     * @return The TAI time standard.
     */
    @Nonnull
    public static TimeStandard getInternationalAtomicTime()
    {
        return s_internationalAtomicTime;
    }

    /**
     * Gets Terrestrial Time (TT), equal to TAI + 32.184 seconds.
     *
     * @return The TT time standard.
     */
    @Nonnull
    public static TimeStandard getTerrestrialTime()
    {
        return s_terrestrialTime;
    }

    /**
     * Gets Barycentric Dynamical Time (TDB), which differs from TT by small periodic terms.
     *
     * @return The TDB time standard.
     */
    @Nonnull
    public static TimeStandard getBarycentricDynamicalTime()
    {
        return s_barycentricDynamicalTime;
    }

    /**
     * Gets Global Positioning System Time (GPS), equal to TAI - 19 seconds.
     *
     * @return The GPS time standard.
     */
    @Nonnull
    public static TimeStandard getGlobalPositioningSystemTime()
    {
        return s_globalPositioningSystemTime;
    }

    /**
     * Gets Universal Time (UT1), which follows the rotation of the Earth. Conversions to and
     * from UT1 need Earth orientation parameters, registered with {@link TimeStandardConverter}.
     *
     * @return The UT1 time standard.
     */
    @Nonnull
    public static TimeStandard getUniversalTime1()
    {
        return s_universalTime1;
    }

    /**
     * Returns the abbreviation of this time standard.
     */
    @Override
    public String toString()
    {
        return m_abbreviation;
    }

    @Nonnull
    private final String m_name;
    @Nonnull
    private final String m_abbreviation;

    private static final TimeStandard s_coordinatedUniversalTime = new TimeStandard("Coordinated Universal Time", "UTC");
    private static final TimeStandard s_internationalAtomicTime = new TimeStandard("International Atomic Time", "TAI");
    private static final TimeStandard s_terrestrialTime = new TimeStandard("Terrestrial Time", "TT");
    private static final TimeStandard s_barycentricDynamicalTime = new TimeStandard("Barycentric Dynamical Time", "TDB");
    private static final TimeStandard s_globalPositioningSystemTime = new TimeStandard("Global Positioning System Time", "GPS");
    private static final TimeStandard s_universalTime1 = new TimeStandard("Universal Time", "UT1");
}
