/*
 * Computes a set of angles from polynomials in t and returns them together in one
 * IcrfFundArgValues. fundamentalArguments first has lS_FundamentalArguments fill five angles. Each
 * of those is built in degrees and then reduced to radians by makeRad. fundamentalArguments then
 * sets eight linear angles and p_A directly, and its flag chooses between two Neptune fits.
 */
package agi.internal.agi.foundation.models.agi.foundation.celestial;

import agi.foundation.compatibility.annotations.Internal;
import agi.internal.agi.foundation.models.agi.foundation.celestial.icrfdata.IcrfFundArgValues;

@Internal
public final class IersTechnicalNote32 {
    private IersTechnicalNote32() {
    }

    /**
     * The eight linear terms and p_A are assigned with no reduction, so they keep growing with t;
     * at t = 0, L_E is 1.753470314 and p_A is 0.
     */
    public static IcrfFundArgValues fundamentalArguments(double t, boolean useAlternateNeptune) {
        IcrfFundArgValues values = lS_FundamentalArguments(t);
        values.L_Me = 4.402608842 + 2608.7903141574 * t;
        values.L_Ve = 3.176146697 + 1021.3285546211 * t;
        values.L_E = 1.753470314 + 628.3075849991 * t;
        values.L_Ma = 6.203480913 + 334.06124267 * t;
        values.L_J = 0.599546497 + 52.9690962641 * t;
        values.L_Sa = 0.874016757 + 21.329910496 * t;
        values.L_U = 5.481293872 + 7.4781598567 * t;
        if (!useAlternateNeptune) {
            values.L_Ne = 5.311886287 + 3.8133035638 * t;
        } else {
            values.L_Ne = 5.321159 + 3.8127774 * t;
        }
        values.p_A = (0.02438175 + 5.38691e-6 * t) * t;
        return values;
    }

    private static IcrfFundArgValues lS_FundamentalArguments(double t) {

        IcrfFundArgValues values = new IcrfFundArgValues();
        // Each angle is the sum of three parts: a polynomial that becomes degrees after
        // multiplying by t and dividing by 3600, a whole-revolution term, and a constant in
        // degrees.
        values.l = ((-0.0002447 * t + 0.051635) * t + 31.8792) * t + 715923.2178;
        values.l = t * values.l / 3600;
        // Only the fractional part of n * t revolutions is added, so whole turns are dropped; for
        // t = 0.5, 1325 * 0.5 = 662.5 leaves 0.5, which adds 180 degrees.
        values.l += 360 * (1325.0 * t % 1.0);
        values.l += 134.96340251;
        values.lp = ((-1.149e-5 * t + 0.000136) * t - 0.5532) * t + 1292581.0481;
        values.lp = t * values.lp / 3600;
        values.lp += 360 * (99.0 * t % 1.0);
        values.lp += 357.52910918;
        values.F = ((4.17e-6 * t - 0.001037) * t - 12.7512) * t + 295262.8478;
        values.F = t * values.F / 3600;
        values.F += 360 * (1342.0 * t % 1.0);
        values.F += 93.27209062;
        values.D = ((-3.169e-5 * t + 0.006593) * t - 6.3706) * t + 1105601.209;
        values.D = t * values.D / 3600;
        values.D += 360 * (1236.0 * t % 1.0);
        values.D += 297.85019547;
        values.Om = ((-5.939e-5 * t + 0.007702) * t + 7.4722) * t - 482890.5431;
        values.Om = t * values.Om / 3600;
        // Java's remainder keeps the sign of the dividend, so for t = 0.1 this term is 360 * -0.5
        // = -180 degrees.
        values.Om += 360 * (-5.0 * t % 1.0);
        values.Om += 125.04455501;
        values.l = makeRad(values.l);
        values.lp = makeRad(values.lp);
        values.F = makeRad(values.F);
        values.D = makeRad(values.D);
        values.Om = makeRad(values.Om);
        return values;
    }

    private static double makeRad(double degrees) {
        // The remainder is taken before conversion and keeps its sign, so the result lies strictly
        // between -2π and 2π rather than in [0, 2π).
        return degrees % 360 * ((Math.PI / 180));
    }
}
