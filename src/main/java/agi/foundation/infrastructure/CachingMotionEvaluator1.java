package agi.foundation.infrastructure;

import agi.foundation.IEvaluator;
import agi.foundation.Motion1;
import agi.foundation.MotionEvaluator1;
import agi.foundation.compatibility.ArgumentNullException;
import agi.foundation.time.JulianDate;
import agi.foundation.time.TimeIntervalCollection;

import javax.annotation.Nonnull;

/**
 * Wraps a {@link MotionEvaluator1} and remembers its last result, so that evaluating again at the
 * same date (with no more derivatives than last time) returns the remembered result.
 *
 * @param <T> The type of the value and of its derivatives.
 */
public class CachingMotionEvaluator1<T> extends MotionEvaluator1<T> implements ICachingEvaluator
{
    /**
     * Initializes a new instance wrapping the given evaluator, in the same group.
     *
     * @param evaluator The evaluator whose results are remembered.
     * @throws ArgumentNullException {@code evaluator} is null.
     */
    public CachingMotionEvaluator1(@Nonnull MotionEvaluator1<T> evaluator)
    {
        super(checkNotNull(evaluator).getGroup());
        m_evaluator = evaluator;
    }

    /**
     * Initializes a new instance as a copy of an existing one. The copy starts with an empty
     * cache.
     *
     * @param existingInstance The instance to copy.
     * @param context The context of the copy.
     */
    protected CachingMotionEvaluator1(@Nonnull CachingMotionEvaluator1<T> existingInstance, @Nonnull CopyContext context)
    {
        super(existingInstance, context);
        m_evaluator = context.updateReference(existingInstance.m_evaluator);
    }

    @Override
    public Object clone(CopyContext context)
    {
        return new CachingMotionEvaluator1<T>(this, context);
    }

    /**
     * Updates the reference to the wrapped evaluator, and forgets the remembered results.
     *
     * @param context The context that maps old references to new ones.
     */
    @Override
    public void updateEvaluatorReferences(CopyContext context)
    {
        m_evaluator = context.updateReference(m_evaluator);
        clearCache();
    }

    /**
     * Gets the value at the date, remembered from the last evaluation at the same date if any.
     *
     * @param date The date.
     * @return The value.
     */
    @Override
    public T evaluate(@Nonnull JulianDate date)
    {
        if (m_lastMotion != null && date.isIdentical(m_lastMotionDate) && m_lastMotion.getOrder() >= 0)
        {
            return m_lastMotion.getValue();
        }
        if (m_hasLastValue && date.isIdentical(m_lastValueDate))
        {
            return m_lastValue;
        }
        T value = m_evaluator.evaluate(date);
        m_lastValue = value;
        m_lastValueDate = date;
        m_hasLastValue = true;
        return value;
    }

    /**
     * Gets the value and derivatives at the date, remembered from the last evaluation at the same
     * date if that computed at least as many derivatives.
     *
     * @param date The date.
     * @param order The number of derivatives requested.
     * @return The value and its derivatives.
     */
    @Nonnull
    @Override
    public Motion1<T> evaluate(@Nonnull JulianDate date, int order)
    {
        if (m_lastMotion != null && date.isIdentical(m_lastMotionDate) && m_lastMotionOrder >= order)
        {
            return m_lastMotion;
        }
        Motion1<T> motion = m_evaluator.evaluate(date, order);
        m_lastMotion = motion;
        m_lastMotionDate = date;
        m_lastMotionOrder = order;
        return motion;
    }

    @Override
    public void clearCache()
    {
        m_hasLastValue = false;
        m_lastValue = null;
        m_lastValueDate = null;
        m_lastMotion = null;
        m_lastMotionDate = null;
        m_lastMotionOrder = -1;
    }

    @Nonnull
    @Override
    public JulianDate getNextSampleSuggestion(@Nonnull JulianDate date)
    {
        return m_evaluator.getNextSampleSuggestion(date);
    }

    @Override
    public TimeIntervalCollection getAvailabilityIntervals(TimeIntervalCollection consideredIntervals)
    {
        return m_evaluator.getAvailabilityIntervals(consideredIntervals);
    }

    @Override
    public boolean isAvailable(@Nonnull JulianDate date)
    {
        return m_evaluator.isAvailable(date);
    }

    @Override
    public boolean getIsTimeVarying()
    {
        return m_evaluator.getIsTimeVarying();
    }

    /**
     * Gets a value indicating whether this evaluator is thread safe: never, since the remembered
     * results are shared state.
     *
     * @return false.
     */
    @Override
    public boolean getIsThreadSafe()
    {
        return false;
    }

    /**
     * Returns this evaluator, which already caches.
     *
     * @return This evaluator.
     */
    @Override
    public IEvaluator getCachingWrapper()
    {
        return this;
    }

    @Override
    protected void dispose(boolean disposing)
    {
        if (disposing && !m_isDisposed)
        {
            m_isDisposed = true;
            m_evaluator.dispose();
        }
    }

    private static <T> MotionEvaluator1<T> checkNotNull(MotionEvaluator1<T> evaluator)
    {
        if (evaluator == null)
        {
            throw new ArgumentNullException("evaluator");
        }
        return evaluator;
    }

    @Nonnull
    private MotionEvaluator1<T> m_evaluator;
    private boolean m_hasLastValue;
    private T m_lastValue;
    private JulianDate m_lastValueDate;
    private Motion1<T> m_lastMotion;
    private JulianDate m_lastMotionDate;
    private int m_lastMotionOrder = -1;
    private boolean m_isDisposed;
}
