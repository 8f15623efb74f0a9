package agi.foundation.geometry;

import agi.foundation.EvaluatorGroup;
import agi.foundation.PropertyInvalidException;
import agi.foundation.compatibility.ArgumentNullException;
import agi.foundation.infrastructure.CopyContext;
import agi.foundation.infrastructure.DependencyEnumerator;
import agi.foundation.infrastructure.HashCode;

import javax.annotation.Nonnull;

/**
 * Axes observed relative to other reference axes.
 */
public class AxesInAxes extends Axes
{
    /**
     * Initializes a new instance.
     * @param axes The axes.
     * @param referenceAxes The referenceAxes.
     */
    public AxesInAxes(Axes axes, Axes referenceAxes)
    {
        m_axes = axes;
        m_referenceAxes = referenceAxes;
    }

    /**
     * Initializes a new instance as a copy of an existing instance.
     * @param existingInstance The existing instance to copy.
     * @param context A {@link CopyContext} that controls the depth of the copy.
     */
    protected AxesInAxes(@Nonnull AxesInAxes existingInstance, @Nonnull CopyContext context)
    {
        super(existingInstance, context);
        m_axes = context.updateReference(existingInstance.m_axes);
        m_referenceAxes = context.updateReference(existingInstance.m_referenceAxes);
    }

    @Override
    public Object clone(CopyContext context)
    {
        return new AxesInAxes(this, context);
    }

    @Override
    protected final boolean checkForSameDefinition(Axes other)
    {
        AxesInAxes o = other instanceof AxesInAxes ? (AxesInAxes) other : null;
        return o != null
               && areSameDefinition(m_axes, o.m_axes)
               && areSameDefinition(m_referenceAxes, o.m_referenceAxes)
               && checkForSameDefinition(o);
    }

    /**
     * Checks whether another instance has the same definition as this one.  Subclasses with more
     * state override this.
     * @param other The other instance.
     * @return True if the two are defined identically; otherwise false.
     */
    protected boolean checkForSameDefinition(AxesInAxes other)
    {
        return other != null && other.getClass() == AxesInAxes.class;
    }

    @Override
    protected int computeCurrentDefinitionHashCode()
    {
        return HashCode.combine(AxesInAxes.class.hashCode(), super.computeCurrentDefinitionHashCode(),
                                getDefinitionHashCode(m_axes),
                                getDefinitionHashCode(m_referenceAxes));
    }

    @Override
    public void enumerateDependencies(DependencyEnumerator enumerator)
    {
        super.enumerateDependencies(enumerator);
        enumerator.enumerate(m_axes);
        enumerator.enumerate(m_referenceAxes);
    }

    /**
     * Gets an evaluator for this object.
     * @param group The group in which to create the evaluator and its dependencies.
     * @return The evaluator.
     */
    @Override
    public AxesEvaluator getEvaluator(EvaluatorGroup group)
    {
        if (group == null)
        {
            throw new ArgumentNullException("group");
        }
        PropertyInvalidException.validateNonNull(m_axes, "Axes");
        PropertyInvalidException.validateNonNull(m_referenceAxes, "ReferenceAxes");

        return GeometryTransformer.getAxesTransformation(m_referenceAxes, m_axes, group);
    }

    private Axes m_axes;
    private Axes m_referenceAxes;
}
