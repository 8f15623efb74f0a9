package agi.foundation.celestial;

import static org.junit.jupiter.api.Assertions.assertEquals;

import agi.foundation.TestLicense;
import agi.foundation.coordinates.Cartesian;
import agi.foundation.geometry.GeometryTransformer;
import agi.foundation.geometry.PointFixedOffset;
import agi.foundation.geometry.shapes.Ellipsoid;
import agi.foundation.time.JulianDate;
import agi.foundation.time.TimeStandard;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class ScalarOccultationTest
{
    private static final double EARTH_RADIUS = 6.4e6;
    private static final JulianDate DATE = new JulianDate(2451545.0, TimeStandard.getTerrestrialTime());

    @BeforeAll
    static void license()
    {
        TestLicense.markValidated();
    }

    /**
     * Eclipse fraction of a point h behind a spherical Earth (along the anti-Sun line) and y to
     * the side, from the dual-cone or the cylindrical model, with true positions.
     */
    private static double fraction(boolean dualCone, double h, double y, double[] expected)
    {
        SunCentralBody sun = new SunCentralBody();
        EarthCentralBody earth = new EarthCentralBody();
        earth.setShape(new Ellipsoid(EARTH_RADIUS));
        Cartesian toSun = GeometryTransformer.observePoint(sun.getCenterOfMassPoint(), earth.getInertialFrame()).evaluate(DATE);
        Cartesian along = Cartesian.toCartesian(toSun.normalize());
        Cartesian side = Cartesian.toCartesian(along.getMostOrthogonalAxis().cross(along).normalize());
        Cartesian offset = along.multiply(-h).add(side.multiply(y));

        // Angular radii and separation seen from the point: c Earth, d Sun, b between centres.
        Cartesian toEarthCentre = offset.invert();
        Cartesian toSunCentre = toSun.subtract(offset);
        expected[0] = Math.acos(toEarthCentre.dot(toSunCentre) / toEarthCentre.getMagnitude() / toSunCentre.getMagnitude());
        expected[1] = Math.asin(EARTH_RADIUS / toEarthCentre.getMagnitude());
        expected[2] = Math.asin(SunCentralBody.MeanSolarRadius2015IauResolutionB3 / toSunCentre.getMagnitude());

        ScalarOccultation occultation = dualCone
                ? new ScalarOccultationDualCone(sun, new PointFixedOffset(earth.getInertialFrame(), offset), earth)
                : new ScalarOccultationCylindrical(sun, new PointFixedOffset(earth.getInertialFrame(), offset), earth);
        occultation.setVectorType(RadiationVectorType.TRUE_POSITION);
        return occultation.getEvaluator().evaluate(DATE);
    }

    @Test
    void eclipseFractionBehindASphericalEarth()
    {
        double[] a = new double[3];
        // Deep in the umbra, 1e9 m behind the Earth on the axis.
        assertEquals(1.0, fraction(true, 1.0e9, 0.0, a), 0.0);
        // Fully lit: beside the shadow, and on the sunward side.
        assertEquals(0.0, fraction(true, 1.0e9, 2.0e7, a), 0.0);
        assertEquals(0.0, fraction(true, -1.0e9, 0.0, a), 0.0);
        // Beyond the umbra tip (about 1.4e9 m) on the axis the Earth's disc sits inside the Sun's:
        // the covered fraction is the area ratio c^2 / d^2 = (6.4e6 / 3e9)^2 / (6.957e8 / 1.50e11)^2.
        double annular = fraction(true, 3.0e9, 0.0, a);
        assertEquals(a[1] * a[1] / (a[2] * a[2]), annular, 1e-9);
        assertEquals(0.212, annular, 0.002);

        // Penumbra: overlap of discs of radii c and d with centres b apart, over the Sun's area.
        double partial = fraction(true, 1.0e9, 6.0e6, a);
        double b = a[0], c = a[1], d = a[2];
        double lens = c * c * Math.acos((b * b + c * c - d * d) / (2 * b * c)) + d * d * Math.acos((b * b + d * d - c * c) / (2 * b * d))
                - 0.5 * Math.sqrt((-b + c + d) * (b + c - d) * (b - c + d) * (b + c + d));
        assertEquals(lens / (Math.PI * d * d), partial, 1e-6);
        assertEquals(true, partial > 0.1 && partial < 0.9, "partial " + partial);

        // Cylindrical: fully eclipsed while the Sun's centre is behind the Earth's disc, else lit.
        assertEquals(1.0, fraction(false, 1.0e9, 0.9 * EARTH_RADIUS, a), 0.0);
        assertEquals(0.0, fraction(false, 1.0e9, 1.1 * EARTH_RADIUS, a), 0.0);
        assertEquals(0.0, fraction(false, -1.0e9, 0.0, a), 0.0);
    }
}
