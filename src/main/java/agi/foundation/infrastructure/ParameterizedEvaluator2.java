package agi.foundation.infrastructure;

import agi.foundation.Evaluator;
import agi.foundation.EvaluatorGroup;
import agi.foundation.time.JulianDate;

import javax.annotation.Nonnull;

/**
 * Evaluates an evaluator after setting the values of two parameters it depends on. Created by
 * {@link EvaluatorGroup#parameterize}.
 *
 * @param <TParameter1> The type of the first parameter.
 * @param <TParameter2> The type of the second parameter.
 * @param <T> The type of the value.
 */
public class ParameterizedEvaluator2<TParameter1, TParameter2, T> extends ParameterizedEvaluatorBase<Evaluator<T>> implements IParameterizedEvaluator2<TParameter1, TParameter2, T>
{
    /**
     * Initializes a new instance.
     *
     * @param group The group that creates this evaluator.
     * @param evaluator The evaluator that depends on the parameters.
     * @param parameterEvaluator1 The evaluator of the first parameter.
     * @param parameterEvaluator2 The evaluator of the second parameter.
     */
    public ParameterizedEvaluator2(@Nonnull EvaluatorGroup group, @Nonnull Evaluator<T> evaluator,
                                   @Nonnull ParameterEvaluator<TParameter1> parameterEvaluator1,
                                   @Nonnull ParameterEvaluator<TParameter2> parameterEvaluator2)
    {
        super(group, evaluator, parameterEvaluator1, parameterEvaluator2);
    }

    /**
     * Initializes a new instance as a copy of an existing one.
     *
     * @param existingInstance The instance to copy.
     * @param context The context of the copy.
     */
    protected ParameterizedEvaluator2(@Nonnull ParameterizedEvaluator2<TParameter1, TParameter2, T> existingInstance,
                                      @Nonnull CopyContext context)
    {
        super(existingInstance, context);
    }

    @Override
    public Object clone(CopyContext context)
    {
        return new ParameterizedEvaluator2<TParameter1, TParameter2, T>(this, context);
    }

    @Override
    public T evaluate(@Nonnull JulianDate date, TParameter1 parameter1, TParameter2 parameter2)
    {
        setParameter(0, parameter1);
        setParameter(1, parameter2);
        return getEvaluator().evaluate(date);
    }
}
