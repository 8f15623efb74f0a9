/*
 * Exercises three stoppable propagators. A two-body single-point propagator is stopped on a
 * falling radius crossing behind a date constraint, and a copy of it propagates in an offset
 * frame. A dynamic-state propagator steps through states produced by the nested ClockDynamicState
 * and ClockState classes. A numerical propagator pairs its radius condition with each of three
 * constraint types in turn. ClockDynamicState yields a ClockState for any date, whose single
 * element holds the seconds since EPOCH, and reports availability only for the first 1000 s; the
 * second test uses that limit to end a run whose threshold lies beyond it. The third test reuses
 * the orbit constants of StoppableNumericalPropagatorTest and expects every constraint to reject
 * the first crossing.
 */
package agi.foundation.propagators;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;

import agi.foundation.EvaluatorGroup;
import agi.foundation.Motion1;
import agi.foundation.TestLicense;
import agi.foundation.celestial.CentralBodiesFacet;
import agi.foundation.celestial.EarthCentralBody;
import agi.foundation.coordinates.Cartesian;
import agi.foundation.coordinates.DynamicState;
import agi.foundation.coordinates.IAdjustableState;
import agi.foundation.coordinates.StateEvaluator;
import agi.foundation.geometry.Axes;
import agi.foundation.geometry.PointFixedOffset;
import agi.foundation.geometry.ReferenceFrame;
import agi.foundation.geometry.Scalar;
import agi.foundation.numericalmethods.RungeKuttaFehlberg78Integrator;
import agi.foundation.stoppingconditions.ConstraintSatisfiedCallback;
import agi.foundation.stoppingconditions.DelegateStoppingConditionConstraint;
import agi.foundation.stoppingconditions.ScalarStoppingConditionConstraint;
import agi.foundation.stoppingconditions.StoppingConditionConstraint;
import agi.foundation.stoppingconditions.ValueInStateStoppingConditionConstraint;
import agi.foundation.geometry.VectorMagnitude;
import agi.foundation.geometry.VectorTrueDisplacement;
import agi.foundation.infrastructure.CopyContext;
import agi.foundation.infrastructure.DefinitionalObject;
import agi.foundation.numericalmethods.IntegrationSense;
import agi.foundation.stoppingconditions.DurationStoppingCondition;
import agi.foundation.stoppingconditions.EpochSecondsStoppingCondition;
import agi.foundation.stoppingconditions.InequalityCondition;
import agi.foundation.stoppingconditions.JulianDateStoppingConditionConstraint;
import agi.foundation.stoppingconditions.ScalarStoppingCondition;
import agi.foundation.stoppingconditions.StopType;
import agi.foundation.stoppingconditions.WhenToCheckConstraint;
import agi.foundation.time.Duration;
import agi.foundation.time.JulianDate;
import agi.foundation.time.TimeInterval;
import agi.foundation.time.TimeIntervalCollection;
import agi.foundation.time.TimeStandard;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Single-point and dynamic-state stoppable propagators. */
public class StoppablePropagatorsTest
{
    /**
     * Gravitational parameter in m^3/s^2 for the local orbit formulas and the two-body propagator.
     * The third test instead uses StoppableNumericalPropagatorTest's constants, which take theirs
     * from NumericalPropagatorTest.
     */
    static final double MU = 3.986004418e14;
    /**
     * Start date of every run and the origin of the ClockDynamicState clock and availability; all
     * asserted times are seconds after it.
     */
    static final JulianDate EPOCH = new JulianDate(2451545.0, TimeStandard.getInternationalAtomicTime());

    @BeforeAll
    public static void license()
    {
        TestLicense.markValidated();
    }

