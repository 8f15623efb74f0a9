package agi.foundation.geometry;

import agi.foundation.ComponentLibrary;
import agi.foundation.EvaluatorGroup;
import agi.foundation.Localization;
import agi.foundation.Motion1;
import agi.foundation.Motion2;
import agi.foundation.PropertyInvalidException;
import agi.foundation.compatibility.ArgumentNullException;
import agi.foundation.compatibility.Converter;
import agi.foundation.coordinates.AlignedConstrained;
import agi.foundation.coordinates.AxisIndicator;
import agi.foundation.coordinates.Cartesian;
import agi.foundation.coordinates.ElementaryRotation;
import agi.foundation.coordinates.UnitCartesian;
import agi.foundation.coordinates.UnitQuaternion;
import agi.foundation.infrastructure.CopyContext;
import agi.foundation.infrastructure.DefinitionalObject;
import agi.foundation.infrastructure.DependencyEnumerator;
import agi.foundation.infrastructure.HashCode;
import agi.foundation.time.JulianDate;
import agi.foundation.time.TimeIntervalCollection;
import agi.foundation.time.TimeIntervalCollection1;

import javax.annotation.Nonnull;

/**
 * An {@link Axes} oriented with respect to the local horizontal plane of a {@link Point},
 * using the position and velocity of that point observed in a {@link ReferenceFrame}.
 */
public class AxesVehicleVelocityLocalHorizontal extends Axes
{
    /**
     * Initializes a new instance of the {@link AxesVehicleVelocityLocalHorizontal} class.
     */
    public AxesVehicleVelocityLocalHorizontal()
    {
        // Throw if none of the ModelsFeature sharing this class's license are available
        ComponentLibrary.getModels().validateLicense();
    }

    /**
     * Initializes a new instance of the {@link AxesVehicleVelocityLocalHorizontal} class.
     * @param referenceFrame Reference frame in which the underlying <see cref="agi.foundation.geometry.AxesVehicleVelocityLocalHorizontal.Point" /> is defined.
     * @param point Base {@link Point} where the LVLH location will be computed.
     */
    public AxesVehicleVelocityLocalHorizontal(ReferenceFrame referenceFrame, Point point)
    {
        // Chains to the parameterless constructor so the license check runs before either field is
        // assigned.
        this();

        // Neither argument is checked here; a null frame or point is rejected only when
        // getEvaluator is called.
        m_referenceFrame = referenceFrame;
        m_point = point;
    }

    protected AxesVehicleVelocityLocalHorizontal(@Nonnull AxesVehicleVelocityLocalHorizontal original, @Nonnull CopyContext context)
    {
        super(original, context);
        // Frame and point go through the copy context, so the clone refers to whatever instances
        // the context maps them to.
        m_referenceFrame = context.updateReference(original.m_referenceFrame);
        m_point = context.updateReference(original.m_point);
    }

    /**
     * Creates a new instance that is a clone of this instance.
     * @param context Helper class that will be used to resolve references to other <see cref="DefinitionalObject" /> instances when determining the instance to set by an assignment to a property of this object's clone.
     * @return An clone of this instance that is unfrozen (see <see cref="isFrozen()" />) and, if copyOptions is Default, has its own instances of referenced objects.
     */
    @Override
    public Object clone(CopyContext context)
    {
        return new AxesVehicleVelocityLocalHorizontal(this, context);
    }

    /**
     * Returns whether this instance represents the same definition as a specified instance.
     * <p>
     *  Note that just because two instances are different, does not mean
     *  that they represent different definitions. Before concluding two instances represent
     *  different definitions, also compare them when the type of the more derived definitional
     *  class is ignored. (See {@link #stripOuterDerivedTypes()()} and {@link #stripAllDerivedTypes()()}.)
     *  If {@code checkDerivedTypes} is {@code false}, this method is essentially equivalent
     *  to applying {@link #stripAllDerivedTypes()()} to both this and {@code definitional},
     *  followed by {@link #equals(Object)()}.
     * </p>
     * <p>Note that if the definition of <em>this</em> (or any of its components) is based on an evaluation in terms of any frame,
     * and if that definition is not the same as <em>definitional</em> (or any of its components) only because they use different frames,
     * the two definitions will <em>not</em> be considered the same by this method.
     * Thus you should be careful about calling this method on objects whose definitions may be based on frame transformations, like {@link TransformedDirection},
     * {@link TransformedPolynomialCartesianPolarFormPosition}, {@link FixedOrientation}, etc.</p>
     * @param definitional Other instance.
     * @return true if other represents the same definition as this; otherwise, false.
     */
    protected final boolean checkForSameDefinition(Axes definitional)
    {
        // Any other Axes type, and null, becomes null here and so yields false below.
        AxesVehicleVelocityLocalHorizontal otherDefinitional = definitional instanceof AxesVehicleVelocityLocalHorizontal?(AxesVehicleVelocityLocalHorizontal)definitional:null;
        // Frame and point are compared by definition, not by identity; the typed overload then
        // adds the exact class check.
        return otherDefinitional != null
            && areSameDefinition(m_referenceFrame, otherDefinitional.m_referenceFrame)
            && areSameDefinition(m_point, otherDefinitional.m_point)
            && checkForSameDefinition(otherDefinitional);
    }

