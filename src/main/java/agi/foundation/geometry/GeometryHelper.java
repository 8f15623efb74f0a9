package agi.foundation.geometry;

import agi.foundation.IEvaluator;
import agi.foundation.Motion1;
import agi.foundation.Motion2;
import agi.foundation.coordinates.Cartesian;
import agi.foundation.coordinates.UnitQuaternion;
import agi.foundation.infrastructure.IIsTimeVarying;
import agi.foundation.numericalmethods.advanced.Combinatorics;
import agi.foundation.time.Duration;
import agi.foundation.time.JulianDate;
import agi.foundation.time.TimeInterval1;
import agi.foundation.time.TimeIntervalCollection;
import agi.foundation.time.TimeIntervalCollection1;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;

/**
 * Internal helpers shared by the geometry types: defined-in intervals, date sampling, and the
 * kinematics of rotating axes to any derivative order.
 */
final class GeometryHelper
{
    private GeometryHelper()
    {
    }

    /** A date used to evaluate objects that do not vary with time. */
    static final JulianDate s_anyDate = new JulianDate(2451545, 0.0);

    @Nonnull
    static <T> TimeIntervalCollection1<T> constantInterval(T data)
    {
        TimeIntervalCollection1<T> result = new TimeIntervalCollection1<T>();
        result.add(new TimeInterval1<T>(JulianDate.getMinValue(), JulianDate.getMaxValue(), data));
        return result;
    }

    static <T> T findDefinedIn(TimeIntervalCollection1<T> intervals, @Nonnull JulianDate date)
    {
        if (intervals == null)
        {
            return null;
        }
        TimeInterval1<T> interval = intervals.findIntervalContainingDate(date);
        if (interval == null)
        {
            // Outside every interval: fall back on the nearest (first) one, so that an
            // unavailable date is reported by the evaluator itself.
            return intervals.size() > 0 ? intervals.get(0).getData() : null;
        }
        return interval.getData();
    }

    /** Dates from start to stop by step, always ending on stop. */
    static List<JulianDate> sampleDates(@Nonnull JulianDate start, @Nonnull JulianDate stop, @Nonnull Duration step)
    {
        List<JulianDate> dates = new ArrayList<JulianDate>();
        double total = JulianDate.subtract(stop, start).getTotalSeconds();
        double stepSeconds = Math.abs(step.getTotalSeconds());
        if (stepSeconds == 0.0 || total == 0.0)
        {
            dates.add(start);
            if (total != 0.0)
            {
                dates.add(stop);
            }
            return dates;
        }
        double sign = total > 0 ? 1.0 : -1.0;
        long count = (long) Math.floor(Math.abs(total) / stepSeconds);
        for (long i = 0; i <= count; i++)
        {
            double offset = sign * i * stepSeconds;
            if (Math.abs(offset) >= Math.abs(total))
            {
                break;
            }
            dates.add(start.addSeconds(offset));
        }
        dates.add(stop);
        return dates;
    }

    static int progress(@Nonnull JulianDate start, @Nonnull JulianDate stop, @Nonnull JulianDate date)
    {
        double total = JulianDate.subtract(stop, start).getTotalSeconds();
        if (total == 0.0)
        {
            return 100;
        }
        return (int) (100.0 * JulianDate.subtract(date, start).getTotalSeconds() / total);
    }

    // Small dense algebra on double[3] and double[3][3].

    static double[] toArray(Cartesian c)
    {
        return new double[] { c.getX(), c.getY(), c.getZ() };
    }

    static Cartesian toCartesian(double[] a)
    {
        return new Cartesian(a[0], a[1], a[2]);
    }

    /** The matrix of the passive rotation q: v_new = M v_old. */
    static double[][] matrix(UnitQuaternion q)
    {
        Cartesian x = new Cartesian(1.0, 0.0, 0.0).rotate(q);
        Cartesian y = new Cartesian(0.0, 1.0, 0.0).rotate(q);
        Cartesian z = new Cartesian(0.0, 0.0, 1.0).rotate(q);
        return new double[][] {
            { x.getX(), y.getX(), z.getX() },
            { x.getY(), y.getY(), z.getY() },
            { x.getZ(), y.getZ(), z.getZ() } };
    }

