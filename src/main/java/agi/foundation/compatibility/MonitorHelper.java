package agi.foundation.compatibility;

import javax.annotation.Nonnull;

/**
 Waits on and signals object monitors. The caller must hold the monitor ({@code synchronized}).
 */
public final class MonitorHelper
{
    private MonitorHelper()
    {
    }

    /**
     Releases the monitor of an object and waits until it is signalled by {@link #pulse(Object)},
     then reacquires it. Waits belong in loops that recheck their condition.

     @param obj The object.
     @throws IllegalStateException if the thread is interrupted while waiting; its interrupt
     status is kept.
     */
    public static void waitOnObject(@Nonnull Object obj)
    {
        try
        {
            obj.wait();
        }
        catch (InterruptedException e)
        {
            Thread.currentThread().interrupt();
            throw new IllegalStateException("Thread was interrupted from a waiting state.", e);
        }
    }

    /**
     Signals the threads waiting on the monitor of an object. All waiters wake and recheck their
     conditions, so no signal is lost to a waiter whose condition is not yet met.

     @param obj The object.
     */
    public static void pulse(@Nonnull Object obj)
    {
        obj.notifyAll();
    }
}
