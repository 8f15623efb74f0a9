/*
 * Builds numerical propagators from propagation elements and checks their end states against
 * closed-form answers. The first test integrates a second-order position under point-mass gravity
 * for one period, alongside a clock and an auxiliary radius. The second test integrates a
 * third-order scalar, an exponentially growing scalar and matrix, and a state transition matrix
 * over 1 s. In both tests each element is given an identification, and that name is later used to
 * pull its value from the raw state arrays through the propagator's converter. The acceleration
 * comes from a vector type defined here, which evaluates -mu r/|r|^3 on the integrated position.
 */
package agi.foundation.propagators;

import static org.junit.jupiter.api.Assertions.assertEquals;

import agi.foundation.DateMotionCollection1;
import agi.foundation.EvaluatorGroup;
import agi.foundation.Motion1;
import agi.foundation.TestLicense;
import agi.foundation.celestial.CentralBodiesFacet;
import agi.foundation.coordinates.Cartesian;
import agi.foundation.coordinates.DenseMatrix;
import agi.foundation.coordinates.Matrix;
import agi.foundation.geometry.Axes;
import agi.foundation.geometry.Scalar;
import agi.foundation.geometry.Vector;
import agi.foundation.geometry.VectorEvaluator;
import agi.foundation.geometry.VectorMagnitude;
import agi.foundation.infrastructure.CopyContext;
import agi.foundation.numericalmethods.RungeKuttaFehlberg78Integrator;
import agi.foundation.numericalmethods.advanced.IPartialDifferentiable;
import agi.foundation.time.Duration;
import agi.foundation.time.JulianDate;
import agi.foundation.time.TimeIntervalCollection;
import agi.foundation.time.TimeIntervalCollection1;
import agi.foundation.time.TimeStandard;

import javax.annotation.Nonnull;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Numerical propagation of a state built from propagation elements. */
public class NumericalPropagatorTest
{
    /**
     * Package-visible so the nested gravity evaluator can use the same value as the period
     * formula.
     */
    static final double MU = 3.986004418e14;

    @BeforeAll
    public static void license()
    {
        TestLicense.markValidated();
    }

