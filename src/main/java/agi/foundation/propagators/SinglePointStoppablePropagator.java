package agi.foundation.propagators;

import agi.foundation.DateMotionCollection1;
import agi.foundation.EvaluatorGroup;
import agi.foundation.ITrackCalculationProgress;
import agi.foundation.Localization;
import agi.foundation.Motion1;
import agi.foundation.compatibility.ArgumentNullException;
import agi.foundation.compatibility.ObjectHelper;
import agi.foundation.coordinates.Cartesian;
import agi.foundation.coordinates.ITimeBasedState;
import agi.foundation.coordinates.StateElementAdapter;
import agi.foundation.coordinates.StateElementAdapterDefinition;
import agi.foundation.geometry.PointEvaluator;
import agi.foundation.geometry.ReferenceFrame;
import agi.foundation.infrastructure.CopyContext;
import agi.foundation.infrastructure.ParameterAction;
import agi.foundation.infrastructure.ParameterizedMotionEvaluator1;
import agi.foundation.numericalmethods.IntegrationSense;
import agi.foundation.stoppingconditions.StoppingConditionEvaluator;
import agi.foundation.stoppingconditions.StoppingConditionEvent;
import agi.foundation.time.Duration;
import agi.foundation.time.JulianDate;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;

/**
 A propagator that propagates the motion of a single point.
*/
public abstract class SinglePointStoppablePropagator extends StoppablePropagator {
    /**
     Initializes a new instance of the <see cref="SinglePointStoppablePropagator"/> class.
     @param definition <classlink>SinglePointStoppablePropagatorDefinition</classlink> describing the propagator.
     @param adapterDefinitions <classlink>List</classlink>; the state element adapter definitions.
     @param group <classlink>EvaluatorGroup</classlink>; the group the propagator will be created under.
     */
    protected SinglePointStoppablePropagator(SinglePointStoppablePropagatorDefinition definition, List<StateElementAdapterDefinition> adapterDefinitions, EvaluatorGroup group) {
        // The base constructor runs first. After that, the step, order, name, frame, initial date
        // and initial motion are read from the definition once. Setting them on the definition
        // later does not change this instance.
        super(group, definition, adapterDefinitions);
        this.m_order = definition.getOrder();
	    this.m_step = definition.getStep();
	    this.m_propagationPointName = definition.getPropagationPointIdentification();
        this.m_propagationFrame = definition.getPropagationFrame();
        this.m_initialDate = definition.getInitialDate();
        this.m_initialMotion = definition.getInitialMotion();

        // missing parameters are allowed in this parameterization
        this.m_parameterizedPropagationPoint = group.parameterize(definition.getPropagationPoint().getEvaluator(group), definition.getParameter(), ParameterAction.ALLOW_MISSING_PARAMETERS);

        // End-of-availability stopping conditions are added only when the definition asks for
        // them. The definition's default is true. They are added after the parameterized point has
        // been created.
        if (definition.getAutomaticallyAddEndOfAvailabilityStoppingConditions()) {
            // Automatically add end of availability stopping conditions
            this.addEndOfAvailabilityStoppingConditions(group);
        }
    }

    /**
     Initializes a new instance of the <see cref="SinglePointStoppablePropagator"/> class.
     @param right Source instance.
     @param context Specifies context details upon cloning.
     */
    protected SinglePointStoppablePropagator(@Nonnull SinglePointStoppablePropagator right, @Nonnull CopyContext context) {
        // Used during cloning. The frame and the parameterized point are mapped through the
        // context, so the clone refers to the copies made in the same context. m_point,
        // m_currentState and m_runningState stay null until initializePropagator runs on the
        // clone.
        super(right, context);
        this.m_propagationFrame = context.updateReference(right.m_propagationFrame);
        this.m_gravitationalParameter = right.m_gravitationalParameter;
        this.m_order = right.m_order;
        this.m_step = right.m_step;
        this.m_propagationPointName = right.m_propagationPointName;
        this.m_parameterizedPropagationPoint = context.updateReference(right.m_parameterizedPropagationPoint);
        this.m_initialDate = right.m_initialDate;
        this.m_initialMotion = right.m_initialMotion;
    }

    @Override
    public void updateEvaluatorReferences(CopyContext context) {
        // The parameterized point is remapped before the base class updates its own references.
        this.m_parameterizedPropagationPoint = (ParameterizedMotionEvaluator1<Motion1<Cartesian>, Cartesian>)context.updateReference(this.m_parameterizedPropagationPoint);

        super.updateEvaluatorReferences(context);
    }

