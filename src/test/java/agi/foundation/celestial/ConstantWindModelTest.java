package agi.foundation.celestial;

import static org.junit.jupiter.api.Assertions.assertEquals;

import agi.foundation.TestLicense;
import agi.foundation.coordinates.Cartesian;
import agi.foundation.coordinates.Cartographic;
import agi.foundation.geometry.GeometryTransformer;
import agi.foundation.geometry.Point;
import agi.foundation.geometry.PointCartographic;
import agi.foundation.time.JulianDate;
import agi.foundation.time.TimeStandard;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Wind velocity from a constant wind model. */
public class ConstantWindModelTest
{
    @BeforeAll
    public static void license()
    {
        TestLicense.markValidated();
    }

    @Test
    public void windFromTheEastBlowsWestAndRises()
    {
        JulianDate date = new JulianDate(2451545.0, TimeStandard.getInternationalAtomicTime());
        EarthCentralBody earth = CentralBodiesFacet.getFromContext().getEarth();
        double lon = Math.toRadians(30.0);
        double lat = Math.toRadians(45.0);
        Point site = new PointCartographic(earth, new Cartographic(lon, lat, 0.0));

        // Wind from the east (direction pi/2) at 10 m/s, rising at 2 m/s.
        ConstantWindModel wind = new ConstantWindModel(Math.PI / 2.0, 10.0, 2.0, earth);

        // In the site's east-north-up axes it blows towards the west.
        Cartesian enu = wind.getEvaluator(site).evaluate(date);
        assertEquals(0.0, enu.subtract(new Cartesian(-10.0, 0.0, 2.0)).getMagnitude(), 1e-12, enu::toString);

        // In Earth-fixed axes: -10 * east + 2 * up, with east and up worked out by hand.
        Cartesian east = new Cartesian(-Math.sin(lon), Math.cos(lon), 0.0);
        Cartesian up = new Cartesian(Math.cos(lat) * Math.cos(lon), Math.cos(lat) * Math.sin(lon), Math.sin(lat));
        Cartesian fixed = GeometryTransformer.observeVector(wind.getWindVector().applyServiceProvider(site),
                earth.getFixedFrame().getAxes()).evaluate(date);
        assertEquals(0.0, fixed.subtract(east.multiply(-10.0).add(up.multiply(2.0))).getMagnitude(), 1e-9, fixed::toString);
    }
}
