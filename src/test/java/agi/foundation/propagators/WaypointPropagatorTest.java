/*
 * Builds two waypoints on Earth's equator, 1 degree of longitude apart at 100 m/s, letting the
 * second waypoint's date follow from the geodesic distance along the shape. A WaypointPropagator
 * over the pair is then evaluated half way, where position and velocity are checked against the
 * equatorial circle, and at the end date, where the point must equal the second waypoint. A second
 * test gives a leg too short in time for its speed and expects the propagator's constructor to
 * throw.
 */
package agi.foundation.propagators;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import agi.foundation.EvaluatorGroup;
import agi.foundation.Motion1;
import agi.foundation.MotionEvaluator1;
import agi.foundation.TestLicense;
import agi.foundation.celestial.CentralBodiesFacet;
import agi.foundation.celestial.EarthCentralBody;
import agi.foundation.coordinates.Cartesian;
import agi.foundation.coordinates.Cartographic;
import agi.foundation.time.Duration;
import agi.foundation.time.JulianDate;
import agi.foundation.time.TimeStandard;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Waypoint propagation along surface geodesics. */
public class WaypointPropagatorTest
{
    @BeforeAll
    public static void license()
    {
        TestLicense.markValidated();
    }

    @Test
    public void equatorLegTakesDistanceOverSpeedAndStaysOnGeodesic()
    {
        EarthCentralBody earth = CentralBodiesFacet.getFromContext().getEarth();
        // This is the equatorial radius, so a point on the equator at height 0 lies on a circle of
        // radius a.
        double a = earth.getShape().getSemimajorAxisLength();
        JulianDate start = new JulianDate(2451545.0, TimeStandard.getInternationalAtomicTime());
        double speed = 100.0;
        // Cartographic takes longitude, latitude and height; the test comment below confirms
        // longitude comes first.
        Waypoint first = new Waypoint(start, new Cartographic(0.0, 0.0, 0.0), speed, 0.0);
        // This constructor takes the previous waypoint and the shape and derives the date itself,
        // whereas the four-argument form is given a date.
        Waypoint second = new Waypoint(first, earth.getShape(), new Cartographic(Math.toRadians(1.0), 0.0, 0.0), speed);

        // The equator is a geodesic: the leg is a * 1 deg long, 111319.49 m, i.e. 1113.19 s at 100 m/s.
        double distance = a * Math.toRadians(1.0);
        // With a = 6378137 m, 1 degree is 111319.49 m, which at 100 m/s takes 1113.19 s.
        assertEquals(distance / speed, JulianDate.subtract(second.getDate(), start).getTotalSeconds(), 1e-6);

        WaypointPropagator propagator = new WaypointPropagator(earth, first, second);
        MotionEvaluator1<Cartesian> evaluator = propagator.getEvaluator(new EvaluatorGroup());
        JulianDate middle = JulianDate.add(start, Duration.fromSeconds(distance / speed / 2.0));
        // Order 1 returns the value together with its first derivative.
        Motion1<Cartesian> motion = evaluator.evaluate(middle, 1);

        // Half way along: longitude 0.5 deg on the equator, moving east at 100 m/s.
        double lon = Math.toRadians(0.5);
        Cartesian expected = new Cartesian(a * Math.cos(lon), a * Math.sin(lon), 0.0);
        assertEquals(0.0, Cartesian.subtract(motion.getValue(), expected).getMagnitude(), 1e-3);
        // The velocity is the derivative of (a cos lon, a sin lon, 0) at lon rate speed / a, which
        // points due east with magnitude speed.
        Cartesian expectedVelocity = new Cartesian(-speed * Math.sin(lon), speed * Math.cos(lon), 0.0);
        assertEquals(0.0, Cartesian.subtract(motion.getFirstDerivative(), expectedVelocity).getMagnitude(), 1e-6);

        // The end point is the second waypoint.
        Cartesian end = evaluator.evaluate(second.getDate());
        assertEquals(0.0, Cartesian.subtract(end, earth.getShape().cartographicToCartesian(second.getLocation())).getMagnitude(), 1e-6);
    }

    @Test
    public void inconsistentWaypointsAreRejected()
    {
        EarthCentralBody earth = CentralBodiesFacet.getFromContext().getEarth();
        JulianDate start = new JulianDate(2451545.0, TimeStandard.getInternationalAtomicTime());
        // 1 deg of longitude cannot be covered at 100 m/s in 100 s.
        Waypoint first = new Waypoint(start, new Cartographic(0.0, 0.0, 0.0), 100.0, 0.0);
        // This date is 100 s after the first, but the leg needs about 1113 s at 100 m/s.
        Waypoint second = new Waypoint(JulianDate.add(start, Duration.fromSeconds(100.0)), new Cartographic(Math.toRadians(1.0), 0.0, 0.0), 100.0, 0.0);
        // The propagator checks the pair when it is built, not when it is evaluated.
        assertThrows(ArithmeticException.class, () -> new WaypointPropagator(earth, first, second));
    }
}
