package agi.internal.agi.foundation.models.agi.foundation.geometry;

import agi.foundation.EvaluatorGroup;
import agi.foundation.Motion2;
import agi.foundation.compatibility.ArgumentNullException;
import agi.foundation.compatibility.ObjectHelper;
import agi.foundation.compatibility.annotations.Internal;
import agi.foundation.coordinates.Cartesian;
import agi.foundation.coordinates.Matrix;
import agi.foundation.coordinates.Matrix3By3;
import agi.foundation.coordinates.UnitQuaternion;
import agi.foundation.geometry.Axes;
import agi.foundation.geometry.AxesEvaluator;
import agi.foundation.geometry.AxesInPointsAxes;
import agi.foundation.geometry.Point;
import agi.foundation.geometry.PointInReferenceFrame;
import agi.foundation.geometry.ReferenceFrame;
import agi.foundation.geometry.VectorVelocity;
import agi.foundation.infrastructure.CopyContext;
import agi.foundation.infrastructure.DefinitionalObject;
import agi.foundation.infrastructure.HashCode;
import agi.foundation.numericalmethods.advanced.IPartialDifferentiable;
import agi.foundation.numericalmethods.advanced.PartialDerivativesEvaluator;
import agi.foundation.numericalmethods.advanced.PartialDerivativesSum;
import agi.foundation.time.JulianDate;
import agi.foundation.time.TimeIntervalCollection;

import java.util.ArrayList;
import java.util.List;

@Internal
public final class VectorVelocityWithPartials extends VectorVelocity implements IPartialDifferentiable {
	/**
	 * Creates a new vector.
	 */
	public VectorVelocityWithPartials() {
	}

	public VectorVelocityWithPartials(Point point, ReferenceFrame referenceFrame) {
		super(point, referenceFrame);
	}

	/**
	 * No fields are added beyond the base class, so any instance of this class counts as the same
	 * definition here.
	 */
	protected final boolean checkForSameDefinition(VectorVelocity other) {
		return other instanceof VectorVelocityWithPartials;
	}

	/**
	 * Computes the hash code for the definition of this instance, which may not necessarily be unique. Two objects which are
	 * defined to have the same definition will always have the same definition hash code.
	 */
	@Override
	protected int computeCurrentDefinitionHashCode() {
		// The constant separates this type's hash from the base VectorVelocity hash for the same
		// point and frame.
		return HashCode.combine(-1850445136, super.computeCurrentDefinitionHashCode());
	}

	/**
	 * Gets the number of rows returned by this model.
	 */
	public final int getDimension() {
		// Always three rows, one per Cartesian component.
		return 3;
	}

