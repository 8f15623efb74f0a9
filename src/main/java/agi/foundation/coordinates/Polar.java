package agi.foundation.coordinates;

import javax.annotation.Nonnull;

/**
 * A pair of polar coordinates: a clock angle and a radial distance. Immutable.
 */
public final class Polar
{
    private final double m_clock;
    private final double m_radial;

    /**
     * Initializes an instance from its components.
     * @param clock The clock angle.
     * @param radial The radial distance.
     */
    public Polar(double clock, double radial)
    {
        m_clock = clock;
        m_radial = radial;
    }

    /**
     * Gets the clock angle.
     * @return The value.
     */
    public double getClock()
    {
        return m_clock;
    }

    /**
     * Gets the radial distance.
     * @return The value.
     */
    public double getRadial()
    {
        return m_radial;
    }

    /**
     * Returns whether two instances differ.
     * @param left The first.
     * @param right The second.
     * @return true if they differ.
     */
    public static boolean notEquals(@Nonnull Polar left, @Nonnull Polar right)
    {
        return !left.equalsType(right);
    }

    /**
     * Returns whether another instance has exactly the same components.
     * @param other The other instance.
     * @return true if equal.
     */
    public boolean equalsType(Polar other)
    {
        return other != null && m_clock == other.m_clock && m_radial == other.m_radial;
    }

    @Override
    public boolean equals(Object obj)
    {
        return obj instanceof Polar && equalsType((Polar) obj);
    }

    @Override
    public int hashCode()
    {
        int result = Double.hashCode(m_clock + 0.0);
        result = 31 * result + Double.hashCode(m_radial + 0.0);
        return result;
    }

    /**
     * Returns the components separated by commas.
     * @return The string.
     */
    @Override
    public String toString()
    {
        return m_clock + ", " + m_radial;
    }
}
