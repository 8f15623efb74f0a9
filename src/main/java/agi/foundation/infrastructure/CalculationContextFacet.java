package agi.foundation.infrastructure;

import agi.foundation.compatibility.ArgumentNullException;

import javax.annotation.Nonnull;

/**
 * Base class for the parts of a {@link CalculationContext}, such as the central bodies or the
 * leap seconds in use. Each kind of facet is registered under an id obtained from
 * {@link CalculationContext#getNextFacetId}.
 */
public abstract class CalculationContextFacet implements ICloneWithContext, IThreadAware
{
    /**
     * Initializes a new instance.
     */
    protected CalculationContextFacet()
    {
    }

    /**
     * Initializes a new instance as a copy of an existing one.
     *
     * @param existingInstance The facet to copy.
     * @param context The context of the copy.
     * @throws ArgumentNullException {@code existingInstance} or {@code context} is null.
     */
    protected CalculationContextFacet(@Nonnull CalculationContextFacet existingInstance, @Nonnull CopyContext context)
    {
        if (existingInstance == null)
        {
            throw new ArgumentNullException("existingInstance");
        }
        if (context == null)
        {
            throw new ArgumentNullException("context");
        }
        context.addObjectMapping(existingInstance, this);
    }

    public abstract Object clone(CopyContext context);

    /**
     * Makes this facet the one of its kind in the calculation context of the current thread.
     */
    public abstract void useInCurrentContext();

    /**
     * Gets a value indicating whether this facet may be shared by the contexts of several
     * threads. A facet that is not thread safe is copied for each new thread.
     *
     * @return true if the facet is thread safe.
     */
    public abstract boolean getIsThreadSafe();
}
