package agi.foundation.geometry;

import agi.foundation.infrastructure.CopyContext;
import agi.foundation.infrastructure.DependencyEnumerator;
import agi.foundation.infrastructure.HashCode;

import javax.annotation.Nonnull;

/**
 * A vector from an initial point to a final point.
 */
public abstract class VectorDisplacement extends Vector
{
    /**
     * Initializes a new instance with no points set.
     */
    protected VectorDisplacement()
    {
    }

    /**
     * Initializes a new instance.
     * @param initialPoint The point the vector starts at.
     * @param finalPoint The point the vector ends at.
     */
    protected VectorDisplacement(Point initialPoint, Point finalPoint)
    {
        m_initialPoint = initialPoint;
        m_finalPoint = finalPoint;
    }

    /**
     * Initializes a new instance as a copy of an existing instance.
     * @param existingInstance The existing instance to copy.
     * @param context A {@link CopyContext} that controls the depth of the copy.
     */
    protected VectorDisplacement(@Nonnull VectorDisplacement existingInstance, @Nonnull CopyContext context)
    {
        super(existingInstance, context);
        m_initialPoint = context.updateReference(existingInstance.m_initialPoint);
        m_finalPoint = context.updateReference(existingInstance.m_finalPoint);
    }

    @Override
    protected final boolean checkForSameDefinition(Vector other)
    {
        VectorDisplacement o = other instanceof VectorDisplacement ? (VectorDisplacement) other : null;
        return o != null && areSameDefinition(m_initialPoint, o.m_initialPoint)
               && areSameDefinition(m_finalPoint, o.m_finalPoint) && checkForSameDefinition(o);
    }

    /**
     * Checks whether another displacement has the same definition as this one.
     * @param other The other displacement.
     * @return True if the two are defined identically; otherwise false.
     */
    protected abstract boolean checkForSameDefinition(VectorDisplacement other);

    @Override
    protected int computeCurrentDefinitionHashCode()
    {
        return HashCode.combine(VectorDisplacement.class.hashCode(), super.computeCurrentDefinitionHashCode(),
                                getDefinitionHashCode(m_initialPoint), getDefinitionHashCode(m_finalPoint));
    }

    @Override
    public void enumerateDependencies(DependencyEnumerator enumerator)
    {
        super.enumerateDependencies(enumerator);
        enumerator.enumerate(m_initialPoint);
        enumerator.enumerate(m_finalPoint);
    }

    /**
     * Gets the point the vector starts at.
     * @return The initial point.
     */
    public final Point getInitialPoint()
    {
        return m_initialPoint;
    }

    /**
     * Sets the point the vector starts at.
     * @param value The initial point.
     */
    public final void setInitialPoint(Point value)
    {
        throwIfFrozen();
        m_initialPoint = value;
    }

    /**
     * Gets the point the vector ends at.
     * @return The final point.
     */
    public final Point getFinalPoint()
    {
        return m_finalPoint;
    }

    /**
     * Sets the point the vector ends at.
     * @param value The final point.
     */
    public final void setFinalPoint(Point value)
    {
        throwIfFrozen();
        m_finalPoint = value;
    }

    private Point m_initialPoint;
    private Point m_finalPoint;
}
