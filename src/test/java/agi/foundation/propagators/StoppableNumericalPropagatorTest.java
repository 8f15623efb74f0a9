/*
 * Checks that stoppable propagators halt on the intended condition and at a time predicted in
 * closed form. The shared constants describe one elliptical orbit that starts at periapsis, plus
 * the Kepler time at which its radius first rises through RADIUS. The numerical and two-body tests
 * compare their stop times against that value, and StoppablePropagatorsTest reuses the same
 * constants. The third test chains runs: the final state of a numerical run becomes the initial
 * state of two constant-state runs. One of those is stopped by the nested AccessAfter query and
 * the other by a date threshold that falls between steps. Apart from the first clock run, each run
 * also carries a duration or date condition that would end it later if its target never fired.
 */
package agi.foundation.propagators;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import agi.foundation.EvaluatorGroup;
import agi.foundation.TestLicense;
import agi.foundation.access.AccessClassification;
import agi.foundation.access.AccessEvaluator;
import agi.foundation.access.AccessQuery;
import agi.foundation.infrastructure.CopyContext;
import agi.foundation.infrastructure.DefinitionalObject;
import agi.foundation.IServiceProvider;
import agi.foundation.geometry.Scalar;
import agi.foundation.stoppingconditions.AccessStoppingCondition;
import agi.foundation.stoppingconditions.ValueInStateStoppingCondition;
import agi.foundation.time.TimeIntervalCollection;
import agi.foundation.celestial.CentralBodiesFacet;
import agi.foundation.celestial.EarthCentralBody;
import agi.foundation.coordinates.Cartesian;
import agi.foundation.geometry.Axes;
import agi.foundation.geometry.VectorMagnitude;
import agi.foundation.numericalmethods.IntegrationSense;
import agi.foundation.numericalmethods.RungeKuttaFehlberg78Integrator;
import agi.foundation.Motion1;
import agi.foundation.stoppingconditions.ConditionCheckCallback;
import agi.foundation.stoppingconditions.DelegateStoppingCondition;
import agi.foundation.stoppingconditions.DurationStoppingCondition;
import agi.foundation.stoppingconditions.DurationStoppingConditionConstraint;
import agi.foundation.stoppingconditions.EpochSecondsStoppingCondition;
import agi.foundation.stoppingconditions.InequalityCondition;
import agi.foundation.stoppingconditions.ScalarStoppingCondition;
import agi.foundation.stoppingconditions.StopType;
import agi.foundation.stoppingconditions.WhenToCheckConstraint;
import agi.foundation.time.Duration;
import agi.foundation.time.JulianDate;
import agi.foundation.time.TimeStandard;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import javax.annotation.Nonnull;

/** Stoppable propagators stopped by stopping conditions. */
public class StoppableNumericalPropagatorTest
{
    /**
     * Taken from NumericalPropagatorTest; the derived orbit constants below and the two-body
     * propagator of the second test all use this value.
     */
    static final double MU = NumericalPropagatorTest.MU;
    /**
     * Start date of every run in this class and the reference that all asserted elapsed seconds
     * are measured from.
     */
    static final JulianDate EPOCH = new JulianDate(2451545.0, TimeStandard.getInternationalAtomicTime());
    // Periapsis at 7000 km moving at 8 km/s: 1/a = 2/rp - v^2/mu, e = 1 - rp/a.
    static final Cartesian R0 = new Cartesian(7000e3, 0.0, 0.0);
    /**
     * V0 is perpendicular to R0, so R0 is an apsis. The formula for E treats it as periapsis,
     * which holds only while 8 km/s exceeds the circular speed at 7000 km; otherwise A falls below
     * 7000 km and E comes out negative.
     */
    static final Cartesian V0 = new Cartesian(0.0, 8.0e3, 0.0);
    /**
     * Vis-viva with v^2 written out as 64e6 m^2/s^2 (8000^2). A negative result would mean an
     * escape orbit, and PERIOD would then be NaN.
     */
    static final double A = 1.0 / (2.0 / 7000e3 - 64e6 / MU);
    static final double E = 1.0 - 7000e3 / A;
    /**
     * Kepler's third law. PERIOD sets the duration backstop of the first test and the constraint
     * duration and date limit of the second.
     */
    static final double PERIOD = 2.0 * Math.PI * Math.sqrt(A * A * A / MU);
    /**
     * Must lie between periapsis A(1 - E) and apoapsis A(1 + E), or the acos argument below leaves
     * [-1, 1] and ECCENTRIC becomes NaN.
     */
    static final double RADIUS = 8000e3;
    // Kepler: r = a (1 - e cos E), t = (E - e sin E) / n from periapsis.
    static final double ECCENTRIC = Math.acos((1.0 - RADIUS / A) / E);
    /**
     * Mean anomaly divided by the mean motion 2 pi / PERIOD gives seconds after EPOCH. The result
     * is at most PERIOD / 2, which lets the half-period constraints in both test classes reject
     * this first crossing.
     */
    static final double TIME_TO_RADIUS = (ECCENTRIC - E * Math.sin(ECCENTRIC)) * PERIOD / (2.0 * Math.PI);

