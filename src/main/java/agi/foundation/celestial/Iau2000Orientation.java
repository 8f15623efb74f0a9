/*
 * Computes the rotation-axis direction and prime-meridian angle of the Sun, the Moon and seven
 * planets at a given instant, returning right ascension, declination, meridian angle w and its
 * rate wDot as IauOrientationParameters. Every method first converts the date to terrestrial time
 * and counts d, the days since J2000, and where a model needs it t = d / 36525 Julian centuries.
 * Angles are evaluated in degrees and multiplied by 0.017453292519943295 (π/180) to give radians,
 * and rates are returned in radians per second. The methods share no state, so they can be called
 * in any order.
 */
package agi.foundation.celestial;

import agi.foundation.time.JulianDate;
import agi.foundation.time.TimeConstants;
import agi.foundation.time.TimeStandard;

import javax.annotation.Nonnull;

/**
 * Orientation parameters of the Sun, the Moon and the planets, computed using the IAU 2000 rotation models.
 */
public final class Iau2000Orientation {
    private Iau2000Orientation() {
    }

    /**
     * The pole is fixed, so only w depends on the date. w is not reduced modulo 2π, so it keeps
     * growing with d at about 0.2476 rad per day. Example: at J2000, d = 0 and w = 84.1 × π/180 ≈
     * 1.4678 rad.
     */
    @Nonnull
    public static IauOrientationParameters computeSun(@Nonnull JulianDate date) {
        // The day count is taken in terrestrial time whatever standard the caller's date uses.
        JulianDate tt = date.toTimeStandard(TimeStandard.getTerrestrialTime());
        // d is fractional in general and negative for dates before J2000.
        double d = JulianDate.subtract(tt, TimeConstants.J2000).getTotalDays();

        // 286.13 degrees
        double ra = 4.993910588731375;
        // 63.87 degrees
        double dec = 1.1147417932487782;
        double w = (84.1 + 14.1844 * d) * 0.017453292519943295;
        // 14.1844 degrees per day, in radians per second
        double wDot = 2.8653296576375425e-06;
        return new IauOrientationParameters(ra, dec, w, wDot);
    }

    /**
     * The pole drifts linearly in Julian centuries while w advances linearly in days, so wDot is
     * the constant slope of w. Example: one Julian century after J2000, d = 36525 and t = 1,
     * giving ra = 281.01 − 0.033 = 280.977 degrees before conversion.
     */
    @Nonnull
    public static IauOrientationParameters computeMercury(@Nonnull JulianDate date) {
        JulianDate tt = date.toTimeStandard(TimeStandard.getTerrestrialTime());
        double d = JulianDate.subtract(tt, TimeConstants.J2000).getTotalDays();
        double t = d / 36525.0;

        double ra = (281.01 - 0.033 * t) * 0.017453292519943295;
        double dec = (61.45 - 0.005 * t) * 0.017453292519943295;
        double w = (329.548 + 6.1385025 * d) * 0.017453292519943295;
        // 6.1385025 degrees per day, in radians per second
        double wDot = 1.2400124973021207e-06;
        return new IauOrientationParameters(ra, dec, w, wDot);
    }

    /**
     * Venus has a fixed pole and a negative rate, so w decreases with time. At d = 100, w = 160.2
     * − 148.13688 ≈ 12.063 degrees.
     */
    @Nonnull
    public static IauOrientationParameters computeVenus(@Nonnull JulianDate date) {
        JulianDate tt = date.toTimeStandard(TimeStandard.getTerrestrialTime());
        double d = JulianDate.subtract(tt, TimeConstants.J2000).getTotalDays();

        // 272.76 degrees
        double ra = 4.760560067739733;
        // 67.16 degrees
        double dec = 1.1721631256393916;
        double w = (160.2 + -1.4813688 * d) * 0.017453292519943295;
        // -1.4813688 degrees per day, in radians per second
        double wDot = -2.9924494208700665e-07;
        return new IauOrientationParameters(ra, dec, w, wDot);
    }