    /** 
     * Indicates whether the definition represented by this instance is encompassed by the
     * definition represented by <em>definitional</em>. This method only needs to be implemented
     * in non-sealed subclasses. If all classes in the hierarchy, except for {@link DefinitionalObject},
     * are sealed, this method is implemented in this method's declaring class and non-sealed
     * subclasses merely need to implement {@link #checkForSameDefinition(Axes)()},
     * which accepts one argument that is of the same type on which this method is declared.
     * For simplicity of use, implementers should also include an argument-less protected
     * virtual method that this method calls. This allows callers of the publicly accessible
     * {@link #stripOuterDerivedTypes()()} and {@link #stripAllDerivedTypes()()} methods to test for
     * the encompasses definition relationship without needing to match the desired type
     * with one of the versions of this non-virtual method.
     * @param definitional An instance of the indicated declaring type.
     * @return true if this instance's definition is encompassed by the definition represented by <em>definitional</em>; otherwise, false.
     * @pre definitional != null
     * @pre definitional.GetType().IsAssignableFrom(GetType())
     * @see Axes
     * @see AxesVehicleVelocityLocalHorizontal
     * @see Axes
     * @see Axes
     */
    protected boolean checkForSameDefinition(AxesVehicleVelocityLocalHorizontal definitional)
    {
        // Requires the exact class, so an instance of a subclass never matches here unless that
        // subclass overrides this method.
        return definitional != null
            && definitional.getClass() == AxesVehicleVelocityLocalHorizontal.class;
    }

    
    /**
     * Gets a hash code that reflects all properties in the definitional tree that GetHashCode considers by default.
     * Overriding derived types should override this method and call this instance method in their implementation, combining its result with their
     * contribution to the definitional hash code.
     * <p>
     * <em>CAUTION:</em> For both the result of this method and the {@link #getDefinitionHashCode()()} non-virtual method, no guarantees are
     * made about whether the result will or will not change at some point in the future for a given object. This method (and the {@link #getDefinitionHashCode()()}
     * method) are intended primarily for use within the implementation of {@link #equals(Object)()} for definitional objects as well as by other classes
     * providing similar type intimacy.
     * </p>
     * @return The hash code.
     */
    @Override
    protected int computeCurrentDefinitionHashCode()
    {
        // Combines the same two fields that checkForSameDefinition compares, so equal definitions
        // give equal hash codes; the constant seed keeps this type apart from other types with the
        // same fields.
        return HashCode.combine(
            -968792374,
            super.computeCurrentDefinitionHashCode(),
            DefinitionalObject.getDefinitionHashCode(m_referenceFrame),
            DefinitionalObject.getDefinitionHashCode(m_point));
    }

    /**
     * Causes this object to notify the enumerator of each object referenced by the instance, either directly through a public property or field or
     * indirectly through an internal data structure. Overriding derived classes should override this and call this base class method in their
     * implementation. For more information about this type, see <see cref="DefinitionalObject" /> Type.
     * @param enumerator An enumerator used to enumerate the objects referenced by this object.
     */
    @Override
    public void enumerateDependencies(DependencyEnumerator enumerator)
    {
        // Both references are reported so that a dependency walk reaches the frame and the point.
        super.enumerateDependencies(enumerator);
        enumerator.enumerate(m_referenceFrame);
        enumerator.enumerate(m_point);
    }

    /**
     * Gets or sets the reference frame.
     * @exception DefinitionalObjectFrozenException The instance is {@linkplain #freeze() frozen} and therefore may not be modified.
     */
    public final ReferenceFrame getReferenceFrame()
    {
        return m_referenceFrame;
    }

    public final void setReferenceFrame(ReferenceFrame value)
    {
        // Rejected once frozen; null is accepted here and caught only in getEvaluator.
        throwIfFrozen();
        m_referenceFrame = value;
    }

    private ReferenceFrame m_referenceFrame;

