/*
 * Supplies the adaptive integrator with one thirteen-stage step. The step returns both the
 * propagated solution and a per-variable error estimate. Stage s evaluates the derivatives at x +
 * s_c[s]·h and at y plus h times the s_a[s]-weighted sum of the earlier stages. The result weights
 * all stages with s_b8. The error keeps only the stages in which the two embedded solutions
 * differ. The stage workspace is kept between steps and resized when the number of dependent
 * variables changes.
 */
package agi.foundation.numericalmethods;

import agi.foundation.infrastructure.CopyContext;
import agi.foundation.numericalmethods.advanced.AdaptiveNumericalIntegrator;
import agi.foundation.numericalmethods.advanced.DependentVariableDerivatives;

import javax.annotation.Nonnull;

/**
 * The Runge-Kutta-Fehlberg 7(8) integrator (Fehlberg, NASA TR R-287, 1968): thirteen stages give
 * an eighth-order solution, which is propagated, and a seventh-order one; their difference
 * controls the step size.
 */
public final class RungeKuttaFehlberg78Integrator extends AdaptiveNumericalIntegrator
{
    /**
     * Initializes a new instance without a system of equations.
     */
    public RungeKuttaFehlberg78Integrator()
    {
    }

    /**
     * Initializes a new instance that integrates the given system of equations.
     * @param system The system of differential equations.
     */
    public RungeKuttaFehlberg78Integrator(DependentVariableDerivatives system)
    {
        super(system);
    }

    private RungeKuttaFehlberg78Integrator(@Nonnull RungeKuttaFehlberg78Integrator existingInstance, @Nonnull CopyContext context)
    {
        super(existingInstance, context);
    }

    @Override
    public Object clone(CopyContext context)
    {
        return new RungeKuttaFehlberg78Integrator(this, context);
    }

    @Override
    protected boolean checkForSameDefinition(AdaptiveNumericalIntegrator other)
    {
        return other instanceof RungeKuttaFehlberg78Integrator;
    }

    @Override
    protected int getErrorOrder()
    {
        // Reports the order of the error estimate to the adaptive base class.
        return 7;
    }

    @Override
    protected void computeStep(double x, double[] y, double h, double[] result, double[] error)
    {
        int n = y.length;
        // All thirteen stage rows and m_temp are allocated together, so the length of the first
        // row stands for all of them.
        if (m_k == null || m_k[0].length != n)
        {
            m_k = new double[13][n];
            m_temp = new double[n];
        }
        computeDerivatives(x, y, m_k[0]);
        // Stage s reads only stages 0 to s-1. Row s_a[s] has exactly s entries, so a[j] stays in
        // bounds. Zero coefficients are skipped to save multiplications.
        for (int s = 1; s < 13; s++)
        {
            double[] a = s_a[s];
            for (int i = 0; i < n; i++)
            {
                double sum = 0.0;
                for (int j = 0; j < s; j++)
                {
                    if (a[j] != 0.0)
                    {
                        sum += a[j] * m_k[j][i];
                    }
                }
                m_temp[i] = y[i] + h * sum;
            }
            // s_c[11] is 0, so stage 11 is evaluated at the start of the step, even though it
            // comes late in the sequence.
            computeDerivatives(x + s_c[s] * h, m_temp, m_k[s]);
        }
        for (int i = 0; i < n; i++)
        {
            double sum = 0.0;
            for (int s = 0; s < 13; s++)
            {
                // s_b8 is zero for stages 0 to 4 and 10, so those stages feed only later stages
                // and the error.
                if (s_b8[s] != 0.0)
                {
                    sum += s_b8[s] * m_k[s][i];
                }
            }
            result[i] = y[i] + h * sum;
            // The error is signed. It depends only on stages 0, 10, 11 and 12, each weighted by
            // h·41/840, and it is zero when k0 + k10 equals k11 + k12.
            error[i] = h * 41.0 / 840.0 * (m_k[0][i] + m_k[10][i] - m_k[11][i] - m_k[12][i]);
        }
    }

    /**
     * Node fraction of the step for each stage. Stages 10 and 12 reach the end of the step.
     */
    private static final double[] s_c = {
        0.0, 2.0 / 27.0, 1.0 / 9.0, 1.0 / 6.0, 5.0 / 12.0, 1.0 / 2.0, 5.0 / 6.0, 1.0 / 6.0, 2.0 / 3.0, 1.0 / 3.0, 1.0, 0.0, 1.0
    };

    /**
     * Lower-triangular coefficients. Row s weights stages 0 to s-1, and row 0 is empty because the
     * first stage uses y itself.
     */
    private static final double[][] s_a = {
        {},
        { 2.0 / 27.0 },
        { 1.0 / 36.0, 1.0 / 12.0 },
        { 1.0 / 24.0, 0.0, 1.0 / 8.0 },
        { 5.0 / 12.0, 0.0, -25.0 / 16.0, 25.0 / 16.0 },
        { 1.0 / 20.0, 0.0, 0.0, 1.0 / 4.0, 1.0 / 5.0 },
        { -25.0 / 108.0, 0.0, 0.0, 125.0 / 108.0, -65.0 / 27.0, 125.0 / 54.0 },
        { 31.0 / 300.0, 0.0, 0.0, 0.0, 61.0 / 225.0, -2.0 / 9.0, 13.0 / 900.0 },
        { 2.0, 0.0, 0.0, -53.0 / 6.0, 704.0 / 45.0, -107.0 / 9.0, 67.0 / 90.0, 3.0 },
        { -91.0 / 108.0, 0.0, 0.0, 23.0 / 108.0, -976.0 / 135.0, 311.0 / 54.0, -19.0 / 60.0, 17.0 / 6.0, -1.0 / 12.0 },
        { 2383.0 / 4100.0, 0.0, 0.0, -341.0 / 164.0, 4496.0 / 1025.0, -301.0 / 82.0, 2133.0 / 4100.0, 45.0 / 82.0, 45.0 / 164.0, 18.0 / 41.0 },
        { 3.0 / 205.0, 0.0, 0.0, 0.0, 0.0, -6.0 / 41.0, -3.0 / 205.0, -3.0 / 41.0, 3.0 / 41.0, 6.0 / 41.0, 0.0 },
        { -1777.0 / 4100.0, 0.0, 0.0, -341.0 / 164.0, 4496.0 / 1025.0, -289.0 / 82.0, 2193.0 / 4100.0, 51.0 / 82.0, 33.0 / 164.0, 12.0 / 41.0, 0.0, 1.0 }
    };

    /**
     * Weights of the eighth-order solution. They sum to one: 272 + 432 + 54 + 82 = 840 parts of
     * 840.
     */
    private static final double[] s_b8 = {
        0.0, 0.0, 0.0, 0.0, 0.0, 34.0 / 105.0, 9.0 / 35.0, 9.0 / 35.0, 9.0 / 280.0, 9.0 / 280.0, 0.0, 41.0 / 840.0, 41.0 / 840.0
    };

    /**
     * Stage derivatives, one row per stage, reused across steps.
     */
    private double[][] m_k;
    private double[] m_temp;
}