    @Test
    public void twoBodyPointStopsWhenItsRadiusFallsThroughThresholdAfterDateConstraint()
    {
        // Periapsis at 6800 km moving at 8.2 km/s: 1/a = 2/rp - v^2/mu, e = 1 - rp/a.
        double a = 1.0 / (2.0 / 6800e3 - 8.2e3 * 8.2e3 / MU);
        // With MU above, a is about 7973 km and e about 0.147. The apoapsis, near 9145 km,
        // therefore lies above 7500 km, and the orbit crosses that radius twice per revolution.
        double e = 1.0 - 6800e3 / a;
        // Roughly 7085 s.
        double period = 2.0 * Math.PI * Math.sqrt(a * a * a / MU);
        // Kepler: r = a (1 - e cos E), t = (E - e sin E) / n; the radius falls through 7500 km at period - t,
        // and the date constraint skips that first crossing for the one an orbit later.
        double eccentric = Math.acos((1.0 - 7500e3 / a) / e);
        // Worked numbers: the acos argument is about 0.403, giving an eccentric anomaly near 1.156
        // rad and a mean anomaly near 1.021 rad. The rising crossing is then about 1152 s after
        // EPOCH, the first falling one about 5933 s, and expected about 13018 s.
        double expected = 2.0 * period - (eccentric - e * Math.sin(eccentric)) * period / (2.0 * Math.PI);

        EarthCentralBody earth = CentralBodiesFacet.getFromContext().getEarth();
        // getPropagationPoint exposes the propagated position as a geometry point, so the
        // condition below can measure it while the run is in progress.
        TwoBodyStoppablePropagator definition = new TwoBodyStoppablePropagator(MU, "Sat", earth.getInertialFrame(), Duration.fromSeconds(60.0));
        // The condition watches a scalar of the propagated point itself: its distance from the Earth's centre.
        ScalarStoppingCondition radius = new ScalarStoppingCondition(
                new VectorMagnitude(new VectorTrueDisplacement(earth.getCenterOfMassPoint(), definition.getPropagationPoint())),
                1e-3, 7500e3, StopType.THRESHOLD_DECREASING);
        // Accepts a detected crossing only when its date is later than one period after EPOCH
        // (tolerance 1e-3 s). The falling crossing near 5933 s is refused, and the one near 13018
        // s is accepted.
        radius.getConstraints().add(new JulianDateStoppingConditionConstraint(JulianDate.add(EPOCH, Duration.fromSeconds(period)),
                Duration.fromSeconds(1e-3), WhenToCheckConstraint.WHEN_EVENT_IS_DETECTED, InequalityCondition.GREATER_THAN));
        definition.getStoppingConditions().add(radius);
        // Backstop at three periods, about 21254 s, past the expected stop.
        definition.getStoppingConditions().add(new DurationStoppingCondition(Duration.fromSeconds(3.0 * period)));

        SinglePointStoppablePropagator propagator = definition.getSinglePointPropagator();
        // This overload takes the initial date, motion and direction directly instead of a state
        // from getInitialState.
        SinglePointStoppablePropagatorResults results = propagator.propagateUntilStop(EPOCH,
                new Motion1<Cartesian>(new Cartesian(6800e3, 0.0, 0.0), new Cartesian(0.0, 8.2e3, 0.0)), IntegrationSense.INCREASING, null);

        assertSame(radius, results.getConditionStoppedOn());
        assertEquals(expected, JulianDate.subtract(results.getFinalDate(), EPOCH).getTotalSeconds(), 1e-3);
        // The final position lies on the 7500 km sphere within 1 cm, so the stop was refined onto
        // the threshold rather than left at a 60 s step.
        assertEquals(7500e3, results.getFinalState().<Cartesian>getMotion("Sat").getValue().getMagnitude(), 1e-2);
        // The last ephemeris sample must be dated at the stop itself, so the recorded ephemeris
        // ends at the refined stop date and not at a following step.
        int last = results.getEphemeris().getCount() - 1;
        assertEquals(0.0, JulianDate.subtract(results.getEphemeris().getDates().get(last), results.getFinalDate()).getTotalSeconds(), 1e-9);

        // A copy propagates its point in the copied frame, here one whose origin is 1000 km from the Earth's centre.
        ReferenceFrame offset = new ReferenceFrame(new PointFixedOffset(earth.getInertialFrame(), new Cartesian(0.0, 0.0, 1e6)), earth.getInertialFrame().getAxes());
        // The clone is the propagator that runs. Its conditions are added to the copy, and the
        // measured point is taken from the copy, not from the original.
        TwoBodyStoppablePropagator copy = (TwoBodyStoppablePropagator) new TwoBodyStoppablePropagator(MU, "Sat", offset, Duration.fromSeconds(60.0)).clone(new CopyContext());
        // Distance from the offset frame's origin, so the same initial motion, set in that frame,
        // yields the same radius history as the first run.
        copy.getStoppingConditions().add(new ScalarStoppingCondition(new VectorMagnitude(new VectorTrueDisplacement(offset.getOrigin(), copy.getPropagationPoint())),
                1e-3, 7500e3, StopType.THRESHOLD_DECREASING));
        // With no constraint and a one-period backstop, the first falling crossing stops this run.
        // It comes at period minus the rising time, about 5933 s, which equals expected - period.
        copy.getStoppingConditions().add(new DurationStoppingCondition(Duration.fromSeconds(period)));
        SinglePointStoppablePropagatorResults copied = copy.getSinglePointPropagator().propagateUntilStop(EPOCH,
                new Motion1<Cartesian>(new Cartesian(6800e3, 0.0, 0.0), new Cartesian(0.0, 8.2e3, 0.0)), IntegrationSense.INCREASING, null);
        assertEquals(expected - period, JulianDate.subtract(copied.getFinalDate(), EPOCH).getTotalSeconds(), 1e-3);
    }

