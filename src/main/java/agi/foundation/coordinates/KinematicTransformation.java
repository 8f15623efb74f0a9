package agi.foundation.coordinates;

import agi.foundation.Motion1;
import agi.foundation.Motion2;
import agi.foundation.compatibility.ArgumentNullException;

import javax.annotation.Nonnull;

/**
 * A transformation of position, velocity and acceleration from one reference frame (A) to another
 * (B): a translation followed by a rotation. The translation is the position of B's origin
 * relative to A's origin, expressed and differentiated in A's axes; the rotation is from A's axes to
 * B's axes, with angular velocity and acceleration expressed in A (see
 * {@link RotationalTransformation}). Derivatives missing from either part are taken as zero; results
 * hold at most the second derivative. Immutable.
 */
public final class KinematicTransformation
{
    private final Motion1<Cartesian> m_translation;
    private final Motion2<UnitQuaternion, Cartesian> m_rotation;

    /**
     * Initializes the identity transformation: no translation and no rotation.
     */
    public KinematicTransformation()
    {
        this(new Motion1<Cartesian>(Cartesian.getZero()),
             new Motion2<UnitQuaternion, Cartesian>(UnitQuaternion.getIdentity(), new Cartesian[0]));
    }

    /**
     * Initializes a transformation from its parts.
     * @param translation The position of the new origin relative to the old one, with derivatives,
     * in the old axes.
     * @param rotation The rotation from the old axes to the new axes, with derivatives.
     */
    public KinematicTransformation(@Nonnull Motion1<Cartesian> translation,
                                   @Nonnull Motion2<UnitQuaternion, Cartesian> rotation)
    {
        if (translation == null)
        {
            throw new ArgumentNullException("translation");
        }
        if (rotation == null)
        {
            throw new ArgumentNullException("rotation");
        }
        m_translation = translation;
        m_rotation = rotation;
    }

    /**
     * Gets the translation: the new origin relative to the old one, in the old axes.
     * @return The translation.
     */
    @Nonnull
    public Cartesian getTranslation()
    {
        return translationDerivative(0);
    }

    /**
     * Gets the rotation from the old axes to the new axes.
     * @return The rotation.
     */
    @Nonnull
    public UnitQuaternion getRotation()
    {
        return m_rotation.getValue();
    }

    /**
     * Gets the angular velocity of the new axes relative to the old, in the old axes (zero when not
     * given).
     * @return The angular velocity.
     */
    @Nonnull
    public Cartesian getRotationalVelocity()
    {
        return RotationalTransformation.derivative(m_rotation, 1);
    }

    /**
     * Transforms a position from the old frame to the new one.
     * @param position The position in the old frame.
     * @return The position in the new frame.
     */
    @Nonnull
    public Cartesian transform(@Nonnull Cartesian position)
    {
        return position.subtract(getTranslation()).rotate(getRotation());
    }

    /**
     * Transforms a motion from the old frame to the new one, with as many derivatives as the
     * motion holds (at most 2).
     * @param motion The position and its derivatives in the old frame.
     * @return The position and its derivatives in the new frame.
     */
    @Nonnull
    public Motion1<Cartesian> transform(@Nonnull Motion1<Cartesian> motion)
    {
        if (motion == null)
        {
            throw new ArgumentNullException("motion");
        }
        return transform(motion, motion.getOrder());
    }

    /**
     * Transforms a motion from the old frame to the new one.
     * @param motion The position and its derivatives in the old frame.
     * @param order The number of derivatives wanted.
     * @return The position and its derivatives in the new frame; its order is at most the order
     * of {@code motion}, {@code order} and 2.
     */
    @Nonnull
    public Motion1<Cartesian> transform(@Nonnull Motion1<Cartesian> motion, int order)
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
        Cartesian[] relative = new Cartesian[resultOrder + 1];
        for (int i = 0; i <= resultOrder; ++i)
        {
            relative[i] = motion.get(i).subtract(translationDerivative(i));
        }
        return RotationalTransformation.transform(m_rotation, new Motion1<Cartesian>(relative), resultOrder);
    }

    /**
     * Gets the inverse transformation, from the new frame to the old one.
     * @return The inverse.
     */
    @Nonnull
    public KinematicTransformation invert()
    {
        int order = Math.min(Math.max(m_translation.getOrder(), m_rotation.getOrder()), 2);
        // The old origin is at rest at zero in the old frame; its motion in the new frame is the
        // translation of the inverse.
        Cartesian[] origin = new Cartesian[order + 1];
        for (int i = 0; i <= order; ++i)
        {
            origin[i] = Cartesian.getZero();
        }
        Motion1<Cartesian> translation = transform(new Motion1<Cartesian>(origin), order);
        Motion2<UnitQuaternion, Cartesian> rotation = RotationalTransformation.invert(m_rotation, order);
        return new KinematicTransformation(translation, rotation);
    }

    @Nonnull
    private Cartesian translationDerivative(int index)
    {
        return index <= m_translation.getOrder() ? m_translation.get(index) : Cartesian.getZero();
    }

    /**
     * Returns whether another transformation has equal translational and rotational motions.
     * @param other The other transformation.
     * @return true if equal.
     */
    public boolean equalsType(KinematicTransformation other)
    {
        return other != null && m_translation.equals(other.m_translation) && m_rotation.equals(other.m_rotation);
    }

    @Override
    public boolean equals(Object obj)
    {
        return obj instanceof KinematicTransformation && equalsType((KinematicTransformation) obj);
    }

    @Override
    public int hashCode()
    {
        return 31 * m_translation.hashCode() + m_rotation.hashCode();
    }

    /**
     * Returns the translation and rotation.
     * @return The string.
     */
    @Override
    public String toString()
    {
        return m_translation + "; " + m_rotation;
    }
}
