/*
 * Checks each configuration method of BallisticPropagator (minimum energy, minimum eccentricity,
 * fixed flight duration, fixed apogee altitude, and fixed delta-v on the low or high apogee
 * branch) between a fixed launch site and a fixed target. fly builds a propagator at the launch
 * site, applies one configuration, requires it to succeed, and checks the trajectory against the
 * launch site and the target. It returns the trajectory information so each case can check its own
 * quantity.
 */
package agi.foundation.propagators;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import agi.foundation.Motion1;
import agi.foundation.TestLicense;
import agi.foundation.celestial.CentralBodiesFacet;
import agi.foundation.celestial.EarthCentralBody;
import agi.foundation.coordinates.Cartesian;
import agi.foundation.coordinates.Cartographic;
import agi.foundation.time.Duration;
import agi.foundation.time.JulianDate;

import java.util.function.Function;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Ballistic trajectories with each solution type.
 */
public class BallisticPropagatorTest
{
    private static final double MU = 3.986004418e14;
    /**
     * Latitude and longitude are given in radians, and both sites sit at zero height.
     */
    private static final Cartographic LAUNCH = new Cartographic(Math.toRadians(-80.6), Math.toRadians(28.5), 0.0);
    private static final Cartographic TARGET = new Cartographic(Math.toRadians(-60.0), Math.toRadians(40.0), 0.0);

    @BeforeAll
    public static void validateLicense()
    {
        TestLicense.markValidated();
    }

    /**
     * Configures a propagator from LAUNCH with the given solution and checks the trajectory
     * starts at LAUNCH and, two-body propagated, ends at TARGET.
     */
    private static BallisticTrajectoryInformation fly(Function<BallisticPropagator, BallisticPropagatorSolutionType> configure)
    {
        // A default angular tolerance of 1e-7 rad is about 0.6 m at the Earth's surface.
        return fly(configure, 1e-7);
    }

    private static BallisticTrajectoryInformation fly(Function<BallisticPropagator, BallisticPropagatorSolutionType> configure, double angleTolerance)
    {
        EarthCentralBody earth = CentralBodiesFacet.getFromContext().getEarth();
        JulianDate start = new JulianDate(2451545.0);
        BallisticPropagator propagator = new BallisticPropagator(earth, MU, start, Cartesian.getUndefined());
        // The initial position passed to the constructor is undefined and is set here from the
        // launch site.
        propagator.configureInitialPositionFromCartographic(LAUNCH);
        // Each configure call returns a solution type, and only a successful calculation lets the
        // checks below mean anything.
        assertEquals(BallisticPropagatorSolutionType.SUCCESSFUL_CALCULATION, configure.apply(propagator));

        BallisticTrajectoryInformation info = propagator.calculateTrajectoryInformation();
        // Order 1 evaluates position and velocity at the final time; only the position is compared
        // with the trajectory's own final state.
        Motion1<Cartesian> end = propagator.getEvaluator().evaluate(propagator.getFinalTime(), 1);
        assertEquals(0.0, end.getValue().subtract(info.getFinalConditionsInertial().getValue()).getMagnitude(), 1e-6);
        // Each pair is expected site then computed position, first at launch and then at impact.
        for (Cartographic[] pair : new Cartographic[][] { { LAUNCH, info.getInitialPosition() }, { TARGET, info.getFinalPosition() } })
        {
            assertEquals(pair[0].getLongitude(), pair[1].getLongitude(), angleTolerance);
            assertEquals(pair[0].getLatitude(), pair[1].getLatitude(), angleTolerance);
            // The height bound scales the angular tolerance by about the Earth's radius in metres,
            // so 1e-7 rad allows 0.64 m.
            assertEquals(0.0, pair[1].getHeight(), 6.4e6 * angleTolerance);
        }
        return info;
    }

    @Test
    public void everySolutionTypeLinksLaunchAndTarget()
    {
        // Minimum energy: a flight of 2300 km (20.5 degrees of arc) takes roughly 10 to 15 minutes.
        double minimumEnergyTime = fly(p -> p.configureForMinimumEnergy(TARGET)).getFlightDuration().getTotalSeconds();
        // The window of 750 plus or minus 250 s accepts flight times from 500 to 1000 s.
        assertEquals(750.0, minimumEnergyTime, 250.0);
        // This search stops once the flight time changes by under 0.1 s, in which the Earth turns
        // 7.3e-6 rad.
        fly(p -> p.configureForMinimumEccentricity(TARGET), 7.3e-6);
        BallisticTrajectoryInformation timed = fly(p -> p.configureFromFlightDuration(TARGET, Duration.fromSeconds(1500.0)));
        // A requested flight time must be met to within a microsecond.
        assertEquals(1500.0, timed.getFlightDuration().getTotalSeconds(), 1e-6);
        BallisticTrajectoryInformation lofted = fly(p -> p.configureFromApogeeAltitude(TARGET, 1.0e6));
        assertEquals(1.0e6, lofted.getApogeeAltitude(), 0.1);
        // The minimum-energy trajectory needs the least speed (under 6.5 km/s here); ask for more.
        BallisticTrajectoryInformation lowApogee = fly(p -> p.configureFromDeltaV(TARGET, 7000.0, true));
        // Asking for 7000 m/s, more than the minimum-energy speed, leaves two trajectories; true
        // selects the lower one.
        assertEquals(7000.0, lowApogee.getDeltaV(), 0.001);
        BallisticTrajectoryInformation highApogee = fly(p -> p.configureFromDeltaV(TARGET, 7000.0, false));
        assertEquals(7000.0, highApogee.getDeltaV(), 0.001);
        // Both branches use the same delta-v, so the only difference expected is that the true
        // branch has the lower apogee.
        assertTrue(lowApogee.getApogeeAltitude() < highApogee.getApogeeAltitude());
    }
}
