package agi.foundation.infrastructure;

import agi.foundation.compatibility.Delegate;

import javax.annotation.Nonnull;

/**
 * Creates the default facet registered under a facet id (see
 * {@link CalculationContext#getNextFacetId}), for a context that does not hold one yet.
 */
public abstract class CreateCalculationContextFacetCallback extends Delegate
{
    /**
     * Initializes a callback that describes no target method.
     */
    protected CreateCalculationContextFacetCallback()
    {
    }

    /**
     * Initializes a callback that stands for an instance method of a target object.
     *
     * @param target The object implementing the method.
     * @param methodName The name of the method.
     * @param parameterTypes The parameter types of the method.
     */
    protected CreateCalculationContextFacetCallback(@Nonnull Object target, @Nonnull String methodName,
                                                    @Nonnull Class<?>... parameterTypes)
    {
        super(target, methodName, parameterTypes);
    }

    /**
     * Initializes a callback that stands for a static method of a type.
     *
     * @param targetType The type implementing the method.
     * @param methodName The name of the method.
     * @param parameterTypes The parameter types of the method.
     */
    protected CreateCalculationContextFacetCallback(@Nonnull Class<?> targetType, @Nonnull String methodName,
                                                    @Nonnull Class<?>... parameterTypes)
    {
        super(targetType, methodName, parameterTypes);
    }

    /**
     * Creates the facet.
     *
     * @return The new facet.
     */
    public abstract CalculationContextFacet invoke();
}
