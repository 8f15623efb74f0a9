package agi.foundation.infrastructure;

import java.util.IdentityHashMap;
import java.util.Map;

import javax.annotation.Nullable;

/**
 * Controls how the references held by an object are treated while the object is copied with
 * {@link ICloneWithContext#clone(CopyContext)}. The context remembers which copy was made of
 * which original, so an object referred to from several places is copied once, and cycles end.
 * By default references that have not been copied are shared with the original.
 */
public class CopyContext
{
    /**
     * Initializes a new, empty context.
     */
    public CopyContext()
    {
        m_mappings = new IdentityHashMap<Object, Object>();
    }

    /**
     * Records that {@code copy} is the copy of {@code existing}. Later calls to
     * {@link #updateReference} with {@code existing} return {@code copy}.
     *
     * @param existing The original object.
     * @param copy The copy made of it.
     * @param <T> The type of the objects.
     */
    public <T> void addObjectMapping(T existing, T copy)
    {
        if (existing != null)
        {
            m_mappings.put(existing, copy);
        }
    }

    /**
     * Gets the object to use in a copy in place of the given reference: the recorded copy if the
     * object has been mapped, otherwise whatever {@link #updateUnmappedReference} decides (by
     * default the reference itself).
     *
     * @param reference The reference held by the original object.
     * @param <T> The type of the reference.
     * @return The reference for the copy.
     */
    @SuppressWarnings("unchecked")
    public <T> T updateReference(@Nullable T reference)
    {
        if (reference == null)
        {
            return null;
        }
        if (m_mappings.containsKey(reference))
        {
            return (T) m_mappings.get(reference);
        }
        return updateUnmappedReference(reference);
    }

    /**
     * Gets the recorded copy of an object, or clones it through this context if it has not been
     * mapped yet. Objects that cannot be cloned with a context are returned unchanged.
     *
     * @param reference The object.
     * @param <T> The type of the object.
     * @return The copy.
     */
    @SuppressWarnings("unchecked")
    public <T> T cloneIfNotMapped(@Nullable T reference)
    {
        if (reference == null)
        {
            return null;
        }
        if (m_mappings.containsKey(reference))
        {
            return (T) m_mappings.get(reference);
        }
        if (reference instanceof ICloneWithContext)
        {
            T copy = (T) ((ICloneWithContext) reference).clone(this);
            addObjectMapping(reference, copy);
            return copy;
        }
        return reference;
    }

    /**
     * Decides what a copy refers to in place of a reference that has not been mapped. This
     * implementation shares the reference; derived contexts may copy it instead.
     *
     * @param reference The reference, not null and not mapped.
     * @param <T> The type of the reference.
     * @return The reference for the copy.
     */
    protected <T> T updateUnmappedReference(T reference)
    {
        return reference;
    }

    private final Map<Object, Object> m_mappings;
}
