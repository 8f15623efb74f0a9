/*
 * Computes, as a time-varying scalar, the grazing altitude that a central body's ellipsoid shape
 * reports for the positions of a from object and a to object. The definition holds the two service
 * providers and the central body. getEvaluator hands a callback to the evaluator group.
 * createEvaluator then validates the three properties, looks up each object's location point
 * service and observes both points in the body's fixed frame. The nested Evaluator samples both
 * positions at one time and passes them to the shape's grazingAltitude. Definition equality,
 * hashing and dependency enumeration all cover the same three fields.
 */
package agi.foundation.geometry;

import agi.foundation.ComponentLibrary;
import agi.foundation.EvaluatorGroup;
import agi.foundation.IServiceProvider;
import agi.foundation.Motion1;
import agi.foundation.PropertyInvalidException;
import agi.foundation.TypeLiteral;
import agi.foundation.celestial.CentralBodiesFacet;
import agi.foundation.celestial.CentralBody;
import agi.foundation.compatibility.ArgumentNullException;
import agi.foundation.coordinates.Cartesian;
import agi.foundation.geometry.shapes.Ellipsoid;
import agi.foundation.infrastructure.CopyContext;
import agi.foundation.infrastructure.DefinitionalObject;
import agi.foundation.infrastructure.DependencyEnumerator;
import agi.foundation.infrastructure.EvaluatorHelper;
import agi.foundation.infrastructure.HashCode;
import agi.foundation.infrastructure.ServiceHelper;
import agi.foundation.time.JulianDate;
import agi.foundation.time.TimeIntervalCollection;

import javax.annotation.Nonnull;

public class ScalarGrazingAltitudeBetweenTwoPoints extends Scalar
{
	/**
	 * The license check runs before any property is set; the other public constructors reach it
	 * through this(), while the copy constructor does not.
	 */
	public ScalarGrazingAltitudeBetweenTwoPoints()
	{
		ComponentLibrary.getModels().validateLicense();
	}

	/**
	 * Uses the Earth from the current CentralBodiesFacet context as the central body.
	 */
	public ScalarGrazingAltitudeBetweenTwoPoints(IServiceProvider fromObject,
			IServiceProvider toObject)
	{
		this(CentralBodiesFacet.getFromContext().getEarth(), fromObject, toObject);
	}

	public ScalarGrazingAltitudeBetweenTwoPoints(CentralBody centralBody, IServiceProvider fromObject,
			IServiceProvider toObject)
	{
		this();
		m_centralBody = centralBody;
		m_fromObject = fromObject;
		m_toObject = toObject;
	}

	/**
	 * Each reference goes through the copy context, so the clone refers to whatever object the
	 * context maps the source's reference to.
	 */
	protected ScalarGrazingAltitudeBetweenTwoPoints(@Nonnull ScalarGrazingAltitudeBetweenTwoPoints source, @Nonnull CopyContext copyContext)
	{
		super(source, copyContext);
		m_fromObject = (IServiceProvider)copyContext.updateReference(source.m_fromObject);
		m_toObject = (IServiceProvider)copyContext.updateReference(source.m_toObject);
		m_centralBody = (CentralBody)copyContext.updateReference(source.m_centralBody);
	}

	public Object clone(CopyContext copyContext)
	{
		return new ScalarGrazingAltitudeBetweenTwoPoints(this, copyContext);
	}

	/**
	 * Two objects match only when the other is this type, all three fields have the same
	 * definition, and the typed overload below also agrees.
	 */
	protected boolean checkForSameDefinition(Scalar otherObject)
	{
		ScalarGrazingAltitudeBetweenTwoPoints other = otherObject instanceof ScalarGrazingAltitudeBetweenTwoPoints ? (ScalarGrazingAltitudeBetweenTwoPoints)otherObject : null;
		return other != null && areSameDefinition(m_fromObject, other.m_fromObject) && areSameDefinition(m_toObject, other.m_toObject) && areSameDefinition(m_centralBody, other.m_centralBody) && checkForSameDefinition(other);
	}

