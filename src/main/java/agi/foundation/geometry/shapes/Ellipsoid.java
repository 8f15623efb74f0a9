package agi.foundation.geometry.shapes;

import agi.foundation.Motion1;
import agi.foundation.Motion2;
import agi.foundation.compatibility.ArgumentNullException;
import agi.foundation.compatibility.ArgumentOutOfRangeException;
import agi.foundation.coordinates.AxisIndicator;
import agi.foundation.coordinates.Cartesian;
import agi.foundation.coordinates.Cartographic;
import agi.foundation.coordinates.UnitCartesian;
import agi.foundation.coordinates.UnitQuaternion;
import agi.foundation.geometry.AxesUpEastNorth;
import agi.foundation.infrastructure.HashCode;
import agi.foundation.infrastructure.IEquatableDefinition;

import javax.annotation.Nonnull;

/**
 * An ellipsoid centered at the origin, with its semiaxes along the x, y and z axes.
 * Cartographic coordinates are geodetic: longitude and latitude give the direction of the
 * surface normal, and height is measured along that normal.
 */
public class Ellipsoid implements IEquatableDefinition
{
    /**
     * Initializes a sphere with the given radius.
     *
     * @param radius The radius of the sphere, in meters.
     */
    public Ellipsoid(double radius)
    {
        this(radius, radius, radius);
    }

    /**
     * Initializes an ellipsoid of revolution.
     *
     * @param equatorialRadius The radius of the circle perpendicular to the axis of symmetry.
     * @param polarRadius The semiaxis length along the axis of symmetry.
     * @param axisOfSymmetry The axis about which the ellipsoid is symmetric.
     */
    public Ellipsoid(double equatorialRadius, double polarRadius, @Nonnull AxisIndicator axisOfSymmetry)
    {
        this(axisOfSymmetry == AxisIndicator.FIRST ? polarRadius : equatorialRadius,
             axisOfSymmetry == AxisIndicator.SECOND ? polarRadius : equatorialRadius,
             axisOfSymmetry == AxisIndicator.THIRD ? polarRadius : equatorialRadius);
        if (axisOfSymmetry == null)
        {
            throw new ArgumentNullException("axisOfSymmetry");
        }
    }

    private Ellipsoid(double x, double y, double z)
    {
        if (!(x > 0.0) || Double.isInfinite(x))
        {
            throw new ArgumentOutOfRangeException("x");
        }
        if (!(y > 0.0) || Double.isInfinite(y))
        {
            throw new ArgumentOutOfRangeException("y");
        }
        if (!(z > 0.0) || Double.isInfinite(z))
        {
            throw new ArgumentOutOfRangeException("z");
        }
        m_axes = new double[] { x, y, z };
        m_axesSquared = new double[] { x * x, y * y, z * z };
        m_semimajor = Math.max(x, Math.max(y, z));
        m_semiminor = Math.min(x, Math.min(y, z));
        if (x == y && y == z)
        {
            m_type = EllipsoidType.SPHERE;
        }
        else if (x == y || y == z || x == z)
        {
            // The two equal axes span the equator; the third is the axis of symmetry.
            double polar = x == y ? z : (y == z ? x : y);
            double equatorial = x == y ? x : (y == z ? y : x);
            m_type = polar < equatorial ? EllipsoidType.OBLATE_SPHEROID : EllipsoidType.PROLATE_SPHEROID;
        }
        else
        {
            m_type = EllipsoidType.TRIAXIAL_ELLIPSOID;
        }
    }

    /**
     * Gets the lengths of the semiaxes along x, y and z.
     */
    @Nonnull
    public final Cartesian getSemiaxisLengths()
    {
        return new Cartesian(m_axes[0], m_axes[1], m_axes[2]);
    }

    /**
     * Gets the length of the longest semiaxis.
     */
    public final double getSemimajorAxisLength()
    {
        return m_semimajor;
    }

    /**
     * Gets the length of the shortest semiaxis.
     */
    public final double getSemiminorAxisLength()
    {
        return m_semiminor;
    }

    /**
     * Gets the kind of ellipsoid this is (sphere, spheroid or triaxial).
     */
    @Nonnull
    public final EllipsoidType getEllipsoidType()
    {
        return m_type;
    }

