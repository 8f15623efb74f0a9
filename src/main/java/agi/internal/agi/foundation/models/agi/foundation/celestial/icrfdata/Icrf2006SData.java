/*
 * Evaluates a series in t: a degree-five polynomial from s_polyTable plus the caller's doubleX,
 * added to a second polynomial whose coefficient for each power of t is a sum of sine and cosine
 * terms. Each term's angle is an integer combination of the values in args. compute first calls
 * computeSumTable, which groups the 66 terms into one value per power of t using the counts in
 * s_jTable. It then folds both coefficient lists with Horner's rule. s_coef and s_fundArgs are
 * parallel arrays indexed by the same term number, and no state is kept between calls.
 */
package agi.internal.agi.foundation.models.agi.foundation.celestial.icrfdata;

import agi.foundation.compatibility.annotations.Internal;

/// <internalOnly/>
@Internal
public final class Icrf2006SData
{
    private Icrf2006SData()
    {
    }

    /**
     * Works for any t; at t = 0 the result reduces to s_polyTable[0] + doubleX + sum[0]. The
     * values in args reach Math.sin and Math.cos through integer-weighted sums, so they are taken
     * as radians.
     */
    public static double compute(double t, IcrfFundArgValues args, double doubleX)
    {
        // The trigonometric coefficients depend only on args and not on t, so they are built once
        // before either Horner pass.
        double[] sum = computeSumTable(args);
        double poly = 0.0;
        //Polynomial term.
        int length = s_polyTable.length;
        // Horner's rule from the highest coefficient down gives c0 + c1 t + ... + c5 t^5 with one
        // multiply and add per step. An empty table leaves poly at 0, and a one-entry table is
        // used as a constant.
        if (length > 1)
        {
            poly = s_polyTable[length - 1];
            // For t = 2 the steps give c5, then 2c5 + c4, and so on until c0 + 2c1 + 4c2 + 8c3 +
            // 16c4 + 32c5.
            for (int i = length - 2; i > -1; i--)
            {
                poly = (poly * t) + s_polyTable[i];
            }
        }
        else if (length == 1)
            poly = s_polyTable[0];
        // doubleX is added after the loop, so it is never multiplied by a power of t.
        poly += doubleX;

        //Periodic terms.
        length = s_jTable.length;
        double periodic = 0.0;
        // The same Horner scheme runs over the block sums: periodic = sum[0] + sum[1] t + sum[2]
        // t^2 + sum[3] t^3 + sum[4] t^4.
        if (length > 1)
        {
            periodic = sum[length - 1];
            for (int i = length - 2; i > -1; i--)
            {
                periodic = (periodic * t) + sum[i];
            }
        }
        else if (length == 1)
            periodic = sum[0];
        return poly + periodic;
    }

