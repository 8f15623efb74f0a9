package agi.foundation.numericalmethods.advanced;

import agi.foundation.compatibility.Delegate;

import javax.annotation.Nonnull;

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
     * Initializes a new delegate that invokes an instance method.
     * @param target The target object.
     * @param methodName The method's name.
     * @param parameterTypes The types of the method's parameters.
     */
    public OrdinaryDifferentialEquationFunction(@Nonnull Object target, @Nonnull String methodName, @Nonnull Class<?>... parameterTypes)
    {
        super(target, methodName, parameterTypes);
    }

    /**
     * Initializes a new delegate that invokes a static method.
     * @param targetType The target type.
     * @param methodName The method's name.
     * @param parameterTypes The types of the method's parameters.
     */
    public OrdinaryDifferentialEquationFunction(@Nonnull Class<?> targetType, @Nonnull String methodName, @Nonnull Class<?>... parameterTypes)
    {
        super(targetType, methodName, parameterTypes);
    }

    /**
     * Computes the derivatives.
     * @param x The independent variable.
     * @param y The dependent variables.
     * @return The first derivatives of the dependent variables.
     */
    public abstract double[] invoke(double x, double[] y);

    /**
     * Creates a delegate that invokes the given function.
     * @param function The function.
     * @return The delegate.
     */
    @Nonnull
    public static OrdinaryDifferentialEquationFunction of(@Nonnull final Function function)
    {
        return new OrdinaryDifferentialEquationFunction()
        {
            @Override
            public double[] invoke(double x, double[] y)
            {
                return function.invoke(x, y);
            }
        };
    }

    /**
     * A function giving the derivatives of a system of ordinary differential equations.
     */
    @FunctionalInterface
    public interface Function
    {
        /**
         * Computes the derivatives.
         * @param x The independent variable.
         * @param y The dependent variables.
         * @return The first derivatives of the dependent variables.
         */
        double[] invoke(double x, double[] y);
    }
}
