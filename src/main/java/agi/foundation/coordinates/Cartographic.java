package agi.foundation.coordinates;

import javax.annotation.Nonnull;

/**
 * A position on or near a central body given by longitude, latitude (both in radians) and height
 * above the reference surface. Immutable.
 */
public final class Cartographic
{
    private static final Cartographic s_zero = new Cartographic(0.0, 0.0, 0.0);
    private final double m_longitude;
    private final double m_latitude;
    private final double m_height;

    /**
     * Initializes an instance with all coordinates zero.
     */
    public Cartographic()
    {
        this(0.0, 0.0, 0.0);
    }

    /**
     * Initializes an instance from its coordinates.
     * @param longitude The longitude, in radians.
     * @param latitude The latitude, in radians.
     * @param height The height above the reference surface.
     */
    public Cartographic(double longitude, double latitude, double height)
    {
        m_longitude = longitude;
        m_latitude = latitude;
        m_height = height;
    }

    /**
     * Gets the instance with all coordinates zero.
     * @return The zero instance.
     */
    @Nonnull
    public static Cartographic getZero()
    {
        return s_zero;
    }

    /**
     * Gets the longitude, in radians.
     * @return The longitude.
     */
    public double getLongitude()
    {
        return m_longitude;
    }

    /**
     * Gets the latitude, in radians.
     * @return The latitude.
     */
    public double getLatitude()
    {
        return m_latitude;
    }

    /**
     * Gets the height above the reference surface.
     * @return The height.
     */
    public double getHeight()
    {
        return m_height;
    }

    /**
     * Gets whether this position is at a pole: its latitude is within a tolerance of ±π/2.
     * @param tolerance The largest difference from ±π/2, in radians.
     * @return true if at a pole.
     */
    public boolean isAtPole(double tolerance)
    {
        return Math.abs(Math.PI / 2.0 - Math.abs(m_latitude)) <= tolerance;
    }

    /**
     * Returns whether another instance names the same location: equal latitude and height and
     * longitudes equal modulo 2π, or any longitudes when both are exactly at the same pole.
     * @param other The other instance.
     * @return true if the locations are the same.
     */
    public boolean isEquivalent(Cartographic other)
    {
        if (other == null || m_latitude != other.m_latitude || m_height != other.m_height)
        {
            return false;
        }
        if (m_longitude == other.m_longitude || Math.abs(m_latitude) == Math.PI / 2.0)
        {
            return true;
        }
        double twoPi = 2.0 * Math.PI;
        double difference = (m_longitude - other.m_longitude) % twoPi;
        return difference == 0.0 || Math.abs(Math.abs(difference) - twoPi) <= Math.ulp(twoPi) * 4.0;
    }

    /**
     * Returns whether another instance has exactly the same coordinates.
     * @param other The other instance.
     * @return true if equal.
     */
    public boolean equalsType(Cartographic other)
    {
        return other != null && m_longitude == other.m_longitude && m_latitude == other.m_latitude
               && m_height == other.m_height;
    }

    @Override
    public boolean equals(Object obj)
    {
        return obj instanceof Cartographic && equalsType((Cartographic) obj);
    }

    @Override
    public int hashCode()
    {
        int result = Double.hashCode(m_longitude + 0.0);
        result = 31 * result + Double.hashCode(m_latitude + 0.0);
        return 31 * result + Double.hashCode(m_height + 0.0);
    }

    /**
     * Returns the coordinates as "longitude, latitude, height".
     * @return The string.
     */
    @Override
    public String toString()
    {
        return m_longitude + ", " + m_latitude + ", " + m_height;
    }
}
