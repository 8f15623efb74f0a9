package agi.foundation.coordinates;

import javax.annotation.Nonnull;

/**
 * A set of rectangular (X, Y, Z) coordinates of length one. Immutable.
 */
public final class UnitCartesian
{
    private static final UnitCartesian s_unitX = new UnitCartesian(1.0, 0.0, 0.0, true);
    private static final UnitCartesian s_unitY = new UnitCartesian(0.0, 1.0, 0.0, true);
    private static final UnitCartesian s_unitZ = new UnitCartesian(0.0, 0.0, 1.0, true);
    private static final UnitCartesian s_undefined = new UnitCartesian(Double.NaN, Double.NaN, Double.NaN, true);

    private final double m_x;
    private final double m_y;
    private final double m_z;

    /**
     * Initializes an instance with all coordinates zero (the default value, not a valid direction).
     */
    public UnitCartesian()
    {
        m_x = 0.0;
        m_y = 0.0;
        m_z = 0.0;
    }

    /**
     * Initializes a unit vector in the direction of the given coordinates, which are normalized.
     * @param x The X coordinate.
     * @param y The Y coordinate.
     * @param z The Z coordinate.
     * @throws ArithmeticException if the magnitude is zero, infinite or NaN.
     */
    public UnitCartesian(double x, double y, double z)
    {
        double length = Math.sqrt(x * x + y * y + z * z);
        if (length == 0.0 || Double.isInfinite(length) || Double.isNaN(length))
        {
            throw new ArithmeticException("The coordinates cannot be normalized: their magnitude is zero, infinite or NaN.");
        }
        m_x = x / length;
        m_y = y / length;
        m_z = z / length;
    }

    /**
     * Initializes a unit vector in the direction of the given vector.
     * @param coordinates The vector, which is normalized.
     * @throws ArithmeticException if the magnitude is zero, infinite or NaN.
     */
    public UnitCartesian(@Nonnull Cartesian coordinates)
    {
        this(coordinates.getX(), coordinates.getY(), coordinates.getZ());
    }

    private UnitCartesian(double x, double y, double z, boolean alreadyNormalized)
    {
        m_x = x;
        m_y = y;
        m_z = z;
    }

    /**
     * Creates an instance from coordinates the caller has already normalized.
     */
    @Nonnull
    static UnitCartesian fromNormalized(double x, double y, double z)
    {
        return new UnitCartesian(x, y, z, true);
    }

    /**
     * Gets the unit vector along the X axis.
     * @return (1, 0, 0).
     */
    @Nonnull
    public static UnitCartesian getUnitX()
    {
        return s_unitX;
    }

    /**
     * Gets the unit vector along the Y axis.
     * @return (0, 1, 0).
     */
    @Nonnull
    public static UnitCartesian getUnitY()
    {
        return s_unitY;
    }

    /**
     * Gets the unit vector along the Z axis.
     * @return (0, 0, 1).
     */
    @Nonnull
    public static UnitCartesian getUnitZ()
    {
        return s_unitZ;
    }

    /**
     * Gets a unit vector with all coordinates NaN.
     * @return The undefined unit vector.
     */
    @Nonnull
    public static UnitCartesian getUndefined()
    {
        return s_undefined;
    }

    /**
     * Gets the X coordinate.
     * @return The X coordinate.
     */
    public double getX()
    {
        return m_x;
    }

    /**
     * Gets the Y coordinate.
     * @return The Y coordinate.
     */
    public double getY()
    {
        return m_y;
    }

    /**
     * Gets the Z coordinate.
     * @return The Z coordinate.
     */
    public double getZ()
    {
        return m_z;
    }

    /**
     * Negates this unit vector.
     * @return The opposite direction.
     */
    @Nonnull
    public UnitCartesian invert()
    {
        return new UnitCartesian(-m_x, -m_y, -m_z, true);
    }

    /**
     * Multiplies this unit vector by a scalar.
     * @param scalar The scalar.
     * @return The scaled vector.
     */
    @Nonnull
    public Cartesian multiply(double scalar)
    {
        return new Cartesian(m_x * scalar, m_y * scalar, m_z * scalar);
    }

    /**
     * Computes the dot product with a vector.
     * @param other The vector.
     * @return The dot product.
     */
    public double dot(@Nonnull Cartesian other)
    {
        return m_x * other.getX() + m_y * other.getY() + m_z * other.getZ();
    }

    /**
     * Computes the dot product with a unit vector.
     * @param other The vector.
     * @return The dot product.
     */
    public double dot(@Nonnull UnitCartesian other)
    {
        return m_x * other.m_x + m_y * other.m_y + m_z * other.m_z;
    }

    /**
     * Computes the cross product with a vector.
     * @param other The vector.
     * @return this × other.
     */
    @Nonnull
    public Cartesian cross(@Nonnull Cartesian other)
    {
        return Cartesian.toCartesian(this).cross(other);
    }

    /**
     * Computes the cross product with a unit vector.
     * @param other The vector.
     * @return this × other.
     */
    @Nonnull
    public Cartesian cross(@Nonnull UnitCartesian other)
    {
        return Cartesian.toCartesian(this).cross(Cartesian.toCartesian(other));
    }

    /**
     * Computes the angle between this direction and another.
     * @param other The other direction.
     * @return The angle, in radians, from 0 to π.
     */
    public double angleBetween(@Nonnull UnitCartesian other)
    {
        // atan2 of the cross and dot products stays accurate near 0 and π, unlike acos.
        return Math.atan2(cross(other).getMagnitude(), dot(other));
    }

    /**
     * Multiplies a unit vector by a scalar.
     * @param left The scalar.
     * @param right The unit vector.
     * @return The scaled vector.
     */
    @Nonnull
    public static Cartesian multiply(double left, @Nonnull UnitCartesian right)
    {
        return right.multiply(left);
    }

    /**
     * Negates a unit vector.
     * @param coordinates The unit vector.
     * @return The opposite direction.
     */
    @Nonnull
    public static UnitCartesian negate(@Nonnull UnitCartesian coordinates)
    {
        return coordinates.invert();
    }

    /**
     * Returns whether two unit vectors are exactly equal.
     * @param left The first.
     * @param right The second.
     * @return true if equal.
     */
    public static boolean equals(@Nonnull UnitCartesian left, @Nonnull UnitCartesian right)
    {
        return left.equalsType(right);
    }

    /**
     * Returns whether another unit vector has exactly the same coordinates.
     * @param other The other unit vector.
     * @return true if equal.
     */
    public boolean equalsType(UnitCartesian other)
    {
        return other != null && m_x == other.m_x && m_y == other.m_y && m_z == other.m_z;
    }

    @Override
    public boolean equals(Object obj)
    {
        return obj instanceof UnitCartesian && equalsType((UnitCartesian) obj);
    }

    @Override
    public int hashCode()
    {
        int result = Double.hashCode(m_x + 0.0);
        result = 31 * result + Double.hashCode(m_y + 0.0);
        return 31 * result + Double.hashCode(m_z + 0.0);
    }

    /**
     * Returns the coordinates as "X, Y, Z".
     * @return The string.
     */
    @Override
    public String toString()
    {
        return m_x + ", " + m_y + ", " + m_z;
    }
}
