package agi.foundation.propagators;

import agi.foundation.compatibility.IEquatable;
import agi.foundation.compatibility.ObjectHelper;
import agi.foundation.coordinates.Cartographic;
import agi.foundation.geometry.shapes.Ellipsoid;
import agi.foundation.geometry.shapes.EllipsoidGeodesic;
import agi.foundation.infrastructure.HashCode;
import agi.foundation.time.Duration;
import agi.foundation.time.JulianDate;

import javax.annotation.Nonnull;

/** Provides location and motion characteristics of a moving object at a given point in time. */
public class Waypoint implements IEquatable<Waypoint>
{
    /**
     * Initializes a new instance of Waypoint.
     * @param locationDate The date on which the rest of the parameters define the waypoint.
     * @param initialPosition The initial position of the object using a Cartographic representation.
     * @param groundSpeed The ground speed, in meters per second.
     * @param rateOfClimb The rate of climb, in meters per second.
     */
    public Waypoint(@Nonnull JulianDate locationDate, @Nonnull Cartographic initialPosition, double groundSpeed, double rateOfClimb)
    {
        m_date = locationDate;
        m_location = initialPosition;
        m_groundSpeed = groundSpeed;
        m_rateOfClimb = rateOfClimb;
    }

    /**
     * Initializes a new instance of Waypoint following a previous waypoint, with the date and rate of climb
     * computed from the geodesic leg between them.
     * @param previousLeg The waypoint of the previous leg of the trip.
     * @param ellipsoid The ellipsoid used to define geodesic calculations.
     * @param newLocation The new location of the object.
     * @param legGroundSpeed The commanded ground speed of this leg, in meters per second.
     */
    public Waypoint(Waypoint previousLeg, Ellipsoid ellipsoid, @Nonnull Cartographic newLocation, double legGroundSpeed)
    {
        // Only the location and ground speed are taken directly. The date and climb rate are
        // derived from the leg that starts at previousLeg.
        this.m_location = newLocation;
        m_groundSpeed = legGroundSpeed;

        // First calculate the distance from the previous leg to this leg
        EllipsoidGeodesic geodesic = new EllipsoidGeodesic(ellipsoid, previousLeg.getLocation(), newLocation);
        // The leg distance is measured along the geodesic between the two locations on the given
        // ellipsoid.
        double legDistance = geodesic.getSurfaceDistance();

        // Compute the duration of the leg
        double legDuration = WaypointPropagator.determineDuration(legDistance, previousLeg.getGroundSpeed(), legGroundSpeed);

        // The leg duration is in seconds and is found from the previous waypoint's ground speed
        // and this leg's speed. This waypoint's date is the previous date plus that duration.
        m_date = JulianDate.add(previousLeg.getDate(), Duration.fromSeconds(legDuration));

        // Compute the climb rate for the leg
        double deltaHeight = newLocation.getHeight() - previousLeg.getLocation().getHeight();
        // This uses the same leg duration as the date. The height change over the leg, starting
        // from the previous climb rate, gives this waypoint's climb rate.
        m_rateOfClimb = WaypointPropagator.determineFinalVelocity(deltaHeight, legDuration, previousLeg.getRateOfClimb());
    }

    /** The date on which the rest of the parameters define the waypoint. */
    @Nonnull
    public final JulianDate getDate() {
        return m_date;
    }

    /** The position of the object using a Cartographic representation. */
    @Nonnull
    public final Cartographic getLocation() {
        return m_location;
    }

    /** The ground speed, in meters per second. */
    public final double getGroundSpeed() {
        return m_groundSpeed;
    }

    /** The rate of climb, in meters per second. */
    public final double getRateOfClimb() {
        return m_rateOfClimb;
    }

    // Equality

    /**
     * Returns a value indicating whether this instance is equal to the specified Waypoint instance.  True if the parameter is a Waypoint which represents the same values as this instance; otherwise false.
     * @param other An instance of Waypoint to compare with this instance.
     */
    @Override
    public final boolean equalsType(Waypoint other)
    {
        if (ObjectHelper.referenceEquals(null, other))
            return false;
        if (ObjectHelper.referenceEquals(this, other))
            return true;

        // Speeds are compared with ==, so a NaN speed or climb rate never equals itself, and
        // values that differ only by rounding compare unequal.
        return m_date.isIdentical(other.m_date) &&
                m_location.isEquivalent(other.m_location) &&
                m_groundSpeed == other.m_groundSpeed &&
                m_rateOfClimb == other.m_rateOfClimb;
    }

    /**
     * Determines whether the specified object is equal to the current {@link agi.foundation.propagators.Waypoint}.  True if the specified object is equal to the current {@link agi.foundation.propagators.Waypoint} instance; otherwise, false.
     * @param obj The object to compare to the current {@link agi.foundation.propagators.Waypoint}.
     */
    @Override
    public boolean equals(Object obj)
    {
        // A null or non-Waypoint argument becomes null, which equalsType reports as false.
        return equalsType(obj instanceof Waypoint ? (Waypoint)obj : null);
    }

    /** Returns the hash code for the current {@link agi.foundation.propagators.Waypoint}. */
    @Override
    public int hashCode() {
        // This combines the same four fields that equalsType compares.
        return HashCode.combine(m_date.hashCode(), m_location.hashCode(), Double.hashCode(m_groundSpeed + 0.0), Double.hashCode(m_rateOfClimb + 0.0));
    }

    // Operators
    /**
     * An equality operator that returns a value indicating whether two instances of Waypoint are equivalent.
     * @param first The first instance of Waypoint to compare.
     * @param second The second instance of Waypoint to compare.
     */
    public static boolean equals(Waypoint first, Waypoint second)
    {
        // Two nulls are equal. A null and a non-null are not.
        if (ObjectHelper.referenceEquals(first, null))
            return ObjectHelper.referenceEquals(second, null);

        return first.equalsType(second);
    }

    /**
     * An inequality operator that returns a value indicating whether two instances of Waypoint are not equivalent.
     * @param first The first instance of Waypoint to compare.
     * @param second The second instance of Waypoint to compare.
     */
    public static boolean notEquals(Waypoint first, Waypoint second)
    {
        return !equals(first, second);
    }

    // Members
    @Nonnull
    private JulianDate m_date = new JulianDate();
    @Nonnull
    private Cartographic m_location = new Cartographic();
    private double m_groundSpeed;
    private double m_rateOfClimb;
}
