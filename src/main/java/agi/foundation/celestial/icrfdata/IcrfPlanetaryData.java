package agi.foundation.celestial.icrfdata;

import agi.foundation.compatibility.ImmutableValueType;
import agi.foundation.compatibility.annotations.Internal;

/**
 * Set of sine and cosine coefficients for computing the nutation and obliquity parameters.
 */
@Deprecated
@Internal
public final class IcrfPlanetaryData implements ImmutableValueType
{
	private static final double MilliArcSecondsToRadians = 4.84813681109536e-09;

	/** In-phase longitude coefficient. */
	public final double LongitudeInPhase;

	/** Out-of-phase longitude coefficient. */
	public final double LongitudeOutPhase;

	/** In-phase obliquity coefficient. */
	public final double ObliquityInPhase;

	/** Out-of-phase obliquity coefficient. */
	public final double ObliquityOutPhase;

	/**
	 * Takes one six-value record as read from the embedded table. Only the middle four are kept,
	 * converted from milliarcseconds; for example, 2.0 becomes about 9.70e-9 rad.
	 */
	public IcrfPlanetaryData(double unused1, double longitudeInPhase, double longitudeOutPhase, double obliquityInPhase, double obliquityOutPhase, double unused2)
	{
		// Values are given in milliarcseconds and stored in radians.
		// The values unused1 and unused2 are ignored.
		LongitudeInPhase = longitudeInPhase * MilliArcSecondsToRadians;
		LongitudeOutPhase = longitudeOutPhase * MilliArcSecondsToRadians;
		ObliquityInPhase = obliquityInPhase * MilliArcSecondsToRadians;
		ObliquityOutPhase = obliquityOutPhase * MilliArcSecondsToRadians;
	}

	@Override
	public boolean equals(Object obj)
	{
		if (obj == this)
		{
			return true;
		}

		if (!(obj instanceof IcrfPlanetaryData))
		{
			return false;
		}

		IcrfPlanetaryData other = (IcrfPlanetaryData) obj;
		// Compares the converted values with Double.compare, so NaN equals NaN and 0.0 differs
		// from -0.0.
		return (Double.compare(LongitudeInPhase, other.LongitudeInPhase) == 0)
			&& (Double.compare(LongitudeOutPhase, other.LongitudeOutPhase) == 0)
			&& (Double.compare(ObliquityInPhase, other.ObliquityInPhase) == 0)
			&& (Double.compare(ObliquityOutPhase, other.ObliquityOutPhase) == 0)
			&& (Double.compare(MilliArcSecondsToRadians, MilliArcSecondsToRadians) == 0);
	}

	@Override
	public int hashCode()
	{
		// The ignored first and last values take no part, so records differing only there are
		// equal and hash alike.
		int hash = 17;
		hash = 31 * hash + Double.hashCode(LongitudeInPhase);
		hash = 31 * hash + Double.hashCode(LongitudeOutPhase);
		hash = 31 * hash + Double.hashCode(ObliquityInPhase);
		hash = 31 * hash + Double.hashCode(ObliquityOutPhase);
		hash = 31 * hash + Double.hashCode(MilliArcSecondsToRadians);
		return hash;
	}
}
