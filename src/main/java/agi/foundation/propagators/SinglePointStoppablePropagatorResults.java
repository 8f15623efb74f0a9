package agi.foundation.propagators;

import agi.foundation.DateMotionCollection1;
import agi.foundation.coordinates.Cartesian;
import agi.foundation.coordinates.ITimeBasedState;
import agi.foundation.stoppingconditions.StoppingConditionEvent;

import java.util.List;

/**
 Represents the results of a <classlink>SinglePointStoppablePropagator</classlink>.
*/
public class SinglePointStoppablePropagatorResults extends StoppablePropagatorResults {
    /**
     Initializes a new instance of the <see cref="SinglePointStoppablePropagatorResults"/> class.
     @param firedStoppingEvent <classlink>StoppingConditionEvent</classlink>; the event that stopped the propagation.
     @param brokenBoundaries <b>List&lt;StoppingConditionEvent&gt;</b>; the stopping condition events during the propagation.
     @param ephemeris the ephemeris of the propagated point.
     @param statesForward <b>List</b>; the propagated states as <classlink>ITimeBasedState</classlink> instances.
     @param isPropagationSuccessful <b>true</b> if propagation was successful, <b>false</b> otherwise.
     */
    public SinglePointStoppablePropagatorResults(StoppingConditionEvent firedStoppingEvent, List<StoppingConditionEvent> brokenBoundaries, DateMotionCollection1<Cartesian> ephemeris, List<ITimeBasedState> statesForward, boolean isPropagationSuccessful) {
        // The ephemeris holds only the propagation point's dated motions. statesForward holds the
        // full states. Both come from the same internal ephemeris, so they have the same length
        // and order.
        super(firedStoppingEvent, brokenBoundaries, statesForward, isPropagationSuccessful);
        this.m_ephemeris = ephemeris;
    }

    /**
     Gets the ephemeris of the propagated point.
     @return the <classlink>DateMotionCollection1</classlink> of the propagated point's motion.
     */
    public final DateMotionCollection1<Cartesian> getEphemeris() {
        return this.m_ephemeris;
    }

    private DateMotionCollection1<Cartesian> m_ephemeris;
}
