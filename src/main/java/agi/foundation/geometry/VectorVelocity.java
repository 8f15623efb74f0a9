package agi.foundation.geometry;

import agi.foundation.EvaluatorGroup;
import agi.foundation.PropertyInvalidException;
import agi.foundation.Motion1;
import agi.foundation.compatibility.ArgumentNullException;
import agi.foundation.coordinates.Cartesian;
import agi.foundation.infrastructure.CopyContext;
import agi.foundation.infrastructure.DependencyEnumerator;
import agi.foundation.infrastructure.HashCode;

import javax.annotation.Nonnull;

/**
 * The velocity of a point relative to a reference frame, in the frame axes.
 */
public class VectorVelocity extends Vector
{
    /**
     * Initializes a new instance with no properties set.
     */
    public VectorVelocity()
    {
    }

    /**
     * Initializes a new instance.
     * @param point The point.
     * @param referenceFrame The referenceFrame.
     */
    public VectorVelocity(Point point, ReferenceFrame referenceFrame)
    {
        m_point = point;
        m_referenceFrame = referenceFrame;
    }

    /**
     * Initializes a new instance as a copy of an existing instance.
     * @param existingInstance The existing instance to copy.
     * @param context A {@link CopyContext} that controls the depth of the copy.
     */
    protected VectorVelocity(@Nonnull VectorVelocity existingInstance, @Nonnull CopyContext context)
    {
        super(existingInstance, context);
        m_point = context.updateReference(existingInstance.m_point);
        m_referenceFrame = context.updateReference(existingInstance.m_referenceFrame);
    }

    @Override
    public Object clone(CopyContext context)
    {
        return new VectorVelocity(this, context);
    }

    @Override
    protected final boolean checkForSameDefinition(Vector other)
    {
        VectorVelocity o = other instanceof VectorVelocity ? (VectorVelocity) other : null;
        return o != null
               && areSameDefinition(m_point, o.m_point)
               && areSameDefinition(m_referenceFrame, o.m_referenceFrame)
               && checkForSameDefinition(o);
    }

    /**
     * Checks whether another instance has the same definition as this one.  Subclasses with more
     * state override this.
     * @param other The other instance.
     * @return True if the two are defined identically; otherwise false.
     */
    protected boolean checkForSameDefinition(VectorVelocity other)
    {
        return other != null && other.getClass() == VectorVelocity.class;
    }

    @Override
    protected int computeCurrentDefinitionHashCode()
    {
        return HashCode.combine(VectorVelocity.class.hashCode(), super.computeCurrentDefinitionHashCode(),
                                getDefinitionHashCode(m_point),
                                getDefinitionHashCode(m_referenceFrame));
    }

    @Override
    public void enumerateDependencies(DependencyEnumerator enumerator)
    {
        super.enumerateDependencies(enumerator);
        enumerator.enumerate(m_point);
        enumerator.enumerate(m_referenceFrame);
    }

    /**
     * Gets the point whose velocity is computed.
     * @return The point whose velocity is computed.
     */
    public final Point getPoint()
    {
        return m_point;
    }

    /**
     * Gets the reference frame in which the velocity is observed.
     * @return The reference frame in which the velocity is observed.
     */
    public final ReferenceFrame getReferenceFrame()
    {
        return m_referenceFrame;
    }

    /**
     * Gets an evaluator for this object.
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
        PropertyInvalidException.validateNonNull(m_point, "Point");
        PropertyInvalidException.validateNonNull(m_referenceFrame, "ReferenceFrame");

        PointEvaluator pointEvaluator = GeometryTransformer.observePoint(m_point, m_referenceFrame, group);
        return new FunctionVectorEvaluator(group, GeometryHelper.constantInterval(m_referenceFrame.getAxes()), (e, date, order) ->
        {
            Motion1<Cartesian> motion = ((PointEvaluator) e[0]).evaluate(date, order + 1);
            int n = Math.min(order, motion.getOrder() - 1);
            if (n < 0)
            {
                throw new IllegalStateException("The point does not provide a velocity.");
            }
            Cartesian[] values = new Cartesian[n + 1];
            for (int i = 0; i <= n; i++)
            {
                values[i] = motion.get(i + 1);
            }
            return new Motion1<Cartesian>(values);
        }, pointEvaluator);
    }

    private Point m_point;
    private ReferenceFrame m_referenceFrame;
}
