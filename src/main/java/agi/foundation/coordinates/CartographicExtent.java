package agi.foundation.coordinates;

import javax.annotation.Nonnull;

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
     * Initializes an instance with all components zero.
     */
    public CartographicExtent()
    {
        this(0.0, 0.0, 0.0, 0.0);
    }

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
     * Gets the western longitude, in radians.
     * @return The value.
     */
    public double getWestLongitude()
    {
        return m_westLongitude;
    }

    /**
     * Gets the southern latitude, in radians.
     * @return The value.
     */
    public double getSouthLatitude()
    {
        return m_southLatitude;
    }

    /**
     * Gets the eastern longitude, in radians.
     * @return The value.
     */
    public double getEastLongitude()
    {
        return m_eastLongitude;
    }

    /**
     * Gets the northern latitude, in radians.
     * @return The value.
     */
    public double getNorthLatitude()
    {
        return m_northLatitude;
    }

    /**
     * Returns whether two instances are exactly equal.
     * @param left The first.
     * @param right The second.
     * @return true if equal.
     */
    public static boolean equals(@Nonnull CartographicExtent left, @Nonnull CartographicExtent right)
    {
        return left.equalsType(right);
    }

    /**
     * Returns whether two instances differ.
     * @param left The first.
     * @param right The second.
     * @return true if they differ.
     */
    public static boolean notEquals(@Nonnull CartographicExtent left, @Nonnull CartographicExtent right)
    {
        return !left.equalsType(right);
    }

    /**
     * Returns whether every component of another instance is within an epsilon of this one.
     * @param other The other instance.
     * @param epsilon The largest absolute difference allowed.
     * @return true if within epsilon.
     */
    public boolean equalsEpsilon(@Nonnull CartographicExtent other, double epsilon)
    {
        return Math.abs(m_westLongitude - other.m_westLongitude) <= epsilon
               && Math.abs(m_southLatitude - other.m_southLatitude) <= epsilon
               && Math.abs(m_eastLongitude - other.m_eastLongitude) <= epsilon
               && Math.abs(m_northLatitude - other.m_northLatitude) <= epsilon;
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
        int result = Double.hashCode(m_westLongitude);
        result = 31 * result + Double.hashCode(m_southLatitude);
        result = 31 * result + Double.hashCode(m_eastLongitude);
        result = 31 * result + Double.hashCode(m_northLatitude);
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
