package agi.foundation.compatibility;

import javax.annotation.Nonnull;

/**
 A callback that takes one argument and returns no value.

 @param <T> The type of the argument.
 */
public abstract class Action1<T> extends Delegate
{

    /**
     Initializes a callback that stands for an instance method of a target object.

     @param target The object implementing the method.
     @param methodName The name of the method.
     @param parameterTypes The parameter types of the method.
     */
    protected Action1(@Nonnull Object target, @Nonnull String methodName, @Nonnull Class<?>... parameterTypes)
    {
        super(target, methodName, parameterTypes);
    }

    /**
     Invokes this callback.

     @param arg The argument.
     */
    public abstract void invoke(T arg);
}
