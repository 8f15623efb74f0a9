package agi.foundation.propagators;

import agi.foundation.compatibility.EventArgs;
import agi.foundation.numericalmethods.StepSizeInformation;
import agi.foundation.time.JulianDate;

import javax.annotation.Nonnull;

/**
 * Indicates which direction the propagator has stepped and how big the last step was.  Also has the state
 * of the propagator before the step, the state after the step, and the time of chronological ordering
 * associated with the time and state.
 */
public class PropagationEventArgs extends EventArgs {
    /**
     * Initializes a new instance of the PropagationEventArgs class.
     *
     * @param previousTime            The previous time.
     * @param previousState           The previous state.
     * @param currentTime             The current time.
     * @param currentState            The current state.
     * @param trigger                 Indicates what started the events.
     * @param stepSizeInformation     Information on the most recent step size.
     */
    public PropagationEventArgs(@Nonnull JulianDate previousTime, double[] previousState, @Nonnull JulianDate currentTime, double[] currentState, @Nonnull PropagationEventTrigger trigger, @Nonnull StepSizeInformation stepSizeInformation) {
        // The state arrays are stored as given, not copied, so later writes by the caller to
        // either array show through the getters.
        setCurrentTime(currentTime);
        setCurrentState(currentState);
        setPreviousTime(previousTime);
        setPreviousState(previousState);
        setTrigger(trigger);
        setStepSizeInformation(stepSizeInformation);
        // Every new instance starts with CONTINUE_PROPAGATION. Handlers change it only through
        // setIndication or stopPropagation.
        setIndication(PropagationEventIndication.CONTINUE_PROPAGATION);
    }

    /**
     * Gets the previous Julian date associated with this propagator state.
     * @return Julian date.
     */
    @Nonnull
    public final JulianDate getPreviousTime() {
        return previousTime;
    }

    /**
     * The setters for times, states, trigger and step size are private, so only the constructor
     * writes them. The indication is the only value that can change after construction.
     */
    private final void setPreviousTime(@Nonnull JulianDate value) {
        previousTime = value;
    }

    /**
     * Gets the previous overall state associated with this propagator.
     *
     * @return Array of doubles.
     */
    public final double[] getPreviousState() {
        // Returns the stored array itself, so writes through it alter the state this instance
        // reports.
        return previousState;
    }

    private final void setPreviousState(double[] value) {
        previousState = value;
    }

    /**
     * Gets the current Julian date associated with this propagator state.
     *
     * @return Julian date.
     */
    @Nonnull
    public final JulianDate getCurrentTime() {
        return currentTime;
    }

    private final void setCurrentTime(@Nonnull JulianDate value) {
        currentTime = value;
    }

    /**
     * Gets the current overall state associated with this propagator.
     *
     * @return Array of doubles.
     */
    public final double[] getCurrentState() {
        // Returns the stored array itself, so writes through it alter the state this instance
        // reports.
        return currentState;
    }

    private final void setCurrentState(double[] value) {
        currentState = value;
    }

    /**
     * Gets information about the last step size used.
     *
     * @return The step size information.
     */
    @Nonnull
    public final StepSizeInformation getStepSizeInformation() {
        return stepSizeInformation;
    }

    private final void setStepSizeInformation(@Nonnull StepSizeInformation value) {
        stepSizeInformation = value;
    }

    /**
     * Gets indicates what started the events.
     *
     * @return The trigger.
     */
    @Nonnull
    public final PropagationEventTrigger getTrigger() {
        return trigger;
    }

    private final void setTrigger(@Nonnull PropagationEventTrigger value) {
        trigger = value;
    }

    /**
     * Gets indicates how the propagator should proceed.
     *
     * @return The propagation event indication.
     */
    @Nonnull
    public final PropagationEventIndication getIndication() {
        return indication;
    }

    /**
     * Sets indicates how the propagator should proceed.
     *
     * @param value The new propagation event indication.
     */
    public final void setIndication(@Nonnull PropagationEventIndication value) {
        // Each call overwrites the previous value. A later handler that sets CONTINUE_PROPAGATION
        // undoes an earlier stopPropagation call on the same instance.
        indication = value;
    }

    /**
     * Stops the propagator after the current step.
     */
    public final void stopPropagation() {
        // The step in progress is not interrupted here; only the indication changes.
        setIndication(PropagationEventIndication.STOP_PROPAGATION_AFTER_STEP);
    }

    /**
     * Backing field for {@link #getPreviousTime()}.
     */
    @Nonnull
    private JulianDate previousTime = new JulianDate();

    /**
     * Backing field for {@link #getPreviousState()}.
     */
    private double[] previousState;

    /**
     * Backing field for {@link #getCurrentTime()}.
     */
    @Nonnull
    private JulianDate currentTime = new JulianDate();

    /**
     * Backing field for {@link #getCurrentState()}.
     */
    private double[] currentState;
    
    /**
     * Backing field for {@link #getStepSizeInformation()}.
     */
    @Nonnull
    private StepSizeInformation stepSizeInformation = StepSizeInformation.getDefault();
    
    /**
     * Backing field for {@link #getTrigger()}.
     */
    @Nonnull
    private PropagationEventTrigger trigger = PropagationEventTrigger.getDefault();

    /**
     * Backing field for {@link #getIndication()}.
     */
    @Nonnull
    private PropagationEventIndication indication = PropagationEventIndication.getDefault();
}
