package agi.foundation.celestial;

import agi.foundation.Motion1;
import agi.foundation.coordinates.Cartesian;

import javax.annotation.Nonnull;

/**
 * This type detects whether a trajectory between two states intersects a central body.
 */
public final class CentralBodyIntersection {

    /**
     * Prevents a default instance of the {@link CentralBodyIntersection} class from being created.
     */
    private CentralBodyIntersection() {
    }

    /**
     * This method detects whether the trajectory between two states, defined relative to the same gravitational body origin,
     * comes within the given radius.
     * @param position1 The first {@link Motion1} instance which defines the position and velocity of the first state.
     * @param position2 The second {@link Motion1} instance which defines the position and velocity of the second state.
     * @param numberOfIntersections If greater than zero, only the periapsis radius of the first state is checked; otherwise,
     * the periapsis is checked only if it lies between the two states.
     * @param centralBodyRadius The central body radius above which the intersection will occur.
     * @param gravitationalParameter The central body gravitational parameter.
     * @return true if intersection occurs, otherwise false.
     */
    public static boolean doesIntersect(@Nonnull final Motion1<Cartesian> position1,
            @Nonnull final Motion1<Cartesian> position2,
            final int numberOfIntersections,
            final double centralBodyRadius,
            final double gravitationalParameter) {

        return doesIntersect(position1.getValue(), position1.getFirstDerivative(),
                position2.getValue(), position2.getFirstDerivative(),
                numberOfIntersections,
                centralBodyRadius,
                gravitationalParameter);
    }

    /**
     * This method detects whether the trajectory between two states, defined relative to the same gravitational body origin,
     * comes within the given radius.
     *
     * @param firstPosition The position of the first state.
     * @param firstVelocity The velocity of the first state.
     * @param secondPosition The position of the second state.
     * @param secondVelocity The velocity of the second state.
     * @param numberOfIntersections If greater than zero, only the periapsis radius of the first state is checked; otherwise,
     * the periapsis is checked only if it lies between the two states.
     * @param centralBodyRadius The central body radius above which the intersection will occur.
     * @param gravitationalParameter The central body gravitational parameter.
     * @return true if there is an intersection, otherwise false.
     */
    public static boolean doesIntersect(@Nonnull final Cartesian firstPosition,
            @Nonnull final Cartesian firstVelocity,
            @Nonnull final Cartesian secondPosition,
            @Nonnull final Cartesian secondVelocity,
            final int numberOfIntersections,
            final double centralBodyRadius,
            final double gravitationalParameter) {

        final double r1 = firstPosition.getMagnitude();
        final double r2 = secondPosition.getMagnitude();

        //Early exit if either of the positions is within centralBodyRadius
        if (r1 < centralBodyRadius || r2 < centralBodyRadius) {
            return true;
        }

        // gravitationalParameter divides every orbital term below, so it must be nonzero.
        final double r1Dotv1 = firstPosition.dot(firstVelocity);
        final double r2Dotv2 = secondPosition.dot(secondVelocity);

        //Reciprocal of the semimajor axis, from the vis-viva equation
        final double alpha1 = 2.0 / r1 - firstVelocity.getMagnitudeSquared() / gravitationalParameter;
        // beta1 = 1 − r1·alpha1, which on an ellipse equals e·cos of the eccentric anomaly. For
        // example, mu = 1, r = (1,0,0) and v = (0,1,0) give alpha1 = 1 and beta1 = 0.
        final double beta1 = 1.0 - r1 * alpha1;

        // In this branch the second state takes part only in the endpoint radius check above.
        if (numberOfIntersections > 0) {
            // (r·v)²·|alpha|/mu equals e²sin²E on an ellipse and e²sinh²F on a hyperbola, which is
            // why the sign of alpha chooses + or − below. In the circular example it is 0, so e =
            // 0 and the periapsis radius is 1.
            final double zetamg2 = r1Dotv1 * r1Dotv1 * Math.abs(alpha1) / gravitationalParameter;
            //Eccentricity
            final double zetam = (alpha1 > 0.0 ? Math.sqrt(beta1 * beta1 + zetamg2) : Math.sqrt(beta1 * beta1 - zetamg2));

            final double periapsisRadius;
            // Dividing by an alpha this close to zero would blow up, so the parabolic formula is
            // used instead.
            if (Math.abs(alpha1) <= 1.0E-10) {
                //Nearly parabolic: the periapsis radius is h*h/(2*mu)
                periapsisRadius = firstPosition.cross(firstVelocity).getMagnitudeSquared() * 0.5 / gravitationalParameter;
            } else {
                // This is a(1 − e); on a hyperbola alpha and (1 − e) are both negative, so the
                // radius stays positive.
                periapsisRadius = (1.0 - zetam) / alpha1;
            }

            if (periapsisRadius < centralBodyRadius) {
                return true;
            }
        } else {
            //Uses the first state's energy, so both states are treated as lying on the same orbit
            final double beta2 = 1.0 - r2 * alpha1;

            // cond1 is inbound then outbound. On an ellipse (alpha1 > 0), beta1 < beta2 means r1 >
            // r2: both states are receding yet the second is closer, so the arc passed apoapsis
            // and then periapsis. cond3 is the mirror case for two approaching states.
            final boolean cond1 = r1Dotv1 < 0.0 && r2Dotv2 > 0.0;
            final boolean cond2 = r1Dotv1 > 0.0 && r2Dotv2 > 0.0 && beta1 < beta2;
            final boolean cond3 = r1Dotv1 < 0.0 && r2Dotv2 < 0.0 && beta1 > beta2;

            //Only if the periapsis lies between the two states can the trajectory dip below the radius
            if (cond1 || cond2 || cond3) {

                if (Math.abs(alpha1) <= 1.0E-10) {
                    //Nearly parabolic: the periapsis radius is h*h/(2*mu)
                    if (firstPosition.cross(firstVelocity).getMagnitudeSquared() * 0.5 / gravitationalParameter < centralBodyRadius) {
                        return true;
                    }
                } else {
                    final double zetamg2 = r1Dotv1 * r1Dotv1 * Math.abs(alpha1) / gravitationalParameter;
                    //Eccentricity
                    final double zetam = (alpha1 > 0.0 ? Math.sqrt(beta1 * beta1 + zetamg2) : Math.sqrt(beta1 * beta1 - zetamg2));

                    if (zetam < 1.0) {
                        if ((1.0 - zetam) / alpha1 < centralBodyRadius) {
                            return true;
                        }
                    } else if (cond1 && (1.0 - zetam) / alpha1 < centralBodyRadius) {
                        return true;
                    }
                }
            }
        }

        // Reached when neither endpoint is inside the radius and no periapsis test fired.
        return false;
    }
}
