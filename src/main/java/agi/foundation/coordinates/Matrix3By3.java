package agi.foundation.coordinates;

import agi.foundation.compatibility.ArgumentNullException;
import agi.foundation.compatibility.ArgumentOutOfRangeException;

import javax.annotation.Nonnull;

/**
 * A 3 by 3 matrix of doubles, with elements Mij at row i and column j (1-based). Immutable.
 * Rotation matrices built from {@link UnitQuaternion}, {@link ElementaryRotation} and
 * {@link AngleAxisRotation} map coordinates in the original axes to coordinates in the rotated
 * axes when multiplying a column vector.
 */
public final class Matrix3By3
{
    private static final Matrix3By3 s_identity = new Matrix3By3(1.0, 0.0, 0.0, 0.0, 1.0, 0.0, 0.0, 0.0, 1.0);
    private final double m_m11;
    private final double m_m12;
    private final double m_m13;
    private final double m_m21;
    private final double m_m22;
    private final double m_m23;
    private final double m_m31;
    private final double m_m32;
    private final double m_m33;

    /**
     * Initializes a matrix from its elements, row by row.
     * @param m11 Row 1, column 1.
     * @param m12 Row 1, column 2.
     * @param m13 Row 1, column 3.
     * @param m21 Row 2, column 1.
     * @param m22 Row 2, column 2.
     * @param m23 Row 2, column 3.
     * @param m31 Row 3, column 1.
     * @param m32 Row 3, column 2.
     * @param m33 Row 3, column 3.
     */
    public Matrix3By3(double m11, double m12, double m13,
                      double m21, double m22, double m23,
                      double m31, double m32, double m33)
    {
        m_m11 = m11;
        m_m12 = m12;
        m_m13 = m13;
        m_m21 = m21;
        m_m22 = m22;
        m_m23 = m23;
        m_m31 = m31;
        m_m32 = m32;
        m_m33 = m33;
    }

    /**
     * Initializes the rotation matrix of a quaternion: the matrix that maps coordinates the same
     * way as {@link Cartesian#rotate(UnitQuaternion)}.
     * @param rotation The rotation.
     */
    public Matrix3By3(@Nonnull UnitQuaternion rotation)
    {
        if (rotation == null)
        {
            throw new ArgumentNullException("rotation");
        }
        double w = rotation.getW();
        double x = rotation.getX();
        double y = rotation.getY();
        double z = rotation.getZ();
        m_m11 = 1.0 - 2.0 * (y * y + z * z);
        m_m12 = 2.0 * (x * y - w * z);
        m_m13 = 2.0 * (x * z + w * y);
        m_m21 = 2.0 * (x * y + w * z);
        m_m22 = 1.0 - 2.0 * (x * x + z * z);
        m_m23 = 2.0 * (y * z - w * x);
        m_m31 = 2.0 * (x * z - w * y);
        m_m32 = 2.0 * (y * z + w * x);
        m_m33 = 1.0 - 2.0 * (x * x + y * y);
    }

    /**
     * Initializes the rotation matrix of a rotation about a coordinate axis.
     * @param rotation The rotation.
     */
    public Matrix3By3(@Nonnull ElementaryRotation rotation)
    {
        if (rotation == null)
        {
            throw new ArgumentNullException("rotation");
        }
        double c = Math.cos(rotation.getAngle());
        double s = Math.sin(rotation.getAngle());
        switch (rotation.getAxis())
        {
            case FIRST:
                m_m11 = 1.0;
                m_m12 = 0.0;
                m_m13 = 0.0;
                m_m21 = 0.0;
                m_m22 = c;
                m_m23 = s;
                m_m31 = 0.0;
                m_m32 = -s;
                m_m33 = c;
                break;
            case SECOND:
                m_m11 = c;
                m_m12 = 0.0;
                m_m13 = -s;
                m_m21 = 0.0;
                m_m22 = 1.0;
                m_m23 = 0.0;
                m_m31 = s;
                m_m32 = 0.0;
                m_m33 = c;
                break;
            default:
                m_m11 = c;
                m_m12 = s;
                m_m13 = 0.0;
                m_m21 = -s;
                m_m22 = c;
                m_m23 = 0.0;
                m_m31 = 0.0;
                m_m32 = 0.0;
                m_m33 = 1.0;
                break;
        }
    }

    /**
     * Initializes the rotation matrix of an angle-axis rotation.
     * @param rotation The rotation.
     */
    public Matrix3By3(@Nonnull AngleAxisRotation rotation)
    {
        this(new UnitQuaternion(rotation));
    }