    @Test
    public void dynamicStateStopsAtEpochSecondsThresholdOrAtEndOfAvailability()
    {
        // The state is available for 1000 s from EPOCH; its clock reads seconds since EPOCH.
        DynamicStateStoppablePropagator definition = new DynamicStateStoppablePropagator();
        // Each step's state comes from ClockDynamicState's evaluator, whose Clock element equals
        // the seconds since EPOCH at that date.
        definition.setDynamicState(new ClockDynamicState());
        definition.setStep(Duration.fromSeconds(60.0));
        // Seconds from an epoch 100 s before EPOCH reach 350 at 250 s after EPOCH, between the 240 s and 300 s steps.
        EpochSecondsStoppingCondition seconds = new EpochSecondsStoppingCondition(
                JulianDate.subtract(EPOCH, Duration.fromSeconds(100.0)), JulianDate.add(EPOCH, Duration.fromSeconds(250.0)));
        // This is the only condition added. Its date, 250 s after EPOCH, lies inside the 1000 s
        // availability, so it fires before availability runs out.
        definition.getStoppingConditions().add(seconds);
        StoppablePropagator propagator = definition.getStoppablePropagator();
        StoppablePropagatorResults results = propagator.propagateUntilStop(propagator.getInitialState(IntegrationSense.INCREASING), null);
        assertSame(seconds, results.getConditionStoppedOn());
        assertEquals(250.0, JulianDate.subtract(results.getFinalDate(), EPOCH).getTotalSeconds(), 1e-6);
        // The clock reads 250, not 240 or 300, so the state was evaluated at the refined stop date
        // rather than taken from a step.
        assertEquals(250.0, results.getFinalState().<Double>getValue("Clock"), 1e-6);

        // A threshold past the availability: the added end-of-availability condition stops at 1000 s.
        DynamicStateStoppablePropagator later = new DynamicStateStoppablePropagator();
        later.setDynamicState(new ClockDynamicState());
        later.setStep(Duration.fromSeconds(60.0));
        // Threshold at 1500 s, beyond the last available date at 1000 s.
        EpochSecondsStoppingCondition late = new EpochSecondsStoppingCondition(EPOCH, JulianDate.add(EPOCH, Duration.fromSeconds(1500.0)));
        later.getStoppingConditions().add(late);
        StoppablePropagator laterPropagator = later.getStoppablePropagator();
        StoppablePropagatorResults laterResults = laterPropagator.propagateUntilStop(laterPropagator.getInitialState(IntegrationSense.INCREASING), null);
        // assertNotSame shows only that the stop did not come from late; which other condition
        // fired is not checked.
        assertNotSame(late, laterResults.getConditionStoppedOn());
        assertEquals(1000.0, JulianDate.subtract(laterResults.getFinalDate(), EPOCH).getTotalSeconds(), 1e-6);
    }

