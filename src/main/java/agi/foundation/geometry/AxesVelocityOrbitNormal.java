package agi.foundation.geometry;

import agi.foundation.ComponentLibrary;
import agi.foundation.EvaluatorGroup;
import agi.foundation.PropertyInvalidException;
import agi.foundation.celestial.CentralBodiesFacet;
import agi.foundation.celestial.CentralBody;
import agi.foundation.compatibility.ArgumentNullException;
import agi.foundation.infrastructure.CopyContext;
import agi.foundation.infrastructure.DefinitionalObject;
import agi.foundation.infrastructure.DependencyEnumerator;
import agi.foundation.infrastructure.HashCode;

import javax.annotation.Nonnull;

/**
 * Axes aligned with a point's velocity in a central body's inertial frame and constrained by v ×
 * (r × v), which lies in the orbit plane perpendicular to the velocity. Example: r = (1, 0, 0) and
 * v = (0, 1, 0) give r × v = (0, 0, 1) and v × (r × v) = (1, 0, 0), the radial direction.
 */
public class AxesVelocityOrbitNormal extends Axes
{
    public AxesVelocityOrbitNormal()
    {
        // Leaves the reference point null; it must be set before getEvaluator, which rejects a
        // null point. The central body still defaults to Earth.
        this(null);
    }

    /**
     * Initializes a new instance of the {@link AxesVelocityOrbitNormal} class, using the Earth instance at <see cref="CentralBodiesFacet.getEarth()" /> as the default { @link CentralBody}.
     * @param referencePoint Reference {@link Point} from which to compute axes; its motion defines the orbit.
     */
    public AxesVelocityOrbitNormal(Point referencePoint)
    {
        // Earth is taken from the CentralBodiesFacet of the current context, so the default
        // depends on the context in effect at construction.
        this(referencePoint, CentralBodiesFacet.getFromContext().getEarth());
    }

    /**
     * Initializes a new instance of the {@link AxesVelocityOrbitNormal} class.
     * @param referencePoint Reference {@link Point} from which to compute axes; its motion defines the orbit.
     * @param centralBody Central body, whose center of mass is used in defining the orbit.
     */
    public AxesVelocityOrbitNormal(Point referencePoint, CentralBody centralBody)
    {
        // Throw if none of the ModelsFeature sharing this class's license are available
        ComponentLibrary.getModels().validateLicense();

        // Neither argument is checked here; nulls are caught only in getEvaluator.
        m_location = referencePoint;
        m_centralBody = centralBody;
    }

    protected AxesVelocityOrbitNormal(@Nonnull AxesVelocityOrbitNormal original, @Nonnull CopyContext context)
    {
        super(original, context);
        // Both references go through the copy context, so the clone refers to whatever instances
        // the context maps them to.
        m_location = context.updateReference(original.m_location);
        m_centralBody = context.updateReference(original.m_centralBody);
    }

    /**
     * Creates a new instance that is a clone of this instance.
     * @param context Helper class that will be used to resolve references to other <see cref="DefinitionalObject" /> instances when determining the instance to set by an assignment to a property of this object's clone.
     * @return An clone of this instance that is unfrozen (see <see cref="isFrozen()" />) and, if copyOptions is Default, has its own instances of referenced objects.
     */
    @Override
    public Object clone(CopyContext context)
    {
        return new AxesVelocityOrbitNormal(this, context);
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
        AxesVelocityOrbitNormal otherDefinitional = definitional instanceof AxesVelocityOrbitNormal?(AxesVelocityOrbitNormal)definitional:null;
        // Central body and reference point are compared by definition; the typed overload adds the
        // exact class check, so a subclass must override it to compare equal.
        return otherDefinitional != null
            && areSameDefinition(m_centralBody, otherDefinitional.m_centralBody)
            && areSameDefinition(m_location, otherDefinitional.m_location)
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
     * @see AxesVelocityOrbitNormal
     * @see Axes
     * @see Axes
     */
    protected boolean checkForSameDefinition(AxesVelocityOrbitNormal definitional)
    {
        return definitional != null
            && definitional.getClass() == AxesVelocityOrbitNormal.class;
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
        // Seeded with a type constant and combined from the same two fields that
        // checkForSameDefinition compares.
        return HashCode.combine(
            3246801,
            super.computeCurrentDefinitionHashCode(),
            DefinitionalObject.getDefinitionHashCode(m_centralBody),
            DefinitionalObject.getDefinitionHashCode(m_location));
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
        super.enumerateDependencies(enumerator);
        enumerator.enumerate(m_centralBody);
        enumerator.enumerate(m_location);
    }

    /**
     * Gets or sets the reference {@link Point} from which to compute axes, used to define the orbit.
     * @exception DefinitionalObjectFrozenException The instance is {@linkplain #freeze() frozen} and therefore may not be modified.
     */
    public final Point getReferencePoint()
    {
        return m_location;
    }

    public final void setReferencePoint(Point value)
    {
        throwIfFrozen();
        m_location = value;
    }

    private Point m_location;

    /**
     * Gets or sets the {@link CentralBody} whose center of mass is used for defining the orbit.
     * @exception DefinitionalObjectFrozenException The instance is {@linkplain #freeze() frozen} and therefore may not be modified.
     */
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

        // Both properties are validated up front because each is dereferenced in the vectors built
        // below.
        PropertyInvalidException.validateNonNull(getCentralBody(), "CentralBody");
        PropertyInvalidException.validateNonNull(getReferencePoint(), "ReferencePoint");

        // Velocity is taken in the central body's inertial frame, so the rotation of a body-fixed
        // frame does not enter the orbit.
        VectorVelocity vVelocity = new VectorVelocity(getReferencePoint(), getCentralBody().getInertialFrame());
        // Displacement from the central body's center of mass to the point.
        VectorTrueDisplacement vPosition = new VectorTrueDisplacement(getCentralBody().getCenterOfMassPoint(), getReferencePoint());

        // r × v, the specific angular momentum, normal to the orbit plane.
        VectorCrossProduct vMomentum = new VectorCrossProduct(vPosition, vVelocity);
        // v × (r × v) is perpendicular to both v and the orbit normal, so it lies in the orbit
        // plane. If r and v are parallel, both cross products are zero and the constraint has no
        // direction; that case is left to AxesAlignedConstrained.
        VectorCrossProduct vNormal = new VectorCrossProduct(vVelocity, vMomentum);

        // The vectors are rebuilt on every call and the evaluator is that of an
        // AxesAlignedConstrained, so this class has no evaluator type of its own; availability and
        // derivatives are whatever that evaluator provides.
        return new AxesAlignedConstrained(vVelocity, vNormal).getEvaluator(group);
    }
}
