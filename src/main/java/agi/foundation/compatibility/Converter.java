package agi.foundation.compatibility;

import javax.annotation.Nonnull;

/**
 A function that converts a value of one type to another.

 @param <TInput> The type of the input.
 @param <TOutput> The type of the output.
 */
public abstract class Converter<TInput, TOutput> extends Delegate
{
    /**
     Initializes a callback that describes no target method.
     */
    protected Converter()
    {
    }

    /**
     Initializes a callback that stands for an instance method of a target object.

     @param target The object implementing the method.
     @param methodName The name of the method.
     @param parameterTypes The parameter types of the method.
     */
    protected Converter(@Nonnull Object target, @Nonnull String methodName, @Nonnull Class<?>... parameterTypes)
    {
        super(target, methodName, parameterTypes);
    }

    /**
     Initializes a callback that stands for a static method of a type.

     @param targetType The type implementing the method.
     @param methodName The name of the method.
     @param parameterTypes The parameter types of the method.
     */
    protected Converter(@Nonnull Class<?> targetType, @Nonnull String methodName, @Nonnull Class<?>... parameterTypes)
    {
        super(targetType, methodName, parameterTypes);
    }

    /**
     Invokes this callback.

     @param input The value to convert.
     @return The converted value.
     */
    public abstract TOutput invoke(TInput input);
}
