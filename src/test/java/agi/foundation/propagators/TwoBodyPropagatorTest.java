package agi.foundation.propagators;

import static org.junit.jupiter.api.Assertions.assertEquals;

import agi.foundation.Motion1;
import agi.foundation.MotionEvaluator1;
import agi.foundation.TestLicense;
import agi.foundation.celestial.CentralBodiesFacet;
import agi.foundation.coordinates.Cartesian;
import agi.foundation.coordinates.KeplerianElements;
import agi.foundation.geometry.ReferenceFrame;
import agi.foundation.time.JulianDate;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Two-body, J2 and J4 propagation.
 */
public class TwoBodyPropagatorTest
{
    private static final double MU = 3.986004418e14;
    private static final double J2 = 1.08262668e-3;
    private static final double RE = 6378137.0;
    private static final double A = 7500000.0;
    private static final double E = 0.1;
    private static final double I = Math.toRadians(30.0);
    private static final double RAAN = Math.toRadians(50.0);

    @BeforeAll
    public static void validateLicense()
    {
        TestLicense.markValidated();
    }

    private static KeplerianElements elements()
    {
        // Starts at periapsis (true anomaly 0).
        return new KeplerianElements(A, E, I, Math.toRadians(40.0), RAAN, 0.0, MU);
    }

    /** Right ascension of the node from h = r x v: atan2(hx, -hy). */
    private static double node(Motion1<Cartesian> state)
    {
        Cartesian h = state.getValue().cross(state.getFirstDerivative());
        return Math.atan2(h.getX(), -h.getY());
    }

    @Test
    public void twoBodyJ2AndJ4Propagation()
    {
        JulianDate epoch = new JulianDate(2451545.0);
        ReferenceFrame frame = CentralBodiesFacet.getFromContext().getEarth().getInertialFrame();
        double period = 2.0 * Math.PI * Math.sqrt(A * A * A / MU);

        // Two-body: back at the start after three whole periods; at apoapsis after half a period,
        // with r = a(1 + e) = 8250 km and v = sqrt(mu / a * (1 - e) / (1 + e)).
        MotionEvaluator1<Cartesian> twoBody = new TwoBodyPropagator(epoch, frame, elements()).getEvaluator();
        Motion1<Cartesian> start = twoBody.evaluate(epoch, 1);
        assertEquals(A * (1.0 - E), start.getValue().getMagnitude(), 1e-3);
        Motion1<Cartesian> later = twoBody.evaluate(epoch.addSeconds(3.0 * period), 1);
        assertEquals(0.0, later.getValue().subtract(start.getValue()).getMagnitude(), 1e-3);
        assertEquals(0.0, later.getFirstDerivative().subtract(start.getFirstDerivative()).getMagnitude(), 1e-6);
        Motion1<Cartesian> apoapsis = twoBody.evaluate(epoch.addSeconds(0.5 * period), 1);
        assertEquals(A * (1.0 + E), apoapsis.getValue().getMagnitude(), 1e-3);
        assertEquals(Math.sqrt(MU / A * (1.0 - E) / (1.0 + E)), apoapsis.getFirstDerivative().getMagnitude(), 1e-6);

        // J2: node rate -3/2 n J2 (R/p)^2 cos i with the J2-corrected mean motion
        // n = n0 (1 + 3/2 J2 (R/p)^2 sqrt(1 - e^2) (1 - 3/2 sin^2 i)) (Vallado, eq. 9-41).
        double p = A * (1.0 - E * E);
        double k = J2 * (RE / p) * (RE / p);
        double n = Math.sqrt(MU / (A * A * A)) * (1.0 + 1.5 * k * Math.sqrt(1.0 - E * E) * (1.0 - 1.5 * Math.sin(I) * Math.sin(I)));
        double nodeRate = -1.5 * n * k * Math.cos(I);
        double day = 86400.0;
        MotionEvaluator1<Cartesian> j2 = new J2Propagator(epoch, frame, elements(), J2, RE).getEvaluator();
        assertEquals(RAAN, node(j2.evaluate(epoch, 1)), 1e-12);
        assertEquals(RAAN + nodeRate * day, node(j2.evaluate(epoch.addSeconds(day), 1)), 1e-9);

        // J4 without zonal terms is two-body motion; with J2 alone its node drift differs from
        // the first-order J2 drift only by the J2^2 terms (well under 1 %).
        MotionEvaluator1<Cartesian> j4Zero = new J4Propagator(epoch, frame, elements(), 0.0, 0.0, RE).getEvaluator();
        JulianDate t = epoch.addSeconds(1234.5);
        assertEquals(0.0, j4Zero.evaluate(t, 1).getValue().subtract(twoBody.evaluate(t, 1).getValue()).getMagnitude(), 1e-3);
        MotionEvaluator1<Cartesian> j4 = new J4Propagator(epoch, frame, elements(), J2, -1.62e-6, RE).getEvaluator();
        double j4Drift = node(j4.evaluate(epoch.addSeconds(day), 1)) - RAAN;
        assertEquals(nodeRate * day, j4Drift, 0.01 * Math.abs(nodeRate * day));
        // The J4 share of the drift over 5 days: (15/4) n J4 (R/p)^4 (1 + 3/2 e^2) cos i (1 - 7/4 sin^2 i) (Vallado, eq. 9-41).
        MotionEvaluator1<Cartesian> j2Only = new J4Propagator(epoch, frame, elements(), J2, 0.0, RE).getEvaluator();
        double j4Rate = 3.75 * Math.sqrt(MU / (A * A * A)) * -1.62e-6 * Math.pow(RE / p, 4) * (1.0 + 1.5 * E * E) * Math.cos(I) * (1.0 - 1.75 * Math.sin(I) * Math.sin(I));
        JulianDate fiveDays = epoch.addSeconds(5.0 * day);
        assertEquals(j4Rate * 5.0 * day, node(j4.evaluate(fiveDays, 1)) - node(j2Only.evaluate(fiveDays, 1)), 0.01 * Math.abs(j4Rate * 5.0 * day));
    }
}
