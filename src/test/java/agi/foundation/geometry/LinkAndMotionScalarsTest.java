package agi.foundation.geometry;

import static org.junit.jupiter.api.Assertions.assertEquals;

import agi.foundation.EvaluatorGroup;
import agi.foundation.IServiceProvider;
import agi.foundation.Motion1;
import agi.foundation.TestLicense;
import agi.foundation.access.ILinkService;
import agi.foundation.access.LinkRole;
import agi.foundation.celestial.CentralBodiesFacet;
import agi.foundation.celestial.ConstantWindModel;
import agi.foundation.celestial.EarthCentralBody;
import agi.foundation.coordinates.Cartesian;
import agi.foundation.coordinates.CartographicElement;
import agi.foundation.coordinates.SphericalElement;
import agi.foundation.infrastructure.CopyContext;
import agi.foundation.propagators.TwoBodyPropagator;
import agi.foundation.time.JulianDate;
import agi.foundation.time.TimeStandard;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Link and motion scalars. */
public class LinkAndMotionScalarsTest
{
    private static final JulianDate DATE = new JulianDate(2451545.0, TimeStandard.getInternationalAtomicTime());

    @BeforeAll
    public static void license()
    {
        TestLicense.markValidated();
    }

    /** A straight link between two points. */
    static final class TestLink implements IServiceProvider, ILinkService
    {
        private final Point m_transmitter;
        private final Point m_receiver;

        TestLink(Point transmitter, Point receiver)
        {
            m_transmitter = transmitter;
            m_receiver = receiver;
        }

        @Override
        public Object getService(Class<?> serviceType)
        {
            return serviceType.isInstance(this) ? this : null;
        }

        @Override
        public IServiceProvider getTransmitter()
        {
            return m_transmitter;
        }

        @Override
        public IServiceProvider getReceiver()
        {
            return m_receiver;
        }

        @Override
        public VectorDisplacement getTransmitterDisplacementRelativeToReceiver()
        {
            return new VectorTrueDisplacement(m_receiver, m_transmitter);
        }

        @Override
        public VectorDisplacement getReceiverDisplacementRelativeToTransmitter()
        {
            return new VectorTrueDisplacement(m_transmitter, m_receiver);
        }

        @Override
        public LinkDelayEvaluator getOffsetToTransmissionTimeEvaluator(EvaluatorGroup group)
        {
            throw new UnsupportedOperationException();
        }

        @Override
        public LinkDelayEvaluator getOffsetToReceptionTimeEvaluator(EvaluatorGroup group)
        {
            throw new UnsupportedOperationException();
        }
    }

    /** A constant that does not depend on the service provider. */
    static final class ConstantScalar extends ScalarDependentOnServiceProvider
    {
        private final double m_value;

        ConstantScalar(double value)
        {
            m_value = value;
        }

        @Override
        public Object clone(CopyContext context)
        {
            return new ConstantScalar(m_value);
        }

        @Override
        protected boolean checkForSameDefinition(ScalarDependentOnServiceProvider other)
        {
            return other instanceof ConstantScalar && ((ConstantScalar) other).m_value == m_value;
        }

        @Override
        public ScalarEvaluator getEvaluator(EvaluatorGroup group, IServiceProvider serviceProvider)
        {
            return Scalar.toScalar(m_value).getEvaluator(group);
        }
    }

    private static double value(Scalar scalar)
    {
        return scalar.getEvaluator().evaluate(DATE);
    }

