package agi.foundation.terrain;

import agi.foundation.compatibility.ImmutableValueType;

import javax.annotation.Nonnull;

/**
 * This class contains two components representing the first partials of the height with
 * respect to longitude and latitude.
 */
public final class FirstPartialsOfHeight implements ImmutableValueType {
    /**
     * Constructs default first partials of the height as 0 in both directions.
     */
    public FirstPartialsOfHeight() {}

    /**
     * Constructs first partials of the height as specified in both directions.
     * 
     * @param longitudePartial
     *        The first partial of the height with respect to longitude.
     * @param latitudePartial
     *        The first partial of the height with respect to latitude.
     */
    public FirstPartialsOfHeight(double longitudePartial, double latitudePartial) {
        // The values are stored as given, and the class has no setters. A NaN makes getIsUndefined
        // return true.
        m_longitudePartial = longitudePartial;
        m_latitudePartial = latitudePartial;
    }

    /**
     * Gets the first partial of the height with respect to longitude.
     * 
     * <bdoc-remarks>
     * <note>
     * The partial derivatives represent the slope of the surface at a specified longitude and latitude. The slope will generally depend on the direction chosen. To find the partial derivative in a specific direction, the slopes with respect to longitude and latitude must be decomposed using the azimuth associated with the difference between the
     * random variables describing the longitude and latitude.
     * </note>
     * </bdoc-remarks>
     * 
     * @return The first derivative of the height with respect to longitude.
     */
    public final double getLongitudePartial() {
        return m_longitudePartial;
    }

    private double m_longitudePartial;

    /**
     * Gets the first partial of the height with respect to latitude.
     * 
     * <bdoc-remarks>
     * <note>
     * The partial derivatives represent the slope of the surface at a specified longitude and latitude. The slope will generally depend on the direction chosen. To find the partial derivative in a specific direction, the slopes with respect to longitude and latitude must be decomposed using the azimuth associated with the difference between the
     * random variables describing the longitude and latitude.
     * </note>
     * </bdoc-remarks>
     * 
     * @return The first derivative of the height with respect to latitude.
     */
    public final double getLatitudePartial() {
        return m_latitudePartial;
    }

    private double m_latitudePartial;

    /**
     * Gets whether either of the partials of the height with respect to longitude and latitude is undefined.
     * 
     * @return {@code true} if either partial is undefined; otherwise, {@code false}.
     */
    public final boolean getIsUndefined() {
        // A single NaN component is enough for the pair to be undefined.
        return Double.isNaN(m_longitudePartial) || Double.isNaN(m_latitudePartial);
    }

    /**
     * A partial of the height for which all values are 0.0 in both directions.
     * 
     * <bdoc-remarks>
     * <note>
     * The magnitude of this vector is 0.0. Therefore, a partial for which all values are 0.0 in both directions is returned when the terrain is at a peak, valley, or flat.
     * </note>
     * </bdoc-remarks>
     * 
     * @return A partial of the height for which all values are 0.0 in both directions.
     */
    @Nonnull
    public static FirstPartialsOfHeight getZero() {
        return s_zero;
    }

    /**
     * This is a shared instance, which is possible because the class exposes no mutators.
     */
    @Nonnull
    private static FirstPartialsOfHeight s_zero = new FirstPartialsOfHeight(0.0, 0.0);

    /**
     * A partial of the height for which all values are {@code NaN} in both directions.
     * 
     * @return A partial of the height for which all values are {@code NaN} in both directions.
     */
    @Nonnull
    public static FirstPartialsOfHeight getUndefined() {
        return s_undefined;
    }

    /**
     * This is what providers return when the slope cannot be computed.
     */
    @Nonnull
    private static FirstPartialsOfHeight s_undefined = new FirstPartialsOfHeight(Double.NaN, Double.NaN);

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object other) {
        if (other == this) {
            return true;
        }

        if (!(other instanceof FirstPartialsOfHeight)) {
            return false;
        }

        FirstPartialsOfHeight otherFirstPartials = (FirstPartialsOfHeight) other;

        // Double.compare treats NaN as equal to NaN and 0.0 as different from -0.0. So
        // getUndefined() equals itself, and equality stays consistent with Double.hashCode below.
        return (Double.compare(m_longitudePartial, otherFirstPartials.m_longitudePartial) == 0 && Double.compare(m_latitudePartial,
                                                                                                                 otherFirstPartials.m_latitudePartial) == 0);
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode() {
        // Both components feed the hash in a fixed order, so swapping the longitude and latitude
        // values changes it.
        int hash = 17;
        hash = 31 * hash + Double.hashCode(m_longitudePartial + 0.0);
        hash = 31 * hash + Double.hashCode(m_latitudePartial + 0.0);
        return hash;
    }
}
