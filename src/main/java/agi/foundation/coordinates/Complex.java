package agi.foundation.coordinates;

import javax.annotation.Nonnull;

/**
 * A complex number with real and imaginary parts. Immutable; functions with branch cuts use their
 * principal values.
 */
public final class Complex
{
    private final double m_real;
    private final double m_imaginary;

    /**
     * Initializes the complex number zero.
     */
    public Complex()
    {
        this(0.0, 0.0);
    }

    /**
     * Initializes a real number.
     * @param real The real part.
     */
    public Complex(double real)
    {
        this(real, 0.0);
    }

    /**
     * Initializes a complex number from its parts.
     * @param real The real part.
     * @param imaginary The imaginary part.
     */
    public Complex(double real, double imaginary)
    {
        m_real = real;
        m_imaginary = imaginary;
    }

    /**
     * Converts a real number to a complex number.
     * @param value The real number.
     * @return The complex number with that real part and zero imaginary part.
     */
    @Nonnull
    public static Complex toComplex(double value)
    {
        return new Complex(value, 0.0);
    }

    /**
     * Gets the real part.
     * @return The real part.
     */
    public double getReal()
    {
        return m_real;
    }

    /**
     * Gets the magnitude (modulus).
     * @return The magnitude.
     */
    public double getMagnitude()
    {
        return Math.hypot(m_real, m_imaginary);
    }

    /**
     * Gets the phase (argument), in (-π, π].
     * @return The phase.
     */
    public double getPhase()
    {
        return Math.atan2(m_imaginary, m_real);
    }

    /**
     * Returns a copy of this number.
     * @return The copy.
     */
    @Nonnull
    public Complex clone()
    {
        return new Complex(m_real, m_imaginary);
    }

    /**
     * Adds two numbers.
     * @param left The first.
     * @param right The second.
     * @return The sum.
     */
    @Nonnull
    public static Complex add(@Nonnull Complex left, @Nonnull Complex right)
    {
        return new Complex(left.m_real + right.m_real, left.m_imaginary + right.m_imaginary);
    }

    /**
     * Subtracts one number from another.
     * @param left The first.
     * @param right The second.
     * @return left - right.
     */
    @Nonnull
    public static Complex subtract(@Nonnull Complex left, @Nonnull Complex right)
    {
        return new Complex(left.m_real - right.m_real, left.m_imaginary - right.m_imaginary);
    }

    /**
     * Multiplies two numbers.
     * @param left The first.
     * @param right The second.
     * @return The product.
     */
    @Nonnull
    public static Complex multiply(@Nonnull Complex left, @Nonnull Complex right)
    {
        return new Complex(left.m_real * right.m_real - left.m_imaginary * right.m_imaginary,
                           left.m_real * right.m_imaginary + left.m_imaginary * right.m_real);
    }

    /**
     * Divides one number by another.
     * @param left The dividend.
     * @param right The divisor.
     * @return left / right.
     */
    @Nonnull
    public static Complex divide(@Nonnull Complex left, @Nonnull Complex right)
    {
        double a = left.m_real;
        double b = left.m_imaginary;
        double c = right.m_real;
        double d = right.m_imaginary;
        if (d == 0.0)
        {
            return new Complex(a / c, b / c);
        }
        // Smith's method avoids overflow in c² + d².
        if (Math.abs(d) <= Math.abs(c))
        {
            double ratio = d / c;
            double denominator = c + d * ratio;
            return new Complex((a + b * ratio) / denominator, (b - a * ratio) / denominator);
        }
        double ratio = c / d;
        double denominator = d + c * ratio;
        return new Complex((a * ratio + b) / denominator, (b * ratio - a) / denominator);
    }

    /**
     * Negates a number.
     * @param value The number.
     * @return -value.
     */
    @Nonnull
    public static Complex negate(@Nonnull Complex value)
    {
        return new Complex(-value.m_real, -value.m_imaginary);
    }

    /**
     * Computes the magnitude of a number as a complex number.
     * @param value The number.
     * @return |value| with zero imaginary part.
     */
    @Nonnull
    public static Complex abs(@Nonnull Complex value)
    {
        return new Complex(value.getMagnitude(), 0.0);
    }

    /**
     * Computes the sign of a number: the number divided by its magnitude, or zero for zero. For a
     * real number this is -1, 0 or 1.
     * @param value The number.
     * @return The sign.
     */
    @Nonnull
    public static Complex sign(@Nonnull Complex value)
    {
        if (value.m_imaginary == 0.0)
        {
            return new Complex(Math.signum(value.m_real), 0.0);
        }
        double magnitude = value.getMagnitude();
        return new Complex(value.m_real / magnitude, value.m_imaginary / magnitude);
    }

