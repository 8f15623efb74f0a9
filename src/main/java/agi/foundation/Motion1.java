package agi.foundation;

import agi.foundation.compatibility.ArgumentNullException;
import agi.foundation.compatibility.ArgumentOutOfRangeException;

import java.util.Arrays;

import javax.annotation.Nonnull;

/**
 * Holds a value and, optionally, its derivatives, all of the same type.
 * Index 0 is the value, index 1 the first derivative, and so on.
 *
 * @param <T> The type of the value and of its derivatives.
 */
public final class Motion1<T>
{
    /**
     * Initializes a new instance holding no value and no derivatives.
     */
    public Motion1()
    {
        m_values = new Object[0];
    }

    /**
     * Initializes a new instance holding only a value.
     *
     * @param value The value.
     */
    public Motion1(T value)
    {
        m_values = new Object[] { value };
    }

    /**
     * Initializes a new instance holding a value and its first derivative.
     *
     * @param value The value.
     * @param firstDerivative The first derivative.
     */
    public Motion1(T value, T firstDerivative)
    {
        m_values = new Object[] { value, firstDerivative };
    }

    /**
     * Initializes a new instance holding a value and its first two derivatives.
     *
     * @param value The value.
     * @param firstDerivative The first derivative.
     * @param secondDerivative The second derivative.
     */
    public Motion1(T value, T firstDerivative, T secondDerivative)
    {
        m_values = new Object[] { value, firstDerivative, secondDerivative };
    }

    /**
     * Initializes a new instance from an array holding the value followed by its derivatives.
     * The array is copied.
     *
     * @param values The value and its derivatives.
     * @throws ArgumentNullException {@code values} is null.
     */
    public Motion1(@Nonnull T[] values)
    {
        if (values == null)
        {
            throw new ArgumentNullException("values");
        }
        m_values = Arrays.copyOf(values, values.length, Object[].class);
    }

    /**
     * Gets the value (index 0).
     *
     * @return The value.
     * @throws ArgumentOutOfRangeException The motion holds no value.
     */
    public T getValue()
    {
        return get(0);
    }

    /**
     * Gets the first derivative (index 1).
     *
     * @return The first derivative.
     * @throws ArgumentOutOfRangeException The motion holds no first derivative.
     */
    public T getFirstDerivative()
    {
        return get(1);
    }

    /**
     * Gets the second derivative (index 2).
     *
     * @return The second derivative.
     * @throws ArgumentOutOfRangeException The motion holds no second derivative.
     */
    public T getSecondDerivative()
    {
        return get(2);
    }

    /**
     * Gets the value (index 0) or a derivative (index n for the n-th derivative).
     *
     * @param index The index.
     * @return The value or derivative at the index.
     * @throws ArgumentOutOfRangeException {@code index} is negative or greater than {@link #getOrder()}.
     */
    @SuppressWarnings("unchecked")
    public T get(int index)
    {
        if (index < 0 || index >= m_values.length)
        {
            throw new ArgumentOutOfRangeException("index", Localization.getMotionIndexOutOfRange());
        }
        return (T) m_values[index];
    }

    /**
     * Gets the order of the motion: the number of derivatives it holds. A motion holding only a
     * value has order 0; an empty motion has order -1.
     *
     * @return The order.
     */
    public int getOrder()
    {
        return m_values.length - 1;
    }

    /**
     * Indicates whether another object is a {@link Motion1} holding equal values and derivatives.
     *
     * @param obj The object to compare with.
     * @return true if the objects hold equal elements in the same order.
     */
    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
        {
            return true;
        }
        if (!(obj instanceof Motion1<?>))
        {
            return false;
        }
        return Arrays.deepEquals(m_values, ((Motion1<?>) obj).m_values);
    }

    @Override
    public int hashCode()
    {
        return Arrays.deepHashCode(m_values);
    }

    @Override
    public String toString()
    {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < m_values.length; ++i)
        {
            if (i > 0)
            {
                builder.append(", ");
            }
            Object value = m_values[i];
            builder.append(value instanceof Object[] ? Arrays.deepToString((Object[]) value)
                    : value instanceof double[] ? Arrays.toString((double[]) value) : String.valueOf(value));
        }
        return builder.toString();
    }

    private final Object[] m_values;
}