    /**
     * Allocates a fresh array on each call. Entry i holds the sum of Sine sin(phase) + Cosine
     * cos(phase) over the terms of block i, where phase is the dot product of a term's integer
     * multipliers with the matching values in args.
     */
    private static double[] computeSumTable(IcrfFundArgValues args)
    {
        TrigCoeff term;
        IcrfFundArgs nodeMultipliers;
        double phase;
        // j is the index of the last term of the previous block; starting at -1 makes the first
        // block begin at term 0.
        int j = -1;
        int length = s_jTable.length;
        double[] sum = new double[length];
        for (int i = 0; i < length; i++)
        {
            sum[i] = 0.0;
            // Walks each block backwards from j + count down to j + 1. With counts 33, 3, 25, 4,
            // 1, block 0 covers terms 0 to 32, block 1 terms 33 to 35, and block 4 only term 65.
            for (int k = j + (int)(s_jTable[i]); k > j; k--)
            {
                // s_fundArgs[k] and s_coef[k] describe the same term, so the two arrays must stay
                // aligned entry by entry.
                nodeMultipliers = s_fundArgs[k];
                phase = 0.0;
                // Zero multipliers are skipped. For finite args this gives the same phase, and it
                // keeps a NaN or infinite argument out of terms whose multiplier for it is zero.
                if (nodeMultipliers.luniSolar.getl() != 0)
                    phase += (nodeMultipliers.luniSolar.getl() * args.l);
                if (nodeMultipliers.luniSolar.getlp() != 0)
                    phase += (nodeMultipliers.luniSolar.getlp() * args.lp);
                if (nodeMultipliers.luniSolar.getF() != 0)
                    phase += (nodeMultipliers.luniSolar.getF() * args.F);
                if (nodeMultipliers.luniSolar.getD() != 0)
                    phase += (nodeMultipliers.luniSolar.getD() * args.D);
                if (nodeMultipliers.luniSolar.getOm() != 0)
                    phase += (nodeMultipliers.luniSolar.getOm() * args.Om);

                // The nine planetary multipliers are added the same way after the five luni-solar
                // ones.
                if (nodeMultipliers.planetary.L_Me != 0)
                    phase += (nodeMultipliers.planetary.L_Me * args.L_Me);
                if (nodeMultipliers.planetary.L_Ve != 0)
                    phase += (nodeMultipliers.planetary.L_Ve * args.L_Ve);
                if (nodeMultipliers.planetary.L_E != 0)
                    phase += (nodeMultipliers.planetary.L_E * args.L_E);
                if (nodeMultipliers.planetary.L_Ma != 0)
                    phase += (nodeMultipliers.planetary.L_Ma * args.L_Ma);
                if (nodeMultipliers.planetary.L_J != 0)
                    phase += (nodeMultipliers.planetary.L_J * args.L_J);
                if (nodeMultipliers.planetary.L_Sa != 0)
                    phase += (nodeMultipliers.planetary.L_Sa * args.L_Sa);
                if (nodeMultipliers.planetary.L_U != 0)
                    phase += (nodeMultipliers.planetary.L_U * args.L_U);
                if (nodeMultipliers.planetary.L_Ne != 0)
                    phase += (nodeMultipliers.planetary.L_Ne * args.L_Ne);
                if (nodeMultipliers.planetary.p_A != 0)
                    phase += (nodeMultipliers.planetary.p_A * args.p_A);
                term = s_coef[k].clone();
                // Both amplitudes were already scaled when the TrigCoeff table was built.
                sum[i] += (term.Sine * Math.sin(phase)) + (term.Cosine * Math.cos(phase));
            }
            // Advancing j by the block's count starts the next block right after this one. Counts
            // summing past 66 would index past the term arrays and throw
            // ArrayIndexOutOfBoundsException, and a count of zero leaves sum[i] at 0.
            j += (int)s_jTable[i];
        }
        return sum;
    }

    /**
     * Term counts per power of t: 33 terms multiply t^0, 3 multiply t^1, 25 t^2, 4 t^3 and 1 t^4.
     * They total 66, the length of both s_coef and s_fundArgs, and block order fixes which power
     * each stretch of those arrays applies to.
     */
    private static long[] s_jTable = new long[]
    {
            33L,
            3L,
            25L,
            4L,
            1L
    };

    /**
     * Coefficients c0 to c5 in ascending powers of t; the Horner loop reads the last entry as the
     * highest power.
     */
    private static double[] s_polyTable = new double[]
    {
            4.557248602429638e-10,
            1.846485626557834e-08,
            -5.947694239851788e-10,
            -3.5184921422348384e-07,
            1.3565086797444816e-10,
            7.572789698930952e-11
    };