    /**
     * Marks the license validated once, before any test of this class builds a propagator.
     */
    @BeforeAll
    public static void license()
    {
        TestLicense.markValidated();
    }

    @Test
    public void numericalOrbitStopsWhenRadiusCrossesThreshold()
    {
        // Inertial axes of the Earth from the current central-body context; the same axes go to
        // the element and to its derivative so both work in one frame.
        Axes axes = CentralBodiesFacet.getFromContext().getEarth().getInertialFrame().getAxes();
        PropagationVector orbit = new PropagationVector(R0, V0);
        orbit.setIdentification("Orbit");
        orbit.setPropagationAxes(axes);
        // The derivative is built from the element's own integration value, so the acceleration is
        // evaluated at the propagated position.
        orbit.setVectorDerivative(new NumericalPropagatorTest.PointMassGravity(orbit.getIntegrationValue(), axes));
        NumericalPropagatorDefinition definition = new NumericalPropagatorDefinition();
        definition.setEpoch(EPOCH);
        RungeKuttaFehlberg78Integrator integrator = new RungeKuttaFehlberg78Integrator();
        integrator.setInitialStepSize(60.0);
        // The stop time is compared with the closed-form TIME_TO_RADIUS to 1e-5 s, so the
        // integrated orbit must track Keplerian motion at least that closely; loosening this
        // tolerance can break that check.
        integrator.setTolerance(1e-12);
        definition.setIntegrator(integrator);
        definition.add(orbit);

        StoppableNumericalPropagator stoppable = new StoppableNumericalPropagator(definition);
        // Tolerance 1e-3 comes before the threshold RADIUS in this constructor;
        // THRESHOLD_INCREASING stops only on a rising crossing.
        ScalarStoppingCondition radius = new ScalarStoppingCondition(new VectorMagnitude(orbit.getIntegrationValue()), 1e-3, RADIUS, StopType.THRESHOLD_INCREASING);
        // One-period backstop. The rising crossing at TIME_TO_RADIUS comes first, so this
        // condition ends the run only if the radius condition never fires.
        stoppable.getStoppingConditions().add(new DurationStoppingCondition(Duration.fromSeconds(PERIOD)));
        stoppable.getStoppingConditions().add(radius);
        StoppablePropagator propagator = stoppable.getStoppablePropagator();
        StoppablePropagatorResults results = propagator.propagateUntilStop(propagator.getInitialState(IntegrationSense.INCREASING), null);

        // assertSame checks identity, so the stop must come from this exact condition object and
        // not from the duration backstop.
        assertSame(radius, results.getConditionStoppedOn());
        assertEquals(TIME_TO_RADIUS, JulianDate.subtract(results.getFinalDate(), EPOCH).getTotalSeconds(), 1e-5);
        // The element is looked up by its identification "Orbit"; its magnitude must equal RADIUS
        // within 1 cm.
        Motion1<Cartesian> last = results.getFinalState().getMotion("Orbit");
        assertEquals(RADIUS, last.getValue().getMagnitude(), 1e-2);
    }

