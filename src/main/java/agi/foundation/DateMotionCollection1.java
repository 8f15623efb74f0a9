package agi.foundation;

import agi.foundation.compatibility.ArgumentNullException;
import agi.foundation.time.JulianDate;

import java.util.AbstractList;
import java.util.List;

import javax.annotation.Nonnull;

/**
 * A list of dates, each with a value and, optionally, its derivatives, all of the same type.
 *
 * @param <T> The type of the values and of their derivatives.
 */
public final class DateMotionCollection1<T> extends DateMotionCollectionBase<T, Motion1<T>>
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
        insert(getCount(), date, motion);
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
        insert(index, date, motion);
    }

    @Override
    T valueOf(@Nonnull Motion1<T> motion)
    {
        return motion.get(0);
    }

    @Override
    int orderOf(@Nonnull Motion1<T> motion)
    {
        return motion.getOrder();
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
        final List<Motion1<T>> motions = getMotions();
        return new AbstractList<T>()
        {
            @Override
            public T get(int i)
            {
                return motions.get(i).get(1);
            }

            @Override
            public int size()
            {
                return motions.size();
            }
        };
    }
}
