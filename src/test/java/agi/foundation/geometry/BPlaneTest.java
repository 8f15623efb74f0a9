package agi.foundation.geometry;

import static org.junit.jupiter.api.Assertions.assertEquals;

import agi.foundation.Motion1;
import agi.foundation.TestLicense;
import agi.foundation.celestial.CentralBodiesFacet;
import agi.foundation.celestial.EarthCentralBody;
import agi.foundation.coordinates.Cartesian;
import agi.foundation.propagators.TwoBodyPropagator;
import agi.foundation.time.JulianDate;
import agi.foundation.time.TimeStandard;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** B-plane axes and B-vector of a hyperbolic fly-by. */
public class BPlaneTest
{
    private static final JulianDate DATE = new JulianDate(2451545.0, TimeStandard.getInternationalAtomicTime());
    private static final double MU = 3.986004418e14;

    @BeforeAll
    public static void license()
    {
        TestLicense.markValidated();
    }

    private static void assertAlong(Cartesian expected, Cartesian actual, double tolerance)
    {
        assertEquals(0.0, actual.subtract(expected).getMagnitude(), tolerance, () -> "was " + actual + ", expected " + expected);
    }

    @Test
    public void bVectorAndAxesFollowTheIncomingAsymptote()
    {
        EarthCentralBody earth = CentralBodiesFacet.getFromContext().getEarth();
        ReferenceFrame inertial = earth.getInertialFrame();
        Cartesian r = new Cartesian(7000000.0, 1000000.0, -500000.0);
        Cartesian v = new Cartesian(-2000.0, 10000.0, 5000.0);
        Point craft = new TwoBodyPropagator(DATE, inertial, new Motion1<Cartesian>(r, v), MU).createPoint();

        // Textbook B-plane: e = ((v^2 - mu/r) r - (r.v) v) / mu, a = -mu / (v^2 - 2 mu / r), b = |a| sqrt(e^2 - 1);
        // in the perifocal axes (P along e, Q = h x P) the velocity as the true anomaly tends to -acos(-1/e)
        // points along S = sqrt(1 - 1/e^2) P + (e - 1/e) Q; B = b S x h, T = S x Z / |S x Z|, R = S x T.
        Cartesian h = r.cross(v).normalize().multiply(1.0);
        Cartesian eVector = r.multiply(v.getMagnitudeSquared() - MU / r.getMagnitude()).subtract(v.multiply(r.dot(v))).divide(MU);
        double e = eVector.getMagnitude();
        double a = -MU / (v.getMagnitudeSquared() - 2.0 * MU / r.getMagnitude());
        double b = Math.abs(a) * Math.sqrt(e * e - 1.0);
        Cartesian p = eVector.divide(e);
        Cartesian q = h.cross(p);
        Cartesian s = p.multiply(Math.sqrt(1.0 - 1.0 / (e * e))).add(q.multiply(e - 1.0 / e)).normalize().multiply(1.0);
        Cartesian bVector = s.cross(h).multiply(b);
        Cartesian t = s.cross(new Cartesian(0, 0, 1)).normalize().multiply(1.0);
        Cartesian rAxis = s.cross(t);

        Axes bPlane = new AxesBPlane(craft, earth, MU);
        Axes in = inertial.getAxes();
        assertAlong(t, GeometryTransformer.observeVector(new VectorFixed(bPlane, new Cartesian(1, 0, 0)), in).evaluate(DATE), 1e-9);
        assertAlong(rAxis, GeometryTransformer.observeVector(new VectorFixed(bPlane, new Cartesian(0, 1, 0)), in).evaluate(DATE), 1e-9);
        assertAlong(s, GeometryTransformer.observeVector(new VectorFixed(bPlane, new Cartesian(0, 0, 1)), in).evaluate(DATE), 1e-9);

        VectorBPlane bPlaneVector = new VectorBPlane(craft, earth, MU);
        assertAlong(bVector, GeometryTransformer.observeVector(bPlaneVector, in).evaluate(DATE), 1e-3);
        assertEquals(bVector.dot(t), bPlaneVector.getBDotT().getEvaluator().evaluate(DATE), 1e-3);
        assertEquals(bVector.dot(rAxis), bPlaneVector.getBDotR().getEvaluator().evaluate(DATE), 1e-3);
    }
}
