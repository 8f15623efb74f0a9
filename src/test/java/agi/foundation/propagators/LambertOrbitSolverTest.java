package agi.foundation.propagators;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import agi.foundation.Motion1;
import agi.foundation.TestLicense;
import agi.foundation.compatibility.EventHandler;
import agi.foundation.coordinates.Cartesian;
import agi.foundation.coordinates.OrbitDirectionType;
import agi.foundation.time.Duration;
import agi.foundation.time.JulianDate;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Lambert's problem.
 */
public class LambertOrbitSolverTest
{
    private static final double MU = 3.986004418e14;

    @BeforeAll
    public static void validateLicense()
    {
        TestLicense.markValidated();
    }

    /** Propagates the result's initial state two-body over its flight time; checks it reaches the target. */
    private static Motion1<Cartesian> assertReachesTarget(LambertResult result, Cartesian target)
    {
        JulianDate epoch = new JulianDate(2451545.0);
        Motion1<Cartesian> end = new TwoBodyPropagator(epoch, null, result.getInitialPositionMotion(), MU).getEvaluator()
                .evaluate(epoch.add(result.getTimeOfFlight()), 1);
        assertEquals(0.0, end.getValue().subtract(target).getMagnitude(), 1e-3);
        assertEquals(0.0, end.getFirstDerivative().subtract(result.getFinalPositionMotion().getFirstDerivative()).getMagnitude(), 1e-3);
        return end;
    }

    /** Semimajor axis from vis-viva. */
    private static double semimajorAxis(Motion1<Cartesian> state)
    {
        double v = state.getFirstDerivative().getMagnitude();
        return 1.0 / (2.0 / state.getValue().getMagnitude() - v * v / MU);
    }

    @Test
    public void solvesLambertProblems()
    {
        // Vallado, Fundamentals of Astrodynamics and Applications, Example 7-5: 76 minutes between
        // r1 and r2 (km) gives v1 = (2.058913, 2.915965, 0) and v2 = (-3.451565, 0.910315, 0) km/s.
        Cartesian r1 = new Cartesian(15945.34e3, 0.0, 0.0);
        Cartesian r2 = new Cartesian(12214.83899e3, 10249.46731e3, 0.0);
        LambertOrbitSolver solver = new LambertOrbitSolver(MU);
        Duration tof = Duration.fromSeconds(76.0 * 60.0);
        LambertResult fixed = solver.solveFixedDurationTransfer(r1, r2, tof, 0, LambertPathType.SHORT_PATH, OrbitDirectionType.PROGRADE);
        assertEquals(0.0, fixed.getInitialPositionMotion().getFirstDerivative().subtract(new Cartesian(2058.913, 2915.965, 0.0)).getMagnitude(), 0.01);
        assertEquals(0.0, fixed.getFinalPositionMotion().getFirstDerivative().subtract(new Cartesian(-3451.565, 910.315, 0.0)).getMagnitude(), 0.01);
        assertReachesTarget(fixed, r2);

        LambertResult battin = new LambertOrbitSolver(MU).solveBattinFixedDurationTransfer(r1, r2, tof);
        assertEquals(0.0, battin.getInitialPositionMotion().getFirstDerivative().subtract(new Cartesian(2058.913, 2915.965, 0.0)).getMagnitude(), 0.01);
        assertReachesTarget(battin, r2);

        // A handler added before a Battin solve still receives a later failure: one revolution
        // in 4 hours is below the minimum time, so it does not converge.
        final int[] failures = { 0 };
        solver.addFailedToConvergeEvent(new EventHandler<LambertOrbitSolver.FailedToConvergeEventArgs>() {
            @Override
            public void invoke(Object sender, LambertOrbitSolver.FailedToConvergeEventArgs e) {
                failures[0]++;
            }
        });
        solver.solveBattinFixedDurationTransfer(r1, r2, tof);
        solver.solveFixedDurationTransfer(r1, r2, Duration.fromSeconds(4.0 * 3600.0), 1, LambertPathType.SHORT_PATH, OrbitDirectionType.PROGRADE);
        assertEquals(1, failures[0]);

        // Minimum energy: a = s / 4 * 2 = s / 2 with the semiperimeter s = (r1 + r2 + c) / 2.
        double c = r2.subtract(r1).getMagnitude();
        double s = (r1.getMagnitude() + r2.getMagnitude() + c) / 2.0;
        Motion1<Cartesian> minEnergy = assertReachesTarget(solver.solveMinimumEnergyTransfer(r1, r2), r2);
        assertEquals(s / 2.0, semimajorAxis(minEnergy), 1.0);

        // Minimum eccentricity (fundamental ellipse): e = |r1 - r2| / c.
        LambertResult minEcc = solver.solveMinimumEccentricityTransfer(r1, r2);
        assertReachesTarget(minEcc, r2);
        Motion1<Cartesian> start = minEcc.getInitialPositionMotion();
        Cartesian h = start.getValue().cross(start.getFirstDerivative());
        Cartesian eVector = start.getFirstDerivative().cross(h).divide(MU).subtract(start.getValue().normalize());
        assertEquals(Math.abs(r1.getMagnitude() - r2.getMagnitude()) / c, eVector.getMagnitude(), 1e-9);

        // One full revolution plus the transfer: 10 hours is longer than the minimum-time
        // one-revolution transfer for these radii (about 5 hours).
        LambertResult multi = solver.solveFixedDurationTransfer(r1, r2, Duration.fromSeconds(10.0 * 3600.0), 1, LambertPathType.SHORT_PATH, OrbitDirectionType.PROGRADE);
        double a = semimajorAxis(assertReachesTarget(multi, r2));
        // A whole revolution fits in the flight time (a zero-revolution arc would not).
        assertTrue(2.0 * Math.PI * Math.sqrt(a * a * a / MU) < 10.0 * 3600.0);
    }
}
