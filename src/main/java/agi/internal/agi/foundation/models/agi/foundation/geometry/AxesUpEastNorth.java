package agi.internal.agi.foundation.models.agi.foundation.geometry;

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
import agi.foundation.geometry.Axes;
import agi.foundation.geometry.AxesAlignedConstrained;
import agi.foundation.geometry.AxesEvaluator;
import agi.foundation.geometry.Point;
import agi.foundation.geometry.VectorEllipsoidSurfaceNormal;
import agi.foundation.geometry.VectorFixed;
import agi.foundation.geometry.shapes.Ellipsoid;
import agi.foundation.infrastructure.CopyContext;
import agi.foundation.infrastructure.DefinitionalObject;
import agi.foundation.infrastructure.DependencyEnumerator;
import agi.foundation.infrastructure.HashCode;

/**
 * Axes that depend on the up direction defined by an ellipsoid, the east direction defined by that same ellipsoid's surface and a reference point, and north the cross product of the other two directions.
 */
@Internal
public class AxesUpEastNorth extends Axes
{
    /**
     * Creates a default axes up east north instance.
     * <p>Central Body defaults to Earth's default instance from the context's CentralBodiesFacet.
     * <p>Note that the Reference Point does not have a default, so ReferencePoint
     * must be set to a proper point before this instance is used.
     */
    public AxesUpEastNorth()
    {
        super();
        // The reference point stays null here, and getEvaluator throws until setReferencePoint is
        // called.
        m_centralBody = ((CentralBodiesFacet) CentralBodiesFacet.getFromContext()).getEarth();
    }

    /**
     * Initializes a new instance of the {@link AxesUpEastNorth} class.
     * @param centralBody The CentralBody representing the ellipsoid. Cannot be null.
     * @param referencePoint The reference point.
     */
    public AxesUpEastNorth(CentralBody centralBody, Point referencePoint)
    {
        super();
        m_centralBody = centralBody;
        m_referencePoint = referencePoint;
    }

    /**
     * Clones the specified source.
     * @param source The source.
     * @param context The context.
     */
    protected AxesUpEastNorth(AxesUpEastNorth source, CopyContext context)
    {
        super(source, context);
        // The references are mapped through the copy context, so a copy made alongside its central
        // body or point refers to those copies.
        m_centralBody = (CentralBody) context.updateReference(source.m_centralBody);
        m_referencePoint = (Point) context.updateReference(source.m_referencePoint);
    }

    /**
     * Clones this instance.
     * @param context The context.
     * @return A copy of this instance.
     */
    @Override
	public Object clone(CopyContext context)
    {
        return new AxesUpEastNorth(this, context);
    }

	protected final boolean checkForSameDefinition(Axes value)
    {
        AxesUpEastNorth other = value instanceof AxesUpEastNorth ? (AxesUpEastNorth) value : null;
        // The central body and the reference point must both match. The last call resolves to the
        // AxesUpEastNorth overload, so subclasses can add their own checks there.
        boolean result = (other != null) &&
                DefinitionalObject.areSameDefinition(m_centralBody, other.m_centralBody) &&
            DefinitionalObject.areSameDefinition(m_referencePoint, other.m_referencePoint) &&
            checkForSameDefinition(other);
        return result;
    }

    /**
     * Returns an indication of whether a given instance of this axes' definition is identical to this axes' definition.
     * @param value An axes definition to compare to this axes' definition.
     * @return {@code true} if <b>value</b> and this axes' definition are identical; otherwise, {@code false}.
     */
    protected boolean checkForSameDefinition(AxesUpEastNorth value)
    {
        // An exact class match keeps a subclass instance from comparing equal to a plain
        // AxesUpEastNorth.
        return (value != null) && (AxesUpEastNorth.class == value.getClass());
    }

    /**
     * Computes the current definition's hash code.
     * @return The definition's hash code.
     */
    @Override
	protected int computeCurrentDefinitionHashCode()
    {
        // The same two members that checkForSameDefinition compares are hashed here. Keep the two
        // methods in step so that equal definitions always give equal hashes.
        int hashCode = HashCode.combine(-685814500, super.computeCurrentDefinitionHashCode(),
            DefinitionalObject.getDefinitionHashCode(m_centralBody),
            DefinitionalObject.getDefinitionHashCode(m_referencePoint));
        return hashCode;
    }

    /**
     * Determines which objects this object depends on.  If an object's evaluator will be used
     * to evaluate another instance, it must enumerate all dependencies of that other instance
     * on the object's evaluator and on all objects found through the enumeration.  This method
     * is used internally and should generally not be needed by a typical application.
     * This method should be overridden by derived classes to enumerate any nested objects of
     * the derived class.
     * Derived classes must call this base implementation when overridden in order to ensure
     * that all objects are recursively enumerated.
     * @param enumerator A callback interface to be invoked for each object this object depends on.
     */
    @Override
	public void enumerateDependencies(DependencyEnumerator enumerator)
    {
        // The base call comes first so that inherited dependencies are enumerated too.
        super.enumerateDependencies(enumerator);

        enumerator.enumerate(m_centralBody);
        enumerator.enumerate(m_referencePoint);
    }

