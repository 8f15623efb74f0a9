package agi.foundation.celestial.icrfdata;

import agi.foundation.compatibility.annotations.Internal;

/**
 * Used to hold the computed values for fundamental arguments.
 */
@Deprecated
@Internal
public final class IcrfFundArgValues
{
	/** Mean anomaly of the Moon. */
	public double l;

	/** Mean anomaly of the Sun. */
	public double lp;

	/** Mean argument of the latitude of the Moon. */
	public double F;

	/** Mean elongation of the Moon from the Sun. */
	public double D;

	/** Mean longitude of the ascending node of the Moon. */
	public double Om;

	/** Mean longitude of Mercury. */
	public double L_Me;

	/** Mean longitude of Venus. */
	public double L_Ve;

	/** Mean longitude of the Earth. */
	public double L_E;

	/** Mean longitude of Mars. */
	public double L_Ma;

	/** Mean longitude of Jupiter. */
	public double L_J;

	/** Mean longitude of Saturn. */
	public double L_Sa;

	/** Mean longitude of Uranus. */
	public double L_U;

	/** Mean longitude of Neptune. */
	public double L_Ne;

	/** General accumulated precession in longitude. */
	public double p_A;
}
