package agi.foundation.stoppingconditions;

import agi.foundation.compatibility.Delegate;
import agi.foundation.coordinates.ITimeBasedState;

import javax.annotation.Nonnull;

/**
 * A callback that provides the value that a stopping condition checks for threshold events.
 *
 * <p>The callback method should have the same signature as {@link ConditionCheckCallback#invoke(ITimeBasedState)}.</p>
 *
 * @see StoppingCondition
 */
public abstract class ConditionCheckCallback extends Delegate
{
    /** Initializes a new instance of the ConditionCheckCallback class. */
    public ConditionCheckCallback()
    {
    }

    /**
     * Initializes a new delegate that invokes an instance method based upon the given target and the method's name.
     *
     * @param target The target object.
     * @param methodName The method's name.
     * @param parameterTypes The types of the method's parameters.
     */
    public ConditionCheckCallback(@Nonnull Object target, @Nonnull String methodName, @Nonnull final Class<?>... parameterTypes)
    {
        // The target and method name record what this delegate refers to. Delegate equality uses
        // them.
        super(target, methodName, parameterTypes);
    }

    /**
     * Initializes a new delegate that invokes a static method based upon the given target type and the method's name.
     *
     * @param targetType The target type.
     * @param methodName The method's name.
     * @param parameterTypes The types of the method's parameters.
     */
    public ConditionCheckCallback(@Nonnull Class<?> targetType, @Nonnull String methodName, @Nonnull final Class<?>... parameterTypes)
    {
        super(targetType, methodName, parameterTypes);
    }

    /**
     * Returns the value used to detect the stopping condition.
     *
     * @param state The current state of the simulation.
     *
     * @return The value of the stopping condition.
     */
    public abstract double invoke(ITimeBasedState state);

    /**
     * Determines whether the other object is semantically equivalent to this one and is a {@link ConditionCheckCallback} object.
     *
     * @return <b>true</b> If other is a ConditionCheckCallback object with equivalent target and method properties; otherwise, <b>false</b>.
     *
     * @param obj The other object to test for equality.
     */
    @Override
    public boolean equals(Object obj)
    {
        if (obj == this)
        {
            return true;
        }

        // Only another ConditionCheckCallback can be equal. The base Delegate comparison of target
        // and method then decides.
        if (!(obj instanceof ConditionCheckCallback))
        {
            return false;
        }

        // The identity check above short-circuits comparing a callback with itself.
        return super.equals(obj);
    }

    /**
     * Creates a {@code ConditionCheckCallback} that invokes the given function and is identified by the given target and method.
     *
     * @param method The method.
     * @param target The target instance.
     * @param methodName The method's name.
     * @param genericTypeArguments The types of the method's parameters.
     *
     * @return A {@code ConditionCheckCallback} with the given instance and method information.
     */
    @Nonnull
    public static ConditionCheckCallback of(
        @Nonnull ConditionCheckCallback.Function method,
        @Nonnull Object target,
        @Nonnull String methodName,
        @Nonnull Class<?>... genericTypeArguments)
    {
        // The function is what actually runs. The target, method name and types only identify the
        // callback, for example when comparing definitions.
        return new ConditionCheckCallback.FunctionImpl(method, target, methodName, genericTypeArguments);
    }

    /**
     * Creates a {@code ConditionCheckCallback} that invokes the given function and is identified by the given type and method.
     *
     * @param method The method.
     * @param targetType The static target.
     *
     * @param methodName The method's name.
     * @param genericTypeArguments The types of the method's parameters.
     *
     * @return A {@code ConditionCheckCallback} with the given type and method information.
     */
    @Nonnull
    public static ConditionCheckCallback of(
        @Nonnull Function method,
        @Nonnull Class<?> targetType,
        @Nonnull String methodName,
        @Nonnull Class<?>... genericTypeArguments)
    {
        // This is the static form: it is identified by the type instead of by a target instance.
        return new ConditionCheckCallback.FunctionImpl(method, targetType, methodName, genericTypeArguments);
    }

    /**
     * Creates a {@code ConditionCheckCallback} that invokes the given function.
     *
     * @param method The method.
     */
    @Nonnull
    public static ConditionCheckCallback of(@Nonnull ConditionCheckCallback.Function method)
    {
        // Only the function is given, so no target or method name is recorded for this callback.
        return new ConditionCheckCallback.FunctionImpl(method);
    }

    /**
     * This adapts a lambda or method reference to the abstract delegate by forwarding invoke to
     * the function.
     */
    private static final class FunctionImpl extends ConditionCheckCallback
    {
        @Nonnull
        private final ConditionCheckCallback.Function function;

        /**
         * The implicit no-argument super constructor leaves the delegate without a target or
         * method.
         */
        public FunctionImpl(@Nonnull ConditionCheckCallback.Function method)
        {
            function = method;
        }

        public FunctionImpl(
            @Nonnull ConditionCheckCallback.Function method,
            @Nonnull Object target,
            @Nonnull String methodName,
            @Nonnull final Class<?>... parameterTypes)
        {
            super(target, methodName, parameterTypes);
            function = method;
        }

        public FunctionImpl(
            @Nonnull ConditionCheckCallback.Function method,
            @Nonnull Class<?> targetType,
            @Nonnull String methodName,
            @Nonnull final Class<?>... parameterTypes)
        {
            super(targetType, methodName, parameterTypes);
            function = method;
        }

        @Override
        public double invoke(ITimeBasedState state)
        {
            // The state and the returned value pass through unchanged.
            return function.invoke(state);
        }
    }

    /**
     * A function that computes the stopping condition value from a {@link ITimeBasedState}.
     */
    @FunctionalInterface
    public interface Function
    {
        /**
         * Computes the value.
         *
         * @param timeBasedState The underlying time-based state.
         *
         * @return The value of the stopping condition.
         */
        double invoke(ITimeBasedState timeBasedState);
    }
}