    /**
     * Computes the principal square root.
     * @param value The number.
     * @return The square root with non-negative real part.
     */
    @Nonnull
    public static Complex sqrt(@Nonnull Complex value)
    {
        double a = value.m_real;
        double b = value.m_imaginary;
        if (b == 0.0)
        {
            return a >= 0.0 ? new Complex(Math.sqrt(a), 0.0) : new Complex(0.0, Math.sqrt(-a));
        }
        double magnitude = value.getMagnitude();
        double real = Math.sqrt((magnitude + a) / 2.0);
        double imaginary = Math.copySign(Math.sqrt((magnitude - a) / 2.0), b);
        return new Complex(real, imaginary);
    }

    /**
     * Computes the principal natural logarithm.
     * @param value The number.
     * @return ln|value| + i arg(value).
     */
    @Nonnull
    private static Complex log(@Nonnull Complex value)
    {
        return new Complex(Math.log(value.getMagnitude()), value.getPhase());
    }

    /**
     * Computes the exponential.
     * @param value The number.
     * @return e to the power of value.
     */
    @Nonnull
    private static Complex exp(@Nonnull Complex value)
    {
        double scale = Math.exp(value.m_real);
        return new Complex(scale * Math.cos(value.m_imaginary), scale * Math.sin(value.m_imaginary));
    }

    /**
     * Raises a number to a complex power, using the principal logarithm.
     * @param value The base.
     * @param power The exponent.
     * @return value to the power of power; zero to any power with positive real part is zero.
     */
    @Nonnull
    public static Complex pow(@Nonnull Complex value, @Nonnull Complex power)
    {
        if (value.m_real == 0.0 && value.m_imaginary == 0.0)
        {
            if (power.m_real == 0.0 && power.m_imaginary == 0.0)
            {
                return new Complex(1.0, 0.0);
            }
            return power.m_real > 0.0 ? new Complex() : new Complex(Double.NaN, Double.NaN);
        }
        if (value.m_imaginary == 0.0 && value.m_real > 0.0 && power.m_imaginary == 0.0)
        {
            return new Complex(Math.pow(value.m_real, power.m_real), 0.0);
        }
        return exp(multiply(power, log(value)));
    }

    /**
     * Computes the cosine.
     * @param value The number.
     * @return cos(value).
     */
    @Nonnull
    public static Complex cos(@Nonnull Complex value)
    {
        double a = value.m_real;
        double b = value.m_imaginary;
        return new Complex(Math.cos(a) * Math.cosh(b), -Math.sin(a) * Math.sinh(b));
    }

    /**
     * Computes the principal inverse cosine: -i ln(z + i sqrt(1 - z²)).
     * @param value The number.
     * @return acos(value); for real values in [-1, 1] the real arccosine.
     */
    @Nonnull
    public static Complex acos(@Nonnull Complex value)
    {
        if (value.m_imaginary == 0.0 && Math.abs(value.m_real) <= 1.0)
        {
            return new Complex(Math.acos(value.m_real), 0.0);
        }
        Complex root = sqrt(subtract(new Complex(1.0, 0.0), multiply(value, value)));
        Complex inner = add(value, multiply(new Complex(0.0, 1.0), root));
        return multiply(new Complex(0.0, -1.0), log(inner));
    }

    /**
     * Computes the principal inverse hyperbolic cosine: ln(z + sqrt(z + 1) sqrt(z - 1)).
     * @param value The number.
     * @return acosh(value); for real values of at least 1 the real inverse hyperbolic cosine.
     */
    @Nonnull
    public static Complex acosh(@Nonnull Complex value)
    {
        if (value.m_imaginary == 0.0 && value.m_real >= 1.0)
        {
            double x = value.m_real;
            return new Complex(Math.log(x + Math.sqrt(x * x - 1.0)), 0.0);
        }
        Complex one = new Complex(1.0, 0.0);
        return log(add(value, multiply(sqrt(add(value, one)), sqrt(subtract(value, one)))));
    }

    /**
     * Returns whether another number has exactly the same parts.
     * @param other The other number.
     * @return true if equal.
     */
    public boolean equalsType(Complex other)
    {
        return other != null && m_real == other.m_real && m_imaginary == other.m_imaginary;
    }

    @Override
    public boolean equals(Object obj)
    {
        return obj instanceof Complex && equalsType((Complex) obj);
    }

    @Override
    public int hashCode()
    {
        return 31 * Double.hashCode(m_real + 0.0) + Double.hashCode(m_imaginary + 0.0);
    }

    /**
     * Returns the number as "(real, imaginary)".
     * @return The string.
     */
    @Override
    public String toString()
    {
        return "(" + m_real + ", " + m_imaginary + ")";
    }
}
