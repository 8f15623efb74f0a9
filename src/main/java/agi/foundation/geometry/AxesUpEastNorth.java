package agi.foundation.geometry;

import agi.foundation.EvaluatorGroup;
import agi.foundation.Motion1;
import agi.foundation.Motion2;
import agi.foundation.PropertyInvalidException;
import agi.foundation.celestial.CentralBodiesFacet;
import agi.foundation.celestial.CentralBody;
import agi.foundation.compatibility.ArgumentNullException;
import agi.foundation.compatibility.annotations.Internal;
import agi.foundation.coordinates.Cartesian;
import agi.foundation.coordinates.UnitCartesian;
import agi.foundation.coordinates.UnitQuaternion;
import agi.foundation.geometry.shapes.Ellipsoid;
import agi.foundation.infrastructure.CopyContext;
import agi.foundation.infrastructure.DefinitionalObject;
import agi.foundation.infrastructure.DependencyEnumerator;
import agi.foundation.infrastructure.HashCode;

import javax.annotation.Nonnull;

/**
 * Computes an axes that is defined by an up (normal to a {@link agi.foundation.geometry.shapes.Ellipsoid})
 * at a specific location on the ellipsoid's surface. The axes also has an east direction
 * and north direction. This axes is commonly used to define a topocentric axes
 * for an object positioned on the Earth's surface.
 * A topocentric coordinate system has its origin fixed at a location such as that of a radar station or
 * of a ground observer.
 */
@Deprecated
@Internal
public class AxesUpEastNorth extends Axes {
    /**
     * Initializes a new instance of the AxesUpEastNorth class based on Earth dynamically
     * retrieved from {@link agi.foundation.celestial.CentralBodiesFacet} and no reference point.
     */
    public AxesUpEastNorth() {
        // The reference point is left null; getEvaluator throws until one is set.
        this.m_centralBody = CentralBodiesFacet.getFromContext().getEarth();
    }

    /**
     * Initializes a new instance of the AxesUpEastNorth class based on the specified central body and
     * reference point.
     *
     * @param centralBody The central body.
     * @param referencePoint The reference point.
     */
    public AxesUpEastNorth(final CentralBody centralBody, final Point referencePoint) {
        // No null check is made here; null values are only rejected when an evaluator is
        // requested.
        this.m_centralBody = centralBody;
        this.m_referencePoint = referencePoint;
    }

    /**
     * Initializes a new instance of the {@link AxesUpEastNorth} class based on the specified original and copy context.
     * @param source The original instance to copy.
     * @param context The context used to copy.
     */
    protected AxesUpEastNorth(final @Nonnull AxesUpEastNorth source, final @Nonnull CopyContext context) {
        super(source, context);

        // The copy context remaps the body and point so the copy refers to the copied instances.
        this.m_centralBody = context.updateReference(source.m_centralBody);
        this.m_referencePoint = context.updateReference(source.m_referencePoint);
    }

    public Object clone(final CopyContext context) {
        return new AxesUpEastNorth(this, context);
    }

    @Override
    protected final boolean checkForSameDefinition(final Axes other) {
        final AxesUpEastNorth otherAxes = other instanceof AxesUpEastNorth ? (AxesUpEastNorth) other : null;
        return otherAxes != null
                && areSameDefinition(this.m_centralBody, otherAxes.m_centralBody)
                && areSameDefinition(this.m_referencePoint, otherAxes.m_referencePoint)
                && this.checkForSameDefinition(otherAxes);
    }

    /**
     * The exact-class test keeps subclasses from matching unless they override this.
     */
    protected boolean checkForSameDefinition(final AxesUpEastNorth other) {
        return other != null && other.getClass() == AxesUpEastNorth.class;
    }

    @Override
    protected int computeCurrentDefinitionHashCode() {
        return HashCode.combine(
                -685814500,
                super.computeCurrentDefinitionHashCode(),
                DefinitionalObject.getDefinitionHashCode(this.m_centralBody),
                DefinitionalObject.getDefinitionHashCode(this.m_referencePoint));
    }

    @Override
    public void enumerateDependencies(final DependencyEnumerator enumerator) {
        super.enumerateDependencies(enumerator);
        enumerator.enumerate(this.m_centralBody);
        enumerator.enumerate(this.m_referencePoint);
    }

    private CentralBody m_centralBody;

    /**
     * Gets the central body.
     *
     * @return
     * The central body.
     */
    public final CentralBody getCentralBody() {
        return this.m_centralBody;
    }

