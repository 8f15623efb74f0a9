package agi.foundation.celestial.icrfdata;

import agi.foundation.compatibility.ImmutableValueType;
import agi.foundation.compatibility.annotations.Internal;

/**
 * Longitude dependent sine and cosine series coefficients for computing the value of s.
 */
@Deprecated
@Internal
public final class TrigCoeff implements ImmutableValueType
{
	/**
	 * One microarcsecond in radians, a thousandth of the milliarcsecond factor; for example,
	 * 1,000,000 becomes about 4.848e-6 rad.
	 */
	private static final double MicroArcSecondsToRadians = 4.84813681109536e-12;

	/** Value of the sine series. */
	public final double Sine;

	/** Value of the cosine series. */
	public final double Cosine;

	/**
	 * Parameter order matches each two-value record in IAU2006_S, sine first.
	 */
	public TrigCoeff(double sine, double cosine)
	{
		// Values are given in microarcseconds and stored in radians.
		Sine = sine * MicroArcSecondsToRadians;
		Cosine = cosine * MicroArcSecondsToRadians;
	}

	@Override
	public boolean equals(Object obj)
	{
		if (obj == this)
		{
			return true;
		}

		if (!(obj instanceof TrigCoeff))
		{
			return false;
		}

		TrigCoeff other = (TrigCoeff) obj;
		// Double.compare makes NaN equal to NaN and keeps 0.0 and -0.0 apart, matching
		// Double.hashCode.
		return (Double.compare(Sine, other.Sine) == 0)
			&& (Double.compare(Cosine, other.Cosine) == 0)
			&& (Double.compare(MicroArcSecondsToRadians, MicroArcSecondsToRadians) == 0);
	}

	@Override
	public int hashCode()
	{
		int hash = 17;
		hash = 31 * hash + Double.hashCode(Sine);
		hash = 31 * hash + Double.hashCode(Cosine);
		hash = 31 * hash + Double.hashCode(MicroArcSecondsToRadians);
		return hash;
	}
}
