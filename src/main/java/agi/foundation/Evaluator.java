package agi.foundation;

import agi.foundation.compatibility.ArgumentNullException;
import agi.foundation.infrastructure.CopyContext;
import agi.foundation.infrastructure.IIsTimeVarying;
import agi.foundation.time.JulianDate;
import agi.foundation.time.TimeIntervalCollection;

import javax.annotation.Nonnull;

/**
 * Base class for evaluators that compute a value of type {@code T} at a date.
 *
 * @param <T> The type of the value.
 */
public abstract class Evaluator<T> implements IEvaluator, IIsTimeVarying
{
    /**
     * Initializes a new instance belonging to the given group.
     *
     * @param group The group that creates this evaluator and tracks its lifetime.
     * @throws ArgumentNullException {@code group} is null.
     */
    protected Evaluator(@Nonnull EvaluatorGroup group)
    {
        if (group == null)
        {
            throw new ArgumentNullException("group");
        }
        m_group = group;
    }

    /**
     * Initializes a new instance as a copy of an existing one. The copy belongs to the same
     * group. The mapping from the existing instance to the copy is recorded in the context.
     *
     * @param existingInstance The evaluator to copy.
     * @param context The context of the copy.
     * @throws ArgumentNullException {@code existingInstance} or {@code context} is null.
     */
    protected Evaluator(@Nonnull Evaluator<T> existingInstance, @Nonnull CopyContext context)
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
     * Computes the value at the given date.
     *
     * @param date The date.
     * @return The value.
     */
    public abstract T evaluate(@Nonnull JulianDate date);

    /**
     * Gets the group that created this evaluator.
     *
     * @return The group.
     */
    public final EvaluatorGroup getGroup()
    {
        return m_group;
    }

    /**
     * Updates the references this evaluator holds to other evaluators. This implementation holds
     * none, so it does nothing; evaluators that hold others override it.
     *
     * @param context The context that maps old references to new ones.
     */
    public void updateEvaluatorReferences(CopyContext context)
    {
    }

    /**
     * Clones this evaluator using the specified context.
     *
     * @param context The context of the copy.
     * @return The copy.
     */
    public abstract Object clone(CopyContext context);

    /**
     * Gets the part of the given intervals over which this evaluator can produce a value.
     *
     * @param consideredIntervals The intervals to consider, or null to consider all time.
     * @return The intervals over which data is available.
     */
    public abstract TimeIntervalCollection getAvailabilityIntervals(TimeIntervalCollection consideredIntervals);

    /**
     * Indicates whether this evaluator can produce a value at the given date.
     *
     * @param date The date.
     * @return true if a value is available.
     */
    public abstract boolean isAvailable(@Nonnull JulianDate date);

    /**
     * Gets a value indicating whether this evaluator may be used from several threads at once.
     *
     * @return true if the evaluator is thread safe.
     */
    public abstract boolean getIsThreadSafe();

    /**
     * Gets a value indicating whether the result of this evaluator changes with time. This
     * implementation returns true.
     *
     * @return true if the value depends on the date.
     */
    public boolean getIsTimeVarying()
    {
        return true;
    }

    /**
     * Gets an evaluator that caches the results of this one. This implementation returns this
     * evaluator.
     *
     * @return The caching evaluator.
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
