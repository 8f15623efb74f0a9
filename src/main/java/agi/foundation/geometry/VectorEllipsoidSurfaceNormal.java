package agi.foundation.geometry;

import agi.foundation.EvaluatorGroup;
import agi.foundation.IEvaluator;
import agi.foundation.Motion1;
import agi.foundation.Motion2;
import agi.foundation.PropertyInvalidException;
import agi.foundation.compatibility.ArgumentNullException;
import agi.foundation.coordinates.Cartesian;
import agi.foundation.coordinates.UnitCartesian;
import agi.foundation.geometry.shapes.Ellipsoid;
import agi.foundation.infrastructure.CopyContext;
import agi.foundation.infrastructure.DependencyEnumerator;
import agi.foundation.infrastructure.HashCode;
import agi.foundation.time.JulianDate;

import javax.annotation.Nonnull;

/**
 * The outward unit normal of an ellipsoid at the surface point beneath (or above) a point, along
 * the geodetic normal.  The ellipsoid is centered at the origin of a reference frame and aligned
 * with its axes; the vector is expressed in the frame's axes.
 */
public class VectorEllipsoidSurfaceNormal extends Vector
{
    /**
     * Initializes a new instance.
     * @param ellipsoid The ellipsoid.
     * @param ellipsoidFrame The frame whose origin is the ellipsoid's center and whose axes are its principal axes.
     * @param point The point whose surface projection gives the normal.
     */
    public VectorEllipsoidSurfaceNormal(Ellipsoid ellipsoid, ReferenceFrame ellipsoidFrame, Point point)
    {
        m_ellipsoid = ellipsoid;
        m_ellipsoidFrame = ellipsoidFrame;
        m_point = point;
    }

    /**
     * Initializes a new instance as a copy of an existing instance.
     * @param existingInstance The existing instance to copy.
     * @param context A {@link CopyContext} that controls the depth of the copy.
     */
    protected VectorEllipsoidSurfaceNormal(@Nonnull VectorEllipsoidSurfaceNormal existingInstance, @Nonnull CopyContext context)
    {
        super(existingInstance, context);
        m_ellipsoid = existingInstance.m_ellipsoid;
        m_ellipsoidFrame = context.updateReference(existingInstance.m_ellipsoidFrame);
        m_point = context.updateReference(existingInstance.m_point);
    }

    @Override
    public Object clone(CopyContext context)
    {
        return new VectorEllipsoidSurfaceNormal(this, context);
    }

    @Override
    protected final boolean checkForSameDefinition(Vector other)
    {
        VectorEllipsoidSurfaceNormal o = other instanceof VectorEllipsoidSurfaceNormal ? (VectorEllipsoidSurfaceNormal) other : null;
        return o != null
               && areSameDefinition(m_ellipsoid, o.m_ellipsoid)
               && areSameDefinition(m_ellipsoidFrame, o.m_ellipsoidFrame)
               && areSameDefinition(m_point, o.m_point)
               && checkForSameDefinition(o);
    }

    /**
     * Checks whether another instance has the same definition as this one.  Subclasses with more
     * state override this.
     * @param other The other instance.
     * @return True if the two are defined identically; otherwise false.
     */
    protected boolean checkForSameDefinition(VectorEllipsoidSurfaceNormal other)
    {
        return other != null && other.getClass() == VectorEllipsoidSurfaceNormal.class;
    }

    @Override
    protected int computeCurrentDefinitionHashCode()
    {
        return HashCode.combine(VectorEllipsoidSurfaceNormal.class.hashCode(), super.computeCurrentDefinitionHashCode(),
                                getDefinitionHashCode(m_ellipsoid),
                                getDefinitionHashCode(m_ellipsoidFrame),
                                getDefinitionHashCode(m_point));
    }

    @Override
    public void enumerateDependencies(DependencyEnumerator enumerator)
    {
        super.enumerateDependencies(enumerator);
        enumerator.enumerate(m_ellipsoidFrame);
        enumerator.enumerate(m_point);
    }

    /**
     * Gets an evaluator for the surface normal, in the axes of the ellipsoid frame.
     * @param group The group in which to create the evaluator and its dependencies.
     * @return The evaluator.
     */
    @Override
    public VectorEvaluator getEvaluator(EvaluatorGroup group)
    {
        if (group == null)
        {
            throw new ArgumentNullException("group");
        }
        PropertyInvalidException.validateNonNull(m_ellipsoid, "Ellipsoid");
        PropertyInvalidException.validateNonNull(m_ellipsoidFrame, "EllipsoidFrame");
        PropertyInvalidException.validateNonNull(m_point, "Point");

        return group.createEvaluator(new EvaluatorGroup.Callback0<VectorEvaluator>(this, "createEvaluator", EvaluatorGroup.class)
        {
            @Override
            public VectorEvaluator invoke(EvaluatorGroup g)
            {
                return createEvaluator(g);
            }
        });
    }

    private VectorEvaluator createEvaluator(EvaluatorGroup group)
    {
        final Ellipsoid ellipsoid = m_ellipsoid;
        PointEvaluator point = GeometryTransformer.observePoint(m_point, m_ellipsoidFrame, group);
        return new FunctionVectorEvaluator(group, GeometryHelper.constantInterval(m_ellipsoidFrame.getAxes()),
                                           (IEvaluator[] e, JulianDate date, int order) ->
                                                   computeNormal(ellipsoid, ((PointEvaluator) e[0]).evaluate(date, order), order),
                                           point);
    }

    /** The unit normal at the projection of the position, and its derivatives. */
    static Motion1<Cartesian> computeNormal(Ellipsoid ellipsoid, Motion1<Cartesian> position, int order)
    {
        int n = Math.max(0, Math.min(order, position.getOrder()));
        Motion1<Cartesian> surface = ellipsoid.surfaceProjection(position, n);
        Motion2<UnitCartesian, Cartesian> normal = ellipsoid.surfaceNormalMotion(surface, n);
        int m = Math.min(n, normal.getOrder());
        Cartesian[] values = new Cartesian[m + 1];
        values[0] = Cartesian.toCartesian(normal.getValue());
        for (int i = 1; i <= m; i++)
        {
            values[i] = normal.getDerivative(i);
        }
        return new Motion1<Cartesian>(values);
    }

    private Ellipsoid m_ellipsoid;
    private ReferenceFrame m_ellipsoidFrame;
    private Point m_point;
}
