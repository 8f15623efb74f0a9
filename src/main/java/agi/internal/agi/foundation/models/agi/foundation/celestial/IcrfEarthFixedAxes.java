/*
 * Defines axes that rotate between a pseudo-Earth-fixed frame and the Earth-fixed frame, or toward
 * ICRF when computeICRF is set, using pole wander from the Earth's orientation parameters. The
 * Axes object holds the pseudo-fixed axes, the Earth body and the flag. getEvaluator passes these
 * to the EvaluatorGroup with a callback, and the group calls createEvaluator to build the nested
 * Evaluator. That evaluator turns the pole wander at a date into a rotation matrix and quaternion,
 * conjugated toward ICRF, and reports an Earth rotation rate as angular velocity only in that
 * direction. Definition equality and hashing use the Earth's orientation parameters rather than
 * the Earth object.
 */
package agi.internal.agi.foundation.models.agi.foundation.celestial;

import agi.foundation.EvaluatorGroup;
import agi.foundation.Motion2;
import agi.foundation.celestial.EarthCentralBody;
import agi.foundation.celestial.EarthOrientationParameters;
import agi.foundation.celestial.ModelsLocalization;
import agi.foundation.compatibility.ObjectHelper;
import agi.foundation.compatibility.annotations.Internal;
import agi.foundation.coordinates.Cartesian;
import agi.foundation.coordinates.Matrix3By3;
import agi.foundation.coordinates.Rectangular;
import agi.foundation.coordinates.UnitQuaternion;
import agi.foundation.geometry.Axes;
import agi.foundation.geometry.AxesEvaluator;
import agi.foundation.infrastructure.CopyContext;
import agi.foundation.infrastructure.DefinitionalObject;
import agi.foundation.infrastructure.DependencyEnumerator;
import agi.foundation.infrastructure.HashCode;
import agi.foundation.time.JulianDate;
import agi.foundation.time.TimeConstants;
import agi.foundation.time.TimeIntervalCollection;
import agi.foundation.time.TimeIntervalCollection1;
import agi.foundation.time.TimeStandard;

