package agi.foundation.infrastructure;

import agi.foundation.EvaluatorGroup;
import agi.foundation.IEvaluator;
import agi.foundation.compatibility.ArgumentNullException;
import agi.foundation.time.JulianDate;
import agi.foundation.time.TimeIntervalCollection;

import javax.annotation.Nonnull;

/**
 * Base class for evaluators of a {@link ValueDefinition}: they compute a value that does not
 * depend on a date.
 *
 * @param <T> The type of the value.
 */
public abstract class ValueEvaluator<T> implements IEvaluator
{
    /**
     * Initializes a new instance belonging to the given group.
     *
     * @param group The group that creates this evaluator.
     * @throws ArgumentNullException {@code group} is null.
     */
    protected ValueEvaluator(@Nonnull EvaluatorGroup group)
    {
        if (group == null)
        {
            throw new ArgumentNullException("group");
        }
        m_group = group;
    }

    /**
     * Initializes a new instance as a copy of an existing one.
     *
     * @param existingInstance The evaluator to copy.
     * @param context The context of the copy.
     * @throws ArgumentNullException {@code existingInstance} or {@code context} is null.
     */
    protected ValueEvaluator(@Nonnull ValueEvaluator<T> existingInstance, @Nonnull CopyContext context)
    {
        if (existingInstance == null)
        {
            throw new ArgumentNullException("existingInstance");
        }
        if (context == null)
        {
            throw new ArgumentNullException("context");
        }
        context.addObjectMapping(existingInstance, this);
        m_group = existingInstance.m_group;
    }

    /**
     * Computes the value.
     *
     * @return The value.
     */
    public abstract T evaluate();

    public final EvaluatorGroup getGroup()
    {
        return m_group;
    }

    /**
     * Updates the references this evaluator holds to other evaluators. This implementation does
     * nothing.
     *
     * @param context The context that maps old references to new ones.
     */
    public void updateEvaluatorReferences(CopyContext context)
    {
    }

    public abstract Object clone(CopyContext context);

    public abstract boolean getIsThreadSafe();

    /**
     * Returns the given intervals unchanged: a value is available at any date.
     *
     * @param consideredIntervals The intervals to consider.
     * @return {@code consideredIntervals}.
     */
    public TimeIntervalCollection getAvailabilityIntervals(TimeIntervalCollection consideredIntervals)
    {
        return consideredIntervals == null ? TimeIntervalCollection.getInfinite() : consideredIntervals;
    }

    /**
     * Returns true: a value is available at any date.
     *
     * @param date The date.
     * @return true.
     */
    public boolean isAvailable(@Nonnull JulianDate date)
    {
        return true;
    }

    /**
     * Returns this evaluator: a value that does not depend on the date needs no caching wrapper.
     *
     * @return This evaluator.
     */
    public IEvaluator getCachingWrapper()
    {
        return this;
    }

    /**
     * Releases the resources held by this evaluator.
     */
    public final void dispose()
    {
        dispose(true);
    }

    /**
     * Releases the resources held by this evaluator. This implementation does nothing.
     *
     * @param disposing true when called from {@link #dispose()}.
     */
    protected void dispose(boolean disposing)
    {
    }

    @Nonnull
    private final EvaluatorGroup m_group;
}
