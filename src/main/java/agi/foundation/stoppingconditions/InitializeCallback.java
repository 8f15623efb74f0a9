package agi.foundation.stoppingconditions;

import agi.foundation.compatibility.Delegate;
import agi.foundation.coordinates.ITimeBasedState;

import javax.annotation.Nonnull;

/**
* A callback a routine can implement when it needs initial values from the current context.
*/
public abstract class InitializeCallback extends Delegate
{
	/**
	 * Lets a lambda or method reference supply the callback body through the of factories.
	 */
	@FunctionalInterface
	public static interface Function
	{
		/**
		 * A callback a routine can implement when it needs initial values from the current context.
		 *
		 * @param state The current state.
		 */
		void invoke(ITimeBasedState state);
	}
	
	/**
	 * Adapts a Function to this abstract class; every invoke is forwarded unchanged to the wrapped
	 * function.
	 */
	private static final class FunctionImpl extends InitializeCallback
	{
		@Nonnull
		private final InitializeCallback.Function f;
	
		public FunctionImpl(@Nonnull InitializeCallback.Function f)
		{
			this.f = f;
		}
		
		/**
		 * The target, method name and argument types go to the base delegate, which uses them to
		 * identify the callback. The function alone does the work.
		 */
		public FunctionImpl(@Nonnull InitializeCallback.Function f, @Nonnull Object target, @Nonnull String methodName, @Nonnull Class<?>... argumentTypes)
		{
			super(target, methodName, argumentTypes);
			this.f = f;
		}
		
		public FunctionImpl(@Nonnull InitializeCallback.Function f, @Nonnull Class<?> type, @Nonnull String methodName, @Nonnull Class<?>... argumentTypes)
		{
			super(type, methodName, argumentTypes);
			this.f = f;
		}
		
		 @Override
		 public void invoke(ITimeBasedState state)
		 {
			 this.f.invoke(state);
		 }
	}
	
	public InitializeCallback()
	{
	}
	
	public InitializeCallback(@Nonnull Object target, @Nonnull String methodName, @Nonnull Class<?>... argumentTypes)
	{
		super(target, methodName, argumentTypes);
	}
	
	public InitializeCallback(@Nonnull Class<?> type, @Nonnull String methodName, @Nonnull Class<?>... argumentTypes)
	{
		super(type, methodName, argumentTypes);
	}
	
	/**
	 * A routine to perform initialization of one or more initial values.
	 *
	 * @param state The current state.
	 */
	public abstract void invoke(ITimeBasedState state);
	
    @Override
    public boolean equals(Object obj) 
    {
        if (obj == this)
            return true;
        // Only another InitializeCallback can be equal. Matching then defers to the base
        // comparison.
        if (!(obj instanceof InitializeCallback))
            return false;
        return super.equals(obj);
    }
    
    @Nonnull
	public static InitializeCallback of(@Nonnull Function function)
	{
		return new FunctionImpl(function);
	}
	
    @Nonnull
	public static InitializeCallback of(@Nonnull Function function, @Nonnull Object target, @Nonnull String methodName, @Nonnull Class<?>... argumentTypes)
	{
		return new FunctionImpl(function, target, methodName, argumentTypes);
	}
	
    @Nonnull
	public static InitializeCallback of(@Nonnull Function function, @Nonnull Class<?> type, @Nonnull String methodName, @Nonnull Class<?>... argumentTypes)
	{
		return new FunctionImpl(function, type, methodName, argumentTypes);
	}
}