    @Test
    public void keplerOrbitReturnsAfterOnePeriodWithClockAndRadiusHistory()
    {
        Axes axes = CentralBodiesFacet.getFromContext().getEarth().getInertialFrame().getAxes();
        JulianDate epoch = new JulianDate(2451545.0, TimeStandard.getInternationalAtomicTime());
        Cartesian r0 = new Cartesian(7000e3, 0.0, 0.0);
        Cartesian v0 = new Cartesian(0.0, 7.0e3, 2.0e3);
        // Vis-viva: 1/a = 2/r - v^2/mu; the period is 2 pi sqrt(a^3/mu).
        double a = 1.0 / (2.0 / 7000e3 - v0.getMagnitudeSquared() / MU);
        // For r0 = 7000 km and |v0|^2 = 53e6 m^2/s^2, a is about 6547 km and the period about 5270
        // s; the orbit should close after that time.
        double period = 2.0 * Math.PI * Math.sqrt(a * a * a / MU);

        PropagationVector orbit = new PropagationVector(r0, v0);
        orbit.setIdentification("Orbit");
        orbit.setPropagationAxes(axes);
        // The derivative given is the acceleration, so r0 and v0 act as the value and first
        // derivative of a second-order element; the gravity reads the element's own integrated
        // position.
        orbit.setVectorDerivative(new PointMassGravity(orbit.getIntegrationValue(), axes));

        // x' = 1 integrates the elapsed time.
        PropagationScalar clock = new PropagationScalar(0.0);
        clock.setIdentification("Clock");
        clock.setScalarDerivative(Scalar.toScalar(1.0));

        NumericalPropagatorDefinition definition = new NumericalPropagatorDefinition();
        definition.setEpoch(epoch);
        RungeKuttaFehlberg78Integrator integrator = new RungeKuttaFehlberg78Integrator();
        integrator.setInitialStepSize(60.0);
        integrator.setTolerance(1e-13);
        definition.setIntegrator(integrator);
        definition.add(orbit);
        definition.add(clock);
        // An auxiliary element is computed from the state at each step rather than integrated.
        definition.add(new AuxiliaryStateScalar(new VectorMagnitude(orbit.getIntegrationValue())));
        ((AuxiliaryStateScalar) definition.getAuxiliaryElements().iterator().next()).setIdentification("Radius");

        NumericalPropagator propagator = definition.createPropagator();
        // The returned history holds the times and raw state arrays of the run; the last entry is
        // the end state.
        NumericalPropagationStateHistory history = propagator.propagate(Duration.fromSeconds(period), 1);
        PropagationStateConverter converter = propagator.getConverter();
        double[] last = history.getStates().get(history.getCount() - 1);
        // The final stored time must land on epoch + period to 1e-6 s, so the comparison below is
        // made at exactly one period.
        assertEquals(0.0, JulianDate.subtract(history.getTimes().get(history.getCount() - 1), epoch).getTotalSeconds() - period, 1e-6);

        Motion1<Cartesian> end = converter.convertState("Orbit", last);
        // After one revolution at tolerance 1e-13, the position must return within 1 cm and the
        // velocity within 1e-5 m/s.
        assertEquals(0.0, end.getValue().subtract(r0).getMagnitude(), 1e-2);
        assertEquals(0.0, end.getFirstDerivative().subtract(v0).getMagnitude(), 1e-5);
        // Because x' = 1 from 0, the clock equals the elapsed seconds, which is the period.
        assertEquals(period, converter.<Double>convertState("Clock", last).getValue(), 1e-6);

        // The auxiliary radius follows the orbit; at each stored state it is |r|.
        DateMotionCollection1<Cartesian> orbitHistory = history.getDateMotionCollection("Orbit");
        DateMotionCollection1<Double> radius = history.getDateMotionCollection("Radius");
        // Any stored index works; the middle one is away from both ends of the run.
        int middle = history.getCount() / 2;
        assertEquals(orbitHistory.getValues().get(middle).getMagnitude(), radius.getValues().get(middle), 1e-6);
    }

    @Test
    public void matrixAndTransitionMatrixOfExponentialGrowthGainFactorE()
    {
        // y' = y and M' = M over 1 s: y, M and the transition matrix dy(t)/dy(0) all grow by e.
        PropagationScalar growth = new PropagationScalar(2.0);
        growth.setIdentification("Growth");
        // Using the element's own integrated value as its derivative gives y' = y, so y(1) = 2e.
        growth.setScalarDerivative(growth.getIntegrationValue());
        PropagationDynamicMatrix matrix = new PropagationDynamicMatrix();
        // The assertions read 2 at (0,1) and 3 at (1,0); after 1 s each becomes that value times
        // e.
        matrix.setInitialState(new Motion1<Matrix>(new DenseMatrix(new double[] { 1.0, 2.0, 3.0, 4.0 }, 2)));
        matrix.setIdentification("Matrix");
        matrix.setDynamicMatrixDerivative(matrix.getIntegrationValue());
        StateTransitionMatrix stm = new StateTransitionMatrix();
        stm.setIdentification("Stm");
        IPartialDifferentiable y = (IPartialDifferentiable) growth.getIntegrationValue();
        // The partial of y with respect to itself gives dy(1)/dy(0) = e^1, which is read at (0,0).
        stm.addStateParameter(y, y);
        // A third-order scalar, x''' = 6 from x, x', x'' = 1, 2, 3: x(1) = 1 + 2 + 1.5 + 1.
        PropagationScalar cubic = new PropagationScalar(1.0, 2.0, 3.0);
        cubic.setIdentification("Cubic");
        // Integrating x''' = 6 from 1, 2, 3 gives x(1) = 1 + 2·1 + 3/2 + 6/6 = 5.5.
        cubic.setScalarDerivative(Scalar.toScalar(6.0));

        NumericalPropagatorDefinition definition = new NumericalPropagatorDefinition();
        definition.setEpoch(new JulianDate(2451545.0, TimeStandard.getInternationalAtomicTime()));
        RungeKuttaFehlberg78Integrator integrator = new RungeKuttaFehlberg78Integrator();
        // Only the initial step is set; the tolerance is left at the integrator's own setting, and
        // the checks allow 1e-9.
        integrator.setInitialStepSize(0.1);
        definition.setIntegrator(integrator);
        definition.add(cubic);
        definition.add(growth);
        definition.add(matrix);
        definition.add(stm);
        NumericalPropagator propagator = definition.createPropagator();
        // This overload returns the final raw state array only, with no history.
        double[] end = propagator.propagate(Duration.fromSeconds(1.0));
        PropagationStateConverter converter = propagator.getConverter();

        assertEquals(5.5, converter.<Double>convertState("Cubic", end).getValue(), 1e-9);
        assertEquals(2.0 * Math.E, converter.<Double>convertState("Growth", end).getValue(), 1e-9);
        Matrix m = converter.<Matrix>convertState("Matrix", end).getValue();
        // Both off-diagonal entries are checked so that a transposed matrix would fail.
        assertEquals(3.0 * Math.E, m.get(1, 0), 1e-9);
        assertEquals(2.0 * Math.E, m.get(0, 1), 1e-9);
        assertEquals(Math.E, converter.<Matrix>convertState("Stm", end).getValue().get(0, 0), 1e-9);
    }

