package agi.foundation.geometry;

import agi.foundation.Evaluator;
import agi.foundation.EvaluatorGroup;
import agi.foundation.infrastructure.CopyContext;
import agi.foundation.time.Duration;

import javax.annotation.Nonnull;

/**
 * Evaluates the delay along a link: given the date at one end of the link (for example the
 * reception date), the offset to the date at the other end (for example the transmission date,
 * giving a negative offset).
 */
public abstract class LinkDelayEvaluator extends Evaluator<Duration>
{
    /**
     * Initializes a new instance.
     * @param group The group that owns this evaluator.
     */
    protected LinkDelayEvaluator(@Nonnull EvaluatorGroup group)
    {
        super(group);
    }

    /**
     * Initializes a new instance as a copy of an existing instance.
     * @param existingInstance The existing instance to copy.
     * @param context A {@link CopyContext} that controls the depth of the copy.
     */
    protected LinkDelayEvaluator(@Nonnull LinkDelayEvaluator existingInstance, @Nonnull CopyContext context)
    {
        super(existingInstance, context);
    }
}
