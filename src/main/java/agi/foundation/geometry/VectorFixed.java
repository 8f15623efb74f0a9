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
 * A vector fixed in a set of axes.
 */
public class VectorFixed extends Vector
{
    /**
     * Initializes a new instance.
     * @param axes The axes.
     * @param vector The vector.
     */
    public VectorFixed(Axes axes, Cartesian vector)
    {
        m_axes = axes;
        m_vector = vector;
    }

    /**
     * Initializes a new instance as a copy of an existing instance.
     * @param existingInstance The existing instance to copy.
     * @param context A {@link CopyContext} that controls the depth of the copy.
     */
    protected VectorFixed(@Nonnull VectorFixed existingInstance, @Nonnull CopyContext context)
    {
        super(existingInstance, context);
        m_axes = context.updateReference(existingInstance.m_axes);
        m_vector = existingInstance.m_vector;
    }

    @Override
    public Object clone(CopyContext context)
    {
        return new VectorFixed(this, context);
    }

    @Override
    protected final boolean checkForSameDefinition(Vector other)
    {
        VectorFixed o = other instanceof VectorFixed ? (VectorFixed) other : null;
        return o != null
               && areSameDefinition(m_axes, o.m_axes)
               && areSameDefinition(m_vector, o.m_vector)
               && checkForSameDefinition(o);
    }

    /**
     * Checks whether another instance has the same definition as this one.  Subclasses with more
     * state override this.
     * @param other The other instance.
     * @return True if the two are defined identically; otherwise false.
     */
    protected boolean checkForSameDefinition(VectorFixed other)
    {
        return other != null && other.getClass() == VectorFixed.class;
    }

    @Override
    protected int computeCurrentDefinitionHashCode()
    {
        return HashCode.combine(VectorFixed.class.hashCode(), super.computeCurrentDefinitionHashCode(),
                                getDefinitionHashCode(m_axes),
                                getDefinitionHashCode(m_vector));
    }

    @Override
    public void enumerateDependencies(DependencyEnumerator enumerator)
    {
        super.enumerateDependencies(enumerator);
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
        PropertyInvalidException.validateNonNull(m_axes, "Axes");
        PropertyInvalidException.validateNonNull(m_vector, "Vector");

        return FunctionVectorEvaluator.constant(group, m_axes, new Motion1<Cartesian>(m_vector, Cartesian.getZero(), Cartesian.getZero()));
    }

    private Axes m_axes;
    private Cartesian m_vector;
}
