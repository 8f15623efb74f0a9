package agi.foundation.infrastructure;

/**
 * A service that gives the name of an object.
 */
public interface INameService
{
    /**
     * Gets the name of the object.
     *
     * @return The name.
     */
    String getName();
}
