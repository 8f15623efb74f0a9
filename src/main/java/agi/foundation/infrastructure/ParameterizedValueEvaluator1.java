package agi.foundation.infrastructure;

import agi.foundation.EvaluatorGroup;

import javax.annotation.Nonnull;

/**
 * Evaluates a {@link ValueEvaluator} after setting the value of one parameter it depends on.
 * Created by {@link EvaluatorGroup#parameterize}.
 *
 * @param <TParameter> The type of the parameter.
 * @param <T> The type of the value.
 */
public class ParameterizedValueEvaluator1<TParameter, T> extends ParameterizedEvaluatorBase<ValueEvaluator<T>>
{
    /**
     * Initializes a new instance.
     *
     * @param group The group that creates this evaluator.
     * @param evaluator The evaluator that depends on the parameter.
     * @param parameterEvaluator The evaluator of the parameter.
     */
    public ParameterizedValueEvaluator1(@Nonnull EvaluatorGroup group, @Nonnull ValueEvaluator<T> evaluator,
                                        @Nonnull ParameterEvaluator<TParameter> parameterEvaluator)
    {
        super(group, evaluator, parameterEvaluator);
    }

    /**
     * Initializes a new instance as a copy of an existing one.
     *
     * @param existingInstance The instance to copy.
     * @param context The context of the copy.
     */
    protected ParameterizedValueEvaluator1(@Nonnull ParameterizedValueEvaluator1<TParameter, T> existingInstance,
                                           @Nonnull CopyContext context)
    {
        super(existingInstance, context);
    }

    @Override
    public Object clone(CopyContext context)
    {
        return new ParameterizedValueEvaluator1<TParameter, T>(this, context);
    }

    /**
     * Sets the parameter and computes the value.
     *
     * @param parameter The value of the parameter.
     * @return The value.
     */
    public T evaluate(TParameter parameter)
    {
        setParameter(0, parameter);
        return getEvaluator().evaluate();
    }
}
