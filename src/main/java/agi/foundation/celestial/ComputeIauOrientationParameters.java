/*
 * Represents a function that maps a Julian date to IAU orientation parameters as a delegate
 * object. Subclasses supply invoke. The static of methods adapt a plain lambda by storing it in a
 * private subclass whose invoke forwards the time to it, and can also give the base delegate a
 * target or target type with a method name and parameter types. Equality is settled by the base
 * delegate once the other object is known to be of this type.
 */
package agi.foundation.celestial;

import agi.foundation.compatibility.Delegate;
import agi.foundation.time.JulianDate;

import javax.annotation.Nonnull;

// Summary:
//     Computes orientation parameters for a body at a specific time.
public abstract class ComputeIauOrientationParameters extends Delegate
{
    public ComputeIauOrientationParameters()
    {
    }

    public ComputeIauOrientationParameters(@Nonnull Object target, @Nonnull String method, @Nonnull Class<?>... parameterTypes)
    {
        super(target, method, parameterTypes);
    }

    public ComputeIauOrientationParameters(@Nonnull Class<?> targetType, @Nonnull String method, @Nonnull Class<?>... parameterTypes)
    {
        super(targetType, method, parameterTypes);
    }

    public abstract IauOrientationParameters invoke(@Nonnull JulianDate time);

    /**
     * Only the same instance, or another instance of this type that the base delegate judges
     * equal, compares equal; objects of other types never do.
     */
    public boolean equals(Object obj)
    {
        if (obj == this)
        {
            return true;
        }

        if (!(obj instanceof ComputeIauOrientationParameters))
        {
            return false;
        }

        return super.equals(obj);
    }

    /**
     * This form uses the base delegate's no-argument constructor, so no target or method is
     * recorded; the two overloads below record them.
     */
    @Nonnull
    public static ComputeIauOrientationParameters of(@Nonnull final Function f)
    {
        return new FunctionImpl(f);
    }

    @Nonnull
    public static ComputeIauOrientationParameters of(@Nonnull final Function f, @Nonnull Object target, @Nonnull String method, @Nonnull Class<?>... parameterTypes)
    {
        return new FunctionImpl(f, target, method, parameterTypes);
    }

    @Nonnull
    public static ComputeIauOrientationParameters of(@Nonnull final Function f, @Nonnull Class<?> targetType, @Nonnull String method, @Nonnull Class<?>... parameterTypes)
    {
        return new FunctionImpl(f, targetType, method, parameterTypes);
    }

    @FunctionalInterface
    public interface Function
    {
        IauOrientationParameters invoke(@Nonnull JulianDate time);
    }

    /**
     * The wrapped function is kept as given, and invoke passes the time straight through and
     * returns whatever the function returns.
     */
    private final static class FunctionImpl extends ComputeIauOrientationParameters
    {
        @Nonnull
        private final Function f;

        public FunctionImpl(@Nonnull Function f)
        {
            this.f = f;
        }

        public FunctionImpl(@Nonnull Function f, @Nonnull Object target, @Nonnull String method, @Nonnull Class<?>... parameterTypes)
        {
            super(target, method, parameterTypes);

            this.f = f;
        }

        public FunctionImpl(@Nonnull Function f, @Nonnull Class<?> targetType, @Nonnull String method, @Nonnull Class<?>... parameterTypes)
        {
            super(targetType, method, parameterTypes);

            this.f = f;
        }

        public IauOrientationParameters invoke(@Nonnull JulianDate time)
        {
            return f.invoke(time);
        }
    }
}
