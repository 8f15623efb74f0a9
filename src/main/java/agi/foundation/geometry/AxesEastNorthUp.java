package agi.foundation.geometry;

import agi.foundation.ComponentLibrary;
import agi.foundation.EvaluatorGroup;
import agi.foundation.Motion1;
import agi.foundation.Motion2;
import agi.foundation.PropertyInvalidException;
import agi.foundation.celestial.CentralBodiesFacet;
import agi.foundation.celestial.CentralBody;
import agi.foundation.compatibility.ArgumentNullException;
import agi.foundation.compatibility.ObjectHelper;
import agi.foundation.coordinates.AngleAxisRotation;
import agi.foundation.coordinates.Cartesian;
import agi.foundation.coordinates.RotationalTransformation;
import agi.foundation.coordinates.UnitCartesian;
import agi.foundation.coordinates.UnitQuaternion;
import agi.foundation.geometry.shapes.Ellipsoid;
import agi.foundation.infrastructure.CopyContext;
import agi.foundation.infrastructure.DefinitionalObject;
import agi.foundation.infrastructure.DependencyEnumerator;
import agi.foundation.infrastructure.HashCode;

import javax.annotation.Nonnull;

/**
 * The ENU axes are defined with respect to a BodyFixed reference frame. The X-Axis is the "East" vector, the Y-Axis is
 * the "North" vector, and the Z-Axis is the "Up" vector.
 */
public class AxesEastNorthUp extends Axes
{
    private Point m_referencePoint;
    private CentralBody m_centralBody;

    /**
     * Initializes a new instance of the {@code AxesEastNorthUp} class.
     */
    public AxesEastNorthUp()
    {
        // The reference point starts null, and getEvaluator rejects it until one is set.
        this(CentralBodiesFacet.getFromContext().getEarth(), null);
    }

    /**
     * Initializes a new instance of the {@code AxesEastNorthUp} class.
     * 
     * @param centralBody
     *            the central body for the frame.
     * @param relativeTo
     *            the point on the central body to compute the local frame. The vector
     *            between the origin and the {@code relativeTo} point define the axes' local Z vector.
     */
    public AxesEastNorthUp(CentralBody centralBody, Point relativeTo)
    {
        ComponentLibrary.getModels().validateLicense();
        m_centralBody = centralBody;
        m_referencePoint = relativeTo;
    }

    /**
     * Both references are remapped through the context so a deep copy points at the copied body
     * and point.
     */
    protected AxesEastNorthUp(@Nonnull AxesEastNorthUp existingInstance, @Nonnull CopyContext context)
    {
        super(existingInstance, context);
        m_centralBody = context.updateReference(existingInstance.m_centralBody);
        m_referencePoint = context.updateReference(existingInstance.m_referencePoint);
    }

    @Override
    public Object clone(CopyContext context)
    {
        return new AxesEastNorthUp(this, context);
    }

    @Override
    protected final boolean checkForSameDefinition(Axes definedBy)
    {
        AxesEastNorthUp other = definedBy instanceof AxesEastNorthUp ? (AxesEastNorthUp) definedBy : null;
        // Compares both defining members, then the exact-class overload; a subclass with extra
        // state must override that overload.
        return other != null
               && areSameDefinition(m_centralBody, other.m_centralBody)
               && areSameDefinition(m_referencePoint, other.m_referencePoint)
               && checkForSameDefinition(other);
    }

    protected boolean checkForSameDefinition(AxesEastNorthUp definedBy)
    {
        return definedBy != null && definedBy.getClass() == AxesEastNorthUp.class;
    }

    @Override
    protected int computeCurrentDefinitionHashCode()
    {
        return HashCode.combine(
                758247708,
                super.computeCurrentDefinitionHashCode(),
                DefinitionalObject.getDefinitionHashCode(m_centralBody),
                DefinitionalObject.getDefinitionHashCode(m_referencePoint));
    }

    @Override
    public void enumerateDependencies(DependencyEnumerator enumerator)
    {
        super.enumerateDependencies(enumerator);
        enumerator.enumerate(m_centralBody);
        enumerator.enumerate(m_referencePoint);
    }

    /**
     * Gets or sets the central body for these axes.
     * 
     * @return the central body.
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

    /**
     * Gets or sets the point on the central body to compute the local frame. The vector between the
     * origin and the {@code relativeTo} point defines the axes' local Z vector.
     * 
     * @return the reference point.
     */
    public final Point getReferencePoint()
    {
        return m_referencePoint;
    }