	/**
	 * Gets an evaluator that returns the partial derivatives of this quantity with respect to the indicated set of independent variables.
	 * This method supports models that are implemented as trivial pass-throughs to their sub-models and trivial transformations
	 * of quantities, such as offset points and axes. It does not support models whose implementations take
	 * first or higher order derivatives of their sub-models.
	 * @param independentVariables The independent variables.
	 * @param group EvaluatorGroup shared among a group of evaluators to allow for optimized evaluators.
	 */
	public final PartialDerivativesEvaluator getPartialDerivativesEvaluator(final List<IPartialDifferentiable> independentVariables, EvaluatorGroup group) {
		// group is checked before independentVariables, so a call with both null reports "group".
		if (group == null)
		{
			throw new ArgumentNullException("group");
		}
		if (independentVariables == null)
		{
			throw new ArgumentNullException("independentVariables");
		}
		// Building through the group lets it reuse an evaluator for an equal definition. The
		// method name and parameter types passed here identify createPartialEvaluator, so keep
		// them in step if that method is renamed or its parameters change.
		return group.<PartialDerivativesEvaluator, List<IPartialDifferentiable>> createEvaluator((new EvaluatorGroup.Callback1<PartialDerivativesEvaluator, List<IPartialDifferentiable>>(VectorVelocityWithPartials.this, "createPartialEvaluator", new Class[] { EvaluatorGroup.class, List.class })
		{
			public PartialDerivativesEvaluator invoke(EvaluatorGroup group, List<IPartialDifferentiable> independentVariables)
			{
				return createPartialEvaluator(group, independentVariables);
			}
		}), independentVariables);
	}
	private PartialDerivativesEvaluator createPartialEvaluator(EvaluatorGroup group, List<IPartialDifferentiable> independentVariables)
	{
		PartialDerivativesSum sum = new PartialDerivativesSum();
		sum.setSubject(this);
		// Apply the dependencies with respect to each independent variable.
		for (int column = 0; column < independentVariables.size(); column++)
		{
			// A variable that is this vector itself adds no terms here. Only other
			// VectorVelocityWithPartials instances are examined; variables of any other type add
			// nothing in this loop.
			if (!(ObjectHelper.referenceEquals(independentVariables.get(column), this)))
			{
				VectorVelocityWithPartials thisOtherVel = independentVariables.get(column) instanceof VectorVelocityWithPartials ? (VectorVelocityWithPartials)independentVariables.get(column) : null;
				if (thisOtherVel != null && getPoint() instanceof IPartialDifferentiable)
				{
					// Check whether this point's position depends on the other velocity's point.
					IPartialDifferentiable p1 = getPoint() instanceof IPartialDifferentiable ? (IPartialDifferentiable)getPoint() : null;
					IPartialDifferentiable p2 = thisOtherVel.getPoint() instanceof IPartialDifferentiable ? (IPartialDifferentiable)thisOtherVel.getPoint() : null;
					ArrayList<IPartialDifferentiable> otherInd = new ArrayList<IPartialDifferentiable>();
					otherInd.add(p2);
					// This evaluator is only a probe. A nonzero column count means this vector's
					// point depends on the other velocity's point, and only then are terms added.
					PartialDerivativesEvaluator posEval = p1.getPartialDerivativesEvaluator(otherInd, group);
					if (posEval.getColumnDimension() != 0)
					{
						// This vector's point, not its unwrapped form, expressed in the other
						// velocity's reference frame. It is the subject of the position term, so the
						// term differentiates the point that carries the partials.
						PointInReferenceFrame thisOtherDiff = new PointInReferenceFrame(getPoint(), thisOtherVel.getReferenceFrame());
						
						// A single transformation from this vector's axes into the axes of
						// thisOtherDiff. Both terms share it, so position and velocity partials
						// end up in the same frame.
						AxesInPointsAxes refTransform = new AxesInPointsAxes(getReferenceFrame().getAxes(), thisOtherDiff);

						// Add the position term and the velocity term to the sum.
						sum.getPartialsToSum().add(new TransformedPartialPosTerm(thisOtherDiff, refTransform));
						// The velocity term passes the other velocity itself and is only rotated,
						// not differentiated further.
						sum.getPartialsToSum().add(new TransformedPartialVelTerm(thisOtherVel, refTransform));
					}
					// The probe was created through the group only to test for a dependency. It is
					// released whether or not terms were added, so it does not remain a dependency
					// of the evaluator being built.
					group.forgetDependency(posEval);
				}
			}
		}

		// Create the final evaluator and return
		return sum.getPartialDerivativesEvaluator(independentVariables, group);
	}

	/** 
	 This class transforms a vector velocity partials instance into a vector position term for use in derivative computations.
	*/
	private static final class TransformedPartialPosTerm implements IPartialDifferentiable {
		private IPartialDifferentiable m_pointID;
		private Axes m_transformation;
		private int m_hashCode;
		public TransformedPartialPosTerm(IPartialDifferentiable pointID, Axes transformation)
		{
			m_pointID = pointID;
			m_transformation = transformation;
		}

		/** 
		 Gets the number of rows returned by this model
		*/
		public final int getDimension() {
			return 3;
		}

		public final boolean isSameDefinition(Object other) {
			if (ObjectHelper.referenceEquals(this, other)) {
				return true;
			}
			TransformedPartialPosTerm castOther = other instanceof TransformedPartialPosTerm ? (TransformedPartialPosTerm)other : null;
			return castOther != null
				&& DefinitionalObject.areSameDefinition(m_pointID, castOther.m_pointID)
				&& DefinitionalObject.areSameDefinition(m_transformation, castOther.m_transformation);
		}

