package agi.foundation.coordinates;

import agi.foundation.compatibility.Delegate;

import javax.annotation.Nonnull;

/**
 A callback that is called when a Propagator needs to expose a {@link StateElementAdapterDefinition} for a
 given {@link PropagationStateElement}.
 */
public abstract class CreateAdapterCallback extends Delegate {

    /**
     Constructs a new instance of this {@link CreateAdapterCallback} class.
     */
    public CreateAdapterCallback() { }

    /**
     Constructs a new instance of the {@link CreateAdapterCallback} class and invokes the callback method of
     the specified target object.

     @param target The object implementing the callback method.
     @param methodName The method name of the callback method.
     @param parameterTypes The types of parameters of the callback method.
     */
    public CreateAdapterCallback(@Nonnull Object target, @Nonnull String methodName, @Nonnull Class<?>... parameterTypes) {
        // Lets subclasses describe a target method to Delegate while still overriding invoke.
        super(target, methodName, parameterTypes);
    }

    /**
     Constructs a new instance of the {@link CreateAdapterCallback} class and invokes the specified static
     callback method.

     @param targetType The type implementing the callback method.
     @param methodName The method name of the callback method.
     @param parameterTypes The types of parameters of the callback method.
     */
    public CreateAdapterCallback(@Nonnull Class<?> targetType, @Nonnull String methodName, @Nonnull Class<?>... parameterTypes) {
        super(targetType, methodName, parameterTypes);
    }

    /**
     Invokes this callback.

     @param state The state element for which an adapter should be created.
     @return The created adapter definition.
     */
    public abstract
    StateElementAdapterDefinition invoke(Object state);

    /**
     Determines whether the specified object is equal to the current object.

     @param obj The object to compare with the current object.
     @return {@code true} if the specified object is equal to the current object; otherwise, {@code false}.
     */
    @Override
    public boolean equals(Object obj) {
        // The same reference is always equal, without consulting Delegate.
        if (obj == this) {
            return true;
        }

        // Any other type is never equal, and neither is null, because instanceof is false for
        // null.
        if (!(obj instanceof CreateAdapterCallback)) {
            return false;
        }

        // The remaining comparison is whatever Delegate defines for its target and method.
        return super.equals(obj);
    }

    /**
     Represents a method that takes a state element for which an adapter should be created and
     returns the created adapter definition.
     */
    @FunctionalInterface
    public static interface Function {
        /**
         * The state element arrives as Object, and implementations cast it to the element type
         * they were registered for.
         */
        public StateElementAdapterDefinition invoke(Object state);
    }

    private static final class FunctionImpl
            extends CreateAdapterCallback {
        /**
         Initializes a new instance of the {@link CreateAdapterCallback} class.

         @param function The function to invoke.
         */
        public FunctionImpl(@Nonnull Function function) {
            // Uses the no-argument base constructor, so Delegate is given no target or method.
            this.function = function;
        }

        /**
         Initializes a new instance of the {@link CreateAdapterCallback} class.

         @param function The function to invoke.
         @param target The object implementing the callback method.
         @param methodName The method name of the callback method.
         @param parameterTypes The types of parameters of the callback method.
         */
        public FunctionImpl(@Nonnull Function function, @Nonnull Object target,
                            @Nonnull String methodName, @Nonnull Class<?>... parameterTypes) {
            // The target and method description go to Delegate, while the call itself always goes
            // through the wrapped function.
            super(target, methodName, parameterTypes);
            this.function = function;
        }

        /**
         Initializes a new instance of the {@link CreateAdapterCallback} class.

         @param function The function to invoke.
         @param targetType The type implementing the callback method.
         @param methodName The method name of the callback method.
         @param parameterTypes The types of parameters of the callback method.
         */
        public FunctionImpl(@Nonnull Function function, @Nonnull Class<?> targetType,
                            @Nonnull String methodName, @Nonnull Class<?>... parameterTypes) {
            super(targetType, methodName, parameterTypes);
            this.function = function;
        }

        @Override
        public StateElementAdapterDefinition invoke(Object state) {
            // Only the wrapped function is called. The target, method name and parameter types
            // given to Delegate are never used to invoke it.
            return function.invoke(state);
        }

        @Nonnull private final CreateAdapterCallback.Function function;
    }

    /**
     Converts a {@link Function} into a {@link CreateAdapterCallback} callback.

     @param function The function.
     @return The function converted to a callback.
     */
    @Nonnull
    public static CreateAdapterCallback of(@Nonnull Function function) {
        // Each call makes a new wrapper, so two wrappers of one function are compared through
        // Delegate's equals, not by reference.
        return new CreateAdapterCallback.FunctionImpl(function);
    }

    /**
     Converts a {@link Function} into a {@link CreateAdapterCallback} callback.

     @param function The function.
     @param target The object implementing the callback method.
     @param methodName The method name of the callback method.
     @param parameterTypes The types of parameters of the callback method.
     @return The function converted to a callback.
     */
    @Nonnull
    public static CreateAdapterCallback of(@Nonnull Function function, @Nonnull Object target, @Nonnull String methodName, @Nonnull Class<?>... parameterTypes) {
        return new CreateAdapterCallback.FunctionImpl(function, target, methodName, parameterTypes);
    }

    /**
     Converts a {@link Function} into a {@link CreateAdapterCallback} callback.

     @param function The function.
     @param targetType The type implementing the callback method.
     @param methodName The method name of the callback method.
     @param parameterTypes The types of parameters of the callback method.
     @return The function converted to a callback.
     */
    @Nonnull
    public static CreateAdapterCallback of(@Nonnull Function function, @Nonnull Class<?> targetType, @Nonnull String methodName, @Nonnull Class<?>... parameterTypes) {
        return new CreateAdapterCallback.FunctionImpl(function, targetType, methodName, parameterTypes);
    }

}
