package agi.foundation.celestial;

import static org.junit.jupiter.api.Assertions.assertEquals;

import agi.foundation.Motion1;
import agi.foundation.TestLicense;
import agi.foundation.coordinates.Cartesian;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class CentralBodyIntersectionTest
{
    private static final double MU = 3.986004418e14;
    private static final double RADIUS = 6378137.0;

    @BeforeAll
    static void license()
    {
        TestLicense.markValidated();
    }

    /** In-plane Keplerian state at true anomaly nu (degrees) for periapsis radius rp and eccentricity e. */
    private static Motion1<Cartesian> state(double rp, double e, double nuDegrees)
    {
        double nu = Math.toRadians(nuDegrees);
        double p = rp * (1.0 + e);
        double r = p / (1.0 + e * Math.cos(nu));
        double v = Math.sqrt(MU / p);
        return new Motion1<Cartesian>(new Cartesian(r * Math.cos(nu), r * Math.sin(nu), 0.0),
                new Cartesian(-v * Math.sin(nu), v * (e + Math.cos(nu)), 0.0));
    }

    @Test
    void pathMeetsBodyOnlyWhenPeriapsisBelowRadiusLiesBetweenStates()
    {
        // Ellipse and hyperbola with periapsis 6000 km (inside) and 6600 km (outside the body).
        for (double e : new double[] { 0.3, 1.5 })
        {
            double span = e < 1.0 ? 150.0 : 100.0;
            // Arc through periapsis (true anomaly -60 to 60 degrees).
            assertEquals(true, CentralBodyIntersection.doesIntersect(state(6.0e6, e, -60), state(6.0e6, e, 60), 0, RADIUS, MU));
            assertEquals(false, CentralBodyIntersection.doesIntersect(state(6.6e6, e, -60), state(6.6e6, e, 60), 0, RADIUS, MU));
            // Arc on the receding side only: the periapsis is not between the states.
            assertEquals(false, CentralBodyIntersection.doesIntersect(state(6.0e6, e, 70), state(6.0e6, e, span), 0, RADIUS, MU));
            // With numberOfIntersections > 0 the periapsis is checked whatever the arc.
            assertEquals(true, CentralBodyIntersection.doesIntersect(state(6.0e6, e, 70), state(6.0e6, e, span), 1, RADIUS, MU));
            assertEquals(false, CentralBodyIntersection.doesIntersect(state(6.6e6, e, 70), state(6.6e6, e, span), 1, RADIUS, MU));
        }
        // Ellipse, both states approaching: nearer second state means no periapsis between them,
        // farther second state means the arc went round through periapsis.
        assertEquals(false, CentralBodyIntersection.doesIntersect(state(6.0e6, 0.3, -150), state(6.0e6, 0.3, -60), 0, RADIUS, MU));
        assertEquals(true, CentralBodyIntersection.doesIntersect(state(6.0e6, 0.3, -60), state(6.0e6, 0.3, 210), 0, RADIUS, MU));
    }
}
