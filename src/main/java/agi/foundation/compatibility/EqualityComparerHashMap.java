package agi.foundation.compatibility;

import java.util.AbstractMap;
import java.util.AbstractSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nonnull;

/**
 A hash map whose keys are compared by an {@link EqualityComparer} instead of their own
 {@code equals} and {@code hashCode}. Entries are iterated in insertion order; setting the value of
 an existing key keeps the key first added.

 @param <K> The type of the keys.
 @param <V> The type of the values.
 */
public class EqualityComparerHashMap<K, V> extends AbstractMap<K, V>
{
    /**
     Defines equality and hash codes of values of a type.

     @param <T> The type of the values.
     */
    public interface EqualityComparer<T>
    {
        /**
         Determines whether two values are equal.

         @param a The first value.
         @param b The second value.
         @return {@code true} if equal.
         */
        boolean equals(T a, T b);

        /**
         Gets a hash code of a value, equal for equal values.

         @param value The value.
         @return The hash code.
         */
        int hashCode(T value);
    }

    /**
     Initializes an empty map.

     @param comparer The key equality.
     */
    public EqualityComparerHashMap(@Nonnull EqualityComparer<? super K> comparer)
    {
        if (comparer == null)
        {
            throw new ArgumentNullException("comparer");
        }
        m_comparer = comparer;
    }

    private final class Key
    {
        Key(K key)
        {
            m_key = key;
            m_hash = key == null ? 0 : m_comparer.hashCode(key);
        }

        @Override
        @SuppressWarnings("unchecked")
        public boolean equals(Object obj)
        {
            if (!(obj instanceof EqualityComparerHashMap.Key))
            {
                return false;
            }
            K other = ((Key) obj).m_key;
            if (m_key == null || other == null)
            {
                return m_key == other;
            }
            return m_comparer.equals(m_key, other);
        }

        @Override
        public int hashCode()
        {
            return m_hash;
        }

        private final K m_key;
        private final int m_hash;
    }

    @SuppressWarnings("unchecked")
    private Key keyOf(Object key)
    {
        try
        {
            return new Key((K) key);
        }
        catch (ClassCastException e)
        {
            return null;
        }
    }

    @Override
    public V put(K key, V value)
    {
        Key wrapped = new Key(key);
        Map.Entry<K, V> existing = m_map.get(wrapped);
        if (existing != null)
        {
            return existing.setValue(value);
        }
        m_map.put(wrapped, new AbstractMap.SimpleEntry<K, V>(key, value));
        return null;
    }

    @Override
    public V get(Object key)
    {
        Key wrapped = keyOf(key);
        Map.Entry<K, V> entry = wrapped == null ? null : m_map.get(wrapped);
        return entry == null ? null : entry.getValue();
    }

    @Override
    public boolean containsKey(Object key)
    {
        Key wrapped = keyOf(key);
        return wrapped != null && m_map.containsKey(wrapped);
    }

    @Override
    public V remove(Object key)
    {
        Key wrapped = keyOf(key);
        Map.Entry<K, V> entry = wrapped == null ? null : m_map.remove(wrapped);
        return entry == null ? null : entry.getValue();
    }

    @Override
    public void clear()
    {
        m_map.clear();
    }

    @Override
    public int size()
    {
        return m_map.size();
    }

    @Nonnull
    @Override
    public Set<Map.Entry<K, V>> entrySet()
    {
        return new AbstractSet<Map.Entry<K, V>>()
        {
            @Override
            public Iterator<Map.Entry<K, V>> iterator()
            {
                return m_map.values().iterator();
            }

            @Override
            public int size()
            {
                return m_map.size();
            }
        };
    }

    @Nonnull
    private final EqualityComparer<? super K> m_comparer;
    private final LinkedHashMap<Key, Map.Entry<K, V>> m_map = new LinkedHashMap<>();
}
