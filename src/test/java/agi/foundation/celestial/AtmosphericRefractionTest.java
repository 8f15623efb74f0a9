package agi.foundation.celestial;

import static org.junit.jupiter.api.Assertions.assertEquals;

import agi.foundation.EvaluatorGroup;
import agi.foundation.IServiceProvider;
import agi.foundation.TestLicense;
import agi.foundation.access.ILinkService;
import agi.foundation.coordinates.Cartesian;
import agi.foundation.geometry.GeometryTransformer;
import agi.foundation.geometry.LinkDelayEvaluator;
import agi.foundation.geometry.Point;
import agi.foundation.geometry.PointFixedOffset;
import agi.foundation.geometry.ReferenceFrame;
import agi.foundation.geometry.Vector;
import agi.foundation.geometry.VectorDisplacement;
import agi.foundation.geometry.VectorTrueDisplacement;
import agi.foundation.time.JulianDate;
import agi.foundation.time.TimeStandard;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Atmospheric refraction of a link from a ground site to an aircraft low above its horizon. Both lie in
 * the equatorial plane, where the ellipsoid is a circle of radius a and the geodetic up of the site at (a, 0, 0)
 * is +X, so elevations are asin(x / |v|).
 */
public class AtmosphericRefractionTest
{
    private static final JulianDate DATE = new JulianDate(2451545.0, TimeStandard.getInternationalAtomicTime());
    private static final double HEIGHT = 8000.0;
    private static final double THETA = Math.toRadians(1.2);

    @BeforeAll
    public static void license()
    {
        TestLicense.markValidated();
    }

    /** The geometric link from the site to the aircraft. */
    private static final class StraightLink implements IServiceProvider, ILinkService
    {
        final Point m_site;
        final Point m_aircraft;

        StraightLink(Point site, Point aircraft)
        {
            m_site = site;
            m_aircraft = aircraft;
        }

        public Object getService(Class<?> serviceType)
        {
            return serviceType.isInstance(this) ? this : null;
        }

        public IServiceProvider getTransmitter()
        {
            return m_site;
        }

        public IServiceProvider getReceiver()
        {
            return m_aircraft;
        }

        public VectorDisplacement getTransmitterDisplacementRelativeToReceiver()
        {
            return new VectorTrueDisplacement(m_aircraft, m_site);
        }

        public VectorDisplacement getReceiverDisplacementRelativeToTransmitter()
        {
            return new VectorTrueDisplacement(m_site, m_aircraft);
        }

        public LinkDelayEvaluator getOffsetToTransmissionTimeEvaluator(EvaluatorGroup group)
        {
            throw new UnsupportedOperationException();
        }

        public LinkDelayEvaluator getOffsetToReceptionTimeEvaluator(EvaluatorGroup group)
        {
            throw new UnsupportedOperationException();
        }
    }

    private static double elevation(Vector vector, ReferenceFrame fixed)
    {
        Cartesian v = GeometryTransformer.observeVector(vector, fixed.getAxes()).evaluate(DATE);
        return Math.asin(v.getX() / v.getMagnitude());
    }

