package agi.foundation.geometry;

import static org.junit.jupiter.api.Assertions.assertEquals;

import agi.foundation.Motion1;
import agi.foundation.TestLicense;
import agi.foundation.celestial.CentralBodiesFacet;
import agi.foundation.celestial.EarthCentralBody;
import agi.foundation.coordinates.Cartesian;
import agi.foundation.coordinates.Cartographic;
import agi.foundation.propagators.TwoBodyPropagator;
import agi.foundation.time.JulianDate;
import agi.foundation.time.TimeStandard;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Local axes: topocentric and orbit-based axes. */
public class LocalAxesTest
{
    private static final JulianDate DATE = new JulianDate(2451545.0, TimeStandard.getInternationalAtomicTime());

    @BeforeAll
    public static void license()
    {
        TestLicense.markValidated();
    }

    /** Asserts that the given unit axis of {@code axes}, seen in {@code in}, is {@code expected}. */
    private static void assertAxis(Axes axes, Axes in, Cartesian unit, Cartesian expected)
    {
        Cartesian actual = GeometryTransformer.observeVector(new VectorFixed(axes, unit), in).evaluate(DATE);
        assertEquals(0.0, actual.subtract(expected).getMagnitude(), 1e-9, () -> "axis " + unit + " was " + actual);
    }

    private static final double MU = 3.986004418e14;
    private static final Cartesian X = new Cartesian(1, 0, 0);
    private static final Cartesian Y = new Cartesian(0, 1, 0);
    private static final Cartesian Z = new Cartesian(0, 0, 1);

    @Test
    public void topocentricAndOrbitAxesPointAlongTheirDefinitions()
    {
        EarthCentralBody earth = CentralBodiesFacet.getFromContext().getEarth();
        Axes fixed = earth.getFixedFrame().getAxes();
        double lon = Math.toRadians(30.0);
        double lat = Math.toRadians(45.0);
        Point site = new PointCartographic(earth, new Cartographic(lon, lat, 1000.0));

        // Geodetic up, east and north at (lon, lat), by hand.
        Cartesian up = new Cartesian(Math.cos(lat) * Math.cos(lon), Math.cos(lat) * Math.sin(lon), Math.sin(lat));
        Cartesian east = new Cartesian(-Math.sin(lon), Math.cos(lon), 0.0);
        Cartesian north = new Cartesian(-Math.sin(lat) * Math.cos(lon), -Math.sin(lat) * Math.sin(lon), Math.cos(lat));

        Axes enu = new AxesEastNorthUp(earth, site);
        assertAxis(enu, fixed, X, east);
        assertAxis(enu, fixed, Y, north);
        assertAxis(enu, fixed, Z, up);
        Axes ned = new AxesNorthEastDown(earth, site);
        assertAxis(ned, fixed, X, north);
        assertAxis(ned, fixed, Y, east);
        assertAxis(ned, fixed, Z, up.multiply(-1.0));
        Axes uen = new AxesUpEastNorth(earth, site);
        assertAxis(uen, fixed, X, up);
        assertAxis(uen, fixed, Y, east);
        assertAxis(uen, fixed, Z, north);

        // A circular polar orbit at its epoch: r along +Y, v along +Z, so the angular momentum is along +X.
        ReferenceFrame inertial = earth.getInertialFrame();
        double r = 7000000.0;
        double v = Math.sqrt(MU / r);
        Point sat = new TwoBodyPropagator(DATE, inertial, new Motion1<Cartesian>(new Cartesian(0, r, 0), new Cartesian(0, 0, v)),
                MU).createPoint();
        Axes in = inertial.getAxes();

        // LVLH: X radial, Z orbit normal, Y completes (along-track).
        Axes lvlh = new AxesLocalVerticalLocalHorizontal(inertial, sat);
        assertAxis(lvlh, in, X, Y);
        assertAxis(lvlh, in, Y, Z);
        assertAxis(lvlh, in, Z, X);
        // VVLH: Z nadir (-r), Y against the orbit normal, X completes (along-track).
        Axes vvlh = new AxesVehicleVelocityLocalHorizontal(inertial, sat);
        assertAxis(vvlh, in, X, Z);
        assertAxis(vvlh, in, Y, X.multiply(-1.0));
        assertAxis(vvlh, in, Z, Y.multiply(-1.0));
        // VNC: X velocity, Y orbit normal, Z = X x Y.
        Axes vnc = new AxesVelocityOrbitNormal(sat, earth);
        assertAxis(vnc, in, X, Z);
        assertAxis(vnc, in, Y, X);
        assertAxis(vnc, in, Z, Y);
    }
}