    /**
     * The Moon model adds periodic terms: thirteen angles, each linear in d, feed sine series for
     * ra and w and a cosine series for dec. Because of these terms wDot is not constant and is
     * obtained by differentiating w term by term.
     */
    @Nonnull
    public static IauOrientationParameters computeMoon(@Nonnull JulianDate date) {
        JulianDate tt = date.toTimeStandard(TimeStandard.getTerrestrialTime());
        double d = JulianDate.subtract(tt, TimeConstants.J2000).getTotalDays();
        double t = d / 36525.0;

        // Each angle is kept in radians because it goes straight into Math.sin or Math.cos. ra
        // uses e1 to e4, e6, e10 and e13, dec adds e7 to these, and w uses all thirteen.
        double e1 = (125.045 + -0.0529921 * d) * 0.017453292519943295;
        double e2 = (250.089 + -0.1059842 * d) * 0.017453292519943295;
        double e3 = (260.008 + 13.0120009 * d) * 0.017453292519943295;
        double e4 = (176.625 + 13.3407154 * d) * 0.017453292519943295;
        double e5 = (357.529 + 0.9856003 * d) * 0.017453292519943295;
        double e6 = (311.589 + 26.4057084 * d) * 0.017453292519943295;
        double e7 = (134.963 + 13.064993 * d) * 0.017453292519943295;
        double e8 = (276.617 + 0.3287146 * d) * 0.017453292519943295;
        double e9 = (34.226 + 1.7484877 * d) * 0.017453292519943295;
        double e10 = (15.134 + -0.1589763 * d) * 0.017453292519943295;
        double e11 = (119.743 + 0.0036096 * d) * 0.017453292519943295;
        double e12 = (239.961 + 0.1643573 * d) * 0.017453292519943295;
        double e13 = (25.053 + 12.9590088 * d) * 0.017453292519943295;

        double ra = (269.9949 + 0.0031 * t
                - 3.8787 * Math.sin(e1)
                - 0.1204 * Math.sin(e2)
                + 0.0700 * Math.sin(e3)
                - 0.0172 * Math.sin(e4)
                + 0.0072 * Math.sin(e6)
                - 0.0052 * Math.sin(e10)
                + 0.0043 * Math.sin(e13)) * 0.017453292519943295;

        double dec = (66.5392 + 0.0130 * t
                + 1.5419 * Math.cos(e1)
                + 0.0239 * Math.cos(e2)
                - 0.0278 * Math.cos(e3)
                + 0.0068 * Math.cos(e4)
                - 0.0029 * Math.cos(e6)
                + 0.0009 * Math.cos(e7)
                + 0.0008 * Math.cos(e10)
                - 0.0009 * Math.cos(e13)) * 0.017453292519943295;

        // Besides the linear rate, w carries a quadratic term −1.4e-12·d², which matters only far
        // from J2000.
        double w = (38.3213 + 13.17635815 * d
                - 1.4e-12 * d * d + 3.5610 * Math.sin(e1)
                + 0.1208 * Math.sin(e2)
                - 0.0642 * Math.sin(e3)
                + 0.0158 * Math.sin(e4)
                + 0.0252 * Math.sin(e5)
                - 0.0066 * Math.sin(e6)
                - 0.0047 * Math.sin(e7)
                - 0.0046 * Math.sin(e8)
                + 0.0028 * Math.sin(e9)
                + 0.0052 * Math.sin(e10)
                + 0.0040 * Math.sin(e11)
                + 0.0019 * Math.sin(e12)
                - 0.0044 * Math.sin(e13)) * 0.017453292519943295;

        // This is the derivative of w with respect to d. The quadratic term gives −1.4e-12·2d, and
        // each A·sin(e) term, with e = (a + b·d)·π/180, gives A·cos(e)·b·π/180 degrees per day.
        // The outer factor then turns the sum into radians per day.
        double wDot = (13.17635815 - 1.4e-12 * (2.0 * d)
                + (3.561 * Math.cos(e1) * -0.0529921
                + 0.1208 * Math.cos(e2) * -0.1059842
                + -0.0642 * Math.cos(e3) * 13.0120009
                + 0.0158 * Math.cos(e4) * 13.3407154
                + 0.0252 * Math.cos(e5) * 0.9856003
                + -0.0066 * Math.cos(e6) * 26.4057084
                + -0.0047 * Math.cos(e7) * 13.064993
                + -0.0046 * Math.cos(e8) * 0.3287146
                + 0.0028 * Math.cos(e9) * 1.7484877
                + 0.0052 * Math.cos(e10) * -0.1589763
                + 0.0040 * Math.cos(e11) * 0.0036096
                + 0.0019 * Math.cos(e12) * 0.1643573
                + -0.0044 * Math.cos(e13) * 12.9590088) * 0.017453292519943295) * 0.017453292519943295;
        // Dividing by 86400 turns radians per day into radians per second, the unit of the
        // constant rates given for the other bodies.
        wDot /= 86400.0;
        return new IauOrientationParameters(ra, dec, w, wDot);
    }

