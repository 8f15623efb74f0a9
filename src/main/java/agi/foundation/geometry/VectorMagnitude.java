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
 * The magnitude of a vector.
 */
public class VectorMagnitude extends Scalar
{
    /**
     * Initializes a new instance.
     * @param vector The vector.
     */
    public VectorMagnitude(Vector vector)
    {
        m_vector = vector;
    }

    /**
     * Initializes a new instance as a copy of an existing instance.
     * @param existingInstance The existing instance to copy.
     * @param context A {@link CopyContext} that controls the depth of the copy.
     */
    protected VectorMagnitude(@Nonnull VectorMagnitude existingInstance, @Nonnull CopyContext context)
    {
        super(existingInstance, context);
        m_vector = context.updateReference(existingInstance.m_vector);
    }

    @Override
    public Object clone(CopyContext context)
    {
        return new VectorMagnitude(this, context);
    }

    @Override
    protected final boolean checkForSameDefinition(Scalar other)
    {
        VectorMagnitude o = other instanceof VectorMagnitude ? (VectorMagnitude) other : null;
        return o != null
               && areSameDefinition(m_vector, o.m_vector)
               && checkForSameDefinition(o);
    }

    /**
     * Checks whether another instance has the same definition as this one.  Subclasses with more
     * state override this.
     * @param other The other instance.
     * @return True if the two are defined identically; otherwise false.
     */
    protected boolean checkForSameDefinition(VectorMagnitude other)
    {
        return other != null && other.getClass() == VectorMagnitude.class;
    }

    @Override
    protected int computeCurrentDefinitionHashCode()
    {
        return HashCode.combine(VectorMagnitude.class.hashCode(), super.computeCurrentDefinitionHashCode(),
                                getDefinitionHashCode(m_vector));
    }

    @Override
    public void enumerateDependencies(DependencyEnumerator enumerator)
    {
        super.enumerateDependencies(enumerator);
        enumerator.enumerate(m_vector);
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
        PropertyInvalidException.validateNonNull(m_vector, "Vector");

        return new FunctionScalarEvaluator(group, (e, date, order) ->
        {
            Cartesian[] a = GeometryHelper.values(((VectorEvaluator) e[0]).evaluate(date, order), order);
            int n = a.length - 1;
            // |a|^2 = a.a by the Leibniz rule, then the square root by the recursion for m = sqrt(s).
            double[] s = new double[n + 1];
            for (int m = 0; m <= n; m++)
            {
                for (int k = 0; k <= m; k++)
                {
                    s[m] += GeometryHelper.binomial(m, k) * a[k].dot(a[m - k]);
                }
            }
            double[] r = new double[n + 1];
            r[0] = Math.sqrt(s[0]);
            for (int m = 1; m <= n; m++)
            {
                double v = s[m];
                for (int k = 1; k < m; k++)
                {
                    v -= GeometryHelper.binomial(m, k) * r[k] * r[m - k];
                }
                r[m] = r[0] == 0.0 ? 0.0 : v / (2.0 * r[0]);
            }
            return GeometryHelper.doubleMotion(r);
        }, m_vector.getEvaluator(group));
    }

    private Vector m_vector;
}
