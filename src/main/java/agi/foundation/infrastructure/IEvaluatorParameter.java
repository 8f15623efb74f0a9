package agi.foundation.infrastructure;

import agi.foundation.EvaluatorGroup;

/**
 * A parameter: a value that evaluators depend on but that is only known when they are evaluated,
 * supplied through the evaluators returned by {@link EvaluatorGroup#parameterize}.
 *
 * @param <T> The type of the value of the parameter.
 */
public interface IEvaluatorParameter<T>
{
    /**
     * Gets the evaluator that returns the current value of this parameter. Within one group the
     * same evaluator is returned every time.
     *
     * @param group The group in which to create the evaluator.
     * @return The evaluator.
     */
    ParameterEvaluator<T> getEvaluator(EvaluatorGroup group);
}
