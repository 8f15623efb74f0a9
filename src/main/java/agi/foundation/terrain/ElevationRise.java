package agi.foundation.terrain;

import agi.foundation.compatibility.IEquatable;
import agi.foundation.compatibility.ObjectHelper;
import agi.foundation.infrastructure.HashCode;

/**
 * An ElevationRise represents a distance and an elevation angle from a
 * particular point to a mask edge.
 */
public class ElevationRise implements IEquatable<ElevationRise> {
    /**
     * Creates an ElevationRise with a distance and elevation set to 0.
     */
    public ElevationRise() {
        // Both values start at zero.
        this(0.0, 0.0);
    }

    /**
     * Creates an ElevationRise with the distance and elevation set to the specified values.
     * 
     * @param distance
     *        The distance from this point to a mask edge.
     * @param elevation
     *        The angle from this point to a mask edge.
     */
    public ElevationRise(double distance, double elevation) {
        m_distance = distance;
        m_elevation = elevation;
    }

    /**
     * Gets or sets the distance from this origin to the mask edge.
     * 
     * <bdoc-remarks>
     * <para>
     * When determining whether a target is visible or not, the distance to the target is compared to the distance to the calculated elevation mask. If the distance to the target is less than the distance to the mask, it is checked against the elevation mask angle. If the elevation mask angle is greater than the target elevation angle at
     * range, the target is not visible. Otherwise, the target is considered visible.
     * </para>
     * </bdoc-remarks>
     * 
     * @return The maximum distance to this mask in meters (m)
     */
    public final double getDistance() {
        return m_distance;
    }

    /**
     * Rises within a mask are found by binary search on distance, so a new distance must keep the
     * rises in ascending order.
     */
    public final void setDistance(double value) {
        m_distance = value;
    }

    private double m_distance;

    /**
     * Gets or sets the elevation of this mask section.
     * 
     * <bdoc-remarks>
     * <para>
     * This value is used to measure the maximum angle from the origin when moving up the elevation axis.
     * </para>
     * </bdoc-remarks>
     * 
     * @return A value in radians representing the maximum angle this mask section extends up. At positive values greater than 0 degrees and less than 90 degrees, this mask is acting like a hill. If the elevation is a negative value (-90 degrees to 0 degrees), then the mask is acting like a valley. An elevation of 0 with a non-zero
     *         distance is a point.
     */
    public final double getElevation() {
        return m_elevation;
    }

    public final void setElevation(double value) {
        m_elevation = value;
    }

    private double m_elevation;

    /**
     * Compares this object to the specified object or value to determine whether they are the same.
     * 
     * @param other
     *        The object to compare with this object.
     * @return {@code true} if other is an {@code ElevationRise} object and its value is the same as this object; otherwise, {@code false}.
     */
    @Override
    public final boolean equalsType(ElevationRise other) {
        if (ObjectHelper.referenceEquals(null, other)) {
            return false;
        }

        // The reference check runs first, so an instance with NaN fields still equals itself.
        if (ObjectHelper.referenceEquals(this, other)) {
            return true;
        }

        // Exact == comparison is used, so two distinct rises holding NaN never compare equal.
        return (m_distance == other.m_distance && m_elevation == other.m_elevation);
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object other) {
        // Any non-ElevationRise, including null, becomes null and yields false.
        return equalsType(other instanceof ElevationRise ? (ElevationRise) other : null);
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode() {
        return HashCode.combine(Double.hashCode(m_distance + 0.0), Double.hashCode(m_elevation + 0.0));
    }
}