    static double[][] transpose(double[][] m)
    {
        double[][] r = new double[3][3];
        for (int i = 0; i < 3; i++)
        {
            for (int j = 0; j < 3; j++)
            {
                r[i][j] = m[j][i];
            }
        }
        return r;
    }

    static double[][] multiply(double[][] a, double[][] b)
    {
        double[][] r = new double[3][3];
        for (int i = 0; i < 3; i++)
        {
            for (int j = 0; j < 3; j++)
            {
                r[i][j] = a[i][0] * b[0][j] + a[i][1] * b[1][j] + a[i][2] * b[2][j];
            }
        }
        return r;
    }

    static double[] multiply(double[][] m, double[] v)
    {
        return new double[] {
            m[0][0] * v[0] + m[0][1] * v[1] + m[0][2] * v[2],
            m[1][0] * v[0] + m[1][1] * v[1] + m[1][2] * v[2],
            m[2][0] * v[0] + m[2][1] * v[1] + m[2][2] * v[2] };
    }

    static double[][] identity()
    {
        return new double[][] { { 1, 0, 0 }, { 0, 1, 0 }, { 0, 0, 1 } };
    }

    /** The cross product matrix [w x]. */
    static double[][] crossMatrix(double[] w)
    {
        return new double[][] { { 0, -w[2], w[1] }, { w[2], 0, -w[0] }, { -w[1], w[0], 0 } };
    }

    static long binomial(int n, int k)
    {
        return Combinatorics.binomialCoefficient(n, k);
    }

    /**
     * Computes S_0 .. S_n where d^m/dt^m (R^T) = S_m R^T and d/dt R^T = [w x] R^T, the angular
     * velocity w and its derivatives being given in the old axes.  S_{m+1} = S_m' + S_m W.
     */
    static double[][][] derivativeFactors(Cartesian[] w, int n)
    {
        // Each term is a coefficient and the derivative orders of the W factors of its product.
        List<List<int[]>> terms = new ArrayList<List<int[]>>();
        List<int[]> s0 = new ArrayList<int[]>();
        s0.add(new int[] { 1 });
        terms.add(s0);
        for (int m = 0; m < n; m++)
        {
            List<int[]> next = new ArrayList<int[]>();
            for (int[] term : terms.get(m))
            {
                for (int j = 1; j < term.length; j++)
                {
                    int[] d = term.clone();
                    d[j]++;
                    next.add(d);
                }
                int[] t = new int[term.length + 1];
                System.arraycopy(term, 0, t, 0, term.length);
                t[term.length] = 0;
                next.add(t);
            }
            terms.add(next);
        }
        double[][][] wm = new double[n + 1][][];
        for (int i = 0; i <= n; i++)
        {
            wm[i] = crossMatrix(w != null && i < w.length && w[i] != null ? toArray(w[i]) : new double[3]);
        }
        double[][][] result = new double[n + 1][][];
        for (int m = 0; m <= n; m++)
        {
            double[][] sum = new double[3][3];
            for (int[] term : terms.get(m))
            {
                double[][] product = identity();
                boolean zero = false;
                for (int j = 1; j < term.length; j++)
                {
                    if (term[j] >= wm.length)
                    {
                        zero = true;
                        break;
                    }
                    product = multiply(product, wm[term[j]]);
                }
                if (zero)
                {
                    continue;
                }
                for (int a = 0; a < 3; a++)
                {
                    for (int b = 0; b < 3; b++)
                    {
                        sum[a][b] += term[0] * product[a][b];
                    }
                }
            }
            result[m] = sum;
        }
        return result;
    }