/*
    Note that we assume the time tag of the pseudo fixed
    axes is the same as the transform.  That said, we don't
    check to make sure that they are the same interval, or require
    that it be mutually exclusive.  If the axes is past the
    time tag of the transform, the results are undefined.
  
*/ /** &lowast;&lowast;&lowast;Internal&lowast;&lowast;&lowast; */@Internal public final class IcrfEarthFixedAxes extends Axes
{
	private EarthCentralBody m_earth;

	private Axes m_pseudoFixedAxes;

	private boolean m_computeICRF;

	/** 
	<p>
	Initializes a transformation between ICRF and the Earth-fixed coordinate
	system, given a pseudo-Earth fixed coordinate system and an instance of <see cref="EarthCentralBody" /> containing useful Earth parameters.
	</p>
	  
	<param name="pseudoFixedAxes">The pseudo Earth fixed coordinate system.</param>
	<param name="earth">An instance of <see cref="EarthCentralBody" /> containing Earth parameters.</param>
	<param name="computeICRF">Whether the transformation is computed toward ICRF.</param>
	*/ public IcrfEarthFixedAxes(Axes pseudoFixedAxes, EarthCentralBody earth, boolean computeICRF)
	{
		super();
		m_pseudoFixedAxes = pseudoFixedAxes;
		m_earth = earth;
		m_computeICRF = computeICRF;
	}

	private IcrfEarthFixedAxes(IcrfEarthFixedAxes source, CopyContext context)
	{
		super(source, context);
		// The source's references are remapped through the context, so a copy can point at copied
		// axes and Earth objects.
		m_pseudoFixedAxes = (Axes)context.updateReference(source.m_pseudoFixedAxes);
		m_earth = (EarthCentralBody)context.updateReference(source.m_earth);
		m_computeICRF = source.m_computeICRF;
	}

	public Object clone(CopyContext context)
	{
		return new IcrfEarthFixedAxes(this, context);
	}

	protected final boolean checkForSameDefinition(Axes other)
	{
		IcrfEarthFixedAxes otherTransform = other instanceof IcrfEarthFixedAxes ? (IcrfEarthFixedAxes)other : null;

		// Equal only when the other object is the same type with the same orientation parameters,
		// the same pseudo-fixed axes and the same direction flag. The hash code below covers the
		// same three inputs, so equal definitions hash alike.
		return (otherTransform != null && areSameDefinition(otherTransform.m_earth.getOrientationParameters(), m_earth.getOrientationParameters()) && areSameDefinition(otherTransform.m_pseudoFixedAxes, m_pseudoFixedAxes) && otherTransform.m_computeICRF == m_computeICRF);
	}

	protected int computeCurrentDefinitionHashCode()
	{
		return HashCode.combine(602666849, super.computeCurrentDefinitionHashCode(), getDefinitionHashCode(m_computeICRF), DefinitionalObject.getDefinitionHashCode(m_earth.getOrientationParameters()), DefinitionalObject.getDefinitionHashCode(m_pseudoFixedAxes));
	}

	public void enumerateDependencies(DependencyEnumerator enumerator)
	{
		super.enumerateDependencies(enumerator);
		enumerator.enumerate(m_earth);
		enumerator.enumerate(m_pseudoFixedAxes);
	}

	protected void freezeAggregatedObjects()
	{
		super.freezeAggregatedObjects();
		m_earth.freeze();
		// Skips the pseudo-fixed axes when they are this object, so freezing does not call back
		// into itself.
		if (!ObjectHelper.referenceEquals(this, m_pseudoFixedAxes))
			m_pseudoFixedAxes.freeze();
	}

	public AxesEvaluator getEvaluator(EvaluatorGroup group)
	{
		// The callback and the three trailing arguments go to the group, which invokes
		// createEvaluator with them; the orientation parameters are read from the Earth at this
		// point.
		return (AxesEvaluator)group.createEvaluator(new EvaluatorGroup.Callback3<AxesEvaluator, Axes, EarthOrientationParameters, Boolean>(this, "createEvaluator", new Class<?> []
			{
				EvaluatorGroup.class,
				Axes.class,
				EarthOrientationParameters.class,
			boolean.class
			})
		{
			public AxesEvaluator invoke(EvaluatorGroup value1, Axes value2, EarthOrientationParameters value3, Boolean value4)
			{
				return IcrfEarthFixedAxes.this.createEvaluator(value1, value2, value3, value4);
			}
		}, m_pseudoFixedAxes, m_earth.getOrientationParameters(), m_computeICRF);
	}

	private AxesEvaluator createEvaluator(EvaluatorGroup group, Axes pseudoFixedAxes, EarthOrientationParameters transform, boolean computeICRF)
	{
		return new Evaluator(transform, pseudoFixedAxes, computeICRF);
	}

	private static class Evaluator extends AxesEvaluator
	{
		/**
		 * Built once from the pseudo-fixed axes; the evaluator's results are given relative to
		 * these axes.
		 */
		private TimeIntervalCollection1<Axes> m_definedInIntervals;

		/**
		 * If null, evaluate throws IllegalStateException instead of computing a rotation.
		 */
		private EarthOrientationParameters m_eop;

		private boolean m_computeICRF;

		public Evaluator(EarthOrientationParameters eop, Axes pseudoFixedAxes, boolean computeICRF)
		{
			super();
			m_eop = eop;
			m_definedInIntervals = createConstantDefinedIn(pseudoFixedAxes);
			m_computeICRF = computeICRF;
		}

		private Evaluator(Evaluator source, CopyContext context)
		{
			super(source, context);
			m_definedInIntervals = (TimeIntervalCollection1<Axes>)context.updateReference(source.m_definedInIntervals);
			m_eop = (EarthOrientationParameters)context.updateReference(source.m_eop);
			m_computeICRF = source.m_computeICRF;
		}

		public Object clone(CopyContext context)
		{
			return new Evaluator(this, context);
		}

		protected void dispose(boolean disposing)
		{
		}

		public TimeIntervalCollection1<Axes> getDefinedInIntervals()
		{
			return m_definedInIntervals;
		}

		public boolean isAvailable(JulianDate date)
		{
			// Reports availability at every date, and returns any search window unchanged.
			return true;
		}

		public TimeIntervalCollection getAvailabilityIntervals(TimeIntervalCollection intersectingSearchWindow)
		{
			return intersectingSearchWindow;
		}

		public void updateEvaluatorReferences(CopyContext context)
		{
		}

		public boolean getIsThreadSafe()
		{
			// Fields are set only in the constructors, so evaluation writes no shared state.
			return true;
		}

		public boolean getIsTimeVarying()
		{
			return true;
		}

		public UnitQuaternion evaluate(JulianDate date)
		{
			if (m_eop == null)
				throw new IllegalStateException(ModelsLocalization.getEarthFixedTransformationEopNotInContext());

			// arcseconds to radians
			Rectangular pw = m_eop.computePoleWander(date).multiply(4.84813681109536e-06d);
			// The quaternion of this matrix is returned as is, or conjugated (the inverse
			// rotation) when m_computeICRF is set.
			Matrix3By3 pwm = computePoleWanderMtx(date, pw);

			//
			//		This is an approximation that assumes the rate of change for the celestial pole
			//		(and therefore the change in angular velocity) is fairly small.  Modifying the
			//		angular velocity for the celestial pole could be done as well, but is more involved.
			//
			if (m_computeICRF)
				return new UnitQuaternion(pwm).conjugate();
			else
				return new UnitQuaternion(pwm);
		}

		public Motion2<UnitQuaternion, Cartesian> evaluate(JulianDate date, int timeDerivatives)
		{
			// Evaluating the rotation first also runs the null check on the orientation parameters
			// before the rotation rate is read.
			UnitQuaternion q = evaluate(date);
			if (timeDerivatives > 0)
			{
				// One Cartesian per derivative order, all zero except the first in the ICRF
				// direction; for example, timeDerivatives 2 with the flag unset gives two zero
				// vectors, and 0 gives an empty array.
				Cartesian[] result = new Cartesian[timeDerivatives];
				for (int i = 0; i < timeDerivatives; ++i)
					result[i] = new Cartesian();
				if (m_computeICRF)
				{
					double wz = m_eop.computeEarthRotationRate(date);
					// The angular velocity is about the z axis only, at the Earth rotation rate
					// from the orientation parameters; higher derivatives stay zero.
					result[0] = new Cartesian(0.0d, 0.0d, wz);
				}
				return new Motion2<UnitQuaternion, Cartesian>(q, result);
			}
			else
				return new Motion2<UnitQuaternion, Cartesian>(q, new Cartesian[0]);
		}

		private Matrix3By3 computePoleWanderMtx(JulianDate date, Rectangular poleWander)
		{
			double cosX = Math.cos(poleWander.getX());
			double cosY = Math.cos(poleWander.getY());
			double sinX = Math.sin(poleWander.getX());
			double sinY = Math.sin(poleWander.getY());

			// T is Terrestrial Time since J2000 in Julian centuries of 36525 days; for example,
			// exactly 36525 days after J2000 gives T = 1.
			double T = date.toTimeStandard(TimeStandard.getTerrestrialTime()).subtract(TimeConstants.J2000.toTimeStandard(TimeStandard.getTerrestrialTime())).getTotalDays() / 36525.0d;
			// The constant times T is taken as arcseconds and converted to radians, so T = 1 gives
			// about -2.28e-10 rad; without the ICRF flag the angle is zero.
			double thetaSA = m_computeICRF ? -4.7e-05d * T * (Math.PI / 180.0d) / 3600.0d : 0.0d;
			double cosThetaSA = Math.cos(thetaSA);
			double sinThetaSA = Math.sin(thetaSA);
			// With thetaSA zero, the rows reduce to (cosX, sinY sinX, -cosY sinX), (0, cosY, sinY)
			// and (sinX, -sinY cosX, cosY cosX), built from the pole wander x and y in radians.
			return new Matrix3By3(cosX * cosThetaSA, -1.0d * cosY * sinThetaSA + sinY * sinX * cosThetaSA, -1.0d * sinY * sinThetaSA - cosY * sinX * cosThetaSA, cosX * sinThetaSA, cosY * cosThetaSA + sinY * sinX * sinThetaSA, sinY * cosThetaSA - cosY * sinX * sinThetaSA, sinX, -1.0d * sinY * cosX, cosY * cosX);

		}

	}

}
