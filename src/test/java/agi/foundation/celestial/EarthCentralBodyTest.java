package agi.foundation.celestial;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import agi.foundation.Motion1;
import agi.foundation.TestLicense;
import agi.foundation.coordinates.Cartesian;
import agi.foundation.geometry.GeometryTransformer;
import agi.foundation.geometry.PointEvaluator;
import agi.foundation.geometry.PointFixedOffset;
import agi.foundation.time.Duration;
import agi.foundation.time.JulianDate;
import agi.foundation.time.TimeStandard;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

public class EarthCentralBodyTest
{
    @BeforeAll
    public static void license()
    {
        TestLicense.markValidated();
    }

    private static final double ARCSEC = Math.PI / 648000.0;

    @Test
    public void fixedInertialAndEquinoxFrames()
    {
        EarthCentralBody earth = CentralBodiesFacet.getFromContext().getEarth();
        // J2000.0 in UT1 (no EOP data: UT1 = UTC).
        JulianDate j2000Ut1 = new JulianDate(2451545, 0.0, TimeStandard.getCoordinatedUniversalTime());
        double r = 6378137.0;
        PointFixedOffset greenwich = new PointFixedOffset(earth.getFixedFrame(), new Cartesian(r, 0.0, 0.0));

        // In TEME the Greenwich equator point lies at right ascension GMST (IAU 1982):
        // 24110.54841 s + 12 h = 67310.54841 s = 280.4606184 deg at J2000.0 UT1.
        Cartesian teme = GeometryTransformer.observePoint(greenwich, earth.getTrueEquatorMeanEquinoxFrame()).evaluate(j2000Ut1);
        assertEquals(Math.toRadians(67310.54841 / 240.0), Math.atan2(teme.getY(), teme.getX()) + 2.0 * Math.PI, 0.01 * ARCSEC);

        // In the inertial (ICRF) frame it lies at the Earth rotation angle 2 pi 0.7790572732640 from
        // the CIO, which is within milliarcseconds of the ICRF x axis at J2000.
        PointEvaluator inInertial = GeometryTransformer.observePoint(greenwich, earth.getInertialFrame());
        Motion1<Cartesian> m0 = inInertial.evaluate(j2000Ut1, 1);
        Cartesian p0 = m0.getValue();
        assertEquals(2.0 * Math.PI * 0.7790572732640, Math.atan2(p0.getY(), p0.getX()) + 2.0 * Math.PI, 0.01 * ARCSEC);
        assertEquals(r, p0.getMagnitude(), 1e-6);

        // Its velocity is omega x r, omega = 7.292115e-5 rad/s about the Earth's pole (eastward motion).
        Cartesian spinAxis = GeometryTransformer.observePoint(new PointFixedOffset(earth.getFixedFrame(), new Cartesian(0.0, 0.0, 1.0)),
                earth.getInertialFrame()).evaluate(j2000Ut1);
        Cartesian expectedVelocity = spinAxis.multiply(7.292115146706979e-5).cross(p0);
        assertEquals(0.0, m0.getFirstDerivative().subtract(expectedVelocity).getMagnitude(), 1e-4);

        // A quarter of a stellar day later it has turned 90 degrees eastward; after a whole stellar
        // day (86400 / 1.00273781191135448 s) it is back within the day's precession (a few metres).
        double stellarDay = 86400.0 / 1.00273781191135448;
        Cartesian pQuarter = inInertial.evaluate(j2000Ut1.addSeconds(stellarDay / 4.0));
        assertEquals(0.0, p0.dot(pQuarter) / (r * r), 1e-4);
        assertTrue(p0.cross(pQuarter).getZ() > 0.99 * r * r);
        assertTrue(inInertial.evaluate(j2000Ut1.addSeconds(stellarDay)).subtract(p0).getMagnitude() < 10.0);

        // Inertial -> fixed brings the point back where it started.
        PointFixedOffset inertialPoint = new PointFixedOffset(earth.getInertialFrame(), p0);
        Cartesian back = GeometryTransformer.observePoint(inertialPoint, earth.getFixedFrame()).evaluate(j2000Ut1);
        assertEquals(0.0, back.subtract(new Cartesian(r, 0.0, 0.0)).getMagnitude(), 1e-6);

        // IAU 1976 precession: a point on the J2000 pole seen in the mean-of-date frame 0.1 Julian
        // century later lies theta_A = 2004.3109 T - 0.42665 T^2 - 0.041833 T^3 arcsec from the
        // mean pole, towards -x.
        JulianDate date = new JulianDate(2451545.0 + 3652.5, TimeStandard.getTerrestrialTime());
        double t = 0.1;
        double thetaA = (2004.3109 * t - 0.42665 * t * t - 0.041833 * t * t * t) * ARCSEC;
        PointFixedOffset pole = new PointFixedOffset(earth.getJ2000Frame(), new Cartesian(0.0, 0.0, r));
        Cartesian inMod = GeometryTransformer.observePoint(pole, earth.getMeanEquatorMeanEquinoxFrame()).evaluate(date);
        assertEquals(-Math.sin(thetaA), inMod.getX() / r, 0.001 * ARCSEC);

        // The J2000 axes, reached from the ICRF through the Earth rotation angle, IAU 2006/2000A,
        // GMST and IAU 1976/1980, are the ICRF axes to within the frame bias and the differences of
        // the two models (tens of milliarcseconds).
        for (Cartesian axis : new Cartesian[] { new Cartesian(r, 0.0, 0.0), new Cartesian(0.0, 0.0, r) })
        {
            Cartesian inIcrf = GeometryTransformer.observePoint(new PointFixedOffset(earth.getJ2000Frame(), axis), earth.getInertialFrame()).evaluate(date);
            assertEquals(0.0, inIcrf.subtract(axis).getMagnitude() / r, 0.05 * ARCSEC);
        }

        // True of date and TEME share the true pole. In the mean-of-date frame the true pole lies
        // at (dPsi sin(eps), dEps): nutation, at most about 17 and 9 arcsec.
        PointFixedOffset todPole = new PointFixedOffset(earth.getTrueEquatorTrueEquinoxFrame(), new Cartesian(0.0, 0.0, r));
        Cartesian todPoleInTeme = GeometryTransformer.observePoint(todPole, earth.getTrueEquatorMeanEquinoxFrame()).evaluate(date);
        assertEquals(0.0, todPoleInTeme.subtract(new Cartesian(0.0, 0.0, r)).getMagnitude(), 1e-6);
        Cartesian todPoleInMod = GeometryTransformer.observePoint(todPole, earth.getMeanEquatorMeanEquinoxFrame()).evaluate(date);
        double meanObliquity = (84381.448 - 46.8150 * t) * ARCSEC;
        double deltaPsi = todPoleInMod.getX() / r / Math.sin(meanObliquity);
        double deltaEpsilon = todPoleInMod.getY() / r;
        assertTrue(Math.abs(deltaPsi) < 18.0 * ARCSEC && Math.abs(deltaEpsilon) < 10.0 * ARCSEC && Math.abs(deltaPsi) + Math.abs(deltaEpsilon) > ARCSEC);
        // The TEME x axis sits at the equation of the equinoxes, dPsi cos(eps) (+ at most 0.0027"
        // of Omega terms), east of the true equinox.
        PointFixedOffset temeX = new PointFixedOffset(earth.getTrueEquatorMeanEquinoxFrame(), new Cartesian(r, 0.0, 0.0));
        Cartesian temeXInTod = GeometryTransformer.observePoint(temeX, earth.getTrueEquatorTrueEquinoxFrame()).evaluate(date);
        assertEquals(deltaPsi * Math.cos(meanObliquity), Math.atan2(temeXInTod.getY(), temeXInTod.getX()), 0.003 * ARCSEC);
    }
}