    /**
     * The pole drifts linearly in t. wDot equals 350.89198226 × π/180 / 86400 ≈ 7.0882e-5 rad/s,
     * the slope of w expressed per second.
     */
    @Nonnull
    public static IauOrientationParameters computeMars(@Nonnull JulianDate date) {
        JulianDate tt = date.toTimeStandard(TimeStandard.getTerrestrialTime());
        double d = JulianDate.subtract(tt, TimeConstants.J2000).getTotalDays();
        double t = d / 36525.0;

        double ra = (317.68143 - 0.1061 * t) * 0.017453292519943295;
        double dec = (52.88650 - 0.0609 * t) * 0.017453292519943295;
        double w = (176.630 + 350.89198226 * d) * 0.017453292519943295;
        // 350.89198226 degrees per day, in radians per second
        double wDot = 7.088218066303858e-05;
        return new IauOrientationParameters(ra, dec, w, wDot);
    }

    /**
     * Same linear form as Mars: the pole drifts in centuries and w advances in days at a constant
     * rate.
     */
    @Nonnull
    public static IauOrientationParameters computeJupiter(@Nonnull JulianDate date) {
        JulianDate tt = date.toTimeStandard(TimeStandard.getTerrestrialTime());
        double d = JulianDate.subtract(tt, TimeConstants.J2000).getTotalDays();
        double t = d / 36525.0;

        double ra = (268.05 - 0.009 * t) * 0.017453292519943295;
        double dec = (64.49 + 0.003 * t) * 0.017453292519943295;
        double w = (284.95 + 870.536642 * d) * 0.017453292519943295;
        // 870.536642 degrees per day, in radians per second
        double wDot = 0.00017585336414531428;
        return new IauOrientationParameters(ra, dec, w, wDot);
    }

    @Nonnull
    public static IauOrientationParameters computeSaturn(@Nonnull JulianDate date) {
        JulianDate tt = date.toTimeStandard(TimeStandard.getTerrestrialTime());
        double d = JulianDate.subtract(tt, TimeConstants.J2000).getTotalDays();
        double t = d / 36525.0;

        double ra = (40.589 - 0.036 * t) * 0.017453292519943295;
        double dec = (83.537 - 0.004 * t) * 0.017453292519943295;
        double w = (38.90 + 810.7939024 * d) * 0.017453292519943295;
        // 810.7939024 degrees per day, in radians per second
        double wDot = 0.0001637849901848791;
        return new IauOrientationParameters(ra, dec, w, wDot);
    }

    /**
     * The pole is fixed and has a negative declination. The spin rate is also negative, so w
     * decreases as d grows.
     */
    @Nonnull
    public static IauOrientationParameters computeUranus(@Nonnull JulianDate date) {
        JulianDate tt = date.toTimeStandard(TimeStandard.getTerrestrialTime());
        double d = JulianDate.subtract(tt, TimeConstants.J2000).getTotalDays();

        // 257.311 degrees
        double ra = 4.4909241515991285;
        // -15.175 degrees
        double dec = -0.2648537139901395;
        double w = (203.81 + -501.1600928 * d) * 0.017453292519943295;
        // -501.1600928 degrees per day, in radians per second
        double wDot = -0.00010123719558981861;
        return new IauOrientationParameters(ra, dec, w, wDot);
    }

    /**
     * A single angle n, linear in t, drives periodic terms in ra, dec and w, so wDot is
     * differentiated rather than constant.
     */
    @Nonnull
    public static IauOrientationParameters computeNeptune(@Nonnull JulianDate date) {
        JulianDate tt = date.toTimeStandard(TimeStandard.getTerrestrialTime());
        double d = JulianDate.subtract(tt, TimeConstants.J2000).getTotalDays();
        double t = d / 36525.0;

        // n is in radians and advances 52.316 degrees per Julian century, so the periodic terms
        // change very slowly.
        double n = (357.85 + 52.316 * t) * 0.017453292519943295;
        double ra = (299.36 + 0.7 * Math.sin(n)) * 0.017453292519943295;
        double dec = (43.46 - 0.51 * Math.cos(n)) * 0.017453292519943295;
        double w = (253.18 + 536.3128492 * d - 0.48 * Math.sin(n)) * 0.017453292519943295;
        // The sin(n) term of w contributes −0.48·cos(n)·52.316·(π/180)/36525 degrees per day,
        // because n changes by 52.316 degrees every 36525 days. That contribution is added to the
        // linear rate and the total is converted to radians per second.
        double wDot = (536.3128492 - 0.48 * Math.cos(n) * 52.316 * 0.017453292519943295 / 36525.0) * 0.017453292519943295 / 86400.0;
        return new IauOrientationParameters(ra, dec, w, wDot);
    }
}
