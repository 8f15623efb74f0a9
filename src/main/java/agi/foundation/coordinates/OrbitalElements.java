package agi.foundation.coordinates;

import agi.foundation.Motion1;
import agi.foundation.infrastructure.ICloneWithContext;

import javax.annotation.Nonnull;

/**
 * The base of the sets of orbital elements that describe a two-body (conic) orbit about a central
 * body with a gravitational parameter, and the anomaly and frame conversions they share. Angles are
 * in radians.
 */
public abstract class OrbitalElements implements ICloneWithContext
{
    private static final int s_maximumIterations = 100;

    /**
     * Initializes a new instance.
     */
    protected OrbitalElements()
    {
    }

    /**
     * Gets the gravitational parameter of the central body.
     * @return The gravitational parameter, in m³/s².
     */
    public abstract double getGravitationalParameter();

    /**
     * Computes the position and velocity that these elements describe, in the inertial axes the
     * elements are defined in.
     * @return The position and velocity.
     */
    @Nonnull
    public abstract Motion1<Cartesian> toCartesian();

    /**
     * Computes the position and velocity of a conic orbit.
     * @param radiusOfPeriapsis The radius of periapsis.
     * @param eccentricity The eccentricity.
     * @param inclination The inclination.
     * @param argumentOfPeriapsis The argument of periapsis.
     * @param rightAscensionOfAscendingNode The right ascension of the ascending node.
     * @param trueAnomaly The true anomaly.
     * @param gravitationalParameter The gravitational parameter.
     * @return The position and velocity.
     */
    @Nonnull
    public static Motion1<Cartesian> toCartesian(double radiusOfPeriapsis, double eccentricity, double inclination,
                                                 double argumentOfPeriapsis, double rightAscensionOfAscendingNode,
                                                 double trueAnomaly, double gravitationalParameter)
    {
        double p = radiusOfPeriapsis * (1.0 + eccentricity);
        double cosNu = Math.cos(trueAnomaly);
        double sinNu = Math.sin(trueAnomaly);
        double radius = p / (1.0 + eccentricity * cosNu);
        double speedFactor = Math.sqrt(gravitationalParameter / p);
        Matrix3By3 perifocalToInertial = perifocalToCartesianMatrix(argumentOfPeriapsis, inclination, rightAscensionOfAscendingNode);
        Cartesian position = perifocalToInertial.multiply(new Cartesian(radius * cosNu, radius * sinNu, 0.0));
        Cartesian velocity = perifocalToInertial.multiply(new Cartesian(-speedFactor * sinNu, speedFactor * (eccentricity + cosNu), 0.0));
        return new Motion1<Cartesian>(position, velocity);
    }

    /**
     * Computes the matrix that maps perifocal coordinates (X toward periapsis, Z along the orbit
     * normal) to the inertial axes in which the angles are defined.
     * @param argumentOfPeriapsis The argument of periapsis.
     * @param inclination The inclination.
     * @param rightAscensionOfAscendingNode The right ascension of the ascending node.
     * @return The matrix.
     */
    @Nonnull
    public static Matrix3By3 perifocalToCartesianMatrix(double argumentOfPeriapsis, double inclination,
                                                        double rightAscensionOfAscendingNode)
    {
        double cw = Math.cos(argumentOfPeriapsis);
        double sw = Math.sin(argumentOfPeriapsis);
        double ci = Math.cos(inclination);
        double si = Math.sin(inclination);
        double co = Math.cos(rightAscensionOfAscendingNode);
        double so = Math.sin(rightAscensionOfAscendingNode);
        return new Matrix3By3(co * cw - so * sw * ci, -co * sw - so * cw * ci, so * si,
                              so * cw + co * sw * ci, -so * sw + co * cw * ci, -co * si,
                              sw * si, cw * si, ci);
    }

    /**
     * Converts an eccentric anomaly of an elliptical orbit to the true anomaly in the same
     * revolution.
     * @param eccentricAnomaly The eccentric anomaly.
     * @param eccentricity The eccentricity, from 0 to below 1.
     * @return The true anomaly.
     */
    public static double convertEccentricAnomalyToTrueAnomaly(double eccentricAnomaly, double eccentricity)
    {
        double beta = eccentricity / (1.0 + Math.sqrt(1.0 - eccentricity * eccentricity));
        return eccentricAnomaly + 2.0 * Math.atan(beta * Math.sin(eccentricAnomaly) / (1.0 - beta * Math.cos(eccentricAnomaly)));
    }

    /**
     * Converts a true anomaly of an elliptical orbit to the eccentric anomaly in the same
     * revolution.
     * @param trueAnomaly The true anomaly.
     * @param eccentricity The eccentricity, from 0 to below 1.
     * @return The eccentric anomaly.
     */
    static double convertTrueAnomalyToEccentricAnomaly(double trueAnomaly, double eccentricity)
    {
        double beta = eccentricity / (1.0 + Math.sqrt(1.0 - eccentricity * eccentricity));
        return trueAnomaly - 2.0 * Math.atan(beta * Math.sin(trueAnomaly) / (1.0 + beta * Math.cos(trueAnomaly)));
    }

