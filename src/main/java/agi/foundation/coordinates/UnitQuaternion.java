package agi.foundation.coordinates;

import agi.foundation.compatibility.ArgumentNullException;

import javax.annotation.Nonnull;

/**
 * A rotation expressed as a quaternion of length one, (W, X, Y, Z). Immutable.
 * <p>
 * A quaternion {@code q} that gives the orientation of axes B relative to axes A (the rotation
 * "from A to B") maps the coordinates of a vector expressed in A to its coordinates expressed in
 * B: {@code v_B = q v_A q*}, as done by {@link Cartesian#rotate(UnitQuaternion)}. The equivalent
 * matrix is {@link Matrix3By3#Matrix3By3(UnitQuaternion)}. An axes rotation by angle {@code a}
 * about a unit axis {@code n} (see {@link AngleAxisRotation} and {@link ElementaryRotation}) is
 * {@code (cos(a/2), -n sin(a/2))}. {@code q1.multiply(q2)} is the rotation that applies
 * {@code q2} first and {@code q1} second, the same order as the product of their matrices.
 */
public final class UnitQuaternion
{
    private static final UnitQuaternion s_identity = new UnitQuaternion(1.0, 0.0, 0.0, 0.0, true);

    private final double m_w;
    private final double m_x;
    private final double m_y;
    private final double m_z;

    /**
     * Initializes the identity rotation.
     */
    public UnitQuaternion()
    {
        this(1.0, 0.0, 0.0, 0.0, true);
    }

    /**
     * Initializes a quaternion from its components, which are normalized.
     * @param w The scalar component.
     * @param x The first vector component.
     * @param y The second vector component.
     * @param z The third vector component.
     * @throws ArithmeticException if the magnitude is zero, infinite or NaN.
     */
    public UnitQuaternion(double w, double x, double y, double z)
    {
        double length = Math.sqrt(w * w + x * x + y * y + z * z);
        if (length == 0.0 || Double.isInfinite(length) || Double.isNaN(length))
        {
            throw new ArithmeticException("The quaternion cannot be normalized: its magnitude is zero, infinite or NaN.");
        }
        m_w = w / length;
        m_x = x / length;
        m_y = y / length;
        m_z = z / length;
    }

    private UnitQuaternion(double w, double x, double y, double z, boolean alreadyNormalized)
    {
        m_w = w;
        m_x = x;
        m_y = y;
        m_z = z;
    }

    /**
     * Initializes the quaternion of an angle-axis rotation.
     * @param rotation The rotation.
     */
    public UnitQuaternion(@Nonnull AngleAxisRotation rotation)
    {
        if (rotation == null)
        {
            throw new ArgumentNullException("rotation");
        }
        double half = rotation.getAngle() / 2.0;
        double s = -Math.sin(half);
        UnitCartesian axis = rotation.getAxis();
        m_w = Math.cos(half);
        m_x = axis.getX() * s;
        m_y = axis.getY() * s;
        m_z = axis.getZ() * s;
    }

    /**
     * Initializes the quaternion of a rotation about one of the coordinate axes.
     * @param rotation The rotation.
     */
    public UnitQuaternion(@Nonnull ElementaryRotation rotation)
    {
        if (rotation == null)
        {
            throw new ArgumentNullException("rotation");
        }
        double half = rotation.getAngle() / 2.0;
        double s = -Math.sin(half);
        m_w = Math.cos(half);
        m_x = rotation.getAxis() == AxisIndicator.FIRST ? s : 0.0;
        m_y = rotation.getAxis() == AxisIndicator.SECOND ? s : 0.0;
        m_z = rotation.getAxis() == AxisIndicator.THIRD ? s : 0.0;
    }

    /**
     * Initializes the quaternion of a sequence of three rotations.
     * @param sequence The sequence.
     */
    public UnitQuaternion(@Nonnull EulerSequence sequence)
    {
        this(new UnitQuaternion(sequence.getThirdRotation())
                     .multiply(sequence.getSecondRotation())
                     .multiply(sequence.getFirstRotation()));
    }

    /**
     * Initializes a copy of a quaternion.
     * @param rotation The quaternion to copy.
     */
    public UnitQuaternion(@Nonnull UnitQuaternion rotation)
    {
        m_w = rotation.m_w;
        m_x = rotation.m_x;
        m_y = rotation.m_y;
        m_z = rotation.m_z;
    }

