package agi.foundation.infrastructure;

import agi.foundation.compatibility.ArgumentNullException;
import agi.foundation.compatibility.ArgumentOutOfRangeException;

import java.util.Comparator;
import java.util.List;

import javax.annotation.Nonnull;

/**
 * Algorithms on collections.
 */
public final class CollectionAlgorithms
{
    private CollectionAlgorithms()
    {
    }

    /**
     * Searches a sorted list for a value.
     *
     * @param list The list, sorted in the order of {@code comparer}.
     * @param value The value sought; it is passed to the comparer as its second argument.
     * @param comparer The comparer, called as {@code comparer.compare(item, value)}.
     * @param <T> The type of the items.
     * @return The index of a matching item, or, if none matches, the bitwise complement of the
     *         index at which the value would be inserted.
     */
    public static <T> int binarySearch(@Nonnull List<T> list, T value, @Nonnull Comparator<? super T> comparer)
    {
        if (list == null)
        {
            throw new ArgumentNullException("list");
        }
        return binarySearch(list, value, comparer, 0, list.size());
    }

    /**
     * Searches part of a sorted list for a value.
     *
     * @param list The list, sorted in the order of {@code comparer}.
     * @param value The value sought; it is passed to the comparer as its second argument.
     * @param comparer The comparer, called as {@code comparer.compare(item, value)}.
     * @param index The index of the first item searched.
     * @param length The number of items searched.
     * @param <T> The type of the items.
     * @return The index of a matching item, or, if none matches, the bitwise complement of the
     *         index at which the value would be inserted.
     * @throws ArgumentOutOfRangeException {@code index} and {@code length} do not describe a
     *             part of the list.
     */
    public static <T> int binarySearch(@Nonnull List<T> list, T value, @Nonnull Comparator<? super T> comparer, int index, int length)
    {
        if (list == null)
        {
            throw new ArgumentNullException("list");
        }
        if (comparer == null)
        {
            throw new ArgumentNullException("comparer");
        }
        if (index < 0)
        {
            throw new ArgumentOutOfRangeException("index");
        }
        if (length < 0 || index + length > list.size())
        {
            throw new ArgumentOutOfRangeException("length");
        }
        int low = index;
        int high = index + length - 1;
        while (low <= high)
        {
            int middle = (low + high) >>> 1;
            int comparison = comparer.compare(list.get(middle), value);
            if (comparison == 0)
            {
                return middle;
            }
            if (comparison < 0)
            {
                low = middle + 1;
            }
            else
            {
                high = middle - 1;
            }
        }
        return ~low;
    }
}
