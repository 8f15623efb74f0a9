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
     * Initializes the angle-axis form of a quaternion rotation. The angle is in [0, π].
     * @param rotation The rotation.
     */
    public AngleAxisRotation(@Nonnull UnitQuaternion rotation)
    {
        // The quaternion of an axes rotation by angle a about n is (cos(a/2), -n sin(a/2)).
        double w = rotation.getW();
        double x = -rotation.getX();
        double y = -rotation.getY();
        double z = -rotation.getZ();
        if (w < 0.0)
        {
            w = -w;
            x = -x;
            y = -y;
            z = -z;
        }
        double s = Math.sqrt(x * x + y * y + z * z);
        if (s == 0.0)
        {
            m_angle = 0.0;
            m_axis = UnitCartesian.getUnitZ();
        }
        else
        {
            m_angle = 2.0 * Math.atan2(s, w);
            m_axis = UnitCartesian.fromNormalized(x / s, y / s, z / s);
        }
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
     * Returns whether another rotation has exactly the same angle and axis.
     * @param other The other rotation.
     * @return true if equal.
     */
    public boolean equalsType(AngleAxisRotation other)
    {
        return other != null && m_angle == other.m_angle && m_axis.equalsType(other.m_axis);
    }

    /**
     * Returns whether another rotation has angle and axis components within an epsilon.
     * @param other The other rotation.
     * @param epsilon The largest absolute difference allowed.
     * @return true if within epsilon.
     */
    public boolean equalsEpsilon(@Nonnull AngleAxisRotation other, double epsilon)
    {
        return Math.abs(m_angle - other.m_angle) <= epsilon && m_axis.equalsEpsilon(other.m_axis, epsilon);
    }

    @Override
    public boolean equals(Object obj)
    {
        return obj instanceof AngleAxisRotation && equalsType((AngleAxisRotation) obj);
    }

    @Override
    public int hashCode()
    {
        return 31 * Double.hashCode(m_angle) + m_axis.hashCode();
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