    @Test
    public void refractionRaisesTheAircraftByTheModelsAmount()
    {
        EarthCentralBody earth = CentralBodiesFacet.getFromContext().getEarth();
        ReferenceFrame fixed = earth.getFixedFrame();
        double a = earth.getShape().getSemimajorAxisLength();
        double r = a + HEIGHT;
        StraightLink link = new StraightLink(new PointFixedOffset(fixed, new Cartesian(a, 0.0, 0.0)),
                new PointFixedOffset(fixed, new Cartesian(r * Math.cos(THETA), r * Math.sin(THETA), 0.0)));

        // Geometric elevation: the aircraft is (r cos t - a) above the site's horizon at chord length d.
        double d = Math.sqrt(Math.pow(r * Math.cos(THETA) - a, 2) + Math.pow(r * Math.sin(THETA), 2));
        double geometric = Math.asin((r * Math.cos(THETA) - a) / d);
        assertEquals(geometric, elevation(link.getReceiverDisplacementRelativeToTransmitter(), fixed), 1e-12);

        // Effective radius (4/3 Earth): by the law of cosines in Earth radii, the elevation over a body k times
        // larger with the same heights is asin(((k + h)^2 - k^2 - s^2) / (2 k s)), s = d / a, h = HEIGHT / a;
        // refraction is its excess over the true-radius (k = 1) elevation.
        double s = d / a;
        double h = HEIGHT / a;
        double k = 4.0 / 3.0;
        double effectiveRadiusRefraction = Math.asin(((k + h) * (k + h) - k * k - s * s) / (2.0 * k * s))
                - Math.asin(((1.0 + h) * (1.0 + h) - 1.0 - s * s) / (2.0 * s));
        LinkRefracted refracted = new LinkRefracted(link, new EffectiveRadiusAtmosphericRefractionModel(earth));
        assertEquals(geometric + effectiveRadiusRefraction,
                elevation(refracted.getReceiverDisplacementRelativeToTransmitter(), fixed), 1e-9);

        // A site at 6 km with the atmosphere defined to 5 km and a 10 km ceiling: the rising ray never
        // meets the 5 km limit, so the same law of cosines applies with both heights.
        double h1 = 6000.0 / a;
        Point highSite = new PointFixedOffset(fixed, new Cartesian(a + 6000.0, 0.0, 0.0));
        Cartesian up = GeometryTransformer.observeVector(new VectorTrueDisplacement(highSite, link.m_aircraft), fixed.getAxes()).evaluate(DATE);
        double s1 = up.getMagnitude() / a;
        EffectiveRadiusAtmosphericRefractionModel limited = new EffectiveRadiusAtmosphericRefractionModel(earth);
        limited.setMaximumAltitude(5000.0);
        limited.setRefractionCeiling(10000.0);
        LinkRefracted high = new LinkRefracted(new StraightLink(highSite, link.m_aircraft), limited);
        assertEquals(Math.asin(up.getX() / up.getMagnitude())
                + Math.asin(((k + h) * (k + h) - (k + h1) * (k + h1) - s1 * s1) / (2.0 * (k + h1) * s1))
                - Math.asin(((1.0 + h) * (1.0 + h) - (1.0 + h1) * (1.0 + h1) - s1 * s1) / (2.0 * (1.0 + h1) * s1)),
                elevation(high.getReceiverDisplacementRelativeToTransmitter(), fixed), 1e-9);

        // Space Control Facility, above 1.5 deg: the refracted elevation x solves x = e + F / (16.44 + 930 tan x),
        // F = N 0.001 (1 - 1.44 L^-0.63), with surface refractivity N = 340 and the layer at the 10 km minimum
        // altitude, L in nautical miles.
        double f = 340.0 * 0.001 * (1.0 - 1.44 * Math.pow(10000.0 / 1852.0, -0.63));
        double x = geometric;
        for (int i = 0; i < 50; ++i)
        {
            x = geometric + f / (16.44 + 930.0 * Math.tan(x));
        }
        VectorDisplacement scf = new VectorRefractedDisplacement(new SpaceControlFacilityAtmosphericRefractionModel(earth),
                link.getReceiverDisplacementRelativeToTransmitter());
        assertEquals(x, elevation(scf, fixed), 1e-9);

        // ITU-R P.834-4 from the ground (h = 0): 1 / (1.728 + 0.5411 e + 0.03723 e^2) degrees, e in degrees.
        double e = Math.toDegrees(geometric);
        double itu = Math.toRadians(1.0 / (1.728 + 0.5411 * e + 0.03723 * e * e));
        VectorDisplacement ituVector = new VectorRefractedDisplacement(new ItuRP834Version4AtmosphericRefractionModel(earth),
                link.getReceiverDisplacementRelativeToTransmitter());
        assertEquals(geometric + itu, elevation(ituVector, fixed), 1e-9);
    }
}
