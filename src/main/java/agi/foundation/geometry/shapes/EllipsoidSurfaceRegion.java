package agi.foundation.geometry.shapes;

import agi.foundation.compatibility.ArgumentException;
import agi.foundation.compatibility.ArgumentNullException;
import agi.foundation.coordinates.Cartographic;
import agi.foundation.geometry.IGetEllipsoidSurfaceRegion;

import javax.annotation.Nonnull;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * An area on the surface of an ellipsoid, bounded by a closed curve of geodesics, with optional
 * holes cut out of it.
 */
public class EllipsoidSurfaceRegion implements IGetEllipsoidSurfaceRegion
{
    /**
     * Initializes a region without holes.
     *
     * @param referenceSurface The ellipsoid on which the region lies.
     * @param boundaryPoints The boundary points, at least three, in order around the region.
     */
    public EllipsoidSurfaceRegion(@Nonnull Ellipsoid referenceSurface, @Nonnull Iterable<Cartographic> boundaryPoints)
    {
        this(referenceSurface, boundaryPoints, Collections.<EllipsoidSurfaceRegionHole> emptyList());
    }

    /**
     * Initializes a region with holes.
     *
     * @param referenceSurface The ellipsoid on which the region lies.
     * @param boundaryPoints The boundary points, at least three, in order around the region.
     * @param holes The holes, which must lie on the same ellipsoid.
     */
    public EllipsoidSurfaceRegion(@Nonnull Ellipsoid referenceSurface, @Nonnull Iterable<Cartographic> boundaryPoints,
                                  @Nonnull Iterable<EllipsoidSurfaceRegionHole> holes)
    {
        if (holes == null)
        {
            throw new ArgumentNullException("holes");
        }
        m_boundaryCurve = new EllipsoidSurfaceCurve(referenceSurface, boundaryPoints);
        ArrayList<EllipsoidSurfaceRegionHole> list = new ArrayList<EllipsoidSurfaceRegionHole>();
        for (EllipsoidSurfaceRegionHole hole : holes)
        {
            if (hole == null)
            {
                throw new ArgumentNullException("holes");
            }
            if (hole.getBoundaryCurve().getReferenceSurface() != referenceSurface)
            {
                throw new ArgumentException("Each hole must lie on the region's reference surface.", "holes");
            }
            list.add(hole);
        }
        m_holes = Collections.unmodifiableList(list);
    }

    /**
     * Gets the ellipsoid on which the region lies.
     */
    @Nonnull
    public final Ellipsoid getReferenceSurface()
    {
        return m_boundaryCurve.getReferenceSurface();
    }

    /**
     * Gets this region.
     */
    @Nonnull
    public final EllipsoidSurfaceRegion getEllipsoidSurfaceRegion()
    {
        return this;
    }

    /**
     * Gets the outer boundary of the region.
     */
    @Nonnull
    public final EllipsoidSurfaceCurve getBoundaryCurve()
    {
        return m_boundaryCurve;
    }

    /**
     * Gets the holes cut out of the region.
     */
    @Nonnull
    public final List<EllipsoidSurfaceRegionHole> getHoles()
    {
        return m_holes;
    }

    /**
     * Determines whether a location lies within the outer boundary, regardless of the holes.
     *
     * @param location The location (its height is ignored).
     * @return Whether the location is inside the outer boundary.
     */
    public final boolean isPointInsideRegionIgnoringHoles(@Nonnull Cartographic location)
    {
        if (location == null)
        {
            throw new ArgumentNullException("location");
        }
        return m_boundaryCurve.encloses(location);
    }

    @Nonnull
    private final EllipsoidSurfaceCurve m_boundaryCurve;
    @Nonnull
    private final List<EllipsoidSurfaceRegionHole> m_holes;
}
