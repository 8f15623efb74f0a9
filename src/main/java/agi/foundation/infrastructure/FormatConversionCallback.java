package agi.foundation.infrastructure;

import agi.foundation.compatibility.Delegate;

import javax.annotation.Nonnull;

/**
 * Converts a value to another format, for example a date to another time standard.
 *
 * @param <TValue> The type of the value.
 * @param <TFormat> The type that identifies the format.
 */
public abstract class FormatConversionCallback<TValue, TFormat> extends Delegate
{
    /**
     * Initializes a callback that describes no target method.
     */
    protected FormatConversionCallback()
    {
    }

    /**
     * Initializes a callback that stands for a static method of a type.
     *
     * @param targetType The type implementing the method.
     * @param methodName The name of the method.
     * @param parameterTypes The parameter types of the method.
     */
    protected FormatConversionCallback(@Nonnull Class<?> targetType, @Nonnull String methodName, @Nonnull Class<?>... parameterTypes)
    {
        super(targetType, methodName, parameterTypes);
    }

    /**
     * Converts the value.
     *
     * @param value The value to convert.
     * @param format The format to convert it to.
     * @return The converted value.
     */
    public abstract TValue invoke(TValue value, TFormat format);
}
