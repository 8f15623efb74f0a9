/*
 * Acts as a stateless placeholder service with no fields, so definition equality and hashing
 * depend only on the type, and any two instances are interchangeable.
 */
package agi.internal.agi.foundation.models.agi.foundation.coverage;

import agi.foundation.compatibility.annotations.Internal;
import agi.foundation.infrastructure.ExtensibleObject;
import agi.foundation.infrastructure.HashCode;
import agi.foundation.infrastructure.IPlaceHolderService;

/**
 * Placeholder service for grid points.
 */
@Internal
public final class GridPointPlaceHolder extends ExtensibleObject implements IPlaceHolderService {

	protected final boolean checkForSameDefinition(ExtensibleObject value) {
        // Any GridPointPlaceHolder matches, because there is no state to compare.
        boolean result = value instanceof GridPointPlaceHolder;
        return result;
    }

    @Override
	protected int computeCurrentDefinitionHashCode() {
        // The fixed constant gives every instance the same hash, which matches the type-only
        // equality above.
        int hashCode = HashCode.combine(2050708065, super.computeCurrentDefinitionHashCode());
        return hashCode;
    }

    /**
     * Creates a new instance.
     */
    public GridPointPlaceHolder()
    {
    }
}
