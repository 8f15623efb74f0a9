/*
 * Checks the fixed-step fourth-order Runge-Kutta and the adaptive Runge-Kutta-Fehlberg 7(8)
 * integrators against the closed-form solution of a harmonic oscillator, and Lagrange
 * interpolation against a cubic that four samples fit exactly. oscillator builds a new equation on
 * each call, so each integrator gets its own instance.
 */
package agi.foundation.numericalmethods;

import static org.junit.jupiter.api.Assertions.assertEquals;

import agi.foundation.numericalmethods.advanced.DataInterpolator;
import agi.foundation.numericalmethods.advanced.DependentVariableDifferentialEquation;
import agi.foundation.numericalmethods.advanced.LagrangePolynomialApproximation;
import agi.foundation.numericalmethods.advanced.OrdinaryDifferentialEquationFunction;
import agi.foundation.numericalmethods.advanced.OrdinaryDifferentialEquationSystem;

import org.junit.jupiter.api.Test;

/**
 * The integrators and interpolators under the numerical propagators and the STK file readers.
 */
class IntegrationRulesTest
{
    /** y'' = -y as a first-order system: y = (cos x, -sin x) from (1, 0). */
    private static DependentVariableDifferentialEquation oscillator()
    {
        return new DependentVariableDifferentialEquation(new OrdinaryDifferentialEquationSystem(
                new OrdinaryDifferentialEquationFunction()
                {
                    @Override
                    public double[] invoke(double x, double[] y)
                    {
                        // The state is (y, y'), so its derivative is (y', -y); from (1, 0) this
                        // gives y = cos x and y' = -sin x.
                        return new double[] { y[1], -y[0] };
                    }
                }, new int[] { 1, 1 }));
    }

    @Test
    void fixedAndAdaptiveStepsFollowAKnownSolutionBothWays()
    {
        RungeKutta4Integrator rk4 = new RungeKutta4Integrator(oscillator());
        rk4.initialize(0.0, new double[] { 1.0, 0.0 });
        for (int i = 0; i < 100; ++i)
        {
            // 100 steps of 0.01 bring x from 0 to 1, where the closed form is checked.
            rk4.integrate(0.01);
        }
        // RK4's global error is of order h^4.
        assertEquals(Math.cos(1.0), rk4.getFinalDependentVariableValues()[0], 1e-9);
        assertEquals(-Math.sin(1.0), rk4.getFinalDependentVariableValues()[1], 1e-9);

        // The adaptive integrator chooses its own steps within its tolerance, forward and back.
        RungeKuttaFehlberg78Integrator adaptive = new RungeKuttaFehlberg78Integrator(oscillator());
        // This is only a first step size; the adaptive integrator then picks its own steps within
        // its tolerance.
        adaptive.setInitialStepSize(1.0);
        adaptive.initialize(0.0, new double[] { 1.0, 0.0 });
        double x = 0.0;
        // The last step may run past 10, so the check uses the x actually reached rather than 10.
        while (x < 10.0)
        {
            adaptive.integrate();
            x = adaptive.getFinalIndependentVariableValue();
        }
        assertEquals(Math.cos(x), adaptive.getFinalDependentVariableValues()[0], 1e-10);

        // After reversing, integration continues from where the forward run stopped and goes back
        // to 0 or just below it.
        adaptive.setDirection(IntegrationSense.DECREASING);
        while (x > 0.0)
        {
            adaptive.integrate();
            x = adaptive.getFinalIndependentVariableValue();
        }
        assertEquals(Math.cos(x), adaptive.getFinalDependentVariableValues()[0], 1e-10);
        assertEquals(-Math.sin(x), adaptive.getFinalDependentVariableValues()[1], 1e-10);
    }

    @Test
    void lagrangeInterpolationIsExactOnACubic()
    {
        DataInterpolator lagrange = new LagrangePolynomialApproximation().getInterpolator();
        double[] xs = { 0.0, 1.0, 2.5, 4.0 };
        // Each sample holds one row with one component, the cubic's value at that abscissa.
        double[][][] samples = new double[4][][];
        for (int i = 0; i < 4; ++i)
        {
            samples[i] = new double[][] { { cubic(xs[i]) } };
        }
        // The result's first row is the value and the second the first derivative, both at 1.7.
        double[][] result = lagrange.interpolate(1.7, xs, samples, 0, 1);
        // A cubic through four distinct points is matched exactly by the degree-three interpolant,
        // so only round-off remains.
        assertEquals(cubic(1.7), result[0][0], 1e-12);
        // The derivative of 2x^3 - x^2 + 3 at 1.7.
        assertEquals(6.0 * 1.7 * 1.7 - 2.0 * 1.7, result[1][0], 1e-10);
    }

    private static double cubic(double x)
    {
        return 2.0 * x * x * x - x * x + 3.0;
    }
}
