package agi.foundation.celestial;

import agi.foundation.compatibility.IEquatable;
import agi.foundation.compatibility.ObjectHelper;
import agi.foundation.compatibility.annotations.Internal;
import agi.foundation.infrastructure.HashCode;
import agi.foundation.time.JulianDate;
import agi.foundation.time.LeapSecondsFacet;
import agi.foundation.time.TimeStandard;

import javax.annotation.Nonnull;

/**
 * Represents Earth Orientation Parameters (EOP) data for a point in time.
 */
public class EarthOrientationParametersData implements IEquatable<EarthOrientationParametersData>
{
    /**
     * Initializes a new instance of the EarthOrientationParametersData class.
     * <p>
     * The date is converted to the TAI time standard, and the TAI minus UTC value at that date is
     * looked up from the current {@linkplain LeapSecondsFacet}.
     * </p>
     *
     * @param date The date
     * @param polarWanderX E0 - Polar wander of the Prime Meridian, in arcseconds
     * @param polarWanderY E1 - Polar wander of the Prime Meridian, in arcseconds
     * @param ut1MinusUtcSeconds U(t) - Difference between UT1 and UTC time standards, in sec.
     */
    public EarthOrientationParametersData(@Nonnull final JulianDate date, final double polarWanderX, final double polarWanderY, final double ut1MinusUtcSeconds)
    {
        // Converted before the lookup below, so TAI minus UTC is looked up at the TAI form of the
        // date.
        m_date = date.toTimeStandard(TimeStandard.getInternationalAtomicTime());
        // Needs a LeapSecondsFacet in the current context. This runs for every constructor that
        // chains here, including the high-accuracy one that later replaces the value.
        m_secondsDifference = LeapSecondsFacet.getFromContext().getTaiMinusUtc(m_date);
        m_poleWanderX = polarWanderX;
        m_poleWanderY = polarWanderY;
        // On this path the other corrections and getTaiOffsetFromUtc stay zero.
        m_ut1MinusUtc = ut1MinusUtcSeconds;
    }

    /**
     * Initializes a new instance of the EarthOrientationParametersData class using high-accuracy EOP values,
     * including celestial pole offsets.
     * <p>
     * The date is converted to the TAI time standard. The given TAI minus UTC value replaces the one
     * looked up from the current {@linkplain LeapSecondsFacet}.
     * </p>
     *
     * @param date The date
     * @param polarWanderX E0 - Polar wander of the Prime Meridian, in arcseconds
     * @param polarWanderY E1 - Polar wander of the Prime Meridian, in arcseconds
     * @param ut1MinusUtcSeconds U(t) - Difference between UT1 and UTC time standards, in sec.
     * @param lengthOfDay Length of day correction, in sec.
     * @param nutationInLongitude Nutation in longitude delta(psi), in arcseconds
     * @param nutationInObliquity Nutation in obliquity delta(epsilon), in arcseconds
     * @param celestialPoleOffsetX X coordinate of the celestial pole offset, in arcseconds.
     * @param celestialPoleOffsetY Y coordinate of the celestial pole offset, in arcseconds.
     * @param leapSeconds TAI offset from the Coordinated Universal Time (UTC) time standard, in seconds
     */
    public EarthOrientationParametersData(@Nonnull final JulianDate date,
                                          final double polarWanderX,
                                          final double polarWanderY,
                                          final double ut1MinusUtcSeconds,
                                          final double lengthOfDay,
                                          final double nutationInLongitude,
                                          final double nutationInObliquity,
                                          final double celestialPoleOffsetX,
                                          final double celestialPoleOffsetY,
                                          final double leapSeconds)
    {
        // Chaining does the facet lookup first. The assignment below overwrites it, so the given
        // leapSeconds always wins, but a facet must still be available.
        this(date, polarWanderX, polarWanderY, ut1MinusUtcSeconds);
        m_lengthOfDay = lengthOfDay;
        m_deltaPsi = nutationInLongitude;
        m_deltaEpsilon = nutationInObliquity;
        m_celestialPoleX = celestialPoleOffsetX;
        m_celestialPoleY = celestialPoleOffsetY;
        m_secondsDifference = leapSeconds;
        // Also update our variable that's described by the getter as returning the TAI minus UTC
        m_leapSeconds = m_secondsDifference;
    }

    /**
     * Initializes an instance holding only the given date, without converting it.
     */
    @Deprecated
    @Internal
    public EarthOrientationParametersData(@Nonnull final JulianDate date)
    {
        // Only the date is set. It is not converted to TAI, no facet lookup happens, and every
        // other value, including the seconds difference, stays zero.
        m_date = date;
    }

    /**
     * Gets the Julian date and time corresponding to these Earth Orientation Parameters values.
     */
    @Nonnull
    public final JulianDate getDate()
    {
        return m_date;
    }

    /**
     * Always TAI after either public constructor. The deprecated constructor keeps whatever
     * standard it was given.
     */
    @Nonnull
    private JulianDate m_date = new JulianDate();

    /**
     * Gets the TAI (International Atomic Time) minus UTC (Coordinated Universal Time) in seconds
     * at the time of these Earth Orientation Parameters values.
     * <p>
     * Unless given explicitly on construction, the value of this property is the TAI minus UTC
     * of the current {@linkplain LeapSecondsFacet} at the date of these values.
     */
    public final double getSecondsDifference()
    {
        return m_secondsDifference;
    }

