package agi.foundation.geometry;

import agi.foundation.EvaluatorGroup;
import agi.foundation.PropertyInvalidException;
import agi.foundation.Motion2;
import agi.foundation.compatibility.ArgumentNullException;
import agi.foundation.coordinates.Cartesian;
import agi.foundation.coordinates.UnitQuaternion;
import agi.foundation.infrastructure.CopyContext;
import agi.foundation.infrastructure.DependencyEnumerator;
import agi.foundation.infrastructure.HashCode;

import javax.annotation.Nonnull;

/**
 * Axes with a fixed rotation from other axes.
 */
public class AxesFixedOffset extends Axes
{
    /**
     * Initializes a new instance.
     * @param referenceAxes The referenceAxes.
     * @param fixedOffset The fixedOffset.
     */
    public AxesFixedOffset(Axes referenceAxes, UnitQuaternion fixedOffset)
    {
        m_referenceAxes = referenceAxes;
        m_fixedOffset = fixedOffset;
    }

    /**
     * Initializes a new instance as a copy of an existing instance.
     * @param existingInstance The existing instance to copy.
     * @param context A {@link CopyContext} that controls the depth of the copy.
     */
    protected AxesFixedOffset(@Nonnull AxesFixedOffset existingInstance, @Nonnull CopyContext context)
    {
        super(existingInstance, context);
        m_referenceAxes = context.updateReference(existingInstance.m_referenceAxes);
        m_fixedOffset = existingInstance.m_fixedOffset;
    }

    @Override
    public Object clone(CopyContext context)
    {
        return new AxesFixedOffset(this, context);
    }

    @Override
    protected final boolean checkForSameDefinition(Axes other)
    {
        AxesFixedOffset o = other instanceof AxesFixedOffset ? (AxesFixedOffset) other : null;
        return o != null
               && areSameDefinition(m_referenceAxes, o.m_referenceAxes)
               && areSameDefinition(m_fixedOffset, o.m_fixedOffset)
               && checkForSameDefinition(o);
    }

    /**
     * Checks whether another instance has the same definition as this one.  Subclasses with more
     * state override this.
     * @param other The other instance.
     * @return True if the two are defined identically; otherwise false.
     */
    protected boolean checkForSameDefinition(AxesFixedOffset other)
    {
        return other != null && other.getClass() == AxesFixedOffset.class;
    }

    @Override
    protected int computeCurrentDefinitionHashCode()
    {
        return HashCode.combine(AxesFixedOffset.class.hashCode(), super.computeCurrentDefinitionHashCode(),
                                getDefinitionHashCode(m_referenceAxes),
                                getDefinitionHashCode(m_fixedOffset));
    }

    @Override
    public void enumerateDependencies(DependencyEnumerator enumerator)
    {
        super.enumerateDependencies(enumerator);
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
        PropertyInvalidException.validateNonNull(m_referenceAxes, "ReferenceAxes");
        PropertyInvalidException.validateNonNull(m_fixedOffset, "FixedOffset");

        return FunctionAxesEvaluator.constant(group, m_referenceAxes,
                new Motion2<UnitQuaternion, Cartesian>(m_fixedOffset, Cartesian.getZero(), Cartesian.getZero()));
    }

    private Axes m_referenceAxes;
    private UnitQuaternion m_fixedOffset;
}
