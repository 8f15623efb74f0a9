/*
 * Returns the same kind of IauOrientationParameters as Iau2000Orientation but updates two bodies.
 * For the Sun, the meridian angle w starts at 84.176 degrees instead of 84.1, while its pole and
 * rate stay the same. For Jupiter, the pole gains five periodic terms. The Moon, Mercury, Venus,
 * Mars, Saturn, Uranus and Neptune methods delegate to Iau2000Orientation, so any change there
 * also reaches this class. Dates are handled as in Iau2000Orientation: the date is converted to
 * terrestrial time and measured from J2000 in days d and centuries t.
 */
package agi.foundation.celestial;

import agi.foundation.time.JulianDate;
import agi.foundation.time.TimeConstants;
import agi.foundation.time.TimeStandard;

import javax.annotation.Nonnull;

/**
 * Orientation parameters of the Sun, the Moon and the planets, computed using the IAU 2006 rotation models.
 * Bodies whose model is unchanged reuse {@link Iau2000Orientation}.
 */
public final class Iau2006Orientation {
    private Iau2006Orientation() {
    }

    @Nonnull
    public static IauOrientationParameters computeSun(@Nonnull JulianDate date) {
        JulianDate tt = date.toTimeStandard(TimeStandard.getTerrestrialTime());
        double d = JulianDate.subtract(tt, TimeConstants.J2000).getTotalDays();

        // 286.13 degrees
        double ra = 4.993910588731375;
        // 63.87 degrees
        double dec = 1.1147417932487782;
        // Only the constant differs from Iau2000Orientation.computeSun. At d = 0 this gives w ≈
        // 1.4691 rad instead of ≈ 1.4678 rad.
        double w = (84.176 + 14.1844 * d) * 0.017453292519943295;
        // 14.1844 degrees per day, in radians per second
        double wDot = 2.8653296576375425e-06;
        return new IauOrientationParameters(ra, dec, w, wDot);
    }

    @Nonnull
    public static IauOrientationParameters computeMoon(@Nonnull JulianDate date) {
        return Iau2000Orientation.computeMoon(date);
    }

    @Nonnull
    public static IauOrientationParameters computeMercury(@Nonnull JulianDate date) {
        return Iau2000Orientation.computeMercury(date);
    }

    @Nonnull
    public static IauOrientationParameters computeVenus(@Nonnull JulianDate date) {
        return Iau2000Orientation.computeVenus(date);
    }

    @Nonnull
    public static IauOrientationParameters computeMars(@Nonnull JulianDate date) {
        return Iau2000Orientation.computeMars(date);
    }

    /**
     * The five angles e1 to e5 are linear in t, which counts centuries rather than days, so they
     * change slowly. They perturb only ra and dec, while w and the constant wDot keep the 2000
     * values.
     */
    @Nonnull
    public static IauOrientationParameters computeJupiter(@Nonnull JulianDate date) {
        JulianDate tt = date.toTimeStandard(TimeStandard.getTerrestrialTime());
        double d = JulianDate.subtract(tt, TimeConstants.J2000).getTotalDays();
        double t = d / 36525.0;

        // Example at J2000: t = 0, so e1 = 99.360714 degrees and its ra term adds 0.000117·sin(e1)
        // ≈ 0.000115 degrees.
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

        double w = (284.95 + 870.536642 * d) * 0.017453292519943295;
        // 870.536642 degrees per day, in radians per second
        double wDot = 0.00017585336414531428;
        return new IauOrientationParameters(ra, dec, w, wDot);
    }

    @Nonnull
    public static IauOrientationParameters computeSaturn(@Nonnull JulianDate date) {
        return Iau2000Orientation.computeSaturn(date);
    }

    @Nonnull
    public static IauOrientationParameters computeUranus(@Nonnull JulianDate date) {
        return Iau2000Orientation.computeUranus(date);
    }

    @Nonnull
    public static IauOrientationParameters computeNeptune(@Nonnull JulianDate date) {
        return Iau2000Orientation.computeNeptune(date);
    }
}
