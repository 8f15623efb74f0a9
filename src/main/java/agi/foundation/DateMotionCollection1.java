package agi.foundation;

import agi.foundation.compatibility.ArgumentNullException;
import agi.foundation.time.JulianDate;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.annotation.Nonnull;

/**
 * A list of dates, each with a value and, optionally, its derivatives, all of the same type.
 *
 * @param <T> The type of the values and of their derivatives.
 */
public final class DateMotionCollection1<T>
{
    /**
     * Initializes a new, empty collection.
     */
    public DateMotionCollection1()
    {
    }

    /**
     * Adds a date with only a value.
     *
     * @param date The date.
     * @param value The value.
     */
    public void add(@Nonnull JulianDate date, T value)
    {
        add(date, new Motion1<T>(value));
    }

    /**
     * Adds a date with a value and its first derivative.
     *
     * @param date The date.
     * @param value The value.
     * @param firstDerivative The first derivative.
     */
    public void add(@Nonnull JulianDate date, T value, T firstDerivative)
    {
        add(date, new Motion1<T>(value, firstDerivative));
    }

    /**
     * Adds a date with a value and its first two derivatives.
     *
     * @param date The date.
     * @param value The value.
     * @param firstDerivative The first derivative.
     * @param secondDerivative The second derivative.
     */
    public void add(@Nonnull JulianDate date, T value, T firstDerivative, T secondDerivative)
    {
        add(date, new Motion1<T>(value, firstDerivative, secondDerivative));
    }

    /**
     * Adds a date with a value and its derivatives.
     *
     * @param date The date.
     * @param motion The value and its derivatives.
     * @throws ArgumentNullException {@code date} or {@code motion} is null.
     */
    public void add(@Nonnull JulianDate date, @Nonnull Motion1<T> motion)
    {
        if (date == null)
        {
            throw new ArgumentNullException("date");
        }
        if (motion == null)
        {
            throw new ArgumentNullException("motion");
        }
        m_dates.add(date);
        m_motions.add(motion);
    }

    /**
     * Inserts a date with a value and its derivatives at the given position.
     *
     * @param index The position, from 0 to {@link #getCount()}.
     * @param date The date.
     * @param motion The value and its derivatives.
     * @throws ArgumentNullException {@code date} or {@code motion} is null.
     * @throws IndexOutOfBoundsException {@code index} is out of range.
     */
    public void insertItem(int index, @Nonnull JulianDate date, @Nonnull Motion1<T> motion)
    {
        if (date == null)
        {
            throw new ArgumentNullException("date");
        }
        if (motion == null)
        {
            throw new ArgumentNullException("motion");
        }
        m_dates.add(index, date);
        m_motions.add(index, motion);
    }

    /**
     * Gets the number of dates in the collection.
     *
     * @return The number of dates.
     */
    public int getCount()
    {
        return m_dates.size();
    }

    /**
     * Gets the number of derivatives held at every date: the smallest order of the motions, or 0
     * if the collection is empty.
     *
     * @return The order.
     */
    public int getOrder()
    {
        if (m_motions.isEmpty())
        {
            return 0;
        }
        int order = Integer.MAX_VALUE;
        for (Motion1<T> motion : m_motions)
        {
            order = Math.min(order, motion.getOrder());
        }
        return order;
    }

    /**
     * Gets the dates, in the order they were added. The list cannot be changed.
     *
     * @return The dates.
     */
    @Nonnull
    public List<JulianDate> getDates()
    {
        return Collections.unmodifiableList(m_dates);
    }

    /**
     * Gets the motions, one per date. The list cannot be changed.
     *
     * @return The motions.
     */
    @Nonnull
    public List<Motion1<T>> getMotions()
    {
        return Collections.unmodifiableList(m_motions);
    }

    /**
     * Gets the values, one per date. The list cannot be changed.
     *
     * @return The values.
     */
    @Nonnull
    public List<T> getValues()
    {
        return new DerivativeList(0);
    }

    /**
     * Gets the first derivatives, one per date. Reading an element throws if its motion holds
     * no first derivative.
     *
     * @return The first derivatives.
     */
    @Nonnull
    public List<T> getFirstDerivatives()
    {
        return new DerivativeList(1);
    }

    /**
     * Gets the second derivatives, one per date. Reading an element throws if its motion holds
     * no second derivative.
     *
     * @return The second derivatives.
     */
    @Nonnull
    public List<T> getSecondDerivatives()
    {
        return new DerivativeList(2);
    }

    /**
     * A read-only view of one element of every motion.
     */
    private final class DerivativeList extends AbstractList<T>
    {
        DerivativeList(int index)
        {
            m_index = index;
        }

        @Override
        public T get(int i)
        {
            return m_motions.get(i).get(m_index);
        }

        @Override
        public int size()
        {
            return m_motions.size();
        }

        private final int m_index;
    }

    private final ArrayList<JulianDate> m_dates = new ArrayList<JulianDate>();
    private final ArrayList<Motion1<T>> m_motions = new ArrayList<Motion1<T>>();
}
