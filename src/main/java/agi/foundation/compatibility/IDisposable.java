package agi.foundation.compatibility;

/**
 Implemented by types that hold resources to be released when they are no longer used. It is an
 {@link AutoCloseable} whose {@link #close()} calls {@link #dispose()}, so instances can be used
 in try-with-resources statements.
 */
public interface IDisposable extends AutoCloseable
{
    /**
     Releases the resources held by this instance.
     */
    void dispose();

    /**
     Releases the resources held by this instance; the same as {@link #dispose()}.
     */
    @Override
    default void close()
    {
        dispose();
    }
}
