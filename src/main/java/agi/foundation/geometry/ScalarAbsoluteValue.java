package agi.foundation.geometry;

import agi.foundation.EvaluatorGroup;
import agi.foundation.PropertyInvalidException;
import agi.foundation.compatibility.ArgumentNullException;
import agi.foundation.infrastructure.CopyContext;
import agi.foundation.infrastructure.DependencyEnumerator;
import agi.foundation.infrastructure.HashCode;

import javax.annotation.Nonnull;

/**
 * The absolute value of a scalar.
 */
public class ScalarAbsoluteValue extends Scalar
{
    /**
     * Initializes a new instance.
     * @param argument The argument.
     */
    public ScalarAbsoluteValue(Scalar argument)
    {
        m_argument = argument;
    }

    /**
     * Initializes a new instance as a copy of an existing instance.
     * @param existingInstance The existing instance to copy.
     * @param context A {@link CopyContext} that controls the depth of the copy.
     */
    protected ScalarAbsoluteValue(@Nonnull ScalarAbsoluteValue existingInstance, @Nonnull CopyContext context)
    {
        super(existingInstance, context);
        m_argument = context.updateReference(existingInstance.m_argument);
    }

    @Override
    public Object clone(CopyContext context)
    {
        return new ScalarAbsoluteValue(this, context);
    }

    @Override
    protected final boolean checkForSameDefinition(Scalar other)
    {
        ScalarAbsoluteValue o = other instanceof ScalarAbsoluteValue ? (ScalarAbsoluteValue) other : null;
        return o != null
               && areSameDefinition(m_argument, o.m_argument)
               && checkForSameDefinition(o);
    }

    /**
     * Checks whether another instance has the same definition as this one.  Subclasses with more
     * state override this.
     * @param other The other instance.
     * @return True if the two are defined identically; otherwise false.
     */
    protected boolean checkForSameDefinition(ScalarAbsoluteValue other)
    {
        return other != null && other.getClass() == ScalarAbsoluteValue.class;
    }

    @Override
    protected int computeCurrentDefinitionHashCode()
    {
        return HashCode.combine(ScalarAbsoluteValue.class.hashCode(), super.computeCurrentDefinitionHashCode(),
                                getDefinitionHashCode(m_argument));
    }

    @Override
    public void enumerateDependencies(DependencyEnumerator enumerator)
    {
        super.enumerateDependencies(enumerator);
        enumerator.enumerate(m_argument);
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
        PropertyInvalidException.validateNonNull(m_argument, "Argument");

        return new FunctionScalarEvaluator(group, (e, date, order) ->
        {
            double[] a = GeometryHelper.doubles(((ScalarEvaluator) e[0]).evaluate(date, order), order);
            double sign = a[0] < 0.0 ? -1.0 : 1.0;
            for (int i = 0; i < a.length; i++)
            {
                a[i] *= sign;
            }
            return GeometryHelper.doubleMotion(a);
        }, m_argument.getEvaluator(group));
    }

    private Scalar m_argument;
}
