package agi.foundation.geometry;

/**
 * A service that gives the axes orienting an object.
 */
public interface IOrientationAxesService
{
    /**
     * Gets the Axes of the object.
     * @return The Axes.
     */
    Axes getOrientationAxes();
}
