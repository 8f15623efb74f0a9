package agi.foundation.geometry.shapes;

import agi.foundation.compatibility.ArgumentException;
import agi.foundation.compatibility.ArgumentNullException;
import agi.foundation.coordinates.Cartesian;
import agi.foundation.coordinates.Cartographic;

import javax.annotation.Nonnull;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A closed curve on the surface of an ellipsoid of revolution, made of the geodesics between
 * consecutive boundary points (the last point joins back to the first).
 */
public final class EllipsoidSurfaceCurve
{
    /**
     * Initializes the curve from its boundary points (heights are ignored).
     *
     * @param referenceSurface The ellipsoid on which the curve lies.
     * @param points The boundary points, at least three, in order around the curve.
     */
    EllipsoidSurfaceCurve(@Nonnull Ellipsoid referenceSurface, @Nonnull Iterable<Cartographic> points)
    {
        if (referenceSurface == null)
        {
            throw new ArgumentNullException("referenceSurface");
        }
        if (points == null)
        {
            throw new ArgumentNullException("points");
        }
        m_referenceSurface = referenceSurface;
        ArrayList<Cartographic> list = new ArrayList<Cartographic>();
        for (Cartographic point : points)
        {
            Cartographic surfacePoint = new Cartographic(point.getLongitude(), point.getLatitude(), 0.0);
            // A repeated closing point adds nothing.
            if (list.isEmpty() || !sameLocation(list.get(list.size() - 1), surfacePoint))
            {
                list.add(surfacePoint);
            }
        }
        if (list.size() > 1 && sameLocation(list.get(0), list.get(list.size() - 1)))
        {
            list.remove(list.size() - 1);
        }
        if (list.size() < 3)
        {
            throw new ArgumentException("A closed surface curve needs at least three distinct points.", "points");
        }
        m_points = Collections.unmodifiableList(list);
        m_segments = new ArrayList<EllipsoidGeodesic>(list.size());
        m_normals = new double[list.size()][];
        for (int i = 0; i < list.size(); i++)
        {
            m_segments.add(new EllipsoidGeodesic(referenceSurface, list.get(i), list.get((i + 1) % list.size())));
            m_normals[i] = normal(list.get(i));
        }
        double[] sum = new double[3];
        for (double[] n : m_normals)
        {
            sum[0] += n[0];
            sum[1] += n[1];
            sum[2] += n[2];
        }
        double magnitude = Math.sqrt(sum[0] * sum[0] + sum[1] * sum[1] + sum[2] * sum[2]);
        for (double[] n : m_normals)
        {
            if (!(magnitude > 0.0) || (n[0] * sum[0] + n[1] * sum[1] + n[2] * sum[2]) / magnitude <= 1e-9)
            {
                throw new ArgumentException("The points must lie within a hemisphere about their mean direction.", "points");
            }
        }
        m_center = new double[] { sum[0] / magnitude, sum[1] / magnitude, sum[2] / magnitude };
    }

    /**
     * Gets the ellipsoid on which the curve lies.
     */
    @Nonnull
    public Ellipsoid getReferenceSurface()
    {
        return m_referenceSurface;
    }

    /**
     * Finds the point on the curve nearest to a location.
     *
     * @param location The location (its height is ignored).
     * @return The nearest point on the curve, with zero height.
     */
    @Nonnull
    public Cartographic findClosestPointOnCurve(@Nonnull Cartographic location)
    {
        if (location == null)
        {
            throw new ArgumentNullException("location");
        }
        Cartesian target = m_referenceSurface.cartographicToCartesian(location.getLongitude(), location.getLatitude());
        Cartesian best = null;
        double bestDistance = Double.POSITIVE_INFINITY;
        for (EllipsoidGeodesic segment : m_segments)
        {
            Cartesian candidate = closestOnSegment(segment, target);
            double distance = candidate.subtract(target).getMagnitudeSquared();
            if (distance < bestDistance)
            {
                bestDistance = distance;
                best = candidate;
            }
        }
        Cartographic result = m_referenceSurface.cartesianToCartographic(best);
        return new Cartographic(result.getLongitude(), result.getLatitude(), 0.0);
    }