    @Test
    public void twoBodyStopIsHeldBackByDurationConstraintUntilNextOrbit()
    {
        // The same orbit is propagated here by the two-body propagator with 60 s steps; its
        // element is named "Sat", the name the callback below reads from each state.
        EarthCentralBody earth = CentralBodiesFacet.getFromContext().getEarth();
        TwoBodyStoppablePropagator definition = new TwoBodyStoppablePropagator(MU, "Sat", earth.getInertialFrame(), Duration.fromSeconds(60.0));
        definition.setInitialDate(EPOCH);
        definition.setInitialMotion(new Motion1<Cartesian>(R0, V0));
        // The radius rises through 8000 km once an orbit; the constraint skips the first crossing.
        DelegateStoppingCondition radius = new DelegateStoppingCondition(
                ConditionCheckCallback.of(state -> state.<Cartesian>getMotion("Sat").getValue().getMagnitude()),
                RADIUS, 1e-3, StopType.THRESHOLD_INCREASING);
        // Requires more than PERIOD / 2 of elapsed time (tolerance 1e-3 s), checked when an event
        // is detected. The crossing at TIME_TO_RADIUS, at most PERIOD / 2, is refused, and the one
        // at PERIOD + TIME_TO_RADIUS passes. Unlike ScalarStoppingCondition, the delegate
        // condition above takes its threshold before its tolerance.
        radius.getConstraints().add(new DurationStoppingConditionConstraint(Duration.fromSeconds(PERIOD / 2.0), Duration.fromSeconds(1e-3),
                WhenToCheckConstraint.WHEN_EVENT_IS_DETECTED, InequalityCondition.GREATER_THAN, false));
        definition.getStoppingConditions().add(radius);
        // Date backstop three periods after EPOCH, which falls after the expected stop at PERIOD +
        // TIME_TO_RADIUS.
        definition.getStoppingConditions().add(new EpochSecondsStoppingCondition(EPOCH, JulianDate.add(EPOCH, Duration.fromSeconds(3.0 * PERIOD))));

        // The initial state comes from the date and motion set on the definition above.
        SinglePointStoppablePropagator propagator = definition.getSinglePointPropagator();
        StoppablePropagatorResults results = propagator.propagateUntilStop(propagator.getInitialState(IntegrationSense.INCREASING), null);

        assertSame(radius, results.getConditionStoppedOn());
        assertEquals(PERIOD + TIME_TO_RADIUS, JulianDate.subtract(results.getFinalDate(), EPOCH).getTotalSeconds(), 1e-3);
    }

