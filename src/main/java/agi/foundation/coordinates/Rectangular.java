package agi.foundation.coordinates;

import javax.annotation.Nonnull;

/**
 * A pair of rectangular (X, Y) coordinates. Immutable.
 */
public final class Rectangular
{
    private static final Rectangular s_zero = new Rectangular(0.0, 0.0);

    private final double m_x;
    private final double m_y;

    /**
     * Initializes an instance from its components.
     * @param x The X coordinate.
     * @param y The Y coordinate.
     */
    public Rectangular(double x, double y)
    {
        m_x = x;
        m_y = y;
    }

    /**
     * Gets the instance with all components zero.
     * @return The zero instance.
     */
    @Nonnull
    public static Rectangular getZero()
    {
        return s_zero;
    }

    /**
     * Gets the X coordinate.
     * @return The value.
     */
    public double getX()
    {
        return m_x;
    }

    /**
     * Gets the Y coordinate.
     * @return The value.
     */
    public double getY()
    {
        return m_y;
    }
    /**
     * Multiplies both coordinates by a scalar.
     * @param scalar The scalar.
     * @return The scaled coordinates.
     */
    @Nonnull
    public Rectangular multiply(double scalar)
    {
        return new Rectangular(m_x * scalar, m_y * scalar);
    }

    /**
     * Returns whether another instance has exactly the same components.
     * @param other The other instance.
     * @return true if equal.
     */
    public boolean equalsType(Rectangular other)
    {
        return other != null && m_x == other.m_x && m_y == other.m_y;
    }

    @Override
    public boolean equals(Object obj)
    {
        return obj instanceof Rectangular && equalsType((Rectangular) obj);
    }

    @Override
    public int hashCode()
    {
        int result = Double.hashCode(m_x + 0.0);
        result = 31 * result + Double.hashCode(m_y + 0.0);
        return result;
    }

    /**
     * Returns the components separated by commas.
     * @return The string.
     */
    @Override
    public String toString()
    {
        return m_x + ", " + m_y;
    }
}
