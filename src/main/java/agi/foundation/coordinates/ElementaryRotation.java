package agi.foundation.coordinates;

import agi.foundation.compatibility.ArgumentNullException;

import javax.annotation.Nonnull;

/**
 * A rotation of a set of axes about one of its own axes by an angle. A positive angle turns the
 * axes counterclockwise about the axis (seen from its tip), so the coordinates of a fixed vector
 * transform with the classical matrix: about the third axis by {@code a}, x' = x cos a + y sin a,
 * y' = -x sin a + y cos a. Immutable.
 */
public final class ElementaryRotation
{
    private final AxisIndicator m_axis;
    private final double m_angle;

    /**
     * Initializes a rotation about an axis.
     * @param axis The axis of the rotation.
     * @param angle The angle of the rotation, in radians.
     */
    public ElementaryRotation(@Nonnull AxisIndicator axis, double angle)
    {
        if (axis == null)
        {
            throw new ArgumentNullException("axis");
        }
        m_axis = axis;
        m_angle = angle;
    }

    /**
     * Gets the axis of the rotation.
     * @return The axis.
     */
    @Nonnull
    public AxisIndicator getAxis()
    {
        return m_axis;
    }

    /**
     * Gets the angle of the rotation, in radians.
     * @return The angle.
     */
    public double getAngle()
    {
        return m_angle;
    }

    /**
     * Composes this rotation with another that is applied first: the result transforms coordinates
     * by {@code other} and then by this rotation.
     * @param other The rotation applied first.
     * @return The composite rotation.
     */
    @Nonnull
    public Matrix3By3 multiply(@Nonnull ElementaryRotation other)
    {
        return new Matrix3By3(this).multiply(new Matrix3By3(other));
    }

    /**
     * Composes this rotation with a matrix that is applied first.
     * @param other The matrix applied first.
     * @return This rotation's matrix times {@code other}.
     */
    @Nonnull
    public Matrix3By3 multiply(@Nonnull Matrix3By3 other)
    {
        return new Matrix3By3(this).multiply(other);
    }

    /**
     * Composes this rotation with a rotation that is applied first.
     * @param other The rotation applied first.
     * @return The composite rotation.
     */
    @Nonnull
    public UnitQuaternion multiply(@Nonnull UnitQuaternion other)
    {
        return new UnitQuaternion(this).multiply(other);
    }

    /**
     * Returns whether another rotation has the same axis and exactly the same angle.
     * @param other The other rotation.
     * @return true if equal.
     */
    public boolean equalsType(ElementaryRotation other)
    {
        return other != null && m_axis == other.m_axis && m_angle == other.m_angle;
    }

    @Override
    public boolean equals(Object obj)
    {
        return obj instanceof ElementaryRotation && equalsType((ElementaryRotation) obj);
    }

    @Override
    public int hashCode()
    {
        return 31 * m_axis.hashCode() + Double.hashCode(m_angle + 0.0);
    }

    /**
     * Returns the axis and angle as "AXIS, angle".
     * @return The string.
     */
    @Override
    public String toString()
    {
        return m_axis + ", " + m_angle;
    }
}
