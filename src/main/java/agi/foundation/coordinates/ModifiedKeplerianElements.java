package agi.foundation.coordinates;

import agi.foundation.Motion1;
import agi.foundation.compatibility.ArgumentException;
import agi.foundation.compatibility.ArgumentNullException;
import agi.foundation.infrastructure.CopyContext;

import javax.annotation.Nonnull;

/**
 * Classical orbital elements with the radius of periapsis and the inverse of the semimajor axis in
 * place of the semimajor axis and eccentricity, so that circular, elliptical, parabolic
 * (inverse semimajor axis zero) and hyperbolic (negative) orbits are all represented. Angles are in
 * radians. Immutable.
 */
public final class ModifiedKeplerianElements extends OrbitalElements
{
    private static final double s_defaultTolerance = 1e-10;

    private final double m_radiusOfPeriapsis;
    private final double m_inverseSemimajorAxis;
    private final double m_inclination;
    private final double m_argumentOfPeriapsis;
    private final double m_rightAscensionOfAscendingNode;
    private final double m_trueAnomaly;
    private final double m_gravitationalParameter;

    /**
     * Initializes a set of elements from their values.
     * @param radiusOfPeriapsis The radius of periapsis.
     * @param inverseSemimajorAxis The inverse of the semimajor axis: positive for an ellipse, zero
     * for a parabola, negative for a hyperbola.
     * @param inclination The inclination.
     * @param argumentOfPeriapsis The argument of periapsis.
     * @param rightAscensionOfAscendingNode The right ascension of the ascending node.
     * @param trueAnomaly The true anomaly.
     * @param gravitationalParameter The gravitational parameter.
     */
    public ModifiedKeplerianElements(double radiusOfPeriapsis, double inverseSemimajorAxis, double inclination,
                                     double argumentOfPeriapsis, double rightAscensionOfAscendingNode,
                                     double trueAnomaly, double gravitationalParameter)
    {
        m_radiusOfPeriapsis = radiusOfPeriapsis;
        m_inverseSemimajorAxis = inverseSemimajorAxis;
        m_inclination = inclination;
        m_argumentOfPeriapsis = argumentOfPeriapsis;
        m_rightAscensionOfAscendingNode = rightAscensionOfAscendingNode;
        m_trueAnomaly = trueAnomaly;
        m_gravitationalParameter = gravitationalParameter;
    }

    /**
     * Initializes the elements of a position and velocity.
     * @param positionAndVelocity The position and velocity in inertial axes.
     * @param gravitationalParameter The gravitational parameter.
     */
    public ModifiedKeplerianElements(@Nonnull Motion1<Cartesian> positionAndVelocity, double gravitationalParameter)
    {
        this(positionAndVelocity.getValue(), checkVelocity(positionAndVelocity), gravitationalParameter,
             s_defaultTolerance, s_defaultTolerance);
    }

