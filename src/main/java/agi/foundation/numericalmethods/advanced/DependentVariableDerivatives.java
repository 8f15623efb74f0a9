package agi.foundation.numericalmethods.advanced;

import agi.foundation.compatibility.ArgumentNullException;
import agi.foundation.infrastructure.CopyContext;
import agi.foundation.infrastructure.ICloneWithContext;
import agi.foundation.infrastructure.IThreadAware;
import agi.foundation.numericalmethods.DerivativeMode;

import javax.annotation.Nonnull;

/**
 * A system of first-order differential equations, dy/dx = f(x, y), for a set of dependent
 * variables y of an independent variable x, as used by a numerical integrator.
 */
public abstract class DependentVariableDerivatives implements IThreadAware, ICloneWithContext
{
    /**
     * Initializes a new instance.
     * @param orders For each dependent variable slot, the order of the differential equation it
     * belongs to, counting down to 1 over the slots of a higher-order variable.
     */
    protected DependentVariableDerivatives(@Nonnull int[] orders)
    {
        if (orders == null)
        {
            throw new ArgumentNullException("orders");
        }
        m_orders = orders.clone();
    }

    /**
     * Initializes a new instance as a copy of an existing instance.
     * @param existingInstance The existing instance to copy.
     * @param context A context that controls how references are copied.
     */
    protected DependentVariableDerivatives(@Nonnull DependentVariableDerivatives existingInstance, @Nonnull CopyContext context)
    {
        if (existingInstance == null)
        {
            throw new ArgumentNullException("existingInstance");
        }
        m_orders = existingInstance.m_orders.clone();
    }

    /**
     * Creates a copy of this instance.
     * @param context A context that controls how references are copied.
     * @return The copy.
     */
    public abstract Object clone(CopyContext context);

    /**
     * Gets whether this instance may be used from several threads at the same time.
     */
    public abstract boolean getIsThreadSafe();

    /**
     * Gets the order of the differential equation for each dependent variable slot.
     */
    public final int[] getOrders()
    {
        return m_orders;
    }

    /**
     * Adds the first derivatives of the dependent variables at the specified point to
     * {@code derivative}.
     * @param x The value of the independent variable.
     * @param y The values of the dependent variables.
     * @param mode Which part of the derivatives to evaluate.
     * @param derivative The derivatives, to which this method adds. Same length as {@code y}.
     */
    public abstract void addDerivatives(double x, double[] y, @Nonnull DerivativeMode mode, double[] derivative);

    /**
     * Computes the first derivatives of the dependent variables at the specified point.
     * @param x The value of the independent variable.
     * @param y The values of the dependent variables.
     * @param derivative Receives the derivatives. Must be preallocated, at least as long as {@code y}.
     */
    public final void computeDerivatives(double x, double[] y, double[] derivative)
    {
        for (int i = 0; i < derivative.length; i++)
        {
            derivative[i] = 0.0;
        }
        addDerivatives(x, y, DerivativeMode.FULL_EVALUATION, derivative);
    }

    private final int[] m_orders;
}
