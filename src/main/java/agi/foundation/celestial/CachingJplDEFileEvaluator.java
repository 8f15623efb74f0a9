package agi.foundation.celestial;

import agi.foundation.IEvaluator;
import agi.foundation.Motion1;
import agi.foundation.compatibility.annotations.Internal;
import agi.foundation.infrastructure.CachingMotionEvaluator1;
import agi.foundation.infrastructure.CopyContext;
import agi.foundation.infrastructure.ICachingEvaluator;
import agi.foundation.time.JulianDate;
import agi.foundation.time.TimeIntervalCollection;

import javax.annotation.Nonnull;

/**
 A JplDEFileEvaluator that caches the values of another JplDEFileEvaluator.
 */
@Deprecated
@Internal
public final class CachingJplDEFileEvaluator extends JplDEFileEvaluator implements ICachingEvaluator
{
    @Nonnull
    private CachingMotionEvaluator1<double[]> m_cachingEvaluator;

    /**
     Initializes a new instance of this CachingJplDEFileEvaluator wrapping the specified evaluator.

     @param cachingEvaluator The evaluator whose values will be cached.
     */
    public CachingJplDEFileEvaluator(@Nonnull final JplDEFileEvaluator cachingEvaluator)
    {
        // The wrapper joins the wrapped evaluator's group, so both share the same group lifetime.
        super(cachingEvaluator.getGroup());
        m_cachingEvaluator = new CachingMotionEvaluator1<double[]>(cachingEvaluator);
    }

    /**
     Copy constructor.

     @param toClone The CachingJplDEFileEvaluator instance to copy
     */
    private CachingJplDEFileEvaluator(@Nonnull final CachingJplDEFileEvaluator toClone, @Nonnull final CopyContext context)
    {
        super(toClone, context);
        // The field first points at the original's cache and is then remapped through the context.
        // This lets the context decide whether the copy shares it.
        m_cachingEvaluator = toClone.m_cachingEvaluator;
        updateEvaluatorReferences(context);
    }

    public void updateEvaluatorReferences(CopyContext context)
    {
        // This is called from the copy constructor after the base has been copied, and it replaces
        // the cache reference with the context's mapping.
        m_cachingEvaluator = (CachingMotionEvaluator1)context.updateReference(m_cachingEvaluator);
    }

    /**
     Clones this object.
     */
    @Override
    public Object clone(@Nonnull final CopyContext context)
    {
        return new CachingJplDEFileEvaluator(this, context);
    }

    /**
     Releases the wrapped caching evaluator when disposing.

     @param disposing True when called from the IDisposable interface else, false.
     */
    @Override
    protected void dispose(final boolean disposing)
    {
        if (disposing)
        {
            // The wrapped cache is closed only on explicit disposal (disposing true).
            m_cachingEvaluator.close();
        }
    }

    /**
     Given a set of context dependent availability intervals return a new set containing the
     availability intervals that this evaluator claims to be available, or null if the availability
     is infinite or there is an error calculating that information.

     @param contextIntervals An optional set of input intervals, representing known available dates.

     @return A set of the availability intervals, or null if the availability is infinite.
     */
    @Override
    public TimeIntervalCollection getAvailabilityIntervals(final TimeIntervalCollection contextIntervals)
    {
        return m_cachingEvaluator.getAvailabilityIntervals(contextIntervals);
    }

    /**
     Returns a value indicating whether this evaluator is available at the specified JulianDate.

     @param date The date to check for availability.

     @return True if a value can be calculated at the given date, otherwise false.
     */
    @Override
    public boolean isAvailable(@Nonnull final JulianDate date)
    {
        return m_cachingEvaluator.isAvailable(date);
    }

    /**
     Gets a value indicating whether this evaluator provides a time varying result.
     */
    @Override
    public boolean getIsTimeVarying()
    {
        return m_cachingEvaluator.getIsTimeVarying();
    }

    /**
     Gets a value indicating whether this evaluator can safely be accessed from multiple threads.
     */
    @Override
    public boolean getIsThreadSafe()
    {
        // Thread safety is whatever the wrapped cache reports. No extra locking is added here.
        return m_cachingEvaluator.getIsThreadSafe();
    }

    /**
     Gets this caching evaluator.

     @return This caching evaluator.
     */
    public IEvaluator getCachingWrapper()
    {
        // This evaluator already caches, so it serves as its own caching wrapper instead of being
        // wrapped again.
        return this;
    }

    /**
     Gets a Motion instance for the specified date.

     @param date The date key.

     @return A Motion instance for the specified date.
     */
    @Nonnull
    @Override
    public Motion1<double[]> evaluate(@Nonnull final JulianDate date, final int derivativeCount)
    {
        return m_cachingEvaluator.evaluate(date, derivativeCount);
    }

    /**
     Gets the values for the specified date.

     @param date The date key.

     @return The values for the specified date.
     */
    @Override
    public double[] evaluate(@Nonnull final JulianDate date)
    {
        return m_cachingEvaluator.evaluate(date);
    }

    /**
     Gets the next interesting date for this evaluator with respect to the specified date.

     @param date The date to use as the starting point.

     @return The date of the next interesting evaluate.
     */
    @Nonnull
    @Override
    public JulianDate getNextSampleSuggestion(@Nonnull final JulianDate date)
    {
        return m_cachingEvaluator.getNextSampleSuggestion(date);
    }

    /**
     Clears the cached values.
     */
    public final void clearCache()
    {
        // After clearing, the next evaluation is obtained through the wrapped evaluator again
        // instead of from stored values.
        m_cachingEvaluator.clearCache();
    }
}
