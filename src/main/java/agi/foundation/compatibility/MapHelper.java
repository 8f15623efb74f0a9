package agi.foundation.compatibility;

import java.util.Comparator;
import java.util.Map;
import java.util.TreeMap;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 Map helpers with the semantics of the .NET dictionary methods.
 */
public final class MapHelper
{
    private MapHelper()
    {
    }

    /**
     Adds an entry whose key is not yet in the map.

     @param <K> The key type.
     @param <V> The value type.
     @param map The map.
     @param key The key.
     @param value The value.
     @throws ArgumentException if the map already contains the key.
     */
    public static <K, V> void add(@Nonnull Map<K, V> map, K key, V value)
    {
        if (key == null)
        {
            throw new ArgumentNullException("key");
        }
        if (map.containsKey(key))
        {
            throw new ArgumentException("An item with the same key has already been added.", "key");
        }
        map.put(key, value);
    }

    /**
     Gets the value of a key if the map contains it.

     @param <K> The key type.
     @param <V> The value type.
     @param map The map.
     @param key The key.
     @param value A one-element array receiving the value, or {@code null} if the key is absent.
     @return {@code true} if the map contains the key.
     */
    public static <K, V> boolean tryGetValue(@Nonnull Map<K, V> map, K key, @Nonnull V[] value)
    {
        if (key == null)
        {
            throw new ArgumentNullException("key");
        }
        V found = map.get(key);
        if (found != null || map.containsKey(key))
        {
            value[0] = found;
            return true;
        }
        value[0] = null;
        return false;
    }

    /**
     Removes the entry of a key.

     @param <K> The key type.
     @param <V> The value type.
     @param map The map.
     @param key The key.
     @return {@code true} if the map contained the key.
     */
    public static <K, V> boolean remove(@Nonnull Map<K, V> map, K key)
    {
        if (key == null)
        {
            throw new ArgumentNullException("key");
        }
        if (!map.containsKey(key))
        {
            return false;
        }
        map.remove(key);
        return true;
    }

    /**
     Creates a sorted copy of a map.

     @param <K> The key type.
     @param <V> The value type.
     @param map The entries to copy.
     @param comparator The order of the keys, or {@code null} for their natural order.
     @return The sorted map.
     @throws ArgumentException if two keys are equal under the comparator.
     */
    @Nonnull
    public static <K, V> TreeMap<K, V> createSortedDictionary(@Nonnull Map<K, V> map, @Nullable Comparator<? super K> comparator)
    {
        TreeMap<K, V> result = new TreeMap<>(comparator);
        for (Map.Entry<K, V> entry : map.entrySet())
        {
            add(result, entry.getKey(), entry.getValue());
        }
        return result;
    }
}
