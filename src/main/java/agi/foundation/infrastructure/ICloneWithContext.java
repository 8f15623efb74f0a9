package agi.foundation.infrastructure;

/**
 * An object that can be copied through a {@link CopyContext}, which decides how the references
 * the object holds are copied.
 */
public interface ICloneWithContext
{
    /**
     * Clones this object using the specified context.
     *
     * @param context The context that controls how references are copied.
     * @return The copy.
     */
    Object clone(CopyContext context);
}
