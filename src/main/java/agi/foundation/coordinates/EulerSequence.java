package agi.foundation.coordinates;

import agi.foundation.compatibility.ArgumentNullException;

import javax.annotation.Nonnull;

/**
 * A rotation given as three successive rotations of a set of axes about its own axes, in the
 * order named by an {@link EulerSequenceIndicator}: the first rotation is applied first. The
 * equivalent matrix is R(third) R(second) R(first), each factor as in {@link ElementaryRotation}.
 * Immutable.
 */
public final class EulerSequence
{
    private final ElementaryRotation m_firstRotation;
    private final ElementaryRotation m_secondRotation;
    private final ElementaryRotation m_thirdRotation;
    private final EulerSequenceIndicator m_sequence;

    /**
     * Initializes a sequence from its three angles.
     * @param firstAngle The angle of the first rotation, in radians.
     * @param secondAngle The angle of the second rotation, in radians.
     * @param thirdAngle The angle of the third rotation, in radians.
     * @param sequence The axes of the rotations.
     */
    public EulerSequence(double firstAngle, double secondAngle, double thirdAngle, @Nonnull EulerSequenceIndicator sequence)
    {
        if (sequence == null)
        {
            throw new ArgumentNullException("sequence");
        }
        m_sequence = sequence;
        m_firstRotation = new ElementaryRotation(sequence.getFirstAxis(), firstAngle);
        m_secondRotation = new ElementaryRotation(sequence.getSecondAxis(), secondAngle);
        m_thirdRotation = new ElementaryRotation(sequence.getThirdAxis(), thirdAngle);
    }

    /**
     * Gets the rotation applied first.
     * @return The first rotation.
     */
    @Nonnull
    public ElementaryRotation getFirstRotation()
    {
        return m_firstRotation;
    }

    /**
     * Gets the rotation applied second.
     * @return The second rotation.
     */
    @Nonnull
    public ElementaryRotation getSecondRotation()
    {
        return m_secondRotation;
    }

    /**
     * Gets the rotation applied third.
     * @return The third rotation.
     */
    @Nonnull
    public ElementaryRotation getThirdRotation()
    {
        return m_thirdRotation;
    }

    /**
     * Returns whether another sequence has the same axes and exactly the same angles.
     * @param other The other sequence.
     * @return true if equal.
     */
    public boolean equalsType(EulerSequence other)
    {
        return other != null && m_sequence == other.m_sequence
               && m_firstRotation.equalsType(other.m_firstRotation)
               && m_secondRotation.equalsType(other.m_secondRotation)
               && m_thirdRotation.equalsType(other.m_thirdRotation);
    }

    @Override
    public boolean equals(Object obj)
    {
        return obj instanceof EulerSequence && equalsType((EulerSequence) obj);
    }

    @Override
    public int hashCode()
    {
        int result = m_sequence.hashCode();
        result = 31 * result + m_firstRotation.hashCode();
        result = 31 * result + m_secondRotation.hashCode();
        return 31 * result + m_thirdRotation.hashCode();
    }

    /**
     * Returns the sequence and its angles.
     * @return The string.
     */
    @Override
    public String toString()
    {
        return m_sequence + ", " + m_firstRotation.getAngle() + ", " + m_secondRotation.getAngle() + ", "
               + m_thirdRotation.getAngle();
    }
}
