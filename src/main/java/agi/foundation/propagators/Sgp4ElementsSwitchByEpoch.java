package agi.foundation.propagators;

import agi.foundation.compatibility.ArgumentNullException;
import agi.foundation.time.JulianDate;

import javax.annotation.Nonnull;

/**
 * Generates a pseudo-state from two sets of SGP4 elements by switching between the two element sets at the epoch time of the second element set.
 */
public class Sgp4ElementsSwitchByEpoch extends Sgp4ElementsSwitching
{

	/**
	 * Gets the time at which the switch between element sets occurs.
	 *
	 * @param previous The first element set
	 * @param next The second element set
	 * @return The switch time
	 */
	@Override
	@Nonnull
	public JulianDate getSwitchTime(Sgp4Elements previous, Sgp4Elements next)
	{
		if (next == null)
		{
			throw new ArgumentNullException("next");
		}

		// previous is never read here, so a null previous is accepted.
		return next.getEpoch();
	}
}
