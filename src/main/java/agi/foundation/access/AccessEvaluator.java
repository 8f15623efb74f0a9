package agi.foundation.access;

import agi.foundation.Evaluator;
import agi.foundation.EvaluatorGroup;
import agi.foundation.infrastructure.CopyContext;

import javax.annotation.Nonnull;

/**
 * Evaluates an {@link AccessQuery}: {@link #evaluate(agi.foundation.time.JulianDate)} gives the
 * {@link AccessClassification} at a time.
 */
public abstract class AccessEvaluator extends Evaluator<AccessClassification>
{
    /**
     * Initializes the evaluator in a group.
     *
     * @param group The group in which the evaluator is created.
     */
    protected AccessEvaluator(@Nonnull EvaluatorGroup group)
    {
        super(group);
    }

    /**
     * Initializes the evaluator as a copy of another.
     *
     * @param existingInstance The evaluator to copy.
     * @param context The context of the copy.
     */
    protected AccessEvaluator(@Nonnull AccessEvaluator existingInstance, @Nonnull CopyContext context)
    {
        super(existingInstance, context);
    }
}
