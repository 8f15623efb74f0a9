/*
 * Checks that points built from geodetic coordinates, an altitude override, a ray projected onto
 * the ellipsoid and a nearest-point search over a surface region land where hand-worked formulas
 * put them in the Earth-fixed frame. The helper wgs84 gives the expected positions, and assertAt
 * observes each point in a frame at one date and compares by distance, with a tolerance chosen per
 * case. The licence is marked validated once before the test runs.
 */
package agi.foundation.geometry;

import static org.junit.jupiter.api.Assertions.assertEquals;

import agi.foundation.TestLicense;
import agi.foundation.celestial.CentralBodiesFacet;
import agi.foundation.celestial.EarthCentralBody;
import agi.foundation.coordinates.Cartesian;
import agi.foundation.coordinates.Cartographic;
import agi.foundation.geometry.shapes.Ellipsoid;
import agi.foundation.geometry.shapes.EllipsoidSurfaceRegion;
import agi.foundation.time.JulianDate;
import agi.foundation.time.TimeStandard;

import java.util.Arrays;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Points on and above the central body. */
public class PointsTest
{
    private static final JulianDate DATE = new JulianDate(2451545.0, TimeStandard.getInternationalAtomicTime());

    @BeforeAll
    public static void license()
    {
        TestLicense.markValidated();
    }

    private static void assertAt(Cartesian expected, Point point, ReferenceFrame frame, double tolerance)
    {
        // The point is observed at the single shared date, so time-varying points are only checked
        // at that instant.
        Cartesian actual = GeometryTransformer.observePoint(point, frame).evaluate(DATE);
        // Comparing the length of the difference vector makes the tolerance a distance, not a
        // per-component bound.
        assertEquals(0.0, actual.subtract(expected).getMagnitude(), tolerance, () -> "was " + actual + ", expected " + expected);
    }

    /** WGS 84 geodetic to Earth-fixed, by the textbook formula. */
    private static Cartesian wgs84(double lonDeg, double latDeg, double h)
    {
        double a = 6378137.0;
        double f = 1.0 / 298.257223563;
        // e2 is the first eccentricity squared, f(2 - f), about 0.00669 for these constants.
        double e2 = f * (2.0 - f);
        double lon = Math.toRadians(lonDeg);
        double lat = Math.toRadians(latDeg);
        // n is the prime vertical radius of curvature at the latitude, which grows from a at the
        // equator towards the poles.
        double n = a / Math.sqrt(1.0 - e2 * Math.sin(lat) * Math.sin(lat));
        // The z component uses n(1 - e2) rather than n because the ellipsoid is flattened along
        // its polar axis.
        return new Cartesian((n + h) * Math.cos(lat) * Math.cos(lon), (n + h) * Math.cos(lat) * Math.sin(lon),
                (n * (1.0 - e2) + h) * Math.sin(lat));
    }

    @Test
    public void pointsLieWhereTheirDefinitionsPutThem()
    {
        EarthCentralBody earth = CentralBodiesFacet.getFromContext().getEarth();
        ReferenceFrame fixed = earth.getFixedFrame();
        Ellipsoid shape = earth.getShape();

        Point site = new PointCartographic(earth, new Cartographic(Math.toRadians(30.0), Math.toRadians(45.0), 1000.0));
        // A tolerance of 1e-6 only holds if the Earth's shape uses the same semi-axes as the
        // constants in wgs84.
        assertAt(wgs84(30.0, 45.0, 1000.0), site, fixed, 1e-6);

        // The altitude replaces the reference point's own height.
        assertAt(wgs84(30.0, 45.0, 5000.0), new PointAtAltitude(site, earth, Scalar.toScalar(5000.0)), fixed, 1e-6);

        // A ray from (2a, 0, 0.5a) towards (-1, 0, -0.1) meets the ellipsoid x^2/a^2 + z^2/b^2 = 1 at the
        // smaller root t of (ox + t dx)^2/a^2 + (oz + t dz)^2/b^2 = 1.
        double a = shape.getSemimajorAxisLength();
        double b = shape.getSemiminorAxisLength();
        Cartesian origin = new Cartesian(2.0 * a, 0.0, 0.5 * a);
        Cartesian d = new Cartesian(-1.0, 0.0, -0.1).normalize().multiply(1.0);
        // Substituting origin + t d into the ellipse equation gives qa t^2 + qb t + qc = 0; y is
        // zero throughout, so only x and z appear.
        double qa = d.getX() * d.getX() / (a * a) + d.getZ() * d.getZ() / (b * b);
        double qb = 2.0 * (origin.getX() * d.getX() / (a * a) + origin.getZ() * d.getZ() / (b * b));
        double qc = origin.getX() * origin.getX() / (a * a) + origin.getZ() * origin.getZ() / (b * b) - 1.0;
        // The smaller root is the entry point nearest the origin; qc is positive because (2a,
        // 0.5a) lies outside the ellipsoid.
        double t = (-qb - Math.sqrt(qb * qb - 4.0 * qa * qc)) / (2.0 * qa);
        // The direction is given unnormalized, so the projection must not depend on the direction
        // vector's length.
        Point projection = new PointCentralBodyProjection(earth, new PointFixedOffset(fixed, origin),
                new VectorFixed(fixed.getAxes(), new Cartesian(-1.0, 0.0, -0.1)));
        assertAt(origin.add(d.multiply(t)), projection, fixed, 1e-3);

        // Region: lon 0..10 deg, lat -5..5 deg.
        EllipsoidSurfaceRegion region = new EllipsoidSurfaceRegion(shape, Arrays.asList(
                new Cartographic(0.0, Math.toRadians(-5.0), 0.0), new Cartographic(Math.toRadians(10.0), Math.toRadians(-5.0), 0.0),
                new Cartographic(Math.toRadians(10.0), Math.toRadians(5.0), 0.0), new Cartographic(0.0, Math.toRadians(5.0), 0.0)));
        // Above the region: the surface point beneath.
        Point over = new PointCartographic(earth, new Cartographic(Math.toRadians(5.0), Math.toRadians(2.0), 400000.0));
        // The point at lon 5, lat 2 lies inside the region's bounds, so the nearest region point
        // is straight below it at height zero.
        assertAt(wgs84(5.0, 2.0, 0.0), new PointInRegionNearestToReferencePoint(earth, over, region), fixed, 1e-3);
        // East of the region on the equator: the middle of its eastern (meridian) edge.
        Point outside = new PointCartographic(earth, new Cartographic(Math.toRadians(20.0), 0.0, 0.0));
        // The looser 1 m tolerance allows for a search along the edge rather than a closed-form
        // answer.
        assertAt(wgs84(10.0, 0.0, 0.0), new PointInRegionNearestToReferencePoint(earth, outside, region), fixed, 1.0);
    }
}
