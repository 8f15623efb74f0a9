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
 * A point at a fixed offset from the origin of a reference frame, fixed in its axes.
 */
public class PointFixedOffset extends Point
{
    /**
     * Initializes a new instance.
     * @param referenceFrame The referenceFrame.
     * @param offset The offset.
     */
    public PointFixedOffset(ReferenceFrame referenceFrame, Cartesian offset)
    {
        m_referenceFrame = referenceFrame;
        m_offset = offset;
    }

    /**
     * Initializes a new instance as a copy of an existing instance.
     * @param existingInstance The existing instance to copy.
     * @param context A {@link CopyContext} that controls the depth of the copy.
     */
    protected PointFixedOffset(@Nonnull PointFixedOffset existingInstance, @Nonnull CopyContext context)
    {
        super(existingInstance, context);
        m_referenceFrame = context.updateReference(existingInstance.m_referenceFrame);
        m_offset = existingInstance.m_offset;
    }

    @Override
    public Object clone(CopyContext context)
    {
        return new PointFixedOffset(this, context);
    }

    @Override
    protected final boolean checkForSameDefinition(Point other)
    {
        PointFixedOffset o = other instanceof PointFixedOffset ? (PointFixedOffset) other : null;
        return o != null
               && areSameDefinition(m_referenceFrame, o.m_referenceFrame)
               && areSameDefinition(m_offset, o.m_offset)
               && checkForSameDefinition(o);
    }

    /**
     * Checks whether another instance has the same definition as this one.  Subclasses with more
     * state override this.
     * @param other The other instance.
     * @return True if the two are defined identically; otherwise false.
     */
    protected boolean checkForSameDefinition(PointFixedOffset other)
    {
        return other != null && other.getClass() == PointFixedOffset.class;
    }

    @Override
    protected int computeCurrentDefinitionHashCode()
    {
        return HashCode.combine(PointFixedOffset.class.hashCode(), super.computeCurrentDefinitionHashCode(),
                                getDefinitionHashCode(m_referenceFrame),
                                getDefinitionHashCode(m_offset));
    }

    @Override
    public void enumerateDependencies(DependencyEnumerator enumerator)
    {
        super.enumerateDependencies(enumerator);
        enumerator.enumerate(m_referenceFrame);
    }

    /**
     * Gets the reference frame in which the offset is fixed.
     * @return The reference frame in which the offset is fixed.
     */
    public final ReferenceFrame getReferenceFrame()
    {
        return m_referenceFrame;
    }

    /**
     * Sets the offset from the frame origin, in the frame axes.
     * @param value The offset from the frame origin, in the frame axes.
     */
    public final void setOffset(Cartesian value)
    {
        throwIfFrozen();
        m_offset = value;
    }

    /**
     * Gets an evaluator for this object.
     * @param group The group in which to create the evaluator and its dependencies.
     * @return The evaluator.
     */
    @Override
    public PointEvaluator getEvaluator(EvaluatorGroup group)
    {
        if (group == null)
        {
            throw new ArgumentNullException("group");
        }
        PropertyInvalidException.validateNonNull(m_referenceFrame, "ReferenceFrame");
        PropertyInvalidException.validateNonNull(m_offset, "Offset");

        return FunctionPointEvaluator.constant(group, m_referenceFrame, new Motion1<Cartesian>(m_offset, Cartesian.getZero(), Cartesian.getZero()));
    }

    private ReferenceFrame m_referenceFrame;
    private Cartesian m_offset;
}
