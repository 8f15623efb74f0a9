package agi.foundation.numericalmethods;

import javax.annotation.Nonnull;

/**
 * A quadratic polynomial with real coefficients, a x² + b x + c.
 */
public final class QuadraticRealPolynomial
{
    private QuadraticRealPolynomial()
    {
    }

    /**
     * Computes the real roots of a x² + b x + c, in increasing order. A double root is returned
     * twice; a polynomial without real roots gives an empty array. When a is zero the root of the
     * linear polynomial b x + c is returned, if any.
     * @param a The coefficient of x².
     * @param b The coefficient of x.
     * @param c The constant term.
     * @return The real roots.
     */
    @Nonnull
    public static double[] realRoots(double a, double b, double c)
    {
        if (a == 0.0)
        {
            if (b == 0.0)
            {
                return new double[0];
            }
            return new double[] { -c / b };
        }
        double discriminant = b * b - 4.0 * a * c;
        if (discriminant < 0.0)
        {
            return new double[0];
        }
        double root1;
        double root2;
        if (discriminant == 0.0)
        {
            root1 = -b / (2.0 * a);
            root2 = root1;
        }
        else
        {
            // q avoids the cancellation of -b + sqrt(discriminant) when b*b >> 4ac.
            double q = -0.5 * (b + Math.copySign(Math.sqrt(discriminant), b));
            root1 = q / a;
            root2 = (q != 0.0) ? c / q : -root1;
        }
        return root1 <= root2 ? new double[] { root1, root2 } : new double[] { root2, root1 };
    }
}
