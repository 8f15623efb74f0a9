package agi.foundation.compatibility;

import java.util.Objects;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 Helpers for comparing objects.
 */
public final class ObjectHelper
{
    private ObjectHelper()
    {
    }

    /**
     Determines whether two objects are equal: both {@code null}, or {@code a.equals(b)}.

     @param a The first object.
     @param b The second object.
     @return {@code true} if the objects are equal.
     */
    public static boolean equals(@Nullable Object a, @Nullable Object b)
    {
        return Objects.equals(a, b);
    }

    /**
     Determines whether two objects are not equal; the negation of {@link #equals(Object, Object)}.

     @param a The first object.
     @param b The second object.
     @return {@code true} if the objects are not equal.
     */
    public static boolean notEquals(@Nullable Object a, @Nullable Object b)
    {
        return !Objects.equals(a, b);
    }

    /**
     Determines whether two references refer to the same instance.

     @param a The first reference.
     @param b The second reference.
     @return {@code true} if {@code a == b}.
     */
    public static boolean referenceEquals(@Nullable Object a, @Nullable Object b)
    {
        return a == b;
    }

    /**
     Determines whether the first value is greater than or equal to the second.

     @param <T> The type of the values.
     @param a The first value.
     @param b The second value.
     @return {@code true} if {@code a.compareTo(b) >= 0}.
     */
    public static <T extends Comparable<? super T>> boolean greaterThanOrEqual(@Nonnull T a, @Nonnull T b)
    {
        return a.compareTo(b) >= 0;
    }
}
