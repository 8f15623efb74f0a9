/*
 * Computes, for a given date, a body's pole right ascension and declination, its prime-meridian
 * angle W and the rate of W. The Sun, Moon, Venus, Jupiter, Saturn and Uranus are passed straight
 * through to other Iau*Orientation classes. Mercury, Mars and Neptune are evaluated here: the date
 * becomes days d since J2000 in Terrestrial Time, then angles in degrees (linear terms plus
 * periodic sine and cosine terms) are converted to radians. The rate is the derivative of W,
 * turned from degrees per day into radians per second. No state is kept between calls.
 */
package agi.foundation.celestial;

import agi.foundation.time.JulianDate;
import agi.foundation.time.TimeConstants;
import agi.foundation.time.TimeStandard;

import javax.annotation.Nonnull;

public final class Iau2015Orientation {
   private Iau2015Orientation() {
   }

   @Nonnull
   public static IauOrientationParameters computeSun(@Nonnull JulianDate date) {
      return Iau2006Orientation.computeSun(date);
   }

   @Nonnull
   public static IauOrientationParameters computeMoon(@Nonnull JulianDate date) {
      return Iau2000Orientation.computeMoon(date);
   }

   @Nonnull
   public static IauOrientationParameters computeMercury(@Nonnull JulianDate date) {
      // d counts days on the Terrestrial Time scale, and t is the same span in Julian centuries of
      // 36525 days. Mars and Neptune start the same way.
      double d = JulianDate.subtract(date.toTimeStandard(TimeStandard.getTerrestrialTime()), TimeConstants.J2000).getTotalDays();
      double t = d / 36525.0;
      double alpha0 = (281.0103 - 0.0328 * t) * 0.017453292519943295;
      double delta0 = (61.4155 - 0.0049 * t) * 0.017453292519943295;
      // Each argument is linear in d. Their rates are 1 to 5 times 4.092335 degrees per day.
      double m1 = (174.7910857 + 4.092335 * d) * 0.017453292519943295;
      double m2 = (349.5821714 + 8.18467 * d) * 0.017453292519943295;
      double m3 = (164.3732571 + 12.277005 * d) * 0.017453292519943295;
      double m4 = (339.1643429 + 16.36934 * d) * 0.017453292519943295;
      double m5 = (153.9554286 + 20.461675 * d) * 0.017453292519943295;
      double w = (329.5988 + 6.1385108 * d + 0.01067257 * Math.sin(m1) - 0.00112309 * Math.sin(m2) - 1.104E-4 * Math.sin(m3) - 2.539E-5 * Math.sin(m4) - 5.71E-6 * Math.sin(m5)) * 0.017453292519943295;
      // By the chain rule, each term c·sin(m) adds c·cos(m)·dm/dd. Because m is in radians, that
      // sum is scaled by π/180. The total in degrees per day is then converted to radians per
      // second. The linear part alone gives 6.1385108 × π/180 / 86400 ≈ 1.24e-6 rad/s.
      double wt = (6.1385108 + (0.01067257 * Math.cos(m1) * 4.092335 - 0.00112309 * Math.cos(m2) * 8.18467 - 1.104E-4 * Math.cos(m3) * 12.277005 - 2.539E-5 * Math.cos(m4) * 16.36934 - 5.71E-6 * Math.cos(m5) * 20.461675) * 0.017453292519943295) * 0.017453292519943295 / 86400.0;
      return new IauOrientationParameters(alpha0, delta0, w, wt);
   }

   @Nonnull
   public static IauOrientationParameters computeVenus(@Nonnull JulianDate date) {
      return Iau2000Orientation.computeVenus(date);
   }

