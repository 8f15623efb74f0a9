package agi.foundation;

import agi.foundation.compatibility.ArgumentNullException;
import agi.foundation.time.JulianDate;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.annotation.Nonnull;

/**
 * The part shared by the date motion collections: a list of dates, each with a motion.
 *
 * @param <T> The type of the values.
 * @param <M> The type of the motions.
 */
abstract class DateMotionCollectionBase<T, M>
{
    /**
     * Gets the value held by a motion.
     *
     * @param motion The motion.
     * @return The value.
     */
    abstract T valueOf(@Nonnull M motion);

    /**
     * Gets the number of derivatives held by a motion.
     *
     * @param motion The motion.
     * @return The order.
     */
    abstract int orderOf(@Nonnull M motion);

    /**
     * Inserts a date with a value and its derivatives at the given position.
     *
     * @param index The position, from 0 to the number of dates.
     * @param date The date.
     * @param motion The value and its derivatives.
     * @throws ArgumentNullException {@code date} or {@code motion} is null.
     * @throws IndexOutOfBoundsException {@code index} is out of range.
     */
    final void insert(int index, @Nonnull JulianDate date, @Nonnull M motion)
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
        for (M motion : m_motions)
        {
            order = Math.min(order, orderOf(motion));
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
    public List<M> getMotions()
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
        return new AbstractList<T>()
        {
            @Override
            public T get(int i)
            {
                return valueOf(m_motions.get(i));
            }

            @Override
            public int size()
            {
                return m_motions.size();
            }
        };
    }

    private final ArrayList<JulianDate> m_dates = new ArrayList<JulianDate>();
    private final ArrayList<M> m_motions = new ArrayList<M>();
}
