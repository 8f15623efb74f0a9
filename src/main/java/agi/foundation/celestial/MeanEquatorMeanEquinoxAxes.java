/*
 * Builds a rotation, relative to a given Axes, about that Axes' first axis by the negative of
 * Earth's mean obliquity at each requested time, using only the precession model. The outer class
 * keeps the initial Axes as its sole definitional state. Its getEvaluator routes through the
 * EvaluatorGroup to the private createEvaluator, which builds the nested Evaluator from the
 * precession evaluator of the Earth in the current CentralBodiesFacet. The evaluator forwards
 * availability, time variance and thread safety straight to that precession evaluator, and it
 * reports every derivative as zero.
 */
package agi.foundation.celestial;

import agi.foundation.EvaluatorGroup;
import agi.foundation.Motion2;
import agi.foundation.MotionEvaluator1;
import agi.foundation.compatibility.ArgumentNullException;
import agi.foundation.compatibility.annotations.Internal;
import agi.foundation.coordinates.AxisIndicator;
import agi.foundation.coordinates.Cartesian;
import agi.foundation.coordinates.ElementaryRotation;
import agi.foundation.coordinates.UnitQuaternion;
import agi.foundation.geometry.Axes;
import agi.foundation.geometry.AxesEvaluator;
import agi.foundation.infrastructure.CopyContext;
import agi.foundation.infrastructure.DefinitionalObject;
import agi.foundation.infrastructure.DependencyEnumerator;
import agi.foundation.infrastructure.HashCode;
import agi.foundation.time.JulianDate;
import agi.foundation.time.TimeIntervalCollection;
import agi.foundation.time.TimeIntervalCollection1;

import javax.annotation.Nonnull;

/**
 * Aligns an Axes with the instantaneous mean equator and mean equinox.
 * 
 */
@Internal
@Deprecated
public final class MeanEquatorMeanEquinoxAxes extends Axes {

	/**
	 * Initializes a new instance of this class.
	 * 
	 * @param initialAxes The Axes for which this Axes object is defined.
	 */
	public MeanEquatorMeanEquinoxAxes(@Nonnull Axes initialAxes) {
		this.m_initialAxes = initialAxes;
	}

	private MeanEquatorMeanEquinoxAxes(@Nonnull MeanEquatorMeanEquinoxAxes other, @Nonnull CopyContext context) {
		super(other, context);
		// The initial Axes is remapped through the copy context so the copy points at whatever
		// object the context supplies.
		this.m_initialAxes = context.<Axes> updateReference(other.m_initialAxes);
	}

	@Override
	public Object clone(CopyContext context) {
		return new MeanEquatorMeanEquinoxAxes(this, context);
	}

	@Override
	protected boolean checkForSameDefinition(Axes obj) {
		// A match needs this exact class and an equally defined initial Axes; the precession model
		// is not part of the definition.
		MeanEquatorMeanEquinoxAxes other = obj instanceof MeanEquatorMeanEquinoxAxes ? (MeanEquatorMeanEquinoxAxes) obj : null;
		return other != null && areSameDefinition(this.m_initialAxes, other.m_initialAxes);
	}

	@Override
	protected int computeCurrentDefinitionHashCode() {
		// Hashes the same single field that checkForSameDefinition compares, on top of the base
		// hash.
		return HashCode.combine(1092455193, super.computeCurrentDefinitionHashCode(), DefinitionalObject
				.<Axes> getDefinitionHashCode(this.m_initialAxes));
	}

	@Override
	public void enumerateDependencies(DependencyEnumerator enumerator) {
		super.enumerateDependencies(enumerator);
		enumerator.<Axes> enumerate(this.m_initialAxes);
	}

	@Override
	protected void freezeAggregatedObjects() {
		super.freezeAggregatedObjects();
		// Freezing the initial Axes keeps the definition fixed once this object is frozen.
		this.m_initialAxes.freeze();
	}

	@Override
	@Nonnull
	public AxesEvaluator getEvaluator(EvaluatorGroup group) {
		if (group == null) {
			throw new ArgumentNullException("group");
		}
		// The group receives a callback whose invoke builds the evaluator through createEvaluator.
		return group.<AxesEvaluator> createEvaluator(new EvaluatorGroup.Callback0<AxesEvaluator>(this, "createEvaluator",
				new Class[] { EvaluatorGroup.class }) {
			@Override
			public AxesEvaluator invoke(EvaluatorGroup group) {
				return MeanEquatorMeanEquinoxAxes.this.createEvaluator(group);
			}
		});
	}

	@Nonnull
	private AxesEvaluator createEvaluator(@Nonnull EvaluatorGroup group) {
		// The precession model comes from the Earth in the facet active when the evaluator is
		// created, not when this Axes was constructed.
		EarthCentralBody earth = CentralBodiesFacet.getFromContext().getEarth();
		MotionEvaluator1<Precession> precessionEvaluator = earth.getPrecessionModel().getEvaluator(group);
		return new Evaluator(group, m_initialAxes, precessionEvaluator);
	}

