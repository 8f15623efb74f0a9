package agi.foundation.propagators;

import agi.foundation.compatibility.ArgumentNullException;
import agi.foundation.time.Duration;
import agi.foundation.time.JulianDate;

import javax.annotation.Nonnull;

/**
 * Generates a pseudo-state from two sets of SGP4 elements by switching between the two element sets at the midpoint time between the two element set epochs.
 */
public class Sgp4ElementsSwitchByMidpoint extends Sgp4ElementsSwitching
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
		if (previous == null)
		{
			throw new ArgumentNullException("previous");
		}

		if (next == null)
		{
			throw new ArgumentNullException("next");
		}

		// Half the span between the epochs is added to previous's epoch. For example, epochs 10
		// hours apart switch 5 hours after previous. If next is earlier, the span is negative and
		// the result is still the midpoint.
		Duration elapsed = next.getEpoch().subtract(previous.getEpoch()).divide(2.0);
		return previous.getEpoch().add(elapsed);
	}
}
