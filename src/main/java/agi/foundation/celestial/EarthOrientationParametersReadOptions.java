package agi.foundation.celestial;

/**
 * Contains property definitions for user options when reading Earth Orientation Parameters files, which
 * are passed to EarthOrientationParametersFile.readData.
 */
public class EarthOrientationParametersReadOptions
{
    /**
     * Gets whether the dates of the EOP points are interpreted as UTC dates, converted using the
     * <seealso cref="agi.foundation.time.LeapSecondsFacet"/> context.
     * <p>
     * If true, the date of each point is the file's day interpreted in UTC.<br/>
     * If false, the date of each point is the file's day shifted to TAI by the TAI minus UTC value
     * given in the file, without consulting the <seealso cref="agi.foundation.time.LeapSecondsFacet"/>.
     * </p>
     */
    public final boolean getInterpretTimesUsingLeapSecondsFacet()
    {
        return m_convertTimesUsingLeapSecondsFacet;
    }

    public final void setInterpretTimesUsingLeapSecondsFacet(boolean value)
    {
        m_convertTimesUsingLeapSecondsFacet = value;
    }

    /**
     * Defaults to false, so unless this is set, dates are built from each line's TAI minus UTC.
     * Only the VERSION format reads this option.
     */
    private boolean m_convertTimesUsingLeapSecondsFacet;

}
