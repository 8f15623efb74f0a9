package agi.foundation.infrastructure;

import agi.foundation.EvaluatorGroup;
import agi.foundation.Motion1;
import agi.foundation.MotionEvaluator1;
import agi.foundation.time.JulianDate;

import javax.annotation.Nonnull;

/**
 * Evaluates a {@link MotionEvaluator1} after setting the value of one parameter it depends on.
 * Created by {@link EvaluatorGroup#parameterize}.
 *
 * @param <TParameter> The type of the parameter.
 * @param <T> The type of the value and of its derivatives.
 */
public class ParameterizedMotionEvaluator1<TParameter, T> extends ParameterizedEvaluator1<TParameter, T>
{
    /**
     * Initializes a new instance.
     *
     * @param group The group that creates this evaluator.
     * @param evaluator The evaluator that depends on the parameter.
     * @param parameterEvaluator The evaluator of the parameter.
     */
    public ParameterizedMotionEvaluator1(@Nonnull EvaluatorGroup group, @Nonnull MotionEvaluator1<T> evaluator,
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
    protected ParameterizedMotionEvaluator1(@Nonnull ParameterizedMotionEvaluator1<TParameter, T> existingInstance,
                                            @Nonnull CopyContext context)
    {
        super(existingInstance, context);
    }

    @Override
    public Object clone(CopyContext context)
    {
        return new ParameterizedMotionEvaluator1<TParameter, T>(this, context);
    }
}
