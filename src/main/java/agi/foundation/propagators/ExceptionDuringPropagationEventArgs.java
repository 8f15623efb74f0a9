package agi.foundation.propagators;

import agi.foundation.compatibility.EventArgs;
import agi.foundation.numericalmethods.StepSizeInformation;
import agi.foundation.time.JulianDate;

import javax.annotation.Nonnull;

/**
	 * Provides information about exceptions on a propagation.
	 *
	 */
public class ExceptionDuringPropagationEventArgs
extends EventArgs
{
    /**
     * Initializes a new instance of this class.
     */
    public ExceptionDuringPropagationEventArgs(NumericalPropagationException exception, @Nonnull JulianDate previousTime,
            double[] previousState, @Nonnull JulianDate currentTime, double[] currentState,
            @Nonnull PropagationEventTrigger trigger, @Nonnull StepSizeInformation stepSizeInformation)
    {
        // The state arrays are stored as given, not copied, and the getters return these same
        // arrays. The exception and both arrays are not null-checked.
        this.m_exception = exception;
        this.m_currentTime = currentTime;
        this.m_currentState = currentState;
        this.m_previousTime = previousTime;
        this.m_previousState = previousState;
        this.m_trigger = trigger;
        this.m_stepSizeInformation = stepSizeInformation;
    }

    /**
     * Gets the exception raised during propagation.
     */
    public final NumericalPropagationException getException()
    {
        return m_exception;
    }

    /**
     * Gets the previous time state being considered during propagation.
     */
    @Nonnull
    public final JulianDate getPreviousTime()
    {
        return m_previousTime;
    }

    /**
     * Gets the previous integrated values being considered during propagation.
     */
    public final double[] getPreviousState()
    {
        // Returns the stored array itself, so changes made through it are visible to every holder
        // of these arguments.
        return m_previousState;
    }

    /**
     * Gets the current time being considered during propagation.
     */
    @Nonnull
    public final JulianDate getCurrentTime()
    {
        return m_currentTime;
    }

    /**
     * Gets the current integrated values.
     */
    public final double[] getCurrentState()
    {
        return m_currentState;
    }

    /**
     * Gets the step size information for this propagation.
     */
    @Nonnull
    public final StepSizeInformation getStepSizeInformation()
    {
        return m_stepSizeInformation;
    }

    /**
     * Gets what triggered the propagation event.
     *
     * @see PropagationEventTrigger
     */
    @Nonnull
    public final PropagationEventTrigger getTrigger()
    {
        return m_trigger;
    }

    private NumericalPropagationException m_exception;
    @Nonnull
    private JulianDate m_previousTime = new JulianDate();
    private double[] m_previousState;
    @Nonnull
    private JulianDate m_currentTime = new JulianDate();
    private double[] m_currentState;

    /**
     * These initial values are always overwritten by the constructor.
     */
    @Nonnull
    private StepSizeInformation m_stepSizeInformation = StepSizeInformation.getDefault();
    @Nonnull
    private PropagationEventTrigger m_trigger = PropagationEventTrigger.getDefault();
}
