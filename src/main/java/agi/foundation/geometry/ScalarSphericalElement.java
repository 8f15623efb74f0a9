package agi.foundation.geometry;

import agi.foundation.EvaluatorGroup;
import agi.foundation.IEvaluator;
import agi.foundation.PropertyInvalidException;
import agi.foundation.compatibility.ArgumentNullException;
import agi.foundation.coordinates.Cartesian;
import agi.foundation.coordinates.SphericalElement;
import agi.foundation.infrastructure.CopyContext;
import agi.foundation.infrastructure.DependencyEnumerator;
import agi.foundation.infrastructure.HashCode;
import agi.foundation.time.JulianDate;

import javax.annotation.Nonnull;

/**
 * A spherical coordinate of the position of a point in a reference frame: the clock angle
 * (atan2(y, x)), the cone angle (the angle from the +Z axis) or the magnitude (the distance from
 * the frame's origin), with its derivatives.
 */
public class ScalarSphericalElement extends Scalar
{
    /**
     * Initializes a new instance.
     * @param point The point.
     * @param frame The frame in which the point's spherical coordinates are taken.
     * @param element The spherical coordinate.
     */
    public ScalarSphericalElement(Point point, ReferenceFrame frame, @Nonnull SphericalElement element)
    {
        if (element == null)
        {
            throw new ArgumentNullException("element");
        }
        m_point = point;
        m_frame = frame;
        m_element = element;
    }

    /**
     * Initializes a new instance as a copy of an existing instance.
     * @param existingInstance The existing instance to copy.
     * @param context A {@link CopyContext} that controls the depth of the copy.
     */
    protected ScalarSphericalElement(@Nonnull ScalarSphericalElement existingInstance, @Nonnull CopyContext context)
    {
        super(existingInstance, context);
        m_point = context.updateReference(existingInstance.m_point);
        m_frame = context.updateReference(existingInstance.m_frame);
        m_element = existingInstance.m_element;
    }

    @Override
    public Object clone(CopyContext context)
    {
        return new ScalarSphericalElement(this, context);
    }

    @Override
    protected final boolean checkForSameDefinition(Scalar other)
    {
        ScalarSphericalElement o = other instanceof ScalarSphericalElement ? (ScalarSphericalElement) other : null;
        return o != null
               && areSameDefinition(m_point, o.m_point)
               && areSameDefinition(m_frame, o.m_frame)
               && m_element == o.m_element
               && checkForSameDefinition(o);
    }

    /**
     * Checks whether another instance has the same definition as this one.  Subclasses with more
     * state override this.
     * @param other The other instance.
     * @return True if the two are defined identically; otherwise false.
     */
    protected boolean checkForSameDefinition(ScalarSphericalElement other)
    {
        return other != null && other.getClass() == ScalarSphericalElement.class;
    }

    @Override
    protected int computeCurrentDefinitionHashCode()
    {
        return HashCode.combine(ScalarSphericalElement.class.hashCode(), super.computeCurrentDefinitionHashCode(),
                                getDefinitionHashCode(m_point),
                                getDefinitionHashCode(m_frame),
                                m_element.getValue());
    }

    @Override
    public void enumerateDependencies(DependencyEnumerator enumerator)
    {
        super.enumerateDependencies(enumerator);
        enumerator.enumerate(m_point);
        enumerator.enumerate(m_frame);
    }

