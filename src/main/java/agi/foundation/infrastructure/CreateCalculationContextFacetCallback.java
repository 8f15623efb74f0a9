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
     * Creates the facet.
     *
     * @return The new facet.
     */
    public abstract CalculationContextFacet invoke();
}
