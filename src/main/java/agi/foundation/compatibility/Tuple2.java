package agi.foundation.compatibility;

import java.util.Objects;

/**
 An immutable pair of values.

 @param <T1> The type of the first value.
 @param <T2> The type of the second value.
 */
public final class Tuple2<T1, T2>
{
    /**
     Initializes a pair.

     @param item1 The first value.
     @param item2 The second value.
     */
    public Tuple2(T1 item1, T2 item2)
    {
        m_item1 = item1;
        m_item2 = item2;
    }

    /**
     Gets the first value.

     @return The first value.
     */
    public T1 getItem1()
    {
        return m_item1;
    }

    /**
     Gets the second value.

     @return The second value.
     */
    public T2 getItem2()
    {
        return m_item2;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (!(obj instanceof Tuple2))
        {
            return false;
        }
        Tuple2<?, ?> other = (Tuple2<?, ?>) obj;
        return Objects.equals(m_item1, other.m_item1) && Objects.equals(m_item2, other.m_item2);
    }

    @Override
    public int hashCode()
    {
        return Objects.hash(m_item1, m_item2);
    }

    @Override
    public String toString()
    {
        return "(" + m_item1 + ", " + m_item2 + ")";
    }

    private final T1 m_item1;
    private final T2 m_item2;
}
