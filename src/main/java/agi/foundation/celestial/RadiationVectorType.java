package agi.foundation.celestial;

import agi.foundation.compatibility.Enumeration;

import javax.annotation.Nonnull;

/**
 Indicates how the radiation vector to a body is determined.
 */
public enum RadiationVectorType implements Enumeration {
	/** 
	 The radiation was emitted directly from, or directly scattered by, the true position of the apparent geometric center of the body at the emission time.
	 */
	TRUE_POSITION(0),

	/** 
	 The radiation was emitted from the center of the body at the "emission time" such that it would be "received" by the center of the observing body at the receive time.
	 */
	CORRECT_FOR_LIGHT_TIME_DELAY_AND_ABERRATION(1);

	/**
	 * This integer is what getFromValue maps back from, so it must stay in step with the switch
	 * cases there.
	 */
	private final int value;

	/**
	 Gets the underlying integer constant for this enumeration value.

	 @return The underlying integer constant for this enumeration value.
	 */
	public int getValue() {
		return value;
	}

	private RadiationVectorType(final int value) {
		this.value = value;
	}

	/** 
	 Returns the  {@link RadiationVectorType} from the specified numeric value.
	 
	 @param value The numeric value.
	 @return The  {@link RadiationVectorType} corresponding to the specified numeric value.
	*/
	@Nonnull
	public static RadiationVectorType getFromValue(final int value) {
		// Only 0 and 1 are mapped. Any other integer throws IllegalArgumentException rather than
		// returning a fallback.
		switch (value) {
			case 0: return TRUE_POSITION;
			case 1: return CORRECT_FOR_LIGHT_TIME_DELAY_AND_ABERRATION;
			default: throw new IllegalArgumentException("Undefined enum value.");
		}
	}

	/** 
	 Returns the  {@link RadiationVectorType} for the default value of this type.
	 
	 @return The default value of this type.
	*/
	@Nonnull
	public static RadiationVectorType getDefault() {
		// The default is the constant whose value is 0.
		return TRUE_POSITION;
	}
}
