/*
 * Holds the outcome of a numerical propagation run that stopped: the final date, the state
 * history, the stopping condition reached with its value, and whether the run was aborted. Every
 * field is assigned once in the constructor through private setters, so callers can only read the
 * values.
 */
package agi.foundation.propagators;

import agi.foundation.stoppingconditions.StoppingCondition;
import agi.foundation.time.JulianDate;

public class StoppedNumericalPropagatorResponse {
    /**
     * The setters only store fields, so their order does not matter; no argument is checked, so
     * null values are kept as given.
     */
    public StoppedNumericalPropagatorResponse(double valueOfCondition, JulianDate finalDate, StoppingCondition conditionStoppedOn, boolean aborted, NumericalPropagationStateHistory propagationHistory) {
        setFinalDate(finalDate);
        setPropagationHistory(propagationHistory);
        setValueOfCondition(valueOfCondition);
        setConditionStoppedOn(conditionStoppedOn);
        setAborted(aborted);
    }

    /**
     * The default JulianDate is always replaced by the constructor's finalDate argument.
     */
    private JulianDate finalDate = new JulianDate();

    /**
     * Gets the final date the propagator stopped at.
     */
    public final JulianDate getFinalDate() {
        return this.finalDate;
    }

    private void setFinalDate(JulianDate value) {
        this.finalDate = value;
    }

    private NumericalPropagationStateHistory propagationHistory;

    /**
     * Gets the propagation history.
     */
    public final NumericalPropagationStateHistory getPropagationHistory() {
        return this.propagationHistory;
    }

    private void setPropagationHistory(NumericalPropagationStateHistory value) {
        this.propagationHistory = value;
    }

    /**
     * Holds the valueOfCondition argument unchanged; this class computes nothing from it.
     */
    private double valueOfCondition;

    /**
     * Gets the value of the stopping condition.
     */
    public final double getValueOfCondition() {
        return this.valueOfCondition;
    }

    private void setValueOfCondition(double value) {
        this.valueOfCondition = value;
    }

    private StoppingCondition conditionStoppedOn;

    /**
     * Gets the stopping condition for which propagation stopped.
     */
    public final StoppingCondition getConditionStoppedOn() {
        return this.conditionStoppedOn;
    }

    private void setConditionStoppedOn(StoppingCondition value) {
        this.conditionStoppedOn = value;
    }

    /**
     * Stored independently of conditionStoppedOn; the class does not relate the two values.
     */
    private boolean aborted;

    /**
     * Gets a value indicating whether the propagation was aborted.
     */
    public final boolean getAborted() {
        return this.aborted;
    }

    private void setAborted(boolean value) {
        this.aborted = value;
    }
}