	@Nonnull
	private Axes m_initialAxes;

	private static final class Evaluator extends AxesEvaluator {
		public Evaluator(@Nonnull EvaluatorGroup group, @Nonnull Axes definedIn,
				@Nonnull MotionEvaluator1<Precession> precessionEvaluator) {
			super(group);
			// definedIn is stored unchecked, but a null precession evaluator is rejected because
			// every other method depends on it.
			if (precessionEvaluator == null) {
				throw new ArgumentNullException("precessionEvaluator");
			}
			m_definedIn = definedIn;
			m_precessionEvaluator = precessionEvaluator;
		}

		@SuppressWarnings("synthetic-access")
		private Evaluator(@Nonnull Evaluator other, @Nonnull CopyContext context) {
			super(other, context);
			this.m_definedIn = context.<Axes> updateReference(other.m_definedIn);
			this.m_precessionEvaluator = other.m_precessionEvaluator;
			// The precession evaluator is first copied by reference and then replaced with the
			// context's mapping by updateEvaluatorReferences.
			this.updateEvaluatorReferences(context);
		}

		@SuppressWarnings("unchecked")
		@Override
		public void updateEvaluatorReferences(CopyContext context) {
			this.m_precessionEvaluator = context.<MotionEvaluator1<Precession>> updateReference(this.m_precessionEvaluator);
		}

		@Override
		public Object clone(CopyContext context) {
			return new Evaluator(this, context);
		}

		@Override
		protected void dispose(boolean disposing) {
			// The guard closes the precession evaluator at most once, and only on an explicit
			// dispose.
			if (!this.m_isDisposed && disposing) {
				this.m_isDisposed = true;
				this.m_precessionEvaluator.close();
			}
		}

		@SuppressWarnings("synthetic-access")
		@Override
		public TimeIntervalCollection getAvailabilityIntervals(TimeIntervalCollection timeIntervals) {
			// Availability is exactly that of the precession evaluator, since it is the only input
			// to evaluate.
			return this.m_precessionEvaluator.getAvailabilityIntervals(timeIntervals);
		}

		@SuppressWarnings("synthetic-access")
		@Override
		public boolean isAvailable(@Nonnull JulianDate time) {
			return this.m_precessionEvaluator.isAvailable(time);
		}

		@SuppressWarnings("synthetic-access")
		@Override
		public boolean getIsTimeVarying() {
			return this.m_precessionEvaluator.getIsTimeVarying();
		}

		@SuppressWarnings("synthetic-access")
		@Override
		public boolean getIsThreadSafe() {
			return this.m_precessionEvaluator.getIsThreadSafe();
		}

		@SuppressWarnings({ "synthetic-access", "unchecked", "cast" })
		@Override
		public TimeIntervalCollection1<Axes> getDefinedInIntervals() {
			// The same defined-in Axes applies at all times; the wildcard cast only changes the
			// collection's generic type.
			return (TimeIntervalCollection1<Axes>) (TimeIntervalCollection1<?>) createConstantDefinedIn(this
					.m_definedIn);
		}

		@SuppressWarnings("synthetic-access")
		@Override
		@Nonnull
		public UnitQuaternion evaluate(@Nonnull JulianDate time) {
			Precession precession = this.m_precessionEvaluator.evaluate(time);
			// With a mean obliquity of 0.4090 rad, the quaternion represents a rotation of -0.4090
			// rad about the first axis, with no nutation term added.
			ElementaryRotation rotation = new ElementaryRotation(AxisIndicator.FIRST, -precession.getMeanObliquity());
			return new UnitQuaternion(rotation);
		}

		@SuppressWarnings("synthetic-access")
		@Override
		@Nonnull
		public Motion2<UnitQuaternion, Cartesian> evaluate(@Nonnull JulianDate time, int derivativeOrder) {
			UnitQuaternion orientation = this.evaluate(time);
			// All rotation derivatives are reported as zero.
			Cartesian[] derivatives = new Cartesian[derivativeOrder];
			// derivativeOrder sets the array length: 3 yields three zero Cartesians, 0 yields an
			// empty array, and a negative value throws NegativeArraySizeException.
			for (int i = 0; i < derivativeOrder; i++) {
				derivatives[i] = new Cartesian();
			}
			return new Motion2<UnitQuaternion, Cartesian>(orientation, derivatives);
		}

		@Nonnull
		private Axes m_definedIn;
		/**
		 * Set on the first disposal so that later dispose calls do nothing.
		 */
		private boolean m_isDisposed;

		@Nonnull
		private MotionEvaluator1<Precession> m_precessionEvaluator;
	}

}
