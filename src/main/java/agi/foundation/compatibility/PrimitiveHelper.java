package agi.foundation.compatibility;

import javax.annotation.Nullable;

/**
 Helpers for primitive values and their boxes.
 */
public final class PrimitiveHelper
{
    private PrimitiveHelper()
    {
    }

    /**
     Determines whether two doubles are equal; unlike {@code ==}, NaN equals NaN.

     @param a The first value.
     @param b The second value.
     @return {@code true} if equal.
     */
    public static boolean equals(double a, double b)
    {
        return a == b || Double.isNaN(a) && Double.isNaN(b);
    }

    /**
     Determines whether two longs are equal.

     @param a The first value.
     @param b The second value.
     @return {@code true} if equal.
     */
    public static boolean equals(long a, long b)
    {
        return a == b;
    }

    /**
     Gets a value, or a default if it is {@code null}.

     @param <T> The type of the value.
     @param value The value.
     @param defaultValue The default.
     @return The value if it is not {@code null}; otherwise the default.
     */
    public static <T> T getValueOrDefault(@Nullable T value, T defaultValue)
    {
        return value != null ? value : defaultValue;
    }
}
