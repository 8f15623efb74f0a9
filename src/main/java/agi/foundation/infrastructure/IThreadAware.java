package agi.foundation.infrastructure;

/**
 * An object that knows whether it may be used from several threads at once.
 */
public interface IThreadAware
{
    /**
     * Gets a value indicating whether this object may be used from multiple threads
     * simultaneously.
     *
     * @return true if the object is thread safe.
     */
    boolean getIsThreadSafe();
}
