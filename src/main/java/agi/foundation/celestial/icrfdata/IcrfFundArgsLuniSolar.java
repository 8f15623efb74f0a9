package agi.foundation.celestial.icrfdata;

import agi.foundation.compatibility.ImmutableValueType;
import agi.foundation.compatibility.annotations.Internal;

/**
 * Fundamental lunisolar arguments.
 */
@Deprecated
@Internal
public final class IcrfFundArgsLuniSolar implements ImmutableValueType
{
	/** Sarg coefficient for the mean anomaly of the Moon. */
	public final int l;

	/** Sarg coefficient for the mean anomaly of the Sun. */
	public final int lp;

	/** Sarg coefficient for the mean argument of the latitude of the Moon. */
	public final int F;

	/** Sarg coefficient for the mean elongation of the Moon from the Sun. */
	public final int D;

	/** Sarg coefficient for the mean longitude of the ascending node of the Moon. */
	public final int Om;

	/**
	 * Parameter order matches the five consecutive integers of each record read from the embedded
	 * tables. Reordering would assign coefficients to the wrong argument.
	 */
	public IcrfFundArgsLuniSolar(int l, int lp, int F, int D, int Om)
	{
		this.l = l;
		this.lp = lp;
		this.F = F;
		this.D = D;
		this.Om = Om;
	}

	@Override
	public boolean equals(Object obj)
	{
		if (obj == this)
		{
			return true;
		}

		if (!(obj instanceof IcrfFundArgsLuniSolar))
		{
			return false;
		}

		IcrfFundArgsLuniSolar other = (IcrfFundArgsLuniSolar) obj;
		return (l == other.l)
			&& (lp == other.lp)
			&& (F == other.F)
			&& (D == other.D)
			&& (Om == other.Om);
	}

	@Override
	public int hashCode()
	{
		// Uses the same five fields as equals. Int overflow simply wraps, which is harmless for
		// hashing.
		int hash = 17;
		hash = 31 * hash + l;
		hash = 31 * hash + lp;
		hash = 31 * hash + F;
		hash = 31 * hash + D;
		hash = 31 * hash + Om;
		return hash;
	}
}