    /**
     * Gets the geodetic surface normal for a longitude and latitude (the height is ignored).
     *
     * @param cartographic The location.
     * @return The unit normal.
     */
    @Nonnull
    public static UnitCartesian surfaceNormal(@Nonnull Cartographic cartographic)
    {
        double cosLat = Math.cos(cartographic.getLatitude());
        return new UnitCartesian(cosLat * Math.cos(cartographic.getLongitude()),
                                 cosLat * Math.sin(cartographic.getLongitude()),
                                 Math.sin(cartographic.getLatitude()));
    }

    /**
     * Converts a longitude and latitude on the surface to the Cartesian surface point.
     *
     * @param longitude The longitude, in radians.
     * @param latitude The geodetic latitude, in radians.
     * @return The point on the surface.
     */
    @Nonnull
    public final Cartesian cartographicToCartesian(double longitude, double latitude)
    {
        return cartographicToCartesian(new Cartographic(longitude, latitude, 0.0));
    }

    /**
     * Converts a cartographic location to Cartesian coordinates.
     *
     * @param cartographic The location (longitude, geodetic latitude, height).
     * @return The Cartesian position.
     */
    @Nonnull
    public final Cartesian cartographicToCartesian(@Nonnull Cartographic cartographic)
    {
        double cosLat = Math.cos(cartographic.getLatitude());
        double[] n = { cosLat * Math.cos(cartographic.getLongitude()),
                       cosLat * Math.sin(cartographic.getLongitude()),
                       Math.sin(cartographic.getLatitude()) };
        double d = Math.sqrt(m_axesSquared[0] * n[0] * n[0] + m_axesSquared[1] * n[1] * n[1] + m_axesSquared[2] * n[2] * n[2]);
        double h = cartographic.getHeight();
        return new Cartesian(m_axesSquared[0] * n[0] / d + h * n[0],
                             m_axesSquared[1] * n[1] / d + h * n[1],
                             m_axesSquared[2] * n[2] / d + h * n[2]);
    }

    /**
     * Converts a cartographic motion to a Cartesian motion.
     *
     * @param cartographic The location and its derivatives.
     * @param order The number of derivatives to compute.
     * @return The Cartesian position and derivatives, up to the lesser of {@code order} and the
     * order of {@code cartographic}.
     */
    @Nonnull
    public final Motion1<Cartesian> cartographicToCartesian(@Nonnull Motion1<Cartographic> cartographic, int order)
    {
        if (cartographic == null)
        {
            throw new ArgumentNullException("cartographic");
        }
        int n = Math.max(0, Math.min(order, cartographic.getOrder()));
        Series[] input = new Series[3];
        for (int i = 0; i < 3; i++)
        {
            input[i] = new Series(n);
        }
        for (int k = 0; k <= n; k++)
        {
            Cartographic c = cartographic.get(k);
            double scale = 1.0 / factorial(k);
            input[0].c[k] = c.getLongitude() * scale;
            input[1].c[k] = c.getLatitude() * scale;
            input[2].c[k] = c.getHeight() * scale;
        }
        return toCartesianMotion(forward(input[0], input[1], input[2]), n);
    }

    /**
     * Converts a Cartesian position to cartographic coordinates.
     *
     * @param cartesian The position.
     * @return The longitude, geodetic latitude and height above the surface.
     */
    @Nonnull
    public final Cartographic cartesianToCartographic(@Nonnull Cartesian cartesian)
    {
        double[] p = { cartesian.getX(), cartesian.getY(), cartesian.getZ() };
        double[] q = nearestSurfacePoint(p);
        double[] g = { q[0] / m_axesSquared[0], q[1] / m_axesSquared[1], q[2] / m_axesSquared[2] };
        double gm = Math.sqrt(g[0] * g[0] + g[1] * g[1] + g[2] * g[2]);
        double nx = g[0] / gm;
        double ny = g[1] / gm;
        double nz = g[2] / gm;
        double longitude = Math.atan2(ny, nx);
        double latitude = Math.atan2(nz, Math.sqrt(nx * nx + ny * ny));
        double height = (p[0] - q[0]) * nx + (p[1] - q[1]) * ny + (p[2] - q[2]) * nz;
        return new Cartographic(longitude, latitude, height);
    }

