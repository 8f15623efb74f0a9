package agi.foundation.infrastructure;

import agi.foundation.Evaluator;
import agi.foundation.EvaluatorGroup;
import agi.foundation.time.JulianDate;

import javax.annotation.Nonnull;

/**
 * Evaluates an evaluator after setting the value of one parameter it depends on. Created by
 * {@link EvaluatorGroup#parameterize}.
 *
 * @param <TParameter> The type of the parameter.
 * @param <T> The type of the value.
 */
public class ParameterizedEvaluator1<TParameter, T> extends ParameterizedEvaluatorBase<Evaluator<T>> implements IParameterizedEvaluator1<TParameter, T>
{
    /**
     * Initializes a new instance.
     *
     * @param group The group that creates this evaluator.
     * @param evaluator The evaluator that depends on the parameter.
     * @param parameterEvaluator The evaluator of the parameter, whose value is set before each
     *            evaluation.
     */
    public ParameterizedEvaluator1(@Nonnull EvaluatorGroup group, @Nonnull Evaluator<T> evaluator,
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
    protected ParameterizedEvaluator1(@Nonnull ParameterizedEvaluator1<TParameter, T> existingInstance,
                                      @Nonnull CopyContext context)
    {
        super(existingInstance, context);
    }

    @Override
    public Object clone(CopyContext context)
    {
        return new ParameterizedEvaluator1<TParameter, T>(this, context);
    }

    @Override
    public T evaluate(@Nonnull JulianDate date, TParameter parameter)
    {
        setParameter(0, parameter);
        return getEvaluator().evaluate(date);
    }
}
