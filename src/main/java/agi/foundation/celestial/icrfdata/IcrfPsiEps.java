/*
 * Pairs the longitude (Psi) and obliquity (Eps) sine and cosine coefficients of one nutation term.
 * Each pair is an IcrfPhase, which converts its values from milliarcseconds to radians.
 */
package agi.foundation.celestial.icrfdata;

import agi.foundation.compatibility.ImmutableValueType;
import agi.foundation.compatibility.annotations.Internal;

import java.util.Objects;

import javax.annotation.Nonnull;

/**
 * Sine and cosine series coefficients used in computing the nutation and obliquity parameters.
 */
@Deprecated
@Internal
public final class IcrfPsiEps implements ImmutableValueType
{
	/** The Psi coefficients. */
	@Nonnull
	public final IcrfPhase Psi;

	/** The Eps coefficients. */
	@Nonnull
	public final IcrfPhase Eps;

	/**
	 * The parameters alternate between Psi and Eps, so a caller's flat row must follow this order.
	 */
	public IcrfPsiEps(double sarg1, double psiInPhase, double psiInPhaseDot, double epsInPhase, double epsInPhaseDot, double psiOutPhase, double psiOutPhaseDot,
		double epsOutPhase, double epsOutPhaseDot)
	{
		// The value sarg1 is ignored.
		Psi = new IcrfPhase(psiInPhase, psiInPhaseDot, psiOutPhase, psiOutPhaseDot);
		// sarg1 is not stored, so two rows that differ only in it compare equal.
		Eps = new IcrfPhase(epsInPhase, epsInPhaseDot, epsOutPhase, epsOutPhaseDot);
	}

	@Override
	public boolean equals(Object obj)
	{
		if (obj == this)
		{
			return true;
		}

		if (!(obj instanceof IcrfPsiEps))
		{
			return false;
		}

		IcrfPsiEps other = (IcrfPsiEps) obj;
		// Equality requires both the Psi and the Eps phases to be equal. Each phase compares its
		// doubles with Double.compare.
		return (Psi == null ? other.Psi == null : Psi.equals(other.Psi))
			&& (Eps == null ? other.Eps == null : Eps.equals(other.Eps));
	}

	@Override
	public int hashCode()
	{
		// Built only from the two phases, which keeps the hash consistent with equals.
		int hash = 17;
		hash = 31 * hash + Objects.hashCode(Psi);
		hash = 31 * hash + Objects.hashCode(Eps);
		return hash;
	}
}
