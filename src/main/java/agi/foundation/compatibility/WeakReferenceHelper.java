package agi.foundation.compatibility;

import java.lang.ref.WeakReference;

import javax.annotation.Nonnull;

/**
 Weak reference helpers.
 */
public final class WeakReferenceHelper
{
    private WeakReferenceHelper()
    {
    }

    /**
     Gets the target of a weak reference if it has not been collected.

     @param <T> The type of the target.
     @param reference The reference.
     @param target A one-element array receiving the target, or {@code null}.
     @return {@code true} if the target is still alive.
     */
    public static <T> boolean tryGetTarget(@Nonnull WeakReference<T> reference, @Nonnull T[] target)
    {
        T value = reference.get();
        target[0] = value;
        return value != null;
    }
}
