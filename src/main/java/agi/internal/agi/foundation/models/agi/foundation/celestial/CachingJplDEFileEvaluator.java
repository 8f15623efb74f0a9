/*
 * Adds caching to a JPL DE file evaluator by wrapping it in a CachingMotionEvaluator1 and
 * forwarding every availability, evaluation and threading query to that wrapper. The copy
 * constructor used by clone takes the source's wrapper and then maps it through the CopyContext,
 * so the context decides whether a copy shares or replaces it. Disposal and clearCache also go to
 * the wrapper, and getCachingWrapper returns this object because it already caches.
 */
package agi.internal.agi.foundation.models.agi.foundation.celestial;

import agi.foundation.IEvaluator;
import agi.foundation.Motion1;
import agi.foundation.celestial.JplDEFileEvaluator;
import agi.foundation.compatibility.annotations.Internal;
import agi.foundation.infrastructure.CachingMotionEvaluator1;
import agi.foundation.infrastructure.CopyContext;
import agi.foundation.infrastructure.ICachingEvaluator;
import agi.foundation.time.JulianDate;
import agi.foundation.time.TimeIntervalCollection;

/** &lowast;&lowast;&lowast;Internal&lowast;&lowast;&lowast; */@Internal public final class CachingJplDEFileEvaluator extends JplDEFileEvaluator implements ICachingEvaluator
{
	/**
	 * Every evaluation goes through this wrapper; it is replaced only in
	 * updateEvaluatorReferences.
	 */
	private CachingMotionEvaluator1<double[]> m_evaluator;

	public CachingJplDEFileEvaluator(JplDEFileEvaluator evaluator)
	{
		m_evaluator = new CachingMotionEvaluator1<double[]>(evaluator);
	}

	private CachingJplDEFileEvaluator(CachingJplDEFileEvaluator source, CopyContext context)
	{
		super(source, context);
		// Seeded with the source's wrapper so that updateEvaluatorReferences has a reference to
		// map.
		m_evaluator = source.m_evaluator;
		updateEvaluatorReferences(context);
	}

	public void updateEvaluatorReferences(CopyContext context)
	{
		m_evaluator = (CachingMotionEvaluator1<double[]>)context.updateReference(m_evaluator);
	}

	public boolean isAvailable(JulianDate instant)
	{
		return m_evaluator.isAvailable(instant);
	}

	public TimeIntervalCollection getAvailabilityIntervals(TimeIntervalCollection intervals)
	{
		return m_evaluator.getAvailabilityIntervals(intervals);
	}

	public Motion1<double[]> evaluate(JulianDate instant, int timeDerivatives)
	{
		return m_evaluator.evaluate(instant, timeDerivatives);
	}

	public double[] evaluate(JulianDate instant)
	{
		return m_evaluator.evaluate(instant);
	}

	public JulianDate getNextSampleSuggestion(JulianDate requestedSample)
	{
		return m_evaluator.getNextSampleSuggestion(requestedSample);
	}

	public IEvaluator getCachingWrapper()
	{
		return this;
	}

	public boolean getIsThreadSafe()
	{
		return m_evaluator.getIsThreadSafe();
	}

	public boolean getIsTimeVarying()
	{
		return m_evaluator.getIsTimeVarying();
	}

	public Object clone(CopyContext context)
	{
		return new CachingJplDEFileEvaluator(this, context);
	}

	protected void dispose(boolean disposing)
	{
		// The wrapper is disposed only for an explicit dispose, and only if one was set.
		if (disposing)
			if (m_evaluator != null)
				m_evaluator.dispose();
	}

	public final void clearCache()
	{
		m_evaluator.clearCache();
	}

}
