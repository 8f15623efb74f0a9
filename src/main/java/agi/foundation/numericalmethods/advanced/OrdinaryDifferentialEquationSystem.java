package agi.foundation.numericalmethods.advanced;

import agi.foundation.compatibility.ArgumentNullException;

import javax.annotation.Nonnull;

/**
 * A system of ordinary differential equations given by a function for the derivatives and the
 * number of degrees of freedom of each dependent variable.
 */
public final class OrdinaryDifferentialEquationSystem
{
    /**
     * Initializes a new instance.
     * @param function The function giving the first derivatives of the dependent variables.
     * @param degreesOfFreedom The order of the differential equation for each dependent variable slot.
     */
    public OrdinaryDifferentialEquationSystem(@Nonnull OrdinaryDifferentialEquationFunction function, @Nonnull int[] degreesOfFreedom)
    {
        if (function == null)
        {
            throw new ArgumentNullException("function");
        }
        if (degreesOfFreedom == null)
        {
            throw new ArgumentNullException("degreesOfFreedom");
        }
        m_function = function;
        m_degreesOfFreedom = degreesOfFreedom.clone();
    }

    /**
     * Gets the function giving the first derivatives of the dependent variables.
     */
    @Nonnull
    public final OrdinaryDifferentialEquationFunction getFunction()
    {
        return m_function;
    }

    /**
     * Gets the order of the differential equation for each dependent variable slot.
     */
    @Nonnull
    public final int[] getDegreesOfFreedom()
    {
        return m_degreesOfFreedom;
    }

    @Nonnull
    private final OrdinaryDifferentialEquationFunction m_function;
    @Nonnull
    private final int[] m_degreesOfFreedom;
}
