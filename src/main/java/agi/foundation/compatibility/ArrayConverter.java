package agi.foundation.compatibility;

import javax.annotation.Nonnull;

/**
 Converts between arrays of primitives and arrays of their boxes.
 */
public final class ArrayConverter
{
    private ArrayConverter()
    {
    }

    /**
     Boxes an array of doubles.

     @param array The array.
     @return A new array of the boxed values.
     */
    @Nonnull
    public static Double[] convertArray(@Nonnull double[] array)
    {
        Double[] result = new Double[array.length];
        for (int i = 0; i < array.length; ++i)
        {
            result[i] = array[i];
        }
        return result;
    }

    /**
     Boxes an array of integers.

     @param array The array.
     @return A new array of the boxed values.
     */
    @Nonnull
    public static Integer[] convertArray(@Nonnull int[] array)
    {
        Integer[] result = new Integer[array.length];
        for (int i = 0; i < array.length; ++i)
        {
            result[i] = array[i];
        }
        return result;
    }

    /**
     Copies boxed doubles back into an array of doubles.

     @param source The boxed values.
     @param destination The array to write, at least as long as the source.
     */
    public static void convertArray(@Nonnull Double[] source, @Nonnull double[] destination)
    {
        for (int i = 0; i < source.length; ++i)
        {
            destination[i] = source[i];
        }
    }

    /**
     Copies boxed integers back into an array of integers.

     @param source The boxed values.
     @param destination The array to write, at least as long as the source.
     */
    public static void convertArray(@Nonnull Integer[] source, @Nonnull int[] destination)
    {
        for (int i = 0; i < source.length; ++i)
        {
            destination[i] = source[i];
        }
    }
}
