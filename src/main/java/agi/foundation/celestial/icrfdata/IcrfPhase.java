package agi.foundation.celestial.icrfdata;

import agi.foundation.compatibility.ImmutableValueType;
import agi.foundation.compatibility.annotations.Internal;

/**
 * Sine and cosine series coefficients used in computing the nutation and obliquity parameters.
 */
@Deprecated
@Internal
public final class IcrfPhase implements ImmutableValueType
{
	/**
	 * One milliarcsecond in radians, π / (180 × 3600 × 1000); for example, 1000 mas becomes about
	 * 4.848e-6 rad.
	 */
	private static final double MilliArcSecondsToRadians = 4.84813681109536e-09;

	/** Value of the sine series. */
	public final double InPhase;

	/** Rate of change of the sine series. */
	public final double InPhaseDot;

	/** Value of the cosine series. */
	public final double OutPhase;

	/** Rate of change of the cosine series. */
	public final double OutPhaseDot;

	/**
	 * Parameter order is in-phase value, its rate, out-of-phase value, its rate. IcrfPsiEps
	 * reorders the file columns to fit this.
	 */
	public IcrfPhase(double inPhase, double inPhaseDot, double outPhase, double outPhaseDot)
	{
		// Values are given in milliarcseconds and stored in radians.
		InPhase = inPhase * MilliArcSecondsToRadians;
		InPhaseDot = inPhaseDot * MilliArcSecondsToRadians;
		OutPhase = outPhase * MilliArcSecondsToRadians;
		OutPhaseDot = outPhaseDot * MilliArcSecondsToRadians;
	}

	@Override
	public boolean equals(Object obj)
	{
		if (obj == this)
		{
			return true;
		}

		if (!(obj instanceof IcrfPhase))
		{
			return false;
		}

		IcrfPhase other = (IcrfPhase) obj;
		// Double.compare makes NaN equal to NaN and keeps 0.0 and -0.0 apart, matching
		// Double.hashCode.
		return (Double.compare(InPhase, other.InPhase) == 0)
			&& (Double.compare(InPhaseDot, other.InPhaseDot) == 0)
			&& (Double.compare(OutPhase, other.OutPhase) == 0)
			&& (Double.compare(OutPhaseDot, other.OutPhaseDot) == 0)
			&& (Double.compare(MilliArcSecondsToRadians, MilliArcSecondsToRadians) == 0);
	}

	@Override
	public int hashCode()
	{
		int hash = 17;
		hash = 31 * hash + Double.hashCode(InPhase);
		hash = 31 * hash + Double.hashCode(InPhaseDot);
		hash = 31 * hash + Double.hashCode(OutPhase);
		hash = 31 * hash + Double.hashCode(OutPhaseDot);
		hash = 31 * hash + Double.hashCode(MilliArcSecondsToRadians);
		return hash;
	}
}
