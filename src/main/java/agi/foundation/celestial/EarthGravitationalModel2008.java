/*
 * Holds Earth gravity model constants and converts zonal coefficients between normalized and
 * unnormalized form by dividing or multiplying by a factor computed from degree and order. The
 * unnormalized J2 to J5 values are derived from the normalized ones when the class is initialized.
 */
package agi.foundation.celestial;

/**
 * Constants of the Earth Gravitational Model 2008.
 */
public final class EarthGravitationalModel2008
{
    /**
     * Converts an unnormalized coefficient to a normalized coefficient.
     */
    public static double normalize(double unnormalizedCoefficient, int degree, int order)
    {
        return unnormalizedCoefficient / normalizationFactor(degree, order);
    }

    /**
     * Converts a normalized coefficient to an unnormalized coefficient.
     */
    public static double unnormalize(double normalizedCoefficient, int degree, int order)
    {
        return normalizedCoefficient * normalizationFactor(degree, order);
    }

    public static double normalizationFactor(int degree, int order)
    {
        int a;
        if (order == 0)
        {
            a = 1;
        }
        else
        {
            a = 2;
        }

        double b = 1.0;
        // Multiplies the integers from degree-order+1 through degree+order, which is
        // (n+m)!/(n-m)!. For order 0 the range is empty and b stays 1.
        for (int i = (degree - order + 1); i <= (degree + order); i++)
        {
            b *= i;
        }

        // Example: degree 2, order 0 gives a=1 and b=1, so the factor is sqrt(5), about 2.236.
        return Math.sqrt((a * (2 * degree + 1)) / b);
    }

    public static final double SemimajorAxis = 6378136.3;
    public static final double GravitationalParameter = 3.986004415e14;
    public static final double J2NormalizedValue = 0.000484165143790815;
    public static final double J3NormalizedValue = -9.57161207093473e-07;
    public static final double J4NormalizedValue = -5.39965866638991e-07;
    public static final double J5NormalizedValue = -6.86702913736681e-08;

    private EarthGravitationalModel2008()
    {
    }

    /**
     * The normalized values are compile-time constants, so they are already set when these
     * initializers run.
     */
    public static final double J2UnnormalizedValue = unnormalize(J2NormalizedValue, 2, 0);
    public static final double J3UnnormalizedValue = unnormalize(J3NormalizedValue, 3, 0);
    public static final double J4UnnormalizedValue = unnormalize(J4NormalizedValue, 4, 0);
    public static final double J5UnnormalizedValue = unnormalize(J5NormalizedValue, 5, 0);
}
