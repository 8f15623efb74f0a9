package agi.foundation;

import agi.foundation.compatibility.ArgumentNullException;
import agi.foundation.compatibility.ArgumentOutOfRangeException;

import java.util.Arrays;
import java.util.Objects;

import javax.annotation.Nonnull;

/**
 * Holds a value of one type and, optionally, its derivatives of another type (for example a
 * rotation and its angular velocity and acceleration).
 *
 * @param <T> The type of the value.
 * @param <U> The type of the derivatives.
 */
public final class Motion2<T, U>
{
    /**
     * Initializes a new instance holding only a value.
     *
     * @param value The value.
     */
    public Motion2(T value)
    {
        m_value = value;
        m_derivatives = new Object[0];
    }

    /**
     * Initializes a new instance holding a value and its first derivative.
     *
     * @param value The value.
     * @param firstDerivative The first derivative.
     */
    public Motion2(T value, U firstDerivative)
    {
        m_value = value;
        m_derivatives = new Object[] { firstDerivative };
    }

    /**
     * Initializes a new instance holding a value and its first two derivatives.
     *
     * @param value The value.
     * @param firstDerivative The first derivative.
     * @param secondDerivative The second derivative.
     */
    public Motion2(T value, U firstDerivative, U secondDerivative)
    {
        m_value = value;
        m_derivatives = new Object[] { firstDerivative, secondDerivative };
    }

    /**
     * Initializes a new instance holding a value and an array of derivatives, the first
     * derivative first. The array is copied.
     *
     * @param value The value.
     * @param derivatives The derivatives.
     * @throws ArgumentNullException {@code derivatives} is null.
     */
    public Motion2(T value, @Nonnull U[] derivatives)
    {
        if (derivatives == null)
        {
            throw new ArgumentNullException("derivatives");
        }
        m_value = value;
        m_derivatives = Arrays.copyOf(derivatives, derivatives.length, Object[].class);
    }

    /**
     * Gets the value.
     *
     * @return The value.
     */
    public T getValue()
    {
        return m_value;
    }

    /**
     * Gets the first derivative.
     *
     * @return The first derivative.
     * @throws ArgumentOutOfRangeException The motion holds no first derivative.
     */
    public U getFirstDerivative()
    {
        return get(1);
    }

    /**
     * Gets the second derivative.
     *
     * @return The second derivative.
     * @throws ArgumentOutOfRangeException The motion holds no second derivative.
     */
    public U getSecondDerivative()
    {
        return get(2);
    }

    /**
     * Gets the derivative of the given order (1 for the first derivative). The value itself,
     * of another type, is read with {@link #getValue()}.
     *
     * @param order The order of the derivative, from 1 to {@link #getOrder()}.
     * @return The derivative.
     * @throws ArgumentOutOfRangeException {@code order} is out of range.
     */
    @SuppressWarnings("unchecked")
    public U get(int order)
    {
        if (order < 1 || order > m_derivatives.length)
        {
            throw new ArgumentOutOfRangeException("order", Localization.getMotionIndexOutOfRange());
        }
        return (U) m_derivatives[order - 1];
    }

    /**
     * Gets the derivative of the given order (1 for the first derivative); the same as
     * {@link #get(int)}.
     *
     * @param order The order of the derivative, from 1 to {@link #getOrder()}.
     * @return The derivative.
     * @throws ArgumentOutOfRangeException {@code order} is out of range.
     */
    public U getDerivative(int order)
    {
        return get(order);
    }

    /**
     * Gets the order of the motion: the number of derivatives it holds.
     *
     * @return The order.
     */
    public int getOrder()
    {
        return m_derivatives.length;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
        {
            return true;
        }
        if (!(obj instanceof Motion2<?, ?>))
        {
            return false;
        }
        Motion2<?, ?> other = (Motion2<?, ?>) obj;
        return Objects.equals(m_value, other.m_value) && Arrays.deepEquals(m_derivatives, other.m_derivatives);
    }

    @Override
    public int hashCode()
    {
        return 31 * Objects.hashCode(m_value) + Arrays.deepHashCode(m_derivatives);
    }

    @Override
    public String toString()
    {
        StringBuilder builder = new StringBuilder(String.valueOf(m_value));
        for (Object derivative : m_derivatives)
        {
            builder.append(", ").append(derivative);
        }
        return builder.toString();
    }

    private final T m_value;
    private final Object[] m_derivatives;
}