    public final void setReferencePoint(Point value)
    {
        throwIfFrozen();
        m_referencePoint = value;
    }

    /**
     * Computes the rotation from the central body's fixed frame to the ENU axes at the given position for the given
     * ellipsoid.
     * 
     * @param ellipsoid
     *            the ellipsoid for which to compute the tangent plane.
     * @param relativePosition
     *            the position relative to the central body in fixed frame coordinates.
     * @return The rotation from the central body fixed frame to the
     *         ENU axes at the specified position.
     */
    @Nonnull
    public static UnitQuaternion computeFixedToEastNorthUpRotation(Ellipsoid ellipsoid,
                                                                   @Nonnull Cartesian relativePosition)
    {
        // Wraps the position as a motion with no derivatives, asks for order 0, and returns only
        // the value.
        return computeFixedToEastNorthUpRotation(ellipsoid, new Motion1<Cartesian>(relativePosition), 0).getValue();
    }

    /**
     * Computes the rotation from the central body's fixed frame to the ENU axes at the given position for the given
     * ellipsoid.
     * 
     * @param ellipsoid
     *            the ellipsoid for which to compute the tangent plane.
     * @param relativePositionAndDerivatives
     *            the position relative to the central body
     *            and its derivatives in fixed frame coordinates.
     * @param derivativeOrder
     *            the order of the derivatives for which to compute values.
     * @return The rotation from the central body fixed frame to the
     *         ENU axes at the specified position.
     */
    @Nonnull
    public static Motion2<UnitQuaternion, Cartesian> computeFixedToEastNorthUpRotation(Ellipsoid ellipsoid,
                                                                                       @Nonnull Motion1<Cartesian> relativePositionAndDerivatives,
                                                                                       int derivativeOrder)
    {
        // Builds the Up-East-North rotation first; the 120° turn below reorders its axes.
        Motion2<UnitQuaternion, Cartesian> rotation =
                AxesUpEastNorth.computeFixedToUpEastNorthRotation(ellipsoid, relativePositionAndDerivatives,
                                                                  derivativeOrder);

        // 2.0943951023931953 rad is 2π/3, or 120°. A 120° turn about (1, 1, 1) cyclically permutes
        // the three axes, turning Up-East-North into East-North-Up. getEvaluator applies the same
        // angle and axis, so the two must stay identical.
        AngleAxisRotation final120Rotation = new AngleAxisRotation(2.0943951023931953, new UnitCartesian(1, 1, 1));
        return RotationalTransformation.compose(final120Rotation, rotation, derivativeOrder);
    }

    /**
     * Returns an AxesEvaluator based on a specified EvaluatorGroup.
     * 
     * @param group
     *            The EvaluatorGroup to use for sharing and caching data among evaluators.
     * @return An AxesEvaluator.
     */
    @Override
    public AxesEvaluator getEvaluator(EvaluatorGroup group)
    {
        if (group == null)
        {
            throw new ArgumentNullException("group");
        }
        // Checked when the evaluator is created, not in the constructor or setters.
        PropertyInvalidException.validateNonNull(getReferencePoint(), "ReferencePoint");
        PropertyInvalidException.validateNonNull(getCentralBody(), "CentralBody");

        // The ENU evaluator is the Up-East-North axes with the fixed 120° offset applied on top.
        AxesUpEastNorth upEastNorth = new AxesUpEastNorth(this.getCentralBody(), this.getReferencePoint());

        AngleAxisRotation final120Rotation = new AngleAxisRotation(2.0943951023931953, new UnitCartesian(1, 1, 1));

        AxesFixedOffset enuAxesOffset = new AxesFixedOffset(upEastNorth, new UnitQuaternion(final120Rotation));

        AxesEvaluator evaluator = enuAxesOffset.getEvaluator(group);

        // Simplifying may return a different evaluator; in that case the original is closed so it
        // is not left open. When the same evaluator comes back it must not be closed, since it is
        // the one returned.
        AxesEvaluator simplifiedEvaluator = evaluator.simplifyIfNotTimeVarying(group);
        // Close the unused evaluator if there is any.
        if (!ObjectHelper.referenceEquals(evaluator, simplifiedEvaluator))
        {
            evaluator.close();
        }
        return simplifiedEvaluator;
    }
}
