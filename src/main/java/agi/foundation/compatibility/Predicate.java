package agi.foundation.compatibility;

import javax.annotation.Nonnull;

/**
 A function that tells whether a value meets a condition.

 @param <T> The type of the value.
 */
public abstract class Predicate<T> extends Delegate
{
    /**
     Initializes a callback that describes no target method.
     */
    protected Predicate()
    {
    }

    /**
     Initializes a callback that stands for an instance method of a target object.

     @param target The object implementing the method.
     @param methodName The name of the method.
     @param parameterTypes The parameter types of the method.
     */
    protected Predicate(@Nonnull Object target, @Nonnull String methodName, @Nonnull Class<?>... parameterTypes)
    {
        super(target, methodName, parameterTypes);
    }

    /**
     Initializes a callback that stands for a static method of a type.

     @param targetType The type implementing the method.
     @param methodName The name of the method.
     @param parameterTypes The parameter types of the method.
     */
    protected Predicate(@Nonnull Class<?> targetType, @Nonnull String methodName, @Nonnull Class<?>... parameterTypes)
    {
        super(targetType, methodName, parameterTypes);
    }

    /**
     Invokes this callback.

     @param obj The value.
     @return {@code true} if the value meets the condition.
     */
    public abstract boolean invoke(T obj);
}
