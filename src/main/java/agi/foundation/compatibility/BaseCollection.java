package agi.foundation.compatibility;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;
import java.util.RandomAccess;

import javax.annotation.Nonnull;

/**
 Base class of list-like collections. It wraps a list: changes through the collection are made to
 the wrapped list and changes to the wrapped list are seen through the collection.

 @param <T> The type of the items.
 */
public class BaseCollection<T> extends AbstractList<T> implements RandomAccess
{
    /**
     Initializes an empty collection.
     */
    public BaseCollection()
    {
        m_list = new ArrayList<>();
    }

    /**
     Initializes a collection that wraps a list.

     @param list The list.
     */
    public BaseCollection(@Nonnull List<T> list)
    {
        if (list == null)
        {
            throw new ArgumentNullException("list");
        }
        m_list = list;
    }

    @Override
    public T get(int index)
    {
        return m_list.get(index);
    }

    @Override
    public T set(int index, T element)
    {
        return m_list.set(index, element);
    }

    @Override
    public void add(int index, T element)
    {
        m_list.add(index, element);
        ++modCount;
    }

    @Override
    public T remove(int index)
    {
        T removed = m_list.remove(index);
        ++modCount;
        return removed;
    }

    @Override
    public void clear()
    {
        m_list.clear();
        ++modCount;
    }

    @Override
    public int size()
    {
        return m_list.size();
    }

    @Nonnull
    private final List<T> m_list;
}
