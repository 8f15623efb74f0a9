package agi.foundation.celestial;

import agi.foundation.compatibility.annotations.Internal;
import agi.foundation.coordinates.Cartesian;
import agi.foundation.coordinates.Cartographic;
import agi.foundation.coordinates.UnitCartesian;
import agi.foundation.geometry.shapes.Ellipsoid;
import agi.foundation.numericalmethods.QuadraticRealPolynomial;

import javax.annotation.Nonnull;

/**
 * This class contains utility methods for atmospheric refraction calculations.
 */
@Deprecated
@Internal
public final class AtmosphericRefractionUtilities
{
    private AtmosphericRefractionUtilities()
    {
    }

    /**
     * Gets the elevation angle of a cartesian position relative to a cartographic location.
     * @param location The reference location.
     * @param position The position.
     * @return The elevation (radians) of the position relative to the location as a
     * geodetic angle (i.e. relative to the surface normal rather than the
     * geocentric radius). Note that the position need not be a Cartesian offset
     * from the location, it can be a general position in the frame of the location.
     */
    @Deprecated
    @Internal
    public static double computeDeticElevationAngle(@Nonnull final Cartographic location, @Nonnull final Cartesian position)
    {
        // rdotl is the component of position along the geodetic surface normal.
        final double rdotl = Ellipsoid.surfaceNormal(location).dot(position);
        // The square root gives the horizontal component. For example, normal (0,0,1) and position
        // (3,0,4) give rdotl 4, horizontal sqrt(25-16)=3 and atan2(4,3)≈0.927 rad. The result lies
        // in [-pi/2, pi/2].
        return Math.atan2(rdotl, Math.sqrt(position.getMagnitudeSquared() - rdotl * rdotl));
    }

    /**
     * Computes the refraction angle for possible refraction paths based on the height offset and
     * height scale.
     *
     * @param heightOffset The height offset of the upper shell.
     * @param heightScale The scaling factor applied to the range to limit the distance along the path.
     * @param deviationAngle The deviation angle of refracted ray (radians). 0 would
     * be the undeviated ray.
     * @param location The user's location.
     * @param eci The user's eci location.
     * @param pathOrigin A location origin of the path.
     * @param pathOriginEci The origin of the path. Position is in ECI.
     * @param relativePosition The relative position of the unrefracted ray path. Position is in
     * ECI.
     * @return The elevation angle of the refracted path.
     */
    @Deprecated
    @Internal
    public static double computeHighRefractionAngle(double heightOffset, double heightScale,
                                                    double deviationAngle, @Nonnull final Cartographic location, @Nonnull final Cartesian eci,
                                                    @Nonnull final Cartographic pathOrigin, @Nonnull final Cartesian pathOriginEci,
                                                    @Nonnull final Cartesian relativePosition)
    {
        //Pre-initialize some state to avoid having to repeatedly calculate it.
        double range = relativePosition.getMagnitude();

        // Ranges below 1e-4 are treated as no refraction rather than normalizing a near-zero
        // vector.
        if (range < 1.0E-4)
        {
            //Range too small to compute a refraction; return 0 gracefully.
            return 0.0;
        }

        Cartesian posAtObserver = relativePosition.invert();
        Cartesian l2 = Cartesian.toCartesian(Ellipsoid.surfaceNormal(pathOrigin));

        //Pre-compute some stuff to get the unrefracted path's direction to figure out which plane the refracted result is in.
        Cartesian refractionPlaneNormal = posAtObserver.cross(l2);
        // When the ray is parallel to the surface normal at pathOrigin, the cross product vanishes
        // and no unique refraction plane exists.
        if (refractionPlaneNormal.getMagnitude() < 1.0E-8)
        {
            //We can't calculate our plane of refraction. return 0 gracefully.
            return 0;
        }

        double refractionPlaneNormalScale[] = {0.0};
        UnitCartesian refractionPlaneNormalUnit = refractionPlaneNormal.normalize(refractionPlaneNormalScale);

        //Get the distance along the path to calculate the model spread - this reduces if we
        //get our own shell intersect. If we have no good alternatives, constrain our refracted point to be
        //heightScale times further than the range.
        double maxDist = range * heightScale;

        UnitCartesian u1 = posAtObserver.normalize();
        // v1 lies in the refraction plane, perpendicular to u1. d is therefore u1 rotated by
        // deviationAngle within that plane and has unit length. With angle 0, d equals u1.
        Cartesian v1 = refractionPlaneNormalUnit.cross(Cartesian.toCartesian(u1));

        //Get a quick rotated direction
        double cosWhite = Math.cos(deviationAngle);
        double sineWhite = Math.sin(deviationAngle);
        Cartesian d = new Cartesian(cosWhite * u1.getX() + sineWhite * v1.getX(),
                cosWhite * u1.getY() + sineWhite * v1.getY(),
                cosWhite * u1.getZ() + sineWhite * v1.getZ());

        //Next we calculate the intersection with upper shell
        double b = 2.0 * pathOriginEci.dot(d);
        double c = pathOriginEci.dot(pathOriginEci);
        double originRadius = Math.sqrt(c);

        // This solves |pathOriginEci + t·d|² = R² for the shell radius R = originRadius - height +
        // heightOffset. The leading coefficient is 1 because d is a unit vector. For example,
        // radius 6378, height 0 and offset 100 give R = 6478.
        final double[] roots = QuadraticRealPolynomial.realRoots(1, b, c - (originRadius - pathOrigin.getHeight() + heightOffset) * (originRadius - pathOrigin.getHeight() + heightOffset));

        // A tangent ray or a ray that misses the shell gives fewer than two real roots and is
        // treated as no refraction.
        if (roots.length != 2)
        {
            return 0;
        }
        double t0 = roots[0];
        double t1 = roots[1];

        // Only forward intersections (t >= 0) can shorten the path. Otherwise maxDist stays at
        // range times heightScale.
        if (t0 >= 0)
        {
            maxDist = Math.min(t0, maxDist);
        }

        if (t1 >= 0)
        {
            maxDist = Math.min(t1, maxDist);
        }

        Cartesian pos1 = Cartesian.add(pathOriginEci, new Cartesian(maxDist * d.getX(), maxDist * d.getY(), maxDist * d.getZ()));
        Cartesian refractedPosition = Cartesian.subtract(pos1, eci);

        // The result is the elevation change seen from the location, so 0 means the refracted
        // point appears where the unrefracted one does.
        return computeDeticElevationAngle(location, refractedPosition) - computeDeticElevationAngle(location, relativePosition);
    }
}
