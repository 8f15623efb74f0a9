package agi.foundation.coordinates;

import agi.foundation.compatibility.ArgumentNullException;

import javax.annotation.Nonnull;

/**
 * A right-handed set of three orthogonal unit axes built from a first axis and a second
 * direction: X is the first axis, Z is the part of the second direction perpendicular to X
 * (the second direction itself when already orthogonal to X), and Y = Z × X completes the set.
 * Immutable.
 */
public final class OrthonormalBasis
{
    private final UnitCartesian m_first;
    private final UnitCartesian m_second;
    private final UnitCartesian m_third;

    /**
     * Initializes a basis.
     * @param first The first (X) axis.
     * @param second A direction in the XZ plane on the positive Z side, not parallel to X.
     * @throws ArithmeticException if the two directions are parallel.
     */
    public OrthonormalBasis(@Nonnull UnitCartesian first, @Nonnull UnitCartesian second)
    {
        if (first == null)
        {
            throw new ArgumentNullException("first");
        }
        if (second == null)
        {
            throw new ArgumentNullException("second");
        }
        m_first = first;
        m_second = second.cross(first).normalize();
        m_third = first.cross(m_second).normalize();
    }

    /**
     * Gets the rotation from the axes in which the basis vectors are expressed to the basis: it
     * maps a vector's coordinates to its components along the three basis axes.
     * @return The rotation.
     */
    @Nonnull
    public UnitQuaternion getRotation()
    {
        return new UnitQuaternion(getMatrix());
    }

    /**
     * Gets the rotation matrix whose rows are the three basis axes.
     * @return The matrix.
     */
    @Nonnull
    public Matrix3By3 getMatrix()
    {
        return new Matrix3By3(m_first.getX(), m_first.getY(), m_first.getZ(),
                              m_second.getX(), m_second.getY(), m_second.getZ(),
                              m_third.getX(), m_third.getY(), m_third.getZ());
    }
}