    @Override
    protected void dispose(boolean disposing) {
        // The guard makes the parameterized point and m_point close at most once. m_point is null
        // until initializePropagator has run. The base dispose is called on every path.
        if (!this.m_isDisposed) {
            if (disposing) {
            	this.m_isDisposed = true;
                this.m_parameterizedPropagationPoint.close();

	            if (this.m_point != null) {
		            this.m_point.close();
	            }
            }
        }

        super.dispose(disposing);
    }

    @Override
    public ITimeBasedState getInitialState(@Nonnull IntegrationSense sense) {
        // A default JulianDate means no initial date was set. The definition's state is used only
        // when a date is set and the motion has at least a first derivative. Otherwise null is
        // returned, and initializePropagator then throws if it was given no state.
        if (JulianDate.notEquals(this.m_initialDate, new JulianDate()) && this.m_initialMotion.getOrder() >= 1) {
            return new MutableCartesianState(this.m_initialMotion, this.m_initialDate, this.m_propagationPointName);
        }

	    return null;
    }

    /**
     Propagates from the given initial date and motion until a stopping condition stops the propagation.
     @param initialDate <classlink>JulianDate</classlink>; the date of the initial motion.
     @param initialMotion the initial motion of the propagated point.
     @param sense <classlink>IntegrationSense</classlink>; the direction of propagation.
     @param progress <classlink>ITrackCalculationProgress</classlink>; tracks the progress of the propagation.
     @return <classlink>SinglePointStoppablePropagatorResults</classlink>; the ephemeris and the stopping condition events of the propagation.
     */
    public final SinglePointStoppablePropagatorResults propagateUntilStop(@Nonnull JulianDate initialDate, @Nonnull Motion1<Cartesian> initialMotion, @Nonnull IntegrationSense sense, ITrackCalculationProgress progress) {
		// Convenience overload with no external conditions and one sample per step.
		return this.propagateUntilStop(initialDate, initialMotion, null, sense, 1, progress);
    }

    /**
     Propagates from the given initial date and motion until a stopping condition stops the propagation.
     @param initialDate <classlink>JulianDate</classlink>; the date of the initial motion.
     @param initialMotion the initial motion of the propagated point.
     @param externalConditions <classlink>StoppingConditionEvaluator</classlink>; additional stopping conditions evaluated during the propagation.
     @param sense <classlink>IntegrationSense</classlink>; the direction of propagation.
     @param samplesPerStep <b>Integer32</b>; the number of samples per step.
     @param progress <classlink>ITrackCalculationProgress</classlink>; tracks the progress of the propagation.
     @return <classlink>SinglePointStoppablePropagatorResults</classlink>; the ephemeris and the stopping condition events of the propagation.
     */
    public final SinglePointStoppablePropagatorResults propagateUntilStop(@Nonnull JulianDate initialDate, @Nonnull Motion1<Cartesian> initialMotion, Iterable<? extends StoppingConditionEvaluator> externalConditions, @Nonnull IntegrationSense sense, int samplesPerStep, ITrackCalculationProgress progress) {
        // Wraps the motion in a state keyed by the propagation point name. The cast holds because
        // createStoppedPropagatorResult returns SinglePointStoppablePropagatorResults.
        return (SinglePointStoppablePropagatorResults)this.propagateUntilStop(new MutableCartesianState(initialMotion, initialDate, this.m_propagationPointName), externalConditions, sense, true, samplesPerStep, progress);
    }

    /**
     Gets the recommended step of the propagator.
     @return the <classlink>Duration</classlink> taken from the definition's step.
     */
    @Override
    @Nonnull
    protected Duration getPropagatorsRecommendedStep() {
        return this.m_step;
    }

    /**
     * Called once by initializePropagator. takeStep evaluates the returned evaluator at m_order,
     * and dispose closes it.
     */
    protected abstract PointEvaluator initializePropagationPoint(@Nonnull JulianDate initialDate, @Nonnull Motion1<Cartesian> motion);