    /**
     * Gets or sets the base point where the LVLH location will be computed.
     * @exception DefinitionalObjectFrozenException The instance is {@linkplain #freeze() frozen} and therefore may not be modified.
     */
    public final Point getPoint()
    {
        return m_point;
    }

    public final void setPoint(Point value)
    {
        // Rejected once frozen; null is accepted here and caught only in getEvaluator.
        throwIfFrozen();
        m_point = value;
    }

    private Point m_point;

    /**
     * Creates an {@link AxesEvaluator} for these axes given an evaluator group.  The returned
     * AxesEvaluator should be able to provide rotations or angular velocity and acceleration
     * information to the given degree as requested. Evaluated rotations should give the relationship
     * between these axes and the <see cref="Axes.getDefinedInFrame()" /> axes. Evaluated angular velocities and accelerations should
     * be in the {@link Axes#getDefinedInFrame()} reference frame as seen from these axes (as are
     * evaluated angular velocities and accelerations in <see cref="Axes.evaluate(JulianDate, EvaluationDepth)" />
     * and similar methods). See also <see cref="ReferenceFrame.getEvaluator(EvaluatorGroup)" />, which has additional information
     * in its documentation about how to create evaluators.
     * @param group The evaluator group to which the created evaluator will be added. (See the {@link EvaluatorGroup} class overview for information about evaluator groups and how they can affect memory and performance.)
     * @return An evaluator for these axes.
     */
    @Override
    public AxesEvaluator getEvaluator(EvaluatorGroup group)
    {
        if (group == null)
        {
	        throw new ArgumentNullException("group");
        }

        // Both properties are checked before the group callback, so a missing point or frame fails
        // when the evaluator is requested rather than at the first evaluation.
        PropertyInvalidException.validateNonNull(getPoint(), "Point");
        PropertyInvalidException.validateNonNull(getReferenceFrame(), "ReferenceFrame");

        // Construction goes through the group callback rather than a direct call to
        // createEvaluator, so the group controls when the evaluator is built.
        return (AxesEvaluator)group.createEvaluator(new EvaluatorGroup.Callback0<AxesEvaluator>(this, "createEvaluator", new Class[] { EvaluatorGroup.class })
        {
            @Override
            public AxesEvaluator invoke(EvaluatorGroup group)
            {
                return createEvaluator(group);
            };
        });
    }

    @Nonnull
    private AxesEvaluator createEvaluator(@Nonnull EvaluatorGroup group)
    {
        // Observing the point in the configured frame makes its position and velocity, and
        // therefore these axes, relative to that frame.
        PointEvaluator pointEvaluator = GeometryTransformer.observePoint(getPoint(), getReferenceFrame(), group);
        return new Evaluator(group, pointEvaluator);
    }

    /**
     * Provides an evaluator for an <see cref="AxesVehicleVelocityLocalHorizontal" /> under particular evaluator groups.  <see cref="Axes.getEvaluator(EvaluatorGroup)" />
     * may return this type of evaluator to provide rotations or angular velocity, and acceleration information to the given degree as requested.
     * Evaluated rotations give the relationship between this element and the <see cref="Axes.getDefinedInFrame()" /> axes. Evaluated angular velocities and
     * accelerations are in the {@link Axes#getDefinedInFrame()} reference frame as seen from this element (as are evaluated angular velocities and
     * accelerations in <see cref="Axes.evaluate(JulianDate, EvaluationDepth)" /> and similar methods).
     */
    private static final class Evaluator extends AxesEvaluator
    {
        /**
         * Constructs an {@link Evaluator} for the specified instance, based on the given group of evaluators.
         * @param evaluatorGroup The evaluator group supplying any evaluators on which this one may depend, including the evaluator that will be returned by {@link #getCachingWrapper()()}.  (See the {@link EvaluatorGroup} class overview for information about evaluator groups and how they can affect memory and performance.)
         * @param pointEvaluator The point evaluator in the target {@link ReferenceFrame}.
         * @throws ArgumentNullException The pointEvaluator parameter is null .
         */
        public Evaluator(@Nonnull EvaluatorGroup evaluatorGroup, @Nonnull PointEvaluator pointEvaluator)
        {
            super(evaluatorGroup);

            // Java requires the super call first, so the argument check can only follow it.
            if (pointEvaluator == null)
            {
                throw new ArgumentNullException("pointEvaluator");
            }

            m_pointEvaluator = pointEvaluator;
        }