    @Test
    public void scalarsMatchHandComputedValues()
    {
        EarthCentralBody earth = CentralBodiesFacet.getFromContext().getEarth();
        ReferenceFrame inertial = earth.getInertialFrame();
        ReferenceFrame fixed = earth.getFixedFrame();
        double a = earth.getShape().getSemimajorAxisLength();

        // Circular polar orbit at its epoch: r along +Y, v along +Z; target displaced by d from it.
        double r = 7000000.0;
        double mu = 3.986004418e14;
        Point sat = new TwoBodyPropagator(DATE, inertial,
                new Motion1<Cartesian>(new Cartesian(0, r, 0), new Cartesian(0, 0, Math.sqrt(mu / r))), mu).createPoint();
        Cartesian d = new Cartesian(3000.0, -2000.0, 4000.0);
        Point target = new PointFixedOffset(inertial, new Cartesian(0, r, 0).add(d));

        // Doppler cone: angle between v (+Z) and d, acos(4000 / |d|) = 42.03 deg (already below 90 deg).
        ScalarDopplerConeAngle cone = new ScalarDopplerConeAngle(new TestLink(sat, target), LinkRole.TRANSMITTER, inertial);
        assertEquals(Math.acos(4000.0 / d.getMagnitude()), value(cone), 1e-9);

        // Squint: in the VVLH axes (X along v = +Z, Y = -h = -X, Z = -r), d projects onto X-Y as (4000, -3000):
        // atan2(3000, 4000).
        assertEquals(Math.atan2(3000.0, 4000.0), value(new ScalarSquintAngle(sat, target, inertial)), 1e-9);

        // Grazing altitude of a chord in the equatorial plane between (R cos t, +-R sin t, 0): R cos t - a.
        double big = a + 2000000.0;
        double t = Math.toRadians(20.0);
        Point p1 = new PointFixedOffset(fixed, new Cartesian(big * Math.cos(t), big * Math.sin(t), 0.0));
        Point p2 = new PointFixedOffset(fixed, new Cartesian(big * Math.cos(t), -big * Math.sin(t), 0.0));
        assertEquals(big * Math.cos(t) - a, value(new ScalarGrazingAltitudeBetweenTwoPoints(earth, p1, p2)), 1e-2);

        // Delta cone angle about a vertex at (1000, 0, 0): from is straight above it along +Z (cone 0),
        // to is beside it along +X (cone 90 deg), so from - to = -90 deg.
        Point vertex = new PointFixedOffset(inertial, new Cartesian(1000.0, 0.0, 0.0));
        Point from = new PointFixedOffset(inertial, new Cartesian(1000.0, 0.0, 1000.0));
        Point to = new PointFixedOffset(inertial, new Cartesian(2000.0, 0.0, 0.0));
        assertEquals(-Math.PI / 2.0, value(new ScalarDeltaSphericalElement(from, vertex, to, inertial, SphericalElement.CONE)), 1e-12);

        // Cartographic height and latitude of an Earth-fixed position built from WGS 84 (lat 45 deg, h 1000 m).
        double lat = Math.toRadians(45.0);
        double e2 = (1.0 / 298.257223563) * (2.0 - 1.0 / 298.257223563);
        double n = a / Math.sqrt(1.0 - e2 * Math.sin(lat) * Math.sin(lat));
        Point site = new PointFixedOffset(fixed, new Cartesian((n + 1000.0) * Math.cos(lat), 0.0, (n * (1.0 - e2) + 1000.0) * Math.sin(lat)));
        assertEquals(1000.0, value(new ScalarCartographicElement(earth, site, CartographicElement.HEIGHT)), 1e-6);
        assertEquals(lat, value(new ScalarCartographicElement(earth, site, CartographicElement.LATITUDE)), 1e-12);

        // A site fixed on the Earth in a wind of 30 m/s horizontal and 4 m/s vertical moves through the air at
        // sqrt(30^2 + 4^2) = 30.2655 m/s.
        ConstantWindModel wind = new ConstantWindModel(0.3, 30.0, 4.0, earth);
        VectorDependentOnServiceProvider airVelocity = wind.getRelativeVelocityVector();
        double speed = Math.sqrt(30.0 * 30.0 + 4.0 * 4.0);
        assertEquals(0.5 * 1.2 * speed * speed,
                value(new ScalarDynamicPressure(new ConstantScalar(1.2), airVelocity).applyServiceProvider(site)), 1e-9);
        assertEquals(speed / 340.0, value(new ScalarMachNumber(new ConstantScalar(340.0), airVelocity).applyServiceProvider(site)), 1e-12);
        assertEquals(speed * 0.5, value(new ScalarEquivalentAirspeed(new ConstantScalar(0.25), airVelocity).applyServiceProvider(site)), 1e-9);
    }
}
