package agi.foundation.compatibility;

import javax.annotation.Nonnull;

/**
 A function of two arguments.

 @param <T1> The type of the first argument.
 @param <T2> The type of the second argument.
 @param <TResult> The type of the result.
 */
public abstract class Func3<T1, T2, TResult> extends Delegate
{
    /**
     Initializes a callback that describes no target method.
     */
    protected Func3()
    {
    }

    /**
     Initializes a callback that stands for a static method of a type.

     @param targetType The type implementing the method.
     @param methodName The name of the method.
     @param parameterTypes The parameter types of the method.
     */
    protected Func3(@Nonnull Class<?> targetType, @Nonnull String methodName, @Nonnull Class<?>... parameterTypes)
    {
        super(targetType, methodName, parameterTypes);
    }

    /**
     Invokes this callback.

     @param arg1 The first argument.
     @param arg2 The second argument.
     @return The result.
     */
    public abstract TResult invoke(T1 arg1, T2 arg2);
}