        private Evaluator(@Nonnull Evaluator original, @Nonnull CopyContext context)
        {
            super(original, context);
            // The field is copied as it is and then remapped through updateEvaluatorReferences,
            // the same path used for later reference updates.
            m_pointEvaluator = original.m_pointEvaluator;
            updateEvaluatorReferences(context);
        }

        /**
         * Allows derived types to update their evaluator references. This method will be called immediately after creation and
         * also during a copy operation, after the {@link #clone(CopyContext)()} method has been invoked.
         * In order to get the updated {@link PointEvaluator}, call the preferred method
         * of <see cref="CopyContext" />. If this method is not overriden, copying
         * an {@link Evaluator} is thread safe for that class and any derived types.
         */
        @Override
        public void updateEvaluatorReferences(CopyContext context)
        {
            m_pointEvaluator = context.updateReference(m_pointEvaluator);
        }

        /**
         * Implementers should return a deep copy of this evaluator. For instance, the following is a valid clone method implementation:
         * <pre><code language="C#">protected override Object clone(CopyContext context)
	        {
		        return new Evaluator(this, context);
	        }</code></pre>
         * @return A deep copy of the evaluator.
         */
        @Override
        public Object clone(CopyContext context)
        {
            return new Evaluator(this, context);
        }

        /**
         * Handles actual disposal of managed and unmanaged resources. By default, derived classes can override this method to conduct type-specific disposal like releasing any {@link IEvaluator}s that they may have been given in their constructors.
         * <p>
         * This method is guaranteed to only execute once. It will be invoked by the public <see cref="Resource.close()" /> method implemented in the base class.
         * </p>
         * @param disposing {@code true} if this method is being called from the {@link Resource#close()} method of the instance; {@code false} if this method is being called during the invocation of a covered instance's finalizer. This argument allows implementers to limit operations on disposable objects referenced by the instance to those that must be done during instance finalization, thus avoiding invalid operations on other disposable objects that have either already been disposed themselves or are in the process of being finalized themselves.
         */
        @Override
        protected void dispose(boolean disposing)
        {
            // The flag makes the point evaluator close at most once; on the finalizer path
            // (disposing false) it is left alone.
            if (!m_isDisposed && disposing)
            {
                m_isDisposed = true;
                m_pointEvaluator.close();
            }
        }

        @Override
        public TimeIntervalCollection getAvailabilityIntervals(TimeIntervalCollection output)
        {
            // Availability follows the point alone; a time can be available and still throw in
            // evaluate if the point's velocity there is exactly zero.
            return m_pointEvaluator.getAvailabilityIntervals(output);
        }

        @Override
        public boolean isAvailable(@Nonnull JulianDate date)
        {
            return m_pointEvaluator.isAvailable(date);
        }

        @Override
        public boolean getIsTimeVarying()
        {
            return m_pointEvaluator.getIsTimeVarying();
        }

        @Override
        public boolean getIsThreadSafe()
        {
            return m_pointEvaluator.getIsThreadSafe();
        }

        /**
         * Gets the intervals for which this evaluator is valid and the values of {@link #getDefinedIn()()}.
         */
        @Override
        public TimeIntervalCollection1<Axes> getDefinedInIntervals()
        {
            // The point is observed in a reference frame and these axes are defined in that
            // frame's axes, so each frame interval is mapped to its Axes.
            return m_pointEvaluator.getDefinedInIntervals().convertData(new Converter<ReferenceFrame, Axes>()
            {
                @Override
                public Axes invoke(ReferenceFrame item)
                {
                    return item.getAxes();
                }
            });
        }

        /**
         * Gets the rotation of this element with respect to its <see cref="Axes.getDefinedInFrame()" />
         * axes at this instance in time.
         * @param date Evaluation epoch.
         * @return The rotation of this element with respect to this instance's <see cref="Axes.getDefinedInFrame()" /> axes.
         */
        @Nonnull
        @Override
        public UnitQuaternion evaluate(@Nonnull JulianDate date)
        {
            // Order 1 asks for position and velocity, the least the orientation needs.
            Motion1<Cartesian> pointState = m_pointEvaluator.evaluate(date, 1);

            // The point may return fewer orders than requested; without velocity there is no
            // constraint direction.
            if (pointState.getOrder() < 1)
            {
                throw new IllegalStateException(Localization.getAxesVehicleVelocityLocalHorizontalRequiresPointWithVelocity());
            }

            Cartesian rPoint = pointState.getValue();
            Cartesian vPoint = pointState.get(1);

            // Only an exactly zero velocity is caught; a zero vector has no direction to constrain
            // with, while a tiny nonzero one passes.
            if (vPoint.getMagnitudeSquared() == 0)
            {
                throw new IllegalStateException(Localization.getAxesVehicleVelocityLocalHorizontalRequiresPointWithVelocity());
            }

            // Aligned with the position direction and constrained by the velocity direction.
            UnitQuaternion rotationNavigation = AlignedConstrained.getMotion(new UnitCartesian(rPoint), new UnitCartesian(vPoint));
            // The fixed -pi/2 rotation about the second axis left-multiplies the
            // aligned/constrained result; the derivative overload applies the same rotation, and
            // the two must stay identical.
            return new ElementaryRotation(AxisIndicator.SECOND, -Math.PI / 2.0).multiply(rotationNavigation);
        }

