/*
 * Checks that the three-position solver recovers velocities on a two-body orbit. Three states are
 * sampled from a Keplerian orbit, and only their positions are passed to the solver. The returned
 * motions are then compared with the sampled ones. The Gibbs form, given positions alone, is
 * checked 20 minutes apart; the timed Herrick-Gibbs form is checked 20 s apart. Two argument
 * errors are also checked: times out of order and a zero middle position.
 */
package agi.foundation.propagators;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import agi.foundation.Motion1;
import agi.foundation.MotionEvaluator1;
import agi.foundation.TestLicense;
import agi.foundation.compatibility.ArgumentException;
import agi.foundation.coordinates.Cartesian;
import agi.foundation.coordinates.KeplerianElements;
import agi.foundation.time.JulianDate;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Initial orbit determination from three positions (Gibbs and Herrick-Gibbs).
 */
public class InitialOrbitSolverTest
{
    /**
     * Gravitational parameter in m^3/s^2, shared by the reference propagator and the solver so
     * both describe the same conic.
     */
    private static final double MU = 3.986004418e14;

    @BeforeAll
    public static void validateLicense()
    {
        TestLicense.markValidated();
    }

    /**
     * Positions must match to 1e-9 m because the solver returns the input positions; only the
     * velocity check uses the caller's tolerance.
     */
    private static void assertVelocity(Motion1<Cartesian> expected, Motion1<Cartesian> actual, double tolerance)
    {
        assertEquals(0.0, actual.getValue().subtract(expected.getValue()).getMagnitude(), 1e-9);
        assertEquals(0.0, actual.getFirstDerivative().subtract(expected.getFirstDerivative()).getMagnitude(), tolerance);
    }

    @Test
    public void recoversVelocitiesOfAKnownOrbit()
    {
        JulianDate t0 = new JulianDate(2451545.0);
        MotionEvaluator1<Cartesian> orbit = new TwoBodyPropagator(t0, null,
                new KeplerianElements(8000e3, 0.15, Math.toRadians(50.0), Math.toRadians(30.0), Math.toRadians(70.0), 0.3, MU)).getEvaluator();
        InitialOrbitSolver solver = new InitialOrbitSolver(MU);

        // Gibbs: positions 20 minutes apart; exact for a conic, for all three velocities.
        Motion1<Cartesian>[] wide = states(orbit, t0, 1200.0);
        // No times are given here, so the velocities come from the geometry of the three positions
        // alone.
        InitialOrbitSolverResults gibbs = solver.solveForAllVelocities(wide[0].getValue(), wide[1].getValue(), wide[2].getValue());
        assertVelocity(wide[0], gibbs.getPosition1Motion(), 1e-6);
        assertVelocity(wide[1], gibbs.getPosition2Motion(), 1e-6);
        assertVelocity(wide[2], gibbs.getPosition3Motion(), 1e-6);

        // Herrick-Gibbs: positions 20 s apart; its truncation error (order dt^4) is about 0.1 mm/s here.
        Motion1<Cartesian>[] close = states(orbit, t0, 20.0);
        // With 20 s spacing, Herrick-Gibbs is held to 1e-3 m/s rather than 1e-6.
        InitialOrbitSolverResults timed = solver.solveForAllVelocities(close[0].getValue(), close[1].getValue(), close[2].getValue(),
                t0, t0.addSeconds(20.0), t0.addSeconds(40.0));
        assertVelocity(close[1], timed.getPosition2Motion(), 1e-3);
        assertVelocity(close[0], timed.getPosition1Motion(), 1e-3);

        // The third time is earlier than the second (t0, t0 + 40 s, t0 + 20 s), so the time-order
        // check rejects the call before any solving.
        ArgumentException outOfOrder = assertThrows(ArgumentException.class, () -> solver.solve(close[0].getValue(), close[1].getValue(), close[2].getValue(),
                t0, t0.addSeconds(40.0), t0.addSeconds(20.0)));
        assertEquals("The input times must be in increasing order.", outOfOrder.getMessage());
        // A zero middle vector is rejected by name ("position2"), so the message identifies which
        // argument failed.
        ArgumentException zero = assertThrows(ArgumentException.class, () -> solver.solve(close[0].getValue(), Cartesian.getZero(), close[2].getValue()));
        assertEquals("The point position2 is not a valid Cartesian point.", zero.getMessage());
    }

    /**
     * A generic array cannot be created directly, so a raw Motion1 array is built and returned as
     * the typed one.
     */
    @SuppressWarnings("unchecked")
    private static Motion1<Cartesian>[] states(MotionEvaluator1<Cartesian> orbit, JulianDate t0, double step)
    {
        // Order 1 makes each state carry its velocity, which the assertions compare against; the
        // samples fall at t0, t0 + step and t0 + 2 step.
        return new Motion1[] { orbit.evaluate(t0, 1), orbit.evaluate(t0.addSeconds(step), 1), orbit.evaluate(t0.addSeconds(2.0 * step), 1) };
    }
}
