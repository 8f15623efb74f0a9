package agi.foundation;

/**
 * Compares floating-point numbers within a tolerance.
 */
public final class FloatingPointComparison
{
    private FloatingPointComparison()
    {
    }

    /**
     * Indicates whether two numbers agree to the given number of significant digits: their
     * difference is at most {@code 10^-digits} times the larger of their magnitudes. Magnitudes
     * below one count as one, so numbers near zero are compared with the absolute tolerance
     * {@code 10^-digits}.
     *
     * @param first The first number.
     * @param second The second number.
     * @param significantDigits The number of significant digits that must agree.
     * @return true if the numbers agree.
     */
    public static boolean equalsSignificantDigits(double first, double second, int significantDigits)
    {
        if (first == second)
        {
            return true;
        }
        double scale = Math.max(1.0, Math.max(Math.abs(first), Math.abs(second)));
        return Math.abs(first - second) <= Math.pow(10.0, -significantDigits) * scale;
    }
}
