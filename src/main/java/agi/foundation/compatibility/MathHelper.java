package agi.foundation.compatibility;

/**
 Math functions with .NET semantics.
 */
public final class MathHelper
{
    private MathHelper()
    {
    }

    /**
     Gets the sign of a number.

     @param value The number.
     @return -1, 0 or 1.
     @throws ArithmeticException if the value is NaN.
     */
    public static int sign(double value)
    {
        if (Double.isNaN(value))
        {
            throw new ArithmeticException("Function does not accept floating point Not-a-Number values.");
        }
        return value > 0.0 ? 1 : value < 0.0 ? -1 : 0;
    }

    /**
     Rounds a number to a number of fractional digits, rounding midpoints to the even digit.

     @param value The number.
     @param digits The number of fractional digits, from 0 to 15.
     @return The rounded number.
     */
    public static double round(double value, int digits)
    {
        if (digits < 0 || digits > 15)
        {
            throw new ArgumentOutOfRangeException("digits", "Rounding digits must be between 0 and 15, inclusive.");
        }
        if (Math.abs(value) < 1e16)
        {
            double power10 = Math.pow(10.0, digits);
            value *= power10;
            value = Math.rint(value);
            value /= power10;
        }
        return value;
    }
}
