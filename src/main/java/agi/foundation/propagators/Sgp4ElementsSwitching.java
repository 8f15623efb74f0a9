package agi.foundation.propagators;

import agi.foundation.ComponentLibrary;
import agi.foundation.time.JulianDate;

import javax.annotation.Nonnull;

/**
 * Base class for generating pseudo-states from two sets of SGP4 elements.
 */
public abstract class Sgp4ElementsSwitching
{

	/**
	 * Protected constructor.
	 */
	protected Sgp4ElementsSwitching()
	{
		// Every subclass constructor runs through here, so every switching strategy checks the
		// license when created.
		ComponentLibrary.getModels().validateLicense();
	}

	/**
	 * Gets the time at which the switch between element sets occurs.
	 *
	 * @param previous The first element set
	 * @param next The second element set
	 * @return The switch time
	 */
	@Nonnull
	public abstract JulianDate getSwitchTime(@Nonnull Sgp4Elements previous, @Nonnull Sgp4Elements next);
}
