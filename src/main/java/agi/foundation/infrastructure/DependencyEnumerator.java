package agi.foundation.infrastructure;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

import javax.annotation.Nullable;

/**
 * Visits the objects that a {@link DefinitionalObject} depends on. Each object is passed to
 * {@link #visit} once; when {@link #visit} returns true and the object is a
 * {@link DefinitionalObject}, its own dependencies are enumerated as well.
 */
public abstract class DependencyEnumerator
{
    /**
     * Initializes a new instance.
     */
    protected DependencyEnumerator()
    {
    }

    /**
     * Enumerates a dependency. Null and already visited objects are ignored.
     *
     * @param dependency The dependency.
     */
    public final void enumerate(@Nullable Object dependency)
    {
        if (dependency == null || !m_visited.add(dependency))
        {
            return;
        }
        if (visit(dependency) && dependency instanceof DefinitionalObject)
        {
            ((DefinitionalObject) dependency).enumerateDependencies(this);
        }
    }

    /**
     * Enumerates a dependency that may be any kind of object, such as a callback or a
     * collection. The items of an {@link Iterable} are enumerated too.
     *
     * @param dependency The dependency.
     */
    public final void enumerateAnyObject(@Nullable Object dependency)
    {
        if (dependency == null || m_visited.contains(dependency))
        {
            return;
        }
        enumerate(dependency);
        if (dependency instanceof Iterable<?> && !(dependency instanceof DefinitionalObject))
        {
            for (Object item : (Iterable<?>) dependency)
            {
                enumerateAnyObject(item);
            }
        }
    }

    /**
     * Enumerates each item of a collection of dependencies; the same as
     * {@link #enumerateAnyObjectCollection}.
     *
     * @param dependencies The dependencies; null is ignored.
     */
    public final void enumerateCollection(@Nullable Iterable<?> dependencies)
    {
        enumerateAnyObjectCollection(dependencies);
    }

    /**
     * Enumerates each item of a collection of dependencies.
     *
     * @param dependencies The dependencies; null is ignored.
     */
    public final void enumerateAnyObjectCollection(@Nullable Iterable<?> dependencies)
    {
        if (dependencies == null)
        {
            return;
        }
        for (Object item : dependencies)
        {
            enumerateAnyObject(item);
        }
    }

    /**
     * Called once for each dependency found.
     *
     * @param dependency The dependency, not null.
     * @return true to go on to the dependencies of {@code dependency}.
     */
    protected abstract boolean visit(Object dependency);

    private final Set<Object> m_visited = Collections.newSetFromMap(new IdentityHashMap<Object, Boolean>());
}
