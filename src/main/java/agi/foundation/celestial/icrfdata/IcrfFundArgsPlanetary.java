package agi.foundation.celestial.icrfdata;

import agi.foundation.compatibility.ImmutableValueType;
import agi.foundation.compatibility.annotations.Internal;

/**
 * Fundamental planetary and precession arguments.
 */
@Deprecated
@Internal
public final class IcrfFundArgsPlanetary implements ImmutableValueType
{
	/** Sarg coefficient for the mean longitude of Mercury. */
	public final int L_Me;

	/** Sarg coefficient for the mean longitude of Venus. */
	public final int L_Ve;

	/** Sarg coefficient for the mean longitude of the Earth. */
	public final int L_E;

	/** Sarg coefficient for the mean longitude of Mars. */
	public final int L_Ma;

	/** Sarg coefficient for the mean longitude of Jupiter. */
	public final int L_J;

	/** Sarg coefficient for the mean longitude of Saturn. */
	public final int L_Sa;

	/** Sarg coefficient for the mean longitude of Uranus. */
	public final int L_U;

	/** Sarg coefficient for the mean longitude of Neptune. */
	public final int L_Ne;

	/** General accumulated precession in longitude. */
	public final int p_A;

	/**
	 * These nine values are positions 5 through 13 of a 14-integer record, passed on by
	 * IcrfFundArgs in this order. Swapping parameters would silently attach coefficients to the
	 * wrong planet or to p_A.
	 */
	public IcrfFundArgsPlanetary(int L_Me, int L_Ve, int L_E, int L_Ma, int L_J, int L_Sa, int L_U, int L_Ne, int p_A)
	{
		this.L_Me = L_Me;
		this.L_Ve = L_Ve;
		this.L_E = L_E;
		this.L_Ma = L_Ma;
		this.L_J = L_J;
		this.L_Sa = L_Sa;
		this.L_U = L_U;
		this.L_Ne = L_Ne;
		this.p_A = p_A;
	}

	@Override
	public boolean equals(Object obj)
	{
		if (obj == this)
		{
			return true;
		}

		if (!(obj instanceof IcrfFundArgsPlanetary))
		{
			return false;
		}

		IcrfFundArgsPlanetary other = (IcrfFundArgsPlanetary) obj;
		// Every coefficient takes part, so two records differing only in one planet's multiplier
		// are unequal.
		return (L_Me == other.L_Me)
			&& (L_Ve == other.L_Ve)
			&& (L_E == other.L_E)
			&& (L_Ma == other.L_Ma)
			&& (L_J == other.L_J)
			&& (L_Sa == other.L_Sa)
			&& (L_U == other.L_U)
			&& (L_Ne == other.L_Ne)
			&& (p_A == other.p_A);
	}

	@Override
	public int hashCode()
	{
		// Uses the same fields as equals. Int overflow wraps, which is harmless here.
		int hash = 17;
		hash = 31 * hash + L_Me;
		hash = 31 * hash + L_Ve;
		hash = 31 * hash + L_E;
		hash = 31 * hash + L_Ma;
		hash = 31 * hash + L_J;
		hash = 31 * hash + L_Sa;
		hash = 31 * hash + L_U;
		hash = 31 * hash + L_Ne;
		hash = 31 * hash + p_A;
		return hash;
	}
}