    /**
     * One amplitude pair per term in block order. Each constructor call multiplies its two
     * literals by the TrigCoeff scale factor, so the stored values are far smaller than written.
     */
    private static TrigCoeff[] s_coef = new TrigCoeff[]
    {
        new TrigCoeff(-2640.73, 0.39),
        new TrigCoeff(-63.53, 0.02),
        new TrigCoeff(-11.75, -0.01),
        new TrigCoeff(-11.21, -0.01),
        new TrigCoeff(4.57, 0.00),
        new TrigCoeff(-2.02, 0.00),
        new TrigCoeff(-1.98, 0.00),
        new TrigCoeff(1.72, 0.00),
        new TrigCoeff(1.41, 0.01),
        new TrigCoeff(1.26, 0.01),
        new TrigCoeff(0.63, 0.00),
        new TrigCoeff(0.63, 0.00),
        new TrigCoeff(-0.46, 0.00),
        new TrigCoeff(-0.45, 0.00),
        new TrigCoeff(-0.36, 0.00),
        new TrigCoeff(0.24, 0.12),
        new TrigCoeff(-0.32, 0.00),
        new TrigCoeff(-0.28, 0.00),
        new TrigCoeff(-0.27, 0.00),
        new TrigCoeff(-0.26, 0.00),
        new TrigCoeff(0.21, 0.00),
        new TrigCoeff(-0.19, 0.00),
        new TrigCoeff(-0.18, 0.00),
        new TrigCoeff(0.10, -0.05),
        new TrigCoeff(-0.15, 0.00),
        new TrigCoeff(0.14, 0.00),
        new TrigCoeff(0.14, 0.00),
        new TrigCoeff(-0.14, 0.00),
        new TrigCoeff(-0.14, 0.00),
        new TrigCoeff(-0.13, 0.00),
        new TrigCoeff(0.11, 0.00),
        new TrigCoeff(-0.11, 0.00),
        new TrigCoeff(-0.11, 0.00),
        new TrigCoeff(-0.07, 3.57),
        new TrigCoeff(1.73, -0.03),
        new TrigCoeff(0.00, 0.48),
        new TrigCoeff(743.52, -0.17),
        new TrigCoeff(56.91, 0.06),
        new TrigCoeff(9.84, -0.01),
        new TrigCoeff(-8.85, 0.01),
        new TrigCoeff(-6.38, -0.05),
        new TrigCoeff(-3.07, 0.00),
        new TrigCoeff(2.23, 0.00),
        new TrigCoeff(1.67, 0.00),
        new TrigCoeff(1.30, 0.00),
        new TrigCoeff(0.93, 0.00),
        new TrigCoeff(0.68, 0.00),
        new TrigCoeff(-0.55, 0.00),
        new TrigCoeff(0.53, 0.00),
        new TrigCoeff(-0.27, 0.00),
        new TrigCoeff(-0.27, 0.00),
        new TrigCoeff(-0.26, 0.00),
        new TrigCoeff(-0.25, 0.00),
        new TrigCoeff(0.22, 0.00),
        new TrigCoeff(-0.21, 0.00),
        new TrigCoeff(0.20, 0.00),
        new TrigCoeff(0.17, 0.00),
        new TrigCoeff(0.13, 0.00),
        new TrigCoeff(-0.13, 0.00),
        new TrigCoeff(-0.12, 0.00),
        new TrigCoeff(-0.11, 0.00),
        new TrigCoeff(0.30, -23.42),
        new TrigCoeff(-0.03, -1.46),
        new TrigCoeff(-0.01, -0.25),
        new TrigCoeff(0.00, 0.23),
        new TrigCoeff(-0.26, -0.01)
    };

