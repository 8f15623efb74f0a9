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
     Invokes this callback.

     @param input The value to convert.
     @return The converted value.
     */
    public abstract TOutput invoke(TInput input);
}
