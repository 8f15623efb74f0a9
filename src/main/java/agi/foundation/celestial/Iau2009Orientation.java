package agi.foundation.celestial;

import agi.foundation.time.JulianDate;
import agi.foundation.time.TimeConstants;
import agi.foundation.time.TimeStandard;

import javax.annotation.Nonnull;

/**
 * Frame of reference orientation parameters for the various planets, computed
 * using the IAU 2009 theories.
 *
 * <p>Bodies whose model is unchanged reuse the computations of {@link Iau2000Orientation} or
 * {@link Iau2006Orientation}.</p>
 */
public final class Iau2009Orientation {
    /**
     * No instances; every member is static.
     */
    private Iau2009Orientation() {
    }

    /**
     * Computes the axis representation of the sun's rotation axis for the specified Julian date.  This function is
     * identical to {@link Iau2006Orientation#computeSun}.
     *
     * @param date The date to calculate the axis at.
     *
     * @return The axis representation of the sun's rotation at {@code date}.
     */
    @Nonnull
    public static IauOrientationParameters computeSun(@Nonnull JulianDate date) {
        return Iau2006Orientation.computeSun(date);
    }

    /**
     * Computes the axis representation of the Moon's rotation axis for the specified Julian date.  This function is
     * identical to {@link Iau2000Orientation#computeMoon}.
     *
     * @param date The date to calculate the axis at.
     *
     * @return The axis representation of the Moon's rotation at {@code date}.
     */
    @Nonnull
    public static IauOrientationParameters computeMoon(@Nonnull JulianDate date) {
        return Iau2000Orientation.computeMoon(date);
    }

    /**
     * Computes the axis representation of the Mercury's rotation axis for the specified Julian date.
     *
     * @param date The date to calculate the axis at.
     *
     * @return The axis representation of the Mercury's rotation at {@code date}.
     */
    @Nonnull
    public static IauOrientationParameters computeMercury(@Nonnull JulianDate date) {
        JulianDate tt = date.toTimeStandard(TimeStandard.getTerrestrialTime());
        double d = JulianDate.subtract(tt, TimeConstants.J2000).getTotalDays();
        double t = d / 36525.0;

        // The axis coefficients differ slightly from the IAU 2000 Mercury model, which has no
        // periodic terms in w.
        double ra = (281.0097 - 0.0328 * t) * 0.017453292519943295;
        double dec = (61.4143 - 0.0049 * t) * 0.017453292519943295;

        // Angles of the five periodic terms in Mercury's prime meridian
        double e3 = (174.791086 + 4.092335 * d) * 0.017453292519943295;
        // The rates are 2 to 5 times that of e3 (4.092335 degrees per day); for example, 3 ×
        // 4.092335 = 12.277005. Each phase is likewise close to the same multiple of 174.791086,
        // modulo 360; for example, 3 × 174.791086 − 360 = 164.373258.
        double e4 = (349.582171 + 8.18467 * d) * 0.017453292519943295;
        double e5 = (164.373257 + 12.277005 * d) * 0.017453292519943295;
        double e6 = (339.164343 + 16.36934 * d) * 0.017453292519943295;
        double e7 = (153.955429 + 20.461675 * d) * 0.017453292519943295;

        double w = (329.5469 + 6.1385025 * d
                + 0.00993822 * Math.sin(e3)
                - 0.00104581 * Math.sin(e4)
                - 0.00010280 * Math.sin(e5)
                - 0.00002364 * Math.sin(e6)
                - 0.00000532 * Math.sin(e7)) * 0.017453292519943295;

        // This is dw/dd in degrees per day. Each A·sin(ei) contributes A·b·cos(ei)·π/180, where b
        // is that angle's rate. The outer π/180 and the division by 86400 below give radians per
        // second.
        double wDot = (6.1385025 + (0.00993822 * Math.cos(e3) * 4.092335
                - 0.00104581 * Math.cos(e4) * 8.18467
                - 0.00010280 * Math.cos(e5) * 12.277005
                - 0.00002364 * Math.cos(e6) * 16.36934
                - 0.00000532 * Math.cos(e7) * 20.461675) * 0.017453292519943295) * 0.017453292519943295;
        wDot /= 86400.0;
        return new IauOrientationParameters(ra, dec, w, wDot);
    }

