package agi.foundation.coordinates;

import agi.foundation.Evaluator;
import agi.foundation.EvaluatorGroup;

import javax.annotation.Nonnull;

/**
 * An evaluator that produces a whole {@link ITimeBasedState} at a date, as created by a
 * {@link DynamicState}.
 * @param <T> The type of state produced.
 */
public abstract class StateEvaluator<T extends ITimeBasedState> extends Evaluator<T>
{
    /**
     * Initializes a new instance.
     * @param group The group in which this evaluator is created.
     */
    protected StateEvaluator(@Nonnull EvaluatorGroup group)
    {
        super(group);
    }
}