    /**
     * Initializes the elements of a position and velocity. When the orbit is circular (eccentricity
     * within a tolerance of zero) the argument of periapsis is zero and the true anomaly is measured
     * from the node; when it is equatorial (inclination within a tolerance of 0 or π) the node is
     * along the X axis.
     * @param position The position in inertial axes.
     * @param velocity The velocity in inertial axes.
     * @param gravitationalParameter The gravitational parameter.
     * @param circularTolerance The eccentricity below which the orbit is treated as circular.
     * @param equatorialTolerance The angle, in radians, within which the orbit is treated as
     * equatorial.
     * @throws ArgumentException if the angular momentum is zero (rectilinear motion).
     */
    public ModifiedKeplerianElements(@Nonnull Cartesian position, @Nonnull Cartesian velocity, double gravitationalParameter,
                                     double circularTolerance, double equatorialTolerance)
    {
        if (position == null)
        {
            throw new ArgumentNullException("position");
        }
        if (velocity == null)
        {
            throw new ArgumentNullException("velocity");
        }
        double mu = gravitationalParameter;
        double r = position.getMagnitude();
        double v2 = velocity.getMagnitudeSquared();
        Cartesian h = position.cross(velocity);
        double hMagnitude = h.getMagnitude();
        if (hMagnitude == 0.0 || r == 0.0)
        {
            throw new ArgumentException("The position and velocity describe rectilinear motion, which has no orbital elements.");
        }
        Cartesian eVector = position.multiply(v2 - mu / r).subtract(velocity.multiply(position.dot(velocity))).divide(mu);
        double e = eVector.getMagnitude();
        double p = hMagnitude * hMagnitude / mu;
        double inclination = Math.acos(Math.max(-1.0, Math.min(1.0, h.getZ() / hMagnitude)));
        boolean equatorial = inclination <= equatorialTolerance || Math.PI - inclination <= equatorialTolerance;
        boolean circular = e <= circularTolerance;

        // Direction of the ascending node; along X for an equatorial orbit.
        Cartesian node = equatorial ? new Cartesian(1.0, 0.0, 0.0) : new Cartesian(-h.getY(), h.getX(), 0.0);
        UnitCartesian nodeUnit = node.normalize();
        double raan = equatorial ? 0.0 : Math.atan2(node.getY(), node.getX());
        if (raan < 0.0)
        {
            raan += 2.0 * Math.PI;
        }
        UnitCartesian normal = h.normalize();
        double argumentOfPeriapsis;
        double trueAnomaly;
        if (circular)
        {
            argumentOfPeriapsis = 0.0;
            trueAnomaly = angleInPlane(nodeUnit, position, normal);
            e = 0.0;
        }
        else
        {
            argumentOfPeriapsis = angleInPlane(nodeUnit, eVector, normal);
            trueAnomaly = angleInPlane(eVector.normalize(), position, normal);
        }
        m_radiusOfPeriapsis = p / (1.0 + e);
        m_inverseSemimajorAxis = 2.0 / r - v2 / mu;
        m_inclination = inclination;
        m_argumentOfPeriapsis = argumentOfPeriapsis;
        m_rightAscensionOfAscendingNode = raan;
        m_trueAnomaly = trueAnomaly;
        m_gravitationalParameter = mu;
    }

    /**
     * Initializes the equivalent of a set of classical elements.
     * @param elements The classical elements.
     */
    public ModifiedKeplerianElements(@Nonnull KeplerianElements elements)
    {
        this(elements.getSemimajorAxis() * (1.0 - elements.getEccentricity()), 1.0 / elements.getSemimajorAxis(),
             elements.getInclination(), elements.getArgumentOfPeriapsis(), elements.getRightAscensionOfAscendingNode(),
             elements.getTrueAnomaly(), elements.getGravitationalParameter());
    }

    /**
     * Initializes the equivalent of a set of equinoctial elements.
     * @param elements The equinoctial elements.
     */
    public ModifiedKeplerianElements(@Nonnull EquinoctialElements elements)
    {
        double retrograde = elements.getDirection();
        double h = elements.getEccentricitySineLongitudeOfPeriapsis();
        double k = elements.getEccentricityCosineLongitudeOfPeriapsis();
        double p = elements.getInclinationAndRightAscensionSineParameter();
        double q = elements.getInclinationAndRightAscensionCosineParameter();
        double a = elements.getSemimajorAxis();
        double e = Math.sqrt(h * h + k * k);
        double longitudeOfPeriapsis = e == 0.0 ? 0.0 : Math.atan2(h, k);
        double tangent = Math.sqrt(p * p + q * q);
        double raan = tangent == 0.0 ? 0.0 : Math.atan2(p, q);
        double halfInclination = Math.atan(tangent);
        double inclination = retrograde > 0.0 ? 2.0 * halfInclination : Math.PI - 2.0 * halfInclination;
        double argumentOfPeriapsis = longitudeOfPeriapsis - retrograde * raan;
        double meanAnomaly = elements.getMeanLongitude() - longitudeOfPeriapsis;
        double[] trueAnomaly = new double[1];
        if (!tryConvertMeanAnomalyToTrueAnomaly(meanAnomaly, e, trueAnomaly))
        {
            throw new ArgumentException("The mean anomaly could not be converted to a true anomaly.");
        }
        m_radiusOfPeriapsis = a * (1.0 - e);
        m_inverseSemimajorAxis = 1.0 / a;
        m_inclination = inclination;
        m_argumentOfPeriapsis = argumentOfPeriapsis;
        m_rightAscensionOfAscendingNode = raan;
        m_trueAnomaly = trueAnomaly[0];
        m_gravitationalParameter = elements.getGravitationalParameter();
    }

