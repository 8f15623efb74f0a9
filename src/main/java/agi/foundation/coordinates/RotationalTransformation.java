package agi.foundation.coordinates;

import agi.foundation.Motion1;
import agi.foundation.Motion2;
import agi.foundation.compatibility.ArgumentNullException;

import javax.annotation.Nonnull;

/**
 * Operations on time-varying rotations held as a {@code Motion2<UnitQuaternion, Cartesian>}: the
 * value is the rotation from axes A to axes B (see {@link UnitQuaternion}), the first derivative
 * is the angular velocity of B relative to A and the second its angular acceleration, both
 * expressed in A. Derivatives missing from a motion are taken as zero; results hold at most the
 * second derivative.
 */
public final class RotationalTransformation
{
    private static final int s_maximumOrder = 2;

    private RotationalTransformation()
    {
    }

    /**
     * Composes a constant rotation applied after a time-varying one.
     * @param rotation The constant rotation from axes B to axes C.
     * @param transformation The rotation from axes A to axes B with its derivatives.
     * @param order The number of derivatives wanted.
     * @return The rotation from A to C with its derivatives.
     */
    @Nonnull
    public static Motion2<UnitQuaternion, Cartesian> compose(@Nonnull ElementaryRotation rotation,
                                                             @Nonnull Motion2<UnitQuaternion, Cartesian> transformation,
                                                             int order)
    {
        if (rotation == null)
        {
            throw new ArgumentNullException("rotation");
        }
        return compose(new Motion2<UnitQuaternion, Cartesian>(new UnitQuaternion(rotation), new Cartesian[0]), transformation, order);
    }

    /**
     * Composes a constant rotation applied after a time-varying one.
     * @param rotation The constant rotation from axes B to axes C.
     * @param transformation The rotation from axes A to axes B with its derivatives.
     * @param order The number of derivatives wanted.
     * @return The rotation from A to C with its derivatives.
     */
    @Nonnull
    public static Motion2<UnitQuaternion, Cartesian> compose(@Nonnull AngleAxisRotation rotation,
                                                             @Nonnull Motion2<UnitQuaternion, Cartesian> transformation,
                                                             int order)
    {
        if (rotation == null)
        {
            throw new ArgumentNullException("rotation");
        }
        return compose(new Motion2<UnitQuaternion, Cartesian>(new UnitQuaternion(rotation), new Cartesian[0]), transformation, order);
    }

    /**
     * Composes two time-varying rotations: {@code second} is applied after {@code first}.
     * @param second The rotation from axes B to axes C with its derivatives (angular velocity in B).
     * @param first The rotation from axes A to axes B with its derivatives (angular velocity in A).
     * @param order The number of derivatives wanted.
     * @return The rotation from A to C with its derivatives (angular velocity in A).
     */
    @Nonnull
    public static Motion2<UnitQuaternion, Cartesian> compose(@Nonnull Motion2<UnitQuaternion, Cartesian> second,
                                                             @Nonnull Motion2<UnitQuaternion, Cartesian> first,
                                                             int order)
    {
        if (second == null)
        {
            throw new ArgumentNullException("second");
        }
        if (first == null)
        {
            throw new ArgumentNullException("first");
        }
        int resultOrder = clampOrder(order);
        UnitQuaternion firstRotation = first.getValue();
        UnitQuaternion value = second.getValue().multiply(firstRotation);
        Cartesian[] derivatives = new Cartesian[resultOrder];
        if (resultOrder >= 1)
        {
            // The second rotation's rates are expressed in B; bring them into A.
            UnitQuaternion bToA = firstRotation.conjugate();
            Cartesian firstRate = derivative(first, 1);
            Cartesian secondRateInA = derivative(second, 1).rotate(bToA);
            derivatives[0] = firstRate.add(secondRateInA);
            if (resultOrder >= 2)
            {
                // d/dt (in A) of a vector fixed in B's coordinates picks up ω_first × it.
                Cartesian secondAccelerationInA = derivative(second, 2).rotate(bToA);
                derivatives[1] = derivative(first, 2).add(secondAccelerationInA).add(firstRate.cross(secondRateInA));
            }
        }
        return new Motion2<UnitQuaternion, Cartesian>(value, derivatives);
    }

    /**
     * Inverts a time-varying rotation.
     * @param transformation The rotation from axes A to axes B with its derivatives.
     * @param order The number of derivatives wanted.
     * @return The rotation from B to A with its derivatives (angular velocity in B).
     */
    @Nonnull
    public static Motion2<UnitQuaternion, Cartesian> invert(@Nonnull Motion2<UnitQuaternion, Cartesian> transformation,
                                                            int order)
    {
        if (transformation == null)
        {
            throw new ArgumentNullException("transformation");
        }
        int resultOrder = clampOrder(order);
        UnitQuaternion rotation = transformation.getValue();
        Cartesian[] derivatives = new Cartesian[resultOrder];
        for (int i = 0; i < resultOrder; ++i)
        {
            // The angular velocity of A relative to B is the negated one, and its derivative seen
            // from B equals its derivative seen from A since ω × ω vanishes.
            derivatives[i] = derivative(transformation, i + 1).rotate(rotation).invert();
        }
        return new Motion2<UnitQuaternion, Cartesian>(rotation.conjugate(), derivatives);
    }

    /**
     * Transforms the motion of a vector from axes A into axes B, with derivatives taken in each
     * set of axes.
     * @param transformation The rotation from A to B with its derivatives.
     * @param motion The vector and its derivatives in A.
     * @param order The number of derivatives wanted.
     * @return The vector and its derivatives in B; its order is at most the order of
     * {@code motion}, {@code order} and 2.
     */
    @Nonnull
    public static Motion1<Cartesian> transform(@Nonnull Motion2<UnitQuaternion, Cartesian> transformation,
                                               @Nonnull Motion1<Cartesian> motion,
                                               int order)
    {
        if (transformation == null)
        {
            throw new ArgumentNullException("transformation");
        }
        if (motion == null)
        {
            throw new ArgumentNullException("motion");
        }
        int resultOrder = Math.min(clampOrder(order), motion.getOrder());
        if (resultOrder < 0)
        {
            return new Motion1<Cartesian>();
        }
        UnitQuaternion rotation = transformation.getValue();
        Cartesian position = motion.getValue();
        Cartesian[] result = new Cartesian[resultOrder + 1];
        result[0] = position.rotate(rotation);
        if (resultOrder >= 1)
        {
            Cartesian omega = derivative(transformation, 1);
            Cartesian velocity = motion.getFirstDerivative();
            result[1] = velocity.subtract(omega.cross(position)).rotate(rotation);
            if (resultOrder >= 2)
            {
                Cartesian alpha = derivative(transformation, 2);
                Cartesian acceleration = motion.getSecondDerivative()
                        .subtract(alpha.cross(position))
                        .subtract(omega.cross(velocity).multiply(2.0))
                        .add(omega.cross(omega.cross(position)));
                result[2] = acceleration.rotate(rotation);
            }
        }
        return new Motion1<Cartesian>(result);
    }

    private static int clampOrder(int order)
    {
        return Math.max(0, Math.min(order, s_maximumOrder));
    }

    /**
     * Gets a derivative of a rotation, or zero when the motion does not hold it.
     */
    @Nonnull
    static Cartesian derivative(@Nonnull Motion2<UnitQuaternion, Cartesian> motion, int order)
    {
        return order <= motion.getOrder() ? motion.getDerivative(order) : Cartesian.getZero();
    }
}
