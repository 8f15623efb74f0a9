package agi.foundation.infrastructure;

import agi.foundation.compatibility.IDisposable;
import agi.foundation.time.IAvailability;
import agi.foundation.time.JulianDate;
import agi.foundation.time.TimeIntervalCollection;

import java.util.Arrays;
import java.util.List;

import javax.annotation.Nonnull;

/**
 * Helpers for evaluators that combine other evaluators: their availability, time variation and
 * thread safety follow from those of the evaluators they hold. Null evaluators are skipped.
 */
public final class EvaluatorHelper
{
    private EvaluatorHelper()
    {
    }

    /**
     * Narrows intervals to those over which every evaluator is available.
     *
     * @param intervals The intervals to consider, or null to consider all time.
     * @param evaluators The evaluators.
     * @return The part of {@code intervals} over which every evaluator is available.
     */
    public static TimeIntervalCollection getAvailabilityIntervals(TimeIntervalCollection intervals, IAvailability... evaluators)
    {
        return getAvailabilityIntervals(intervals, Arrays.asList(evaluators));
    }

    /**
     * Narrows intervals to those over which every evaluator is available.
     *
     * @param intervals The intervals to consider, or null to consider all time.
     * @param evaluators The evaluators.
     * @return The part of {@code intervals} over which every evaluator is available.
     */
    public static TimeIntervalCollection getAvailabilityIntervals(TimeIntervalCollection intervals,
                                                                  @Nonnull Iterable<? extends IAvailability> evaluators)
    {
        TimeIntervalCollection result = intervals;
        for (IAvailability evaluator : evaluators)
        {
            if (evaluator != null)
            {
                result = evaluator.getAvailabilityIntervals(result);
            }
        }
        return result;
    }

    /**
     * Indicates whether every evaluator is available at a date.
     *
     * @param date The date.
     * @param evaluators The evaluators.
     * @return true if all are available.
     */
    public static boolean allEvaluatorsAreAvailable(@Nonnull JulianDate date, IAvailability... evaluators)
    {
        return allEvaluatorsAreAvailable(date, Arrays.asList(evaluators));
    }

    /**
     * Indicates whether every evaluator is available at a date.
     *
     * @param date The date.
     * @param evaluators The evaluators.
     * @return true if all are available.
     */
    public static boolean allEvaluatorsAreAvailable(@Nonnull JulianDate date, @Nonnull Iterable<? extends IAvailability> evaluators)
    {
        for (IAvailability evaluator : evaluators)
        {
            if (evaluator != null && !evaluator.isAvailable(date))
            {
                return false;
            }
        }
        return true;
    }

    /**
     * Indicates whether any evaluator gives results that change with time.
     *
     * @param evaluators The evaluators.
     * @return true if any is time varying.
     */
    public static boolean anyEvaluatorIsTimeVarying(IIsTimeVarying... evaluators)
    {
        return anyEvaluatorIsTimeVarying(Arrays.asList(evaluators));
    }

    /**
     * Indicates whether any evaluator gives results that change with time.
     *
     * @param evaluators The evaluators.
     * @return true if any is time varying.
     */
    public static boolean anyEvaluatorIsTimeVarying(@Nonnull Iterable<? extends IIsTimeVarying> evaluators)
    {
        for (IIsTimeVarying evaluator : evaluators)
        {
            if (evaluator != null && evaluator.getIsTimeVarying())
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Indicates whether every evaluator may be used from several threads at once.
     *
     * @param evaluators The evaluators.
     * @return true if all are thread safe.
     */
    public static boolean allEvaluatorsAreThreadSafe(IThreadAware... evaluators)
    {
        return allEvaluatorsAreThreadSafe(Arrays.asList(evaluators));
    }

    /**
     * Indicates whether every evaluator may be used from several threads at once.
     *
     * @param evaluators The evaluators.
     * @return true if all are thread safe.
     */
    public static boolean allEvaluatorsAreThreadSafe(@Nonnull Iterable<? extends IThreadAware> evaluators)
    {
        for (IThreadAware evaluator : evaluators)
        {
            if (evaluator != null && !evaluator.getIsThreadSafe())
            {
                return false;
            }
        }
        return true;
    }

    /**
     * Replaces each element of a list with the result of {@link CopyContext#updateReference} for
     * it.
     *
     * @param list The list, changed in place; null is ignored.
     * @param context The context that maps old references to new ones.
     * @param <T> The type of the elements.
     */
    public static <T> void updateCollectionReferences(List<T> list, @Nonnull CopyContext context)
    {
        if (list == null)
        {
            return;
        }
        for (int i = 0; i < list.size(); ++i)
        {
            list.set(i, context.updateReference(list.get(i)));
        }
    }

    /**
     * Disposes every element of a collection.
     *
     * @param disposables The objects to dispose; null, and null elements, are ignored.
     */
    public static void dispose(Iterable<? extends IDisposable> disposables)
    {
        if (disposables == null)
        {
            return;
        }
        for (IDisposable disposable : disposables)
        {
            if (disposable != null)
            {
                disposable.dispose();
            }
        }
    }
}
