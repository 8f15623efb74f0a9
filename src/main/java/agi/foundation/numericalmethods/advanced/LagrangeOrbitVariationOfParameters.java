/*
 * Interpolates orbit states at a point. Each sample's position and velocity is propagated along
 * its own two-body orbit to the point, and the propagated positions are blended with Lagrange
 * basis weights. The blend is differentiated by the product rule to give velocity and
 * acceleration. getInterpolator captures the gravitational parameter, lagrangeWeights supplies the
 * basis values and derivatives, and propagateKepler does the propagation with a universal-variable
 * Newton solver built on the two Stumpff helpers.
 */
package agi.foundation.numericalmethods.advanced;

import agi.foundation.infrastructure.CopyContext;
import agi.foundation.infrastructure.DefinitionalObject;
import agi.foundation.infrastructure.HashCode;

import javax.annotation.Nonnull;

/**
 * Lagrange interpolation of orbits by variation of parameters: the osculating two-body orbit of
 * each sample (position and velocity) is propagated to the point, and the propagated states are
 * combined with Lagrange polynomial weights. The interpolation thereby follows the two-body
 * motion exactly and interpolates only the slow variation of the orbital elements. Samples
 * without velocity are interpolated with plain Lagrange polynomials.
 */
public final class LagrangeOrbitVariationOfParameters extends InterpolationAlgorithm
{
    /**
     * Initializes a new instance.
     * @param gravitationalParameter The gravitational parameter of the central body, in m³/s².
     */
    public LagrangeOrbitVariationOfParameters(double gravitationalParameter)
    {
        m_gravitationalParameter = gravitationalParameter;
    }

    private LagrangeOrbitVariationOfParameters(@Nonnull LagrangeOrbitVariationOfParameters existingInstance, @Nonnull CopyContext context)
    {
        super(existingInstance, context);
        m_gravitationalParameter = existingInstance.m_gravitationalParameter;
    }

    @Override
    public Object clone(CopyContext context)
    {
        return new LagrangeOrbitVariationOfParameters(this, context);
    }

    @Override
    protected boolean checkForSameDefinition(DefinitionalObject other)
    {
        LagrangeOrbitVariationOfParameters o = other instanceof LagrangeOrbitVariationOfParameters ? (LagrangeOrbitVariationOfParameters) other : null;
        // Two instances define the same algorithm only when their gravitational parameters match.
        return o != null && areSameDefinition(m_gravitationalParameter, o.m_gravitationalParameter);
    }

    @Override
    protected int computeCurrentDefinitionHashCode()
    {
        // The gravitational parameter is mixed into the hash, so instances equal under
        // checkForSameDefinition hash alike.
        return HashCode.combine(0x7B1D2E3F, super.computeCurrentDefinitionHashCode(), getDefinitionHashCode(m_gravitationalParameter));
    }

    /**
     * Gets the gravitational parameter of the central body, in m³/s².
     */
    public final double getGravitationalParameter()
    {
        return m_gravitationalParameter;
    }

