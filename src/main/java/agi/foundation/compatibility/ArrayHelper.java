package agi.foundation.compatibility;

import java.util.AbstractList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.RandomAccess;

import javax.annotation.Nonnull;

/**
 Array helpers with the semantics of the .NET array methods.
 */
public final class ArrayHelper
{
    private ArrayHelper()
    {
    }

    /**
     Gets a fixed-size list view of an array; writing to the list writes to the array.

     @param <T> The element type.
     @param array The array.
     @return The list view.
     */
    @Nonnull
    public static <T> List<T> arrayAsList(@Nonnull T[] array)
    {
        return Arrays.asList(array);
    }

    /**
     Gets a fixed-size list view of an array; writing to the list writes to the array.

     @param array The array.
     @return The list view.
     */
    @Nonnull
    public static List<Double> arrayAsList(@Nonnull final double[] array)
    {
        return new DoubleList(array);
    }

    /**
     Gets a fixed-size list view of an array; writing to the list writes to the array.

     @param array The array.
     @return The list view.
     */
    @Nonnull
    public static List<Integer> arrayAsList(@Nonnull final int[] array)
    {
        return new IntList(array);
    }

    /**
     Gets a read-only list view of an array.

     @param <T> The element type.
     @param array The array.
     @return The read-only view.
     */
    @Nonnull
    public static <T> List<T> asReadOnly(@Nonnull T[] array)
    {
        return Collections.unmodifiableList(Arrays.asList(array));
    }

    /**
     Gets a read-only list view of an array.

     @param array The array.
     @return The read-only view.
     */
    @Nonnull
    public static List<Double> asReadOnly(@Nonnull double[] array)
    {
        return Collections.unmodifiableList(new DoubleList(array));
    }

    /**
     Copies all elements of an array into another array, starting at an index of the destination.

     @param source The source array.
     @param destination The destination array.
     @param destinationIndex The index in the destination of the first copied element.
     */
    public static void copyTo(@Nonnull Object source, @Nonnull Object destination, int destinationIndex)
    {
        if (source == null)
        {
            throw new ArgumentNullException("source");
        }
        if (destination == null)
        {
            throw new ArgumentNullException("array");
        }
        System.arraycopy(source, 0, destination, destinationIndex, java.lang.reflect.Array.getLength(source));
    }

    /**
     Copies the first elements of an array into the start of another array.

     @param source The source array.
     @param destination The destination array.
     @param length The number of elements to copy.
     */
    public static void copy(@Nonnull Object source, @Nonnull Object destination, int length)
    {
        if (source == null)
        {
            throw new ArgumentNullException("sourceArray");
        }
        if (destination == null)
        {
            throw new ArgumentNullException("destinationArray");
        }
        System.arraycopy(source, 0, destination, 0, length);
    }

    /**
     Finds the first occurrence of a character in an array.

     @param array The array.
     @param value The character.
     @return The index, or -1 if absent.
     */
    public static int indexOf(@Nonnull char[] array, char value)
    {
        for (int i = 0; i < array.length; ++i)
        {
            if (array[i] == value)
            {
                return i;
            }
        }
        return -1;
    }

    private static final class DoubleList extends AbstractList<Double> implements RandomAccess
    {
        DoubleList(@Nonnull double[] array)
        {
            m_array = array;
        }

        @Override
        public Double get(int index)
        {
            return m_array[index];
        }

        @Override
        public Double set(int index, Double element)
        {
            double old = m_array[index];
            m_array[index] = element;
            return old;
        }

        @Override
        public int size()
        {
            return m_array.length;
        }

        @Nonnull
        private final double[] m_array;
    }

    private static final class IntList extends AbstractList<Integer> implements RandomAccess
    {
        IntList(@Nonnull int[] array)
        {
            m_array = array;
        }

        @Override
        public Integer get(int index)
        {
            return m_array[index];
        }

        @Override
        public Integer set(int index, Integer element)
        {
            int old = m_array[index];
            m_array[index] = element;
            return old;
        }

        @Override
        public int size()
        {
            return m_array.length;
        }

        @Nonnull
        private final int[] m_array;
    }
}
