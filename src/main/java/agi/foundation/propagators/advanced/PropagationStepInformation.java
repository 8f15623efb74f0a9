package agi.foundation.propagators.advanced;

import agi.foundation.propagators.PropagationStateArray;
import agi.foundation.time.JulianDate;

import javax.annotation.Nonnull;

/**
 * Holds information about a propagation step: its initial and final times and
 * the states at the beginning and end of the step.
 */
public class PropagationStepInformation {
    // Initializes a new instance of the PropagationStepInformation class
    public PropagationStepInformation(@Nonnull JulianDate initialTime, @Nonnull JulianDate finalTime, @Nonnull PropagationStateArray initialState, 
        @Nonnull PropagationStateArray finalState)
    {

        // The arguments are stored as given, not copied, so later changes to the passed state
        // arrays show through the getters.
        m_initialTime = initialTime;
        m_finalTime = finalTime;
        m_initialState = initialState;
        m_finalState = finalState;
    }

    /** Initial time of the propagation step. */

    @Nonnull
    public final JulianDate getInitialTime() {
        return m_initialTime;
    }
    /**
     * This initializer runs before the constructor body, which always replaces the value; the same
     * holds for the other three fields.
     */
    @Nonnull
    private JulianDate m_initialTime = new JulianDate();

    /** Final time of the propagation step. */
    @Nonnull
    public final JulianDate getFinalTime() {
        return m_finalTime;
    }
    @Nonnull
    private JulianDate m_finalTime = new JulianDate();

    /** State of the system at the beginning of the propagation step. */
    @Nonnull
    public final PropagationStateArray getInitialState() {
        return m_initialState;
    }
    @Nonnull
    private PropagationStateArray m_initialState = new PropagationStateArray();

    /** State of the system at the end of the propagation step. */
    @Nonnull
    public final PropagationStateArray getFinalState() {
        return m_finalState;
    }
    @Nonnull
    private PropagationStateArray m_finalState = new PropagationStateArray();
};
