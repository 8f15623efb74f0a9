package agi.foundation.infrastructure;

/**
 * An object whose definition can be compared with another object's definition.
 */
public interface IEquatableDefinition
{
    /**
     * Indicates whether another object has the same definition as this one.
     *
     * @param other The object to compare with.
     * @return true if the two objects are defined identically.
     */
    boolean isSameDefinition(Object other);

    /**
     * Gets a hash code computed from the definition of this object. Objects for which
     * {@link #isSameDefinition} returns true have the same definition hash code.
     *
     * @return The definition hash code.
     */
    int getDefinitionHashCode();
}