	/**
	 * Requires the exact class, so an instance of a subclass never matches unless that subclass
	 * overrides this overload.
	 */
	protected boolean checkForSameDefinition(ScalarGrazingAltitudeBetweenTwoPoints other)
	{
		return other != null && other.getClass() == ScalarGrazingAltitudeBetweenTwoPoints.class;
	}

	/**
	 * Mixes a fixed per-type seed with the base hash and each field's definition hash, in step
	 * with the fields compared in checkForSameDefinition.
	 */
	@Override
	protected int computeCurrentDefinitionHashCode()
	{
		return HashCode.combine(-2053869378, super.computeCurrentDefinitionHashCode(), DefinitionalObject.getDefinitionHashCode(m_fromObject), DefinitionalObject.getDefinitionHashCode(m_toObject), DefinitionalObject.getDefinitionHashCode(m_centralBody));
	}

	/**
	 * The two objects are plain service providers and go through enumerateAnyObject, while the
	 * central body goes through enumerate.
	 */
	@Override
	public void enumerateDependencies(DependencyEnumerator enumerator)
	{
		super.enumerateDependencies(enumerator);
		enumerator.enumerateAnyObject(m_fromObject);
		enumerator.enumerateAnyObject(m_toObject);
		enumerator.enumerate(m_centralBody);
	}

	public final IServiceProvider getFromObject()
	{
		return m_fromObject;
	}
	public final void setFromObject(IServiceProvider value)
	{
		throwIfFrozen();
		m_fromObject = value;
	}
	private IServiceProvider m_fromObject;

	public final IServiceProvider getToObject()
	{
		return m_toObject;
	}
	public final void setToObject(IServiceProvider value)
	{
		throwIfFrozen();
		m_toObject = value;
	}
	private IServiceProvider m_toObject;

	public final CentralBody getCentralBody()
	{
		return m_centralBody;
	}
	public final void setCentralBody(CentralBody value)
	{
		throwIfFrozen();
		m_centralBody = value;
	}
	private CentralBody m_centralBody;

	/**
	 * Only a null group is rejected here. The three properties are validated inside
	 * createEvaluator, so a missing property surfaces when the group invokes the callback.
	 */
	@Override
	public ScalarEvaluator getEvaluator(EvaluatorGroup group)
	{
		if (group == null)
		{
			throw new ArgumentNullException("group");
		}

		return (ScalarEvaluator)group.createEvaluator(new EvaluatorGroup.Callback0<ScalarEvaluator>(this, "createEvaluator", new Class[]{EvaluatorGroup.class})
								{
									public ScalarEvaluator invoke(EvaluatorGroup argA0)
									{
										return createEvaluator(argA0);
									}
								});
	}

	private ScalarEvaluator createEvaluator(@Nonnull EvaluatorGroup group)
	{
		// A null property throws PropertyInvalidException carrying the property's name.
		PropertyInvalidException.validateNonNull(getFromObject(), "FromObject");
		PropertyInvalidException.validateNonNull(getToObject(), "ToObject");
		PropertyInvalidException.validateNonNull(getCentralBody(), "CentralBody");

		// Both points are observed in the central body's fixed frame, so the two positions and the
		// shape handed to the evaluator share one frame.
		ILocationPointService fromService = ServiceHelper.<ILocationPointService>getService(new TypeLiteral<ILocationPointService>(){}, getFromObject());
		PointEvaluator fromObjectPointEvaluator = GeometryTransformer.observePoint(fromService.getLocationPoint(), getCentralBody().getFixedFrame(), group);

		ILocationPointService toService = ServiceHelper.<ILocationPointService>getService(new TypeLiteral<ILocationPointService>(){}, getToObject());
		PointEvaluator toObjectPointEvaluator = GeometryTransformer.observePoint(toService.getLocationPoint(), getCentralBody().getFixedFrame(), group);

		return new Evaluator(group, getCentralBody().getShape(), fromObjectPointEvaluator, toObjectPointEvaluator);
	}

	/**
	 * Holds the body's shape and the two point evaluators. On copy the shape is shared unchanged,
	 * while the point evaluators are remapped through the copy context.
	 */
	private static final class Evaluator extends ScalarEvaluator
	{
		@Nonnull
		private Ellipsoid m_shape;
		@Nonnull
		private PointEvaluator m_fromObjectPointEvaluator;
		@Nonnull
		private PointEvaluator m_toObjectPointEvaluator;
		private boolean m_isDisposed;

