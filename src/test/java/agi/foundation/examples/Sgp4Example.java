package agi.foundation.examples;

import agi.foundation.TestLicense;
import agi.foundation.celestial.CentralBodiesFacet;
import agi.foundation.celestial.EarthCentralBody;
import agi.foundation.coordinates.Cartesian;
import agi.foundation.coordinates.Cartographic;
import agi.foundation.geometry.GeometryTransformer;
import agi.foundation.geometry.Point;
import agi.foundation.geometry.PointEvaluator;
import agi.foundation.propagators.Sgp4Propagator;
import agi.foundation.propagators.TwoLineElementSet;
import agi.foundation.time.JulianDate;

/**
 * The README example: parse a two-line element set, propagate it with SGP4 and print the position
 * in the Earth fixed frame, one point every ten minutes.
 */
public final class Sgp4Example
{
    private Sgp4Example()
    {
    }

    /**
     * Runs the example.
     *
     * @param args Not used.
     */
    public static void main(String[] args)
    {
        // Begins behind the licence check, the same way the tests do.
        TestLicense.markValidated();

        TwoLineElementSet tle = new TwoLineElementSet(
                "1 25544U 98067A   24122.50000000  .00016717  00000-0  10270-3 0  9991\n"
                + "2 25544  51.6416 247.4627 0006703 130.5360 325.0288 15.50377579 12348");
        Point satellite = new Sgp4Propagator(tle).createPoint();

        EarthCentralBody earth = CentralBodiesFacet.getFromContext().getEarth();
        PointEvaluator evaluator = GeometryTransformer.observePoint(satellite, earth.getFixedFrame());

        JulianDate epoch = tle.getEpoch();
        for (int minutes = 0; minutes <= 30; minutes += 10)
        {
            JulianDate date = epoch.addSeconds(minutes * 60.0);
            Cartesian position = evaluator.evaluate(date);
            Cartographic location = earth.getShape().cartesianToCartographic(position);
            System.out.printf("%s  fixed (m): %.1f %.1f %.1f  lon %.3f deg  lat %.3f deg  alt %.1f km%n",
                    date.toGregorianDate(), position.getX(), position.getY(), position.getZ(),
                    Math.toDegrees(location.getLongitude()), Math.toDegrees(location.getLatitude()),
                    location.getHeight() / 1000.0);
        }
    }
}
