package agi.foundation.propagators;

import agi.foundation.compatibility.Enumeration;

import javax.annotation.Nonnull;

/**
 * Specifies the ascent profile used by a simple ascent propagator.
 */
public enum SimpleAscentPropagatorAscentType implements Enumeration
{

	/**
	 * Enables the propagator to compute an elliptical ascent profile using polynomial
	 * expressions that are cubic in time.
	 */
	ELLIPSE_CUBIC(0),
	/**
	 * Elliptical Quartic: Enables the propagator to compute an elliptical ascent profile
	 * using polynomial expressions that are quartic in time.
	 */
	ELLIPSE_QUARTIC(1);

	/**
	 * The stored integer is the one getValue returns and getFromValue accepts.
	 */
	SimpleAscentPropagatorAscentType(final int value)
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
    public static SimpleAscentPropagatorAscentType getFromValue(int value)
	{
		// This is the inverse of getValue. Only 0 and 1 are defined, and any other value throws
		// IllegalArgumentException.
		switch (value)
		{
			case 0:
				return ELLIPSE_CUBIC;
			case 1:
				return ELLIPSE_QUARTIC;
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
    public static SimpleAscentPropagatorAscentType getDefault()
	{
		// The default is the cubic profile, the member whose value is 0.
		return ELLIPSE_CUBIC;
	}
}