    /**
     * Determines whether a location lies inside the curve. The boundary points are taken as
     * directions of surface normals joined by great-circle arcs; these are straight lines in a
     * gnomonic projection centered on the mean direction of the points, where a crossing-number
     * test decides. The inside is the part of the surface on the side of that mean direction.
     */
    boolean encloses(@Nonnull Cartographic location)
    {
        double[] p = normal(location);
        double[] center = m_center;
        double pc = p[0] * center[0] + p[1] * center[1] + p[2] * center[2];
        if (pc <= 0.0)
        {
            return false;
        }
        // Basis of the projection plane.
        double[] u = perpendicular(center);
        double[] w = { center[1] * u[2] - center[2] * u[1], center[2] * u[0] - center[0] * u[2], center[0] * u[1] - center[1] * u[0] };
        double px = (p[0] * u[0] + p[1] * u[1] + p[2] * u[2]) / pc;
        double py = (p[0] * w[0] + p[1] * w[1] + p[2] * w[2]) / pc;
        int count = m_normals.length;
        boolean inside = false;
        for (int i = 0, j = count - 1; i < count; j = i++)
        {
            double[] vi = m_normals[i];
            double[] vj = m_normals[j];
            double ci = vi[0] * center[0] + vi[1] * center[1] + vi[2] * center[2];
            double cj = vj[0] * center[0] + vj[1] * center[1] + vj[2] * center[2];
            double xi = (vi[0] * u[0] + vi[1] * u[1] + vi[2] * u[2]) / ci;
            double yi = (vi[0] * w[0] + vi[1] * w[1] + vi[2] * w[2]) / ci;
            double xj = (vj[0] * u[0] + vj[1] * u[1] + vj[2] * u[2]) / cj;
            double yj = (vj[0] * w[0] + vj[1] * w[1] + vj[2] * w[2]) / cj;
            if ((yi > py) != (yj > py) && px < (xj - xi) * (py - yi) / (yj - yi) + xi)
            {
                inside = !inside;
            }
        }
        return inside;
    }

    @Nonnull
    private Cartesian closestOnSegment(@Nonnull EllipsoidGeodesic segment, @Nonnull Cartesian target)
    {
        double length = segment.getSurfaceDistance();
        if (length == 0.0)
        {
            return segment.surfaceMotion(0.0);
        }
        // Coarse sampling picks the bracket, and a golden-section search refines it.
        final int samples = 16;
        int bestIndex = 0;
        double bestValue = Double.POSITIVE_INFINITY;
        for (int i = 0; i <= samples; i++)
        {
            double value = segment.surfaceMotion(length * i / samples).subtract(target).getMagnitudeSquared();
            if (value < bestValue)
            {
                bestValue = value;
                bestIndex = i;
            }
        }
        double lo = length * Math.max(0, bestIndex - 1) / samples;
        double hi = length * Math.min(samples, bestIndex + 1) / samples;
        final double ratio = 0.5 * (Math.sqrt(5.0) - 1.0);
        double x1 = hi - ratio * (hi - lo);
        double x2 = lo + ratio * (hi - lo);
        double f1 = segment.surfaceMotion(x1).subtract(target).getMagnitudeSquared();
        double f2 = segment.surfaceMotion(x2).subtract(target).getMagnitudeSquared();
        while (hi - lo > 1e-4)
        {
            if (f1 <= f2)
            {
                hi = x2;
                x2 = x1;
                f2 = f1;
                x1 = hi - ratio * (hi - lo);
                f1 = segment.surfaceMotion(x1).subtract(target).getMagnitudeSquared();
            }
            else
            {
                lo = x1;
                x1 = x2;
                f1 = f2;
                x2 = lo + ratio * (hi - lo);
                f2 = segment.surfaceMotion(x2).subtract(target).getMagnitudeSquared();
            }
        }
        return segment.surfaceMotion(0.5 * (lo + hi));
    }

    @Nonnull
    private static double[] perpendicular(@Nonnull double[] v)
    {
        // Cross with the coordinate axis least aligned with v.
        double ax = Math.abs(v[0]);
        double ay = Math.abs(v[1]);
        double az = Math.abs(v[2]);
        double[] axis = ax <= ay && ax <= az ? new double[] { 1, 0, 0 } : (ay <= az ? new double[] { 0, 1, 0 } : new double[] { 0, 0, 1 });
        double[] c = { v[1] * axis[2] - v[2] * axis[1], v[2] * axis[0] - v[0] * axis[2], v[0] * axis[1] - v[1] * axis[0] };
        double m = Math.sqrt(c[0] * c[0] + c[1] * c[1] + c[2] * c[2]);
        return new double[] { c[0] / m, c[1] / m, c[2] / m };
    }

    @Nonnull
    private static double[] normal(@Nonnull Cartographic location)
    {
        double cosLat = Math.cos(location.getLatitude());
        return new double[] { cosLat * Math.cos(location.getLongitude()),
                              cosLat * Math.sin(location.getLongitude()),
                              Math.sin(location.getLatitude()) };
    }

    private static boolean sameLocation(@Nonnull Cartographic a, @Nonnull Cartographic b)
    {
        return a.getLatitude() == b.getLatitude()
               && (a.getLongitude() == b.getLongitude() || Math.abs(a.getLatitude()) == Math.PI / 2.0);
    }

    @Nonnull
    private final Ellipsoid m_referenceSurface;
    @Nonnull
    private final List<Cartographic> m_points;
    @Nonnull
    private final List<EllipsoidGeodesic> m_segments;
    @Nonnull
    private final double[][] m_normals;
    @Nonnull
    private final double[] m_center;
}