    /**
     * Converts a Cartesian motion to a cartographic motion.
     *
     * @param cartesian The position and its derivatives.
     * @param order The number of derivatives to compute.
     * @return The cartographic location and derivatives, up to the lesser of {@code order} and
     * the order of {@code cartesian}.
     */
    @Nonnull
    public final Motion1<Cartographic> cartesianToCartographic(@Nonnull Motion1<Cartesian> cartesian, int order)
    {
        if (cartesian == null)
        {
            throw new ArgumentNullException("cartesian");
        }
        int n = Math.max(0, Math.min(order, cartesian.getOrder()));
        Series[] cartographic = inverse(cartesian, n);
        Cartographic[] values = new Cartographic[n + 1];
        for (int k = 0; k <= n; k++)
        {
            double scale = factorial(k);
            values[k] = new Cartographic(cartographic[0].c[k] * scale, cartographic[1].c[k] * scale, cartographic[2].c[k] * scale);
        }
        return new Motion1<Cartographic>(values);
    }

    /**
     * Gets the point on the surface beneath (or above) a position, along the geodetic normal.
     *
     * @param position The position.
     * @return The surface point.
     */
    @Nonnull
    public final Cartesian surfaceProjection(@Nonnull Cartesian position)
    {
        double[] q = nearestSurfacePoint(new double[] { position.getX(), position.getY(), position.getZ() });
        return new Cartesian(q[0], q[1], q[2]);
    }

    /**
     * Gets the point on the surface at the longitude and latitude of a cartographic location
     * (its height is ignored).
     *
     * @param position The location.
     * @return The surface point.
     */
    @Nonnull
    public final Cartesian surfaceProjection(@Nonnull Cartographic position)
    {
        return cartographicToCartesian(position.getLongitude(), position.getLatitude());
    }

    /**
     * Gets the motion of the surface point beneath a moving position.
     *
     * @param position The position and its derivatives.
     * @param order The number of derivatives to compute.
     * @return The surface point and its derivatives.
     */
    @Nonnull
    public final Motion1<Cartesian> surfaceProjection(@Nonnull Motion1<Cartesian> position, int order)
    {
        if (position == null)
        {
            throw new ArgumentNullException("position");
        }
        int n = Math.max(0, Math.min(order, position.getOrder()));
        Series[] cartographic = inverse(position, n);
        return toCartesianMotion(forward(cartographic[0], cartographic[1], new Series(n)), n);
    }

    /**
     * Gets the surface normal of the ellipsoid at a surface point (the normalized gradient of the
     * ellipsoid's implicit equation at the given point).
     *
     * @param surfacePoint The point on the surface.
     * @return The outward unit normal.
     */
    @Nonnull
    public final UnitCartesian surfaceNormalMotion(@Nonnull Cartesian surfacePoint)
    {
        return new UnitCartesian(surfacePoint.getX() / m_axesSquared[0],
                                 surfacePoint.getY() / m_axesSquared[1],
                                 surfacePoint.getZ() / m_axesSquared[2]);
    }

    /**
     * Gets the motion of the surface normal at a moving surface point.
     *
     * @param surfacePoint The surface point and its derivatives.
     * @param order The number of derivatives to compute.
     * @return The unit normal and its derivatives.
     */
    @Nonnull
    public final Motion2<UnitCartesian, Cartesian> surfaceNormalMotion(@Nonnull Motion1<Cartesian> surfacePoint, int order)
    {
        if (surfacePoint == null)
        {
            throw new ArgumentNullException("surfacePoint");
        }
        int n = Math.max(0, Math.min(order, surfacePoint.getOrder()));
        Series[] g = new Series[3];
        for (int i = 0; i < 3; i++)
        {
            g[i] = new Series(n);
        }
        for (int k = 0; k <= n; k++)
        {
            Cartesian c = surfacePoint.get(k);
            double scale = 1.0 / factorial(k);
            g[0].c[k] = c.getX() * scale / m_axesSquared[0];
            g[1].c[k] = c.getY() * scale / m_axesSquared[1];
            g[2].c[k] = c.getZ() * scale / m_axesSquared[2];
        }
        Series inverseMagnitude = g[0].multiply(g[0]).add(g[1].multiply(g[1])).add(g[2].multiply(g[2])).sqrt().reciprocal();
        Series[] unit = { g[0].multiply(inverseMagnitude), g[1].multiply(inverseMagnitude), g[2].multiply(inverseMagnitude) };
        Cartesian[] derivatives = new Cartesian[n];
        for (int k = 1; k <= n; k++)
        {
            double scale = factorial(k);
            derivatives[k - 1] = new Cartesian(unit[0].c[k] * scale, unit[1].c[k] * scale, unit[2].c[k] * scale);
        }
        UnitCartesian value = new UnitCartesian(unit[0].c[0], unit[1].c[0], unit[2].c[0]);
        return new Motion2<UnitCartesian, Cartesian>(value, derivatives);
    }

