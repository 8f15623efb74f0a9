package agi.foundation.coordinates;

import agi.foundation.Motion1;
import agi.foundation.compatibility.ArgumentNullException;
import agi.foundation.compatibility.ArgumentOutOfRangeException;

import javax.annotation.Nonnull;

/**
 * A set of rectangular (X, Y, Z) coordinates. Immutable.
 */
public final class Cartesian
{
    private static final Cartesian s_zero = new Cartesian(0.0, 0.0, 0.0);
    private static final Cartesian s_undefined = new Cartesian(Double.NaN, Double.NaN, Double.NaN);

    private final double m_x;
    private final double m_y;
    private final double m_z;

    /**
     * Initializes a set of coordinates with all components zero.
     */
    public Cartesian()
    {
        this(0.0, 0.0, 0.0);
    }

    /**
     * Initializes a set of coordinates from the provided values.
     * @param x The X coordinate.
     * @param y The Y coordinate.
     * @param z The Z coordinate.
     */
    public Cartesian(double x, double y, double z)
    {
        m_x = x;
        m_y = y;
        m_z = z;
    }

    /**
     * Initializes a set of coordinates from the first three elements of an array.
     * @param elements The array holding X, Y and Z.
     */
    public Cartesian(@Nonnull double[] elements)
    {
        this(elements, 0);
    }

    /**
     * Initializes a set of coordinates from three consecutive elements of an array.
     * @param elements The array.
     * @param startIndex The index of the X coordinate.
     */
    public Cartesian(@Nonnull double[] elements, int startIndex)
    {
        if (elements == null)
        {
            throw new ArgumentNullException("elements");
        }
        if (startIndex < 0 || startIndex + 3 > elements.length)
        {
            throw new ArgumentOutOfRangeException("startIndex");
        }
        m_x = elements[startIndex];
        m_y = elements[startIndex + 1];
        m_z = elements[startIndex + 2];
    }

    /**
     * Gets a set of coordinates with all components zero.
     * @return The zero vector.
     */
    @Nonnull
    public static Cartesian getZero()
    {
        return s_zero;
    }

    /**
     * Gets a set of coordinates with all components NaN.
     * @return The undefined vector.
     */
    @Nonnull
    public static Cartesian getUndefined()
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
     * Gets the coordinate at the given index (0 for X, 1 for Y, 2 for Z).
     * @param index The index.
     * @return The coordinate.
     */
    public double get(int index)
    {
        switch (index)
        {
            case 0:
                return m_x;
            case 1:
                return m_y;
            case 2:
                return m_z;
            default:
                throw new ArgumentOutOfRangeException("index");
        }
    }

    /**
     * Gets whether any coordinate is NaN.
     * @return true if any coordinate is NaN.
     */
    public boolean getIsUndefined()
    {
        return Double.isNaN(m_x) || Double.isNaN(m_y) || Double.isNaN(m_z);
    }

    /**
     * Gets the length of the vector.
     * @return The magnitude.
     */
    public double getMagnitude()
    {
        return Math.sqrt(m_x * m_x + m_y * m_y + m_z * m_z);
    }

    /**
     * Gets the square of the length of the vector.
     * @return The squared magnitude.
     */
    public double getMagnitudeSquared()
    {
        return m_x * m_x + m_y * m_y + m_z * m_z;
    }

    /**
     * Gets the unit vector along the coordinate axis that is most orthogonal to this vector.
     * @return The axis with the smallest absolute component.
     */
    @Nonnull
    public UnitCartesian getMostOrthogonalAxis()
    {
        double x = Math.abs(m_x);
        double y = Math.abs(m_y);
        double z = Math.abs(m_z);
        if (x < y)
        {
            return x < z ? UnitCartesian.getUnitX() : UnitCartesian.getUnitZ();
        }
        return y < z ? UnitCartesian.getUnitY() : UnitCartesian.getUnitZ();
    }

    /**
     * Adds a vector to this one.
     * @param other The vector to add.
     * @return The sum.
     */
    @Nonnull
    public Cartesian add(@Nonnull Cartesian other)
    {
        return new Cartesian(m_x + other.m_x, m_y + other.m_y, m_z + other.m_z);
    }

    /**
     * Subtracts a vector from this one.
     * @param other The vector to subtract.
     * @return The difference.
     */
    @Nonnull
    public Cartesian subtract(@Nonnull Cartesian other)
    {
        return new Cartesian(m_x - other.m_x, m_y - other.m_y, m_z - other.m_z);
    }

    /**
     * Subtracts a unit vector from this one.
     * @param other The vector to subtract.
     * @return The difference.
     */
    @Nonnull
    public Cartesian subtract(@Nonnull UnitCartesian other)
    {
        return new Cartesian(m_x - other.getX(), m_y - other.getY(), m_z - other.getZ());
    }

    /**
     * Multiplies this vector by a scalar.
     * @param scalar The scalar.
     * @return The scaled vector.
     */
    @Nonnull
    public Cartesian multiply(double scalar)
    {
        return new Cartesian(m_x * scalar, m_y * scalar, m_z * scalar);
    }

