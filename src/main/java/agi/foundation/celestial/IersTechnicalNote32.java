/*
 * Computes a set of fundamental arguments for a time value t. A private helper first fills five
 * angles from cubic polynomials plus whole-revolution terms and reduces them to radians. The
 * public method then adds linear planetary longitudes and a quadratic p_A term on top of that
 * result.
 */
package agi.foundation.celestial;

import agi.foundation.celestial.icrfdata.IcrfFundArgValues;
import agi.foundation.compatibility.annotations.Internal;

/**
 * Fundamental arguments as defined in Section 4.3.5 of
 * {@link IersTechnicalNote32}.
 */
@Deprecated
@Internal
public final class IersTechnicalNote32
{
  // Prevent instantiation.
  private IersTechnicalNote32() { }

  public static IcrfFundArgValues fundamentalArguments(double t, boolean useSpiceNC)
  {
    // Only the five helper angles are reduced modulo 360 degrees; the terms set below stay in
    // radians and are not wrapped, so they grow with t.
    IcrfFundArgValues result = lS_FundamentalArguments(t);
    result.L_Me = 4.402608842 + (2608.7903141574 * t);
    result.L_Ve = 3.176146697 + (1021.3285546211 * t);
    result.L_E = 1.753470314 + (628.3075849991 * t);
    result.L_Ma = 6.203480913 + (334.06124267 * t);
    result.L_J = 0.599546497 + (52.9690962641 * t);
    result.L_Sa = 0.874016757 + (21.329910496 * t);
    result.L_U = 5.481293872 + (7.4781598567 * t);
    // The SPICE variant uses a different expression for the mean longitude of Neptune.
    if (!useSpiceNC)
    {
      result.L_Ne = 5.311886287 + (3.8133035638 * t);
    }
    else
    {
      result.L_Ne = 5.321159 + (3.8127774 * t);
    }
    // Written as (a + b*t)*t, so p_A is zero at t = 0.
    result.p_A = (0.02438175 + (0.00000538691 * t)) * t;
    return result;
  }

  private static IcrfFundArgValues lS_FundamentalArguments(double t)
  {
    IcrfFundArgValues result = new IcrfFundArgValues();

    // Polynomial part in arcseconds converted to degrees, plus whole revolutions and the constant term in degrees.
    result.l = (((((-0.0002447 * t) + 0.051635) * t) + 31.8792) * t + 715923.2178) * t / 3600.0 + 360.0 * ((1325.0 * t) % 1.0) + 134.96340251;
    // At t = 0 the polynomial and revolution terms vanish, so lp is 357.52910918 degrees before
    // conversion.
    result.lp = (((((-0.00001149 * t) + 0.000136) * t) - 0.5532) * t + 1292581.0481) * t / 3600.0 + 360.0 * ((99.0 * t) % 1.0) + 357.52910918;
    result.F = (((((0.00000417 * t) - 0.001037) * t) - 12.7512) * t + 295262.8478) * t / 3600.0 + 360.0 * ((1342.0 * t) % 1.0) + 93.27209062;
    result.D = (((((-0.00003169 * t) + 0.006593) * t) - 6.3706) * t + 1105601.209) * t / 3600.0 + 360.0 * ((1236.0 * t) % 1.0) + 297.85019547;
    // Java % keeps the dividend's sign, so for positive t the revolution term -5.0 * t % 1.0 lies
    // in (-1, 0].
    result.Om = (((((-0.00005939 * t) + 0.007702) * t) + 7.4722) * t - 482890.5431) * t / 3600.0 + 360.0 * ((-5.0 * t) % 1.0) + 125.04455501;

    result.l = makeRad(result.l);
    result.lp = makeRad(result.lp);
    result.F = makeRad(result.F);
    result.D = makeRad(result.D);
    result.Om = makeRad(result.Om);

    return result;
  }

  private static double makeRad(double a)
  {
    // The sign is kept here too, so negative input gives a result in (-360, 0] and radians in
    // (-2π, 0].
    a = a % 360;

    return a * (Math.PI / 180.0);
  }
}