    @Test
    public void valueInStateStopThenConstantStateRunsToAccess()
    {
        // A clock element (x' = 1) reaches 1000 at 1000 s.
        PropagationScalar clock = new PropagationScalar(0.0);
        clock.setIdentification("Clock");
        // A constant derivative of 1 makes the element equal the seconds since EPOCH, so the value
        // and the elapsed time both reach 1000 together, as the asserts below check.
        clock.setScalarDerivative(Scalar.toScalar(1.0));
        NumericalPropagatorDefinition definition = new NumericalPropagatorDefinition();
        definition.setEpoch(EPOCH);
        RungeKuttaFehlberg78Integrator integrator = new RungeKuttaFehlberg78Integrator();
        integrator.setInitialStepSize(60.0);
        // No tolerance is set here; Runge-Kutta steps integrate a constant derivative exactly.
        definition.setIntegrator(integrator);
        definition.add(clock);
        StoppableNumericalPropagator stoppable = new StoppableNumericalPropagator(definition);
        // Reads the "Clock" element from the state by name; the threshold 1000 precedes the 1e-6
        // tolerance. This run has no backstop, so it ends only when the clock crosses 1000.
        ValueInStateStoppingCondition value = new ValueInStateStoppingCondition("Clock", 1000.0, 1e-6, StopType.THRESHOLD_INCREASING);
        stoppable.getStoppingConditions().add(value);
        StoppablePropagator propagator = stoppable.getStoppablePropagator();
        StoppablePropagatorResults results = propagator.propagateUntilStop(propagator.getInitialState(IntegrationSense.INCREASING), null);
        assertSame(value, results.getConditionStoppedOn());
        assertEquals(1000.0, JulianDate.subtract(results.getFinalDate(), EPOCH).getTotalSeconds(), 1e-5);
        assertEquals(1000.0, results.getFinalState().<Double>getValue("Clock"), 1e-5);

        // A constant state keeps the clock at 1000 while 30 s steps run on until access begins at 1120 s.
        ConstantStateStoppablePropagator constant = new ConstantStateStoppablePropagator(Duration.fromSeconds(30.0));
        // AccessAfter reports access from 1120 s after EPOCH on; with 30 s steps from 1000 s, the
        // fourth step lands exactly on that date.
        AccessStoppingCondition access = new AccessStoppingCondition(new AccessAfter(JulianDate.add(EPOCH, Duration.fromSeconds(1120.0))));
        constant.getStoppingConditions().add(access);
        // Backstop 1000 s after this run's start, well beyond 1120 s.
        constant.getStoppingConditions().add(new DurationStoppingCondition(Duration.fromSeconds(1000.0)));
        StoppablePropagator held = constant.getStoppablePropagator();
        // Starts from the numerical run's final state, so this run begins at 1000 s with Clock at
        // 1000.
        StoppablePropagatorResults heldResults = held.propagateUntilStop(results.getFinalState(), null);
        assertSame(access, heldResults.getConditionStoppedOn());
        assertEquals(1120.0, JulianDate.subtract(heldResults.getFinalDate(), EPOCH).getTotalSeconds(), 1e-6);
        assertEquals(1000.0, heldResults.getFinalState().<Double>getValue("Clock"), 1e-5);

        // 45 s steps from 1000 s pass 1100 s (seconds since EPOCH) between 1090 s and 1135 s; the search resteps from 1090 s.
        ConstantStateStoppablePropagator stepped = new ConstantStateStoppablePropagator(Duration.fromSeconds(45.0));
        // Measures seconds since EPOCH from the state's date rather than reading Clock, which
        // stays at 1000 here and would never reach 1100.
        DelegateStoppingCondition seconds = new DelegateStoppingCondition(
                ConditionCheckCallback.of(state -> JulianDate.subtract(state.getCurrentDate(), EPOCH).getTotalSeconds()),
                1100.0, 1e-6, StopType.THRESHOLD_INCREASING);
        stepped.getStoppingConditions().add(seconds);
        stepped.getStoppingConditions().add(new DurationStoppingCondition(Duration.fromSeconds(1000.0)));
        StoppablePropagator steppedPropagator = stepped.getStoppablePropagator();
        // Starts again from the numerical final state, not from heldResults, so this run also
        // begins at 1000 s.
        StoppablePropagatorResults steppedResults = steppedPropagator.propagateUntilStop(results.getFinalState(), null);
        assertSame(seconds, steppedResults.getConditionStoppedOn());
        assertEquals(1100.0, JulianDate.subtract(steppedResults.getFinalDate(), EPOCH).getTotalSeconds(), 1e-5);
    }

    /** Access exists from a given date on. */
    private static final class AccessAfter extends AccessQuery
    {
        /**
         * Holds the first date with access; evaluators built later read it through the enclosing
         * instance.
         */
        AccessAfter(JulianDate start)
        {
            m_start = start;
        }

        @Override
        public Object clone(CopyContext context)
        {
            // Returns this instance rather than a copy; its only field is final, so a copy would
            // hold the same date anyway.
            return this;
        }

        @Override
        protected boolean checkForSameDefinition(DefinitionalObject other)
        {
            // Identity comparison: two AccessAfter objects with equal dates still count as
            // different definitions.
            return other == this;
        }

        @Nonnull
        @Override
        public AccessEvaluator getEvaluator(IServiceProvider observer, @Nonnull EvaluatorGroup group)
        {
            // Each call builds a new anonymous evaluator in the given group; observer is not used.
            return new AccessEvaluator(group)
            {
                @Override
                public AccessClassification evaluate(@Nonnull JulianDate date)
                {
                    // JulianDate.lessThan is strict, so at m_start itself the result is already
                    // ACCESS_EXISTS.
                    return JulianDate.lessThan(date, m_start) ? AccessClassification.NO_ACCESS : AccessClassification.ACCESS_EXISTS;
                }

                @Override
                public Object clone(CopyContext context)
                {
                    return this;
                }

                @Override
                public TimeIntervalCollection getAvailabilityIntervals(TimeIntervalCollection considered)
                {
                    // Availability is unrestricted: the considered intervals come back unchanged,
                    // and isAvailable accepts every date.
                    return considered;
                }

                @Override
                public boolean isAvailable(@Nonnull JulianDate date)
                {
                    return true;
                }

                @Override
                public boolean getIsThreadSafe()
                {
                    // The evaluator reads only the final m_start and holds no state of its own.
                    return true;
                }
            };
        }

        private final JulianDate m_start;
    }
}
