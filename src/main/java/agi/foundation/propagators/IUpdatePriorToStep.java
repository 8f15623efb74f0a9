package agi.foundation.propagators;

import agi.foundation.IEvaluator;
import agi.foundation.time.JulianDate;

import javax.annotation.Nonnull;

/**
	 * Represents an object that can be updated before the start of the next
     * propagation step.
	 *
	 */
public interface IUpdatePriorToStep
extends IEvaluator
{
    /**
     * Notifies this evaluator that propagation is about to step forward to a new time, and allows
     * the evaluator to update appropriately.
     * @param updateUntil The time up to which this evaluator should update itself.
     * @param updateOnlyIntervals The propagation state array passed with the update.
     */
    void updatePriorToStep(@Nonnull JulianDate updateUntil, @Nonnull PropagationStateArray updateOnlyIntervals);
}
