/*
 * Declares a service whose single method, getMask, supplies an IAzimuthElevationMask.
 */
package agi.foundation.terrain;

public interface IAzimuthElevationMaskService {
    IAzimuthElevationMask getMask();
}
