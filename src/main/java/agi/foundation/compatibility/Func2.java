package agi.foundation.compatibility;

import javax.annotation.Nonnull;

/**
 A function of one argument.

 @param <T> The type of the argument.
 @param <TResult> The type of the result.
 */
public abstract class Func2<T, TResult> extends Delegate
{
    /**
     Initializes a callback that describes no target method.
     */
    protected Func2()
    {
    }

    /**
     Initializes a callback that stands for a static method of a type.

     @param targetType The type implementing the method.
     @param methodName The name of the method.
     @param parameterTypes The parameter types of the method.
     */
    protected Func2(@Nonnull Class<?> targetType, @Nonnull String methodName, @Nonnull Class<?>... parameterTypes)
    {
        super(targetType, methodName, parameterTypes);
    }

    /**
     Invokes this callback.

     @param arg The argument.
     @return The result.
     */
    public abstract TResult invoke(T arg);
}