    /**
     * Sets the central body.
     *
     * @param value
     * The central body.
     */
    public final void setCentralBody(final CentralBody value) {
        this.throwIfFrozen();
        this.m_centralBody = value;
    }

    private Point m_referencePoint;

    /**
     * Gets the reference point.
     *
     * @return
     * The reference point.
     */
    public final Point getReferencePoint() {
        return this.m_referencePoint;
    }

    /**
     * Sets the reference point.
     *
     * @param value
     * The reference point.
     */
    public final void setReferencePoint(final Point value) {
        this.throwIfFrozen();
        this.m_referencePoint = value;
    }

    /**
     * Computes a rotation transformation from the specified shape's
     * Fixed frame to an up-east-north frame at the specified point.
     *
     * @param shape
     * The shape that defines the ellipsoid.
     *
     * @param fixedPosition
     * The position where the up-east-north frame
     * is located.
     *
     * @return
     * The rotation.
     */
    @Nonnull
    public static UnitQuaternion computeFixedToUpEastNorthRotation(final @Nonnull Ellipsoid shape, final @Nonnull Cartesian fixedPosition) {
        // The derivative order match the position order (i.e. 0)
        return computeFixedToUpEastNorthRotation(shape, new Motion1<Cartesian>(fixedPosition), 0).getValue();
    }

    /**
     * Computes a rotation transformation and its first N derivatives from the specified shape's
     * Fixed frame to an up-east-north frame at the specified point.
     *
     * @param shape
     * The shape that defines the ellipsoid.
     *
     * @param fixedPosition
     * The position where the up-east-north frame
     * is located.
     *
     * @param numberOfDerivatives
     * The number of derivatives to compute.
     *
     * @return
     * The rotation and its derivatives.
     */
    @Nonnull
    public static Motion2<UnitQuaternion, Cartesian> computeFixedToUpEastNorthRotation(
            final @Nonnull Ellipsoid shape,
            final @Nonnull Motion1<Cartesian> fixedPosition,
            int numberOfDerivatives) {
        // The shape is checked explicitly because it is used before any other argument.
        if (shape == null) {
            throw new ArgumentNullException("shape");
        }

        // No more derivatives than the given position motion provides.
        numberOfDerivatives = Math.min(numberOfDerivatives, fixedPosition.getOrder());

        // The position is first projected onto the ellipsoid surface and the normal is taken
        // there. Points above or below the surface therefore get the orientation of the surface
        // point beneath them.
        final Motion1<Cartesian> surfacePosition = shape.surfaceProjection(fixedPosition, numberOfDerivatives);
        final Motion2<UnitCartesian, Cartesian> surfaceNormal = shape.surfaceNormalMotion(surfacePosition, numberOfDerivatives);

        // The unit Z axis is constant through out the motion (i.e., zero derivatives).
        final Motion2<UnitCartesian, Cartesian> fixed = new Motion2<UnitCartesian, Cartesian>(UnitCartesian.getUnitZ(), Cartesian.getZero(), Cartesian.getZero());

        // The surface normal is the primary direction and the fixed Z axis is the constraint, with
        // derivatives limited to the clamped count.
        return AxesAlignedConstrained.computeTransformation(surfaceNormal, fixed, numberOfDerivatives);
    }

    /**
     * Gets an evaluator object that can compute the transformation for this transformation definition.
     *
     * @param context
     * The context.
     *
     * @return
     * The evaluator.
     */
    public AxesEvaluator getEvaluator(final EvaluatorGroup context) {
        if(context == null) throw new ArgumentNullException("group");
        PropertyInvalidException.validateNonNull(this.getReferencePoint(), "ReferencePoint");
        PropertyInvalidException.validateNonNull(this.getCentralBody(), "CentralBody");
        
        // Both vectors are expressed in the central body's fixed frame, matching the fixed-frame
        // rotation computed by the static method.
        final ReferenceFrame fixed = this.getCentralBody().getFixedFrame();

        final VectorEllipsoidSurfaceNormal eastVector = new VectorEllipsoidSurfaceNormal(this.getCentralBody().getShape(), fixed, this.getReferencePoint());
        final VectorFixed northVector = new VectorFixed(fixed.getAxes(), Cartesian.toCartesian(UnitCartesian.getUnitZ()));
        // The surface normal under the reference point is aligned and the fixed Z axis constrains
        // the rotation, as in computeFixedToUpEastNorthRotation.
        final AxesEvaluator vectorEvaluator = new AxesAlignedConstrained(eastVector, northVector).getEvaluator(context);
        return vectorEvaluator;
    }
}