    /**
     * Initializes the equivalent of a set of Delaunay elements.
     * @param elements The Delaunay elements.
     */
    public ModifiedKeplerianElements(@Nonnull DelaunayElements elements)
    {
        double mu = elements.getGravitationalParameter();
        double l = elements.getL();
        double g = elements.getG();
        double a = l * l / mu;
        double ratio = g / l;
        double e = Math.sqrt(Math.max(0.0, 1.0 - ratio * ratio));
        double[] trueAnomaly = new double[1];
        if (!tryConvertMeanAnomalyToTrueAnomaly(elements.getMeanAnomaly(), e, trueAnomaly))
        {
            throw new ArgumentException("The mean anomaly could not be converted to a true anomaly.");
        }
        m_radiusOfPeriapsis = a * (1.0 - e);
        m_inverseSemimajorAxis = 1.0 / a;
        m_inclination = Math.acos(Math.max(-1.0, Math.min(1.0, elements.getH() / g)));
        m_argumentOfPeriapsis = elements.getArgumentOfPeriapsis();
        m_rightAscensionOfAscendingNode = elements.getRightAscensionOfAscendingNode();
        m_trueAnomaly = trueAnomaly[0];
        m_gravitationalParameter = mu;
    }

    @Nonnull
    private static Cartesian checkVelocity(@Nonnull Motion1<Cartesian> positionAndVelocity)
    {
        if (positionAndVelocity == null)
        {
            throw new ArgumentNullException("positionAndVelocity");
        }
        if (positionAndVelocity.getOrder() < 1)
        {
            throw new ArgumentException("The motion must hold a velocity.", "positionAndVelocity");
        }
        return positionAndVelocity.getFirstDerivative();
    }

    /**
     * Computes the angle from a reference direction to a vector, counterclockwise about the orbit
     * normal, in [0, 2π).
     */
    private static double angleInPlane(@Nonnull UnitCartesian reference, @Nonnull Cartesian vector, @Nonnull UnitCartesian normal)
    {
        double angle = Math.atan2(normal.dot(reference.cross(vector)), reference.dot(vector));
        return angle < 0.0 ? angle + 2.0 * Math.PI : angle;
    }

    @Override
    public Object clone(CopyContext context)
    {
        return new ModifiedKeplerianElements(m_radiusOfPeriapsis, m_inverseSemimajorAxis, m_inclination, m_argumentOfPeriapsis,
                                             m_rightAscensionOfAscendingNode, m_trueAnomaly, m_gravitationalParameter);
    }

    /**
     * Gets the radius of periapsis.
     * @return The radius of periapsis.
     */
    public double getRadiusOfPeriapsis()
    {
        return m_radiusOfPeriapsis;
    }

    /**
     * Gets the inverse of the semimajor axis.
     * @return The inverse semimajor axis.
     */
    public double getInverseSemimajorAxis()
    {
        return m_inverseSemimajorAxis;
    }

    /**
     * Gets the inclination.
     * @return The inclination.
     */
    public double getInclination()
    {
        return m_inclination;
    }

    /**
     * Gets the argument of periapsis.
     * @return The argument of periapsis.
     */
    public double getArgumentOfPeriapsis()
    {
        return m_argumentOfPeriapsis;
    }

    /**
     * Gets the right ascension of the ascending node.
     * @return The right ascension of the ascending node.
     */
    public double getRightAscensionOfAscendingNode()
    {
        return m_rightAscensionOfAscendingNode;
    }

