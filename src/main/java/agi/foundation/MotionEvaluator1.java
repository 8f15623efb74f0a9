package agi.foundation;

import agi.foundation.infrastructure.CachingMotionEvaluator1;
import agi.foundation.infrastructure.CopyContext;
import agi.foundation.time.Duration;
import agi.foundation.time.JulianDate;

import javax.annotation.Nonnull;

/**
 * Base class for evaluators that compute a value and its derivatives at a date.
 *
 * @param <T> The type of the value and of its derivatives.
 */
public abstract class MotionEvaluator1<T> extends Evaluator<T>
{
    /**
     * Initializes a new instance belonging to the given group.
     *
     * @param group The group that creates this evaluator and tracks its lifetime.
     */
    protected MotionEvaluator1(@Nonnull EvaluatorGroup group)
    {
        super(group);
    }

    /**
     * Initializes a new instance as a copy of an existing one.
     *
     * @param existingInstance The evaluator to copy.
     * @param context The context of the copy.
     */
    protected MotionEvaluator1(@Nonnull MotionEvaluator1<T> existingInstance, @Nonnull CopyContext context)
    {
        super(existingInstance, context);
    }

    /**
     * Computes the value and up to {@code order} derivatives at the given date. The result may
     * hold fewer derivatives than requested if the evaluator cannot compute them.
     *
     * @param date The date.
     * @param order The number of derivatives requested.
     * @return The value and its derivatives.
     */
    @Nonnull
    public abstract Motion1<T> evaluate(@Nonnull JulianDate date, int order);

    /**
     * Evaluates the value and derivatives at regular steps from one date to another. The last
     * date is always the stop date, even when the span is not a whole number of steps.
     *
     * @param start The first date.
     * @param stop The last date; it may be before {@code start}.
     * @param step The step between dates; its sign is ignored.
     * @param order The number of derivatives requested.
     * @param tracker Receives the progress and may cancel the evaluation; may be null.
     * @return The dates and motions evaluated, up to cancellation.
     */
    @Nonnull
    public DateMotionCollection1<T> evaluate(@Nonnull JulianDate start, @Nonnull JulianDate stop, @Nonnull Duration step, int order,
                                             ITrackCalculationProgress tracker)
    {
        DateMotionCollection1<T> result = new DateMotionCollection1<T>();
        double total = JulianDate.subtract(stop, start).getTotalSeconds();
        double stepSeconds = Math.abs(step.getTotalSeconds());
        long count = stepSeconds == 0.0 ? 0 : (long) Math.floor(Math.abs(total) / stepSeconds);
        double sign = total < 0.0 ? -1.0 : 1.0;
        for (long i = 0; i <= count + 1; ++i)
        {
            if (tracker != null && tracker.getCancellationPending())
            {
                break;
            }
            double offset = sign * i * stepSeconds;
            boolean last = i > count || Math.abs(offset) >= Math.abs(total);
            JulianDate date = last ? stop : start.addSeconds(offset);
            result.add(date, evaluate(date, order));
            if (tracker != null)
            {
                tracker.reportProgress(last || total == 0.0 ? 100 : (int) (100.0 * Math.abs(offset) / Math.abs(total)), null);
            }
            if (last)
            {
                break;
            }
        }
        return result;
    }

    /**
     * Gets the next date after the given one at which sampling this evaluator is suggested, for
     * example to find where its value crosses a threshold. This implementation knows nothing of
     * the shape of the function and suggests a date one day later.
     *
     * @param date The date from which to look.
     * @return The suggested date.
     */
    @Nonnull
    public JulianDate getNextSampleSuggestion(@Nonnull JulianDate date)
    {
        return date.addDays(1.0);
    }

    /**
     * Gets an evaluator that remembers the last value computed by this one.
     *
     * @return A {@link CachingMotionEvaluator1} wrapping this evaluator.
     */
    @Override
    public IEvaluator getCachingWrapper()
    {
        return new CachingMotionEvaluator1<T>(this);
    }
}
