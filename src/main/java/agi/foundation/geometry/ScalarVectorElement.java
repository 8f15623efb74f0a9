package agi.foundation.geometry;

import agi.foundation.EvaluatorGroup;
import agi.foundation.IEvaluator;
import agi.foundation.PropertyInvalidException;
import agi.foundation.compatibility.ArgumentNullException;
import agi.foundation.coordinates.Cartesian;
import agi.foundation.coordinates.CartesianElement;
import agi.foundation.infrastructure.CopyContext;
import agi.foundation.infrastructure.DependencyEnumerator;
import agi.foundation.infrastructure.HashCode;
import agi.foundation.time.JulianDate;

import javax.annotation.Nonnull;

/**
 * A Cartesian component (X, Y or Z) of a vector expressed in given axes, with its derivatives as
 * observed in those axes.
 */
public class ScalarVectorElement extends Scalar
{
    /**
     * Initializes a new instance.
     * @param vector The vector.
     * @param element The component of the vector.
     * @param axes The axes in which the vector is expressed.
     */
    public ScalarVectorElement(Vector vector, @Nonnull CartesianElement element, Axes axes)
    {
        if (element == null)
        {
            throw new ArgumentNullException("element");
        }
        m_vector = vector;
        m_element = element;
        m_axes = axes;
    }

    /**
     * Initializes a new instance as a copy of an existing instance.
     * @param existingInstance The existing instance to copy.
     * @param context A {@link CopyContext} that controls the depth of the copy.
     */
    protected ScalarVectorElement(@Nonnull ScalarVectorElement existingInstance, @Nonnull CopyContext context)
    {
        super(existingInstance, context);
        m_vector = context.updateReference(existingInstance.m_vector);
        m_element = existingInstance.m_element;
        m_axes = context.updateReference(existingInstance.m_axes);
    }

    @Override
    public Object clone(CopyContext context)
    {
        return new ScalarVectorElement(this, context);
    }

    @Override
    protected final boolean checkForSameDefinition(Scalar other)
    {
        ScalarVectorElement o = other instanceof ScalarVectorElement ? (ScalarVectorElement) other : null;
        return o != null
               && areSameDefinition(m_vector, o.m_vector)
               && m_element == o.m_element
               && areSameDefinition(m_axes, o.m_axes)
               && checkForSameDefinition(o);
    }

    /**
     * Checks whether another instance has the same definition as this one.  Subclasses with more
     * state override this.
     * @param other The other instance.
     * @return True if the two are defined identically; otherwise false.
     */
    protected boolean checkForSameDefinition(ScalarVectorElement other)
    {
        return other != null && other.getClass() == ScalarVectorElement.class;
    }

    @Override
    protected int computeCurrentDefinitionHashCode()
    {
        return HashCode.combine(ScalarVectorElement.class.hashCode(), super.computeCurrentDefinitionHashCode(),
                                getDefinitionHashCode(m_vector),
                                m_element.getValue(),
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
     * Gets an evaluator for the component and its derivatives.
     * @param group The group in which to create the evaluator and its dependencies.
     * @return The evaluator.
     */
    @Override
    public ScalarEvaluator getEvaluator(EvaluatorGroup group)
    {
        if (group == null)
        {
            throw new ArgumentNullException("group");
        }
        PropertyInvalidException.validateNonNull(m_vector, "Vector");
        PropertyInvalidException.validateNonNull(m_axes, "Axes");

        return group.createEvaluator(new EvaluatorGroup.Callback0<ScalarEvaluator>(this, "createEvaluator", EvaluatorGroup.class)
        {
            @Override
            public ScalarEvaluator invoke(EvaluatorGroup g)
            {
                return createEvaluator(g);
            }
        });
    }

    private ScalarEvaluator createEvaluator(EvaluatorGroup group)
    {
        final int index = m_element.getValue();
        VectorEvaluator vector = GeometryTransformer.observeVector(m_vector, m_axes, group);
        return new FunctionScalarEvaluator(group, (IEvaluator[] e, JulianDate date, int order) ->
        {
            Cartesian[] values = GeometryHelper.values(((VectorEvaluator) e[0]).evaluate(date, order), order);
            return GeometryHelper.doubleMotion(GeometryHelper.component(values, index));
        }, vector);
    }

    private Vector m_vector;
    @Nonnull
    private CartesianElement m_element = CartesianElement.X;
    private Axes m_axes;
}
