package agi.foundation.stoppingconditions;

import agi.foundation.compatibility.Delegate;
import agi.foundation.coordinates.ITimeBasedState;

import javax.annotation.Nonnull;

/**
 * Represents a method that refers to a callback function that will be triggered by stopping conditions.
 * It returns a {@link StoppingConditionTriggeredBehavior} enumeration to specify what to do upon encountering the event.
 */
public abstract class StoppingTriggeredCallback extends Delegate
{
    /**
     * For subclasses that override invoke directly and have no reflected target method;
     * FunctionImpl uses it for a bare lambda.
     */
    public StoppingTriggeredCallback()
    {
    }

    /**
     * Binds the Delegate base to a named method on an instance; invoke is still abstract and must
     * be supplied by the subclass.
     */
    public StoppingTriggeredCallback(@Nonnull Object instance, @Nonnull String method, @Nonnull Class<?>... parameterTypes)
    {
        super(instance, method, parameterTypes);
    }

    public StoppingTriggeredCallback(@Nonnull Class<?> type, @Nonnull String method, @Nonnull Class<?>... parameterTypes)
    {
        super(type, method, parameterTypes);
    }

    /**
     * Represents a method that refers to a callback function that will be triggered by stopping conditions.
     * It returns a {@link StoppingConditionTriggeredBehavior} enumeration to specify what to do upon encountering the event.
     */
    @FunctionalInterface
    public interface Function
    {
        /**
         * Represents a method that refers to a callback function that will be triggered by stopping conditions.
         * It returns a {@link StoppingConditionTriggeredBehavior} enumeration to specify what to do upon encountering the event.
         */
        @Nonnull
        StoppingConditionTriggeredBehavior invoke(ITimeBasedState state);
    }

    /**
     * Represents a method that refers to a callback function that will be triggered by stopping conditions.
     * It returns a {@link StoppingConditionTriggeredBehavior} enumeration to specify what to do upon encountering the event.
     * @param state The current time-based state.
     * @return The stopping condition's triggered behavior.
     */
    @Nonnull
    public abstract StoppingConditionTriggeredBehavior invoke(ITimeBasedState state);

    /**
     * Determines whether the specified <code>StoppingTriggeredCallback</code> is equal to the current <code>StoppingTriggeredCallback</code>.
     * @param obj The object to compare with the current object.
     * @return true if the specified object is equal to the current object; otherwise, false.
     */
    @Override
    public boolean equals(Object obj)
    {
        // Identical references are equal at once, and non-callbacks never are. Everything else is
        // left to Delegate's comparison.
        if (obj == this)
        {
            return true;
        }

        if (!(obj instanceof StoppingTriggeredCallback))
        {
            return false;
        }

        return super.equals(obj);
    }

    /**
     * Wraps a lambda so it can be passed wherever a StoppingTriggeredCallback is expected.
     */
    @Nonnull
    public static StoppingTriggeredCallback of(@Nonnull final Function invocation)
    {
        return new FunctionImpl(invocation);
    }

    @Nonnull
    public static StoppingTriggeredCallback of(@Nonnull final Function invocation, @Nonnull Object instance, @Nonnull String method, @Nonnull Class<?>... parameterTypes)
    {
        return new FunctionImpl(invocation, instance, method, parameterTypes);
    }

    @Nonnull
    public static StoppingTriggeredCallback of(@Nonnull final Function invocation, @Nonnull Class<?> type, @Nonnull String method, @Nonnull Class<?>... parameterTypes)
    {
        return new FunctionImpl(invocation, type, method, parameterTypes);
    }

    // Implementation

    private static final class FunctionImpl extends StoppingTriggeredCallback
    {
        public FunctionImpl(@Nonnull Function function)
        {
            this.function = function;
        }

        public FunctionImpl(@Nonnull Function function, @Nonnull Object instance, @Nonnull String method, @Nonnull Class<?>... parameterTypes)
        {
            super(instance, method, parameterTypes);
            this.function = function;
        }

        public FunctionImpl(@Nonnull Function function, @Nonnull Class<?> type, @Nonnull String method, @Nonnull Class<?>... parameterTypes)
        {
            super(type, method, parameterTypes);
            this.function = function;
        }

        @Nonnull
        @Override
        public StoppingConditionTriggeredBehavior invoke(ITimeBasedState state)
        {
            // Always forwards to the wrapped lambda, even when a reflected target was also given.
            return function.invoke(state);
        }

        @Nonnull
        private final Function function;
    }
}
