package agi.foundation;

/**
 * Angle helpers: unit conversions and the reduction of angles into standard ranges.
 */
public final class Trig
{
    private Trig()
    {
    }

    /**
     * Gets pi divided by two (90 degrees).
     *
     * @return pi / 2.
     */
    public static double getPiOverTwo()
    {
        return Math.PI / 2.0;
    }

    /**
     * Converts an angle from degrees to radians.
     *
     * @param degrees The angle in degrees.
     * @return The angle in radians.
     */
    public static double degreesToRadians(double degrees)
    {
        return degrees * RADIANS_PER_DEGREE;
    }

    /**
     * Converts an angle from radians to degrees.
     *
     * @param radians The angle in radians.
     * @return The angle in degrees.
     */
    public static double radiansToDegrees(double radians)
    {
        return radians * DEGREES_PER_RADIAN;
    }

    /**
     * Converts an angle given as whole revolutions, degrees, arc minutes and arc seconds (as in
     * the fundamental arguments of nutation, e.g. 1325 revolutions + 198 degrees 52' 02.633") to
     * radians. The parts are added, so they may have different signs.
     *
     * @param revolutions The number of whole revolutions.
     * @param degrees The degrees.
     * @param minutes The arc minutes.
     * @param seconds The arc seconds.
     * @return The angle in radians.
     */
    public static double degreesMinutesSecondsToRadians(double revolutions, double degrees, double minutes, double seconds)
    {
        return revolutions * TWO_PI + (degrees + minutes / 60.0 + seconds / 3600.0) * RADIANS_PER_DEGREE;
    }

    /**
     * Reduces an angle to the range 0 (inclusive) to 2 pi (exclusive).
     *
     * @param angle The angle in radians.
     * @return The equivalent angle in [0, 2 pi).
     */
    public static double zeroToTwoPi(double angle)
    {
        double result = angle % TWO_PI;
        if (result < 0.0)
        {
            result += TWO_PI;
        }
        // Adding 2 pi to a tiny negative remainder can round to exactly 2 pi.
        return result >= TWO_PI ? 0.0 : result;
    }

    /**
     * Reduces an angle to the range -pi (exclusive) to pi (inclusive).
     *
     * @param angle The angle in radians.
     * @return The equivalent angle in (-pi, pi].
     */
    public static double negativePiToPi(double angle)
    {
        double result = zeroToTwoPi(angle);
        return result > Math.PI ? result - TWO_PI : result;
    }

    /**
     * Gets the signed difference from one angle to another, taking the shorter way around the
     * circle.
     *
     * @param start The first angle in radians.
     * @param end The second angle in radians.
     * @return {@code end - start} reduced to (-pi, pi].
     */
    public static double getSmallSpan(double start, double end)
    {
        return negativePiToPi(end - start);
    }

    /**
     * Adds whole revolutions to an angle so that it falls within the range from {@code minimum}
     * (inclusive) to {@code maximum} (inclusive).
     *
     * @param minimum The lower end of the range, in radians.
     * @param maximum The upper end of the range, in radians.
     * @param angle The angle, in radians.
     * @param result Receives, in its first element, the angle in the range, or the unchanged
     *            angle when no equivalent angle lies in the range.
     * @return true if an equivalent angle lies in the range.
     */
    public static boolean tryPutAngleInRange(double minimum, double maximum, double angle, double[] result)
    {
        double candidate = minimum + zeroToTwoPi(angle - minimum);
        if (candidate <= maximum)
        {
            result[0] = candidate;
            return true;
        }
        result[0] = angle;
        return false;
    }

    private static final double TWO_PI = 2.0 * Math.PI;
    private static final double RADIANS_PER_DEGREE = Math.PI / 180.0;
    private static final double DEGREES_PER_RADIAN = 180.0 / Math.PI;
}
