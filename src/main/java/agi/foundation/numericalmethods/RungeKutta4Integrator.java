/*
 * Implements the classical fourth-order Runge-Kutta step with no step-size control, plugging into
 * the base integrator through computeStep. Each step makes four calls to computeDerivatives, at
 * the start, twice at the midpoint and at the end, and writes a weighted average of their slopes
 * into the result array. Scratch arrays are kept between steps.
 */
package agi.foundation.numericalmethods;

import agi.foundation.infrastructure.CopyContext;
import agi.foundation.numericalmethods.advanced.DependentVariableDerivatives;

import javax.annotation.Nonnull;

/**
 * The classical fourth-order Runge-Kutta integrator with a fixed step size.
 */
public final class RungeKutta4Integrator extends NumericalIntegrator
{
    /**
     * Initializes a new instance without a system of equations.
     */
    public RungeKutta4Integrator()
    {
    }

    /**
     * Initializes a new instance that integrates the given system of equations.
     * @param system The system of differential equations.
     */
    public RungeKutta4Integrator(DependentVariableDerivatives system)
    {
        super(system);
    }

    private RungeKutta4Integrator(@Nonnull RungeKutta4Integrator existingInstance, @Nonnull CopyContext context)
    {
        super(existingInstance, context);
    }

    @Override
    public Object clone(CopyContext context)
    {
        return new RungeKutta4Integrator(this, context);
    }

    @Override
    protected boolean checkForSameDefinition(NumericalIntegrator other)
    {
        // The class adds no settings of its own, so type alone decides equality once the base
        // class has matched step size and direction.
        return other instanceof RungeKutta4Integrator;
    }

    @Override
    protected void computeStep(double x, double[] y, double h, double[] result)
    {
        int n = y.length;
        // These are instance fields, so every call on this instance shares the scratch arrays.
        ensureWorkspace(n);
        computeDerivatives(x, y, m_k1);
        for (int i = 0; i < n; i++)
        {
            // Example for dy/dx = y with y = 1 and h = 0.1: k1 = 1, temp = 1.05, k2 = 1.05, temp =
            // 1.0525, k3 = 1.0525, temp = 1.10525, k4 = 1.10525.
            m_temp[i] = y[i] + 0.5 * h * m_k1[i];
        }
        computeDerivatives(x + 0.5 * h, m_temp, m_k2);
        for (int i = 0; i < n; i++)
        {
            m_temp[i] = y[i] + 0.5 * h * m_k2[i];
        }
        computeDerivatives(x + 0.5 * h, m_temp, m_k3);
        for (int i = 0; i < n; i++)
        {
            m_temp[i] = y[i] + h * m_k3[i];
        }
        computeDerivatives(x + h, m_temp, m_k4);
        for (int i = 0; i < n; i++)
        {
            // Continuing the example, the result is 1 + 0.1/6 × 6.31025 = 1.1051708.
            result[i] = y[i] + h / 6.0 * (m_k1[i] + 2.0 * m_k2[i] + 2.0 * m_k3[i] + m_k4[i]);
        }
    }

    private void ensureWorkspace(int n)
    {
        // Only m_k1 is checked because all five arrays are always allocated together at the same
        // length.
        if (m_k1 == null || m_k1.length != n)
        {
            m_k1 = new double[n];
            m_k2 = new double[n];
            m_k3 = new double[n];
            m_k4 = new double[n];
            m_temp = new double[n];
        }
    }

    private double[] m_k1;
    private double[] m_k2;
    private double[] m_k3;
    private double[] m_k4;
    private double[] m_temp;
}
