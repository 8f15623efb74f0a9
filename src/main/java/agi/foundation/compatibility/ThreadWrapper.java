package agi.foundation.compatibility;

import javax.annotation.Nonnull;

/**
 A thread that runs a {@link ThreadStart}.
 */
public final class ThreadWrapper
{
    /**
     Initializes a thread, not yet started.

     @param start The method the thread runs.
     */
    public ThreadWrapper(@Nonnull ThreadStart start)
    {
        if (start == null)
        {
            throw new ArgumentNullException("start");
        }
        m_thread = new Thread(start);
    }

    /**
     Sets the name of the thread.

     @param name The name.
     */
    public void setName(@Nonnull String name)
    {
        m_thread.setName(name);
    }

    /**
     Sets whether the thread is a daemon (background) thread, which does not keep the process alive.

     @param value {@code true} for a daemon thread.
     */
    public void setDaemon(boolean value)
    {
        m_thread.setDaemon(value);
    }

    /**
     Starts the thread.
     */
    public void start()
    {
        m_thread.start();
    }

    @Nonnull
    private final Thread m_thread;
}