		public final int getDefinitionHashCode() {
			// The hash is computed lazily and zero means "not yet computed". A combined hash that
			// happens to be zero is recomputed on every call. The fields are assigned only in the
			// constructor, so the cached value stays valid.
			if (m_hashCode == 0) {
				// The seed differs by one from the velocity term's seed, so a position term and a
				// velocity term with the same inputs hash differently.
				m_hashCode = HashCode.combine(1298374814, DefinitionalObject.getDefinitionHashCode(m_pointID), DefinitionalObject.getDefinitionHashCode(m_transformation));
			}
			return m_hashCode;
		}

		/** 
		 Gets an evaluator that returns the partial derivatives of this quantity with respect to the indicated set of independent variables.
		 @remarks This method supports models that are implemented as trivial pass-throughs to their sub-models and trivial transformations
		 of quantities, such as offset points and axes. It does not support models whose implementations take
		 first or higher order derivatives of their sub-models.
		 @param independentVariables The independent variables.
		 @param group Evaluator dependency group for fine-grained updating.
		*/
		public final PartialDerivativesEvaluator getPartialDerivativesEvaluator(final List<IPartialDifferentiable> independentVariables, EvaluatorGroup group) {
			return group.<PartialDerivativesEvaluator, List<IPartialDifferentiable>> createEvaluator((new EvaluatorGroup.Callback1<PartialDerivativesEvaluator, List<IPartialDifferentiable>>(TransformedPartialPosTerm.this, "createPartialEvaluator", new Class[] { EvaluatorGroup.class, List.class })
			{
				public PartialDerivativesEvaluator invoke(EvaluatorGroup group, List<IPartialDifferentiable> independentVariables)
				{
					return createPartialEvaluator(group, independentVariables);
				}
			}), independentVariables);
		}

		private PartialDerivativesEvaluator createPartialEvaluator(EvaluatorGroup group, List<IPartialDifferentiable> independentVariables) {
			// The point's partials are requested with the same independent variables. The
			// transformation is evaluated for orientation and angular velocity.
			return new PartialsEvaluator(this, m_pointID.getPartialDerivativesEvaluator(independentVariables, group), m_transformation.getEvaluator(), independentVariables);
		}

		private static class PartialsEvaluator extends PartialDerivativesEvaluator {
			private PartialDerivativesEvaluator m_originalPoint;
			private AxesEvaluator m_transformation;
			public PartialsEvaluator(IPartialDifferentiable subject, PartialDerivativesEvaluator originalPoint, AxesEvaluator transformation, List<IPartialDifferentiable> independentVariables)
			{
				// The child evaluator's independent variables are passed so that its columns can
				// be matched to the requested independentVariables.
				super(independentVariables, subject, originalPoint.getIndependentVariables());
				m_originalPoint = originalPoint;
				m_transformation = transformation;
			}

			private PartialsEvaluator(PartialsEvaluator copyFrom, CopyContext context)
			{
				super(copyFrom, context);
				m_originalPoint = copyFrom.m_originalPoint;
				m_transformation = copyFrom.m_transformation;
				// The fields first hold the originals. updateEvaluatorReferences then swaps them
				// for their copies in this context.
				updateEvaluatorReferences(context);
			}
			public void updateEvaluatorReferences(CopyContext context)
			{
				m_originalPoint = (PartialDerivativesEvaluator)context.updateReference(m_originalPoint);
				m_transformation = (AxesEvaluator)context.updateReference(m_transformation);
			}
			public Object clone(CopyContext context)
			{
				return new PartialsEvaluator(this, context);
			}

