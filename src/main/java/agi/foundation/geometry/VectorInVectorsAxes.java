package agi.foundation.geometry;

import agi.foundation.EvaluatorGroup;
import agi.foundation.PropertyInvalidException;
import agi.foundation.compatibility.ArgumentNullException;
import agi.foundation.infrastructure.CopyContext;
import agi.foundation.infrastructure.DependencyEnumerator;
import agi.foundation.infrastructure.HashCode;

import javax.annotation.Nonnull;

/**
 * A vector observed in the axes in which another vector is expressed.
 */
public class VectorInVectorsAxes extends Vector
{
    /**
     * Initializes a new instance.
     * @param vector The vector.
     * @param referenceVector The referenceVector.
     */
    public VectorInVectorsAxes(Vector vector, Vector referenceVector)
    {
        m_vector = vector;
        m_referenceVector = referenceVector;
    }

    /**
     * Initializes a new instance as a copy of an existing instance.
     * @param existingInstance The existing instance to copy.
     * @param context A {@link CopyContext} that controls the depth of the copy.
     */
    protected VectorInVectorsAxes(@Nonnull VectorInVectorsAxes existingInstance, @Nonnull CopyContext context)
    {
        super(existingInstance, context);
        m_vector = context.updateReference(existingInstance.m_vector);
        m_referenceVector = context.updateReference(existingInstance.m_referenceVector);
    }

    @Override
    public Object clone(CopyContext context)
    {
        return new VectorInVectorsAxes(this, context);
    }

    @Override
    protected final boolean checkForSameDefinition(Vector other)
    {
        VectorInVectorsAxes o = other instanceof VectorInVectorsAxes ? (VectorInVectorsAxes) other : null;
        return o != null
               && areSameDefinition(m_vector, o.m_vector)
               && areSameDefinition(m_referenceVector, o.m_referenceVector)
               && checkForSameDefinition(o);
    }

    /**
     * Checks whether another instance has the same definition as this one.  Subclasses with more
     * state override this.
     * @param other The other instance.
     * @return True if the two are defined identically; otherwise false.
     */
    protected boolean checkForSameDefinition(VectorInVectorsAxes other)
    {
        return other != null && other.getClass() == VectorInVectorsAxes.class;
    }

    @Override
    protected int computeCurrentDefinitionHashCode()
    {
        return HashCode.combine(VectorInVectorsAxes.class.hashCode(), super.computeCurrentDefinitionHashCode(),
                                getDefinitionHashCode(m_vector),
                                getDefinitionHashCode(m_referenceVector));
    }

    @Override
    public void enumerateDependencies(DependencyEnumerator enumerator)
    {
        super.enumerateDependencies(enumerator);
        enumerator.enumerate(m_vector);
        enumerator.enumerate(m_referenceVector);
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
        PropertyInvalidException.validateNonNull(m_referenceVector, "ReferenceVector");

        return GeometryTransformer.Advanced.observeVectorInOtherVectorsAxes(m_vector, m_referenceVector, group);
    }

    private Vector m_vector;
    private Vector m_referenceVector;
}
