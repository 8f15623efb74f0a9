package agi.foundation.coordinates;

/**
 * A rectangular region on a central body bounded by two longitudes and two latitudes, in radians. Immutable.
 */
public final class CartographicExtent
{
    private final double m_westLongitude;
    private final double m_southLatitude;
    private final double m_eastLongitude;
    private final double m_northLatitude;

    /**
     * Initializes an instance from its components.
     * @param westLongitude The western longitude, in radians.
     * @param southLatitude The southern latitude, in radians.
     * @param eastLongitude The eastern longitude, in radians.
     * @param northLatitude The northern latitude, in radians.
     */
    public CartographicExtent(double westLongitude, double southLatitude, double eastLongitude, double northLatitude)
    {
        m_westLongitude = westLongitude;
        m_southLatitude = southLatitude;
        m_eastLongitude = eastLongitude;
        m_northLatitude = northLatitude;
    }

    /**
     * Returns whether another instance has exactly the same components.
     * @param other The other instance.
     * @return true if equal.
     */
    public boolean equalsType(CartographicExtent other)
    {
        return other != null && m_westLongitude == other.m_westLongitude && m_southLatitude == other.m_southLatitude && m_eastLongitude == other.m_eastLongitude && m_northLatitude == other.m_northLatitude;
    }

    @Override
    public boolean equals(Object obj)
    {
        return obj instanceof CartographicExtent && equalsType((CartographicExtent) obj);
    }

    @Override
    public int hashCode()
    {
        int result = Double.hashCode(m_westLongitude + 0.0);
        result = 31 * result + Double.hashCode(m_southLatitude + 0.0);
        result = 31 * result + Double.hashCode(m_eastLongitude + 0.0);
        result = 31 * result + Double.hashCode(m_northLatitude + 0.0);
        return result;
    }

    /**
     * Returns the components separated by commas.
     * @return The string.
     */
    @Override
    public String toString()
    {
        return m_westLongitude + ", " + m_southLatitude + ", " + m_eastLongitude + ", " + m_northLatitude;
    }
}
