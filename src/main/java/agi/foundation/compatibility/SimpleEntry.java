package agi.foundation.compatibility;

import java.util.AbstractMap;

/**
 An immutable key and value pair.

 @param <K> The type of the key.
 @param <V> The type of the value.
 */
public class SimpleEntry<K, V> extends AbstractMap.SimpleImmutableEntry<K, V>
{
    private static final long serialVersionUID = 1L;

    /**
     Initializes a pair.

     @param key The key.
     @param value The value.
     */
    public SimpleEntry(K key, V value)
    {
        super(key, value);
    }
}
