/*
 * Represents a ballistically propagated path as a point that takes all its motion from an
 * underlying two-body point but is available only inside a given time interval. The outer point
 * holds the propagator, the two-body point and the interval. Its evaluator, created through an
 * EvaluatorGroup, forwards evaluation, reference-frame intervals, thread-safety and time-variance
 * queries to the two-body point's evaluator. Only the availability queries apply the interval:
 * they require the time to lie inside it, or they clip the coverage before asking the inner
 * evaluator.
 */
package agi.internal.agi.foundation.models.agi.foundation.propagators;

import agi.foundation.EvaluatorGroup;
import agi.foundation.Motion1;
import agi.foundation.compatibility.annotations.Internal;
import agi.foundation.coordinates.Cartesian;
import agi.foundation.geometry.Point;
import agi.foundation.geometry.PointEvaluator;
import agi.foundation.geometry.ReferenceFrame;
import agi.foundation.infrastructure.CopyContext;
import agi.foundation.infrastructure.DefinitionalObject;
import agi.foundation.infrastructure.DependencyEnumerator;
import agi.foundation.infrastructure.HashCode;
import agi.foundation.propagators.BallisticPropagator;
import agi.foundation.propagators.PropagatorPoint;
import agi.foundation.time.JulianDate;
import agi.foundation.time.TimeInterval;
import agi.foundation.time.TimeIntervalCollection;
import agi.foundation.time.TimeIntervalCollection1;

@Internal
public final class BallisticPropagatedPoint extends PropagatorPoint {

	/**
	 * Supplies every position and derivative; it is stored as a plain Point even though the
	 * constructor takes a PropagatorPoint.
	 */
	private Point m_twoBodyPoint;
	/**
	 * Window outside which this point reports itself unavailable.
	 */
	private TimeInterval m_interval;

	public BallisticPropagatedPoint(BallisticPropagator propagator, PropagatorPoint twoBodyPoint, TimeInterval interval) {
		super(propagator);

		this.m_twoBodyPoint = twoBodyPoint;
		this.m_interval = interval;
	}

	private BallisticPropagatedPoint(BallisticPropagatedPoint source, CopyContext copyContext) {
		super(source, copyContext);
		// Both the interval and the two-body point go through the copy context, so a deep copy may
		// map them to copies.
		this.m_interval = (TimeInterval)copyContext.updateReference(source.m_interval);
		this.m_twoBodyPoint = (Point)copyContext.updateReference(source.m_twoBodyPoint);
	}

	@Override
	public Object clone(CopyContext copyContext) {
		return new BallisticPropagatedPoint(this, copyContext);
	}

	/**
	 * Two points match when their two-body points and intervals have the same definition.
	 */
	@Override
	protected final boolean checkForSameDefinition(PropagatorPoint other) {
		BallisticPropagatedPoint otherObject = other instanceof BallisticPropagatedPoint ? (BallisticPropagatedPoint) other : null;
		return otherObject != null
			&& DefinitionalObject.areSameDefinition(this.m_twoBodyPoint, otherObject.m_twoBodyPoint)
			&& DefinitionalObject.areSameDefinition(this.m_interval, otherObject.m_interval);
	}

	@Override
	protected int computeCurrentDefinitionHashCode() {
		return HashCode.combine(
			44265300,
			super.computeCurrentDefinitionHashCode(),
			DefinitionalObject.getDefinitionHashCode(this.m_twoBodyPoint),
			DefinitionalObject.getDefinitionHashCode(this.m_interval));
	}

	/**
	 * Only the two-body point is reported as a dependency; the interval is not enumerated.
	 */
	@Override
	public void enumerateDependencies(DependencyEnumerator enumerator) {
		super.enumerateDependencies(enumerator);
		enumerator.enumerate(this.m_twoBodyPoint);
	}

	public PointEvaluator getEvaluator(EvaluatorGroup group) {
		return group.createEvaluator(new EvaluatorGroup.Callback0<PointEvaluator>(this, "createEvaluator", new Class[] { EvaluatorGroup.class }) {
			@Override
			public PointEvaluator invoke(EvaluatorGroup group) {
				return createEvaluator(group);
			}
		});
	}
	
	/**
	 * The inner evaluator is obtained from the same group as this one and is paired with the
	 * stored interval.
	 */
	private final PointEvaluator createEvaluator(EvaluatorGroup group) {
		return new BallisticPropagatedPointEvaluator(this.m_interval, this.m_twoBodyPoint.getEvaluator(group));
	}

	private static class BallisticPropagatedPointEvaluator extends PointEvaluator {

		private TimeInterval m_interval;

		private PointEvaluator m_twoBodyPointEval;

		public BallisticPropagatedPointEvaluator(TimeInterval interval, PointEvaluator twoBodyPointEval) {
			this.m_interval = interval;
			this.m_twoBodyPointEval = twoBodyPointEval;
		}

		/**
		 * The copy keeps the same interval object but remaps the inner evaluator through the copy
		 * context.
		 */
		private BallisticPropagatedPointEvaluator(BallisticPropagatedPointEvaluator source, CopyContext copyContext) {
			super(source, copyContext);
			this.m_interval = source.m_interval;
			this.m_twoBodyPointEval = source.m_twoBodyPointEval;
			this.updateEvaluatorReferences(copyContext);
		}

		public TimeIntervalCollection1<ReferenceFrame> getDefinedInIntervals() {
			return this.m_twoBodyPointEval.getDefinedInIntervals();
		}

		/**
		 * Returns the inner evaluator's result unchanged and does not check the interval; only
		 * isAvailable does that.
		 */
		public Motion1<Cartesian> evaluate(JulianDate date, int order) {
			return this.m_twoBodyPointEval.evaluate(date, order);
		}

		public boolean isAvailable(JulianDate time) {
			return this.m_interval.contains(time) && this.m_twoBodyPointEval.isAvailable(time);
		}

		/**
		 * The coverage is clipped to the interval before the inner evaluator is asked. For
		 * example, coverage from day 0 to day 10 with an interval from day 2 to day 5 asks only
		 * about days 2 to 5.
		 */
		public TimeIntervalCollection getAvailabilityIntervals(TimeIntervalCollection coverage) {
			TimeIntervalCollection coverageIntersect = coverage.intersect(this.m_interval);
			return this.m_twoBodyPointEval.getAvailabilityIntervals(coverageIntersect);
		}

		public void updateEvaluatorReferences(CopyContext copyContext) {
			this.m_twoBodyPointEval = (PointEvaluator)copyContext.updateReference(this.m_twoBodyPointEval);
		}

		public boolean getIsTimeVarying() {
			return this.m_twoBodyPointEval.getIsTimeVarying();
		}

		public boolean getIsThreadSafe() {
			return this.m_twoBodyPointEval.getIsThreadSafe();
		}

		public Object clone(CopyContext copyContext) {
			return new BallisticPropagatedPointEvaluator(this, copyContext);
		}

		/**
		 * Disposes the inner evaluator only when explicit disposal is requested.
		 */
		protected void dispose(boolean disposing) {
			if (disposing) {
				this.m_twoBodyPointEval.dispose();
			}
		}
	}
}