    @Test
    public void radiusCrossingIsRejectedOnceByEachThresholdOrDelegateConstraint()
    {
        // The orbit of StoppableNumericalPropagatorTest rises through 8000 km at TIME_TO_RADIUS (Kepler) and an orbit later.
        // Each constraint says no at the first crossing, so the stop comes one period later.
        double t = StoppableNumericalPropagatorTest.TIME_TO_RADIUS;
        double period = StoppableNumericalPropagatorTest.PERIOD;
        // Only the delegate constraint uses halfOrbit; the lambda captures it, so it must stay
        // effectively final.
        JulianDate halfOrbit = JulianDate.add(EPOCH, Duration.fromSeconds(period / 2.0));
        // Each pass rebuilds the orbit, clock and propagator, so no condition or constraint from
        // an earlier pass carries over; only the constraint differs.
        for (int which = 0; which < 3; which++)
        {
            Axes axes = CentralBodiesFacet.getFromContext().getEarth().getInertialFrame().getAxes();
            PropagationVector orbit = new PropagationVector(StoppableNumericalPropagatorTest.R0, StoppableNumericalPropagatorTest.V0);
            orbit.setIdentification("Orbit");
            orbit.setPropagationAxes(axes);
            orbit.setVectorDerivative(new NumericalPropagatorTest.PointMassGravity(orbit.getIntegrationValue(), axes));
            // A clock element counting down from zero (x' = -1), so it reads minus the elapsed seconds.
            PropagationScalar clock = new PropagationScalar(0.0);
            clock.setIdentification("Clock");
            // At elapsed time s the clock reads -s; at the expected stop it reads -(period + t),
            // as the last assert checks.
            clock.setScalarDerivative(Scalar.toScalar(-1.0));
            NumericalPropagatorDefinition definition = new NumericalPropagatorDefinition();
            definition.setEpoch(EPOCH);
            RungeKuttaFehlberg78Integrator integrator = new RungeKuttaFehlberg78Integrator();
            integrator.setInitialStepSize(60.0);
            integrator.setTolerance(1e-12);
            definition.setIntegrator(integrator);
            definition.add(orbit);
            definition.add(clock);
            StoppableNumericalPropagator stoppable = new StoppableNumericalPropagator(definition);
            // The same rising radius condition as in StoppableNumericalPropagatorTest; without a
            // constraint it would stop at t.
            ScalarStoppingCondition radius = new ScalarStoppingCondition(new VectorMagnitude(orbit.getIntegrationValue()), 1e-3,
                    StoppableNumericalPropagatorTest.RADIUS, StopType.THRESHOLD_INCREASING);
            StoppingConditionConstraint constraint;
            // The clock reads minus the elapsed time, so a clock below -period / 2 means more than
            // half a period has passed. At t, which is at most period / 2, this fails.
            if (which == 0)
            {
                // The clock scalar must be below minus half a period.
                constraint = new ScalarStoppingConditionConstraint(clock.getIntegrationValue(), -period / 2.0, 1e-3,
                        WhenToCheckConstraint.WHEN_EVENT_IS_DETECTED, InequalityCondition.LESS_THAN, false);
            }
            else if (which == 1)
            {
                // The clock element's absolute value must exceed half a period.
                constraint = new ValueInStateStoppingConditionConstraint("Clock", period / 2.0, 1e-3,
                        WhenToCheckConstraint.AT_EXACT_EVENT, InequalityCondition.GREATER_THAN, true);
            }
            else
            {
                // Compares the state's date with halfOrbit directly, with no threshold or
                // tolerance.
                constraint = new DelegateStoppingConditionConstraint(
                        ConstraintSatisfiedCallback.of(state -> JulianDate.greaterThan(state.getCurrentDate(), halfOrbit)),
                        WhenToCheckConstraint.WHEN_EVENT_IS_DETECTED);
            }
            // For every branch the crossing at t is refused, because the elapsed time, the clock
            // magnitude and the date are all within half a period; at period + t each branch
            // passes. The value-in-state constraint is checked AT_EXACT_EVENT while the other two
            // use WHEN_EVENT_IS_DETECTED, and both timings must give the same stop.
            radius.getConstraints().add(constraint);
            stoppable.getStoppingConditions().add(radius);
            // Two-period backstop, later than the expected stop at period + t.
            stoppable.getStoppingConditions().add(new DurationStoppingCondition(Duration.fromSeconds(2.0 * period)));
            StoppablePropagator propagator = stoppable.getStoppablePropagator();
            StoppablePropagatorResults results = propagator.propagateUntilStop(propagator.getInitialState(IntegrationSense.INCREASING), null);

            // The constraint's class name labels any failure, so the failing pass can be
            // identified.
            assertSame(radius, results.getConditionStoppedOn(), constraint.getClass().getSimpleName());
            assertEquals(period + t, JulianDate.subtract(results.getFinalDate(), EPOCH).getTotalSeconds(), 1e-4, constraint.getClass().getSimpleName());
            assertEquals(-(period + t), results.getFinalState().<Double>getValue("Clock"), 1e-4);
        }
    }

