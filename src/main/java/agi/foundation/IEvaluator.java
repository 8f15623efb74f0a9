package agi.foundation;

import agi.foundation.compatibility.IDisposable;
import agi.foundation.infrastructure.CopyContext;
import agi.foundation.infrastructure.ICloneWithContext;
import agi.foundation.infrastructure.IThreadAware;
import agi.foundation.time.IAvailability;

/**
 * An object that computes something at given dates. Evaluators are created through an
 * {@link EvaluatorGroup}, which shares them between their users and may replace them by caching
 * wrappers ({@link #getCachingWrapper()}). Its availability ({@link IAvailability}) tells where it
 * can produce values.
 */
public interface IEvaluator extends IThreadAware, ICloneWithContext, IDisposable, IAvailability
{
    /**
     * Gets the group that created this evaluator and tracks its lifetime.
     *
     * @return The group.
     */
    EvaluatorGroup getGroup();

    /**
     * Updates the references this evaluator holds to other evaluators, replacing each with the
     * result of {@link CopyContext#updateReference} on the given context. Called after the
     * evaluator is copied and when its group replaces evaluators by caching wrappers.
     *
     * @param context The context that maps old references to new ones.
     */
    void updateEvaluatorReferences(CopyContext context);

    /**
     * Gets an evaluator that gives the same results as this one but remembers the last result,
     * so repeated evaluations at the same date are cheap. May return this evaluator itself.
     *
     * @return The caching evaluator.
     */
    IEvaluator getCachingWrapper();

    /**
     * Releases the resources held by this evaluator; the same as {@link #dispose()}.
     */
    default void close()
    {
        dispose();
    }
}
