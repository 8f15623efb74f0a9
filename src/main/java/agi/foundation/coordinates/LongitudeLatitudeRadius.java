package agi.foundation.coordinates;

/**
 * A position given by longitude and latitude (in radians) and distance from the center. Immutable.
 */
public final class LongitudeLatitudeRadius
{
    private final double m_longitude;
    private final double m_latitude;
    private final double m_radius;

    /**
     * Initializes an instance from its components.
     * @param longitude The longitude, in radians.
     * @param latitude The latitude, in radians.
     * @param radius The distance from the center.
     */
    public LongitudeLatitudeRadius(double longitude, double latitude, double radius)
    {
        m_longitude = longitude;
        m_latitude = latitude;
        m_radius = radius;
    }

    /**
     * Gets the longitude, in radians.
     * @return The value.
     */
    public double getLongitude()
    {
        return m_longitude;
    }

    /**
     * Gets the latitude, in radians.
     * @return The value.
     */
    public double getLatitude()
    {
        return m_latitude;
    }

    /**
     * Gets the distance from the center.
     * @return The value.
     */
    public double getRadius()
    {
        return m_radius;
    }

    /**
     * Returns whether another instance has exactly the same components.
     * @param other The other instance.
     * @return true if equal.
     */
    public boolean equalsType(LongitudeLatitudeRadius other)
    {
        return other != null && m_longitude == other.m_longitude && m_latitude == other.m_latitude && m_radius == other.m_radius;
    }

    @Override
    public boolean equals(Object obj)
    {
        return obj instanceof LongitudeLatitudeRadius && equalsType((LongitudeLatitudeRadius) obj);
    }

    @Override
    public int hashCode()
    {
        int result = Double.hashCode(m_longitude + 0.0);
        result = 31 * result + Double.hashCode(m_latitude + 0.0);
        result = 31 * result + Double.hashCode(m_radius + 0.0);
        return result;
    }

    /**
     * Returns the components separated by commas.
     * @return The string.
     */
    @Override
    public String toString()
    {
        return m_longitude + ", " + m_latitude + ", " + m_radius;
    }
}
