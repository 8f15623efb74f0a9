/*
 * Computes X, Y and s directly from series for a given date. The date is converted to TT and
 * expressed in Julian centuries since J2000. The lunisolar and planetary nutation series give the
 * nutation in longitude and obliquity, which is scaled and then added to the IAU 2006
 * Fukushima-Williams precession angles. The four angles build a rotation matrix whose third row
 * supplies X and Y, and s comes from its own series less XY/2. Single-element arrays act as output
 * parameters: each callee writes element 0 and the caller reads it back.
 */
package agi.internal.agi.foundation.models.agi.foundation.celestial;

import agi.foundation.compatibility.annotations.Internal;
import agi.foundation.coordinates.AxisIndicator;
import agi.foundation.coordinates.ElementaryRotation;
import agi.foundation.coordinates.Matrix3By3;
import agi.foundation.time.JulianDate;
import agi.foundation.time.TimeConstants;
import agi.foundation.time.TimeStandard;
import agi.internal.agi.foundation.models.agi.foundation.celestial.icrfdata.Iau2000aLuniSolarNutationData;
import agi.internal.agi.foundation.models.agi.foundation.celestial.icrfdata.Iau2000aPlanetaryNutationData;
import agi.internal.agi.foundation.models.agi.foundation.celestial.icrfdata.Icrf2006SData;
import agi.internal.agi.foundation.models.agi.foundation.celestial.icrfdata.IcrfFundArgValues;

/**
 * Computes the CIP coordinates X, Y and the CIO locator s from the IAU 2006/2000A precession/nutation models.
 */
@Internal
public final class IcrfXYSDataFromDeltaEpsilonPsi
{
    private IcrfXYSDataFromDeltaEpsilonPsi()
    {
    }

    public static double[] computeXYS(JulianDate date)
    {
        TimeStandard tt = TimeStandard.getTerrestrialTime();

        JulianDate dtt = date.toTimeStandard(tt);

        // t is Julian centuries of TT since J2000; for example, 3652.5 days after J2000 gives t =
        // 3652.5 / 36525 = 0.1.
        double t = dtt.subtract(TimeConstants.J2000).getTotalDays() / 36525.0;
        double dpsi = 0;
        double deps = 0;

        double[] dpsiWork = null;
        double[] depsWork = null;
        // The zero starting values only seed the work arrays; the series overwrites both elements.
        computePsiEps(t, (dpsiWork = new double[] { dpsi }), (depsWork = new double[] { deps }));
        deps = (depsWork)[0];
        dpsi = (dpsiWork)[0];

        return computeXYSFromPsiEps(t, dpsi, deps);
    }

    private static double[] computeXYSFromPsiEps(double tt, double dpsi, double deps)
    {
        double x = 0, y = 0, s = 0, e = 0;

        double gamb = 0, phib = 0, psib = 0, epsa = 0;
        double[] gambWork = null, phibWork = null, psibWork = null, epsaWork = null;
        precession_IAU2006(tt, (gambWork = new double[] { gamb }), (phibWork = new double[] { phib }),
                           (psibWork = new double[] { psib }), (epsaWork = new double[] { epsa }));
        epsa = (epsaWork)[0];
        psib = (psibWork)[0];
        phib = (phibWork)[0];
        gamb = (gambWork)[0];

        // Nutation is folded in by adding it directly to the precession angles, so the series
        // output must be in radians like the output of precession_IAU2006.
        Matrix3By3 rmatfw = fWMtx(gamb, phib, psib + dpsi, epsa + deps);

        // X and Y are elements (2,0) and (2,1), the first two entries of the matrix's third row.
        x = rmatfw.get(2, 0);
        y = rmatfw.get(2, 1);

        // s is the series value minus XY/2; with X = 1e-3 and Y = 2e-4, for example, the
        // correction is -1e-7 rad.
        s = Icrf2006SData.compute(tt, IersTechnicalNote32.fundamentalArguments(tt, false), 0.0) - 0.5 * x * y;

        return new double[] { x, y, s };
    }

