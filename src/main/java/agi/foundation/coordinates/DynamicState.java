package agi.foundation.coordinates;

import agi.foundation.EvaluatorGroup;
import agi.foundation.infrastructure.DefinitionalObject;

import javax.annotation.Nonnull;

/**
 * The definition of a state that changes with time, such as the state of a vehicle, whose
 * {@link StateEvaluator} produces the whole state at any date.
 * @param <T> The type of state produced.
 */
public abstract class DynamicState<T extends ITimeBasedState> extends DefinitionalObject
{
    /**
     * Initializes a new instance.
     */
    protected DynamicState()
    {
    }

    /**
     * Gets an evaluator that produces the state at a date.
     * @param group The group in which to create the evaluator and its dependencies.
     * @return The evaluator.
     */
    @Nonnull
    public abstract StateEvaluator<T> getEvaluator(@Nonnull EvaluatorGroup group);
}
