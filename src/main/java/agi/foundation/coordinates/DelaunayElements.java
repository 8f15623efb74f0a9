package agi.foundation.coordinates;

import agi.foundation.Motion1;
import agi.foundation.infrastructure.CopyContext;

import javax.annotation.Nonnull;

/**
 * Delaunay elements of an elliptical orbit: the angles l (mean anomaly), g (argument of periapsis) and h (right ascension of the ascending node), in radians, and their conjugate momenta L = sqrt(μ a), G = L sqrt(1 - e²) and H = G cos i. Immutable.
 */
public final class DelaunayElements extends OrbitalElements
{
    private final double m_meanAnomaly;
    private final double m_argumentOfPeriapsis;
    private final double m_rightAscensionOfAscendingNode;
    private final double m_l;
    private final double m_g;
    private final double m_h;
    private final double m_gravitationalParameter;

    /**
     * Initializes a set of elements from their values.
     * @param meanAnomaly The mean anomaly, l.
     * @param argumentOfPeriapsis The argument of periapsis, g.
     * @param rightAscensionOfAscendingNode The right ascension of the ascending node, h.
     * @param l The momentum L = sqrt(μ a).
     * @param g The momentum G = L sqrt(1 - e²).
     * @param h The momentum H = G cos i.
     * @param gravitationalParameter The gravitational parameter.
     */
    public DelaunayElements(double meanAnomaly, double argumentOfPeriapsis, double rightAscensionOfAscendingNode, double l, double g, double h, double gravitationalParameter)
    {
        m_meanAnomaly = meanAnomaly;
        m_argumentOfPeriapsis = argumentOfPeriapsis;
        m_rightAscensionOfAscendingNode = rightAscensionOfAscendingNode;
        m_l = l;
        m_g = g;
        m_h = h;
        m_gravitationalParameter = gravitationalParameter;
    }

    @Override
    public Object clone(CopyContext context)
    {
        return new DelaunayElements(m_meanAnomaly, m_argumentOfPeriapsis, m_rightAscensionOfAscendingNode, m_l, m_g, m_h, m_gravitationalParameter);
    }

    /**
     * Gets the mean anomaly, l.
     * @return The value.
     */
    public double getMeanAnomaly()
    {
        return m_meanAnomaly;
    }

    /**
     * Gets the argument of periapsis, g.
     * @return The value.
     */
    public double getArgumentOfPeriapsis()
    {
        return m_argumentOfPeriapsis;
    }

    /**
     * Gets the right ascension of the ascending node, h.
     * @return The value.
     */
    public double getRightAscensionOfAscendingNode()
    {
        return m_rightAscensionOfAscendingNode;
    }

    /**
     * Gets the momentum L = sqrt(μ a).
     * @return The value.
     */
    public double getL()
    {
        return m_l;
    }

    /**
     * Gets the momentum G = L sqrt(1 - e²).
     * @return The value.
     */
    public double getG()
    {
        return m_g;
    }

    /**
     * Gets the momentum H = G cos i.
     * @return The value.
     */
    public double getH()
    {
        return m_h;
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
        if (!(obj instanceof DelaunayElements))
        {
            return false;
        }
        DelaunayElements other = (DelaunayElements) obj;
        return m_meanAnomaly == other.m_meanAnomaly && m_argumentOfPeriapsis == other.m_argumentOfPeriapsis && m_rightAscensionOfAscendingNode == other.m_rightAscensionOfAscendingNode && m_l == other.m_l && m_g == other.m_g && m_h == other.m_h && m_gravitationalParameter == other.m_gravitationalParameter;
    }

    @Override
    public int hashCode()
    {
        int result = 17;
        result = 31 * result + Double.hashCode(m_meanAnomaly + 0.0);
        result = 31 * result + Double.hashCode(m_argumentOfPeriapsis + 0.0);
        result = 31 * result + Double.hashCode(m_rightAscensionOfAscendingNode + 0.0);
        result = 31 * result + Double.hashCode(m_l + 0.0);
        result = 31 * result + Double.hashCode(m_g + 0.0);
        result = 31 * result + Double.hashCode(m_h + 0.0);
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
        return m_meanAnomaly + ", " + m_argumentOfPeriapsis + ", " + m_rightAscensionOfAscendingNode + ", " + m_l + ", " + m_g + ", " + m_h + ", " + m_gravitationalParameter;
    }
}
