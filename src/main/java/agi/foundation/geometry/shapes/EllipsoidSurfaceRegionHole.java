package agi.foundation.geometry.shapes;

import agi.foundation.compatibility.ArgumentNullException;
import agi.foundation.coordinates.Cartographic;

import javax.annotation.Nonnull;

/**
 * An area cut out of an {@link EllipsoidSurfaceRegion}, bounded by a closed curve of geodesics.
 */
public class EllipsoidSurfaceRegionHole
{
    /**
     * Initializes a hole from its boundary points.
     *
     * @param referenceSurface The ellipsoid on which the hole lies.
     * @param boundaryPoints The boundary points, at least three, in order around the hole.
     */
    public EllipsoidSurfaceRegionHole(@Nonnull Ellipsoid referenceSurface, @Nonnull Iterable<Cartographic> boundaryPoints)
    {
        m_boundaryCurve = new EllipsoidSurfaceCurve(referenceSurface, boundaryPoints);
    }

    /**
     * Gets the curve that bounds the hole.
     */
    @Nonnull
    public final EllipsoidSurfaceCurve getBoundaryCurve()
    {
        return m_boundaryCurve;
    }

    /**
     * Determines whether a location lies inside the hole.
     *
     * @param location The location (its height is ignored).
     * @return Whether the location is inside the hole.
     */
    public final boolean isPointInsideRegion(@Nonnull Cartographic location)
    {
        if (location == null)
        {
            throw new ArgumentNullException("location");
        }
        return m_boundaryCurve.encloses(location);
    }

    @Nonnull
    private final EllipsoidSurfaceCurve m_boundaryCurve;
}
