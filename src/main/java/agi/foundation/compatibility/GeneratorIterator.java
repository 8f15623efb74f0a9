package agi.foundation.compatibility;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

import javax.annotation.Nonnull;

/**
 Turns a method that produces items with {@link #yield(Object)} into an iterator and an iterable.
 Subclasses implement {@link #generate()}. {@link #generate()} runs when iteration starts (the
 first {@link #hasNext()} or {@link #next()} call) and again for each {@link #iterator()} call, so
 each iteration sees the items as they are at its start.

 @param <T> The type of the items.
 */
public abstract class GeneratorIterator<T> implements Iterator<T>, Iterable<T>
{
    /**
     Initializes a new instance.
     */
    protected GeneratorIterator()
    {
    }

    /**
     Produces the items by calling {@link #yield(Object)} for each in order.
     */
    protected abstract void generate();

    /**
     Adds an item to the sequence being generated.

     @param item The item.
     */
    protected final void yield(T item)
    {
        if (m_sink == null)
        {
            throw new IllegalStateException("yield may only be called from generate.");
        }
        m_sink.add(item);
    }

    @Override
    public boolean hasNext()
    {
        return items().hasNext();
    }

    @Override
    public T next()
    {
        Iterator<T> items = items();
        if (!items.hasNext())
        {
            throw new NoSuchElementException();
        }
        return items.next();
    }

    /**
     Gets a new iterator over a fresh run of {@link #generate()}.

     @return The iterator.
     */
    @Nonnull
    @Override
    public Iterator<T> iterator()
    {
        return run().iterator();
    }

    @Nonnull
    private Iterator<T> items()
    {
        if (m_items == null)
        {
            m_items = run().iterator();
        }
        return m_items;
    }

    @Nonnull
    private synchronized List<T> run()
    {
        List<T> saved = m_sink;
        List<T> sink = new ArrayList<>();
        m_sink = sink;
        try
        {
            generate();
        }
        finally
        {
            m_sink = saved;
        }
        return sink;
    }

    private List<T> m_sink;
    private Iterator<T> m_items;
}