    /**
     * Converts a true anomaly to the mean anomaly: M = E - e sin E for an ellipse (in the same
     * revolution), D + D³/3 with D = tan(ν/2) for a parabola, and e sinh F - F for a hyperbola.
     * @param trueAnomaly The true anomaly.
     * @param eccentricity The eccentricity.
     * @return The mean anomaly.
     */
    static double convertTrueAnomalyToMeanAnomaly(double trueAnomaly, double eccentricity)
    {
        if (eccentricity < 1.0)
        {
            double e = convertTrueAnomalyToEccentricAnomaly(trueAnomaly, eccentricity);
            return e - eccentricity * Math.sin(e);
        }
        if (eccentricity == 1.0)
        {
            double d = Math.tan(trueAnomaly / 2.0);
            return d + d * d * d / 3.0;
        }
        double f = 2.0 * atanh(Math.sqrt((eccentricity - 1.0) / (eccentricity + 1.0)) * Math.tan(trueAnomaly / 2.0));
        return eccentricity * Math.sinh(f) - f;
    }

    /**
     * Computes the time of flight from periapsis to a true anomaly. For an ellipse the true anomaly
     * is taken in [0, 2π), so the time grows from 0 to one period.
     * @param trueAnomaly The true anomaly.
     * @param radiusOfPeriapsis The radius of periapsis.
     * @param eccentricity The eccentricity.
     * @param gravitationalParameter The gravitational parameter.
     * @return The time since periapsis, in seconds.
     */
    public static double convertTrueAnomalyToTimeFromPeriapsis(double trueAnomaly, double radiusOfPeriapsis,
                                                               double eccentricity, double gravitationalParameter)
    {
        if (eccentricity < 1.0)
        {
            double twoPi = 2.0 * Math.PI;
            double nu = trueAnomaly % twoPi;
            if (nu < 0.0)
            {
                nu += twoPi;
            }
            double semimajorAxis = radiusOfPeriapsis / (1.0 - eccentricity);
            double meanMotion = Math.sqrt(gravitationalParameter / (semimajorAxis * semimajorAxis * semimajorAxis));
            return convertTrueAnomalyToMeanAnomaly(nu, eccentricity) / meanMotion;
        }
        if (eccentricity == 1.0)
        {
            double p = 2.0 * radiusOfPeriapsis;
            return convertTrueAnomalyToMeanAnomaly(trueAnomaly, eccentricity) / (2.0 * Math.sqrt(gravitationalParameter / (p * p * p)));
        }
        double semimajorAxis = radiusOfPeriapsis / (eccentricity - 1.0);
        double meanMotion = Math.sqrt(gravitationalParameter / (semimajorAxis * semimajorAxis * semimajorAxis));
        return convertTrueAnomalyToMeanAnomaly(trueAnomaly, eccentricity) / meanMotion;
    }

    /**
     * Converts a mean anomaly to the true anomaly by solving Kepler's equation (elliptic or
     * hyperbolic) or Barker's equation (parabolic). For an ellipse the result is in the same
     * revolution as the mean anomaly.
     * @param meanAnomaly The mean anomaly.
     * @param eccentricity The eccentricity.
     * @param trueAnomaly Element 0 receives the true anomaly.
     * @return true if the conversion succeeded; false for a negative or NaN eccentricity or if
     * the iteration did not converge.
     */
    public static boolean tryConvertMeanAnomalyToTrueAnomaly(double meanAnomaly, double eccentricity, @Nonnull double[] trueAnomaly)
    {
        if (!(eccentricity >= 0.0) || Double.isNaN(meanAnomaly) || Double.isInfinite(meanAnomaly))
        {
            return false;
        }
        if (eccentricity < 1.0)
        {
            double twoPi = 2.0 * Math.PI;
            double revolutions = Math.floor((meanAnomaly + Math.PI) / twoPi);
            double m = meanAnomaly - revolutions * twoPi;
            double e = eccentricity < 0.8 ? m : (m >= 0.0 ? Math.PI : -Math.PI);
            boolean converged = false;
            for (int i = 0; i < s_maximumIterations; ++i)
            {
                double delta = (e - eccentricity * Math.sin(e) - m) / (1.0 - eccentricity * Math.cos(e));
                e -= delta;
                if (Math.abs(delta) <= 1e-15 * Math.max(1.0, Math.abs(e)))
                {
                    converged = true;
                    break;
                }
            }
            if (!converged)
            {
                return false;
            }
            trueAnomaly[0] = convertEccentricAnomalyToTrueAnomaly(e, eccentricity) + revolutions * twoPi;
            return true;
        }
        if (eccentricity == 1.0)
        {
            // Barker's equation D + D³/3 = M, solved with Cardano's formula.
            double b = 1.5 * meanAnomaly;
            double root = Math.sqrt(b * b + 1.0);
            double d = Math.cbrt(b + root) + Math.cbrt(b - root);
            trueAnomaly[0] = 2.0 * Math.atan(d);
            return true;
        }
        double f = meanAnomaly == 0.0 ? 0.0 : Math.signum(meanAnomaly) * Math.log(2.0 * Math.abs(meanAnomaly) / eccentricity + 1.8);
        boolean converged = false;
        for (int i = 0; i < s_maximumIterations; ++i)
        {
            double delta = (eccentricity * Math.sinh(f) - f - meanAnomaly) / (eccentricity * Math.cosh(f) - 1.0);
            f -= delta;
            if (Math.abs(delta) <= 1e-15 * Math.max(1.0, Math.abs(f)))
            {
                converged = true;
                break;
            }
        }
        if (!converged)
        {
            return false;
        }
        trueAnomaly[0] = 2.0 * Math.atan(Math.sqrt((eccentricity + 1.0) / (eccentricity - 1.0)) * Math.tanh(f / 2.0));
        return true;
    }

    private static double atanh(double x)
    {
        return 0.5 * Math.log((1.0 + x) / (1.0 - x));
    }
}
