package agi.foundation.geometry;

import agi.foundation.geometry.shapes.EllipsoidSurfaceRegion;

/**
 * Gives an {@link EllipsoidSurfaceRegion}.
 */
public interface IGetEllipsoidSurfaceRegion
{
    /**
     * Gets the surface region.
     * @return The region.
     */
    EllipsoidSurfaceRegion getEllipsoidSurfaceRegion();
}
