package agi.foundation.compatibility;

import javax.annotation.Nonnull;

/**
 The method that runs on a thread started by {@link ThreadWrapper}.
 */
public abstract class ThreadStart extends Delegate implements Runnable
{
    /**
     Initializes a callback that describes no target method.
     */
    protected ThreadStart()
    {
    }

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
     Initializes a callback that stands for a static method of a type.

     @param targetType The type implementing the method.
     @param methodName The name of the method.
     @param parameterTypes The parameter types of the method.
     */
    protected ThreadStart(@Nonnull Class<?> targetType, @Nonnull String methodName, @Nonnull Class<?>... parameterTypes)
    {
        super(targetType, methodName, parameterTypes);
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