    /**
     * Computes the axis representation of the Venus's rotation axis for the specified Julian date.  This function is
     * identical to {@link Iau2000Orientation#computeVenus}.
     *
     * @param date The date to calculate the axis at.
     *
     * @return The axis representation of the Venus's rotation at {@code date}.
     */
    @Nonnull
    public static IauOrientationParameters computeVenus(@Nonnull JulianDate date) {
        return Iau2000Orientation.computeVenus(date);
    }

    /**
     * Computes the axis representation of the Mars's rotation axis for the specified Julian date.  This function is
     * identical to {@link Iau2000Orientation#computeMars}.
     *
     * @param date The date to calculate the axis at.
     *
     * @return The axis representation of the Mars's rotation at {@code date}.
     */
    @Nonnull
    public static IauOrientationParameters computeMars(@Nonnull JulianDate date) {
        return Iau2000Orientation.computeMars(date);
    }

    /**
     * Computes the axis representation of the Jupiter's rotation axis for the specified Julian date.
     *
     * @param date The date to calculate the axis at.
     *
     * @return The axis representation of the Jupiter's rotation at {@code date}.
     */
    @Nonnull
    public static IauOrientationParameters computeJupiter(@Nonnull JulianDate date) {
        JulianDate tt = date.toTimeStandard(TimeStandard.getTerrestrialTime());
        double d = JulianDate.subtract(tt, TimeConstants.J2000).getTotalDays();
        double t = d / 36525.0;

        // Same angles, ra and dec as Iau2006Orientation.computeJupiter; the angles advance per
        // century.
        double e1 = (99.360714 + 4850.4046 * t) * 0.017453292519943295;
        double e2 = (175.895369 + 1191.9605 * t) * 0.017453292519943295;
        double e3 = (300.323162 + 262.5475 * t) * 0.017453292519943295;
        double e4 = (114.012305 + 6070.2476 * t) * 0.017453292519943295;
        double e5 = (49.511251 + 64.3 * t) * 0.017453292519943295;

        double ra = (268.056595 - 0.006499 * t
                + 0.000117 * Math.sin(e1)
                + 0.000938 * Math.sin(e2)
                + 0.001432 * Math.sin(e3)
                + 0.000030 * Math.sin(e4)
                + 0.002150 * Math.sin(e5)) * 0.017453292519943295;

        double dec = (64.495303 + 0.002413 * t
                + 0.000050 * Math.cos(e1)
                + 0.000404 * Math.cos(e2)
                + 0.000617 * Math.cos(e3)
                - 0.000013 * Math.cos(e4)
                + 0.000926 * Math.cos(e5)) * 0.017453292519943295;

        // The rate is 870.536 degrees per day, not the 870.536642 of the earlier models. wDot
        // below follows from it: 870.536·π/180/86400 ≈ 1.758532e-4.
        double w = (284.95 + 870.536 * d) * 0.017453292519943295;
        // 870.536 degrees per day, in radians per second
        double wDot = 0.00017585323445765458;
        return new IauOrientationParameters(ra, dec, w, wDot);
    }

    /**
     * Computes the axis representation of the Saturn's rotation axis for the specified Julian date.  This function is
     * identical to {@link Iau2000Orientation#computeSaturn}.
     *
     * @param date The date to calculate the axis at.
     *
     * @return The axis representation of the Saturn's rotation at {@code date}.
     */
    @Nonnull
    public static IauOrientationParameters computeSaturn(@Nonnull JulianDate date) {
        return Iau2000Orientation.computeSaturn(date);
    }

    /**
     * Computes the axis representation of the Uranus's rotation axis for the specified Julian date.  This function is
     * identical to {@link Iau2000Orientation#computeUranus}.
     *
     * @param date The date to calculate the axis at.
     *
     * @return The axis representation of the Uranus's rotation at {@code date}.
     */
    @Nonnull
    public static IauOrientationParameters computeUranus(@Nonnull JulianDate date) {
        return Iau2000Orientation.computeUranus(date);
    }

    /**
     * Computes the axis representation of the Neptune's rotation axis for the specified Julian date.  This function is
     * identical to {@link Iau2000Orientation#computeNeptune}.
     *
     * @param date The date to calculate the axis at.
     *
     * @return The axis representation of the Neptune's rotation at {@code date}.
     */
    @Nonnull
    public static IauOrientationParameters computeNeptune(@Nonnull JulianDate date) {
        return Iau2000Orientation.computeNeptune(date);
    }

}
