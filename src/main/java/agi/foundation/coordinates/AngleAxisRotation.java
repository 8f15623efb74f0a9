package agi.foundation.coordinates;

import agi.foundation.compatibility.ArgumentNullException;

import javax.annotation.Nonnull;

/**
 * A rotation of a set of axes by an angle about an axis. A positive angle turns the axes
 * counterclockwise about the axis (seen from its tip), the same sense as
 * {@link ElementaryRotation}; transforming coordinates by it turns a fixed vector's coordinates the
 * opposite way. Immutable.
 */
public final class AngleAxisRotation
{
    private final double m_angle;
    private final UnitCartesian m_axis;

    /**
     * Initializes a rotation.
     * @param angle The angle, in radians.
     * @param axis The axis.
     */
    public AngleAxisRotation(double angle, @Nonnull UnitCartesian axis)
    {
        if (axis == null)
        {
            throw new ArgumentNullException("axis");
        }
        m_angle = angle;
        m_axis = axis;
    }

    /**
     * Gets the angle, in radians.
     * @return The angle.
     */
    public double getAngle()
    {
        return m_angle;
    }

    /**
     * Gets the axis.
     * @return The axis.
     */
    @Nonnull
    public UnitCartesian getAxis()
    {
        return m_axis;
    }

    /**
     * Returns whether another rotation has exactly the same angle and axis.
     * @param other The other rotation.
     * @return true if equal.
     */
    public boolean equalsType(AngleAxisRotation other)
    {
        return other != null && m_angle == other.m_angle && m_axis.equalsType(other.m_axis);
    }

    @Override
    public boolean equals(Object obj)
    {
        return obj instanceof AngleAxisRotation && equalsType((AngleAxisRotation) obj);
    }

    @Override
    public int hashCode()
    {
        return 31 * Double.hashCode(m_angle + 0.0) + m_axis.hashCode();
    }

    /**
     * Returns the angle and axis as "angle, X, Y, Z".
     * @return The string.
     */
    @Override
    public String toString()
    {
        return m_angle + ", " + m_axis;
    }
}