    /**
     * Divides this vector by a scalar.
     * @param scalar The scalar.
     * @return The scaled vector.
     */
    @Nonnull
    public Cartesian divide(double scalar)
    {
        return new Cartesian(m_x / scalar, m_y / scalar, m_z / scalar);
    }

    /**
     * Negates this vector.
     * @return The vector with every coordinate negated.
     */
    @Nonnull
    public Cartesian invert()
    {
        return new Cartesian(-m_x, -m_y, -m_z);
    }

    /**
     * Computes the dot product of this vector and another.
     * @param other The other vector.
     * @return The dot product.
     */
    public double dot(@Nonnull Cartesian other)
    {
        return m_x * other.m_x + m_y * other.m_y + m_z * other.m_z;
    }

    /**
     * Computes the dot product of this vector and a unit vector.
     * @param other The other vector.
     * @return The dot product.
     */
    public double dot(@Nonnull UnitCartesian other)
    {
        return m_x * other.getX() + m_y * other.getY() + m_z * other.getZ();
    }

    /**
     * Computes the cross product of this vector and another.
     * @param other The other vector.
     * @return The cross product, this × other.
     */
    @Nonnull
    public Cartesian cross(@Nonnull Cartesian other)
    {
        return new Cartesian(m_y * other.m_z - m_z * other.m_y,
                             m_z * other.m_x - m_x * other.m_z,
                             m_x * other.m_y - m_y * other.m_x);
    }

    /**
     * Computes the unit vector in the direction of this vector.
     * @return The unit vector.
     * @throws ArithmeticException if the magnitude is zero or not finite.
     */
    @Nonnull
    public UnitCartesian normalize()
    {
        return normalize(null);
    }

    /**
     * Computes the unit vector in the direction of this vector and reports the magnitude.
     * @param magnitude If not null, element 0 receives the magnitude of this vector.
     * @return The unit vector.
     * @throws ArithmeticException if the magnitude is zero or not finite.
     */
    @Nonnull
    public UnitCartesian normalize(double[] magnitude)
    {
        double length = getMagnitude();
        if (magnitude != null)
        {
            magnitude[0] = length;
        }
        if (length == 0.0 || Double.isInfinite(length) || Double.isNaN(length))
        {
            throw new ArithmeticException("The vector cannot be normalized: its magnitude is zero, infinite or NaN.");
        }
        return UnitCartesian.fromNormalized(m_x / length, m_y / length, m_z / length);
    }

    /**
     * Transforms this vector by a rotation: the result is this vector expressed in the rotated axes
     * (see {@link UnitQuaternion} for the convention).
     * @param rotation The rotation.
     * @return The rotated coordinates.
     */
    @Nonnull
    public Cartesian rotate(@Nonnull UnitQuaternion rotation)
    {
        return rotation.transform(this);
    }

    /**
     * Transforms this vector by a rotation matrix: the result is the matrix times this vector.
     * @param rotation The rotation matrix.
     * @return The rotated coordinates.
     */
    @Nonnull
    public Cartesian rotate(@Nonnull Matrix3By3 rotation)
    {
        return rotation.multiply(this);
    }

    /**
     * Adds two vectors.
     * @param left The first vector.
     * @param right The second vector.
     * @return The sum.
     */
    @Nonnull
    public static Cartesian add(@Nonnull Cartesian left, @Nonnull Cartesian right)
    {
        return left.add(right);
    }

    /**
     * Subtracts one vector from another.
     * @param left The vector subtracted from.
     * @param right The vector to subtract.
     * @return The difference.
     */
    @Nonnull
    public static Cartesian subtract(@Nonnull Cartesian left, @Nonnull Cartesian right)
    {
        return left.subtract(right);
    }

    /**
     * Multiplies a vector by a scalar.
     * @param left The vector.
     * @param right The scalar.
     * @return The scaled vector.
     */
    @Nonnull
    public static Cartesian multiply(@Nonnull Cartesian left, double right)
    {
        return left.multiply(right);
    }

    /**
     * Multiplies a scalar by a vector.
     * @param left The scalar.
     * @param right The vector.
     * @return The scaled vector.
     */
    @Nonnull
    public static Cartesian multiply(double left, @Nonnull Cartesian right)
    {
        return right.multiply(left);
    }

    /**
     * Divides a vector by a scalar.
     * @param left The vector.
     * @param right The scalar.
     * @return The scaled vector.
     */
    @Nonnull
    public static Cartesian divide(@Nonnull Cartesian left, double right)
    {
        return left.divide(right);
    }

    /**
     * Negates a vector.
     * @param coordinates The vector.
     * @return The negated vector.
     */
    @Nonnull
    public static Cartesian negate(@Nonnull Cartesian coordinates)
    {
        return coordinates.invert();
    }

    /**
     * Converts a unit vector to a general vector.
     * @param coordinates The unit vector.
     * @return The same coordinates as a {@link Cartesian}.
     */
    @Nonnull
    public static Cartesian toCartesian(@Nonnull UnitCartesian coordinates)
    {
        return new Cartesian(coordinates.getX(), coordinates.getY(), coordinates.getZ());
    }

