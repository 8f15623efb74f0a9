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
 * The cross product of two vectors, first cross second, in the first vector's axes.
 */
public class VectorCrossProduct extends Vector
{
    /**
     * Initializes a new instance.
     * @param first The first.
     * @param second The second.
     */
    public VectorCrossProduct(Vector first, Vector second)
    {
        m_first = first;
        m_second = second;
    }

    /**
     * Initializes a new instance as a copy of an existing instance.
     * @param existingInstance The existing instance to copy.
     * @param context A {@link CopyContext} that controls the depth of the copy.
     */
    protected VectorCrossProduct(@Nonnull VectorCrossProduct existingInstance, @Nonnull CopyContext context)
    {
        super(existingInstance, context);
        m_first = context.updateReference(existingInstance.m_first);
        m_second = context.updateReference(existingInstance.m_second);
    }

    @Override
    public Object clone(CopyContext context)
    {
        return new VectorCrossProduct(this, context);
    }

    @Override
    protected final boolean checkForSameDefinition(Vector other)
    {
        VectorCrossProduct o = other instanceof VectorCrossProduct ? (VectorCrossProduct) other : null;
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
    protected boolean checkForSameDefinition(VectorCrossProduct other)
    {
        return other != null && other.getClass() == VectorCrossProduct.class;
    }

    @Override
    protected int computeCurrentDefinitionHashCode()
    {
        return HashCode.combine(VectorCrossProduct.class.hashCode(), super.computeCurrentDefinitionHashCode(),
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
    public VectorEvaluator getEvaluator(EvaluatorGroup group)
    {
        if (group == null)
        {
            throw new ArgumentNullException("group");
        }
        PropertyInvalidException.validateNonNull(m_first, "First");
        PropertyInvalidException.validateNonNull(m_second, "Second");

        VectorEvaluator first = m_first.getEvaluator(group);
        VectorEvaluator second = GeometryTransformer.Advanced.observeVectorInOtherVectorsAxes(m_second, m_first, group);
        return new FunctionVectorEvaluator(group, first.getDefinedInIntervals(), (e, date, order) ->
        {
            Cartesian[] a = GeometryHelper.values(((VectorEvaluator) e[0]).evaluate(date, order), order);
            Cartesian[] b = GeometryHelper.values(((VectorEvaluator) e[1]).evaluate(date, order), order);
            int n = Math.min(a.length, b.length) - 1;
            Cartesian[] r = new Cartesian[n + 1];
            for (int m = 0; m <= n; m++)
            {
                Cartesian sum = Cartesian.getZero();
                for (int k = 0; k <= m; k++)
                {
                    sum = sum.add(a[k].cross(b[m - k]).multiply((double) GeometryHelper.binomial(m, k)));
                }
                r[m] = sum;
            }
            return new Motion1<Cartesian>(r);
        }, first, second);
    }

    private Vector m_first;
    private Vector m_second;
}
