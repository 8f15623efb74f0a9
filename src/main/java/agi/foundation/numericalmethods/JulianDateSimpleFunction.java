package agi.foundation.numericalmethods;

import agi.foundation.compatibility.Delegate;
import agi.foundation.time.JulianDate;

import javax.annotation.Nonnull;

/**
 * A real-valued function of a {@link JulianDate}.
 */
public abstract class JulianDateSimpleFunction extends Delegate
{
    /**
     * Initializes a new instance.
     */
    public JulianDateSimpleFunction()
    {
    }

    /**
     * Initializes a new delegate that invokes an instance method.
     * @param target The target object.
     * @param methodName The method's name.
     * @param parameterTypes The types of the method's parameters.
     */
    public JulianDateSimpleFunction(@Nonnull Object target, @Nonnull String methodName, @Nonnull Class<?>... parameterTypes)
    {
        super(target, methodName, parameterTypes);
    }

    /**
     * Initializes a new delegate that invokes a static method.
     * @param targetType The target type.
     * @param methodName The method's name.
     * @param parameterTypes The types of the method's parameters.
     */
    public JulianDateSimpleFunction(@Nonnull Class<?> targetType, @Nonnull String methodName, @Nonnull Class<?>... parameterTypes)
    {
        super(targetType, methodName, parameterTypes);
    }

    /**
     * Evaluates the function.
     * @param date The date at which to evaluate the function.
     * @return The value of the function.
     */
    public abstract double invoke(@Nonnull JulianDate date);

    /**
     * Creates a delegate that invokes the given function.
     * @param function The function.
     * @return The delegate.
     */
    @Nonnull
    public static JulianDateSimpleFunction of(@Nonnull final Function function)
    {
        return new JulianDateSimpleFunction()
        {
            @Override
            public double invoke(@Nonnull JulianDate date)
            {
                return function.invoke(date);
            }
        };
    }

    /**
     * A real-valued function of a date.
     */
    @FunctionalInterface
    public interface Function
    {
        /**
         * Evaluates the function.
         * @param date The date.
         * @return The value.
         */
        double invoke(@Nonnull JulianDate date);
    }
}
