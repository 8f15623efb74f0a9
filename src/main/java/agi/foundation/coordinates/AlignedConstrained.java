package agi.foundation.coordinates;

import agi.foundation.Motion1;
import agi.foundation.Motion2;
import agi.foundation.compatibility.ArgumentNullException;

import javax.annotation.Nonnull;

/**
 * Computes the orientation of axes whose X axis is aligned with a principal direction and whose Z
 * axis lies in the plane of the principal and a reference direction, on the reference's side; Y
 * completes the right-handed set (Y = Z × X). The rotation is from the axes in which both
 * directions are expressed to the aligned axes (see {@link UnitQuaternion}).
 */
public final class AlignedConstrained
{
    private AlignedConstrained()
    {
    }

    /**
     * Computes the rotation to the aligned-constrained axes.
     * @param principal The direction of the X axis.
     * @param reference The direction that constrains the Z axis; not parallel to {@code principal}.
     * @return The rotation.
     * @throws ArithmeticException if the directions are parallel.
     */
    @Nonnull
    public static UnitQuaternion getMotion(@Nonnull UnitCartesian principal, @Nonnull UnitCartesian reference)
    {
        if (principal == null)
        {
            throw new ArgumentNullException("principal");
        }
        if (reference == null)
        {
            throw new ArgumentNullException("reference");
        }
        Cartesian x = Cartesian.toCartesian(principal);
        UnitCartesian z = Cartesian.toCartesian(reference).subtract(x.multiply(reference.dot(principal))).normalize();
        UnitCartesian y = z.cross(principal).normalize();
        return new UnitQuaternion(rows(principal, y, z));
    }

    /**
     * Computes the rotation to the aligned-constrained axes and its angular velocity and
     * acceleration, expressed in the original axes.
     * @param principal The principal vector and its derivatives.
     * @param reference The reference vector and its derivatives.
     * @param order The number of derivatives wanted; the result holds at most the number both
     * motions provide, and at most 2.
     * @return The rotation and its derivatives.
     * @throws ArithmeticException if the directions are parallel or a vector is zero.
     */
    @Nonnull
    public static Motion2<UnitQuaternion, Cartesian> getMotion(@Nonnull Motion1<Cartesian> principal,
                                                               @Nonnull Motion1<Cartesian> reference,
                                                               int order)
    {
        if (principal == null)
        {
            throw new ArgumentNullException("principal");
        }
        if (reference == null)
        {
            throw new ArgumentNullException("reference");
        }
        int n = Math.max(0, Math.min(Math.min(order, 2), Math.min(principal.getOrder(), reference.getOrder())));

        Cartesian[] x = normalizeMotion(principal, n);

        // w = q - (q·x) x: the part of the reference perpendicular to X, differentiated term by term.
        Cartesian[] q = new Cartesian[n + 1];
        for (int i = 0; i <= n; ++i)
        {
            q[i] = reference.get(i);
        }
        Cartesian[] w = new Cartesian[n + 1];
        double s0 = q[0].dot(x[0]);
        w[0] = q[0].subtract(x[0].multiply(s0));
        if (n >= 1)
        {
            double s1 = q[1].dot(x[0]) + q[0].dot(x[1]);
            w[1] = q[1].subtract(x[0].multiply(s1)).subtract(x[1].multiply(s0));
            if (n >= 2)
            {
                double s2 = q[2].dot(x[0]) + 2.0 * q[1].dot(x[1]) + q[0].dot(x[2]);
                w[2] = q[2].subtract(x[0].multiply(s2)).subtract(x[1].multiply(2.0 * s1)).subtract(x[2].multiply(s0));
            }
        }
        Cartesian[] z = normalizeMotion(new Motion1<Cartesian>(w), n);

        Cartesian[] y = new Cartesian[n + 1];
        y[0] = z[0].cross(x[0]);
        if (n >= 1)
        {
            y[1] = z[1].cross(x[0]).add(z[0].cross(x[1]));
            if (n >= 2)
            {
                y[2] = z[2].cross(x[0]).add(z[1].cross(x[1]).multiply(2.0)).add(z[0].cross(x[2]));
            }
        }

        UnitQuaternion rotation = new UnitQuaternion(new Matrix3By3(
                x[0].getX(), x[0].getY(), x[0].getZ(),
                y[0].getX(), y[0].getY(), y[0].getZ(),
                z[0].getX(), z[0].getY(), z[0].getZ()));

        Cartesian[] derivatives = new Cartesian[n];
        // For unit axes e_i moving with angular velocity ω: e_i' = ω × e_i, so
        // ω = ½ Σ e_i × e_i' and its derivative is ½ Σ e_i × e_i''.
        for (int k = 1; k <= n; ++k)
        {
            derivatives[k - 1] = x[0].cross(x[k]).add(y[0].cross(y[k])).add(z[0].cross(z[k])).multiply(0.5);
        }
        return new Motion2<UnitQuaternion, Cartesian>(rotation, derivatives);
    }

    /**
     * Computes a unit vector along a motion and up to two of its derivatives.
     */
    @Nonnull
    private static Cartesian[] normalizeMotion(@Nonnull Motion1<Cartesian> motion, int order)
    {
        Cartesian p = motion.getValue();
        double[] magnitude = new double[1];
        Cartesian u = Cartesian.toCartesian(p.normalize(magnitude));
        double length = magnitude[0];
        Cartesian[] result = new Cartesian[order + 1];
        result[0] = u;
        if (order >= 1)
        {
            Cartesian pd = motion.get(1);
            double lengthDot = u.dot(pd);
            Cartesian ud = pd.subtract(u.multiply(lengthDot)).divide(length);
            result[1] = ud;
            if (order >= 2)
            {
                Cartesian pdd = motion.get(2);
                double lengthDotDot = (pd.dot(pd) + p.dot(pdd)) / length - lengthDot * lengthDot / length;
                result[2] = pdd.subtract(ud.multiply(2.0 * lengthDot)).subtract(u.multiply(lengthDotDot)).divide(length);
            }
        }
        return result;
    }

    @Nonnull
    private static Matrix3By3 rows(@Nonnull UnitCartesian x, @Nonnull UnitCartesian y, @Nonnull UnitCartesian z)
    {
        return new Matrix3By3(x.getX(), x.getY(), x.getZ(),
                              y.getX(), y.getY(), y.getZ(),
                              z.getX(), z.getY(), z.getZ());
    }
}