    /**
     * Converts the motion of a position given by longitude, latitude and radius (spherical
     * coordinates, angles in radians) to the motion of its rectangular coordinates. Derivatives are
     * exact up to the second; the result holds at most the second derivative.
     * @param motion The spherical position and its rates.
     * @param order The number of derivatives wanted.
     * @return The rectangular position and its derivatives.
     */
    @Nonnull
    public static Motion1<Cartesian> convertMotion(@Nonnull Motion1<LongitudeLatitudeRadius> motion, int order)
    {
        if (motion == null)
        {
            throw new ArgumentNullException("motion");
        }
        int resultOrder = Math.min(Math.min(order, motion.getOrder()), 2);
        if (resultOrder < 0)
        {
            return new Motion1<Cartesian>();
        }
        LongitudeLatitudeRadius value = motion.getValue();
        double cosLon = Math.cos(value.getLongitude());
        double sinLon = Math.sin(value.getLongitude());
        double cosLat = Math.cos(value.getLatitude());
        double sinLat = Math.sin(value.getLatitude());
        double r = value.getRadius();
        Cartesian[] result = new Cartesian[resultOrder + 1];
        // Unit vectors: radial, east (along increasing longitude) and north (along increasing latitude).
        Cartesian radial = new Cartesian(cosLat * cosLon, cosLat * sinLon, sinLat);
        Cartesian east = new Cartesian(-sinLon, cosLon, 0.0);
        Cartesian north = new Cartesian(-sinLat * cosLon, -sinLat * sinLon, cosLat);
        result[0] = radial.multiply(r);
        if (resultOrder >= 1)
        {
            LongitudeLatitudeRadius rate = motion.getFirstDerivative();
            double lonDot = rate.getLongitude();
            double latDot = rate.getLatitude();
            double rDot = rate.getRadius();
            result[1] = radial.multiply(rDot).add(east.multiply(r * cosLat * lonDot)).add(north.multiply(r * latDot));
            if (resultOrder >= 2)
            {
                LongitudeLatitudeRadius acceleration = motion.getSecondDerivative();
                double lonDotDot = acceleration.getLongitude();
                double latDotDot = acceleration.getLatitude();
                double rDotDot = acceleration.getRadius();
                // Rates of the unit vectors: radial' = cosLat lonDot east + latDot north,
                // east' = -lonDot (cosLat radial - sinLat north), north' = -latDot radial - sinLat lonDot east.
                Cartesian radialDot = east.multiply(cosLat * lonDot).add(north.multiply(latDot));
                Cartesian eastDot = radial.multiply(-lonDot * cosLat).add(north.multiply(lonDot * sinLat));
                Cartesian northDot = radial.multiply(-latDot).subtract(east.multiply(sinLat * lonDot));
                double eastSpeed = r * cosLat * lonDot;
                double eastSpeedDot = rDot * cosLat * lonDot - r * sinLat * latDot * lonDot + r * cosLat * lonDotDot;
                double northSpeed = r * latDot;
                double northSpeedDot = rDot * latDot + r * latDotDot;
                result[2] = radial.multiply(rDotDot).add(radialDot.multiply(rDot))
                        .add(east.multiply(eastSpeedDot)).add(eastDot.multiply(eastSpeed))
                        .add(north.multiply(northSpeedDot)).add(northDot.multiply(northSpeed));
            }
        }
        return new Motion1<Cartesian>(result);
    }

    /**
     * Returns whether two vectors have exactly equal coordinates.
     * @param left The first vector.
     * @param right The second vector.
     * @return true if they are equal.
     */
    public static boolean equals(@Nonnull Cartesian left, @Nonnull Cartesian right)
    {
        return left.equalsType(right);
    }

    /**
     * Returns whether two vectors differ in any coordinate.
     * @param left The first vector.
     * @param right The second vector.
     * @return true if they differ.
     */
    public static boolean notEquals(@Nonnull Cartesian left, @Nonnull Cartesian right)
    {
        return !left.equalsType(right);
    }

    /**
     * Returns whether every coordinate of another vector is within an epsilon of this one.
     * @param other The other vector.
     * @param epsilon The largest absolute difference allowed.
     * @return true if every coordinate is within epsilon.
     */
    public boolean equalsEpsilon(@Nonnull Cartesian other, double epsilon)
    {
        return Math.abs(m_x - other.m_x) <= epsilon
               && Math.abs(m_y - other.m_y) <= epsilon
               && Math.abs(m_z - other.m_z) <= epsilon;
    }

    /**
     * Returns whether another vector has exactly the same coordinates.
     * @param other The other vector.
     * @return true if they are equal.
     */
    public boolean equalsType(Cartesian other)
    {
        return other != null && m_x == other.m_x && m_y == other.m_y && m_z == other.m_z;
    }

    @Override
    public boolean equals(Object obj)
    {
        return obj instanceof Cartesian && equalsType((Cartesian) obj);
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