    /**
     Initializes the propagator from the given state, or from the definition's initial state if none is given.
     @param initialState <classlink>ITimeBasedState</classlink>; the state from which the propagation starts.
     */
    @Override
    public void initializePropagator(ITimeBasedState initialState) {
        // A supplied state is first passed through every adapter, which modifies the elements of
        // that same state. With no state, the definition's initial state is used.
        if (initialState != null) {
            for (StateElementAdapter adapter : this.getAdapters()) {
                adapter.modifyElementInState(initialState, initialState);
            }
        } else {
            initialState = this.getInitialState(this.getInitialPropagationDirection());
        }

        // Reached only when neither the caller nor the definition supplies a state.
        if (initialState == null) {
            throw new ArgumentNullException("initialState");
        }

	    // Each takeStep adds its step to this date.
	    this.setPreviousDate(initialState.getCurrentDate());

        Motion1<Cartesian> propagationPointMotion = initialState.<Cartesian>getMotion(this.m_propagationPointName);

        // Fill this.m_point to allow us to advance forward in time
        this.m_point = this.initializePropagationPoint(initialState.getCurrentDate(), propagationPointMotion);

        // We need to evaluate our parameter so it can be used in our internal evaluation state
        this.m_parameterizedPropagationPoint.evaluate(this.getPreviousDate(), propagationPointMotion);

        // We now stash the motion we just set off, and use it to give everything external the proper initial motion
		this.m_currentState = new MutableCartesianState(propagationPointMotion, initialState.getCurrentDate(), this.m_propagationPointName);
        // Two distinct state objects are needed. m_currentState is handed out and may be stored in
        // an ephemeris, while m_runningState is overwritten in place on non-ephemeris steps.
        this.setCurrentState(this.m_currentState);

	    this.m_runningState = new MutableCartesianState(propagationPointMotion, initialState.getCurrentDate(), this.m_propagationPointName);
	}

    /**
     Advances the propagation point by the given step from the previous date.
     @param step <classlink>Duration</classlink>; the amount of time to propagate the state ahead or behind the previous Julian date.
     @param isEphemerisStep <classlink>Boolean</classlink>; whether a new state object is created for this step.
     @return the state with the <classlink>Cartesian</classlink> motion at the new date.
     */
    @Override
    public ITimeBasedState takeStep(@Nonnull Duration step, boolean isEphemerisStep) {
		// For example, a previous date of t0 and a 60 s step evaluate the point at t0 + 60 s. A
		// negative step gives a date before t0.
		JulianDate currentDate = this.getPreviousDate().add(step);
		
		// m_order sets how many derivatives the evaluated motion carries. For example, 1 gives
		// position and velocity.
		Motion1<Cartesian> currentMotion = this.m_point.evaluate(currentDate, this.m_order);
		
		if (isEphemerisStep) {
			// For storage in an ephemeris, we have to have a new TBS object each step
	        this.m_currentState = new MutableCartesianState(currentMotion, currentDate, this.m_currentState.getAvailableElements().get(0));
	        this.setCurrentState(this.m_currentState);

	        // The parameter is evaluated after the state is set, so that parameterized stopping
	        // conditions see this step's motion.
	        this.m_parameterizedPropagationPoint.evaluate(currentDate, currentMotion);

			return this.m_currentState;
		} else {
			// For a non-ephemeris step, we can just modify the running state object
			this.m_runningState.setMotion(currentMotion);
			this.m_runningState.setCurrentDate(currentDate);
            this.setCurrentState(this.m_runningState);

            // Evaluate the parameter here in case there is a parameterized stopping condition
            this.m_parameterizedPropagationPoint.evaluate(currentDate, currentMotion);

            return this.m_runningState;
        }
    }

    @Override
    protected StoppablePropagatorResults createStoppedPropagatorResult(StoppingConditionEvent firedStoppingEvent, List<StoppingConditionEvent> brokenBoundaries, List<ITimeBasedState> internalEphemeris, boolean isPropagationSuccessful) {
        // The ephemeris follows the order of the stored states. Each entry is the motion stored
        // under the propagation point name.
        DateMotionCollection1<Cartesian> motions = new DateMotionCollection1<Cartesian>();

        for (int i=0; i<internalEphemeris.size(); i++) {
            motions.add(internalEphemeris.get(i).getCurrentDate(), (Motion1<Cartesian>)internalEphemeris.get(i).<Cartesian>getMotion(this.m_propagationPointName));
        }

        return new SinglePointStoppablePropagatorResults(firedStoppingEvent, brokenBoundaries, motions, internalEphemeris, isPropagationSuccessful);
    }

    /**
     The frame in which the propagator's motion will propagate.
     @return ReferenceFrame
     */
    protected final ReferenceFrame getPropagationFrame() {
        return this.m_propagationFrame;
    }

    /**
     * Holds one named Cartesian motion and a date. For any other name, getMotion returns an empty
     * motion, the modify methods do nothing, and getValue throws. Not thread safe.
     */
    private static class MutableCartesianState implements ITimeBasedState {
	    /**
	     Initializes a new instance of the <see cref="MutableCartesianState"/> class.
	     @param initialCartesianMotion State of the propagator describing its position and velocity.
	     @param initialDate Date of the current state.
	     @param elementName Name of the propagation point element to be modified when state is written.
	     */
        public MutableCartesianState(@Nonnull Motion1<Cartesian> initialCartesianMotion, @Nonnull JulianDate initialDate, String elementName) {
			this.m_name = elementName;
            this.m_value = initialCartesianMotion;
            this.setCurrentDate(initialDate);
		    this.m_availableElements.add(this.m_name);
	    }

