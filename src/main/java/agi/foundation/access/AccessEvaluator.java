package agi.foundation.access;

import agi.foundation.Evaluator;
import agi.foundation.EvaluatorGroup;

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
}
