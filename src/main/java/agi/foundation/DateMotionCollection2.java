package agi.foundation;

import agi.foundation.compatibility.ArgumentNullException;
import agi.foundation.time.JulianDate;

import javax.annotation.Nonnull;

/**
 * A list of dates, each with a value of one type and, optionally, its derivatives of another
 * type (for example rotations with their angular velocities).
 *
 * @param <T> The type of the values.
 * @param <U> The type of the derivatives.
 */
public final class DateMotionCollection2<T, U> extends DateMotionCollectionBase<T, Motion2<T, U>>
{
    /**
     * Initializes a new, empty collection.
     */
    public DateMotionCollection2()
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
        add(date, new Motion2<T, U>(value));
    }

    /**
     * Adds a date with a value and its first derivative.
     *
     * @param date The date.
     * @param value The value.
     * @param firstDerivative The first derivative.
     */
    public void add(@Nonnull JulianDate date, T value, U firstDerivative)
    {
        add(date, new Motion2<T, U>(value, firstDerivative));
    }

    /**
     * Adds a date with a value and its derivatives.
     *
     * @param date The date.
     * @param motion The value and its derivatives.
     * @throws ArgumentNullException {@code date} or {@code motion} is null.
     */
    public void add(@Nonnull JulianDate date, @Nonnull Motion2<T, U> motion)
    {
        insert(getCount(), date, motion);
    }

    @Override
    T valueOf(@Nonnull Motion2<T, U> motion)
    {
        return motion.getValue();
    }

    @Override
    int orderOf(@Nonnull Motion2<T, U> motion)
    {
        return motion.getOrder();
    }
}