    private double m_secondsDifference;

    /**
     * Gets E0 - Polar wander of the Prime Meridian, in arcseconds.
     */
    public final double getPoleWanderX()
    {
        return m_poleWanderX;
    }

    private double m_poleWanderX;

    /**
     * Gets E1 - Polar wander of the Prime Meridian, in arcseconds.
     */
    public final double getPoleWanderY()
    {
        return m_poleWanderY;
    }

    private double m_poleWanderY;

    /**
     * Gets U(t) - Difference between UT1 and UTC time standards, in sec.
     * <p/>
     * <c>UTC(t) = UT1(t) - U(t)</c>
     */
    public final double getUt1MinusUtc()
    {
        return m_ut1MinusUtc;
    }

    private double m_ut1MinusUtc;

    /**
     * Gets the length of day correction, in sec.
     */
    public final double getLengthOfDayCorrection()
    {
        return m_lengthOfDay;
    }

    private double m_lengthOfDay;

    /**
     * Gets Nutation in longitude delta(psi), in arcseconds.
     */
    public final double getDeltaPsiCorrection()
    {
        return m_deltaPsi;
    }

    private double m_deltaPsi;

    /**
     * Gets Nutation in obliquity delta(epsilon), in arcseconds.
     */
    public final double getDeltaEpsilonCorrection()
    {
        return m_deltaEpsilon;
    }

    private double m_deltaEpsilon;

    /**
     * Gets the TAI (International Atomic Time) offset in seconds from Coordinated Universal Time (UTC)
     * given to the high-accuracy constructor, or zero if these values were not constructed with one.
     */
    public final double getTaiOffsetFromUtc()
    {
        return m_leapSeconds;
    }

    /**
     * Zero unless the high-accuracy constructor ran; then it equals m_secondsDifference.
     */
    private double m_leapSeconds;

    /**
     * Gets the X coordinate of the celestial pole offset, in arcseconds.
     */
    public final double getCelestialPoleOffsetX()
    {
        return m_celestialPoleX;
    }

    private double m_celestialPoleX;

    /**
     * Gets the Y coordinate of the celestial pole offset, in arcseconds.
     */
    public final double getCelestialPoleOffsetY()
    {
        return m_celestialPoleY;
    }

    private double m_celestialPoleY;

    /**
     * Compares the values of this instance to the values of another instance for equality,
     * evaluating the date, polar wander (X and Y), and UT1 minus UTC values for an exact match.
     * <p>
     * LengthOfDayCorrection, DeltaPsiCorrection, DeltaEpsilonCorrection and the celestial pole
     * offsets are NOT evaluated.
     * </p>
     */
    @Override
    public final boolean equalsType(final EarthOrientationParametersData other)
    {
        // A null other is unequal. This also covers equals(Object), which passes null for any
        // other type.
        if (ObjectHelper.referenceEquals(null, other))
        {
            return false;
        }
        if (ObjectHelper.referenceEquals(this, other))
        {
            return true;
        }
        // Uses exact == on the doubles, so values that differ only by rounding are unequal. The
        // seconds difference and TAI offset are not compared either, so points that differ only
        // there are equal.
        return this.m_date.isIdentical(other.m_date) && this.m_poleWanderX == other.m_poleWanderX &&
               this.m_poleWanderY == other.m_poleWanderY && this.m_ut1MinusUtc == other.m_ut1MinusUtc;
    }

    /**
     * Compares the values of this instance to another instance for equality of type and value,
     * evaluating values for an exact match.
     *
     * @param obj The other instance of any type
     *
     * @see EarthOrientationParametersData#equalsType
     */
    @Override
    public boolean equals(final Object obj)
    {
        // Any argument that is not an EarthOrientationParametersData, including null, becomes null
        // here and so compares unequal.
        return this.equalsType(obj instanceof EarthOrientationParametersData ? (EarthOrientationParametersData)obj : null);
    }

    /**
     * Gets the hash code for this instance.
     * <p>
     * This implementation is suitable for hashing based on the equality defined by
     * {@link #equalsType}.
     *
     * @see EarthOrientationParametersData#equalsType
     */
    @Override
    public int hashCode()
    {
        // Hashes the same four values that equalsType compares. A field added to one must be added
        // to the other.
        return HashCode.combine(m_date.hashCode(),
                                ((Double)m_poleWanderX).hashCode(),
                                ((Double)m_poleWanderY).hashCode(),
                                ((Double)m_ut1MinusUtc).hashCode());
    }

    /**
     * Compares two EarthOrientationParametersData instances for equality of type and value,
     * evaluating values for an exact match.
     *
     * @param first The first instance
     * @param second The second instance
     */
    public static boolean equals(final EarthOrientationParametersData first, final EarthOrientationParametersData second)
    {
        // Two nulls are equal, and a null first with a non-null second is not. A non-null first
        // defers to equalsType, which handles a null second.
        if (ObjectHelper.referenceEquals(first, null))
        {
            return ObjectHelper.referenceEquals(second, null);
        }

        return first.equalsType(second);
    }

    /**
     * Compares two EarthOrientationParametersData instances for non-equality of type and value,
     * evaluating values for an exact match.
     *
     * @param first The first instance
     * @param second The second instance
     */
    public static boolean notEquals(final EarthOrientationParametersData first, final EarthOrientationParametersData second)
    {
        return !equals(first, second);
    }

}