    /**
     * Builds R1(-epsa)·R3(-psib)·R1(phib)·R3(gamb). Each new factor multiplies on the left, so
     * gamb's rotation is the rightmost factor and the others follow it in that order.
     */
    private static Matrix3By3 fWMtx(double gamb, double phib, double psib, double epsa)
    {
        Matrix3By3 mRZgamb = new Matrix3By3(new ElementaryRotation(AxisIndicator.THIRD, gamb));
        Matrix3By3 mRXphib_mRZgamb = new Matrix3By3(new ElementaryRotation(AxisIndicator.FIRST, phib)).multiply(mRZgamb);
        Matrix3By3 mRZpsib_mRXphib_mRZgamb = new Matrix3By3(new ElementaryRotation(AxisIndicator.THIRD, -psib)).multiply(mRXphib_mRZgamb);
        return new Matrix3By3(new ElementaryRotation(AxisIndicator.FIRST, -epsa)).multiply(mRZpsib_mRXphib_mRZgamb);
    }

    /**
     * Computes the IAU 2006 Fukushima-Williams precession angles, in radians.
     */
    private static void precession_IAU2006(double t, double[] gamb, double[] phib, double[] psib, double[] epsa)
    {
        // 4.84813681109536e-06 is π/648000, the number of radians in one arcsecond. Each
        // polynomial is in Horner form in arcseconds, so at t = 0 only the constant terms remain;
        // for example, epsa = 84381.406″, about 0.40909 rad.
        double arcSecToRad = 4.84813681109536e-06;

        gamb[0] = (-0.052928 + (10.556378 + (0.4932044 + (-0.00031238 + (-0.000002788 + 0.0000000260 * t) * t) * t) * t) * t) * arcSecToRad;
        phib[0] = (84381.412819 + (-46.811016 + (0.0511268 + (0.00053289 + (-0.00000044 + -0.0000000176 * t) * t) * t) * t) * t) * arcSecToRad;
        psib[0] = (-0.041775 + (5038.481484 + (1.5584175 + (-0.00018522 + (-0.000026452 + -0.0000000148 * t) * t) * t) * t) * t) * arcSecToRad;
        epsa[0] = (84381.406 + (-46.836769 + (-0.0001831 + (0.0020034 + (-0.000000576 + -0.0000000434 * t) * t) * t) * t) * t) * arcSecToRad;
    }

    private static void computePsiEps(double t, double[] delpsi, double[] deleps)
    {
        mHB2000_PsiEpsSeries(t, delpsi, deleps);

        // Leps scales both nutation components linearly in t. At t = 1 the obliquity factor is 1 −
        // 2.7774e-6 = 0.9999972226 and the longitude factor is 1 + 4.697e-7 − 2.7774e-6 =
        // 0.9999976923.
        double Leps = -2.7774e-6 * t;

        delpsi[0] *= 1.0 + (4.697e-7 + Leps);
        deleps[0] *= 1.0 + Leps;
    }

    private static void mHB2000_PsiEpsSeries(double t, double[] dpsi, double[] deps)
    {
        // The two series take different argument sets: the lunisolar one uses polynomial arguments
        // in arcseconds, and the planetary one uses linear arguments in radians that include the
        // planetary longitudes.
        IcrfFundArgValues fundArgValuesLS = mHB2000_LS_FundamentalArguments(t);
        IcrfFundArgValues fundArgValuesPL = mHB2000_PL_FundamentalArguments(t);

        // Outputs are reset before the series run, though both are assigned again from the sums at
        // the end.
        deps[0] = dpsi[0] = 0;

        double dpsiLS = 0, depsLS = 0, dpsiPL = 0, depsPL = 0;

        double[] dpsiLSWork = null, depsLSWork = null;
        Iau2000aLuniSolarNutationData.compute(t, false, fundArgValuesLS, (dpsiLSWork = new double[] { dpsiLS }), (depsLSWork = new double[] { depsLS }));
        depsLS = (depsLSWork)[0];
        dpsiLS = (dpsiLSWork)[0];

        double[] dpsiPLWork = null, depsPLWork = null;
        Iau2000aPlanetaryNutationData.compute(fundArgValuesPL, (dpsiPLWork = new double[] { dpsiPL }), (depsPLWork = new double[] { depsPL }));
        depsPL = (depsPLWork)[0];
        dpsiPL = (dpsiPLWork)[0];

        // The final nutation is the plain sum of the lunisolar and planetary contributions.
        dpsi[0] = dpsiLS + dpsiPL;
        deps[0] = depsLS + depsPL;
    }

