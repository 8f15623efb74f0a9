package agi.foundation.numericalmethods.advanced;

import agi.foundation.compatibility.Delegate;

/**
 * A function giving the first derivatives y' = f(x, y) of a system of ordinary differential equations.
 */
public abstract class OrdinaryDifferentialEquationFunction extends Delegate
{
    /**
     * Initializes a new instance.
     */
    public OrdinaryDifferentialEquationFunction()
    {
    }

    /**
     * Computes the derivatives.
     * @param x The independent variable.
     * @param y The dependent variables.
     * @return The first derivatives of the dependent variables.
     */
    public abstract double[] invoke(double x, double[] y);
}
