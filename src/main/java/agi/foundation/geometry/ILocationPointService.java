package agi.foundation.geometry;

/**
 * A service that gives the point locating an object.
 */
public interface ILocationPointService
{
    /**
     * Gets the Point of the object.
     * @return The Point.
     */
    Point getLocationPoint();
}
