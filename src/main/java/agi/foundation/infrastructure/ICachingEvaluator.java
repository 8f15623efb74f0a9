package agi.foundation.infrastructure;

import agi.foundation.IEvaluator;

/**
 * An evaluator that remembers the results it computed, so that evaluating again at the same date
 * does not compute them again.
 */
public interface ICachingEvaluator extends IEvaluator
{
    /**
     * Forgets the remembered results, so that the next evaluation computes afresh.
     */
    void clearCache();
}
