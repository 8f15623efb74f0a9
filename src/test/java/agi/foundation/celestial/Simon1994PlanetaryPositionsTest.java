package agi.foundation.celestial;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import agi.foundation.TestLicense;
import agi.foundation.coordinates.Cartesian;
import agi.foundation.geometry.GeometryTransformer;
import agi.foundation.geometry.PointEvaluator;
import agi.foundation.time.JulianDate;
import agi.foundation.time.TimeStandard;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class Simon1994PlanetaryPositionsTest
{
    private static final double AU = 149597870700.0;

    @BeforeAll
    static void license()
    {
        TestLicense.markValidated();
    }

    @Test
    void defaultSunAndMoonPositionsSeenFromEarth()
    {
        CentralBodiesFacet facet = CentralBodiesFacet.getFromContext();
        EarthCentralBody earth = facet.getEarth();
        PointEvaluator sun = GeometryTransformer.observePoint(facet.getSun().getCenterOfMassPoint(), earth.getInertialFrame());
        PointEvaluator moon = GeometryTransformer.observePoint(facet.getMoon().getCenterOfMassPoint(), earth.getInertialFrame());
        JulianDate j2000 = new JulianDate(2451545.0, TimeStandard.getTerrestrialTime());

        // At J2000 the Sun's geometric longitude is 280.466 + C with M = 357.529 deg, C = -0.084 deg,
        // so lambda = 280.382 deg; with obliquity 23.4393 deg: RA 281.294 deg, Dec -23.034 deg;
        // distance 1.00014 (1 - e^2) / (1 + e cos v) = 0.98333 AU.
        Cartesian s = sun.evaluate(j2000);
        assertEquals(0.98333, s.getMagnitude() / AU, 1e-4);
        assertEquals(281.294, Math.toDegrees(Math.atan2(s.getY(), s.getX())) + 360.0, 0.01);
        assertEquals(-23.034, Math.toDegrees(Math.asin(s.getZ() / s.getMagnitude())), 0.01);

        // Mars at J2000: a = 1.52368 AU, e = 0.0934, M = 19.39 deg, so E = 21.31 deg and
        // r = a (1 - e cos E) = 1.3911 AU.
        Cartesian mars = GeometryTransformer.observePoint(Simon1994PlanetaryPositions.getMars(), facet.getSun().getInertialFrame()).evaluate(j2000);
        assertEquals(1.3911, mars.getMagnitude() / AU, 2e-3);

        // Over a year the distance spans perihelion 0.9833 AU to aphelion 1.0167 AU.
        double min = Double.MAX_VALUE;
        double max = 0.0;
        for (int day = 0; day < 366; day++)
        {
            double r = sun.evaluate(j2000.addDays(day)).getMagnitude() / AU;
            min = Math.min(min, r);
            max = Math.max(max, r);
        }
        assertEquals(0.9833, min, 2e-4);
        assertEquals(1.0167, max, 2e-4);

        // The Moon stays between perigee and apogee (356,000 to 407,000 km), both reached in a month.
        min = Double.MAX_VALUE;
        max = 0.0;
        for (int hour = 0; hour < 30 * 24; hour += 3)
        {
            double r = moon.evaluate(j2000.addDays(hour / 24.0)).getMagnitude();
            min = Math.min(min, r);
            max = Math.max(max, r);
        }
        assertTrue(min > 3.56e8 && min < 3.70e8, "perigee " + min);
        assertTrue(max > 4.00e8 && max < 4.07e8, "apogee " + max);
    }
}
