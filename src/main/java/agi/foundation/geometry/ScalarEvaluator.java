package agi.foundation.geometry;

import agi.foundation.EvaluatorGroup;
import agi.foundation.MotionEvaluator1;
import agi.foundation.infrastructure.CopyContext;
import agi.foundation.time.JulianDate;

import javax.annotation.Nonnull;

/**
 * Evaluates a {@link Scalar} and its derivatives.
 */
public abstract class ScalarEvaluator extends MotionEvaluator1<Double>
{
    /**
     * Initializes a new instance.
     * @param group The group that owns this evaluator.
     */
    protected ScalarEvaluator(@Nonnull EvaluatorGroup group)
    {
        super(group);
    }

    /**
     * Initializes a new instance as a copy of an existing instance.
     * @param existingInstance The existing instance to copy.
     * @param context A {@link CopyContext} that controls the depth of the copy.
     */
    protected ScalarEvaluator(@Nonnull ScalarEvaluator existingInstance, @Nonnull CopyContext context)
    {
        super(existingInstance, context);
    }

    /**
     * Evaluates the value at the given date, without derivatives.
     * @param date The date.
     * @return The value.
     */
    @Nonnull
    @Override
    public Double evaluate(@Nonnull JulianDate date)
    {
        return evaluate(date, 0).getValue();
    }
}
