package agi.foundation.numericalmethods.advanced;

import agi.foundation.compatibility.ArgumentOutOfRangeException;

/**
 * Combinatorial functions.
 */
public final class Combinatorics
{
    private Combinatorics()
    {
    }

    /**
     * Computes the binomial coefficient "n choose k", the number of ways of choosing k items from n.
     * @param n The number of items.
     * @param k The number of items chosen.
     * @return The binomial coefficient; 0 when k is greater than n.
     */
    public static long binomialCoefficient(int n, int k)
    {
        if (n < 0)
        {
            throw new ArgumentOutOfRangeException("n");
        }
        if (k < 0)
        {
            throw new ArgumentOutOfRangeException("k");
        }
        if (k > n)
        {
            return 0;
        }
        k = Math.min(k, n - k);
        long result = 1;
        for (int i = 1; i <= k; i++)
        {
            // Exact at each step: result * (n - k + i) is divisible by i.
            long g = gcd(result, i);
            result = (result / g) * ((n - k + i) / (i / g));
        }
        return result;
    }

    private static long gcd(long a, long b)
    {
        while (b != 0)
        {
            long t = a % b;
            a = b;
            b = t;
        }
        return a;
    }
}