    /**
     * Initializes a general matrix from a symmetric one.
     * @param matrix The symmetric matrix.
     */
    public Matrix3By3(@Nonnull Matrix3By3Symmetric matrix)
    {
        this(matrix.getM11(), matrix.getM12(), matrix.getM13(),
             matrix.getM21(), matrix.getM22(), matrix.getM23(),
             matrix.getM31(), matrix.getM32(), matrix.getM33());
    }

    /**
     * Gets the identity matrix.
     * @return The identity.
     */
    @Nonnull
    public static Matrix3By3 getIdentity()
    {
        return s_identity;
    }

    /**
     * Gets the element at row 1, column 1.
     * @return The element.
     */
    public double getM11()
    {
        return m_m11;
    }

    /**
     * Gets the element at row 1, column 2.
     * @return The element.
     */
    public double getM12()
    {
        return m_m12;
    }

    /**
     * Gets the element at row 1, column 3.
     * @return The element.
     */
    public double getM13()
    {
        return m_m13;
    }

    /**
     * Gets the element at row 2, column 1.
     * @return The element.
     */
    public double getM21()
    {
        return m_m21;
    }

    /**
     * Gets the element at row 2, column 2.
     * @return The element.
     */
    public double getM22()
    {
        return m_m22;
    }

    /**
     * Gets the element at row 2, column 3.
     * @return The element.
     */
    public double getM23()
    {
        return m_m23;
    }

    /**
     * Gets the element at row 3, column 1.
     * @return The element.
     */
    public double getM31()
    {
        return m_m31;
    }

    /**
     * Gets the element at row 3, column 2.
     * @return The element.
     */
    public double getM32()
    {
        return m_m32;
    }

    /**
     * Gets the element at row 3, column 3.
     * @return The element.
     */
    public double getM33()
    {
        return m_m33;
    }

    /**
     * Gets an element by 0-based row and column.
     * @param row The row, 0 to 2.
     * @param column The column, 0 to 2.
     * @return The element.
     */
    public double get(int row, int column)
    {
        if (column < 0 || column > 2)
        {
            throw new ArgumentOutOfRangeException("column");
        }
        switch (row)
        {
            case 0:
                return column == 0 ? m_m11 : column == 1 ? m_m12 : m_m13;
            case 1:
                return column == 0 ? m_m21 : column == 1 ? m_m22 : m_m23;
            case 2:
                return column == 0 ? m_m31 : column == 1 ? m_m32 : m_m33;
            default:
                throw new ArgumentOutOfRangeException("row");
        }
    }

    /**
     * Computes the transpose.
     * @return The transpose.
     */
    @Nonnull
    public Matrix3By3 transpose()
    {
        return new Matrix3By3(m_m11, m_m21, m_m31, m_m12, m_m22, m_m32, m_m13, m_m23, m_m33);
    }

    /**
     * Computes the determinant.
     * @return The determinant.
     */
    public double determinant()
    {
        return m_m11 * (m_m22 * m_m33 - m_m23 * m_m32)
               - m_m12 * (m_m21 * m_m33 - m_m23 * m_m31)
               + m_m13 * (m_m21 * m_m32 - m_m22 * m_m31);
    }

    /**
     * Computes the inverse.
     * @return The inverse.
     * @throws ArithmeticException if the matrix is singular.
     */
    @Nonnull
    public Matrix3By3 inverse()
    {
        double det = determinant();
        if (det == 0.0)
        {
            throw new ArithmeticException("The matrix is singular and has no inverse.");
        }
        double inv = 1.0 / det;
        return new Matrix3By3(
                (m_m22 * m_m33 - m_m23 * m_m32) * inv,
                (m_m13 * m_m32 - m_m12 * m_m33) * inv,
                (m_m12 * m_m23 - m_m13 * m_m22) * inv,
                (m_m23 * m_m31 - m_m21 * m_m33) * inv,
                (m_m11 * m_m33 - m_m13 * m_m31) * inv,
                (m_m13 * m_m21 - m_m11 * m_m23) * inv,
                (m_m21 * m_m32 - m_m22 * m_m31) * inv,
                (m_m12 * m_m31 - m_m11 * m_m32) * inv,
                (m_m11 * m_m22 - m_m12 * m_m21) * inv);
    }

