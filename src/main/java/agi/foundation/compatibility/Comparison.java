package agi.foundation.compatibility;

import javax.annotation.Nonnull;

/**
 A function that compares two values; it is also a {@link java.util.Comparator}.

 @param <T> The type of the values.
 */
public abstract class Comparison<T> extends Delegate implements java.util.Comparator<T>
{

    /**
     Initializes a callback that stands for a static method of a type.

     @param targetType The type implementing the method.
     @param methodName The name of the method.
     @param parameterTypes The parameter types of the method.
     */
    protected Comparison(@Nonnull Class<?> targetType, @Nonnull String methodName, @Nonnull Class<?>... parameterTypes)
    {
        super(targetType, methodName, parameterTypes);
    }

    /**
     Invokes this callback.

     @param x The first value.
     @param y The second value.
     @return A negative number, zero or a positive number as x sorts before, with or after y.
     */
    public abstract int invoke(T x, T y);

    /**
     Compares two values; the same as {@link #invoke(Object, Object)}.

     @param x The first value.
     @param y The second value.
     @return The result of {@link #invoke(Object, Object)}.
     */
    @Override
    public final int compare(T x, T y)
    {
        return invoke(x, y);
    }
}
