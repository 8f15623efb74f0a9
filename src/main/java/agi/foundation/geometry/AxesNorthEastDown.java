package agi.foundation.geometry;

import agi.foundation.ComponentLibrary;
import agi.foundation.EvaluatorGroup;
import agi.foundation.Motion1;
import agi.foundation.Motion2;
import agi.foundation.PropertyInvalidException;
import agi.foundation.celestial.CentralBodiesFacet;
import agi.foundation.celestial.CentralBody;
import agi.foundation.compatibility.ArgumentNullException;
import agi.foundation.coordinates.AxisIndicator;
import agi.foundation.coordinates.Cartesian;
import agi.foundation.coordinates.ElementaryRotation;
import agi.foundation.coordinates.RotationalTransformation;
import agi.foundation.coordinates.UnitQuaternion;
import agi.foundation.geometry.shapes.Ellipsoid;
import agi.foundation.infrastructure.CopyContext;
import agi.foundation.infrastructure.DefinitionalObject;
import agi.foundation.infrastructure.DependencyEnumerator;
import agi.foundation.infrastructure.HashCode;

import javax.annotation.Nonnull;

public class AxesNorthEastDown extends Axes {
    /**
     * Initializes a new instance of the {@link AxesNorthEastDown} class based on Earth retrieved
     * from {@link agi.foundation.celestial.CentralBodiesFacet} and no reference point.
     */
    public AxesNorthEastDown() {
        // Only a central body is set here; getEvaluator throws until a reference point is
        // assigned.
        this(CentralBodiesFacet.getFromContext().getEarth(), null);
    }

    /**
     * Initializes a new instance of the AxesNorthEastDown class based on the specified central body and
     * reference point.
     *
     * @param centralBody The central body.
     * @param referencePoint The reference point.
     */
    public AxesNorthEastDown(final CentralBody centralBody, final Point referencePoint) {
        ComponentLibrary.getModels().validateLicense();

        this.m_centralBody = centralBody;
        this.m_referencePoint = referencePoint;
    }

    /**
     * Initializes a new instance of the {@link AxesNorthEastDown} class based on the specified original and copy context.
     * @param source The original instance to copy.
     * @param context The context used to copy.
     */
    protected AxesNorthEastDown(final @Nonnull AxesNorthEastDown source, final @Nonnull CopyContext context) {
        super(source, context);

        // Both references are remapped so a deep copy refers to copied objects where the context
        // holds them.
        this.m_centralBody = context.updateReference(source.m_centralBody);
        this.m_referencePoint = context.updateReference(source.m_referencePoint);
    }

    public Object clone(final CopyContext context) {
        return new AxesNorthEastDown(this, context);
    }

    /**
     * Definitions match only when the body and point match by definition and the other instance is
     * exactly this class.
     */
    @Override
    protected final boolean checkForSameDefinition(final Axes other) {
        final AxesNorthEastDown otherAxes = other instanceof AxesNorthEastDown ? (AxesNorthEastDown) other : null;
        return otherAxes != null
                && areSameDefinition(this.m_centralBody, otherAxes.m_centralBody)
                && areSameDefinition(this.m_referencePoint, otherAxes.m_referencePoint)
                && this.checkForSameDefinition(otherAxes);
    }

    /**
     * The exact-class test stops a subclass from matching this class unless it overrides this
     * method.
     */
    protected boolean checkForSameDefinition(final AxesNorthEastDown other) {
        return other != null && other.getClass() == AxesNorthEastDown.class;
    }

    @Override
    protected int computeCurrentDefinitionHashCode() {
        return HashCode.combine(
                -802418456,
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
     * Fixed frame to a north-east-down frame at the specified point.
     *
     * @param shape
     * The shape that defines the ellipsoid.
     *
     * @param fixedPosition
     * The position where the north-east-down frame
     * is located.
     *
     * @return
     * The rotation.
     */
    @Nonnull
    public static UnitQuaternion computeFixedToNorthEastDownRotation(final Ellipsoid shape, final @Nonnull Cartesian fixedPosition) {
        // A position with no derivatives yields only the rotation value, even though 0 derivatives
        // are requested.
        return computeFixedToNorthEastDownRotation(shape, new Motion1<Cartesian>(fixedPosition), 0).getValue();
    }

    /**
     * Computes a rotation transformation and its first N derivatives from the specified shape's
     * Fixed frame to a north-east-down frame at the specified point.
     *
     * @param shape
     * The shape that defines the ellipsoid.
     *
     * @param fixedPosition
     * The position where the north-east-down frame
     * is located.
     *
     * @param numberOfDerivatives
     * The number of derivatives to compute.
     *
     * @return
     * The rotation and its derivatives.
     */
    @SuppressWarnings("unchecked")
    @Nonnull
    public static Motion2<UnitQuaternion, Cartesian> computeFixedToNorthEastDownRotation(
            final Ellipsoid shape,
            final @Nonnull Motion1<Cartesian> fixedPosition,
            final int numberOfDerivatives) {
        // The up-east-north rotation caps numberOfDerivatives at the position motion's order, so
        // the result may hold fewer derivatives than asked for.
        final Motion2<UnitQuaternion, Cartesian> upEastNorth = AxesUpEastNorth.computeFixedToUpEastNorthRotation(shape, fixedPosition, numberOfDerivatives);

        // We need to rotate from an up-east-north into a north-east-down axes so we want to rotate by -PI/2 around the 2nd axis.
        // The down direction is in the opposite direction as up.
        return (Motion2<UnitQuaternion, Cartesian>) (Motion2<?, ?>) RotationalTransformation.compose(
                new ElementaryRotation(AxisIndicator.SECOND, -Math.PI / 2), upEastNorth, numberOfDerivatives);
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
        // ReferencePoint is validated before CentralBody, so when both are null the error names
        // ReferencePoint.
        if(context == null) throw new ArgumentNullException("group");
        PropertyInvalidException.validateNonNull(this.getReferencePoint(), "ReferencePoint");
        PropertyInvalidException.validateNonNull(this.getCentralBody(), "CentralBody");

        // The evaluator is built from the up-east-north axes plus the same fixed -PI/2 offset
        // about the second axis used by the static method, so both paths give the same
        // orientation.
        final Axes upEastNorth = new AxesUpEastNorth(this.m_centralBody, this.m_referencePoint);
        final ElementaryRotation fixedOffset = new ElementaryRotation(AxisIndicator.SECOND, -Math.PI / 2);

        final AxesEvaluator offsetEvaluator = new AxesFixedOffset(upEastNorth, new UnitQuaternion(fixedOffset)).getEvaluator(context);
        // When the underlying axes do not vary with time, the evaluator can be reduced to a
        // constant one.
        return offsetEvaluator.simplifyIfNotTimeVarying(context);
    }
}