    /**
     * Gets the rotation from this ellipsoid's axes to the up-east-north axes at a position.
     *
     * @param position The position.
     * @return The rotation.
     */
    @Nonnull
    public final UnitQuaternion upEastNorthTransformation(@Nonnull Cartesian position)
    {
        return AxesUpEastNorth.computeFixedToUpEastNorthRotation(this, position);
    }

    /**
     * Finds where a line meets the surface.
     *
     * @param origin A point on the line.
     * @param direction The direction of the line.
     * @return The signed distances from {@code origin} along {@code direction} to the
     * intersections, in increasing order: none, one (tangent line) or two.
     */
    @Nonnull
    public final double[] intersections(@Nonnull Cartesian origin, @Nonnull UnitCartesian direction)
    {
        double[] o = { origin.getX(), origin.getY(), origin.getZ() };
        double[] d = { direction.getX(), direction.getY(), direction.getZ() };
        double a = 0.0;
        double b = 0.0;
        double c = -1.0;
        for (int i = 0; i < 3; i++)
        {
            a += d[i] * d[i] / m_axesSquared[i];
            b += o[i] * d[i] / m_axesSquared[i];
            c += o[i] * o[i] / m_axesSquared[i];
        }
        double discriminant = b * b - a * c;
        if (discriminant < 0.0 || a == 0.0)
        {
            return new double[0];
        }
        if (discriminant == 0.0)
        {
            return new double[] { -b / a };
        }
        double q = -(b + Math.copySign(Math.sqrt(discriminant), b));
        double s1 = q / a;
        double s2 = q != 0.0 ? c / q : -s1;
        return s1 < s2 ? new double[] { s1, s2 } : new double[] { s2, s1 };
    }

    /**
     * Gets the least height above the surface of any point on the segment between two positions.
     * A negative value means the segment passes beneath the surface.
     *
     * @param first One end of the segment.
     * @param second The other end of the segment.
     * @return The grazing altitude, in meters.
     */
    public final double grazingAltitude(@Nonnull Cartesian first, @Nonnull Cartesian second)
    {
        // The signed height is a convex function along a line (it is the signed distance to a
        // convex body), so a golden-section search finds its minimum over the segment.
        Cartesian delta = second.subtract(first);
        double lo = 0.0;
        double hi = 1.0;
        final double ratio = 0.5 * (Math.sqrt(5.0) - 1.0);
        double x1 = hi - ratio * (hi - lo);
        double x2 = lo + ratio * (hi - lo);
        double f1 = heightAt(first, delta, x1);
        double f2 = heightAt(first, delta, x2);
        double tolerance = 1e-4 / Math.max(1.0, delta.getMagnitude());
        while (hi - lo > tolerance)
        {
            if (f1 <= f2)
            {
                hi = x2;
                x2 = x1;
                f2 = f1;
                x1 = hi - ratio * (hi - lo);
                f1 = heightAt(first, delta, x1);
            }
            else
            {
                lo = x1;
                x1 = x2;
                f1 = f2;
                x2 = lo + ratio * (hi - lo);
                f2 = heightAt(first, delta, x2);
            }
        }
        double best = Math.min(f1, f2);
        best = Math.min(best, heightAt(first, delta, 0.0));
        return Math.min(best, heightAt(first, delta, 1.0));
    }

