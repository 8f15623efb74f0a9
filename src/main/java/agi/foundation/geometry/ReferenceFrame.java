package agi.foundation.geometry;

import agi.foundation.infrastructure.CopyContext;
import agi.foundation.infrastructure.DefinitionalObject;
import agi.foundation.infrastructure.DependencyEnumerator;
import agi.foundation.infrastructure.HashCode;

import javax.annotation.Nonnull;

/**
 * A reference frame: an origin {@link Point} and a set of {@link Axes}.
 */
public class ReferenceFrame extends DefinitionalObject
{
    /**
     * Initializes a new instance.
     * @param origin The origin of the frame.
     * @param axes The axes of the frame.
     */
    public ReferenceFrame(Point origin, Axes axes)
    {
        m_origin = origin;
        m_axes = axes;
    }

    /**
     * Initializes a new instance as a copy of an existing instance.
     * @param existingInstance The existing instance to copy.
     * @param context A {@link CopyContext} that controls the depth of the copy.
     */
    protected ReferenceFrame(@Nonnull ReferenceFrame existingInstance, @Nonnull CopyContext context)
    {
        super(existingInstance, context);
        m_origin = context.updateReference(existingInstance.m_origin);
        m_axes = context.updateReference(existingInstance.m_axes);
    }

    @Override
    public Object clone(CopyContext context)
    {
        return new ReferenceFrame(this, context);
    }

    @Override
    protected final boolean checkForSameDefinition(DefinitionalObject other)
    {
        ReferenceFrame o = other instanceof ReferenceFrame ? (ReferenceFrame) other : null;
        return o != null && areSameDefinition(m_origin, o.m_origin) && areSameDefinition(m_axes, o.m_axes)
               && checkForSameDefinition(o);
    }

    /**
     * Checks whether another frame has the same definition as this one.  Subclasses with more
     * state override this.
     * @param other The other frame.
     * @return True if the two are defined identically; otherwise false.
     */
    protected boolean checkForSameDefinition(ReferenceFrame other)
    {
        return other != null && other.getClass() == ReferenceFrame.class;
    }

    @Override
    protected int computeCurrentDefinitionHashCode()
    {
        return HashCode.combine(ReferenceFrame.class.hashCode(), super.computeCurrentDefinitionHashCode(),
                                getDefinitionHashCode(m_origin), getDefinitionHashCode(m_axes));
    }

    @Override
    public void enumerateDependencies(DependencyEnumerator enumerator)
    {
        super.enumerateDependencies(enumerator);
        enumerator.enumerate(m_origin);
        enumerator.enumerate(m_axes);
    }

    /**
     * Gets the origin of the frame.
     * @return The origin.
     */
    public final Point getOrigin()
    {
        return m_origin;
    }

    /**
     * Sets the origin of the frame.
     * @param value The origin.
     */
    public final void setOrigin(Point value)
    {
        throwIfFrozen();
        m_origin = value;
    }

    /**
     * Gets the axes of the frame.
     * @return The axes.
     */
    public final Axes getAxes()
    {
        return m_axes;
    }

    /** The frame made of the root point and the root axes. */
    static ReferenceFrame getRootFrame()
    {
        return RootHolder.s_root;
    }

    private static final class RootHolder
    {
        static final ReferenceFrame s_root = new ReferenceFrame(Point.getRoot(), Axes.getRoot());
    }

    private Point m_origin;
    private Axes m_axes;
}
