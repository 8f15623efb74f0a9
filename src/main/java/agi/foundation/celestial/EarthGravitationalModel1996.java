package agi.foundation.celestial;

// Summary:
//     Reference values for the Earth Gravitational Model (EGM96).
//     Specifically, the zonal gravitational field coefficient values for
//     degree two through five.
//     The unnormalized coefficients of the zonal gravitational field
//     expansion are provided, as well as the normalized values.
public final class EarthGravitationalModel1996
{
    private EarthGravitationalModel1996()
    {
    }

    public static final double SemimajorAxis = 6378136.300000;
    public static final double GravitationalParameter = 0.3986004415000000e+15;

    public static final double J2NormalizedValue = 0.484165371736e-03;
    public static final double J3NormalizedValue = -0.957254173792e-06;
    public static final double J4NormalizedValue = -0.539873863789e-06;
    public static final double J5NormalizedValue = -0.68532347563e-07;

    /**
     * Divides by the factor, so normalize and unnormalize are inverses for the same degree and
     * order.
     */
    public static double normalize(double unnormalizedCoefficient, int degree, int order)
    {
        return unnormalizedCoefficient / normalizationFactor(degree, order);
    }

    public static double unnormalize(double normalizedCoefficient, int degree, int order)
    {
        return normalizedCoefficient * normalizationFactor(degree, order);
    }

    /**
     * Computes sqrt(k(2n+1)(n-m)!/(n+m)!), with k = 1 for order 0 and 2 otherwise. The loop
     * multiplies (n-m+1) through (n+m). For example, degree 2 order 0 has an empty loop and gives
     * sqrt(5); degree 2 order 1 gives sqrt(10/6).
     */
    public static double normalizationFactor(int degree, int order)
    {
        int k = order == 0 ? 1 : 2;
        double n = 1.0;
        for (int i = degree - order + 1; i <= degree + order; i++)
        {
            n *= (double)i;
        }
        return Math.sqrt((double)(k * (2 * degree + 1)) / n);
    }

    /**
     * Computed at class load from the normalized constants above. For example, J2 unnormalized is
     * 0.484165371736e-03 times sqrt(5).
     */
    public static final double J2UnnormalizedValue = unnormalize(J2NormalizedValue, 2, 0);
    public static final double J3UnnormalizedValue = unnormalize(J3NormalizedValue, 3, 0);
    public static final double J4UnnormalizedValue = unnormalize(J4NormalizedValue, 4, 0);
    public static final double J5UnnormalizedValue = unnormalize(J5NormalizedValue, 5, 0);
}