    /**
     * Gets the points on the surface where lines from a point, lying in a given plane through
     * that point, touch the ellipsoid.
     *
     * @param point The point from which the tangent lines start.
     * @param planeNormal The normal of the plane that contains the point and the tangent lines.
     * @return The two tangent points, or an empty array if the point is not outside the surface
     * or the plane misses the ellipsoid.
     */
    @Nonnull
    public final Cartesian[] tangents(@Nonnull Cartesian point, @Nonnull UnitCartesian planeNormal)
    {
        double[] p = { point.getX(), point.getY(), point.getZ() };
        double[] n = { planeNormal.getX(), planeNormal.getY(), planeNormal.getZ() };
        // The tangent points lie on the polar plane of the point, g . X = 1.
        double[] g = { p[0] / m_axesSquared[0], p[1] / m_axesSquared[1], p[2] / m_axesSquared[2] };
        double c1 = dot(n, p);
        double c2 = 1.0;
        double nn = dot(n, n);
        double gg = dot(g, g);
        double ng = dot(n, g);
        double det = nn * gg - ng * ng;
        if (det <= 0.0 || dot(p, g) <= 1.0)
        {
            return new Cartesian[0];
        }
        double alpha = (c1 * gg - c2 * ng) / det;
        double beta = (c2 * nn - c1 * ng) / det;
        double[] x0 = { alpha * n[0] + beta * g[0], alpha * n[1] + beta * g[1], alpha * n[2] + beta * g[2] };
        double[] d = { n[1] * g[2] - n[2] * g[1], n[2] * g[0] - n[0] * g[2], n[0] * g[1] - n[1] * g[0] };
        double a = 0.0;
        double b = 0.0;
        double c = -1.0;
        for (int i = 0; i < 3; i++)
        {
            a += d[i] * d[i] / m_axesSquared[i];
            b += x0[i] * d[i] / m_axesSquared[i];
            c += x0[i] * x0[i] / m_axesSquared[i];
        }
        double discriminant = b * b - a * c;
        if (a == 0.0 || discriminant < 0.0)
        {
            return new Cartesian[0];
        }
        double root = Math.sqrt(discriminant);
        double s1 = (-b - root) / a;
        double s2 = (-b + root) / a;
        return new Cartesian[] {
                new Cartesian(x0[0] + s1 * d[0], x0[1] + s1 * d[1], x0[2] + s1 * d[2]),
                new Cartesian(x0[0] + s2 * d[0], x0[1] + s2 * d[1], x0[2] + s2 * d[2])
        };
    }

    /**
     * Gets the length of the shortest path along the surface between two locations (their
     * heights are ignored). Requires an ellipsoid of revolution about the z axis.
     *
     * @param start The first location.
     * @param end The second location.
     * @return The geodesic distance, in meters.
     */
    public final double surfaceDistance(@Nonnull Cartographic start, @Nonnull Cartographic end)
    {
        return new EllipsoidGeodesic(this, start, end).getSurfaceDistance();
    }

    /**
     * Determines whether a position is at the center of the ellipsoid.
     *
     * @param position The position.
     * @return Whether the position is at the center.
     */
    public final boolean isAtCenter(@Nonnull Cartesian position)
    {
        return position.getMagnitude() <= CenterTolerance * m_semimajor;
    }

    /**
     * Determines whether a position is on the surface, to within a small tolerance.
     *
     * @param position The position.
     * @return Whether the position is on the surface.
     */
    public final boolean isAtSurface(@Nonnull Cartesian position)
    {
        return Math.abs(scaledRadiusSquared(position) - 1.0) <= SurfaceTolerance;
    }

    /**
     * Determines whether a position is on or inside the surface.
     *
     * @param position The position.
     * @return Whether the position is on or inside the surface.
     */
    public final boolean isAtOrBeneathSurface(@Nonnull Cartesian position)
    {
        return scaledRadiusSquared(position) <= 1.0 + SurfaceTolerance;
    }

