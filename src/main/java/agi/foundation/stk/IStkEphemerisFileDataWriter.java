package agi.foundation.stk;

import agi.foundation.compatibility.annotations.Internal;
import agi.foundation.time.JulianDate;

import java.util.Map;

/**
 * Represents a writer of x-component data to STK EphemerisTimePosVel & AttitudeTimeAngVel files
 */
@Internal
public abstract interface IStkEphemerisFileDataWriter {

    /**
     * Writes the x-component data, which is everything up until the definition of the x-dependent samples.
     * @param writer The writer.
     */
    public abstract void write(StkFileWriter writer);

    /**
     * Gets the scenario epoch.
     */
    public abstract JulianDate getScenarioEpoch();

    /**
     * Fills properties related to the data written by this class.
     * @param varParams The map to fill.
     */
    public abstract void fillProperties(Map<String, String> varParams);
}
