package agi.foundation.coordinates;

import agi.foundation.compatibility.ArgumentNullException;

import javax.annotation.Nonnull;

/**
 * A 3 by 3 position covariance described by the lengths of its 1-sigma ellipsoid's semi-axes and
 * the orientation of those axes: the rotation from the axes the covariance is expressed in to the
 * principal axes, whose X, Y and Z axes carry the largest, middle and smallest sigma. Immutable.
 */
public final class Covariance3By3SizeAndOrientation
{
    private static final int s_maximumSweeps = 50;

    private final Cartesian m_sigmas;
    private final UnitQuaternion m_orientation;

    /**
     * Initializes an instance from its sigmas and orientation.
     * @param sigmas The 1-sigma lengths along the principal X, Y and Z axes.
     * @param orientation The rotation to the principal axes.
     */
    public Covariance3By3SizeAndOrientation(@Nonnull Cartesian sigmas, @Nonnull UnitQuaternion orientation)
    {
        if (sigmas == null)
        {
            throw new ArgumentNullException("sigmas");
        }
        if (orientation == null)
        {
            throw new ArgumentNullException("orientation");
        }
        m_sigmas = sigmas;
        m_orientation = orientation;
    }

    /**
     * Initializes an instance from a position covariance by finding its eigenvalues and
     * eigenvectors. Negative eigenvalues from round-off give zero sigmas.
     * @param covariance The covariance.
     */
    public Covariance3By3SizeAndOrientation(@Nonnull Matrix3By3Symmetric covariance)
    {
        this(decompose(new double[][] {
                { covariance.getM11(), covariance.getM12(), covariance.getM13() },
                { covariance.getM21(), covariance.getM22(), covariance.getM23() },
                { covariance.getM31(), covariance.getM32(), covariance.getM33() } }));
    }

    /**
     * Initializes an instance from the position part (the upper-left 3 by 3 block) of a
     * position-velocity covariance.
     * @param covariance The 6 by 6 covariance.
     */
    public Covariance3By3SizeAndOrientation(@Nonnull Matrix6By6Symmetric covariance)
    {
        this(decompose(new double[][] {
                { covariance.getM11(), covariance.getM12(), covariance.getM13() },
                { covariance.getM21(), covariance.getM22(), covariance.getM23() },
                { covariance.getM31(), covariance.getM32(), covariance.getM33() } }));
    }

    private Covariance3By3SizeAndOrientation(@Nonnull Object[] sigmasAndOrientation)
    {
        this((Cartesian) sigmasAndOrientation[0], (UnitQuaternion) sigmasAndOrientation[1]);
    }

    /**
     * Gets the 1-sigma lengths along the principal X, Y and Z axes.
     * @return The sigmas.
     */
    @Nonnull
    public Cartesian getSigmas()
    {
        return m_sigmas;
    }

    /**
     * Gets the rotation from the covariance's axes to the principal axes.
     * @return The orientation.
     */
    @Nonnull
    public UnitQuaternion getOrientation()
    {
        return m_orientation;
    }

    /**
     * Diagonalizes a symmetric matrix with cyclic Jacobi rotations and returns the sigmas and the
     * rotation to the eigenvector axes.
     */
    @Nonnull
    private static Object[] decompose(@Nonnull double[][] a)
    {
        double[][] v = { { 1.0, 0.0, 0.0 }, { 0.0, 1.0, 0.0 }, { 0.0, 0.0, 1.0 } };
        for (int sweep = 0; sweep < s_maximumSweeps; ++sweep)
        {
            double offDiagonal = Math.abs(a[0][1]) + Math.abs(a[0][2]) + Math.abs(a[1][2]);
            if (offDiagonal == 0.0)
            {
                break;
            }
            for (int p = 0; p < 2; ++p)
            {
                for (int q = p + 1; q < 3; ++q)
                {
                    if (a[p][q] == 0.0)
                    {
                        continue;
                    }
                    double theta = (a[q][q] - a[p][p]) / (2.0 * a[p][q]);
                    double t = Math.signum(theta) / (Math.abs(theta) + Math.sqrt(theta * theta + 1.0));
                    if (theta == 0.0)
                    {
                        t = 1.0;
                    }
                    double c = 1.0 / Math.sqrt(t * t + 1.0);
                    double s = t * c;
                    for (int k = 0; k < 3; ++k)
                    {
                        double akp = a[k][p];
                        double akq = a[k][q];
                        a[k][p] = c * akp - s * akq;
                        a[k][q] = s * akp + c * akq;
                    }
                    for (int k = 0; k < 3; ++k)
                    {
                        double apk = a[p][k];
                        double aqk = a[q][k];
                        a[p][k] = c * apk - s * aqk;
                        a[q][k] = s * apk + c * aqk;
                    }
                    for (int k = 0; k < 3; ++k)
                    {
                        double vkp = v[k][p];
                        double vkq = v[k][q];
                        v[k][p] = c * vkp - s * vkq;
                        v[k][q] = s * vkp + c * vkq;
                    }
                }
            }
        }

        // Order the eigenpairs from the largest eigenvalue to the smallest.
        Integer[] order = { 0, 1, 2 };
        final double[] eigenvalues = { a[0][0], a[1][1], a[2][2] };
        java.util.Arrays.sort(order, (i, j) -> Double.compare(eigenvalues[j], eigenvalues[i]));
        double[][] axes = new double[3][];
        double[] sigmas = new double[3];
        for (int i = 0; i < 3; ++i)
        {
            int column = order[i];
            axes[i] = new double[] { v[0][column], v[1][column], v[2][column] };
            sigmas[i] = Math.sqrt(Math.max(0.0, eigenvalues[column]));
        }
        // Make the axes right-handed: Z = X × Y.
        double[] x = axes[0];
        double[] y = axes[1];
        double[] z = { x[1] * y[2] - x[2] * y[1], x[2] * y[0] - x[0] * y[2], x[0] * y[1] - x[1] * y[0] };
        Matrix3By3 rotation = new Matrix3By3(x[0], x[1], x[2], y[0], y[1], y[2], z[0], z[1], z[2]);
        return new Object[] { new Cartesian(sigmas[0], sigmas[1], sigmas[2]), new UnitQuaternion(rotation) };
    }

    /**
     * Returns whether another instance has exactly the same sigmas and orientation.
     * @param other The other instance.
     * @return true if equal.
     */
    public boolean equalsType(Covariance3By3SizeAndOrientation other)
    {
        return other != null && m_sigmas.equalsType(other.m_sigmas) && m_orientation.equalsType(other.m_orientation);
    }

    @Override
    public boolean equals(Object obj)
    {
        return obj instanceof Covariance3By3SizeAndOrientation && equalsType((Covariance3By3SizeAndOrientation) obj);
    }

    @Override
    public int hashCode()
    {
        return 31 * m_sigmas.hashCode() + m_orientation.hashCode();
    }

    /**
     * Returns the sigmas and orientation.
     * @return The string.
     */
    @Override
    public String toString()
    {
        return m_sigmas + "; " + m_orientation;
    }
}
