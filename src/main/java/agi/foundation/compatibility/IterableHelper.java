package agi.foundation.compatibility;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.Objects;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 Sequence helpers with the semantics of the .NET query operators. {@link #select} and
 {@link #where} are lazy: the function runs as the result is iterated.
 */
public final class IterableHelper
{
    private IterableHelper()
    {
    }

    /**
     Gets the first item that satisfies a condition.

     @param <T> The item type.
     @param items The items.
     @param predicate The condition.
     @return The first matching item, or {@code null} if none matches.
     */
    @Nullable
    public static <T> T firstOrDefault(@Nonnull Iterable<T> items, @Nonnull Func2<? super T, Boolean> predicate)
    {
        checkArguments(items, predicate);
        for (T item : items)
        {
            if (predicate.invoke(item))
            {
                return item;
            }
        }
        return null;
    }

    /**
     Projects each item of a sequence.

     @param <T> The item type.
     @param <TResult> The projected type.
     @param items The items.
     @param selector The projection.
     @return A lazy sequence of the projected items.
     */
    @Nonnull
    public static <T, TResult> Iterable<TResult> select(@Nonnull final Iterable<T> items, @Nonnull final Func2<? super T, ? extends TResult> selector)
    {
        checkArguments(items, selector);
        return () -> new Iterator<TResult>()
        {
            private final Iterator<T> m_source = items.iterator();

            @Override
            public boolean hasNext()
            {
                return m_source.hasNext();
            }

            @Override
            public TResult next()
            {
                return selector.invoke(m_source.next());
            }
        };
    }

    /**
     Filters a sequence.

     @param <T> The item type.
     @param items The items.
     @param predicate The condition the kept items satisfy.
     @return A lazy sequence of the items that satisfy the condition.
     */
    @Nonnull
    public static <T> Iterable<T> where(@Nonnull final Iterable<T> items, @Nonnull final Func2<? super T, Boolean> predicate)
    {
        checkArguments(items, predicate);
        return () -> new Iterator<T>()
        {
            private final Iterator<T> m_source = items.iterator();
            private T m_next;
            private boolean m_hasNext;

            @Override
            public boolean hasNext()
            {
                while (!m_hasNext && m_source.hasNext())
                {
                    T candidate = m_source.next();
                    if (predicate.invoke(candidate))
                    {
                        m_next = candidate;
                        m_hasNext = true;
                    }
                }
                return m_hasNext;
            }

            @Override
            public T next()
            {
                if (!hasNext())
                {
                    throw new NoSuchElementException();
                }
                m_hasNext = false;
                T result = m_next;
                m_next = null;
                return result;
            }
        };
    }

    /**
     Determines whether two sequences hold equal items in the same order.

     @param <T> The item type.
     @param first The first sequence.
     @param second The second sequence.
     @return {@code true} if the sequences have the same length and equal items.
     */
    public static <T> boolean sequenceEqual(@Nonnull Iterable<? extends T> first, @Nonnull Iterable<? extends T> second)
    {
        if (first == null)
        {
            throw new ArgumentNullException("first");
        }
        if (second == null)
        {
            throw new ArgumentNullException("second");
        }
        Iterator<? extends T> a = first.iterator();
        Iterator<? extends T> b = second.iterator();
        while (a.hasNext())
        {
            if (!b.hasNext() || !Objects.equals(a.next(), b.next()))
            {
                return false;
            }
        }
        return !b.hasNext();
    }

    /**
     Copies a sequence into a new list.

     @param <T> The item type.
     @param items The items.
     @return A new list of the items in order.
     */
    @Nonnull
    public static <T> ArrayList<T> toList(@Nonnull Iterable<? extends T> items)
    {
        if (items == null)
        {
            throw new ArgumentNullException("source");
        }
        ArrayList<T> result = new ArrayList<>();
        for (T item : items)
        {
            result.add(item);
        }
        return result;
    }

    private static void checkArguments(@Nullable Object items, @Nullable Object function)
    {
        if (items == null)
        {
            throw new ArgumentNullException("source");
        }
        if (function == null)
        {
            throw new ArgumentNullException("predicate");
        }
    }
}
