package agi.foundation.coordinates;

import agi.foundation.Motion1;
import agi.foundation.infrastructure.CopyContext;

import javax.annotation.Nonnull;

/**
 * Classical orbital elements: semimajor axis, eccentricity, inclination, argument of periapsis, right ascension of the ascending node and true anomaly (angles in radians). The semimajor axis is negative for a hyperbola. Immutable.
 */
public final class KeplerianElements extends OrbitalElements
{
    private final double m_semimajorAxis;
    private final double m_eccentricity;
    private final double m_inclination;
    private final double m_argumentOfPeriapsis;
    private final double m_rightAscensionOfAscendingNode;
    private final double m_trueAnomaly;
    private final double m_gravitationalParameter;

    /**
     * Initializes a set of elements from their values.
     * @param semimajorAxis The semimajor axis.
     * @param eccentricity The eccentricity.
     * @param inclination The inclination.
     * @param argumentOfPeriapsis The argument of periapsis.
     * @param rightAscensionOfAscendingNode The right ascension of the ascending node.
     * @param trueAnomaly The true anomaly.
     * @param gravitationalParameter The gravitational parameter.
     */
    public KeplerianElements(double semimajorAxis, double eccentricity, double inclination, double argumentOfPeriapsis, double rightAscensionOfAscendingNode, double trueAnomaly, double gravitationalParameter)
    {
        m_semimajorAxis = semimajorAxis;
        m_eccentricity = eccentricity;
        m_inclination = inclination;
        m_argumentOfPeriapsis = argumentOfPeriapsis;
        m_rightAscensionOfAscendingNode = rightAscensionOfAscendingNode;
        m_trueAnomaly = trueAnomaly;
        m_gravitationalParameter = gravitationalParameter;
    }

    @Override
    public Object clone(CopyContext context)
    {
        return new KeplerianElements(m_semimajorAxis, m_eccentricity, m_inclination, m_argumentOfPeriapsis, m_rightAscensionOfAscendingNode, m_trueAnomaly, m_gravitationalParameter);
    }

    /**
     * Gets the semimajor axis.
     * @return The value.
     */
    public double getSemimajorAxis()
    {
        return m_semimajorAxis;
    }

    /**
     * Gets the eccentricity.
     * @return The value.
     */
    public double getEccentricity()
    {
        return m_eccentricity;
    }

    /**
     * Gets the inclination.
     * @return The value.
     */
    public double getInclination()
    {
        return m_inclination;
    }

    /**
     * Gets the argument of periapsis.
     * @return The value.
     */
    public double getArgumentOfPeriapsis()
    {
        return m_argumentOfPeriapsis;
    }

    /**
     * Gets the right ascension of the ascending node.
     * @return The value.
     */
    public double getRightAscensionOfAscendingNode()
    {
        return m_rightAscensionOfAscendingNode;
    }

    /**
     * Gets the true anomaly.
     * @return The value.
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

    @Nonnull
    @Override
    public Motion1<Cartesian> toCartesian()
    {
        return new ModifiedKeplerianElements(this).toCartesian();
    }

    @Override
    public boolean equals(Object obj)
    {
        if (!(obj instanceof KeplerianElements))
        {
            return false;
        }
        KeplerianElements other = (KeplerianElements) obj;
        return m_semimajorAxis == other.m_semimajorAxis && m_eccentricity == other.m_eccentricity && m_inclination == other.m_inclination && m_argumentOfPeriapsis == other.m_argumentOfPeriapsis && m_rightAscensionOfAscendingNode == other.m_rightAscensionOfAscendingNode && m_trueAnomaly == other.m_trueAnomaly && m_gravitationalParameter == other.m_gravitationalParameter;
    }

    @Override
    public int hashCode()
    {
        int result = 17;
        result = 31 * result + Double.hashCode(m_semimajorAxis + 0.0);
        result = 31 * result + Double.hashCode(m_eccentricity + 0.0);
        result = 31 * result + Double.hashCode(m_inclination + 0.0);
        result = 31 * result + Double.hashCode(m_argumentOfPeriapsis + 0.0);
        result = 31 * result + Double.hashCode(m_rightAscensionOfAscendingNode + 0.0);
        result = 31 * result + Double.hashCode(m_trueAnomaly + 0.0);
        result = 31 * result + Double.hashCode(m_gravitationalParameter + 0.0);
        return result;
    }

    /**
     * Returns the elements separated by commas.
     * @return The string.
     */
    @Override
    public String toString()
    {
        return m_semimajorAxis + ", " + m_eccentricity + ", " + m_inclination + ", " + m_argumentOfPeriapsis + ", " + m_rightAscensionOfAscendingNode + ", " + m_trueAnomaly + ", " + m_gravitationalParameter;
    }
}
