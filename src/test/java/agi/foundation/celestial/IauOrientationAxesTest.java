package agi.foundation.celestial;

import static org.junit.jupiter.api.Assertions.assertEquals;

import agi.foundation.Motion2;
import agi.foundation.TestLicense;
import agi.foundation.coordinates.Cartesian;
import agi.foundation.coordinates.UnitQuaternion;
import agi.foundation.geometry.Axes;
import agi.foundation.geometry.GeometryTransformer;
import agi.foundation.time.JulianDate;
import agi.foundation.time.TimeConstants;
import agi.foundation.time.TimeStandard;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

public class IauOrientationAxesTest
{
    @BeforeAll
    public static void license()
    {
        TestLicense.markValidated();
    }

    private static Cartesian axisInIcrf(Axes icrf, Axes axes, JulianDate date, Cartesian axis)
    {
        UnitQuaternion icrfToAxes = GeometryTransformer.getAxesTransformation(icrf, axes).evaluate(date);
        return axis.rotate(icrfToAxes.conjugate());
    }

    private static void assertClose(Cartesian expected, Cartesian actual)
    {
        assertEquals(0.0, expected.subtract(actual).getMagnitude(), 1e-12, "expected " + expected + " got " + actual);
    }

    @Test
    public void marsFixedAndInertialAxesFollowTheIau2009Pole()
    {
        // IAU WGCCRE 2009 report, Mars: alpha0 = 317.68143 - 0.1061 T, delta0 = 52.88650 - 0.0609 T,
        // W = 176.630 + 350.89198226 d (degrees); at J2000 T = d = 0.
        double alpha = Math.toRadians(317.68143);
        double delta = Math.toRadians(52.88650);
        double w = Math.toRadians(176.630);
        Cartesian pole = new Cartesian(Math.cos(delta) * Math.cos(alpha), Math.cos(delta) * Math.sin(alpha), Math.sin(delta));
        // The node of the body equator on the ICRF equator is at alpha0 + 90 deg; the prime
        // meridian lies W east of it along the body equator.
        Cartesian node = new Cartesian(-Math.sin(alpha), Math.cos(alpha), 0.0);
        Cartesian primeMeridian = node.multiply(Math.cos(w)).add(pole.cross(node).multiply(Math.sin(w)));

        Axes icrf = CentralBodiesFacet.getFromContext().getSolarSystemBarycenter().getInertialFrame().getAxes();
        IauOrientationAxes fixed = new IauOrientationAxes(ComputeIauOrientationParameters.of(Iau2009Orientation::computeMars));
        JulianDate j2000 = TimeConstants.J2000;
        assertClose(pole, axisInIcrf(icrf, fixed, j2000, new Cartesian(0.0, 0.0, 1.0)));
        assertClose(primeMeridian, axisInIcrf(icrf, fixed, j2000, new Cartesian(1.0, 0.0, 0.0)));

        // The axes spin at 350.89198226 deg/day about the pole.
        Motion2<UnitQuaternion, Cartesian> motion = GeometryTransformer.getAxesTransformation(icrf, fixed).evaluate(j2000, 1);
        assertClose(pole.multiply(Math.toRadians(350.89198226) / 86400.0), motion.getFirstDerivative());

        // The inertial axes keep the J2000 pole and node at every date (here a century later).
        CentralBodyInertialAxes inertial = new CentralBodyInertialAxes(CentralBodyInertialAxes.ComputeOrientationParameters.of(Iau2009Orientation::computeMars));
        JulianDate later = new JulianDate(2451545.0 + 36525.0, TimeStandard.getTerrestrialTime());
        assertClose(pole, axisInIcrf(icrf, inertial, later, new Cartesian(0.0, 0.0, 1.0)));
        assertClose(node, axisInIcrf(icrf, inertial, later, new Cartesian(1.0, 0.0, 0.0)));
        // ... while the fixed axes' pole has moved by the published rates, -0.1061 and -0.0609 deg.
        double alpha1 = Math.toRadians(317.68143 - 0.1061);
        double delta1 = Math.toRadians(52.88650 - 0.0609);
        assertClose(new Cartesian(Math.cos(delta1) * Math.cos(alpha1), Math.cos(delta1) * Math.sin(alpha1), Math.sin(delta1)),
                axisInIcrf(icrf, fixed, later, new Cartesian(0.0, 0.0, 1.0)));
    }
}
