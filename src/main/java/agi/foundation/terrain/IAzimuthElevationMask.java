package agi.foundation.terrain;

import agi.foundation.celestial.CentralBody;
import agi.foundation.coordinates.Cartographic;

import javax.annotation.Nonnull;

/**
 * A mask is a sequence of per-azimuth masks tied to a position on a central body.
 */
public interface IAzimuthElevationMask extends Iterable<ElevationMask> {
    /**
     * Determines the maximum angle from this mask's position to obscure beyond the specified azimuth and range.
     * 
     * 
     * @param azimuth
     *        An angle in horizontal space relative to local north.
     * @param range
     *        A range in meters from this mask's location to the intended target.
     * @return An elevation angle, in radians, such that a target at the given azimuth and range would be obscured when above this angle.
     */
    double getMaximumObscuredElevation(double azimuth, double range);
    
    /**
     * This is the position around which the azimuths and ranges are measured.
     */
    @Nonnull
    Cartographic getPosition();

    /**
     * Gets the central body on which this mask is.
     * 
     * @return The central body
     */
    CentralBody getCentralBody();
}
