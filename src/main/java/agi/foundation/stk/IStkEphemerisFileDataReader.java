package agi.foundation.stk;

import agi.foundation.compatibility.annotations.Internal;

/**
 * Represents a reader of data encoded in STK EphemerisTimePosVel & AttitudeTimeAngVel files
 */
@Internal
public abstract interface IStkEphemerisFileDataReader {

    /**
     * Reads the provided data.
     * @param pairs The highly context-specific data for the block.
     */
    public abstract void read(String pairs);
}
