package agi.foundation.coordinates;

import agi.foundation.Motion1;
import agi.foundation.infrastructure.CopyContext;

import javax.annotation.Nonnull;

/**
 * Equinoctial elements of an elliptical orbit, free of the singularities of the classical elements at zero eccentricity and zero inclination: a; h = e sin(ω + IΩ); k = e cos(ω + IΩ); p = tan^I(i/2) sin Ω; q = tan^I(i/2) cos Ω; mean longitude λ = M + ω + IΩ, where the retrograde factor I is 1 for the direct form and -1 for the retrograde form (angles in radians). Immutable.
 */
public final class EquinoctialElements extends OrbitalElements
{
    private final double m_semimajorAxis;
    private final double m_eccentricitySineLongitudeOfPeriapsis;
    private final double m_eccentricityCosineLongitudeOfPeriapsis;
    private final double m_inclinationAndRightAscensionSineParameter;
    private final double m_inclinationAndRightAscensionCosineParameter;
    private final double m_meanLongitude;
    private final boolean m_isDirect;
    private final double m_gravitationalParameter;

    /**
     * Initializes a set of elements from their values.
     * @param semimajorAxis The semimajor axis, a.
     * @param eccentricitySineLongitudeOfPeriapsis The element h = e sin(ω + IΩ).
     * @param eccentricityCosineLongitudeOfPeriapsis The element k = e cos(ω + IΩ).
     * @param inclinationAndRightAscensionSineParameter The element p = tan^I(i/2) sin Ω.
     * @param inclinationAndRightAscensionCosineParameter The element q = tan^I(i/2) cos Ω.
     * @param meanLongitude The mean longitude, λ.
     * @param isDirect Whether the direct form (I = 1) is used rather than the retrograde form (I = -1).
     * @param gravitationalParameter The gravitational parameter.
     */
    public EquinoctialElements(double semimajorAxis, double eccentricitySineLongitudeOfPeriapsis, double eccentricityCosineLongitudeOfPeriapsis, double inclinationAndRightAscensionSineParameter, double inclinationAndRightAscensionCosineParameter, double meanLongitude, boolean isDirect, double gravitationalParameter)
    {
        m_semimajorAxis = semimajorAxis;
        m_eccentricitySineLongitudeOfPeriapsis = eccentricitySineLongitudeOfPeriapsis;
        m_eccentricityCosineLongitudeOfPeriapsis = eccentricityCosineLongitudeOfPeriapsis;
        m_inclinationAndRightAscensionSineParameter = inclinationAndRightAscensionSineParameter;
        m_inclinationAndRightAscensionCosineParameter = inclinationAndRightAscensionCosineParameter;
        m_meanLongitude = meanLongitude;
        m_isDirect = isDirect;
        m_gravitationalParameter = gravitationalParameter;
    }

    /**
     * Initializes the equivalent of a set of modified Keplerian elements of an elliptical orbit. The
     * retrograde form (direction -1) is used when the inclination exceeds π/2.
     * @param elements The elements.
     */
    public EquinoctialElements(@Nonnull ModifiedKeplerianElements elements)
    {
        double e = elements.computeEccentricity();
        double inclination = elements.getInclination();
        double raan = elements.getRightAscensionOfAscendingNode();
        boolean direct = inclination <= Math.PI / 2.0;
        double direction = direct ? 1.0 : -1.0;
        double longitudeOfPeriapsis = elements.getArgumentOfPeriapsis() + direction * raan;
        double tangent = direct ? Math.tan(inclination / 2.0) : Math.tan((Math.PI - inclination) / 2.0);
        m_semimajorAxis = 1.0 / elements.getInverseSemimajorAxis();
        m_eccentricitySineLongitudeOfPeriapsis = e * Math.sin(longitudeOfPeriapsis);
        m_eccentricityCosineLongitudeOfPeriapsis = e * Math.cos(longitudeOfPeriapsis);
        m_inclinationAndRightAscensionSineParameter = tangent * Math.sin(raan);
        m_inclinationAndRightAscensionCosineParameter = tangent * Math.cos(raan);
        m_meanLongitude = elements.computeMeanAnomaly() + longitudeOfPeriapsis;
        m_isDirect = direct;
        m_gravitationalParameter = elements.getGravitationalParameter();
    }

