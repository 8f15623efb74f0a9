package agi.foundation.compatibility;

import java.util.AbstractList;
import java.util.AbstractMap;
import java.util.AbstractSet;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 A map kept sorted by key in two parallel lists, so entries can also be reached by index.

 @param <K> The type of the keys.
 @param <V> The type of the values.
 */
public class SortedList<K, V> extends AbstractMap<K, V>
{
    /**
     Initializes an empty list with a capacity and a key order.

     @param capacity The initial capacity.
     @param comparator The key order, or {@code null} for the natural order.
     */
    public SortedList(int capacity, @Nullable Comparator<? super K> comparator)
    {
        if (capacity < 0)
        {
            throw new ArgumentOutOfRangeException("capacity");
        }
        m_keys = new ArrayList<>(capacity);
        m_values = new ArrayList<>(capacity);
        m_comparator = comparator;
    }

    @SuppressWarnings("unchecked")
    private int compare(K a, K b)
    {
        if (m_comparator != null)
        {
            return m_comparator.compare(a, b);
        }
        return ((Comparable<? super K>) a).compareTo(b);
    }

    @SuppressWarnings("unchecked")
    private int indexOfKeyInternal(Object key)
    {
        if (key == null)
        {
            throw new ArgumentNullException("key");
        }
        K k;
        try
        {
            k = (K) key;
            int low = 0;
            int high = m_keys.size() - 1;
            while (low <= high)
            {
                int mid = (low + high) >>> 1;
                int c = compare(m_keys.get(mid), k);
                if (c == 0)
                {
                    return mid;
                }
                if (c < 0)
                {
                    low = mid + 1;
                }
                else
                {
                    high = mid - 1;
                }
            }
            return ~low;
        }
        catch (ClassCastException e)
        {
            return -1;
        }
    }

    @Override
    public int size()
    {
        return m_keys.size();
    }

    @Override
    public boolean containsKey(Object key)
    {
        return indexOfKeyInternal(key) >= 0;
    }

    @Override
    public V get(Object key)
    {
        int index = indexOfKeyInternal(key);
        return index >= 0 ? m_values.get(index) : null;
    }

    /**
     Sets the value of a key, adding the key in order if it is absent.

     @param key The key.
     @param value The value.
     @return The previous value, or {@code null}.
     */
    @Override
    public V put(K key, V value)
    {
        int index = indexOfKeyInternal(key);
        if (index >= 0)
        {
            return m_values.set(index, value);
        }
        m_keys.add(~index, key);
        m_values.add(~index, value);
        return null;
    }

    @Override
    public V remove(Object key)
    {
        int index = indexOfKeyInternal(key);
        if (index < 0)
        {
            return null;
        }
        m_keys.remove(index);
        return m_values.remove(index);
    }

    /**
     Removes the entry at an index.

     @param index The index, in key order.
     */
    public void remove(int index)
    {
        if (index < 0 || index >= m_keys.size())
        {
            throw new ArgumentOutOfRangeException("index");
        }
        m_keys.remove(index);
        m_values.remove(index);
    }

    @Override
    public void clear()
    {
        m_keys.clear();
        m_values.clear();
    }

    /**
     Gets the values in key order, as a read-only list.

     @return The values.
     */
    @Nonnull
    @Override
    public List<V> values()
    {
        return new ReadOnlyView<>(m_values);
    }

    @Nonnull
    @Override
    public Set<Entry<K, V>> entrySet()
    {
        return new AbstractSet<Entry<K, V>>()
        {
            @Override
            public Iterator<Entry<K, V>> iterator()
            {
                return new Iterator<Entry<K, V>>()
                {
                    private int m_index;
                    private boolean m_canRemove;

                    @Override
                    public boolean hasNext()
                    {
                        return m_index < m_keys.size();
                    }

                    @Override
                    public Entry<K, V> next()
                    {
                        if (!hasNext())
                        {
                            throw new NoSuchElementException();
                        }
                        m_canRemove = true;
                        int i = m_index++;
                        return new AbstractMap.SimpleImmutableEntry<>(m_keys.get(i), m_values.get(i));
                    }

                    @Override
                    public void remove()
                    {
                        if (!m_canRemove)
                        {
                            throw new IllegalStateException();
                        }
                        m_canRemove = false;
                        SortedList.this.remove(--m_index);
                    }
                };
            }

            @Override
            public int size()
            {
                return m_keys.size();
            }
        };
    }

    private static final class ReadOnlyView<T> extends AbstractList<T> implements java.util.RandomAccess
    {
        ReadOnlyView(@Nonnull List<T> list)
        {
            m_list = Collections.unmodifiableList(list);
        }

        @Override
        public T get(int index)
        {
            return m_list.get(index);
        }

        @Override
        public int size()
        {
            return m_list.size();
        }

        @Nonnull
        private final List<T> m_list;
    }

    @Nonnull
    private final ArrayList<K> m_keys;
    @Nonnull
    private final ArrayList<V> m_values;
    @Nullable
    private final Comparator<? super K> m_comparator;
}
