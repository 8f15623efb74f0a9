package agi.foundation.stoppingconditions;

import agi.foundation.compatibility.Delegate;
import agi.foundation.coordinates.ITimeBasedState;

import javax.annotation.Nonnull;

/**
 * A callback that determines whether a constraint is satisfied.
 *
 * <p>The callback method should have the same signature as {@link ConstraintSatisfiedCallback#invoke(ITimeBasedState)}.</p>
 */
public abstract class ConstraintSatisfiedCallback extends Delegate
{
    /** Initializes a new instance of the ConstraintSatisfiedCallback class. */
    public ConstraintSatisfiedCallback()
    {
    }

    /**
     * Initializes a new delegate that invokes an instance method based upon the given target and the method's name.
     *
     * @param target The target object.
     * @param methodName The method's name.
     * @param parameterTypes The types of the method's parameters.
     */
    public ConstraintSatisfiedCallback(@Nonnull Object target, @Nonnull String methodName, @Nonnull final Class<?>... parameterTypes)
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
    public ConstraintSatisfiedCallback(@Nonnull Class<?> targetType, @Nonnull String methodName, @Nonnull final Class<?>... parameterTypes)
    {
        // This is the static form: it is identified by the type instead of by a target instance.
        super(targetType, methodName, parameterTypes);
    }

    /**
     * Determines whether the constraint is satisfied for the given state.
     *
     * @param date The state at which to evaluate the constraint.
     *
     * @return true if the constraint was satisfied; otherwise false.
     */
    public abstract boolean invoke(ITimeBasedState date);

    /**
     * Determines whether the other object is semantically equivalent to this one and is a {@link ConstraintSatisfiedCallback} object.
     *
     * @return <b>true</b> if other is a ConstraintSatisfiedCallback object with equivalent target and method properties; otherwise, <b>false</b>.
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

        // Only another ConstraintSatisfiedCallback can be equal. The base Delegate comparison of
        // target and method then decides.
        if (!(obj instanceof ConstraintSatisfiedCallback))
        {
            return false;
        }

        // The identity check above short-circuits comparing a callback with itself.
        return super.equals(obj);
    }

    /**
     * Creates a {@code ConstraintSatisfiedCallback} that invokes the given function and is identified by the given target and method.
     *
     * @param method The method.
     * @param target The target instance.
     * @param methodName The method's name.
     * @param genericTypeArguments The types of the method's parameters.
     *
     * @return A {@code ConstraintSatisfiedCallback} with the given instance and method information.
     */
    @Nonnull
    public static ConstraintSatisfiedCallback of(
        @Nonnull ConstraintSatisfiedCallback.Function method,
        @Nonnull Object target,
        @Nonnull String methodName,
        @Nonnull Class<?>... genericTypeArguments)
    {
        // The function is what actually runs. The target, method name and types only identify the
        // callback, for example when comparing definitions.
        return new ConstraintSatisfiedCallback.FunctionImpl(method, target, methodName, genericTypeArguments);
    }

    /**
     * Creates a {@code ConstraintSatisfiedCallback} that invokes the given function and is identified by the given type and method.
     *
     * @param method The method.
     * @param targetType The static target.
     *
     * @param methodName The method's name.
     * @param genericTypeArguments The types of the method's parameters.
     *
     * @return A {@code ConstraintSatisfiedCallback} with the given type and method information.
     */
    @Nonnull
    public static ConstraintSatisfiedCallback of(
        @Nonnull Function method,
        @Nonnull Class<?> targetType,
        @Nonnull String methodName,
        @Nonnull Class<?>... genericTypeArguments)
    {
        return new ConstraintSatisfiedCallback.FunctionImpl(method, targetType, methodName, genericTypeArguments);
    }

    /**
     * Creates a {@code ConstraintSatisfiedCallback} that invokes the given function.
     *
     * @param method The method.
     */
    @Nonnull
    public static ConstraintSatisfiedCallback of(@Nonnull ConstraintSatisfiedCallback.Function method)
    {
        // Only the function is given, so no target or method name is recorded for this callback.
        return new ConstraintSatisfiedCallback.FunctionImpl(method);
    }

    /**
     * This adapts a lambda or method reference to the abstract delegate by forwarding invoke to
     * the function.
     */
    private static final class FunctionImpl extends ConstraintSatisfiedCallback
    {
        @Nonnull
        private final ConstraintSatisfiedCallback.Function function;

        /**
         * The implicit no-argument super constructor leaves the delegate without a target or
         * method.
         */
        public FunctionImpl(@Nonnull ConstraintSatisfiedCallback.Function method)
        {
            function = method;
        }

        public FunctionImpl(
            @Nonnull ConstraintSatisfiedCallback.Function method,
            @Nonnull Object target,
            @Nonnull String methodName,
            @Nonnull final Class<?>... parameterTypes)
        {
            super(target, methodName, parameterTypes);
            function = method;
        }

        public FunctionImpl(
            @Nonnull ConstraintSatisfiedCallback.Function method,
            @Nonnull Class<?> targetType,
            @Nonnull String methodName,
            @Nonnull final Class<?>... parameterTypes)
        {
            super(targetType, methodName, parameterTypes);
            function = method;
        }

        @Override
        public boolean invoke(ITimeBasedState timeBasedState)
        {
            // The state is passed through unchanged, and the function's boolean is returned as-is.
            return function.invoke(timeBasedState);
        }
    }

    /**
     * A function that determines from a {@link ITimeBasedState} whether the constraint is satisfied.
     */
    @FunctionalInterface
    public interface Function
    {
        /**
         * Determines whether the constraint is satisfied.
         *
         * @param timeBasedState The underlying time-based state.
         *
         * @return true if the constraint was satisfied; otherwise false.
         */
        boolean invoke(ITimeBasedState timeBasedState);
    }
}
