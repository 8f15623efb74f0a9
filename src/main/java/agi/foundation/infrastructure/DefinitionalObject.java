package agi.foundation.infrastructure;

import agi.foundation.Localization;
import agi.foundation.compatibility.ArgumentNullException;

import java.util.Arrays;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Base class for objects that define a calculation. Such objects can be compared by definition
 * ({@link #isSameDefinition}), hashed by definition ({@link #getDefinitionHashCode()}), frozen
 * against further changes ({@link #freeze()}) and copied through a {@link CopyContext}.
 */
public abstract class DefinitionalObject implements ICloneWithContext, IEquatableDefinition
{
    /**
     * Initializes a new, unfrozen instance.
     */
    protected DefinitionalObject()
    {
    }

    /**
     * Initializes a new instance as a copy of an existing instance. The copy is not frozen, even
     * when the existing instance is.
     *
     * @param existingInstance The instance to copy.
     * @param context The context of the copy.
     * @throws ArgumentNullException {@code existingInstance} or {@code context} is null.
     */
    protected DefinitionalObject(@Nonnull DefinitionalObject existingInstance, @Nonnull CopyContext context)
    {
        if (existingInstance == null)
        {
            throw new ArgumentNullException("existingInstance");
        }
        if (context == null)
        {
            throw new ArgumentNullException("context");
        }
        // Registered first, so references back to the original made while copying the members
        // resolve to this copy.
        context.addObjectMapping(existingInstance, this);
    }

    /**
     * Clones this object using the specified context.
     *
     * @param context The context that controls how references are copied.
     * @return The copy.
     */
    public abstract Object clone(CopyContext context);

    /**
     * Indicates whether another object is an instance of the same type defined identically.
     *
     * @param other The object to compare with.
     * @return true if the two objects are defined identically.
     */
    public final boolean isSameDefinition(Object other)
    {
        if (other == this)
        {
            return true;
        }
        if (!(other instanceof DefinitionalObject))
        {
            return false;
        }
        DefinitionalObject otherObject = (DefinitionalObject) other;
        // Unequal hash codes prove unequal definitions; equal ones need the full check.
        if (getDefinitionHashCode() != otherObject.getDefinitionHashCode())
        {
            return false;
        }
        // Objects that refer back to themselves (for example a body and its own frames) would
        // compare forever; a pair already being compared further up is taken to be the same.
        Map<DefinitionalObject, DefinitionalObject> comparing = s_comparing.get();
        if (comparing.get(this) == otherObject)
        {
            return true;
        }
        DefinitionalObject previous = comparing.put(this, otherObject);
        try
        {
            return checkForSameDefinition(otherObject);
        }
        finally
        {
            if (previous == null)
            {
                comparing.remove(this);
            }
            else
            {
                comparing.put(this, previous);
            }
        }
    }

    /**
     * Checks whether another object has the same definition as this one. Derived classes
     * compare their own members and then call the overload of their base class.
     *
     * @param other The object to compare with, never this instance.
     * @return true if the two objects are defined identically.
     */
    protected abstract boolean checkForSameDefinition(DefinitionalObject other);

    /**
     * Gets a hash code computed from the definition of this object. Objects with the same
     * definition have the same hash code. The value is computed afresh on each call, since the
     * objects this one refers to may change even when it is frozen.
     *
     * @return The definition hash code.
     */
    public final int getDefinitionHashCode()
    {
        // An object whose definition refers back to itself contributes a fixed value at the
        // inner reference instead of recursing forever.
        Map<DefinitionalObject, Boolean> hashing = s_hashing.get();
        if (hashing.containsKey(this))
        {
            return 0;
        }
        hashing.put(this, Boolean.TRUE);
        try
        {
            return computeCurrentDefinitionHashCode();
        }
        finally
        {
            hashing.remove(this);
        }
    }

    /**
     * Computes a hash code from the current definition of this object. Derived classes combine
     * their members with the value of their base class.
     *
     * @return The hash code.
     */
    protected int computeCurrentDefinitionHashCode()
    {
        return 1325489133;
    }

    /**
     * Enumerates the objects this object depends on. Derived classes call the base method and
     * then pass each of their dependencies to the enumerator.
     *
     * @param enumerator The enumerator that receives the dependencies.
     */
    public void enumerateDependencies(DependencyEnumerator enumerator)
    {
    }

    /**
     * Gets a value indicating whether this object is frozen and can no longer be changed.
     *
     * @return true if the object is frozen.
     */
    public final boolean getIsFrozen()
    {
        return m_isFrozen;
    }

    /**
     * Freezes this object and the objects it aggregates, so that any later attempt to change it
     * throws. Freezing an already frozen object does nothing.
     */
    public final void freeze()
    {
        if (!m_isFrozen)
        {
            m_isFrozen = true;
            freezeAggregatedObjects();
        }
    }

    /**
     * Freezes the objects this object aggregates (owns, rather than merely refers to). Called
     * once by {@link #freeze()}. Derived classes call the base method too.
     */
    protected void freezeAggregatedObjects()
    {
    }

    /**
     * Throws if this object is frozen. Called by setters before they change the object.
     *
     * @throws IllegalStateException The object is frozen.
     */
    protected final void throwIfFrozen()
    {
        if (m_isFrozen)
        {
            throw new IllegalStateException(Localization.getObjectIsFrozen());
        }
    }

    /**
     * Indicates whether two objects have the same definition. Two nulls are the same;
     * {@link IEquatableDefinition} objects are compared with their
     * {@link IEquatableDefinition#isSameDefinition}, arrays element by element, and other objects
     * with {@link Object#equals}.
     *
     * @param first The first object.
     * @param second The second object.
     * @return true if the objects have the same definition.
     */
    public static boolean areSameDefinition(@Nullable Object first, @Nullable Object second)
    {
        if (first == second)
        {
            return true;
        }
        if (first == null || second == null)
        {
            return false;
        }
        if (first instanceof IEquatableDefinition)
        {
            return ((IEquatableDefinition) first).isSameDefinition(second);
        }
        if (first.getClass().isArray() || second.getClass().isArray())
        {
            return Arrays.deepEquals(new Object[] { first }, new Object[] { second });
        }
        return first.equals(second);
    }

    /**
     * Indicates whether two doubles are the same definition: equal, or both NaN.
     *
     * @param first The first value.
     * @param second The second value.
     * @return true if the values are the same.
     */
    public static boolean areSameDefinition(double first, double second)
    {
        return first == second || (Double.isNaN(first) && Double.isNaN(second));
    }

    /**
     * Gets the definition hash code of an object: zero for null, the
     * {@link IEquatableDefinition#getDefinitionHashCode()} of an {@link IEquatableDefinition},
     * the element hash of an array, and {@link Object#hashCode()} otherwise.
     *
     * @param value The object.
     * @return The hash code.
     */
    public static int getDefinitionHashCode(@Nullable Object value)
    {
        if (value == null)
        {
            return 0;
        }
        if (value instanceof IEquatableDefinition)
        {
            return ((IEquatableDefinition) value).getDefinitionHashCode();
        }
        return HashCode.getHashCode(value);
    }

    /**
     * Gets the definition hash code of a double.
     *
     * @param value The value.
     * @return The hash code.
     */
    public static int getDefinitionHashCode(double value)
    {
        return Double.hashCode(value == 0.0 ? 0.0 : value);
    }

    /**
     * Indicates whether two collections hold, in the same order, items with the same definitions
     * (compared with {@link #areSameDefinition(Object, Object)}).
     *
     * @param first The first collection.
     * @param second The second collection.
     * @return true if both are null, or both hold the same number of items, pairwise the same.
     */
    public static boolean collectionItemsAreSameDefinition(@Nullable Iterable<?> first, @Nullable Iterable<?> second)
    {
        if (first == second)
        {
            return true;
        }
        if (first == null || second == null)
        {
            return false;
        }
        Iterator<?> firstIterator = first.iterator();
        Iterator<?> secondIterator = second.iterator();
        while (firstIterator.hasNext() && secondIterator.hasNext())
        {
            if (!areSameDefinition(firstIterator.next(), secondIterator.next()))
            {
                return false;
            }
        }
        return !firstIterator.hasNext() && !secondIterator.hasNext();
    }

    /**
     * Gets a hash code from the definitions of the items of a collection, in order.
     *
     * @param collection The collection.
     * @return The hash code, zero for null.
     */
    public static int getCollectionHashCode(@Nullable Iterable<?> collection)
    {
        if (collection == null)
        {
            return 0;
        }
        int result = 1;
        for (Object item : collection)
        {
            result = HashCode.combine(result, getDefinitionHashCode(item));
        }
        return result;
    }

    /**
     * Indicates whether two maps have the same keys and, for each key, values with the same
     * definition.
     *
     * @param first The first map.
     * @param second The second map.
     * @return true if both are null, or both map the same keys to values of the same definition.
     */
    public static boolean dictionaryItemsAreSameDefinition(@Nullable Map<?, ?> first, @Nullable Map<?, ?> second)
    {
        if (first == second)
        {
            return true;
        }
        if (first == null || second == null || first.size() != second.size())
        {
            return false;
        }
        for (Map.Entry<?, ?> entry : first.entrySet())
        {
            if (!second.containsKey(entry.getKey()) || !areSameDefinition(entry.getValue(), second.get(entry.getKey())))
            {
                return false;
            }
        }
        return true;
    }

    /**
     * Gets a hash code from the keys and value definitions of a map. The order of the entries
     * does not matter.
     *
     * @param map The map.
     * @return The hash code, zero for null.
     */
    public static int getDictionaryHashCode(@Nullable Map<?, ?> map)
    {
        if (map == null)
        {
            return 0;
        }
        int result = map.size();
        for (Map.Entry<?, ?> entry : map.entrySet())
        {
            // Summing makes the result independent of iteration order.
            result += HashCode.combine(HashCode.getHashCode(entry.getKey()), getDefinitionHashCode(entry.getValue()));
        }
        return result;
    }

    private boolean m_isFrozen;

    private static final ThreadLocal<Map<DefinitionalObject, Boolean>> s_hashing = ThreadLocal.withInitial(
            () -> new IdentityHashMap<DefinitionalObject, Boolean>());
    private static final ThreadLocal<Map<DefinitionalObject, DefinitionalObject>> s_comparing = ThreadLocal.withInitial(
            () -> new IdentityHashMap<DefinitionalObject, DefinitionalObject>());
}
