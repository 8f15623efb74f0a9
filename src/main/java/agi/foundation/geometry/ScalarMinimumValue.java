package agi.foundation.geometry;

import agi.foundation.EvaluatorGroup;
import agi.foundation.PropertyInvalidException;
import agi.foundation.Motion1;
import agi.foundation.compatibility.ArgumentNullException;
import agi.foundation.infrastructure.CopyContext;
import agi.foundation.infrastructure.DependencyEnumerator;
import agi.foundation.infrastructure.HashCode;

import javax.annotation.Nonnull;

/**
 * The smaller of two scalars, with the derivatives of the smaller one.
 */
public class ScalarMinimumValue extends Scalar
{
    /**
     * Initializes a new instance.
     * @param first The first.
     * @param second The second.
     */
    public ScalarMinimumValue(Scalar first, Scalar second)
    {
        m_first = first;
        m_second = second;
    }

    /**
     * Initializes a new instance as a copy of an existing instance.
     * @param existingInstance The existing instance to copy.
     * @param context A {@link CopyContext} that controls the depth of the copy.
     */
    protected ScalarMinimumValue(@Nonnull ScalarMinimumValue existingInstance, @Nonnull CopyContext context)
    {
        super(existingInstance, context);
        m_first = context.updateReference(existingInstance.m_first);
        m_second = context.updateReference(existingInstance.m_second);
    }

    @Override
    public Object clone(CopyContext context)
    {
        return new ScalarMinimumValue(this, context);
    }

    @Override
    protected final boolean checkForSameDefinition(Scalar other)
    {
        ScalarMinimumValue o = other instanceof ScalarMinimumValue ? (ScalarMinimumValue) other : null;
        return o != null
               && areSameDefinition(m_first, o.m_first)
               && areSameDefinition(m_second, o.m_second)
               && checkForSameDefinition(o);
    }

    /**
     * Checks whether another instance has the same definition as this one.  Subclasses with more
     * state override this.
     * @param other The other instance.
     * @return True if the two are defined identically; otherwise false.
     */
    protected boolean checkForSameDefinition(ScalarMinimumValue other)
    {
        return other != null && other.getClass() == ScalarMinimumValue.class;
    }

    @Override
    protected int computeCurrentDefinitionHashCode()
    {
        return HashCode.combine(ScalarMinimumValue.class.hashCode(), super.computeCurrentDefinitionHashCode(),
                                getDefinitionHashCode(m_first),
                                getDefinitionHashCode(m_second));
    }

    @Override
    public void enumerateDependencies(DependencyEnumerator enumerator)
    {
        super.enumerateDependencies(enumerator);
        enumerator.enumerate(m_first);
        enumerator.enumerate(m_second);
    }

    /**
     * Gets an evaluator for this object.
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
        PropertyInvalidException.validateNonNull(m_first, "First");
        PropertyInvalidException.validateNonNull(m_second, "Second");

        return new FunctionScalarEvaluator(group, (e, date, order) ->
        {
            Motion1<Double> a = ((ScalarEvaluator) e[0]).evaluate(date, order);
            Motion1<Double> b = ((ScalarEvaluator) e[1]).evaluate(date, order);
            return a.getValue() <= b.getValue() ? a : b;
        }, m_first.getEvaluator(group), m_second.getEvaluator(group));
    }

    private Scalar m_first;
    private Scalar m_second;
}