    /**
     * Gets the central body representing the central body for this Up East North definition.
     * @return The central body.
     * @see #setCentralBody
     */
    public final CentralBody getCentralBody()
    {
        return m_centralBody;
    }
    /**
     * Sets the central body representing the central body for this Up East North definition.
     * @param value The value.
     * @see #getCentralBody
     */
    public final void setCentralBody(CentralBody value)
    {
        throwIfFrozen();
        m_centralBody = value;
    }
    private CentralBody m_centralBody;

    /**
     * Gets the reference point to use to compute surface normal.
     * @return reference point.
     * @see #setReferencePoint
     */
    public final Point getReferencePoint()
    {
        return m_referencePoint;
    }
    /**
     * Sets the reference point to use to compute surface normal.
     * @param value The value.
     * @see #getReferencePoint
     */
    public final void setReferencePoint(Point value)
    {
        throwIfFrozen();
        m_referencePoint = value;
    }
    private Point m_referencePoint;

    /**
     * Returns the rotation at a given point from the ellipsoid's fixed frame to the local up-east-north frame.
     * @param ellipsoid The ellipsoid around which the up East North definition lies.
     * @param point The point at which the up East North definition is aligned.
     * @return The rotation.
     */
    public static UnitQuaternion computeFixedToUpEastNorthRotation(Ellipsoid ellipsoid, Cartesian point)
    {
        // The point is wrapped as a motion with no derivatives, so this asks for order 0 and
        // returns only the value.
        return computeFixedToUpEastNorthRotation(ellipsoid, new Motion1<Cartesian>(new Cartesian[]{point}), 0).getValue();
    }

    /**
     * Returns the rotation at a given point from the ellipsoid's fixed frame to the local up-east-north frame.
     * @param ellipsoid The ellipsoid around which the up East North definition lies.
     * @param point The position and its derivatives.
     * @param order How many derivatives to calculate, limited by the order of <b>point</b>.
     * @return The rotation and its derivatives.
     */
    public static Motion2<UnitQuaternion, Cartesian> computeFixedToUpEastNorthRotation(Ellipsoid ellipsoid, final Motion1<Cartesian> point, int order)
    {
        // The order is capped by the derivatives the point actually carries. For example, order 2
        // with a point of order 0 gives order 0.
        order = Math.min(order, point.getOrder());
        // Up is the surface normal at the point's projection onto the ellipsoid, and east is
        // constrained by the fixed Z axis. The fixed Z axis is given zero first and second
        // derivatives because it does not move in the fixed frame.
        return AxesAlignedConstrained.computeTransformation(ellipsoid.surfaceNormalMotion(ellipsoid.surfaceProjection(point, order), order),
            (Motion2<UnitCartesian, Cartesian>) new Motion2<UnitCartesian, Cartesian>(UnitCartesian.getUnitZ(), new Cartesian[]{Cartesian.getZero(), Cartesian.getZero()}), order);
    }

    /**
     * Gets an evaluator providing data on these axes.
     * @param group The evaluator group.
     * @return The evaluator.
     */
	public AxesEvaluator getEvaluator(EvaluatorGroup group)
    {
        // The group is checked first, then the reference point, then the central body. The first
        // null found decides which exception is thrown.
        if (group == null)
        {
            throw new ArgumentNullException("group");
        }
        if (m_referencePoint == null)
        {
            throw new PropertyInvalidException("ReferencePoint", PropertyInvalidException.PropertyCannotBeNull);
        }
        if (m_centralBody == null)
        {
            throw new PropertyInvalidException("CentralBody", PropertyInvalidException.PropertyCannotBeNull);
        }

        // The surface normal is computed in the central body's fixed frame at the reference point.
        // This direction is the primary, or up, axis.
        VectorEllipsoidSurfaceNormal primary = new VectorEllipsoidSurfaceNormal(((CentralBody) m_centralBody).getShape(), ((CentralBody) m_centralBody).getFixedFrame(), m_referencePoint);
        // The body's fixed Z axis, expressed in its fixed axes, is the secondary constraint that
        // fixes east and north about up.
        VectorFixed secondary = new VectorFixed(((CentralBody) m_centralBody).getFixedFrame().getAxes(),
            Cartesian.toCartesian(UnitCartesian.getUnitZ()));
        // The evaluator is built from fresh objects on every call, so later setter changes take
        // effect the next time it is requested.
        AxesAlignedConstrained alignedConstrained = new AxesAlignedConstrained(primary, secondary);
        return (AxesEvaluator) alignedConstrained.getEvaluator(group);
    }
}
