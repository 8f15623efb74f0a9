package agi.foundation.infrastructure;

/**
 * An object whose result may or may not change with time.
 */
public interface IIsTimeVarying
{
    /**
     * Gets a value indicating whether the result of this object changes with time.
     *
     * @return true if the result depends on time.
     */
    boolean getIsTimeVarying();
}