    /**
     * Determines whether another object is an ellipsoid with the same semiaxes.
     *
     * @param other The other object.
     * @return Whether the two define the same ellipsoid.
     */
    public final boolean isSameDefinition(Object other)
    {
        if (this == other)
        {
            return true;
        }
        if (!(other instanceof Ellipsoid))
        {
            return false;
        }
        Ellipsoid that = (Ellipsoid) other;
        return m_axes[0] == that.m_axes[0] && m_axes[1] == that.m_axes[1] && m_axes[2] == that.m_axes[2];
    }

    /**
     * Gets a hash code consistent with {@link #isSameDefinition(Object)}.
     */
    public final int getDefinitionHashCode()
    {
        return HashCode.combine(HashCode.getHashCode(m_axes[0]), HashCode.getHashCode(m_axes[1]), HashCode.getHashCode(m_axes[2]));
    }

    @Override
    public boolean equals(Object obj)
    {
        return isSameDefinition(obj);
    }

    @Override
    public int hashCode()
    {
        return getDefinitionHashCode();
    }

    private double scaledRadiusSquared(@Nonnull Cartesian position)
    {
        double x = position.getX() / m_axes[0];
        double y = position.getY() / m_axes[1];
        double z = position.getZ() / m_axes[2];
        return x * x + y * y + z * z;
    }

    private double heightAt(@Nonnull Cartesian start, @Nonnull Cartesian delta, double fraction)
    {
        return cartesianToCartographic(start.add(delta.multiply(fraction))).getHeight();
    }

    private static double dot(double[] a, double[] b)
    {
        return a[0] * b[0] + a[1] * b[1] + a[2] * b[2];
    }

    private static double factorial(int k)
    {
        double result = 1.0;
        for (int i = 2; i <= k; i++)
        {
            result *= i;
        }
        return result;
    }

    /**
     * Finds the surface point whose normal passes through the position: q_i = p_i a_i^2 / (a_i^2 + t)
     * with t the root of sum (q_i / a_i)^2 = 1 larger than minus the smallest a_i^2.
     */
    @Nonnull
    private double[] nearestSurfacePoint(@Nonnull double[] p)
    {
        double minSquared = Math.min(m_axesSquared[0], Math.min(m_axesSquared[1], m_axesSquared[2]));
        double pMagnitude = Math.sqrt(dot(p, p));
        if (pMagnitude == 0.0)
        {
            // Every direction is equally valid at the center: use the nearest pole of the
            // shortest axis.
            double[] q = new double[3];
            for (int i = 0; i < 3; i++)
            {
                if (m_axesSquared[i] == minSquared)
                {
                    q[i] = m_axes[i];
                    return q;
                }
            }
        }

        // f(t) is strictly decreasing on (-minSquared, infinity); bracket the root and use a
        // safeguarded Newton iteration.
        double lo = -minSquared;
        double hi = m_semimajor * pMagnitude;
        // An initial guess from the spherical approximation.
        double scaled = Math.sqrt(p[0] * p[0] / m_axesSquared[0] + p[1] * p[1] / m_axesSquared[1] + p[2] * p[2] / m_axesSquared[2]);
        double t = Math.min(hi, Math.max(lo + 1e-12 * minSquared, m_semiminor * pMagnitude * (1.0 - 1.0 / scaled)));
        if (!(t > lo && t < hi))
        {
            t = 0.0;
        }
        for (int iteration = 0; iteration < 200; iteration++)
        {
            double f = -1.0;
            double df = 0.0;
            for (int i = 0; i < 3; i++)
            {
                double denominator = m_axesSquared[i] + t;
                double term = p[i] * m_axes[i] / denominator;
                f += term * term;
                df -= 2.0 * term * term / denominator;
            }
            if (f > 0.0)
            {
                lo = t;
            }
            else
            {
                hi = t;
            }
            if (f == 0.0)
            {
                break;
            }
            double next = t - f / df;
            if (!(next > lo && next < hi))
            {
                next = 0.5 * (lo + hi);
            }
            if (Math.abs(next - t) <= 1e-15 * Math.max(Math.abs(t), minSquared))
            {
                t = next;
                break;
            }
            t = next;
            if (hi - lo <= 1e-15 * Math.max(Math.abs(t), minSquared))
            {
                break;
            }
        }

        double[] q = new double[3];
        double sum = 0.0;
        for (int i = 0; i < 3; i++)
        {
            q[i] = p[i] * m_axesSquared[i] / (m_axesSquared[i] + t);
            sum += q[i] * q[i] / m_axesSquared[i];
        }
        if (sum < 1.0 - 1e-9)
        {
            // Deep inside an ellipsoid, off the evolute: the nearest point has a nonzero component
            // along the shortest axis even though the position has none there.
            for (int i = 0; i < 3; i++)
            {
                if (m_axesSquared[i] == minSquared && Math.abs(p[i]) <= 1e-12 * pMagnitude)
                {
                    q[i] = Math.copySign(m_axes[i] * Math.sqrt(1.0 - (sum - q[i] * q[i] / m_axesSquared[i])), p[i] == 0.0 ? 1.0 : p[i]);
                    break;
                }
            }
        }
        else
        {
            // Remove the residual scale error so the point lies on the surface.
            double correction = 1.0 / Math.sqrt(sum);
            if (Math.abs(correction - 1.0) < 1e-6)
            {
                for (int i = 0; i < 3; i++)
                {
                    q[i] *= correction;
                }
            }
        }
        return q;
    }

