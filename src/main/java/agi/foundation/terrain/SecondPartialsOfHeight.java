package agi.foundation.terrain;

import agi.foundation.compatibility.ImmutableValueType;

import javax.annotation.Nonnull;

/**
 * This class contains three components representing the second partials of the height
 * with respect to longitude, latitude, and the mixed partial.
 */
public final class SecondPartialsOfHeight implements ImmutableValueType {
    /**
     * Constructs default second partials of the height as 0 in both directions and 0 for the mixed partial.
     */
    public SecondPartialsOfHeight() {}

    /**
     * Constructs second partials of the height as specified in both directions, and for the mixed partial.
     * 
     * @param longitudeLongitude
     *        The second partial of the height with respect to longitude.
     * @param latitudeLatitude
     *        The second partial of the height with respect to latitude.
     * @param longitudeLatitude
     *        The second partial of the height with respect to longitude and latitude.
     */
    public SecondPartialsOfHeight(double longitudeLongitude, double latitudeLatitude, double longitudeLatitude) {
        // The three components are stored as given.
        m_longitudeLongitudePartial = longitudeLongitude;
        m_latitudeLatitudePartial = latitudeLatitude;
        // This is the mixed partial.
        m_longitudeLatitudeMixedPartial = longitudeLatitude;
    }

    /**
     * Gets the second partial of the height with respect to longitude.
     * 
     * <bdoc-remarks>
     * <note>
     * The partial derivatives represent the slope of the surface at a specified longitude and latitude. The slope will generally depend on the direction chosen. To find the partial derivative in a specific direction, the slopes with respect to longitude and latitude must be decomposed using the azimuth associated with the difference between the
     * random variables describing the longitude and latitude.
     * </note>
     * </bdoc-remarks>
     * 
     * @return The second partial of the height with respect to longitude.
     */
    public final double getLongitudeLongitudePartial() {
        return m_longitudeLongitudePartial;
    }

    private double m_longitudeLongitudePartial;

    /**
     * Gets the second partial of the height with respect to latitude.
     * 
     * <bdoc-remarks>
     * <note>
     * The partial derivatives represent the slope of the surface at a specified longitude and latitude. The slope will generally depend on the direction chosen. To find the partial derivative in a specific direction, the slopes with respect to longitude and latitude must be decomposed using the azimuth associated with the difference between the
     * random variables describing the longitude and latitude.
     * </note>
     * </bdoc-remarks>
     * 
     * @return The second partial of the height with respect to latitude.
     */
    public final double getLatitudeLatitudePartial() {
        return m_latitudeLatitudePartial;
    }

    private double m_latitudeLatitudePartial;

    /**
     * Gets the second partial of the height with respect to longitude and latitude.
     * 
     * <bdoc-remarks>
     * <note>
     * The partial derivatives represent the slope of the surface at a specified longitude and latitude. The slope will generally depend on the direction chosen. To find the partial derivative in a specific direction, the slopes with respect to longitude and latitude must be decomposed using the azimuth associated with the difference between the
     * random variables describing the longitude and latitude.
     * </note>
     * </bdoc-remarks>
     * 
     * @return The second partial of the height with respect to longitude and latitude.
     */
    public final double getLongitudeLatitudeMixedPartial() {
        return m_longitudeLatitudeMixedPartial;
    }

    private double m_longitudeLatitudeMixedPartial;

    /**
     * Gets whether any of the second partials of the height is undefined.
     * 
     * @return {@code true} if any partial is undefined; otherwise, {@code false}.
     */
    public final boolean getIsUndefined() {
        // Any single NaN component makes the whole set undefined.
        return Double.isNaN(m_latitudeLatitudePartial) ||
               Double.isNaN(m_longitudeLatitudeMixedPartial) ||
               Double.isNaN(m_longitudeLongitudePartial);
    }

    /**
     * A partial of the height for which all values are 0.0 in both directions and for the mixed partial.
     * 
     * <bdoc-remarks>
     * <note>
     * The magnitude of this vector is 0.0. Therefore, a partial for which all values are 0.0 in both directions is returned when the terrain is at a peak, valley, or flat.
     * </note>
     * </bdoc-remarks>
     * 
     * @return A partial of the height for which all values are 0.0 in both directions and for the mixed partial.
     */
    @Nonnull
    public static SecondPartialsOfHeight getZero() {
        return s_zero;
    }

    /**
     * This is a shared instance, which is possible because the class has no mutators. Equal to new
     * SecondPartialsOfHeight() under equals.
     */
    @Nonnull
    private static SecondPartialsOfHeight s_zero = new SecondPartialsOfHeight(0.0, 0.0, 0.0);

    /**
     * A partial of the height for which all values are {@code NaN} in both directions and for the mixed partial.
     * 
     * @return A partial of the height for which all values are {@code NaN} in both directions and for the mixed partial.
     */
    @Nonnull
    public static SecondPartialsOfHeight getUndefined() {
        return s_undefined;
    }

    /**
     * This is returned when second partials cannot be computed. It equals itself, because equals
     * uses Double.compare, which treats NaN as equal.
     */
    @Nonnull
    private static SecondPartialsOfHeight s_undefined = new SecondPartialsOfHeight(Double.NaN,
                                                                                    Double.NaN,
                                                                                    Double.NaN);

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

        if (!(other instanceof SecondPartialsOfHeight)) {
            return false;
        }

        SecondPartialsOfHeight otherSecondPartials = (SecondPartialsOfHeight) other;

        // Double.compare makes NaN equal NaN and makes 0.0 differ from -0.0. This matches the
        // Double.hashCode values used in hashCode.
        return (Double.compare(m_longitudeLongitudePartial,
                               otherSecondPartials.m_longitudeLongitudePartial) == 0 && 
                Double.compare(m_latitudeLatitudePartial,
                               otherSecondPartials.m_latitudeLatitudePartial) == 0 && 
                Double.compare(m_longitudeLatitudeMixedPartial, 
                               otherSecondPartials.m_longitudeLatitudeMixedPartial) == 0);
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode() {
        // The components are hashed in the same order that equals compares them.
        int hash = 17;
        hash = 31 * hash + Double.hashCode(m_longitudeLongitudePartial + 0.0);
        hash = 31 * hash + Double.hashCode(m_latitudeLatitudePartial + 0.0);
        hash = 31 * hash + Double.hashCode(m_longitudeLatitudeMixedPartial + 0.0);
        return hash;
    }
}
