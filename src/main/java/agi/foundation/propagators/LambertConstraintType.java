package agi.foundation.propagators;

import agi.foundation.compatibility.Enumeration;
import agi.foundation.compatibility.annotations.Internal;

@Internal
public enum LambertConstraintType implements Enumeration {
	/**
	 * These integer values are what getValue returns and getFromValue accepts. Renumbering breaks
	 * that round trip.
	 */
	MINIMUM_ENERGY_TRANSFER_ORBIT(0),
	
	MINIMUM_ECCENTRICITY_TRANSFER_ORBIT(1),
	
	FIXED_TRANSFER_DURATION(2);
	
    /**
     * Gets the integral value corresponding to the given enumeration
     * member.
     */
    public int getValue() {
    	return value;
    }
    
    /**
     * Gets the member corresponding to the given integral value.
     */
    public static LambertConstraintType getFromValue(int value) {
    	switch (value) {
    		case 0: 
    			return MINIMUM_ENERGY_TRANSFER_ORBIT;
    		case 1: 
    			return MINIMUM_ECCENTRICITY_TRANSFER_ORBIT;
    		case 2: 
    			return FIXED_TRANSFER_DURATION;
    	}
    	// Any value other than 0, 1 or 2 is rejected.
    	throw new IllegalArgumentException("Undefined enum value.");
    }
    
    /**
     * Gets the default member for this enumeration.
     */
    public static LambertConstraintType getDefault() {
    	return MINIMUM_ENERGY_TRANSFER_ORBIT;
    }
    
    private LambertConstraintType(int value) {
    	this.value = value;
    }
    
    private final int value;
}
