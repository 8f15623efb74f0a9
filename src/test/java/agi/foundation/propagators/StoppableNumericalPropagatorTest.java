package agi.foundation.propagators;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import agi.foundation.TestLicense;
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

/** Stoppable propagators stopped by stopping conditions (job 23). */
public class StoppableNumericalPropagatorTest
{
    static final double MU = NumericalPropagatorTest.MU;
    static final JulianDate EPOCH = new JulianDate(2451545.0, TimeStandard.getInternationalAtomicTime());
    // Periapsis at 7000 km moving at 8 km/s: 1/a = 2/rp - v^2/mu, e = 1 - rp/a.
    static final Cartesian R0 = new Cartesian(7000e3, 0.0, 0.0);
    static final Cartesian V0 = new Cartesian(0.0, 8.0e3, 0.0);
    static final double A = 1.0 / (2.0 / 7000e3 - 64e6 / MU);
    static final double E = 1.0 - 7000e3 / A;
    static final double PERIOD = 2.0 * Math.PI * Math.sqrt(A * A * A / MU);
    static final double RADIUS = 8000e3;
    // Kepler: r = a (1 - e cos E), t = (E - e sin E) / n from periapsis.
    static final double ECCENTRIC = Math.acos((1.0 - RADIUS / A) / E);
    static final double TIME_TO_RADIUS = (ECCENTRIC - E * Math.sin(ECCENTRIC)) * PERIOD / (2.0 * Math.PI);

    @BeforeAll
    public static void license()
    {
        TestLicense.markValidated();
    }

    @Test
    public void numericalOrbitStopsWhenRadiusCrossesThreshold()
    {
        Axes axes = CentralBodiesFacet.getFromContext().getEarth().getInertialFrame().getAxes();
        PropagationVector orbit = new PropagationVector(R0, V0);
        orbit.setIdentification("Orbit");
        orbit.setPropagationAxes(axes);
        orbit.setVectorDerivative(new NumericalPropagatorTest.PointMassGravity(orbit.getIntegrationValue(), axes));
        NumericalPropagatorDefinition definition = new NumericalPropagatorDefinition();
        definition.setEpoch(EPOCH);
        RungeKuttaFehlberg78Integrator integrator = new RungeKuttaFehlberg78Integrator();
        integrator.setInitialStepSize(60.0);
        integrator.setTolerance(1e-12);
        definition.setIntegrator(integrator);
        definition.add(orbit);

        StoppableNumericalPropagator stoppable = new StoppableNumericalPropagator(definition);
        ScalarStoppingCondition radius = new ScalarStoppingCondition(new VectorMagnitude(orbit.getIntegrationValue()), 1e-3, RADIUS, StopType.THRESHOLD_INCREASING);
        stoppable.getStoppingConditions().add(new DurationStoppingCondition(Duration.fromSeconds(PERIOD)));
        stoppable.getStoppingConditions().add(radius);
        StoppablePropagator propagator = stoppable.getStoppablePropagator();
        StoppablePropagatorResults results = propagator.propagateUntilStop(propagator.getInitialState(IntegrationSense.INCREASING), null);

        assertSame(radius, results.getConditionStoppedOn());
        assertEquals(TIME_TO_RADIUS, JulianDate.subtract(results.getFinalDate(), EPOCH).getTotalSeconds(), 1e-3);
        System.out.println("DBG " + results.getValueOfConditionThatStopped() + " " + (JulianDate.subtract(results.getFinalDate(), EPOCH).getTotalSeconds() - TIME_TO_RADIUS) + " " + results.getPropagatedStates().size());
        Motion1<Cartesian> last = results.getFinalState().getMotion("Orbit");
        assertEquals(RADIUS, last.getValue().getMagnitude(), 1e-2);
    }

    @Test
    public void twoBodyStopIsHeldBackByDurationConstraintUntilNextOrbit()
    {
        EarthCentralBody earth = CentralBodiesFacet.getFromContext().getEarth();
        TwoBodyStoppablePropagator definition = new TwoBodyStoppablePropagator(MU, "Sat", earth.getInertialFrame(), Duration.fromSeconds(60.0));
        definition.setInitialDate(EPOCH);
        definition.setInitialMotion(new Motion1<Cartesian>(R0, V0));
        // The radius rises through 8000 km once an orbit; the constraint skips the first crossing.
        DelegateStoppingCondition radius = new DelegateStoppingCondition(
                ConditionCheckCallback.of(state -> state.<Cartesian>getMotion("Sat").getValue().getMagnitude()),
                RADIUS, 1e-3, StopType.THRESHOLD_INCREASING);
        radius.getConstraints().add(new DurationStoppingConditionConstraint(Duration.fromSeconds(PERIOD / 2.0), Duration.fromSeconds(1e-3),
                WhenToCheckConstraint.WHEN_EVENT_IS_DETECTED, InequalityCondition.GREATER_THAN, false));
        definition.getStoppingConditions().add(radius);
        definition.getStoppingConditions().add(new EpochSecondsStoppingCondition(EPOCH, JulianDate.add(EPOCH, Duration.fromSeconds(3.0 * PERIOD))));

        SinglePointStoppablePropagator propagator = definition.getSinglePointPropagator();
        StoppablePropagatorResults results = propagator.propagateUntilStop(propagator.getInitialState(IntegrationSense.INCREASING), null);

        assertSame(radius, results.getConditionStoppedOn());
        assertEquals(PERIOD + TIME_TO_RADIUS, JulianDate.subtract(results.getFinalDate(), EPOCH).getTotalSeconds(), 1e-3);
    }
}