    /**
     * Gets the true anomaly.
     * @return The true anomaly.
     */
    public double getTrueAnomaly()
    {
        return m_trueAnomaly;
    }

    @Override
    public double getGravitationalParameter()
    {
        return m_gravitationalParameter;
    }

    /**
     * Computes the eccentricity: 1 - radius of periapsis / semimajor axis.
     * @return The eccentricity.
     */
    public double computeEccentricity()
    {
        return 1.0 - m_radiusOfPeriapsis * m_inverseSemimajorAxis;
    }

    /**
     * Computes the mean anomaly (for a parabola, D + D³/3 with D = tan(ν/2)).
     * @return The mean anomaly.
     */
    public double computeMeanAnomaly()
    {
        return convertTrueAnomalyToMeanAnomaly(m_trueAnomaly, computeEccentricity());
    }

    /**
     * Computes the mean motion: sqrt(μ |1/a|³), or 2 sqrt(μ / p³) for a parabola.
     * @return The mean motion, in radians per second.
     */
    public double computeMeanMotion()
    {
        if (m_inverseSemimajorAxis == 0.0)
        {
            double p = 2.0 * m_radiusOfPeriapsis;
            return 2.0 * Math.sqrt(m_gravitationalParameter / (p * p * p));
        }
        double inverse = Math.abs(m_inverseSemimajorAxis);
        return Math.sqrt(m_gravitationalParameter * inverse * inverse * inverse);
    }

    /**
     * Gets the shape of the orbit from its eccentricity.
     * @return The orbit type.
     */
    @Nonnull
    public OrbitType getOrbitType()
    {
        if (m_inverseSemimajorAxis == 0.0)
        {
            return OrbitType.PARABOLIC;
        }
        if (m_inverseSemimajorAxis < 0.0)
        {
            return OrbitType.HYPERBOLIC;
        }
        return computeEccentricity() == 0.0 ? OrbitType.CIRCULAR : OrbitType.ELLIPTICAL;
    }

    @Nonnull
    @Override
    public Motion1<Cartesian> toCartesian()
    {
        return toCartesian(m_radiusOfPeriapsis, computeEccentricity(), m_inclination, m_argumentOfPeriapsis,
                           m_rightAscensionOfAscendingNode, m_trueAnomaly, m_gravitationalParameter);
    }

    @Override
    public boolean equals(Object obj)
    {
        if (!(obj instanceof ModifiedKeplerianElements))
        {
            return false;
        }
        ModifiedKeplerianElements other = (ModifiedKeplerianElements) obj;
        return m_radiusOfPeriapsis == other.m_radiusOfPeriapsis && m_inverseSemimajorAxis == other.m_inverseSemimajorAxis
               && m_inclination == other.m_inclination && m_argumentOfPeriapsis == other.m_argumentOfPeriapsis
               && m_rightAscensionOfAscendingNode == other.m_rightAscensionOfAscendingNode
               && m_trueAnomaly == other.m_trueAnomaly && m_gravitationalParameter == other.m_gravitationalParameter;
    }

    @Override
    public int hashCode()
    {
        int result = Double.hashCode(m_radiusOfPeriapsis + 0.0);
        result = 31 * result + Double.hashCode(m_inverseSemimajorAxis + 0.0);
        result = 31 * result + Double.hashCode(m_inclination + 0.0);
        result = 31 * result + Double.hashCode(m_argumentOfPeriapsis + 0.0);
        result = 31 * result + Double.hashCode(m_rightAscensionOfAscendingNode + 0.0);
        result = 31 * result + Double.hashCode(m_trueAnomaly + 0.0);
        return 31 * result + Double.hashCode(m_gravitationalParameter + 0.0);
    }

    /**
     * Returns the elements separated by commas.
     * @return The string.
     */
    @Override
    public String toString()
    {
        return m_radiusOfPeriapsis + ", " + m_inverseSemimajorAxis + ", " + m_inclination + ", " + m_argumentOfPeriapsis
               + ", " + m_rightAscensionOfAscendingNode + ", " + m_trueAnomaly + ", " + m_gravitationalParameter;
    }
}
