package agi.foundation.numericalmethods.advanced;

import agi.foundation.infrastructure.CopyContext;
import agi.foundation.numericalmethods.DerivativeMode;

import javax.annotation.Nonnull;

/**
 * The derivatives of a set of dependent variables given by an {@link OrdinaryDifferentialEquationSystem}.
 */
public final class DependentVariableDifferentialEquation extends DependentVariableDerivatives
{
    /**
     * Initializes a new instance.
     * @param system The system of differential equations.
     */
    public DependentVariableDifferentialEquation(@Nonnull OrdinaryDifferentialEquationSystem system)
    {
        super(system.getDegreesOfFreedom());
        m_system = system;
    }

    private DependentVariableDifferentialEquation(@Nonnull DependentVariableDifferentialEquation existingInstance, @Nonnull CopyContext context)
    {
        super(existingInstance, context);
        m_system = existingInstance.m_system;
    }

    @Override
    public Object clone(CopyContext context)
    {
        return new DependentVariableDifferentialEquation(this, context);
    }

    /**
     * Gets whether this instance may be used from several threads at the same time: it holds no
     * state of its own, so this depends only on the user's function, and false is returned.
     */
    @Override
    public boolean getIsThreadSafe()
    {
        return false;
    }

    @Override
    public void addDerivatives(double x, double[] y, @Nonnull DerivativeMode mode, double[] derivative)
    {
        double[] result = m_system.getFunction().invoke(x, y);
        int n = Math.min(result.length, derivative.length);
        for (int i = 0; i < n; i++)
        {
            derivative[i] += result[i];
        }
    }

    @Nonnull
    private final OrdinaryDifferentialEquationSystem m_system;
}
