package agi.foundation.terrain;

import agi.foundation.compatibility.BaseCollection;
import agi.foundation.compatibility.IEquatable;
import agi.foundation.compatibility.IterableHelper;
import agi.foundation.compatibility.ObjectHelper;
import agi.foundation.infrastructure.HashCode;

/**
 * An ElevationMask representing the terrain elevation around a point.
 */
public class ElevationMask extends BaseCollection<ElevationRise> implements IEquatable<ElevationMask> {
    /**
     * Initializes a new instance of the ElevationMask class.
     */
    public ElevationMask() {}

    /**
     * Initializes a new instance of the ElevationMask class with the specified azimuth and elevation.
     * 
     * @param azimuth
     *        The azimuth angle, in radians, between this mask and north.
     * @param elevation
     *        The elevation angle, in radians, between this mask and the local horizon.
     */
    public ElevationMask(double azimuth, double elevation) {
        // Both angles are in radians. The azimuth is measured from north.
        m_azimuth = azimuth;
        m_elevation = elevation;
    }

    /**
     * Gets or sets the azimuth between this mask and north.
     * 
     * @return The azimuth angle, in radians.
     */
    public final double getAzimuth() {
        return m_azimuth;
    }

    /**
     * Changing the azimuth of a mask already held in an AzimuthElevationMask must keep that
     * collection in ascending azimuth order.
     */
    public final void setAzimuth(double value) {
        m_azimuth = value;
    }

    private double m_azimuth;

    /**
     * Gets or sets the elevation between this mask and the local horizon.
     * 
     * @return The elevation angle, in radians.
     */
    public final double getElevation() {
        return m_elevation;
    }

    public final void setElevation(double value) {
        m_elevation = value;
    }

    private double m_elevation;

    /**
     * Determines whether this instance and the specified {@code ElevationMask} instance have the same value.
     * 
     * @param other
     *        The {@code ElevationMask} to compare to this instance.
     * @return Whether this instance and the specified {@code ElevationMask} instance have the same value.
     */
    @Override
    public final boolean equalsType(ElevationMask other) {
        if (ObjectHelper.referenceEquals(null, other)) {
            return false;
        }

        if (ObjectHelper.referenceEquals(this, other)) {
            return true;
        }

        // The angles are compared with ==, so NaN angles never match unless both sides are the
        // same reference. The contained rises must also match in order.
        return (m_azimuth == other.m_azimuth && m_elevation == other.m_elevation && IterableHelper.sequenceEqual(this, other));
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object other) {
        // Any non-ElevationMask, including null, maps to null and so yields false.
        return equalsType(other instanceof ElevationMask ? (ElevationMask) other : null);
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode() {
        // The hash includes the contents. A mask stored in a hash-based collection must not be
        // changed while it is stored there.
        return HashCode.combine(Double.hashCode(m_azimuth + 0.0), Double.hashCode(m_elevation + 0.0), HashCode.getHashCode(this));
    }
}
