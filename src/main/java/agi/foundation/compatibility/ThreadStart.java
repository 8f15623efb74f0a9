package agi.foundation.compatibility;

import javax.annotation.Nonnull;

/**
 The method that runs on a thread started by {@link ThreadWrapper}.
 */
public abstract class ThreadStart extends Delegate implements Runnable
{

    /**
     Initializes a callback that stands for an instance method of a target object.

     @param target The object implementing the method.
     @param methodName The name of the method.
     @param parameterTypes The parameter types of the method.
     */
    protected ThreadStart(@Nonnull Object target, @Nonnull String methodName, @Nonnull Class<?>... parameterTypes)
    {
        super(target, methodName, parameterTypes);
    }

    /**
     Invokes this callback.
     */
    public abstract void invoke();

    /**
     Runs this callback; the same as {@link #invoke()}.
     */
    @Override
    public final void run()
    {
        invoke();
    }
}
