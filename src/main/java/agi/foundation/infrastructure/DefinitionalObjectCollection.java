/*
 * Wraps an ArrayList so that a list can be compared and hashed by definition, walked for
 * dependencies and copied through a CopyContext. Read methods go straight to the backing list.
 * Each mutator calls throwIfFrozen first, so after freeze() any change throws
 * IllegalStateException. Iterators, list iterators and sublists are built on view(), which is
 * read-only after freezing, so frozen contents cannot be changed through them either.
 */
package agi.foundation.infrastructure;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

import javax.annotation.Nonnull;

/**
 * A list that is itself a definitional object: two collections have the same definition when
 * they hold items of the same definitions in the same order, and a frozen collection cannot be
 * changed.
 *
 * @param <T> The type of the items.
 */
public class DefinitionalObjectCollection<T> extends DefinitionalObject implements List<T>
{
    /**
     * Initializes a new, empty collection.
     */
    public DefinitionalObjectCollection()
    {
        m_items = new ArrayList<T>();
    }

    /**
     * Initializes a new instance as a copy of an existing one. The copy holds the items as
     * mapped by the context ({@link CopyContext#updateReference}).
     *
     * @param existingInstance The collection to copy.
     * @param context The context of the copy.
     */
    protected DefinitionalObjectCollection(@Nonnull DefinitionalObjectCollection<T> existingInstance, @Nonnull CopyContext context)
    {
        // The base constructor maps the original to this copy before the items are mapped, so an
        // item that refers back to the original collection resolves to this copy.
        super(existingInstance, context);
        m_items = new ArrayList<T>(existingInstance.m_items.size());
        for (T item : existingInstance.m_items)
        {
            // With a plain CopyContext each item is shared as is. CopyForAnotherThread instead
            // clones items that are not thread safe and can be cloned with a context. Null items
            // stay null.
            m_items.add(context.updateReference(item));
        }
    }

    @Override
    public Object clone(CopyContext context)
    {
        return new DefinitionalObjectCollection<T>(this, context);
    }

    @Override
    protected boolean checkForSameDefinition(DefinitionalObject other)
    {
        // Requiring the exact same runtime class keeps a derived collection from matching a base
        // one with equal items. Order counts, so [a, b] and [b, a] differ.
        return other instanceof DefinitionalObjectCollection<?> && other.getClass() == getClass()
               && collectionItemsAreSameDefinition(m_items, ((DefinitionalObjectCollection<?>) other).m_items);
    }

    @Override
    protected int computeCurrentDefinitionHashCode()
    {
        // Items with the same definitions in the same order give the same ordered combination, so
        // the hash stays consistent with checkForSameDefinition.
        return HashCode.combine(1081235311, super.computeCurrentDefinitionHashCode(), getCollectionHashCode(m_items));
    }

    @Override
    public void enumerateDependencies(DependencyEnumerator enumerator)
    {
        super.enumerateDependencies(enumerator);
        for (T item : m_items)
        {
            // enumerateAnyObject ignores null and already visited items. It also descends into
            // items that are plain Iterables.
            enumerator.enumerateAnyObject(item);
        }
    }

    @Override
    public int size()
    {
        return m_items.size();
    }

    @Override
    public boolean isEmpty()
    {
        return m_items.isEmpty();
    }

    @Override
    public boolean contains(Object o)
    {
        // Membership, like indexOf and remove(Object), uses the items' equals through ArrayList,
        // not areSameDefinition.
        return m_items.contains(o);
    }

    @Override
    public Iterator<T> iterator()
    {
        return view().iterator();
    }

    @Override
    public Object[] toArray()
    {
        return m_items.toArray();
    }

    @Override
    public <U> U[] toArray(U[] a)
    {
        return m_items.toArray(a);
    }

    @Override
    public boolean add(T item)
    {
        // The frozen check must come before the change, so a frozen collection is never altered.
        throwIfFrozen();
        return m_items.add(item);
    }

    @Override
    public boolean remove(Object o)
    {
        throwIfFrozen();
        return m_items.remove(o);
    }

    @Override
    public boolean containsAll(Collection<?> c)
    {
        return m_items.containsAll(c);
    }

    @Override
    public boolean addAll(Collection<? extends T> c)
    {
        throwIfFrozen();
        return m_items.addAll(c);
    }

    @Override
    public boolean addAll(int index, Collection<? extends T> c)
    {
        throwIfFrozen();
        return m_items.addAll(index, c);
    }

    @Override
    public boolean removeAll(Collection<?> c)
    {
        throwIfFrozen();
        return m_items.removeAll(c);
    }

    @Override
    public boolean retainAll(Collection<?> c)
    {
        throwIfFrozen();
        return m_items.retainAll(c);
    }

    @Override
    public void clear()
    {
        throwIfFrozen();
        m_items.clear();
    }

    @Override
    public T get(int index)
    {
        return m_items.get(index);
    }

    @Override
    public T set(int index, T element)
    {
        throwIfFrozen();
        return m_items.set(index, element);
    }

    @Override
    public void add(int index, T element)
    {
        throwIfFrozen();
        m_items.add(index, element);
    }

    @Override
    public T remove(int index)
    {
        throwIfFrozen();
        return m_items.remove(index);
    }

    @Override
    public int indexOf(Object o)
    {
        return m_items.indexOf(o);
    }

    @Override
    public int lastIndexOf(Object o)
    {
        return m_items.lastIndexOf(o);
    }

    @Override
    public ListIterator<T> listIterator()
    {
        return view().listIterator();
    }

    @Override
    public ListIterator<T> listIterator(int index)
    {
        return view().listIterator(index);
    }

    @Override
    public List<T> subList(int fromIndex, int toIndex)
    {
        return view().subList(fromIndex, toIndex);
    }

    @Override
    public String toString()
    {
        return m_items.toString();
    }

    /**
     * The items as seen through iterators and sublists: read-only once frozen.
     */
    private List<T> view()
    {
        // Once frozen, the unmodifiable wrapper makes writes through iterators or sublists throw
        // UnsupportedOperationException rather than the IllegalStateException from throwIfFrozen.
        return getIsFrozen() ? Collections.unmodifiableList(m_items) : m_items;
    }

    private final ArrayList<T> m_items;
}