        private MutableCartesianState(@Nonnull MutableCartesianState existingInstance, @Nonnull CopyContext context) {
            if (existingInstance == null) {
                throw new ArgumentNullException("existingInstance");
            }
            if (context == null) {
                throw new ArgumentNullException("context");
            }

            // The mapping is registered before any copying, so references back to the original
            // resolve to this copy. The motion and date are assigned, not rebuilt.
            context.addObjectMapping(existingInstance, this);

    		this.m_name = existingInstance.m_name;
		    this.m_value = existingInstance.m_value;
            this.setCurrentDate(existingInstance.getCurrentDate());
		    this.m_availableElements.add(this.m_name);
        }

        @Override
        public final Object clone(CopyContext context) {
            return new MutableCartesianState(this, context);
        }

        public final boolean getIsThreadSafe() {
			return false;
        }

        @Override
		@Nonnull
        public final JulianDate getCurrentDate() {
			return this.currentDate;
        }

        @Override
        public final void setCurrentDate(@Nonnull JulianDate value) {
			this.currentDate = value;
        }

		@Nonnull
        public final Motion1<Cartesian> getMotion() {
			return this.m_value;
        }

        public final void setMotion(@Nonnull Motion1<Cartesian> value) {
			this.m_value = value;
        }

        @Override
		@Nonnull
        public final <T> Motion1<T> getMotion(String elementName) {
            // An unknown name yields an empty motion rather than an exception.
            if (ObjectHelper.notEquals(this.m_name, elementName)) {
                return new Motion1<T>();
		    }

            return (Motion1<T>)this.m_value;
        }

        @Override
        @SuppressWarnings("unchecked")
        public final <T> void modifyMotion(String elementName, @Nonnull Motion1<T> motion) {
            if (ObjectHelper.notEquals(this.m_name, elementName)) {
                return;
            }

            // Only the value and the first derivative are kept, so higher derivatives are dropped.
            // Order 0 gives a value-only motion. The casts require T to be Cartesian.
            if (motion.getOrder() > 0) {
                this.m_value = new Motion1<Cartesian>((Cartesian)motion.getValue(), (Cartesian)motion.getFirstDerivative());
            } else {
                this.m_value = new Motion1<Cartesian>((Cartesian)motion.getValue());    
            }
        }

        @Override
        public final <T> T getValue(String elementName) {
            if (ObjectHelper.notEquals(this.m_name, elementName)) {
		        // Unlike getMotion, this throws for a name the state does not hold.
		        throw new IllegalStateException(Localization.getStateDoesNotContainElement() + elementName);
            }

            return this.<T>getMotion(elementName).getValue();
		}

        @Override
        public final <T> void modifyValue(String elementName, T value) {
            if (ObjectHelper.notEquals(this.m_name, elementName)) {
                return;
            }

            // Replaces the whole motion with a value-only one, so any stored velocity is dropped.
            this.modifyMotion(elementName, new Motion1<T>(value));
		}

        @Override
        public final List<String> getAvailableElements() {
			// The list itself is returned, not a copy.
			return this.m_availableElements;
        }

        @Override
        public String toString() {
	        return this.getCurrentDate().toGregorianDate() + " " + this.m_value.getValue();
        }

		private String m_name;
		private ArrayList<String> m_availableElements = new ArrayList<String>();
		@Nonnull
		private Motion1<Cartesian> m_value = new Motion1<Cartesian>();
		@Nonnull
		private JulianDate currentDate = new JulianDate();
    }//MutableCartesianState

    private String m_propagationPointName;
	@Nonnull
    private JulianDate m_initialDate = new JulianDate();
	@Nonnull
	private Motion1<Cartesian> m_initialMotion = new Motion1<Cartesian>();
    @Nonnull
    private Duration m_step = new Duration();
	private ITimeBasedState m_currentState;
	private MutableCartesianState m_runningState;
    private double m_gravitationalParameter;
    private ReferenceFrame m_propagationFrame;
    private int m_order;

	private boolean m_isDisposed;
	private PointEvaluator m_point;
	private ParameterizedMotionEvaluator1<Motion1<Cartesian>, Cartesian> m_parameterizedPropagationPoint;
}//SinglePointStoppablePropagator
