package agi.foundation.coordinates;

/**
 * A direction given by a clock angle (in the XY plane, from the X axis toward the Y axis) and a cone angle (from the Z axis), in radians. Immutable.
 */
public final class UnitSpherical
{
    private final double m_clock;
    private final double m_cone;

    /**
     * Initializes an instance from its components.
     * @param clock The clock angle, in radians.
     * @param cone The cone angle, in radians.
     */
    public UnitSpherical(double clock, double cone)
    {
        m_clock = clock;
        m_cone = cone;
    }

    /**
     * Gets the clock angle, in radians.
     * @return The value.
     */
    public double getClock()
    {
        return m_clock;
    }

    /**
     * Gets the cone angle, in radians.
     * @return The value.
     */
    public double getCone()
    {
        return m_cone;
    }

    /**
     * Returns whether another instance has exactly the same components.
     * @param other The other instance.
     * @return true if equal.
     */
    public boolean equalsType(UnitSpherical other)
    {
        return other != null && m_clock == other.m_clock && m_cone == other.m_cone;
    }

    @Override
    public boolean equals(Object obj)
    {
        return obj instanceof UnitSpherical && equalsType((UnitSpherical) obj);
    }

    @Override
    public int hashCode()
    {
        int result = Double.hashCode(m_clock + 0.0);
        result = 31 * result + Double.hashCode(m_cone + 0.0);
        return result;
    }

    /**
     * Returns the components separated by commas.
     * @return The string.
     */
    @Override
    public String toString()
    {
        return m_clock + ", " + m_cone;
    }
}