			/**
			 * Child evaluators are disposed only on an explicit dispose, never on the finalizer
			 * path.
			 */
			protected void dispose(boolean disposing) {
				if (disposing)
				{
					m_originalPoint.dispose();
					m_transformation.dispose();
				}
			}
			public Matrix evaluatePartialsOfChildren(JulianDate date) {
				// Get the partials of the point's position with respect to the independent variables.
				Matrix posPartials = m_originalPoint.evaluate(date);
				// Get the time varying transformation, combine the rotation and ang vel together to get the transformation
				Motion2 qq = m_transformation.evaluate(date, 1);
				// Order 1 requests the rotation and its first derivative together. The value is
				// cast to a UnitQuaternion and the first derivative to a Cartesian angular
				// velocity.
				Matrix3By3 q = new Matrix3By3((UnitQuaternion) qq.getValue());
				Cartesian w = (Cartesian) qq.getFirstDerivative();
				// The rows built here form the transpose of the usual cross-product matrix of w,
				// so multiplying by a vector v gives v × w, which is -(w × v). For example, with w
				// = (0, 0, 1) and v = (1, 0, 0) the product is (0, -1, 0). The result is then
				// rotated by q.
				Matrix3By3 dR = Matrix3By3.multiply(q, new Matrix3By3(0.0, w.getZ(), -w.getY(), -w.getZ(), 0.0, w.getX(), w.getY(), -w.getX(), 0.0));
				
				// Transform the individual elements to the destination frame
				return Matrix.multiply(dR, posPartials);
			}

			/** 
			 Gets whether this evaluator can safely be evaluated from multiple threads concurrently.
			*/
			public boolean getIsThreadSafe() {
				// Thread safe only when both the child partials and the transformation are thread
				// safe.
				return m_originalPoint.getIsThreadSafe() && m_transformation.getIsThreadSafe();
			}

			/** 
			 Whether the state or its children may change values over the span of time.
			*/
			public boolean getIsTimeVarying() {
				// Time varying when either input varies.
				return m_originalPoint.getIsTimeVarying() || m_transformation.getIsTimeVarying();
			}

			/** 
			 Determines whether the state is available at a particular time.
			*/
			public boolean isAvailable(JulianDate time) {
				// Available only where both inputs are available.
				return m_originalPoint.isAvailable(time) && m_transformation.isAvailable(time);
			}

			/** 
			 Computes the time intervals in which the state is available.
			 
			 @param timeFilter A collection of time intervals.
			*/
			public TimeIntervalCollection getAvailabilityIntervals(TimeIntervalCollection timeFilter) {
				// The intersection keeps only the times where both inputs are available.
				return m_originalPoint.getAvailabilityIntervals(timeFilter).intersect(m_transformation.getAvailabilityIntervals(timeFilter));
			}
		}
	}

	/** 
	 This class transforms a vector velocity partial into a velocity term for use in derivative computations.
	*/
	private static final class TransformedPartialVelTerm implements IPartialDifferentiable {
		private IPartialDifferentiable m_velocityID;
		private Axes m_transformation;
		private int m_hashCode;
		public TransformedPartialVelTerm(IPartialDifferentiable velocityID, Axes transformation)
		{
			m_velocityID = velocityID;
			m_transformation = transformation;
		}

		/** 
		 Gets the number of rows returned by this model
		*/
		public final int getDimension() {
			return 3;
		}

		public final boolean isSameDefinition(Object other) {
			if (ObjectHelper.referenceEquals(this, other)) {
				return true;
			}
			TransformedPartialVelTerm castOther = other instanceof TransformedPartialVelTerm ? (TransformedPartialVelTerm)other : null;
			return castOther != null
				&& DefinitionalObject.areSameDefinition(m_velocityID, castOther.m_velocityID)
				&& DefinitionalObject.areSameDefinition(m_transformation, castOther.m_transformation);
		}

		public final int getDefinitionHashCode() {
			if (m_hashCode == 0) {
				// The seed differs by one from the position term's seed, so the two term types
				// hash differently.
				m_hashCode = HashCode.combine(1298374815, DefinitionalObject.getDefinitionHashCode(m_velocityID), DefinitionalObject.getDefinitionHashCode(m_transformation));
			}
			return m_hashCode;
		}

