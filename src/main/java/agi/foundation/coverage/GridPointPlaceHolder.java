/*
 * Provides a stateless placeholder service object whose definition equals that of any other
 * instance of its class, with a definition hash built from a fixed constant and the base hash.
 */
package agi.foundation.coverage;

import agi.foundation.compatibility.annotations.Internal;
import agi.foundation.infrastructure.ExtensibleObject;
import agi.foundation.infrastructure.HashCode;
import agi.foundation.infrastructure.IPlaceHolderService;

@Deprecated
@Internal
public final class GridPointPlaceHolder extends ExtensibleObject implements IPlaceHolderService
{
    protected boolean checkForSameDefinition(ExtensibleObject definedBy)
    {
        // Any two instances match, since the class adds no fields to compare.
        return definedBy instanceof GridPointPlaceHolder;
    }

    @Override
    protected int computeCurrentDefinitionHashCode()
    {
        return HashCode.combine(2050708065, super.computeCurrentDefinitionHashCode());
    }
}