    @Nonnull
    @Override
    public DataInterpolator getInterpolator()
    {
        // Each call builds a new interpolator that reads this captured value rather than the
        // field.
        final double mu = m_gravitationalParameter;
        return new DataInterpolator()
        {
            @Override
            public int getRequiredDataPoints(int degree, int inputOrder)
            {
                // Velocities drive the propagation rather than adding interpolation conditions, so
                // the sample count depends only on degree.
                return degree + 1;
            }

            @Nonnull
            @Override
            public double[][] interpolate(double x, @Nonnull double[] xs, @Nonnull double[][][] samples, int inputOrder, int outputOrder)
            {
                // Without velocities, without three-component vectors, or with a non-positive mu,
                // the samples are interpolated by plain Lagrange polynomials: one condition per
                // sample through the shared routine.
                if (inputOrder < 1 || samples[0][0].length != 3 || mu <= 0.0)
                {
                    return hermiteInterpolate(x, xs, samples, 1, outputOrder);
                }
                int count = xs.length;
                // Weights are computed up to second order at most, which is all the value,
                // velocity and acceleration sums below use.
                double[][] weights = lagrangeWeights(x, xs, Math.min(outputOrder, 2));
                double[][] result = new double[outputOrder + 1][3];
                for (int i = 0; i < count; i++)
                {
                    double[] r = new double[3];
                    double[] v = new double[3];
                    // Each sample's state is moved by x - xs[i], so r and v are that sample's
                    // orbit evaluated at x.
                    propagateKepler(mu, samples[i][0], samples[i][1], x - xs[i], r, v);
                    double rm = Math.sqrt(r[0] * r[0] + r[1] * r[1] + r[2] * r[2]);
                    // Two-body acceleration at the propagated position is a = -mu r / |r|³.
                    double factor = -mu / (rm * rm * rm);
                    for (int d = 0; d < 3; d++)
                    {
                        double a = factor * r[d];
                        // The blend is P(t) = Σ w_i(t) r_i(t). By the product rule, P' = Σ (w_i'
                        // r_i + w_i v_i) and P'' = Σ (w_i'' r_i + 2 w_i' v_i + w_i a_i).
                        result[0][d] += weights[0][i] * r[d];
                        if (outputOrder >= 1)
                        {
                            result[1][d] += weights[1][i] * r[d] + weights[0][i] * v[d];
                        }
                        if (outputOrder >= 2)
                        {
                            result[2][d] += weights[2][i] * r[d] + 2.0 * weights[1][i] * v[d] + weights[0][i] * a;
                        }
                    }
                }
                return result;
            }
        };
    }

    // The Lagrange basis polynomials and their derivatives at x: weights[k][i] is the k-th
    // derivative of the basis polynomial of sample i.
    private static double[][] lagrangeWeights(double x, double[] xs, int order)
    {
        int count = xs.length;
        double[][] weights = new double[order + 1][count];
        for (int i = 0; i < count; i++)
        {
            // Polynomial coefficients in (t - x) of the basis polynomial of sample i.
            double[] poly = { 1.0 };
            double denominator = 1.0;
            for (int j = 0; j < count; j++)
            {
                if (j == i)
                {
                    continue;
                }
                // Multiplying by (t - xs[j]) = (t - x) - shift shifts every coefficient up one
                // power and subtracts shift times it.
                double shift = xs[j] - x;
                double[] next = new double[poly.length + 1];
                for (int k = 0; k < poly.length; k++)
                {
                    next[k + 1] += poly[k];
                    next[k] -= shift * poly[k];
                }
                poly = next;
                // The denominator becomes Π (xs[i] - xs[j]) over j ≠ i. For xs = {0, 1, 2}, x =
                // 0.5 and i = 0, poly ends as {0.75, -2, 1} and the denominator is 2. The weights
                // are then 0.375, -1 and 1, which are L0(0.5), L0'(0.5) and L0''.
                denominator *= xs[i] - xs[j];
            }
            double factorial = 1.0;
            for (int k = 0; k <= order; k++)
            {
                if (k > 0)
                {
                    factorial *= k;
                }
                // The k-th derivative at x of Σ p_k (t - x)^k is k! p_k. Orders above the
                // polynomial's degree are 0.
                weights[k][i] = k < poly.length ? poly[k] * factorial / denominator : 0.0;
            }
        }
        return weights;
    }

