package agi.foundation.geometry;

import agi.foundation.EvaluatorGroup;
import agi.foundation.Motion2;
import agi.foundation.compatibility.ArgumentNullException;
import agi.foundation.compatibility.ObjectHelper;
import agi.foundation.compatibility.annotations.Internal;
import agi.foundation.coordinates.Cartesian;
import agi.foundation.coordinates.Matrix;
import agi.foundation.coordinates.Matrix3By3;
import agi.foundation.coordinates.UnitQuaternion;
import agi.foundation.infrastructure.CopyContext;
import agi.foundation.infrastructure.DefinitionalObject;
import agi.foundation.infrastructure.EvaluatorHelper;
import agi.foundation.infrastructure.HashCode;
import agi.foundation.numericalmethods.advanced.IPartialDifferentiable;
import agi.foundation.numericalmethods.advanced.PartialDerivativesEvaluator;
import agi.foundation.numericalmethods.advanced.PartialDerivativesSum;
import agi.foundation.time.JulianDate;
import agi.foundation.time.TimeIntervalCollection;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;

/**
 A vector velocity that can compute partial derivatives.
 */
@Internal
@Deprecated
public final class VectorVelocityWithPartials
    extends VectorVelocity
    implements IPartialDifferentiable
{
    /**
     Constructs an instance of VectorVelocityWithPartials.
     */
    public VectorVelocityWithPartials()
    {
    }

    /**
     Constructs an instance of VectorVelocityWithPartials.
     @param point The point whose velocity is observed.
     @param referenceFrame The reference frame in which the velocity is observed.
     */
    public VectorVelocityWithPartials(Point point, ReferenceFrame referenceFrame)
    {
        super(point, referenceFrame);
    }

    private VectorVelocityWithPartials(
        @Nonnull final VectorVelocityWithPartials source,
        @Nonnull final CopyContext context)
    {
        super(source, context);
    }

    /**
     Creates a deep copy of this instance.
     @param context Maintains a collection of copies where the key is the object being copied and
                    the value is the copy. This method should register the copy on completion
                    using $copyContext.RegisterCopy(this, copy).
     @return A new object that is a copy of this instance.
     @remarks The decision of how deeply to copy the fields (references) is at the discretion of
              the implementing class. If cloned, the field's Clone method should be used. If not
              cloned, it may be necessary to check the field to ensure it indeed has been copied.
     */
    @Override
    public Object clone(final CopyContext context)
    {
        // Cloning goes through the private copy constructor, which passes the copy context on to
        // the base class.
        return new VectorVelocityWithPartials(this, context);
    }

    @Override
    protected boolean checkForSameDefinition(final VectorVelocity other)
    {
        // This class adds no fields of its own, so matching the type is the only extra condition
        // for being the same definition.
        VectorVelocityWithPartials otherVel = other instanceof VectorVelocityWithPartials ? (VectorVelocityWithPartials)other : null;
        return otherVel != null;
    }

    @Override
    protected int computeCurrentDefinitionHashCode()
    {
        // The constant separates this type's hash from that of a plain VectorVelocity with the
        // same base definition.
        return HashCode.combine(-1850445136, super.computeCurrentDefinitionHashCode());
    }

    /**
     Gets the number of dimensions.
     @return The number of dimensions.
     @remarks An implementation should always return the same value. For example, it should never
              return 0.
     */
    public final int getDimension() { return 3; }

    /**
     Gets the partial derivatives of the object with respect to the independent variables.
     @param independentVariables The independent variables with respect to which to compute the
                                 partial derivatives.
     @param group The evaluator group to be used when creating any evaluator needed to compute the
                  partial derivatives.
     @return The partial derivative evaluator for the object with respect to the independent
             variables.
     @remarks The independent variables will all have the same $Evaluator.getIsTimeVarying
              property value that this object has. In other words, if this object is constant, all
              independent variables will be constant, and if this object is time-varying, the
              independent variables will all be time-varying. Likewise, all independent variables
              will have the same $Evaluator.getDesiresLowerDerivativeEvaluation value. An
              implementation may use that fact to improve performance.
     */
    public final PartialDerivativesEvaluator getPartialDerivativesEvaluator(final List<IPartialDifferentiable> independentVariables, final EvaluatorGroup group)
    {
        if (independentVariables == null)
        {
            throw new ArgumentNullException("independentVariables");
        }

        if (group == null)
        {
            throw new ArgumentNullException("group");
        }

        // The evaluator is created through the group instead of by calling createPartialEvaluator
        // directly, so the group handles its creation and dependencies.
        return (PartialDerivativesEvaluator)group.createEvaluator(new EvaluatorGroup.Callback1<PartialDerivativesEvaluator, List<IPartialDifferentiable>>(this, "createPartialEvaluator", EvaluatorGroup.class, List.class)
        {
            public PartialDerivativesEvaluator invoke(EvaluatorGroup arg1, List<IPartialDifferentiable> arg2)
            { return createPartialEvaluator(arg1, arg2); }
        }, independentVariables);
    }
        
    @Nonnull
    private PartialDerivativesEvaluator createPartialEvaluator(
        @Nonnull final EvaluatorGroup group,
        @Nonnull final List<IPartialDifferentiable> independentVariables)
    {
        PartialDerivativesSum total = null;
        {
            PartialDerivativesSum sum = new PartialDerivativesSum();
            {
                sum.setSubject(this);
            }
            total = sum; 
        }

        for (int i = 0; i < independentVariables.size(); i++)
        {
            // Don't create a dependency on ourself.
            if (!ObjectHelper.referenceEquals(independentVariables.get(i), this))
            {
                // Only independent variables that are themselves VectorVelocityWithPartials add
                // terms. Any other entry is skipped here and only appears as a column of the sum
                // evaluated below.
                VectorVelocityWithPartials otherVel = independentVariables.get(i) instanceof VectorVelocityWithPartials ? (VectorVelocityWithPartials)independentVariables.get(i) : null;
                if (otherVel != null && getPoint() instanceof IPartialDifferentiable)
                {
                    IPartialDifferentiable position = getPoint() instanceof IPartialDifferentiable ? (IPartialDifferentiable)getPoint() : null;
                    IPartialDifferentiable positionID = otherVel.getPoint() instanceof IPartialDifferentiable ? (IPartialDifferentiable)otherVel.getPoint() : null;
                    ArrayList<IPartialDifferentiable> posIDs = new ArrayList<IPartialDifferentiable>();
                    posIDs.add(positionID);
                    PartialDerivativesEvaluator posEvaluator = position.getPartialDerivativesEvaluator(posIDs, group);

                    // Only add the transformed terms when the position depends on the other velocity's point.
                    if (posEvaluator.getColumnDimension() != 0)
                    {
                        // The point, not its unwrapped form, is observed in the other velocity's
                        // frame. The position term then differentiates the wrapper that carries the
                        // partials.
                        Point unwrappedPoint = GeometryTransformer.Advanced.unwrap(getPoint());
                        PointInReferenceFrame posPointAtPositionVarFrame = new PointInReferenceFrame(getPoint(), otherVel.getReferenceFrame());
                        // Both terms share this axes object. The rotation and rotation rate they
                        // apply therefore describe the same relation between this frame's axes and
                        // the other velocity's frame.
                        AxesInPointsAxes posRotation = new AxesInPointsAxes(getReferenceFrame().getAxes(), posPointAtPositionVarFrame);
                        // The position term applies R times Wx to the position partials, and the
                        // velocity term applies R alone to the velocity partials. The sum holds
                        // both parts.
                        total.getPartialsToSum().add(new TransformedPartialPosTerm(posPointAtPositionVarFrame, posRotation));
                        total.getPartialsToSum().add(new TransformedPartialVelTerm(otherVel, posRotation));
                    }
                    // posEvaluator is only used to test its column count and is never used after
                    // this line. The group is told not to keep it as a dependency of the evaluator
                    // being built.
                    group.forgetDependency(posEvaluator);
                }
            }
        }

        // The sum is evaluated against the full independentVariables list, so its columns follow
        // that list in order. If no term was added, the sum holds only this instance as its
        // subject.
        return total.getPartialDerivativesEvaluator(independentVariables, group);
    }
        
    /**
     A transformed partial.

     */
    private static final class TransformedPartialPosTerm
        implements IPartialDifferentiable
    {
        /**
         Constructs an instance of TransformedPartialPosTerm.
         */
        public TransformedPartialPosTerm(final IPartialDifferentiable pointID, final Axes transformation)
        {
            m_pointID = pointID;
            m_transformation = transformation;
        }

        /**
         Gets a value indicating whether this instance and a specified object represent the same
         value.
         @param obj An object to compare to this instance.
         @return true if obj represents the same value as this instance; otherwise, false.
         @remarks The default implementation of this method tests for reference equality(See
                  $DefinitionalObject.isSameDefinition) and tests if both objects are the
                  same type and their $DefinitionHashCode values are the same. This method
                  should be overridden so that obj is compared by value.
         */
        public final boolean isSameDefinition(final Object obj)
        {
            if (ObjectHelper.referenceEquals(this, obj))
            {
                return true;
            }

            TransformedPartialPosTerm other = obj instanceof TransformedPartialPosTerm ? (TransformedPartialPosTerm)obj : null;
            // Two terms are the same definition only when both the point ID and the axes are the
            // same definition. Matching only one of them is not enough.
            return other != null && DefinitionalObject.areSameDefinition(m_pointID, other.m_pointID) && DefinitionalObject.areSameDefinition(m_transformation, other.m_transformation);
        }

        /**
         Gets a hash code (See $Object.getHashCode) for this instance. The hash code is
         computed based on value instead of reference as computed by $Object.getHashCode. Two
         instances for which $DefinitionalObject.isSameDefinition returns true will have the
         same hash code.
         @return A hash code for this instance, suitable for use in hashing algorithms and data
                 structures like a hash table.
         @remarks The default implementation of this property returns the same value as the
                  $Object.getHashCode property. This property should be overridden to return
                  a hash code based on the hash codes of the fields that characterize this instance.
         */
        public final int getDefinitionHashCode()
        {
            // A cached value of 0 means the hash has not been computed yet. If the combined hash
            // really is 0, it is recomputed on each call, with the same result. The fields are
            // only assigned in the constructor, so the cached value cannot go stale.
            if (m_definitionHashCodeWhenValid == 0)
            {
                // This seed differs by one from the seed in TransformedPartialVelTerm. A position
                // term and a velocity term built from the same ID and axes therefore hash
                // differently.
                int hash = HashCode.combine(1298374814, DefinitionalObject.getDefinitionHashCode(m_pointID)
                , DefinitionalObject.getDefinitionHashCode(m_transformation) );
                m_definitionHashCodeWhenValid = hash;
                return hash;
            }

            return m_definitionHashCodeWhenValid;
        }
        private int m_definitionHashCodeWhenValid;

        /**
         Gets the number of dimensions.
         @return The number of dimensions.
         @remarks An implementation should always return the same value. For example, it should never
                  return 0.
         */
        public final int getDimension() { return 3; }

        /**
         Gets the partial derivatives of the object with respect to the independent variables.
         @param independentVariables The independent variables with respect to which to compute the
                                     partial derivatives.
         @param group The evaluator group to be used when creating any evaluator needed to compute the
                      partial derivatives.
         @return The partial derivative evaluator for the object with respect to the independent
                 variables.
         @remarks The independent variables will all have the same $Evaluator.getIsTimeVarying
                  property value that this object has. In other words, if this object is constant, all
                  independent variables will be constant, and if this object is time-varying, the
                  independent variables will all be time-varying. Likewise, all independent variables
                  will have the same $Evaluator.getDesiresLowerDerivativeEvaluation value. An
                  implementation may use that fact to improve performance.
         */
        public final PartialDerivativesEvaluator getPartialDerivativesEvaluator(final List<IPartialDifferentiable> independentVariables, final EvaluatorGroup group)
        {
            if (independentVariables == null)
            {
                throw new ArgumentNullException("independentVariables");
            }

            if (group == null)
            {
                throw new ArgumentNullException("group");
            }

            // The evaluator is created through the group, as in the enclosing class.
            return (PartialDerivativesEvaluator)group.createEvaluator(new EvaluatorGroup.Callback1<PartialDerivativesEvaluator, List<IPartialDifferentiable>>(this, "createPartialEvaluator", EvaluatorGroup.class, List.class)
            {
                public PartialDerivativesEvaluator invoke(EvaluatorGroup arg1, List<IPartialDifferentiable> arg2)
                { return createPartialEvaluator(arg1, arg2); }
            }, independentVariables);
        }
        
        @Nonnull
        private PartialDerivativesEvaluator createPartialEvaluator(
            @Nonnull final EvaluatorGroup group,
            @Nonnull final List<IPartialDifferentiable> independentVariables)
        {
            // The point partials are computed over the full requested list. Their columns become
            // the child columns that PartialsEvaluator maps back to that list.
            PartialDerivativesEvaluator pointEvaluator = m_pointID.getPartialDerivativesEvaluator(independentVariables, group);
            AxesEvaluator transformationEvaluator = m_transformation.getEvaluator();

            return new PartialsEvaluator(
                group,
                this,
                pointEvaluator,
                transformationEvaluator,
                independentVariables);
        }
        
        private static final class PartialsEvaluator
            extends PartialDerivativesEvaluator
        {
            public PartialsEvaluator(
                    @Nonnull final EvaluatorGroup group,
                    @Nonnull final IPartialDifferentiable subject,
                    @Nonnull final PartialDerivativesEvaluator fPosition,
                    @Nonnull final AxesEvaluator fTransformation,
                    @Nonnull final List<IPartialDifferentiable> independentVariables)
            {
                // The child evaluator's own independent variables are passed alongside the
                // requested list. The matrix from evaluatePartialsOfChildren is laid out by the
                // child's columns, not by the requested list.
                super(group, independentVariables, subject, fPosition.getIndependentVariables());
                // The Nonnull annotation is not enforced at run time, so a null transformation
                // evaluator is rejected here, before any field is set.
                if (fTransformation == null)
                {
                    throw new ArgumentNullException("transformationEvaluator");
                }
                m_partialDerivativesEvaluator = fPosition;
                m_transformationEvaluator = fTransformation;
            }

            /**
             Constructs an instance of TransformedPartialPosTerm.PartialsEvaluator.
             */
            private PartialsEvaluator(@Nonnull final PartialsEvaluator source, @Nonnull final CopyContext context)
            {
                // The copy first shares the source's child evaluators. updateEvaluatorReferences
                // then swaps in any copies the context already holds.
                super(source, context);
                m_partialDerivativesEvaluator = source.m_partialDerivativesEvaluator;
                m_transformationEvaluator = source.m_transformationEvaluator;

                updateEvaluatorReferences(context);
            }

            /**
             Updates the evaluator references
             @param context The copy context
             */
            @Override
            public void updateEvaluatorReferences(final CopyContext context)
            {
                m_partialDerivativesEvaluator = context.updateReference(m_partialDerivativesEvaluator);
                m_transformationEvaluator = context.updateReference(m_transformationEvaluator);
            }

            /**
             Creates a deep copy of this instance.
             @param context Maintains a collection of copies where the key is the object being copied and
                            the value is the copy. This method should register the copy on completion
                            using $copyContext.RegisterCopy(this, copy).
             @return A new object that is a copy of this instance.
             @remarks The decision of how deeply to copy the fields (references) is at the discretion of
                      the implementing class. If cloned, the field's Clone method should be used. If not
                      cloned, it may be necessary to check the field to ensure it indeed has been copied.
             */
            @Override
            public Object clone(final CopyContext context)
            {
                return new TransformedPartialPosTerm.PartialsEvaluator(this, context);
            }

            @Override
            protected void dispose(final boolean disposing)
            {
                // This evaluator closes both child evaluators, so they must not be shared with an
                // owner that also closes them. Nothing is closed when disposing is false.
                if (disposing)
                {
                    m_partialDerivativesEvaluator.close();
                    m_transformationEvaluator.close();
                }
            }
            
            @Override
            public TimeIntervalCollection getAvailabilityIntervals(final TimeIntervalCollection requestedInterval)
            {
                // A time is available only where both the partials and the transformation
                // evaluators are available.
                return EvaluatorHelper.getAvailabilityIntervals(requestedInterval, m_partialDerivativesEvaluator, m_transformationEvaluator);
            }
            
            /**
             Checks to see if this evaluator can generate a value for the specified time.
             @param time The Julian date when a value is requested.
             @return true if a value for the specified time can be generated;
                     otherwise, false.
             */
            public boolean isAvailable(@Nonnull final JulianDate time)
            {
                return EvaluatorHelper.allEvaluatorsAreAvailable(time, m_partialDerivativesEvaluator, m_transformationEvaluator);
            }

            /**
             Gets a value that indicates whether the partial derivatives evaluator changes over time.
             @return true if this partial derivatives evaluator changes over time;
                     otherwise, false.
             */
            @Override
            public boolean getIsTimeVarying()
            {
                // The result changes over time if either child evaluator does.
                return EvaluatorHelper.anyEvaluatorIsTimeVarying(m_partialDerivativesEvaluator, m_transformationEvaluator);
            }
            
            /**
             Gets a value indicating whether the partial derivatives evaluator may be used from multiple
             threads.
             @return true if this partial derivatives evaluator may be used from multiple
                     threads simultaneously; otherwise, false.
             */
            public boolean getIsThreadSafe()
            {
                // The result is thread safe only when both child evaluators are thread safe.
                return EvaluatorHelper.allEvaluatorsAreThreadSafe(m_partialDerivativesEvaluator, m_transformationEvaluator);
            }

            /**
             Computes the partial derivative value at the specified Julian date.
             @param date The date for which to compute the value.
             @return The partial derivative value at the specified Julian date.
             */
            public Matrix evaluatePartialsOfChildren(@Nonnull final JulianDate date)
            {
                Matrix M2 = m_partialDerivativesEvaluator.evaluate(date);
                // Order 1 is requested so that the motion also carries the first derivative, which
                // is read below as the angular rate w. With order 0 there would be no rate to
                // build Wx from.
                Motion2 M1 = m_transformationEvaluator.evaluate(date, 1);
                // The rotation matrix is built from the orientation quaternion. The cast assumes
                // the motion's value is a UnitQuaternion.
                Matrix3By3 R = new Matrix3By3((UnitQuaternion)M1.getValue());
                Cartesian w = (Cartesian)M1.getFirstDerivative();

                // Taking the nine values row by row, Wx is the negative of the usual cross-product
                // matrix of w, so Wx times v equals v cross w. For example, with w = (0, 0, 1) and
                // v = (1, 0, 0), Wx times v is (0, -1, 0), while w cross v is (0, 1, 0).
                Matrix3By3 Wx = new Matrix3By3(0, w.getZ(), -w.getY(), -w.getZ(), 0, w.getX(), w.getY(), -w.getX(), 0);

                // R times Wx is 3 by 3 and M2 has one row per point component, so the result keeps
                // the 3 rows and the column count of M2. The order matters because matrix products
                // do not commute.
                return Matrix.multiply(Matrix3By3.multiply(R, Wx), M2);
            }
            
            @Nonnull private PartialDerivativesEvaluator m_partialDerivativesEvaluator;
            @Nonnull private AxesEvaluator m_transformationEvaluator;
        }
        
        private IPartialDifferentiable m_pointID;
        private Axes m_transformation;
    }

    /**
     A transformed partial.

     */
    private static final class TransformedPartialVelTerm
        implements IPartialDifferentiable
    {
        /**
         Constructs an instance of TransformedPartialVelTerm.
         */
        public TransformedPartialVelTerm(final IPartialDifferentiable velocityID, final Axes transformation)
        {
            m_velocityID = velocityID;
            m_transformation = transformation;
        }

        /**
         Gets a value indicating whether this instance and a specified object represent the same
         value.
         @param obj An object to compare to this instance.
         @return true if obj represents the same value as this instance; otherwise, false.
         @remarks The default implementation of this method tests for reference equality(See
                  $DefinitionalObject.isSameDefinition) and tests if both objects are the
                  same type and their $DefinitionHashCode values are the same. This method
                  should be overridden so that obj is compared by value.
         */
        public final boolean isSameDefinition(final Object obj)
        {
            if (ObjectHelper.referenceEquals(this, obj))
            {
                return true;
            }

            TransformedPartialVelTerm other = obj instanceof TransformedPartialVelTerm ? (TransformedPartialVelTerm)obj : null;
            // Both the velocity ID and the axes must match for two velocity terms to be the same
            // definition.
            return other != null && DefinitionalObject.areSameDefinition(m_velocityID, other.m_velocityID) && DefinitionalObject.areSameDefinition(m_transformation, other.m_transformation);
        }

        /**
         Gets a hash code (See $Object.getHashCode) for this instance. The hash code is
         computed based on value instead of reference as computed by $Object.getHashCode. Two
         instances for which $DefinitionalObject.isSameDefinition returns true will have the
         same hash code.
         @return A hash code for this instance, suitable for use in hashing algorithms and data
                 structures like a hash table.
         @remarks The default implementation of this property returns the same value as the
                  $Object.getHashCode property. This property should be overridden to return
                  a hash code based on the hash codes of the fields that characterize this instance.
         */
        public final int getDefinitionHashCode()
        {
            if (m_definitionHashCodeWhenValid == 0)
            {
                // This seed differs by one from the seed in TransformedPartialPosTerm, which keeps
                // the two term types apart when their ID and axes match.
                int hash = HashCode.combine(1298374815, DefinitionalObject.getDefinitionHashCode(m_velocityID)
                , DefinitionalObject.getDefinitionHashCode(m_transformation) );
                m_definitionHashCodeWhenValid = hash;
                return hash;
            }

            return m_definitionHashCodeWhenValid;
        }
        private int m_definitionHashCodeWhenValid;

        /**
         Gets the number of dimensions.
         @return The number of dimensions.
         @remarks An implementation should always return the same value. For example, it should never
                  return 0.
         */
        public final int getDimension() { return 3; }

        /**
         Gets the partial derivatives of the object with respect to the independent variables.
         @param independentVariables The independent variables with respect to which to compute the
                                     partial derivatives.
         @param group The evaluator group to be used when creating any evaluator needed to compute the
                      partial derivatives.
         @return The partial derivative evaluator for the object with respect to the independent
                 variables.
         @remarks The independent variables will all have the same $Evaluator.getIsTimeVarying
                  property value that this object has. In other words, if this object is constant, all
                  independent variables will be constant, and if this object is time-varying, the
                  independent variables will all be time-varying. Likewise, all independent variables
                  will have the same $Evaluator.getDesiresLowerDerivativeEvaluation value. An
                  implementation may use that fact to improve performance.
         */
        public final PartialDerivativesEvaluator getPartialDerivativesEvaluator(final List<IPartialDifferentiable> independentVariables, final EvaluatorGroup group)
        {
            return (PartialDerivativesEvaluator)group.createEvaluator(new EvaluatorGroup.Callback1<PartialDerivativesEvaluator, List<IPartialDifferentiable>>(this, "createPartialEvaluator", EvaluatorGroup.class, List.class)
            {
                public PartialDerivativesEvaluator invoke(EvaluatorGroup arg1, List<IPartialDifferentiable> arg2)
                { return createPartialEvaluator(arg1, arg2); }
            }, independentVariables);
        }
        
        @Nonnull
        private PartialDerivativesEvaluator createPartialEvaluator(
                @Nonnull final EvaluatorGroup group,
                @Nonnull final List<IPartialDifferentiable> independentVariables)
        {
            PartialDerivativesEvaluator velEvaluator = m_velocityID.getPartialDerivativesEvaluator(independentVariables, group);
            AxesEvaluator transformationEvaluator = m_transformation.getEvaluator();

            return new PartialsEvaluator(
                group,
                this,
                velEvaluator,
                transformationEvaluator,
                independentVariables);
        }
        
        private static final class PartialsEvaluator
            extends PartialDerivativesEvaluator
        {
            public PartialsEvaluator(
                    @Nonnull final EvaluatorGroup group,
                    @Nonnull final IPartialDifferentiable subject,
                    @Nonnull final PartialDerivativesEvaluator fVelocity,
                    @Nonnull final AxesEvaluator fTransformation,
                    @Nonnull final List<IPartialDifferentiable> independentVariables)
            {
                // As in the position term, the child evaluator's independent variables describe
                // the columns of the matrix returned by evaluatePartialsOfChildren.
                super(group, independentVariables, subject, fVelocity.getIndependentVariables());
                if (fTransformation == null)
                {
                    throw new ArgumentNullException("transformationEvaluator");
                }
                m_partialDerivativesEvaluator = fVelocity;
                m_transformationEvaluator = fTransformation;
            }

            /**
             Constructs an instance of TransformedPartialVelTerm.PartialsEvaluator.
             */
            private PartialsEvaluator(@Nonnull final PartialsEvaluator source, @Nonnull final CopyContext context)
            {
                // The same sharing-then-update order applies here as in the position term's copy
                // constructor.
                super(source, context);
                m_partialDerivativesEvaluator = source.m_partialDerivativesEvaluator;
                m_transformationEvaluator = source.m_transformationEvaluator;

                updateEvaluatorReferences(context);
            }

            /**
             Updates the evaluator references
             @param context The copy context
             */
            @Override
            public void updateEvaluatorReferences(final CopyContext context)
            {
                m_partialDerivativesEvaluator = context.updateReference(m_partialDerivativesEvaluator);
                m_transformationEvaluator = context.updateReference(m_transformationEvaluator);
            }

            /**
             Creates a deep copy of this instance.
             @param context Maintains a collection of copies where the key is the object being copied and
                            the value is the copy. This method should register the copy on completion
                            using $copyContext.RegisterCopy(this, copy).
             @return A new object that is a copy of this instance.
             @remarks The decision of how deeply to copy the fields (references) is at the discretion of
                      the implementing class. If cloned, the field's Clone method should be used. If not
                      cloned, it may be necessary to check the field to ensure it indeed has been copied.
             */
            @Override
            public Object clone(final CopyContext context)
            {
                return new TransformedPartialVelTerm.PartialsEvaluator(this, context);
            }

            @Override
            protected void dispose(final boolean disposing)
            {
                // The child evaluators are closed only when disposing is true, as in the position
                // term.
                if (disposing)
                {
                    m_partialDerivativesEvaluator.close();
                    m_transformationEvaluator.close();
                }
            }
            
            @Override
            public TimeIntervalCollection getAvailabilityIntervals(final TimeIntervalCollection requestedInterval)
            {
                return EvaluatorHelper.getAvailabilityIntervals(requestedInterval, m_partialDerivativesEvaluator, m_transformationEvaluator);
            }
            
            /**
             Checks to see if this evaluator can generate a value for the specified time.
             @param time The Julian date when a value is requested.
             @return true if a value for the specified time can be generated;
                     otherwise, false.
             */
            public boolean isAvailable(@Nonnull final JulianDate time)
            {
                return EvaluatorHelper.allEvaluatorsAreAvailable(time, m_partialDerivativesEvaluator, m_transformationEvaluator);
            }

            /**
             Gets a value that indicates whether the partial derivatives evaluator changes over time.
             @return true if this partial derivatives evaluator changes over time;
                     otherwise, false.
             */
            public boolean getIsTimeVarying()
            {
                return EvaluatorHelper.anyEvaluatorIsTimeVarying(m_partialDerivativesEvaluator, m_transformationEvaluator);
            }
            
            /**
             Gets a value indicating whether the partial derivatives evaluator may be used from multiple
             threads.
             @return true if this partial derivatives evaluator may be used from multiple
                     threads simultaneously; otherwise, false.
             */
            public boolean getIsThreadSafe()
            {
                return EvaluatorHelper.allEvaluatorsAreThreadSafe(m_partialDerivativesEvaluator, m_transformationEvaluator);
            }

            public Matrix evaluatePartialsOfChildren(@Nonnull final JulianDate date)
            {
                Matrix M2 = m_partialDerivativesEvaluator.evaluate(date);
                // Only the orientation is evaluated here, because the velocity term uses no
                // rotation rate.
                UnitQuaternion R = (UnitQuaternion)m_transformationEvaluator.evaluate(date);
                // The velocity term only rotates the child partials into this frame's axes. The
                // rate-dependent part of the transformation is carried by the position term, so no
                // Wx appears here.
                return Matrix.multiply(new Matrix3By3(R), M2);
            }
            
            @Nonnull private PartialDerivativesEvaluator m_partialDerivativesEvaluator;
            @Nonnull private AxesEvaluator m_transformationEvaluator;
        }
        
        private IPartialDifferentiable m_velocityID;
        private Axes m_transformation;
    }
}