    @Override
    public Object clone(CopyContext context)
    {
        return new EquinoctialElements(m_semimajorAxis, m_eccentricitySineLongitudeOfPeriapsis, m_eccentricityCosineLongitudeOfPeriapsis, m_inclinationAndRightAscensionSineParameter, m_inclinationAndRightAscensionCosineParameter, m_meanLongitude, m_isDirect, m_gravitationalParameter);
    }

    /**
     * Gets the semimajor axis, a.
     * @return The value.
     */
    public double getSemimajorAxis()
    {
        return m_semimajorAxis;
    }

    /**
     * Gets the element h = e sin(ω + IΩ).
     * @return The value.
     */
    public double getEccentricitySineLongitudeOfPeriapsis()
    {
        return m_eccentricitySineLongitudeOfPeriapsis;
    }

    /**
     * Gets the element k = e cos(ω + IΩ).
     * @return The value.
     */
    public double getEccentricityCosineLongitudeOfPeriapsis()
    {
        return m_eccentricityCosineLongitudeOfPeriapsis;
    }

    /**
     * Gets the element p = tan^I(i/2) sin Ω.
     * @return The value.
     */
    public double getInclinationAndRightAscensionSineParameter()
    {
        return m_inclinationAndRightAscensionSineParameter;
    }

    /**
     * Gets the element q = tan^I(i/2) cos Ω.
     * @return The value.
     */
    public double getInclinationAndRightAscensionCosineParameter()
    {
        return m_inclinationAndRightAscensionCosineParameter;
    }

    /**
     * Gets the mean longitude, λ.
     * @return The value.
     */
    public double getMeanLongitude()
    {
        return m_meanLongitude;
    }

    @Override
    public double getGravitationalParameter()
    {
        return m_gravitationalParameter;
    }

    /**
     * Gets the retrograde factor: 1 for the direct form, -1 for the retrograde form.
     * @return 1 or -1.
     */
    public double getDirection()
    {
        return m_isDirect ? 1.0 : -1.0;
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
        if (!(obj instanceof EquinoctialElements))
        {
            return false;
        }
        EquinoctialElements other = (EquinoctialElements) obj;
        return m_semimajorAxis == other.m_semimajorAxis && m_eccentricitySineLongitudeOfPeriapsis == other.m_eccentricitySineLongitudeOfPeriapsis && m_eccentricityCosineLongitudeOfPeriapsis == other.m_eccentricityCosineLongitudeOfPeriapsis && m_inclinationAndRightAscensionSineParameter == other.m_inclinationAndRightAscensionSineParameter && m_inclinationAndRightAscensionCosineParameter == other.m_inclinationAndRightAscensionCosineParameter && m_meanLongitude == other.m_meanLongitude && m_isDirect == other.m_isDirect && m_gravitationalParameter == other.m_gravitationalParameter;
    }

    @Override
    public int hashCode()
    {
        int result = 17;
        result = 31 * result + Double.hashCode(m_semimajorAxis + 0.0);
        result = 31 * result + Double.hashCode(m_eccentricitySineLongitudeOfPeriapsis + 0.0);
        result = 31 * result + Double.hashCode(m_eccentricityCosineLongitudeOfPeriapsis + 0.0);
        result = 31 * result + Double.hashCode(m_inclinationAndRightAscensionSineParameter + 0.0);
        result = 31 * result + Double.hashCode(m_inclinationAndRightAscensionCosineParameter + 0.0);
        result = 31 * result + Double.hashCode(m_meanLongitude + 0.0);
        result = 31 * result + Boolean.hashCode(m_isDirect);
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
        return m_semimajorAxis + ", " + m_eccentricitySineLongitudeOfPeriapsis + ", " + m_eccentricityCosineLongitudeOfPeriapsis + ", " + m_inclinationAndRightAscensionSineParameter + ", " + m_inclinationAndRightAscensionCosineParameter + ", " + m_meanLongitude + ", " + m_isDirect + ", " + m_gravitationalParameter;
    }
}
