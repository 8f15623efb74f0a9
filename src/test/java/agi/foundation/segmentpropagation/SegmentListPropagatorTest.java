/*
 * Builds a SegmentList of two segments, each running a 600 s two-body stoppable propagation. The
 * first runs in Earth's inertial frame and the second in its mean ecliptic frame. The segment, its
 * propagator, its configuration and a one-element state are defined in the file itself.
 * Propagation starts from a circular equatorial orbit. The second segment starts from the first
 * one's final state, converted through ReferenceFrameAdapters by defaultStateAdaptation. The tests
 * check the handover, the frame change and the overall trajectory back in the inertial frame. A
 * second test pairs a frame adapter with an axes adapter and expects the propagator build to be
 * refused.
 */
package agi.foundation.segmentpropagation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import agi.foundation.DateMotionCollection1;
import agi.foundation.EvaluatorGroup;
import agi.foundation.ITrackCalculationProgress;
import agi.foundation.Motion1;
import agi.foundation.TestLicense;
import agi.foundation.celestial.CentralBodiesFacet;
import agi.foundation.celestial.EarthCentralBody;
import agi.foundation.compatibility.ArgumentException;
import agi.foundation.compatibility.EventHandler;
import agi.foundation.coordinates.AxesAdapter;
import agi.foundation.coordinates.Cartesian;
import agi.foundation.coordinates.ITimeBasedState;
import agi.foundation.coordinates.ReferenceFrameAdapter;
import agi.foundation.coordinates.StateElementAdapterDefinition;
import agi.foundation.geometry.ReferenceFrame;
import agi.foundation.infrastructure.CopyContext;
import agi.foundation.propagators.StoppablePropagator;
import agi.foundation.propagators.StoppablePropagatorDefinition;
import agi.foundation.propagators.TwoBodyStoppablePropagator;
import agi.foundation.stoppingconditions.DurationStoppingCondition;
import agi.foundation.time.Duration;
import agi.foundation.time.JulianDate;
import agi.foundation.time.TimeStandard;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Segment propagation: a SegmentList of two segments, each running a stoppable two-body
 * propagation, the second from where the first stopped, joined by ReferenceFrameAdapters. The
 * segment type is defined here as a caller would define its own.
 */
public class SegmentListPropagatorTest
{
    /**
     * The same element name keys the propagators, the adapters and State's map, so the value must
     * match everywhere.
     */
    private static final String POSITION = "Position";

    @BeforeAll
    public static void license()
    {
        TestLicense.markValidated();
    }

    @Test
    public void secondSegmentContinuesFromFirstInItsOwnFrame()
    {
        // Two two-body stoppable propagations of 600 s each: the first in Earth's inertial frame,
        // the second in the mean ecliptic frame (tilted by the obliquity, ~23.4 deg).
        EarthCentralBody earth = CentralBodiesFacet.getFromContext().getEarth();
        // Earth's gravitational parameter, in m^3/s^2.
        double mu = 3.986004418e14;
        StoppableSegment first = new StoppableSegment(twoBody(mu, earth.getInertialFrame()), new ReferenceFrameAdapter(POSITION, earth.getInertialFrame()));
        StoppableSegment second = new StoppableSegment(twoBody(mu, earth.getMeanEclipticMeanEquinoxFrame()), new ReferenceFrameAdapter(POSITION, earth.getMeanEclipticMeanEquinoxFrame()));
        // Segments run in the order they are added, and each hands its final state to the next.
        SegmentList list = new SegmentList();
        list.getSegments().add(first);
        list.getSegments().add(second);

        // Circular equatorial orbit of radius r: after t seconds the point is at angle n t, n = sqrt(mu / r^3).
        double r = 7000000.0;
        // This is circular speed. For r = 7000000 m, v is about 7546 m/s, n is about 1.078e-3
        // rad/s, and 600 s turns the point about 0.647 rad, or 37 deg.
        double v = Math.sqrt(mu / r);
        double n = v / r;
        JulianDate epoch = new JulianDate(2451545.0, TimeStandard.getInternationalAtomicTime());
        // The initial position and velocity are given in the first segment's inertial frame.
        SegmentListResults results = list.getSegmentListPropagator().propagateSegmentList(
                new State(epoch, new Motion1<Cartesian>(new Cartesian(r, 0.0, 0.0), new Cartesian(0.0, v, 0.0))));
        // There is one result per segment.
        assertEquals(2, results.getSegmentResults().size());

        ITimeBasedState end1 = results.getSegmentResults().get(0).getFinalPropagatedState();
        // The stopping condition in twoBody ends the first segment at exactly 600 s.
        assertEquals(600.0, end1.getCurrentDate().subtract(epoch).getTotalSeconds(), 1e-6);
        Cartesian expected1 = new Cartesian(r * Math.cos(n * 600.0), r * Math.sin(n * 600.0), 0.0);
        assertEquals(0.0, Cartesian.subtract(end1.<Cartesian>getMotion(POSITION).getValue(), expected1).getMagnitude(), 1e-3);

        // The second segment starts where the first stopped, expressed in the ecliptic frame: the
        // equatorial point leaves the ecliptic plane by r sin(n t) sin(obliquity).
        ITimeBasedState start2 = results.getSegmentResults().get(1).getFirstPropagatedState();
        assertEquals(600.0, start2.getCurrentDate().subtract(epoch).getTotalSeconds(), 1e-6);
        Cartesian ecliptic = start2.<Cartesian>getMotion(POSITION).getValue();
        // A frame rotation keeps the length, so the radius is still r.
        assertEquals(r, ecliptic.getMagnitude(), 1e-3);
        // Here sin(0.647) r is about 4.22e6 m, and times sin 23.44 deg it is about 1.68e6 m, so z
        // is near -1.68e6 m with a 1 m tolerance.
        assertEquals(-r * Math.sin(n * 600.0) * Math.sin(Math.toRadians(23.4393)), ecliptic.getZ(), 1.0);

        // The overall trajectory, back in the inertial frame, ends on the circle at 1200 s (the
        // ecliptic frame turns slowly with precession, which costs a few centimetres).
        DateMotionCollection1<Cartesian> overall = results.getDateMotionCollectionOfOverallTrajectory(POSITION, earth.getInertialFrame());
        // The last sample is the end of the second segment.
        int last = overall.getCount() - 1;
        assertEquals(1200.0, overall.getDates().get(last).subtract(epoch).getTotalSeconds(), 1e-6);
        Cartesian expected2 = new Cartesian(r * Math.cos(n * 1200.0), r * Math.sin(n * 1200.0), 0.0);
        assertEquals(0.0, Cartesian.subtract(overall.getMotions().get(last).getValue(), expected2).getMagnitude(), 0.1);
    }

