package agi.foundation.geometry;

import agi.foundation.EvaluatorGroup;
import agi.foundation.PropertyInvalidException;
import agi.foundation.compatibility.ArgumentNullException;
import agi.foundation.infrastructure.CopyContext;
import agi.foundation.infrastructure.DependencyEnumerator;
import agi.foundation.infrastructure.HashCode;

import javax.annotation.Nonnull;

/**
 * A vector observed in given axes: its components, and their derivatives, as seen from those axes.
 */
public class VectorInAxes extends Vector
{
    /**
     * Initializes a new instance.
     * @param vector The vector.
     * @param axes The axes.
     */
    public VectorInAxes(Vector vector, Axes axes)
    {
        m_vector = vector;
        m_axes = axes;
    }

    /**
     * Initializes a new instance as a copy of an existing instance.
     * @param existingInstance The existing instance to copy.
     * @param context A {@link CopyContext} that controls the depth of the copy.
     */
    protected VectorInAxes(@Nonnull VectorInAxes existingInstance, @Nonnull CopyContext context)
    {
        super(existingInstance, context);
        m_vector = context.updateReference(existingInstance.m_vector);
        m_axes = context.updateReference(existingInstance.m_axes);
    }

    @Override
    public Object clone(CopyContext context)
    {
        return new VectorInAxes(this, context);
    }

    @Override
    protected final boolean checkForSameDefinition(Vector other)
    {
        VectorInAxes o = other instanceof VectorInAxes ? (VectorInAxes) other : null;
        return o != null
               && areSameDefinition(m_vector, o.m_vector)
               && areSameDefinition(m_axes, o.m_axes)
               && checkForSameDefinition(o);
    }

    /**
     * Checks whether another instance has the same definition as this one.  Subclasses with more
     * state override this.
     * @param other The other instance.
     * @return True if the two are defined identically; otherwise false.
     */
    protected boolean checkForSameDefinition(VectorInAxes other)
    {
        return other != null && other.getClass() == VectorInAxes.class;
    }

    @Override
    protected int computeCurrentDefinitionHashCode()
    {
        return HashCode.combine(VectorInAxes.class.hashCode(), super.computeCurrentDefinitionHashCode(),
                                getDefinitionHashCode(m_vector),
                                getDefinitionHashCode(m_axes));
    }

    @Override
    public void enumerateDependencies(DependencyEnumerator enumerator)
    {
        super.enumerateDependencies(enumerator);
        enumerator.enumerate(m_vector);
        enumerator.enumerate(m_axes);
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
        PropertyInvalidException.validateNonNull(m_vector, "Vector");
        PropertyInvalidException.validateNonNull(m_axes, "Axes");

        return GeometryTransformer.observeVector(m_vector, m_axes, group);
    }

    private Vector m_vector;
    private Axes m_axes;
}
