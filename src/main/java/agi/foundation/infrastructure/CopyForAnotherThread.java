package agi.foundation.infrastructure;

/**
 * A {@link CopyContext} that makes a copy usable from another thread: references to objects
 * that are not thread safe ({@link IThreadAware#getIsThreadSafe()} returns false) are cloned,
 * while thread-safe objects are shared.
 */
public class CopyForAnotherThread extends CopyContext
{
    /**
     * Initializes a new instance.
     */
    public CopyForAnotherThread()
    {
    }

    /**
     * Clones a reference that is not thread safe and can be cloned with a context; shares any
     * other reference.
     *
     * @param reference The reference, not null and not mapped.
     * @param <T> The type of the reference.
     * @return The reference for the copy.
     */
    @Override
    protected <T> T updateUnmappedReference(T reference)
    {
        if (reference instanceof IThreadAware && reference instanceof ICloneWithContext
            && !((IThreadAware) reference).getIsThreadSafe())
        {
            return cloneIfNotMapped(reference);
        }
        return reference;
    }
}
