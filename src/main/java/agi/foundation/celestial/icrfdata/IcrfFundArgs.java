/*
 * Holds one row of fourteen integer argument multipliers as two immutable parts: a lunisolar part
 * and a planetary part. The constructor splits the flat list, and equality and hashing compare or
 * combine the two parts.
 */
package agi.foundation.celestial.icrfdata;

import agi.foundation.compatibility.ImmutableValueType;
import agi.foundation.compatibility.annotations.Internal;

import java.util.Objects;

import javax.annotation.Nonnull;

/**
 * Fundamental arguments contains both lunisolar and planetary arguments.
 */
@Deprecated
@Internal
public final class IcrfFundArgs implements ImmutableValueType
{
	/** Lunisolar fundamental arguments. */
	@Nonnull
	public final IcrfFundArgsLuniSolar LuniSolar;

	/** Planetary fundamental arguments. */
	@Nonnull
	public final IcrfFundArgsPlanetary Planetary;

	/**
	 * The first five arguments form the lunisolar part and the last nine form the planetary part,
	 * so the order of the parameters matters.
	 */
	public IcrfFundArgs(int l, int lp, int F, int D, int Om, int L_Me, int L_Ve, int L_E, int L_Ma, int L_J, int L_Sa, int L_U, int L_Ne, int p_A)
	{
		LuniSolar = new IcrfFundArgsLuniSolar(l, lp, F, D, Om);
		Planetary = new IcrfFundArgsPlanetary(L_Me, L_Ve, L_E, L_Ma, L_J, L_Sa, L_U, L_Ne, p_A);
	}

	@Override
	public boolean equals(Object obj)
	{
		if (obj == this)
		{
			return true;
		}

		if (!(obj instanceof IcrfFundArgs))
		{
			return false;
		}

		IcrfFundArgs other = (IcrfFundArgs) obj;
		// Two instances are equal only when both parts are equal field by field.
		return (LuniSolar == null ? other.LuniSolar == null : LuniSolar.equals(other.LuniSolar))
			&& (Planetary == null ? other.Planetary == null : Planetary.equals(other.Planetary));
	}

	@Override
	public int hashCode()
	{
		// Combines the two part hashes with 17 and 31. Objects.hashCode returns 0 for a null part.
		int hash = 17;
		hash = 31 * hash + Objects.hashCode(LuniSolar);
		hash = 31 * hash + Objects.hashCode(Planetary);
		return hash;
	}
}