    /** A state available from EPOCH for 1000 s whose "Clock" element is the seconds since EPOCH. */
    private static final class ClockDynamicState extends DynamicState<IAdjustableState>
    {
        @Override
        public Object clone(CopyContext context)
        {
            // Returns the same instance; the class has no fields to copy.
            return this;
        }

        @Override
        protected boolean checkForSameDefinition(DefinitionalObject other)
        {
            // Identity comparison, so two separate ClockDynamicState objects never count as the
            // same definition.
            return other == this;
        }

        @Nonnull
        @Override
        public StateEvaluator<IAdjustableState> getEvaluator(@Nonnull EvaluatorGroup group)
        {
            // Availability runs from EPOCH to 1000 s after it; the interval is built once per
            // evaluator and captured by the anonymous class.
            final TimeInterval available = new TimeInterval(EPOCH, JulianDate.add(EPOCH, Duration.fromSeconds(1000.0)));
            return new StateEvaluator<IAdjustableState>(group)
            {
                @Override
                public IAdjustableState evaluate(@Nonnull JulianDate date)
                {
                    // Builds a fresh ClockState on each call, with the clock set to seconds since
                    // EPOCH. evaluate does not consult availability, so dates outside the interval
                    // still give a state.
                    return new ClockState(date, JulianDate.subtract(date, EPOCH).getTotalSeconds());
                }

                @Override
                public Object clone(CopyContext context)
                {
                    return this;
                }

                @Override
                public TimeIntervalCollection getAvailabilityIntervals(TimeIntervalCollection consideredIntervals)
                {
                    TimeIntervalCollection result = new TimeIntervalCollection(available);
                    // A null argument means no restriction, so the full interval is returned;
                    // otherwise only its overlap with the considered intervals is returned.
                    return consideredIntervals == null ? result : result.intersect(consideredIntervals);
                }

                @Override
                public boolean isAvailable(@Nonnull JulianDate date)
                {
                    return available.contains(date);
                }

                @Override
                public boolean getIsThreadSafe()
                {
                    return true;
                }
            };
        }
    }

    /** A state holding one double element, "Clock". */
    private static final class ClockState implements IAdjustableState
    {
        /**
         * Mutable: the date changes through setCurrentDate, and the clock through modifyValue and
         * modifyMotion.
         */
        ClockState(JulianDate date, double clock)
        {
            m_date = date;
            m_clock = clock;
        }

        @SuppressWarnings("unchecked")
        @Override
        public <T> T clone(CopyContext context)
        {
            // Returns a new ClockState, so changes to the copy leave this one untouched; the
            // unchecked cast fails where the result is used if T is not a supertype of ClockState.
            return (T) new ClockState(m_date, m_clock);
        }

        @Nonnull
        @Override
        public JulianDate getCurrentDate()
        {
            return m_date;
        }

        @Override
        public void setCurrentDate(@Nonnull JulianDate value)
        {
            m_date = value;
        }

        @Override
        public List<String> getAvailableElements()
        {
            // A new list on each call, so callers may change it without affecting the state.
            List<String> names = new ArrayList<String>();
            names.add("Clock");
            return names;
        }

        @SuppressWarnings("unchecked")
        @Override
        public <T> T getValue(String elementName)
        {
            // elementName is ignored: any name, not only "Clock", returns the clock value boxed as
            // a Double.
            return (T) Double.valueOf(m_clock);
        }

        @Override
        public <T> void modifyValue(String elementName, T value)
        {
            // Casts to Double and unboxes, so a non-Double value throws ClassCastException and a
            // null value throws NullPointerException.
            m_clock = (Double) value;
        }

        @Nonnull
        @Override
        public <T> Motion1<T> getMotion(String elementName)
        {
            // A motion with only a value and no derivatives, built from getValue.
            return new Motion1<T>(this.<T>getValue(elementName));
        }

        @Override
        public <T> void modifyMotion(String elementName, @Nonnull Motion1<T> motion)
        {
            // Only the motion's value is kept; any derivatives it carries are dropped.
            modifyValue(elementName, motion.getValue());
        }

        private JulianDate m_date;
        private double m_clock;
    }
}
