/*
 * Checks that the ascent propagator's trajectory from launch to burnout meets the requested end
 * conditions. A propagator is configured with launch and burnout epochs and positions, a burnout
 * speed, sample count and order. Its evaluator is then sampled at launch, at burnout and half way
 * between. The fixed-frame test checks the burnout position, speed and horizontal direction, and
 * then a 5 deg climb angle. The inertial-frame test builds the expected fixed-frame angle from a
 * frame transformation and the propagator's own conversion helper.
 */
package agi.foundation.propagators;

import static org.junit.jupiter.api.Assertions.assertEquals;

import agi.foundation.EvaluatorGroup;
import agi.foundation.Motion1;
import agi.foundation.MotionEvaluator1;
import agi.foundation.TestLicense;
import agi.foundation.celestial.CentralBodiesFacet;
import agi.foundation.celestial.EarthCentralBody;
import agi.foundation.coordinates.Cartesian;
import agi.foundation.coordinates.Cartographic;
import agi.foundation.coordinates.KinematicTransformation;
import agi.foundation.geometry.GeometryTransformer;
import agi.foundation.time.Duration;
import agi.foundation.time.JulianDate;
import agi.foundation.time.TimeStandard;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Simple ascent from launch to burnout. */
public class SimpleAscentPropagatorTest
{
    @BeforeAll
    public static void license()
    {
        TestLicense.markValidated();
    }

    @Test
    public void ascentRunsFromLaunchToBurnout()
    {
        EarthCentralBody earth = CentralBodiesFacet.getFromContext().getEarth();
        JulianDate launch = new JulianDate(2451545.0, TimeStandard.getInternationalAtomicTime());
        JulianDate burnout = JulianDate.add(launch, Duration.fromSeconds(500.0));
        // Cartographic arguments are longitude, latitude and height, as the longitude check at
        // mid-flight relies on.
        Cartographic launchPosition = new Cartographic(Math.toRadians(-80.6), Math.toRadians(28.5), 0.0);
        // Burnout is 150 km up and about 5.6 deg east of launch.
        Cartographic burnoutPosition = new Cartographic(Math.toRadians(-75.0), Math.toRadians(30.0), 150000.0);

        SimpleAscentPropagator propagator = new SimpleAscentPropagator();
        propagator.setCentralBody(earth);
        propagator.setLaunchEpoch(launch);
        propagator.setLaunchPosition(launchPosition);
        propagator.setBurnoutEpoch(burnout);
        propagator.setBurnoutPosition(burnoutPosition);
        // With the fixed frame chosen, speed and angles are taken relative to the rotating Earth.
        propagator.setBurnoutVelocityFrame(SimpleAscentPropagatorBurnoutVelocityFrame.FIXED_FRAME);
        propagator.setBurnoutVelocityMagnitude(3000.0);
        propagator.setInitialAcceleration(20.0);
        // 101 samples over 500 s place one sample every 5 s.
        propagator.setNumberOfSamplePoints(101);
        propagator.setOrder(1);

        MotionEvaluator1<Cartesian> evaluator = propagator.getEvaluator(new EvaluatorGroup());
        // The expected positions are converted through the same Earth shape the propagator uses.
        Cartesian launchCartesian = earth.getShape().cartographicToCartesian(launchPosition);
        Cartesian burnoutCartesian = earth.getShape().cartographicToCartesian(burnoutPosition);

        Motion1<Cartesian> start = evaluator.evaluate(launch, 1);
        // Launch position must be met within 1 mm, and the launch velocity must be near zero.
        assertEquals(0.0, Cartesian.subtract(start.getValue(), launchCartesian).getMagnitude(), 1e-3);
        // Lagrange interpolation differentiates the sampled positions, so the velocity is close, not exact.
        assertEquals(0.0, start.getFirstDerivative().getMagnitude(), 1e-3);

        // The last sample is the burnout point, moving horizontally at the requested fixed-frame speed.
        Motion1<Cartesian> end = evaluator.evaluate(burnout, 1);
        // The arc is followed by integrating the speed along the fitted ellipse (RK4), hence centimetres.
        assertEquals(0.0, Cartesian.subtract(end.getValue(), burnoutCartesian).getMagnitude(), 0.1);
        // With no flight path angle set yet, the burnout velocity has the requested 3000 m/s
        // magnitude.
        assertEquals(3000.0, end.getFirstDerivative().getMagnitude(), 1e-3);
        // A velocity component along the geocentric radius under 1e-3 m/s means the motion is
        // horizontal.
        assertEquals(0.0, end.getFirstDerivative().dot(end.getValue().normalize()), 1e-3);

        // Half way the vehicle is between launch and burnout, below the burnout height.
        Cartographic middle = earth.getShape().cartesianToCartographic(evaluator.evaluate(JulianDate.add(launch, Duration.fromSeconds(250.0))));
        double lon = Math.toDegrees(middle.getLongitude());
        // Longitude strictly between -80.6 and -75.0 deg shows the vehicle is between the launch
        // and burnout longitudes.
        assertEquals(true, lon > -80.6 && lon < -75.0, "longitude " + lon);
        assertEquals(true, middle.getHeight() > 0.0 && middle.getHeight() < 150000.0, "height " + middle.getHeight());

        // A flight path angle given in the fixed frame is met at burnout as given.
        propagator.setBurnoutVelocityFightPathAngle(Math.toRadians(5.0));
        // A fresh evaluator is made because the one above was built before the angle was set.
        Motion1<Cartesian> climbing = propagator.getEvaluator(new EvaluatorGroup()).evaluate(burnout, 1);
        // The arcsine of the unit velocity dotted with the unit radius is the angle above the
        // local horizontal, here 5 deg.
        assertEquals(5.0, Math.toDegrees(Math.asin(climbing.getFirstDerivative().normalize().dot(climbing.getValue().normalize()))), 1e-4);
    }

