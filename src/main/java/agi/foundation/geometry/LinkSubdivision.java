package agi.foundation.geometry;

import agi.foundation.Evaluator;
import agi.foundation.EvaluatorGroup;
import agi.foundation.IServiceProvider;
import agi.foundation.infrastructure.CopyContext;
import agi.foundation.infrastructure.DefinitionalObject;
import agi.foundation.infrastructure.HashCode;

import java.util.List;

import javax.annotation.Nonnull;

/**
 * Divides a link into sections: evaluates, at each date, the distances along the link, from the
 * transmitter (0) to the receiver (the link's length), at which it is subdivided.
 */
public abstract class LinkSubdivision extends DefinitionalObject
{
    /**
     * Initializes a new instance.
     */
    protected LinkSubdivision()
    {
    }

    /**
     * Initializes a new instance as a copy of an existing instance.
     * @param existingInstance The existing instance to copy.
     * @param context A {@link CopyContext} that controls the depth of the copy.
     */
    protected LinkSubdivision(@Nonnull LinkSubdivision existingInstance, @Nonnull CopyContext context)
    {
        super(existingInstance, context);
    }

    @Override
    protected final boolean checkForSameDefinition(DefinitionalObject other)
    {
        LinkSubdivision o = other instanceof LinkSubdivision ? (LinkSubdivision) other : null;
        return o != null && checkForSameDefinition(o);
    }

    /**
     * Checks whether another subdivision has the same definition as this one.
     * @param other The other subdivision.
     * @return True if the two are defined identically; otherwise false.
     */
    protected abstract boolean checkForSameDefinition(LinkSubdivision other);

    @Override
    protected int computeCurrentDefinitionHashCode()
    {
        return HashCode.combine(LinkSubdivision.class.hashCode(), super.computeCurrentDefinitionHashCode());
    }

    /**
     * Gets an evaluator of the subdivisions of a link.
     * @param group The group in which to create the evaluator and its dependencies.
     * @param serviceProvider The link, which provides an {@link agi.foundation.access.ILinkService}.
     * @return The evaluator of the subdivision distances.
     */
    public abstract Evaluator<List<Double>> getLinkSubdivisionEvaluator(EvaluatorGroup group, IServiceProvider serviceProvider);
}