    /**
     * Gets an evaluator for the spherical coordinate and its derivatives.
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
        PropertyInvalidException.validateNonNull(m_point, "Point");
        PropertyInvalidException.validateNonNull(m_frame, "Frame");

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
        final SphericalElement element = m_element;
        PointEvaluator point = GeometryTransformer.observePoint(m_point, m_frame, group);
        return new FunctionScalarEvaluator(group, (IEvaluator[] e, JulianDate date, int order) ->
        {
            Cartesian[] r = GeometryHelper.values(((PointEvaluator) e[0]).evaluate(date, order), order);
            return GeometryHelper.doubleMotion(compute(r, element));
        }, point);
    }

    /** The element and its derivatives from the position and its derivatives. */
    static double[] compute(Cartesian[] r, SphericalElement element)
    {
        int n = r.length - 1;
        double[] x = taylor(GeometryHelper.component(r, 0));
        double[] y = taylor(GeometryHelper.component(r, 1));
        double[] z = taylor(GeometryHelper.component(r, 2));
        double[] result;
        switch (element)
        {
            case CLOCK:
                result = atan2(y, x, n);
                break;
            case CONE:
                result = atan2(sqrt(add(product(x, x, n), product(y, y, n)), n), z, n);
                break;
            default:
                result = sqrt(add(add(product(x, x, n), product(y, y, n)), product(z, z, n)), n);
                break;
        }
        return derivatives(result);
    }

    // Arithmetic on truncated Taylor series: c[k] = f^(k)(t) / k!.

    private static double[] taylor(double[] derivatives)
    {
        double[] c = new double[derivatives.length];
        double factorial = 1.0;
        for (int k = 0; k < c.length; k++)
        {
            if (k > 0)
            {
                factorial *= k;
            }
            c[k] = derivatives[k] / factorial;
        }
        return c;
    }

    private static double[] derivatives(double[] c)
    {
        double[] d = new double[c.length];
        double factorial = 1.0;
        for (int k = 0; k < c.length; k++)
        {
            if (k > 0)
            {
                factorial *= k;
            }
            d[k] = c[k] * factorial;
        }
        return d;
    }

    private static double[] add(double[] a, double[] b)
    {
        double[] r = new double[a.length];
        for (int k = 0; k < r.length; k++)
        {
            r[k] = a[k] + b[k];
        }
        return r;
    }

    private static double[] product(double[] a, double[] b, int n)
    {
        double[] r = new double[n + 1];
        for (int k = 0; k <= n; k++)
        {
            for (int i = 0; i <= k; i++)
            {
                r[k] += a[i] * b[k - i];
            }
        }
        return r;
    }

    private static double[] sqrt(double[] a, int n)
    {
        double[] s = new double[n + 1];
        s[0] = Math.sqrt(a[0]);
        for (int k = 1; k <= n; k++)
        {
            double v = a[k];
            for (int i = 1; i < k; i++)
            {
                v -= s[i] * s[k - i];
            }
            s[k] = s[0] == 0.0 ? 0.0 : v / (2.0 * s[0]);
        }
        return s;
    }

    private static double[] quotient(double[] a, double[] b, int n)
    {
        double[] q = new double[n + 1];
        for (int k = 0; k <= n; k++)
        {
            double v = a[k];
            for (int i = 1; i <= k; i++)
            {
                v -= b[i] * q[k - i];
            }
            q[k] = b[0] == 0.0 ? 0.0 : v / b[0];
        }
        return q;
    }

    /** atan2(y, x), whose derivative is (x y' - y x') / (x^2 + y^2). */
    private static double[] atan2(double[] y, double[] x, int n)
    {
        double[] result = new double[n + 1];
        result[0] = Math.atan2(y[0], x[0]);
        if (n == 0)
        {
            return result;
        }
        // Series of the first derivatives (to order n - 1).
        double[] xd = new double[n];
        double[] yd = new double[n];
        for (int k = 0; k < n; k++)
        {
            xd[k] = (k + 1) * x[k + 1];
            yd[k] = (k + 1) * y[k + 1];
        }
        int m = n - 1;
        double[] numerator = new double[m + 1];
        double[] xy = product(x, yd, m);
        double[] yx = product(y, xd, m);
        for (int k = 0; k <= m; k++)
        {
            numerator[k] = xy[k] - yx[k];
        }
        double[] denominator = add(product(x, x, m), product(y, y, m));
        double[] rate = quotient(numerator, denominator, m);
        for (int k = 1; k <= n; k++)
        {
            result[k] = rate[k - 1] / k;
        }
        return result;
    }

    private Point m_point;
    private ReferenceFrame m_frame;
    @Nonnull
    private SphericalElement m_element = SphericalElement.CLOCK;
}