		public Evaluator(@Nonnull EvaluatorGroup evaluatorGroup, @Nonnull Ellipsoid shape, @Nonnull PointEvaluator fromObjectPointEvaluator, @Nonnull PointEvaluator toObjectPointEvaluator)
		{
			super(evaluatorGroup);
			if (shape == null)
			{
				throw new ArgumentNullException("shape");
			}
			if (fromObjectPointEvaluator == null)
			{
				throw new ArgumentNullException("fromObjectPointEvaluator");
			}
			if (toObjectPointEvaluator == null)
			{
				throw new ArgumentNullException("toObjectPointEvaluator");
			}
			m_shape = shape;
			m_fromObjectPointEvaluator = fromObjectPointEvaluator;
			m_toObjectPointEvaluator = toObjectPointEvaluator;
		}

		/**
		 * The fields are assigned first because updateEvaluatorReferences reads them and rewrites
		 * them in place; m_shape is never remapped.
		 */
		private Evaluator(@Nonnull Evaluator source, @Nonnull CopyContext copyContext)
		{
			super(source, copyContext);
			m_shape = source.m_shape;
			m_fromObjectPointEvaluator = source.m_fromObjectPointEvaluator;
			m_toObjectPointEvaluator = source.m_toObjectPointEvaluator;
			updateEvaluatorReferences(copyContext);
		}

		@Override
		public void updateEvaluatorReferences(CopyContext copyContext)
		{
			m_fromObjectPointEvaluator = (PointEvaluator)copyContext.updateReference(m_fromObjectPointEvaluator);
			m_toObjectPointEvaluator = (PointEvaluator)copyContext.updateReference(m_toObjectPointEvaluator);
		}

		public Object clone(CopyContext copyContext)
		{
			return new Evaluator(this, copyContext);
		}

		/**
		 * The flag makes a repeated dispose a no-op. The child point evaluators are closed only
		 * when disposing is true.
		 */
		@Override
		protected void dispose(boolean disposing)
		{
			if (!m_isDisposed)
			{
				if (disposing)
				{
					m_isDisposed = true;

					m_fromObjectPointEvaluator.close();
					m_toObjectPointEvaluator.close();
				}
			}
		}

		/**
		 * Availability, time variation and thread safety are all derived from the two point
		 * evaluators through EvaluatorHelper.
		 */
		@Override
		public TimeIntervalCollection getAvailabilityIntervals(TimeIntervalCollection result)
		{
			return EvaluatorHelper.getAvailabilityIntervals(result, m_fromObjectPointEvaluator, m_toObjectPointEvaluator);
		}

		@Override
		public boolean isAvailable(@Nonnull JulianDate time)
		{
			return EvaluatorHelper.allEvaluatorsAreAvailable(time, m_fromObjectPointEvaluator, m_toObjectPointEvaluator);
		}

		@Override
		public boolean getIsTimeVarying()
		{
			return EvaluatorHelper.anyEvaluatorIsTimeVarying(m_fromObjectPointEvaluator, m_toObjectPointEvaluator);
		}

		@Override
		public boolean getIsThreadSafe()
		{
			return EvaluatorHelper.allEvaluatorsAreThreadSafe(m_fromObjectPointEvaluator, m_toObjectPointEvaluator);
		}

		/**
		 * Both points are evaluated as Cartesian positions at the same time. Only the value itself
		 * goes into the returned Motion1, so it holds one element whatever derivativeOrder is.
		 */
		@Nonnull
		public Motion1<Double> evaluate(@Nonnull JulianDate time, int derivativeOrder)
		{
			Cartesian fromObjectPosition = (Cartesian)m_fromObjectPointEvaluator.evaluate(time);
			Cartesian toObjectPosition = (Cartesian)m_toObjectPointEvaluator.evaluate(time);
			double value = m_shape.grazingAltitude(fromObjectPosition, toObjectPosition);

			return new Motion1<Double>(new Double[]{value});
		}
	}
}
