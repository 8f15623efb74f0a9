package agi.foundation.geometry;

import agi.foundation.EvaluatorGroup;
import agi.foundation.PropertyInvalidException;
import agi.foundation.compatibility.ArgumentNullException;
import agi.foundation.coordinates.Cartesian;
import agi.foundation.infrastructure.CopyContext;
import agi.foundation.infrastructure.DependencyEnumerator;
import agi.foundation.infrastructure.HashCode;

import javax.annotation.Nonnull;

/**
 * The dot product of two vectors.
 */
public class ScalarDotProduct extends Scalar
{
    /**
     * Initializes a new instance.
     * @param first The first.
     * @param second The second.
     */
    public ScalarDotProduct(Vector first, Vector second)
    {
        m_first = first;
        m_second = second;
    }

    /**
     * Initializes a new instance as a copy of an existing instance.
     * @param existingInstance The existing instance to copy.
     * @param context A {@link CopyContext} that controls the depth of the copy.
     */
    protected ScalarDotProduct(@Nonnull ScalarDotProduct existingInstance, @Nonnull CopyContext context)
    {
        super(existingInstance, context);
        m_first = context.updateReference(existingInstance.m_first);
        m_second = context.updateReference(existingInstance.m_second);
    }

    @Override
    public Object clone(CopyContext context)
    {
        return new ScalarDotProduct(this, context);
    }

    @Override
    protected final boolean checkForSameDefinition(Scalar other)
    {
        ScalarDotProduct o = other instanceof ScalarDotProduct ? (ScalarDotProduct) other : null;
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
    protected boolean checkForSameDefinition(ScalarDotProduct other)
    {
        return other != null && other.getClass() == ScalarDotProduct.class;
    }

    @Override
    protected int computeCurrentDefinitionHashCode()
    {
        return HashCode.combine(ScalarDotProduct.class.hashCode(), super.computeCurrentDefinitionHashCode(),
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

        VectorEvaluator first = m_first.getEvaluator(group);
        VectorEvaluator second = GeometryTransformer.Advanced.observeVectorInOtherVectorsAxes(m_second, m_first, group);
        return new FunctionScalarEvaluator(group, (e, date, order) ->
        {
            Cartesian[] a = GeometryHelper.values(((VectorEvaluator) e[0]).evaluate(date, order), order);
            Cartesian[] b = GeometryHelper.values(((VectorEvaluator) e[1]).evaluate(date, order), order);
            int n = Math.min(a.length, b.length) - 1;
            double[] r = new double[n + 1];
            for (int m = 0; m <= n; m++)
            {
                for (int k = 0; k <= m; k++)
                {
                    r[m] += GeometryHelper.binomial(m, k) * a[k].dot(b[m - k]);
                }
            }
            return GeometryHelper.doubleMotion(r);
        }, first, second);
    }

    private Vector m_first;
    private Vector m_second;
}