    /**
     * In the inertial frame, Earth's rotation adds only velocity perpendicular to r, so the radial
     * part v sin(gamma) is the same in both frames.
     */
    @Test
    public void inertialFlightPathAngleIsMetAtBurnout()
    {
        // A burnout velocity given in the inertial frame with a 5 deg flight path angle: the ascent
        // ellipse is solved (Newton-Raphson) to end with the matching fixed-frame angle
        // asin(v sin(5 deg) / |v fixed|).
        EarthCentralBody earth = CentralBodiesFacet.getFromContext().getEarth();
        JulianDate launch = new JulianDate(2451545.0, TimeStandard.getInternationalAtomicTime());
        JulianDate burnout = JulianDate.add(launch, Duration.fromSeconds(500.0));
        Cartographic burnoutPosition = new Cartographic(Math.toRadians(-75.0), Math.toRadians(30.0), 150000.0);
        SimpleAscentPropagator propagator = new SimpleAscentPropagator();
        propagator.setCentralBody(earth);
        propagator.setLaunchEpoch(launch);
        propagator.setLaunchPosition(new Cartographic(Math.toRadians(-80.6), Math.toRadians(28.5), 0.0));
        propagator.setBurnoutEpoch(burnout);
        propagator.setBurnoutPosition(burnoutPosition);
        propagator.setBurnoutVelocityFrame(SimpleAscentPropagatorBurnoutVelocityFrame.INERTIAL_FRAME);
        propagator.setBurnoutVelocityMagnitude(3000.0);
        propagator.setBurnoutVelocityFightPathAngle(Math.toRadians(5.0));
        // An azimuth is given here too, since the fixed-frame speed depends on the heading
        // relative to the rotation.
        propagator.setBurnoutVelocityAzimuth(Math.toRadians(70.0));
        propagator.setNumberOfSamplePoints(101);
        propagator.setOrder(1);

        Motion1<Cartesian> end = propagator.getEvaluator(new EvaluatorGroup()).evaluate(burnout, 1);
        Cartesian burnoutCartesian = earth.getShape().cartographicToCartesian(burnoutPosition);
        // Order 1 includes the frame's rotation rate, which is needed to turn inertial velocity
        // into fixed-frame velocity.
        KinematicTransformation toFixed = GeometryTransformer.getReferenceFrameTransformation(earth.getInertialFrame(), earth.getFixedFrame()).evaluate(burnout, 1);
        // The propagator's own conversion gives the fixed-frame speed at burnout, for 3000 m/s, 5
        // deg and 70 deg azimuth.
        double fixedSpeed = SimpleAscentPropagator.mixedFixedPositionAndInertialVelocityToMotionFixed(
                false, toFixed, burnoutCartesian, 3000.0, Math.toRadians(5.0), Math.toRadians(70.0)).getFirstDerivative().getMagnitude();
        // The radial speed 3000·sin 5 deg ≈ 261.5 m/s, divided by the fixed-frame speed, gives the
        // sine of the expected fixed-frame angle.
        double expected = Math.asin(3000.0 * Math.sin(Math.toRadians(5.0)) / fixedSpeed);
        double actual = Math.asin(end.getFirstDerivative().normalize().dot(end.getValue().normalize()));
        assertEquals(Math.toDegrees(expected), Math.toDegrees(actual), 1e-4);
        // Solving for the angle must still leave the burnout position within 10 cm.
        assertEquals(0.0, Cartesian.subtract(end.getValue(), burnoutCartesian).getMagnitude(), 0.1);
    }
}