    /**
     * Initializes the quaternion of a rotation matrix. The result is the one with a non-negative
     * scalar component.
     * @param matrix The rotation matrix, which must be orthonormal with determinant +1.
     */
    public UnitQuaternion(@Nonnull Matrix3By3 matrix)
    {
        if (matrix == null)
        {
            throw new ArgumentNullException("matrix");
        }
        double m11 = matrix.getM11();
        double m12 = matrix.getM12();
        double m13 = matrix.getM13();
        double m21 = matrix.getM21();
        double m22 = matrix.getM22();
        double m23 = matrix.getM23();
        double m31 = matrix.getM31();
        double m32 = matrix.getM32();
        double m33 = matrix.getM33();
        double trace = m11 + m22 + m33;
        double w;
        double x;
        double y;
        double z;
        // Shepperd's method: divide by the largest of the four candidates for accuracy.
        if (trace >= m11 && trace >= m22 && trace >= m33)
        {
            double s = 2.0 * Math.sqrt(1.0 + trace);
            w = 0.25 * s;
            x = (m32 - m23) / s;
            y = (m13 - m31) / s;
            z = (m21 - m12) / s;
        }
        else if (m11 >= m22 && m11 >= m33)
        {
            double s = 2.0 * Math.sqrt(1.0 + m11 - m22 - m33);
            w = (m32 - m23) / s;
            x = 0.25 * s;
            y = (m12 + m21) / s;
            z = (m13 + m31) / s;
        }
        else if (m22 >= m33)
        {
            double s = 2.0 * Math.sqrt(1.0 + m22 - m11 - m33);
            w = (m13 - m31) / s;
            x = (m12 + m21) / s;
            y = 0.25 * s;
            z = (m23 + m32) / s;
        }
        else
        {
            double s = 2.0 * Math.sqrt(1.0 + m33 - m11 - m22);
            w = (m21 - m12) / s;
            x = (m13 + m31) / s;
            y = (m23 + m32) / s;
            z = 0.25 * s;
        }
        if (w < 0.0)
        {
            w = -w;
            x = -x;
            y = -y;
            z = -z;
        }
        double length = Math.sqrt(w * w + x * x + y * y + z * z);
        m_w = w / length;
        m_x = x / length;
        m_y = y / length;
        m_z = z / length;
    }

    /**
     * Gets the identity rotation.
     * @return (1, 0, 0, 0).
     */
    @Nonnull
    public static UnitQuaternion getIdentity()
    {
        return s_identity;
    }

    /**
     * Gets the scalar component.
     * @return W.
     */
    public double getW()
    {
        return m_w;
    }

    /**
     * Gets the first vector component.
     * @return X.
     */
    public double getX()
    {
        return m_x;
    }

    /**
     * Gets the second vector component.
     * @return Y.
     */
    public double getY()
    {
        return m_y;
    }

    /**
     * Gets the third vector component.
     * @return Z.
     */
    public double getZ()
    {
        return m_z;
    }

    /**
     * Gets the conjugate, which for a unit quaternion is the inverse rotation.
     * @return (W, -X, -Y, -Z).
     */
    @Nonnull
    public UnitQuaternion conjugate()
    {
        return new UnitQuaternion(m_w, -m_x, -m_y, -m_z, true);
    }

    /**
     * Composes this rotation with one that is applied first (the quaternion product this × other).
     * @param other The rotation applied first.
     * @return The composite rotation.
     */
    @Nonnull
    public UnitQuaternion multiply(@Nonnull UnitQuaternion other)
    {
        double w = m_w * other.m_w - m_x * other.m_x - m_y * other.m_y - m_z * other.m_z;
        double x = m_w * other.m_x + m_x * other.m_w + m_y * other.m_z - m_z * other.m_y;
        double y = m_w * other.m_y - m_x * other.m_z + m_y * other.m_w + m_z * other.m_x;
        double z = m_w * other.m_z + m_x * other.m_y - m_y * other.m_x + m_z * other.m_w;
        return new UnitQuaternion(w, x, y, z);
    }

    /**
     * Composes this rotation with an elementary rotation that is applied first.
     * @param other The rotation applied first.
     * @return The composite rotation.
     */
    @Nonnull
    public UnitQuaternion multiply(@Nonnull ElementaryRotation other)
    {
        return multiply(new UnitQuaternion(other));
    }

    /**
     * Composes two rotations: the result applies {@code right} first, then {@code left}.
     * @param left The rotation applied second.
     * @param right The rotation applied first.
     * @return The composite rotation.
     */
    @Nonnull
    public static UnitQuaternion multiply(@Nonnull UnitQuaternion left, @Nonnull ElementaryRotation right)
    {
        return left.multiply(right);
    }

    /**
     * Transforms the coordinates of a vector by this rotation: {@code q v q*}.
     * @param vector The coordinates in the original axes.
     * @return The coordinates in the rotated axes.
     */
    @Nonnull
    Cartesian transform(@Nonnull Cartesian vector)
    {
        double vx = vector.getX();
        double vy = vector.getY();
        double vz = vector.getZ();
        // t = 2 (u × v); v' = v + w t + u × t, with u the vector part.
        double tx = 2.0 * (m_y * vz - m_z * vy);
        double ty = 2.0 * (m_z * vx - m_x * vz);
        double tz = 2.0 * (m_x * vy - m_y * vx);
        return new Cartesian(vx + m_w * tx + (m_y * tz - m_z * ty),
                             vy + m_w * ty + (m_z * tx - m_x * tz),
                             vz + m_w * tz + (m_x * ty - m_y * tx));
    }

    /**
     * Returns whether another quaternion has exactly the same components.
     * @param other The other quaternion.
     * @return true if equal.
     */
    public boolean equalsType(UnitQuaternion other)
    {
        return other != null && m_w == other.m_w && m_x == other.m_x && m_y == other.m_y && m_z == other.m_z;
    }

    @Override
    public boolean equals(Object obj)
    {
        return obj instanceof UnitQuaternion && equalsType((UnitQuaternion) obj);
    }

    @Override
    public int hashCode()
    {
        int result = Double.hashCode(m_w + 0.0);
        result = 31 * result + Double.hashCode(m_x + 0.0);
        result = 31 * result + Double.hashCode(m_y + 0.0);
        return 31 * result + Double.hashCode(m_z + 0.0);
    }

    /**
     * Returns the components as "W, X, Y, Z".
     * @return The string.
     */
    @Override
    public String toString()
    {
        return m_w + ", " + m_x + ", " + m_y + ", " + m_z;
    }
}