        /**
         * Gets the rotation of this element and its derivatives with respect to its <see cref="Axes.getDefinedInFrame()" />
         * axes at this instance in time.
         * @param date Evaluation epoch.
         * @param order Maximum order of derivatives to return.
         * @return The rotation of this element with respect to this instance's <see cref="Axes.getDefinedInFrame()" /> axes.
         */
        @Nonnull
        @Override
        public Motion2<UnitQuaternion, Cartesian> evaluate(@Nonnull JulianDate date, int order)
        {
            // One extra order is requested because each rotation derivative needs one more point
            // derivative: order 2 asks for 3, that is position, velocity, acceleration and jerk.
            Motion1<Cartesian> pointState = m_pointEvaluator.evaluate(date, order + 1);

            if (pointState.getOrder() < 1)
            {
                throw new IllegalStateException(Localization.getAxesVehicleVelocityLocalHorizontalRequiresPointWithVelocity());
            }

            Cartesian rPoint = pointState.getValue();
            Cartesian vPoint = pointState.get(1);

            if (vPoint.getMagnitudeSquared() == 0)
            {
                throw new IllegalStateException(Localization.getAxesVehicleVelocityLocalHorizontalRequiresPointWithVelocity());
            }

            Motion2<UnitQuaternion, Cartesian> rotationNavigation;
            Cartesian[] derivatives;
            // The full second order is built only when the point supplied jerk; otherwise a lower
            // branch is taken, so the result can hold fewer derivatives than requested.
            if (order >= 2 && pointState.getOrder() >= 3)
            {
                Cartesian aPoint = pointState.get(2);
                Cartesian jPoint = pointState.get(3);

                // The velocity motion is the position motion shifted by one, {r, v, a} against {v,
                // a, j}; both must have the same length.
                Motion1<Cartesian> rMotion = new Motion1<Cartesian>(new Cartesian[] { rPoint, vPoint, aPoint });
                Motion1<Cartesian> vMotion = new Motion1<Cartesian>(new Cartesian[] { vPoint, aPoint, jPoint });

                rotationNavigation = AlignedConstrained.getMotion(rMotion, vMotion, 2);
                derivatives = new Cartesian[] { rotationNavigation.getFirstDerivative(), rotationNavigation.getSecondDerivative() };
            }
            else if (order >= 1 && pointState.getOrder() >= 2)
            {
                // Reached for order 1, or for order 2 when the point stopped at acceleration.
                Cartesian aPoint = pointState.get(2);

                Motion1<Cartesian> rMotion = new Motion1<Cartesian>(new Cartesian[] { rPoint, vPoint });
                Motion1<Cartesian> vMotion = new Motion1<Cartesian>(new Cartesian[] { vPoint, aPoint });

                rotationNavigation = AlignedConstrained.getMotion(rMotion, vMotion, 1);
                derivatives = new Cartesian[] { rotationNavigation.getFirstDerivative() };
            }
            else
            {
                // Reached for order 0, or when the point supplied only velocity; the result then
                // carries no derivatives.
                Motion1<Cartesian> rMotion = new Motion1<Cartesian>(new Cartesian[] { rPoint });
                Motion1<Cartesian> vMotion = new Motion1<Cartesian>(new Cartesian[] { vPoint });

                rotationNavigation = AlignedConstrained.getMotion(rMotion, vMotion, 0);
                derivatives = new Cartesian[0];
            }

            ElementaryRotation angleAxis = new ElementaryRotation(AxisIndicator.SECOND, -Math.PI / 2.0);
            // Only the value is left-multiplied by the fixed rotation; the derivatives come from
            // rotationNavigation as they are, two, one or none depending on the branch.
            return new Motion2<UnitQuaternion, Cartesian>(angleAxis.multiply(rotationNavigation.getValue()), derivatives);
        }

        /**
         * Guards dispose so the point evaluator is closed once.
         */
        private boolean m_isDisposed;
        @Nonnull private PointEvaluator m_pointEvaluator;
    }
}