    // Two-body propagation of (r0, v0) by dt with the universal variable formulation.
    private static void propagateKepler(double mu, double[] r0, double[] v0, double dt, double[] r, double[] v)
    {
        double r0m = Math.sqrt(r0[0] * r0[0] + r0[1] * r0[1] + r0[2] * r0[2]);
        double v0s = v0[0] * v0[0] + v0[1] * v0[1] + v0[2] * v0[2];
        double rv = r0[0] * v0[0] + r0[1] * v0[1] + r0[2] * v0[2];
        double sqrtMu = Math.sqrt(mu);
        // By the vis-viva relation, alpha is the reciprocal semi-major axis: positive for
        // ellipses, negative for hyperbolas, near zero for parabolas.
        double alpha = 2.0 / r0m - v0s / mu;
        // A zero step returns the inputs unchanged and skips the iteration.
        if (dt == 0.0)
        {
            System.arraycopy(r0, 0, r, 0, 3);
            System.arraycopy(v0, 0, v, 0, 3);
            return;
        }
        // The initial guess of the universal anomaly is sqrt(mu)·|alpha|·dt. Near-parabolic orbits
        // use sqrt(mu)·dt / r0 instead.
        double chi = sqrtMu * Math.abs(alpha) * dt;
        if (Math.abs(alpha) < 1.0e-12)
        {
            chi = sqrtMu * dt / r0m;
        }
        double psi = 0.0;
        double c2 = 0.5;
        double c3 = 1.0 / 6.0;
        double rm = r0m;
        for (int iteration = 0; iteration < 100; iteration++)
        {
            psi = chi * chi * alpha;
            c2 = stumpffC2(psi);
            c3 = stumpffC3(psi);
            double chi2 = chi * chi;
            rm = chi2 * c2 + rv / sqrtMu * chi * (1.0 - psi * c3) + r0m * (1.0 - psi * c2);
            double t = chi2 * chi * c3 + rv / sqrtMu * chi2 * c2 + r0m * chi * (1.0 - psi * c3);
            // This is a Newton step on the universal Kepler equation t(chi) = sqrt(mu)·dt, whose
            // derivative dt/dchi equals the radius rm. The loop runs at most 100 times and stops
            // once the step is within 1e-12 relative to chi.
            double delta = (sqrtMu * dt - t) / rm;
            chi += delta;
            if (Math.abs(delta) <= 1.0e-12 * Math.max(1.0, Math.abs(chi)))
            {
                break;
            }
        }
        // The Stumpff values and radius are recomputed for the final chi, because chi changed
        // after they were last evaluated.
        psi = chi * chi * alpha;
        c2 = stumpffC2(psi);
        c3 = stumpffC3(psi);
        double chi2 = chi * chi;
        rm = chi2 * c2 + rv / sqrtMu * chi * (1.0 - psi * c3) + r0m * (1.0 - psi * c2);
        // f, g, fDot and gDot are the Lagrange coefficients that map (r0, v0) to the propagated
        // position and velocity.
        double f = 1.0 - chi2 / r0m * c2;
        double g = dt - chi2 * chi / sqrtMu * c3;
        double gDot = 1.0 - chi2 / rm * c2;
        double fDot = sqrtMu / (rm * r0m) * chi * (psi * c3 - 1.0);
        for (int d = 0; d < 3; d++)
        {
            r[d] = f * r0[d] + g * v0[d];
            v[d] = fDot * r0[d] + gDot * v0[d];
        }
    }

    private static double stumpffC2(double psi)
    {
        // C2(psi) uses the trigonometric form for positive psi, the hyperbolic form for negative
        // psi, and a series near zero where 1 - cos would lose precision. C2(0) = 1/2.
        if (psi > 1.0e-6)
        {
            return (1.0 - Math.cos(Math.sqrt(psi))) / psi;
        }
        if (psi < -1.0e-6)
        {
            return (Math.cosh(Math.sqrt(-psi)) - 1.0) / -psi;
        }
        return 0.5 - psi / 24.0 + psi * psi / 720.0;
    }

    private static double stumpffC3(double psi)
    {
        // C3 follows the same three cases as C2, with C3(0) = 1/6.
        if (psi > 1.0e-6)
        {
            double s = Math.sqrt(psi);
            return (s - Math.sin(s)) / (psi * s);
        }
        if (psi < -1.0e-6)
        {
            double s = Math.sqrt(-psi);
            return (Math.sinh(s) - s) / (-psi * s);
        }
        return 1.0 / 6.0 - psi / 120.0 + psi * psi / 5040.0;
    }

    private final double m_gravitationalParameter;
}