    /**
     * Computes the Cartesian Taylor series from cartographic Taylor series.
     */
    @Nonnull
    private Series[] forward(@Nonnull Series longitude, @Nonnull Series latitude, @Nonnull Series height)
    {
        Series cosLat = latitude.cos();
        Series[] n = { cosLat.multiply(longitude.cos()), cosLat.multiply(longitude.sin()), latitude.sin() };
        Series d = n[0].multiply(n[0]).scale(m_axesSquared[0])
                .add(n[1].multiply(n[1]).scale(m_axesSquared[1]))
                .add(n[2].multiply(n[2]).scale(m_axesSquared[2])).sqrt().reciprocal();
        Series[] result = new Series[3];
        for (int i = 0; i < 3; i++)
        {
            result[i] = n[i].multiply(d).scale(m_axesSquared[i]).add(height.multiply(n[i]));
        }
        return result;
    }

    /**
     * Computes the cartographic Taylor series of a Cartesian motion, order by order: each new
     * coefficient solves the linear system given by the Jacobian of the forward map.
     */
    @Nonnull
    private Series[] inverse(@Nonnull Motion1<Cartesian> cartesian, int n)
    {
        Cartographic value = cartesianToCartographic(cartesian.getValue());
        Series[] result = { new Series(n), new Series(n), new Series(n) };
        result[0].c[0] = value.getLongitude();
        result[1].c[0] = value.getLatitude();
        result[2].c[0] = value.getHeight();
        if (n == 0)
        {
            return result;
        }

        // The Jacobian of the forward map at the value, column j being d(x, y, z)/d(coordinate j).
        double[][] jacobian = new double[3][3];
        for (int j = 0; j < 3; j++)
        {
            Series[] probe = { new Series(1), new Series(1), new Series(1) };
            for (int i = 0; i < 3; i++)
            {
                probe[i].c[0] = result[i].c[0];
            }
            probe[j].c[1] = 1.0;
            Series[] x = forward(probe[0], probe[1], probe[2]);
            for (int i = 0; i < 3; i++)
            {
                jacobian[i][j] = x[i].c[1];
            }
        }
        double[][] inverseJacobian = invert(jacobian);

        for (int k = 1; k <= n; k++)
        {
            Series[] x = forward(result[0], result[1], result[2]);
            Cartesian target = cartesian.get(k);
            double scale = 1.0 / factorial(k);
            double[] residual = { target.getX() * scale - x[0].c[k],
                                  target.getY() * scale - x[1].c[k],
                                  target.getZ() * scale - x[2].c[k] };
            for (int i = 0; i < 3; i++)
            {
                result[i].c[k] = dot(inverseJacobian[i], residual);
            }
        }
        return result;
    }

