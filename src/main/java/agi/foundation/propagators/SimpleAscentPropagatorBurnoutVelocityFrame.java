package agi.foundation.propagators;

import agi.foundation.compatibility.Enumeration;

import javax.annotation.Nonnull;

/**
 * Specifies the frame of the velocity vector provided to the propagator when burnout conditions are defined.
 */
public enum SimpleAscentPropagatorBurnoutVelocityFrame implements Enumeration
{

	/**
	 * Enables the velocity vector to be defined in the fixed frame, which is Earth-centered,
	 * Earth-fixed with the X-Axis to the Prime Meridian and the Z-Axis to the north pole.
	 */
	FIXED_FRAME(0),
	/**
	 * Enables the velocity vector to be defined in the inertial frame, which is Earth-centered
	 * with the X-Axis towards the vernal equinox.
	 */
	INERTIAL_FRAME(1);

	/**
	 * The stored integer is the one getValue returns and getFromValue accepts.
	 */
	SimpleAscentPropagatorBurnoutVelocityFrame(final int value)
	{
		this.value = value;
	}

	/**
	 * The integer value of this instance of the enumeration.
	 *
	 * @return the integer value
	 */
	public int getValue()
	{
		return this.value;
	}

	/**
	 * Gets the enumeration item based on the value.
	 *
	 * @param value the integer value of the enum
	 * @return the enumeration
	 */
    @Nonnull
    public static SimpleAscentPropagatorBurnoutVelocityFrame getFromValue(int value)
	{
		// This is the inverse of getValue. Only 0 and 1 are defined, and any other integer throws
		// IllegalArgumentException.
		switch (value)
		{
			case 0:
				return FIXED_FRAME;
			case 1:
				return INERTIAL_FRAME;
			default:
				{
					throw new IllegalArgumentException("Undefined enum value.");
				}
		}
	}

	private final int value;

	/**
	 * Enumeration default value.
	 */
    @Nonnull
    public static SimpleAscentPropagatorBurnoutVelocityFrame getDefault()
	{
		// The default is the fixed frame, the member whose value is 0, not the inertial frame.
		return FIXED_FRAME;
	}
}