    /**
     * Each propagation steps 60 s at a time and stops after 600 s of its own, so ten steps make
     * each segment.
     */
    private static TwoBodyStoppablePropagator twoBody(double mu, ReferenceFrame frame)
    {
        TwoBodyStoppablePropagator propagator = new TwoBodyStoppablePropagator(mu, POSITION, frame, Duration.fromSeconds(60.0));
        propagator.setOrder(1);
        // The duration counts from each segment's own start, so the second segment spans 600 to
        // 1200 s.
        propagator.getStoppingConditions().add(new DurationStoppingCondition(Duration.fromSeconds(600.0)));
        return propagator;
    }

    @Test
    public void adapterOfAnotherKindCannotFollow()
    {
        // The second segment holds the element in axes, the first in a frame: no adapter joins them.
        EarthCentralBody earth = CentralBodiesFacet.getFromContext().getEarth();
        SegmentList list = new SegmentList();
        list.getSegments().add(new StoppableSegment(twoBody(3.986004418e14, earth.getInertialFrame()), new ReferenceFrameAdapter(POSITION, earth.getInertialFrame())));
        // Only the adapter differs from the first test: it is an AxesAdapter following a
        // ReferenceFrameAdapter.
        list.getSegments().add(new StoppableSegment(twoBody(3.986004418e14, earth.getInertialFrame()), new AxesAdapter(POSITION, earth.getFixedFrame().getAxes())));
        // The mismatch is found when the list propagator is built, not when the segments are
        // added.
        ArgumentException e = assertThrows(ArgumentException.class, () -> list.getSegmentListPropagator());
        assertEquals(true, e.getMessage().startsWith("The previous adapter must be an axes adapter."), e.getMessage());
    }

    /** A state holding one Cartesian element with its derivatives. */
    private static final class State implements ITimeBasedState
    {
        /**
         * Not final, because setCurrentDate replaces it as propagation advances.
         */
        private JulianDate m_date;
        /**
         * LinkedHashMap keeps insertion order, so getAvailableElements lists elements in the order
         * they were added.
         */
        private final Map<String, Motion1<?>> m_elements = new LinkedHashMap<String, Motion1<?>>();

        State(JulianDate date, Motion1<Cartesian> position)
        {
            m_date = date;
            m_elements.put(POSITION, position);
        }

        @SuppressWarnings("unchecked")
        @Override
        public <T> T clone(CopyContext context)
        {
            // Only the POSITION entry is carried over, and the new State holds the same Motion1
            // object as this one.
            return (T) new State(m_date, (Motion1<Cartesian>) m_elements.get(POSITION));
        }

        @Override
        public JulianDate getCurrentDate()
        {
            return m_date;
        }

        @Override
        public void setCurrentDate(JulianDate value)
        {
            m_date = value;
        }

        @Override
        public List<String> getAvailableElements()
        {
            // Each call returns a new list, so changing it leaves the map alone.
            return new ArrayList<String>(m_elements.keySet());
        }