    @Nonnull
    private static Motion1<Cartesian> toCartesianMotion(@Nonnull Series[] series, int n)
    {
        Cartesian[] values = new Cartesian[n + 1];
        for (int k = 0; k <= n; k++)
        {
            double scale = factorial(k);
            values[k] = new Cartesian(series[0].c[k] * scale, series[1].c[k] * scale, series[2].c[k] * scale);
        }
        return new Motion1<Cartesian>(values);
    }

    @Nonnull
    private static double[][] invert(@Nonnull double[][] m)
    {
        double c00 = m[1][1] * m[2][2] - m[1][2] * m[2][1];
        double c01 = m[1][2] * m[2][0] - m[1][0] * m[2][2];
        double c02 = m[1][0] * m[2][1] - m[1][1] * m[2][0];
        double det = m[0][0] * c00 + m[0][1] * c01 + m[0][2] * c02;
        double inv = 1.0 / det;
        return new double[][] {
                { c00 * inv, (m[0][2] * m[2][1] - m[0][1] * m[2][2]) * inv, (m[0][1] * m[1][2] - m[0][2] * m[1][1]) * inv },
                { c01 * inv, (m[0][0] * m[2][2] - m[0][2] * m[2][0]) * inv, (m[0][2] * m[1][0] - m[0][0] * m[1][2]) * inv },
                { c02 * inv, (m[0][1] * m[2][0] - m[0][0] * m[2][1]) * inv, (m[0][0] * m[1][1] - m[0][1] * m[1][0]) * inv }
        };
    }

    /**
     * A truncated Taylor series in time: c[k] is the k-th derivative divided by k!.
     */
    private static final class Series
    {
        Series(int order)
        {
            c = new double[order + 1];
        }

        Series add(@Nonnull Series other)
        {
            Series result = new Series(c.length - 1);
            for (int k = 0; k < c.length; k++)
            {
                result.c[k] = c[k] + other.c[k];
            }
            return result;
        }

        Series scale(double factor)
        {
            Series result = new Series(c.length - 1);
            for (int k = 0; k < c.length; k++)
            {
                result.c[k] = c[k] * factor;
            }
            return result;
        }

        Series multiply(@Nonnull Series other)
        {
            Series result = new Series(c.length - 1);
            for (int k = 0; k < c.length; k++)
            {
                double sum = 0.0;
                for (int j = 0; j <= k; j++)
                {
                    sum += c[j] * other.c[k - j];
                }
                result.c[k] = sum;
            }
            return result;
        }

        Series reciprocal()
        {
            Series result = new Series(c.length - 1);
            result.c[0] = 1.0 / c[0];
            for (int k = 1; k < c.length; k++)
            {
                double sum = 0.0;
                for (int j = 1; j <= k; j++)
                {
                    sum += c[j] * result.c[k - j];
                }
                result.c[k] = -sum / c[0];
            }
            return result;
        }

        Series sqrt()
        {
            Series result = new Series(c.length - 1);
            result.c[0] = Math.sqrt(c[0]);
            for (int k = 1; k < c.length; k++)
            {
                double sum = 0.0;
                for (int j = 1; j < k; j++)
                {
                    sum += result.c[j] * result.c[k - j];
                }
                result.c[k] = (c[k] - sum) / (2.0 * result.c[0]);
            }
            return result;
        }

        Series sin()
        {
            return sinCos()[0];
        }

        Series cos()
        {
            return sinCos()[1];
        }

        private Series[] sinCos()
        {
            Series s = new Series(c.length - 1);
            Series co = new Series(c.length - 1);
            s.c[0] = Math.sin(c[0]);
            co.c[0] = Math.cos(c[0]);
            for (int k = 1; k < c.length; k++)
            {
                double sumS = 0.0;
                double sumC = 0.0;
                for (int j = 1; j <= k; j++)
                {
                    sumS += j * c[j] * co.c[k - j];
                    sumC += j * c[j] * s.c[k - j];
                }
                s.c[k] = sumS / k;
                co.c[k] = -sumC / k;
            }
            return new Series[] { s, co };
        }

        final double[] c;
    }

    private static final double CenterTolerance = 1e-12;
    private static final double SurfaceTolerance = 1e-10;

    private final double[] m_axes;
    private final double[] m_axesSquared;
    private final double m_semimajor;
    private final double m_semiminor;
    private final EllipsoidType m_type;
}
