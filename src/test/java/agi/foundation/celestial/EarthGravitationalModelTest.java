/*
 * Checks that both gravity models' normalize and unnormalize match a normalization factor computed
 * here from factorials, and that their stored J2 and J4 values equal that factor times the
 * normalized C20 and C40. factor builds (n-m)!/(n+m)! in one running double, first multiplying up
 * and then dividing down.
 */
package agi.foundation.celestial;

import static org.junit.jupiter.api.Assertions.assertEquals;

import agi.foundation.TestLicense;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class EarthGravitationalModelTest
{
    @BeforeAll
    static void license()
    {
        TestLicense.markValidated();
    }

    /** N(n,m) = sqrt((2 - delta_m0)(2n+1)(n-m)!/(n+m)!), unnormalized = N * normalized. */
    private static double factor(int n, int m)
    {
        double ratio = 1.0;
        for (int i = 2; i <= n - m; i++)
        {
            ratio *= i;
        }
        for (int i = 2; i <= n + m; i++)
        {
            ratio /= i;
        }
        // For n = 2, m = 0 the loops give 2 / 2 = 1, so the factor is sqrt(5), the one the J2
        // check uses; for n = 4, m = 0 it is sqrt(9), as in the J4 check. Any m > 0 doubles the
        // product under the root.
        return Math.sqrt((m == 0 ? 1 : 2) * (2 * n + 1) * ratio);
    }

    @Test
    void normalizeAndUnnormalizeFollowTheNormalizationFormula()
    {
        int[][] degreeOrders = { { 2, 0 }, { 3, 1 }, { 4, 2 }, { 5, 5 }, { 8, 3 } };
        for (int[] nm : degreeOrders)
        {
            double expected = factor(nm[0], nm[1]);
            double c = 1.234e-6;
            assertEquals(c * expected, EarthGravitationalModel1996.unnormalize(c, nm[0], nm[1]), 1e-15 * c * expected);
            assertEquals(c / expected, EarthGravitationalModel1996.normalize(c, nm[0], nm[1]), 1e-15 * c / expected);
            assertEquals(c * expected, EarthGravitationalModel2008.unnormalize(c, nm[0], nm[1]), 1e-15 * c * expected);
            assertEquals(c / expected, EarthGravitationalModel2008.normalize(c, nm[0], nm[1]), 1e-15 * c / expected);
        }
        // J2 = sqrt(5) * (-C20 normalized); the published EGM96 J2 is 1.0826266835e-3.
        assertEquals(1.0826266835e-3, EarthGravitationalModel1996.J2UnnormalizedValue, 1e-12);
        // Here sqrt(5) times the magnitude of normalized C20 gives a positive J2.
        assertEquals(Math.sqrt(5.0) * 0.000484165143790815, EarthGravitationalModel2008.J2UnnormalizedValue, 1e-18);
        assertEquals(Math.sqrt(9.0) * -5.39965866638991e-07, EarthGravitationalModel2008.J4UnnormalizedValue, 1e-20);
    }
}