		/** 
		 Gets an evaluator that returns the partial derivatives of this quantity with respect to the indicated set of independent variables.
		 @remarks This method supports models that are implemented as trivial pass-throughs to their sub-models and trivial transformations
		 of quantities, such as offset points and axes. It does not support models whose implementations take
		 first or higher order derivatives of their sub-models.
		 @param independentVariables The independent variables.
		 @param group Evaluator dependency group for fine-grained updating.
		*/
		public final PartialDerivativesEvaluator getPartialDerivativesEvaluator(final List<IPartialDifferentiable> independentVariables, EvaluatorGroup group) {
			return group.<PartialDerivativesEvaluator, List<IPartialDifferentiable>> createEvaluator((new EvaluatorGroup.Callback1<PartialDerivativesEvaluator, List<IPartialDifferentiable>>(TransformedPartialVelTerm.this, "createPartialEvaluator", new Class[] { EvaluatorGroup.class, List.class })
			{
				public PartialDerivativesEvaluator invoke(EvaluatorGroup group, List<IPartialDifferentiable> independentVariables)
				{
					return createPartialEvaluator(group, independentVariables);
				}
			}), independentVariables);
		}

		private PartialDerivativesEvaluator createPartialEvaluator(EvaluatorGroup group, List<IPartialDifferentiable> independentVariables) {
			// The velocity's partials are requested with the same independent variables. Only the
			// transformation's rotation is used.
			return new PartialsEvaluator(this, m_velocityID.getPartialDerivativesEvaluator(independentVariables, group), m_transformation.getEvaluator(), independentVariables);
		}

		private static class PartialsEvaluator extends PartialDerivativesEvaluator {
			private PartialDerivativesEvaluator m_originalVelocity;
			private AxesEvaluator m_transformation;
			public PartialsEvaluator(IPartialDifferentiable subject, PartialDerivativesEvaluator originalVelocity, AxesEvaluator transformation, List<IPartialDifferentiable> independentVariables)
			{
				super(independentVariables, subject, originalVelocity.getIndependentVariables());
				m_originalVelocity = originalVelocity;
				m_transformation = transformation;
			}

			private PartialsEvaluator(PartialsEvaluator copyFrom, CopyContext context)
			{
				super(copyFrom, context);
				m_originalVelocity = copyFrom.m_originalVelocity;
				m_transformation = copyFrom.m_transformation;
				// The fields first hold the originals. updateEvaluatorReferences then swaps them
				// for their copies in this context.
				updateEvaluatorReferences(context);
			}
			public void updateEvaluatorReferences(CopyContext context)
			{
				m_originalVelocity = (PartialDerivativesEvaluator)context.updateReference(m_originalVelocity);
				m_transformation = (AxesEvaluator)context.updateReference(m_transformation);
			}
			public Object clone(CopyContext context)
			{
				return new PartialsEvaluator(this, context);
			}

			protected void dispose(boolean disposing) {
				if (disposing)
				{
					m_originalVelocity.dispose();
					m_transformation.dispose();
				}
			}
			public Matrix evaluatePartialsOfChildren(JulianDate date) {
				// Get the partials of the velocity with respect to the independent variables.
				Matrix velPartials = m_originalVelocity.evaluate(date);
				// Get the time varying transformation
				agi.foundation.coordinates.UnitQuaternion q = (agi.foundation.coordinates.UnitQuaternion)m_transformation.evaluate(date);
				
				// Use only the rotation to transform the components into the new frame
				return Matrix.multiply(new Matrix3By3(q), velPartials);
			}

			/** 
			 Gets whether this evaluator can safely be evaluated from multiple threads concurrently.
			*/
			public boolean getIsThreadSafe() {
				return m_originalVelocity.getIsThreadSafe() && m_transformation.getIsThreadSafe();
			}

			/** 
			 Whether the state or its children may change values over the span of time.
			*/
			public boolean getIsTimeVarying() {
				return m_originalVelocity.getIsTimeVarying() || m_transformation.getIsTimeVarying();
			}

			/** 
			 Determines whether the state is available at a particular time.
			*/
			public boolean isAvailable(JulianDate time) {
				return m_originalVelocity.isAvailable(time) && m_transformation.isAvailable(time);
			}

			/** 
			 Computes the time intervals in which the state is available.
			 
			 @param timeFilter A collection of time intervals.
			*/
			public TimeIntervalCollection getAvailabilityIntervals(TimeIntervalCollection timeFilter) {
				return m_originalVelocity.getAvailabilityIntervals(timeFilter).intersect(m_transformation.getAvailabilityIntervals(timeFilter));
			}
		}
	}

}