    /**
     * Re-expresses a vector and its derivatives given in new axes (derivatives observed in the
     * new axes) in the old axes (derivatives observed in the old axes).
     * @param q The rotation from the old axes to the new axes.
     * @param w The angular velocity of the new axes relative to the old and its derivatives, in the old axes.
     * @param g The vector in the new axes.
     * @return The vector in the old axes.
     */
    static Cartesian[] toOldAxes(UnitQuaternion q, Cartesian[] w, Cartesian[] g)
    {
        int n = g.length - 1;
        double[][] rt = transpose(matrix(q));
        double[][][] s = derivativeFactors(w, n);
        double[][] h = new double[n + 1][];
        for (int k = 0; k <= n; k++)
        {
            h[k] = multiply(rt, toArray(g[k]));
        }
        Cartesian[] result = new Cartesian[n + 1];
        for (int m = 0; m <= n; m++)
        {
            double[] sum = new double[3];
            for (int k = 0; k <= m; k++)
            {
                double[] t = multiply(s[m - k], h[k]);
                double c = binomial(m, k);
                sum[0] += c * t[0];
                sum[1] += c * t[1];
                sum[2] += c * t[2];
            }
            result[m] = toCartesian(sum);
        }
        return result;
    }

    /**
     * Re-expresses a vector and its derivatives given in old axes in the new axes.
     * @param q The rotation from the old axes to the new axes.
     * @param w The angular velocity of the new axes relative to the old and its derivatives, in the old axes.
     * @param f The vector in the old axes.
     * @return The vector in the new axes.
     */
    static Cartesian[] toNewAxes(UnitQuaternion q, Cartesian[] w, Cartesian[] f)
    {
        int n = f.length - 1;
        double[][] r = matrix(q);
        double[][][] s = derivativeFactors(w, n);
        double[][] h = new double[n + 1][];
        Cartesian[] result = new Cartesian[n + 1];
        for (int m = 0; m <= n; m++)
        {
            double[] sum = toArray(f[m]);
            for (int k = 0; k < m; k++)
            {
                double[] t = multiply(s[m - k], h[k]);
                double c = binomial(m, k);
                sum[0] -= c * t[0];
                sum[1] -= c * t[1];
                sum[2] -= c * t[2];
            }
            h[m] = sum;
            result[m] = toCartesian(multiply(r, sum));
        }
        return result;
    }

    static Cartesian[] values(Motion1<Cartesian> motion, int order)
    {
        int n = Math.min(order, motion.getOrder());
        Cartesian[] result = new Cartesian[n + 1];
        for (int i = 0; i <= n; i++)
        {
            result[i] = motion.get(i);
        }
        return result;
    }

    static Cartesian[] rates(Motion2<UnitQuaternion, Cartesian> motion, int order)
    {
        Cartesian[] result = new Cartesian[order];
        for (int i = 0; i < order; i++)
        {
            result[i] = i < motion.getOrder() ? motion.getDerivative(i + 1) : Cartesian.getZero();
        }
        return result;
    }

    /** The rotation A to C from the rotations A to B (q1, w1) and B to C (q2, w2), to the order of w1. */
    static Motion2<UnitQuaternion, Cartesian> compose(UnitQuaternion q1, Cartesian[] w1, UnitQuaternion q2, Cartesian[] w2)
    {
        int order = w1.length;
        UnitQuaternion q = q2.multiply(q1);
        Cartesian[] w = new Cartesian[order];
        if (order > 0)
        {
            Cartesian[] w2InA = toOldAxes(q1, w1, pad(w2, order - 1));
            for (int i = 0; i < order; i++)
            {
                w[i] = w1[i].add(w2InA[i]);
            }
        }
        return new Motion2<UnitQuaternion, Cartesian>(q, w);
    }

    /** The rotation B to A from the rotation A to B. */
    static Motion2<UnitQuaternion, Cartesian> invert(UnitQuaternion q, Cartesian[] w)
    {
        int order = w.length;
        Cartesian[] result = new Cartesian[order];
        if (order > 0)
        {
            Cartesian[] negated = new Cartesian[order];
            for (int i = 0; i < order; i++)
            {
                negated[i] = w[i].multiply(-1.0);
            }
            Cartesian[] inB = toNewAxes(q, w, negated);
            System.arraycopy(inB, 0, result, 0, order);
        }
        return new Motion2<UnitQuaternion, Cartesian>(q.conjugate(), result);
    }