    private static IcrfFundArgValues mHB2000_LS_FundamentalArguments(double t)
    {
        IcrfFundArgValues fundArgValues = new IcrfFundArgValues();
        // 1296000 arcseconds make one full turn. Java's % keeps the dividend's sign, so negative
        // values stay negative; for example, Om at t = 1 is about −6512722.7″ and reduces to about
        // −32722.7″.
        final double s_arcSecsPerCycle = 60.0*60.0*360.0;
        fundArgValues.l = (485868.249036 + (1717915923.2178 + (31.8792 + (0.051635 + -0.00024470 * t) * t) * t) * t) % s_arcSecsPerCycle;
        fundArgValues.lp = (1287104.79305 + (129596581.0481 + (-0.5532 + (0.000136 + -0.00001149 * t) * t) * t) * t) % s_arcSecsPerCycle;
        fundArgValues.F = (335779.526232 + (1739527262.8478 + (-12.7512 + (-0.001037 + 0.00000417 * t) * t) * t) * t) % s_arcSecsPerCycle;
        fundArgValues.D = (1072260.70369 + (1602961601.2090 + (-6.3706 + (0.006593 + -0.00003169 * t) * t) * t) * t) % s_arcSecsPerCycle;
        fundArgValues.Om = (450160.398036 + (-6962890.5431 + (7.4722 + (0.007702 + -0.00005939 * t) * t) * t) * t) % s_arcSecsPerCycle;

        // The reduced arcsecond values are converted to radians with π/648000.
        fundArgValues.l = fundArgValues.l * 4.84813681109536e-06;
        fundArgValues.lp = fundArgValues.lp * 4.84813681109536e-06;
        fundArgValues.F = fundArgValues.F * 4.84813681109536e-06;
        fundArgValues.D = fundArgValues.D * 4.84813681109536e-06;
        fundArgValues.Om = fundArgValues.Om * 4.84813681109536e-06;

        return fundArgValues;
    }

    private static IcrfFundArgValues mHB2000_PL_FundamentalArguments(double t)
    {
        IcrfFundArgValues fundArgValues = new IcrfFundArgValues();
        // These arguments are already in radians and are reduced modulo 2π, with the same sign
        // rule for %.
        fundArgValues.l = (2.35555598 + 8328.6914269554 * t) % (2 * Math.PI);
        fundArgValues.lp = (6.24006013 + 628.301955 * t) % (2 * Math.PI);
        fundArgValues.F = (1.627905234 + 8433.466158131 * t) % (2 * Math.PI);
        fundArgValues.D = (5.198466741 + 7771.3771468121 * t) % (2 * Math.PI);
        fundArgValues.Om = (2.1824392 - 33.757045 * t) % (2 * Math.PI);
        fundArgValues.L_Me = (4.402608842 + 2608.7903141574 * t) % (2 * Math.PI);
        fundArgValues.L_Ve = (3.176146697 + 1021.3285546211 * t) % (2 * Math.PI);
        fundArgValues.L_E = (1.753470314 + 628.3075849991 * t) % (2 * Math.PI);
        fundArgValues.L_Ma = (6.203480913 + 334.06124267 * t) % (2 * Math.PI);
        fundArgValues.L_J = (0.599546497 + 52.9690962641 * t) % (2 * Math.PI);
        fundArgValues.L_Sa = (0.874016757 + 21.329910496 * t) % (2 * Math.PI);
        fundArgValues.L_U = (5.481293872 + 7.4781598567 * t) % (2 * Math.PI);
        fundArgValues.L_Ne = (5.321159 + 3.8127774 * t) % (2 * Math.PI);
        // p_A is the only polynomial here that is not reduced, so it grows with t instead of
        // wrapping.
        fundArgValues.p_A = (0.02438175 + 0.00000538691 * t) * t;
        return fundArgValues;
    }
}