    /**
     * Fourteen integer multipliers per entry, for the term with the same index in s_coef. Some
     * combinations recur in different blocks, such as the identical entries 0 and 34, which apply
     * to t^0 and t^1, so they must not be merged.
     */
    private static IcrfFundArgs[] s_fundArgs = new IcrfFundArgs[]
    {
        new IcrfFundArgs(0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0),
        new IcrfFundArgs(0, 0, 0, 0, 2, 0, 0, 0, 0, 0, 0, 0, 0, 0),
        new IcrfFundArgs(0, 0, 2, -2, 3, 0, 0, 0, 0, 0, 0, 0, 0, 0),
        new IcrfFundArgs(0, 0, 2, -2, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0),
        new IcrfFundArgs(0, 0, 2, -2, 2, 0, 0, 0, 0, 0, 0, 0, 0, 0),
        new IcrfFundArgs(0, 0, 2, 0, 3, 0, 0, 0, 0, 0, 0, 0, 0, 0),
        new IcrfFundArgs(0, 0, 2, 0, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0),
        new IcrfFundArgs(0, 0, 0, 0, 3, 0, 0, 0, 0, 0, 0, 0, 0, 0),
        new IcrfFundArgs(0, 1, 0, 0, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0),
        new IcrfFundArgs(0, 1, 0, 0, -1, 0, 0, 0, 0, 0, 0, 0, 0, 0),
        new IcrfFundArgs(1, 0, 0, 0, -1, 0, 0, 0, 0, 0, 0, 0, 0, 0),
        new IcrfFundArgs(1, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0),
        new IcrfFundArgs(0, 1, 2, -2, 3, 0, 0, 0, 0, 0, 0, 0, 0, 0),
        new IcrfFundArgs(0, 1, 2, -2, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0),
        new IcrfFundArgs(0, 0, 4, -4, 4, 0, 0, 0, 0, 0, 0, 0, 0, 0),
        new IcrfFundArgs(0, 0, 1, -1, 1, 0, -8, 12, 0, 0, 0, 0, 0, 0),
        new IcrfFundArgs(0, 0, 2, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0),
        new IcrfFundArgs(0, 0, 2, 0, 2, 0, 0, 0, 0, 0, 0, 0, 0, 0),
        new IcrfFundArgs(1, 0, 2, 0, 3, 0, 0, 0, 0, 0, 0, 0, 0, 0),
        new IcrfFundArgs(1, 0, 2, 0, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0),
        new IcrfFundArgs(0, 0, 2, -2, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0),
        new IcrfFundArgs(0, 1, -2, 2, -3, 0, 0, 0, 0, 0, 0, 0, 0, 0),
        new IcrfFundArgs(0, 1, -2, 2, -1, 0, 0, 0, 0, 0, 0, 0, 0, 0),
        new IcrfFundArgs(0, 0, 0, 0, 0, 0, 8, -13, 0, 0, 0, 0, 0, -1),
        new IcrfFundArgs(0, 0, 0, 2, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0),
        new IcrfFundArgs(2, 0, -2, 0, -1, 0, 0, 0, 0, 0, 0, 0, 0, 0),
        new IcrfFundArgs(0, 1, 2, -2, 2, 0, 0, 0, 0, 0, 0, 0, 0, 0),
        new IcrfFundArgs(1, 0, 0, -2, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0),
        new IcrfFundArgs(1, 0, 0, -2, -1, 0, 0, 0, 0, 0, 0, 0, 0, 0),
        new IcrfFundArgs(0, 0, 4, -2, 4, 0, 0, 0, 0, 0, 0, 0, 0, 0),
        new IcrfFundArgs(0, 0, 2, -2, 4, 0, 0, 0, 0, 0, 0, 0, 0, 0),
        new IcrfFundArgs(1, 0, -2, 0, -3, 0, 0, 0, 0, 0, 0, 0, 0, 0),
        new IcrfFundArgs(1, 0, -2, 0, -1, 0, 0, 0, 0, 0, 0, 0, 0, 0),
        new IcrfFundArgs(0, 0, 0, 0, 2, 0, 0, 0, 0, 0, 0, 0, 0, 0),
        new IcrfFundArgs(0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0),
        new IcrfFundArgs(0, 0, 2, -2, 3, 0, 0, 0, 0, 0, 0, 0, 0, 0),
        new IcrfFundArgs(0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0),
        new IcrfFundArgs(0, 0, 2, -2, 2, 0, 0, 0, 0, 0, 0, 0, 0, 0),
        new IcrfFundArgs(0, 0, 2, 0, 2, 0, 0, 0, 0, 0, 0, 0, 0, 0),
        new IcrfFundArgs(0, 0, 0, 0, 2, 0, 0, 0, 0, 0, 0, 0, 0, 0),
        new IcrfFundArgs(0, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0),
        new IcrfFundArgs(1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0),
        new IcrfFundArgs(0, 1, 2, -2, 2, 0, 0, 0, 0, 0, 0, 0, 0, 0),
        new IcrfFundArgs(0, 0, 2, 0, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0),
        new IcrfFundArgs(1, 0, 2, 0, 2, 0, 0, 0, 0, 0, 0, 0, 0, 0),
        new IcrfFundArgs(0, 1, -2, 2, -2, 0, 0, 0, 0, 0, 0, 0, 0, 0),
        new IcrfFundArgs(1, 0, 0, -2, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0),
        new IcrfFundArgs(0, 0, 2, -2, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0),
        new IcrfFundArgs(1, 0, -2, 0, -2, 0, 0, 0, 0, 0, 0, 0, 0, 0),
        new IcrfFundArgs(0, 0, 0, 2, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0),
        new IcrfFundArgs(1, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0),
        new IcrfFundArgs(1, 0, -2, -2, -2, 0, 0, 0, 0, 0, 0, 0, 0, 0),
        new IcrfFundArgs(1, 0, 0, 0, -1, 0, 0, 0, 0, 0, 0, 0, 0, 0),
        new IcrfFundArgs(1, 0, 2, 0, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0),
        new IcrfFundArgs(2, 0, 0, -2, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0),
        new IcrfFundArgs(2, 0, -2, 0, -1, 0, 0, 0, 0, 0, 0, 0, 0, 0),
        new IcrfFundArgs(0, 0, 2, 2, 2, 0, 0, 0, 0, 0, 0, 0, 0, 0),
        new IcrfFundArgs(2, 0, 2, 0, 2, 0, 0, 0, 0, 0, 0, 0, 0, 0),
        new IcrfFundArgs(2, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0),
        new IcrfFundArgs(1, 0, 2, -2, 2, 0, 0, 0, 0, 0, 0, 0, 0, 0),
        new IcrfFundArgs(0, 0, 2, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0),
        new IcrfFundArgs(0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0),
        new IcrfFundArgs(0, 0, 2, -2, 2, 0, 0, 0, 0, 0, 0, 0, 0, 0),
        new IcrfFundArgs(0, 0, 2, 0, 2, 0, 0, 0, 0, 0, 0, 0, 0, 0),
        new IcrfFundArgs(0, 0, 0, 0, 2, 0, 0, 0, 0, 0, 0, 0, 0, 0),
        new IcrfFundArgs(0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0)
    };
}