        @SuppressWarnings("unchecked")
        @Override
        public <T> T getValue(String elementName)
        {
            // For a name not in the map, get returns null, and calling getValue on it throws
            // NullPointerException.
            return (T) m_elements.get(elementName).getValue();
        }

        @Override
        public <T> void modifyValue(String elementName, T value)
        {
            // The element is replaced by a Motion1 holding only the value, so any derivatives
            // stored before are dropped.
            m_elements.put(elementName, new Motion1<T>(value));
        }

        @SuppressWarnings("unchecked")
        @Override
        public <T> Motion1<T> getMotion(String elementName)
        {
            // The caller's T is not checked here, so a wrong T fails only where the result is
            // used.
            return (Motion1<T>) m_elements.get(elementName);
        }

        @Override
        public <T> void modifyMotion(String elementName, Motion1<T> motion)
        {
            m_elements.put(elementName, motion);
        }
    }

    /** A segment that runs a stoppable propagator from the state handed on by the previous segment. */
    private static final class StoppableSegment extends SegmentDefinition
    {
        /**
         * Copies made by clone share this definition object.
         */
        private final StoppablePropagatorDefinition m_definition;

        StoppableSegment(StoppablePropagatorDefinition definition, StateElementAdapterDefinition adapter)
        {
            // This registers the adapter for its element, which is how the segment list can
            // compare it with the previous segment's adapter.
            setElementAndAdapter(adapter);
            m_definition = definition;
        }

        private StoppableSegment(StoppableSegment existing, CopyContext context)
        {
            super(existing, context);
            m_definition = existing.m_definition;
        }

        @Override
        public Object clone(CopyContext context)
        {
            return new StoppableSegment(this, context);
        }

        @Override
        protected boolean checkForSameDefinition(SegmentDefinition other)
        {
            // The test is identity, not equality, so two segments built from equal but distinct
            // definitions count as different.
            return other instanceof StoppableSegment && ((StoppableSegment) other).m_definition == m_definition;
        }

        @Override
        protected SegmentPropagator createSegmentPropagator(EvaluatorGroup group, SegmentDefinition previousSegment)
        {
            // The previous segment is passed on so the propagator can adapt the incoming state
            // from that segment's frame.
            return new Propagator(previousSegment, this, group);
        }

        /**
         * No handler is stored, so nothing is ever notified when propagation finishes.
         */
        @Override
        public void addPropagationFinishedEvent(EventHandler<SegmentPropagationEventArgs> handler)
        {
        }

        @Override
        public void removePropagationFinishedEvent(EventHandler<SegmentPropagationEventArgs> handler)
        {
        }
    }

    /**
     * Adds no settings of its own; clone goes through the copy constructor so a copy keeps this
     * type.
     */
    private static final class Configuration extends SegmentConfiguration
    {
        Configuration()
        {
        }

        private Configuration(Configuration existing, CopyContext context)
        {
            super(existing, context);
        }

        @Override
        public Object clone(CopyContext context)
        {
            return new Configuration(this, context);
        }
    }

    private static final class Propagator extends SegmentPropagator
    {
        private final StoppablePropagator m_propagator;

        Propagator(SegmentDefinition previous, StoppableSegment segment, EvaluatorGroup group)
        {
            super(previous, segment, group);
            // An empty adapter list is passed, so the stoppable propagator is given no adapters of
            // its own.
            m_propagator = segment.m_definition.getStoppablePropagator(group, new ArrayList<StateElementAdapterDefinition>());
            // The original configuration is set at construction, before any propagateSegment call.
            setOriginalConfiguration(new Configuration());
        }

        private Propagator(Propagator existing, CopyContext context)
        {
            super(existing, context);
            m_propagator = existing.m_propagator;
        }

        @Override
        public Object clone(CopyContext context)
        {
            return new Propagator(this, context);
        }

        @Override
        protected SegmentResults propagateSegment(SegmentListResults parentResults, SegmentConfiguration configuration, ITrackCalculationProgress userState)
        {
            // This is the state handed on, in the frame of the segment it came from.
            ITimeBasedState initial = configuration.getDefaultInitialState();
            // Express the incoming state in this segment's frame through the adapters.
            ITimeBasedState start = initial.clone(new CopyContext());
            defaultStateAdaptation(initial, start);
            // Results are created with the unadapted initial state, while the ephemeris below
            // starts from the adapted one.
            SegmentResults results = new SegmentResults(this, initial);
            results.setConfiguration(configuration);
            // States are added in propagation order, so the first ephemeris point is the adapted
            // start at 600 s that the test reads.
            for (ITimeBasedState state : m_propagator.propagateUntilStop(start, userState).getPropagatedStates())
            {
                results.addEphemerisPoint(state);
            }
            return results;
        }

        @Override
        public ITimeBasedState propagateTo(SegmentResults segmentResults, JulianDate endDate)
        {
            return null;
        }
    }
}
