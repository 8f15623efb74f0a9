package agi.foundation.geometry;

import agi.foundation.Evaluator;
import agi.foundation.EvaluatorGroup;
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
}
