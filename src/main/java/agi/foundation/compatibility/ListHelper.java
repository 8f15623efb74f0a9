package agi.foundation.compatibility;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.annotation.Nonnull;

/**
 List helpers with the semantics of the .NET list methods.
 */
public final class ListHelper
{
    private ListHelper()
    {
    }

    /**
     Creates a list holding the items of a sequence.

     @param <T> The item type.
     @param items The items.
     @return A new list.
     */
    @Nonnull
    public static <T> ArrayList<T> create(@Nonnull Iterable<? extends T> items)
    {
        if (items == null)
        {
            throw new ArgumentNullException("collection");
        }
        if (items instanceof Collection)
        {
            return new ArrayList<T>((Collection<? extends T>) items);
        }
        ArrayList<T> result = new ArrayList<>();
        for (T item : items)
        {
            result.add(item);
        }
        return result;
    }

    /**
     Appends the items of a sequence to a list.

     @param <T> The item type.
     @param list The list.
     @param items The items to append.
     */
    public static <T> void addRange(@Nonnull List<T> list, @Nonnull Iterable<? extends T> items)
    {
        if (items == null)
        {
            throw new ArgumentNullException("collection");
        }
        if (items instanceof Collection)
        {
            list.addAll((Collection<? extends T>) items);
            return;
        }
        for (T item : items)
        {
            list.add(item);
        }
    }

    /**
     Converts each item of a list.

     @param <TInput> The item type.
     @param <TOutput> The converted type.
     @param list The list.
     @param converter The conversion.
     @return A new list of the converted items.
     */
    @Nonnull
    public static <TInput, TOutput> ArrayList<TOutput> convertAll(@Nonnull List<TInput> list,
                                                               @Nonnull Converter<? super TInput, ? extends TOutput> converter)
    {
        if (converter == null)
        {
            throw new ArgumentNullException("converter");
        }
        ArrayList<TOutput> result = new ArrayList<>(list.size());
        for (TInput item : list)
        {
            result.add(converter.invoke(item));
        }
        return result;
    }

    /**
     Removes a range of items from a list.

     @param <T> The item type.
     @param list The list.
     @param index The index of the first item to remove.
     @param count The number of items to remove.
     */
    public static <T> void removeRange(@Nonnull List<T> list, int index, int count)
    {
        if (index < 0)
        {
            throw new ArgumentOutOfRangeException("index");
        }
        if (count < 0)
        {
            throw new ArgumentOutOfRangeException("count");
        }
        if (list.size() - index < count)
        {
            throw new ArgumentException("Offset and length were out of bounds for the array or count is greater than the number of elements from index to the end of the source collection.");
        }
        list.subList(index, index + count).clear();
    }
}