    /**
     * Multiplies this matrix by another on the right.
     * @param other The right-hand matrix.
     * @return this × other.
     */
    @Nonnull
    public Matrix3By3 multiply(@Nonnull Matrix3By3 other)
    {
        return new Matrix3By3(
                m_m11 * other.m_m11 + m_m12 * other.m_m21 + m_m13 * other.m_m31,
                m_m11 * other.m_m12 + m_m12 * other.m_m22 + m_m13 * other.m_m32,
                m_m11 * other.m_m13 + m_m12 * other.m_m23 + m_m13 * other.m_m33,
                m_m21 * other.m_m11 + m_m22 * other.m_m21 + m_m23 * other.m_m31,
                m_m21 * other.m_m12 + m_m22 * other.m_m22 + m_m23 * other.m_m32,
                m_m21 * other.m_m13 + m_m22 * other.m_m23 + m_m23 * other.m_m33,
                m_m31 * other.m_m11 + m_m32 * other.m_m21 + m_m33 * other.m_m31,
                m_m31 * other.m_m12 + m_m32 * other.m_m22 + m_m33 * other.m_m32,
                m_m31 * other.m_m13 + m_m32 * other.m_m23 + m_m33 * other.m_m33);
    }

    /**
     * Multiplies this matrix by the matrix of an elementary rotation on the right.
     * @param other The rotation.
     * @return this × matrix of the rotation.
     */
    @Nonnull
    public Matrix3By3 multiply(@Nonnull ElementaryRotation other)
    {
        return multiply(new Matrix3By3(other));
    }

    /**
     * Multiplies this matrix by a column vector.
     * @param vector The vector.
     * @return this × vector.
     */
    @Nonnull
    public Cartesian multiply(@Nonnull Cartesian vector)
    {
        double x = vector.getX();
        double y = vector.getY();
        double z = vector.getZ();
        return new Cartesian(m_m11 * x + m_m12 * y + m_m13 * z,
                             m_m21 * x + m_m22 * y + m_m23 * z,
                             m_m31 * x + m_m32 * y + m_m33 * z);
    }

    /**
     * Multiplies two matrices.
     * @param left The left-hand matrix.
     * @param right The right-hand matrix.
     * @return left × right.
     */
    @Nonnull
    public static Matrix3By3 multiply(@Nonnull Matrix3By3 left, @Nonnull Matrix3By3 right)
    {
        return left.multiply(right);
    }

    /**
     * Returns whether every element of another matrix is within an epsilon of this one.
     * @param other The other matrix.
     * @param epsilon The largest absolute difference allowed.
     * @return true if within epsilon.
     */
    public boolean equalsEpsilon(@Nonnull Matrix3By3 other, double epsilon)
    {
        return Math.abs(m_m11 - other.m_m11) <= epsilon && Math.abs(m_m12 - other.m_m12) <= epsilon
               && Math.abs(m_m13 - other.m_m13) <= epsilon && Math.abs(m_m21 - other.m_m21) <= epsilon
               && Math.abs(m_m22 - other.m_m22) <= epsilon && Math.abs(m_m23 - other.m_m23) <= epsilon
               && Math.abs(m_m31 - other.m_m31) <= epsilon && Math.abs(m_m32 - other.m_m32) <= epsilon
               && Math.abs(m_m33 - other.m_m33) <= epsilon;
    }

    /**
     * Returns whether another matrix has exactly the same elements.
     * @param other The other matrix.
     * @return true if equal.
     */
    public boolean equalsType(Matrix3By3 other)
    {
        return other != null && equalsEpsilon(other, 0.0);
    }

    @Override
    public boolean equals(Object obj)
    {
        return obj instanceof Matrix3By3 && equalsType((Matrix3By3) obj);
    }

    @Override
    public int hashCode()
    {
        int result = Double.hashCode(m_m11 + 0.0);
        result = 31 * result + Double.hashCode(m_m12 + 0.0);
        result = 31 * result + Double.hashCode(m_m13 + 0.0);
        result = 31 * result + Double.hashCode(m_m21 + 0.0);
        result = 31 * result + Double.hashCode(m_m22 + 0.0);
        result = 31 * result + Double.hashCode(m_m23 + 0.0);
        result = 31 * result + Double.hashCode(m_m31 + 0.0);
        result = 31 * result + Double.hashCode(m_m32 + 0.0);
        return 31 * result + Double.hashCode(m_m33 + 0.0);
    }

    /**
     * Returns the elements row by row, separated by commas.
     * @return The string.
     */
    @Override
    public String toString()
    {
        return m_m11 + ", " + m_m12 + ", " + m_m13 + ", "
               + m_m21 + ", " + m_m22 + ", " + m_m23 + ", "
               + m_m31 + ", " + m_m32 + ", " + m_m33;
    }
}