    /** Values 0..n of an array, padded with zeros. */
    static Cartesian[] pad(Cartesian[] values, int n)
    {
        Cartesian[] result = new Cartesian[n + 1];
        for (int i = 0; i <= n; i++)
        {
            result[i] = i < values.length && values[i] != null ? values[i] : Cartesian.getZero();
        }
        return result;
    }

    /** A Motion1 holding the given values. */
    @SuppressWarnings("unchecked")
    static <T> Motion1<T> motionOf(Object[] values)
    {
        return new Motion1<T>((T[]) values);
    }

    // Availability and other properties of evaluators built from other evaluators.

    static boolean isAvailable(@Nonnull JulianDate date, IEvaluator... evaluators)
    {
        for (IEvaluator e : evaluators)
        {
            if (e != null && !e.isAvailable(date))
            {
                return false;
            }
        }
        return true;
    }

    static TimeIntervalCollection getAvailabilityIntervals(TimeIntervalCollection intervals, IEvaluator... evaluators)
    {
        TimeIntervalCollection result = intervals;
        for (IEvaluator e : evaluators)
        {
            if (e != null)
            {
                result = e.getAvailabilityIntervals(result);
            }
        }
        return result;
    }

    static boolean isThreadSafe(IEvaluator... evaluators)
    {
        for (IEvaluator e : evaluators)
        {
            if (e != null && !e.getIsThreadSafe())
            {
                return false;
            }
        }
        return true;
    }

    static boolean isTimeVarying(IEvaluator... evaluators)
    {
        for (IEvaluator e : evaluators)
        {
            if (e instanceof IIsTimeVarying && ((IIsTimeVarying) e).getIsTimeVarying())
            {
                return true;
            }
        }
        return false;
    }

    static void close(IEvaluator... evaluators)
    {
        for (IEvaluator e : evaluators)
        {
            if (e != null)
            {
                e.dispose();
            }
        }
    }

    /** Product of two series by the Leibniz rule, to order n (each series padded with zeros). */
    static double[] leibniz(double[] a, double[] b, int n)
    {
        double[] r = new double[n + 1];
        for (int m = 0; m <= n; m++)
        {
            for (int k = 0; k <= m; k++)
            {
                double x = k < a.length ? a[k] : 0.0;
                double y = m - k < b.length ? b[m - k] : 0.0;
                r[m] += binomial(m, k) * x * y;
            }
        }
        return r;
    }

    static double[] doubles(Motion1<Double> motion, int order)
    {
        int n = Math.min(order, motion.getOrder());
        double[] r = new double[n + 1];
        for (int i = 0; i <= n; i++)
        {
            r[i] = motion.get(i);
        }
        return r;
    }

    static Motion1<Double> doubleMotion(double[] values)
    {
        Double[] v = new Double[values.length];
        for (int i = 0; i < values.length; i++)
        {
            v[i] = values[i];
        }
        return new Motion1<Double>(v);
    }

    /** Component i (0, 1, 2) of each value. */
    static double[] component(Cartesian[] values, int i)
    {
        double[] r = new double[values.length];
        for (int k = 0; k < values.length; k++)
        {
            r[k] = toArray(values[k])[i];
        }
        return r;
    }

    static Cartesian[] fromComponents(double[] x, double[] y, double[] z)
    {
        Cartesian[] r = new Cartesian[x.length];
        for (int k = 0; k < x.length; k++)
        {
            r[k] = new Cartesian(x[k], y[k], z[k]);
        }
        return r;
    }

    /** Derivatives of a / b to order n, with b nonzero. */
    static double[] quotient(double[] a, double[] b, int n)
    {
        double[] q = new double[n + 1];
        for (int m = 0; m <= n; m++)
        {
            double v = m < a.length ? a[m] : 0.0;
            for (int k = 1; k <= m; k++)
            {
                double bk = k < b.length ? b[k] : 0.0;
                v -= binomial(m, k) * bk * q[m - k];
            }
            q[m] = v / b[0];
        }
        return q;
    }
}
