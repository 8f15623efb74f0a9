/*
 * Supplies X, Y and s and the Earth rotation angle, and builds the rotation from X, Y and s; every
 * member is static. X, Y and s come from the shared interpolated table when the date is strictly
 * inside its range, and from the series otherwise, so no date is refused.
 */
package agi.internal.agi.foundation.models.agi.foundation.celestial;

import agi.foundation.compatibility.annotations.Internal;
import agi.foundation.coordinates.AxisIndicator;
import agi.foundation.coordinates.ElementaryRotation;
import agi.foundation.coordinates.Matrix3By3;
import agi.foundation.time.JulianDate;
import agi.foundation.time.TimeConstants;
import agi.foundation.time.TimeStandard;

/**
 * Computes the CIP coordinates X, Y, the CIO locator s, the Earth rotation angle and the related rotation.
 */
@Internal
public final class IcrfXYSRotation
{
    private IcrfXYSRotation()
    {
    }

    public static double[] computeXYSInRadians(JulianDate date)
    {
        // These strict bounds match those in interpolateXYS, so the table path never throws.
        if (JulianDate.lessThan(m_interpolated.getReferenceEpoch(), date) &&
            JulianDate.lessThan(date, m_interpolated.getLastDate()))
            return m_interpolated.interpolateXYS(date);

        return IcrfXYSDataFromDeltaEpsilonPsi.computeXYS(date);
    }

    public static double computeEarthRotationAngle(JulianDate date)
    {
        JulianDate utDate = date.toTimeStandard(TimeStandard.getUniversalTime1());
        int d1 = utDate.getDay() - TimeConstants.J2000.getDay();
        double frac = utDate.getSecondsOfDay() / 86400.0;
        // The whole day count d1 times 1.0 is a whole number of turns, which % 1.0 drops. At d1 =
        // 0 and frac = 0 the angle is 0.779057273264 turns, about 4.895 rad.
        double result = (.779057273264 + frac + (0.00273781191135448 * (d1 + frac))) % 1.0;
        return result * (Math.PI * 2.0);
    }

    @Internal
    public static Matrix3By3 computeXYSRotation(double X, double Y, double S)
    {
        // Needs X² + Y² ≤ 1, or sqrt returns NaN; X = Y = 0 gives a constant of 0.5 and an
        // identity matrix.
        double constant = (1.0 / (1.0 + Math.sqrt(1.0 - (X * X) - (Y * Y))));

        // Rotation from X, Y and S only; the caller applies the Earth rotation.
        // @formatter:off
        return new Matrix3By3(1.0 - (constant * X * X),        -constant * X * Y,              X,
                                     -constant * X * Y,        1.0 - (constant * Y * Y),       Y,
                                     -X,                        -Y,                             1.0 - (constant * ((X * X) + (Y * Y))))
            // @formatter:on
            .multiply(new ElementaryRotation(AxisIndicator.THIRD, S));
    }

    private static IcrfXYSDataInterpolated m_interpolated = new IcrfXYSDataInterpolated();
}