   @Nonnull
   public static IauOrientationParameters computeMars(@Nonnull JulianDate date) {
      double d = JulianDate.subtract(date.toTimeStandard(TimeStandard.getTerrestrialTime()), TimeConstants.J2000).getTotalDays();
      double t = d / 36525.0;
      // These arguments are linear in centuries t, not days, so the rate below divides each of
      // their derivatives by 36525.
      double m1 = (129.071773 + 19140.0328244 * t) * 0.017453292519943295;
      double m2 = (36.352167 + 38281.0473591 * t) * 0.017453292519943295;
      double m3 = (56.668646 + 57420.929536 * t) * 0.017453292519943295;
      double m4 = (67.364003 + 76560.2552215 * t) * 0.017453292519943295;
      double m5 = (104.79268 + 95700.4387578 * t) * 0.017453292519943295;
      // Only W is differentiated, so the returned rate leaves out the drift of the pole.
      double alpha0 = (317.269202 - 0.10927547 * t + 6.8E-5 * Math.sin((198.991226 + 19139.4819985 * t) * 0.017453292519943295) + 2.38E-4 * Math.sin((226.292679 + 38280.8511281 * t) * 0.017453292519943295) + 5.2E-5 * Math.sin((249.663391 + 57420.7251593 * t) * 0.017453292519943295) + 9E-6 * Math.sin((266.18351 + 76560.636795 * t) * 0.017453292519943295) + 0.419057 * Math.sin((79.398797 + 0.5042615 * t) * 0.017453292519943295)) * 0.017453292519943295;
      double delta0 = (54.432516 - 0.05827105 * t + 5.1E-5 * Math.cos((122.433576 + 19139.9407476 * t) * 0.017453292519943295) + 1.41E-4 * Math.cos((43.058401 + 38280.8753272 * t) * 0.017453292519943295) + 3.1E-5 * Math.cos((57.663379 + 57420.7517205 * t) * 0.017453292519943295) + 5E-6 * Math.cos((79.476401 + 76560.6495004 * t) * 0.017453292519943295) + 1.591274 * Math.cos((166.325722 + 0.5042615 * t) * 0.017453292519943295)) * 0.017453292519943295;
      double m6 = (95.391654 + 0.5042615 * t) * 0.017453292519943295;
      double w = (176.049863 + 350.891982443297 * d + 1.45E-4 * Math.sin(m1) + 1.57E-4 * Math.sin(m2) + 4.0E-5 * Math.sin(m3) + 1.0E-6 * Math.sin(m4) + 1.0E-6 * Math.sin(m5) + 0.584542 * Math.sin(m6)) * 0.017453292519943295;
      double wt = (350.891982443297 + (1.45E-4 * Math.cos(m1) * 19140.0328244 + 1.57E-4 * Math.cos(m2) * 38281.0473591 + 4.0E-5 * Math.cos(m3) * 57420.929536 + 1.0E-6 * Math.cos(m4) * 76560.2552215 + 1.0E-6 * Math.cos(m5) * 95700.4387578 + 0.584542 * Math.cos(m6) * 0.5042615) * 0.017453292519943295 / 36525.0) * 0.017453292519943295 / 86400.0;
      return new IauOrientationParameters(alpha0, delta0, w, wt);
   }

   @Nonnull
   public static IauOrientationParameters computeJupiter(@Nonnull JulianDate date) {
      return Iau2009Orientation.computeJupiter(date);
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
      double d = JulianDate.subtract(date.toTimeStandard(TimeStandard.getTerrestrialTime()), TimeConstants.J2000).getTotalDays();
      // One argument drives all three angles. At J2000, d = 0 gives arg1 = 357.85°, so alpha0 =
      // 299.36 + 0.7·sin(357.85°) ≈ 299.334° before conversion.
      double arg1 = (357.85 + 52.316 * (d / 36525.0)) * 0.017453292519943295;
      double alpha0 = (299.36 + 0.7 * Math.sin(arg1)) * 0.017453292519943295;
      double delta0 = (43.46 - 0.51 * Math.cos(arg1)) * 0.017453292519943295;
      double w = (249.978 + 541.1397757 * d - 0.48 * Math.sin(arg1)) * 0.017453292519943295;
      // The linear part gives 541.1397757 × π/180 / 86400 ≈ 1.093e-4 rad/s. The periodic
      // correction has 52.316 per century, divided by 36525 to make it per day.
      double wt = (541.1397757 - 0.48 * Math.cos(arg1) * 52.316 * 0.017453292519943295 / 36525.0) * 0.017453292519943295 / 86400.0;
      return new IauOrientationParameters(alpha0, delta0, w, wt);
   }
}
