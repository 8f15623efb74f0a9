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
 * The angle, from 0 to pi, between two vectors.
 */
public class ScalarAngleBetweenVectors extends Scalar
{
    /**
     * Initializes a new instance.
     * @param from The from.
     * @param to The to.
     */
    public ScalarAngleBetweenVectors(Vector from, Vector to)
    {
        m_from = from;
        m_to = to;
    }

    /**
     * Initializes a new instance as a copy of an existing instance.
     * @param existingInstance The existing instance to copy.
     * @param context A {@link CopyContext} that controls the depth of the copy.
     */
    protected ScalarAngleBetweenVectors(@Nonnull ScalarAngleBetweenVectors existingInstance, @Nonnull CopyContext context)
    {
        super(existingInstance, context);
        m_from = context.updateReference(existingInstance.m_from);
        m_to = context.updateReference(existingInstance.m_to);
    }

    @Override
    public Object clone(CopyContext context)
    {
        return new ScalarAngleBetweenVectors(this, context);
    }

    @Override
    protected final boolean checkForSameDefinition(Scalar other)
    {
        ScalarAngleBetweenVectors o = other instanceof ScalarAngleBetweenVectors ? (ScalarAngleBetweenVectors) other : null;
        return o != null
               && areSameDefinition(m_from, o.m_from)
               && areSameDefinition(m_to, o.m_to)
               && checkForSameDefinition(o);
    }

    /**
     * Checks whether another instance has the same definition as this one.  Subclasses with more
     * state override this.
     * @param other The other instance.
     * @return True if the two are defined identically; otherwise false.
     */
    protected boolean checkForSameDefinition(ScalarAngleBetweenVectors other)
    {
        return other != null && other.getClass() == ScalarAngleBetweenVectors.class;
    }

    @Override
    protected int computeCurrentDefinitionHashCode()
    {
        return HashCode.combine(ScalarAngleBetweenVectors.class.hashCode(), super.computeCurrentDefinitionHashCode(),
                                getDefinitionHashCode(m_from),
                                getDefinitionHashCode(m_to));
    }

    @Override
    public void enumerateDependencies(DependencyEnumerator enumerator)
    {
        super.enumerateDependencies(enumerator);
        enumerator.enumerate(m_from);
        enumerator.enumerate(m_to);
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
        PropertyInvalidException.validateNonNull(m_from, "From");
        PropertyInvalidException.validateNonNull(m_to, "To");

        VectorEvaluator first = m_from.getEvaluator(group);
        VectorEvaluator second = GeometryTransformer.Advanced.observeVectorInOtherVectorsAxes(m_to, m_from, group);
        return new FunctionScalarEvaluator(group, (e, date, order) ->
        {
            int n = Math.min(order, 3);
            Cartesian[] a = GeometryHelper.values(((VectorEvaluator) e[0]).evaluate(date, n), n);
            Cartesian[] b = GeometryHelper.values(((VectorEvaluator) e[1]).evaluate(date, n), n);
            n = Math.min(a.length, b.length) - 1;
            // angle = atan2(|a x b|, a.b); derivatives through y = |a x b| and x = a.b.
            double[] x = new double[n + 1];
            double[] c2 = new double[n + 1];
            Cartesian[] c = new Cartesian[n + 1];
            for (int m = 0; m <= n; m++)
            {
                Cartesian sum = Cartesian.getZero();
                for (int k = 0; k <= m; k++)
                {
                    double binomial = GeometryHelper.binomial(m, k);
                    x[m] += binomial * a[k].dot(b[m - k]);
                    sum = sum.add(a[k].cross(b[m - k]).multiply(binomial));
                }
                c[m] = sum;
            }
            for (int m = 0; m <= n; m++)
            {
                for (int k = 0; k <= m; k++)
                {
                    c2[m] += GeometryHelper.binomial(m, k) * c[k].dot(c[m - k]);
                }
            }
            double[] y = new double[n + 1];
            y[0] = Math.sqrt(c2[0]);
            for (int m = 1; m <= n; m++)
            {
                double v = c2[m];
                for (int k = 1; k < m; k++)
                {
                    v -= GeometryHelper.binomial(m, k) * y[k] * y[m - k];
                }
                y[m] = y[0] == 0.0 ? 0.0 : v / (2.0 * y[0]);
            }
            double[] r = new double[n + 1];
            r[0] = Math.atan2(y[0], x[0]);
            if (n >= 1)
            {
                // d(atan2(y, x)) = (x dy - y dx) / (x^2 + y^2); higher orders by the quotient rule.
                double[] num = new double[n];
                double[] den = new double[n];
                for (int m = 0; m < n; m++)
                {
                    double[] xdy = GeometryHelper.leibniz(x, shift(y), m);
                    double[] ydx = GeometryHelper.leibniz(y, shift(x), m);
                    double[] xx = GeometryHelper.leibniz(x, x, m);
                    double[] yy = GeometryHelper.leibniz(y, y, m);
                    num[m] = xdy[m] - ydx[m];
                    den[m] = xx[m] + yy[m];
                }
                double[] q = GeometryHelper.quotient(num, den, n - 1);
                System.arraycopy(q, 0, r, 1, n);
            }
            return GeometryHelper.doubleMotion(r);
        }, first, second);
    }

    private static double[] shift(double[] values)
    {
        double[] r = new double[Math.max(values.length - 1, 0)];
        System.arraycopy(values, 1, r, 0, r.length);
        return r;
    }

    private Vector m_from;
    private Vector m_to;
}