    /** -mu r / |r|^3 of the integrated position. */
    static final class PointMassGravity extends Vector
    {
        /**
         * Keeps the integrated position vector and the axes the acceleration is expressed in.
         */
        PointMassGravity(Vector position, Axes axes)
        {
            m_position = position;
            m_axes = axes;
        }

        /**
         * Copying maps both references through the context, so a copied definition can point at
         * the copied position element.
         */
        private PointMassGravity(@Nonnull PointMassGravity existing, @Nonnull CopyContext context)
        {
            super(existing, context);
            m_position = context.updateReference(existing.m_position);
            m_axes = context.updateReference(existing.m_axes);
        }

        @Override
        public Object clone(CopyContext context)
        {
            return new PointMassGravity(this, context);
        }

        /**
         * Two instances count as the same definition only when they are the same object.
         */
        @Override
        protected boolean checkForSameDefinition(Vector other)
        {
            return other == this;
        }

        @Override
        public VectorEvaluator getEvaluator(EvaluatorGroup group)
        {
            // The position evaluator is obtained once from the group and captured by the anonymous
            // evaluator.
            VectorEvaluator position = m_position.getEvaluator(group);
            return new VectorEvaluator(group)
            {
                @Override
                public Motion1<Cartesian> evaluate(@Nonnull JulianDate date, int order)
                {
                    // Only the value is computed: at r = 7000 km, |a| = mu/r^2 ≈ 8.13 m/s^2,
                    // directed toward the origin.
                    Cartesian r = position.evaluate(date);
                    double m = r.getMagnitude();
                    return new Motion1<Cartesian>(r.multiply(-MU / (m * m * m)));
                }

                @Override
                public TimeIntervalCollection1<Axes> getDefinedInIntervals()
                {
                    // The acceleration is reported in the same axes given to the propagation
                    // vector.
                    return createConstantDefinedIn(m_axes);
                }

                @Override
                public Object clone(CopyContext context)
                {
                    // The evaluator holds no state of its own, so the same instance is returned.
                    return this;
                }

                @Override
                public TimeIntervalCollection getAvailabilityIntervals(TimeIntervalCollection considered)
                {
                    // Availability follows the position evaluator, but isAvailable reports every
                    // date as available.
                    return position.getAvailabilityIntervals(considered);
                }

                @Override
                public boolean isAvailable(@Nonnull JulianDate date)
                {
                    return true;
                }

                @Override
                public boolean getIsThreadSafe()
                {
                    // Reported as not thread-safe.
                    return false;
                }
            };
        }

        private final Vector m_position;
        private final Axes m_axes;
    }
}
