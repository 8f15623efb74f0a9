package agi.foundation.coordinates;

import agi.foundation.Motion1;
import agi.foundation.infrastructure.CopyContext;
import agi.foundation.time.JulianDate;

import javax.annotation.Nonnull;
import java.util.List;

/**
 * A state at a date holding named elements, each with a value and optionally its derivatives,
 * which can be read and modified by name.
 */
public interface ITimeBasedState
{
    /**
     * Clones this state using the specified context. Implementations may declare the return type
     * {@code Object}.
     * @param <T> The type the caller expects the copy to have.
     * @param context The context that controls how references are copied.
     * @return The copy.
     */
    <T> T clone(CopyContext context);

    /**
     * Gets the date of this state.
     * @return The date.
     */
    @Nonnull
    JulianDate getCurrentDate();

    /**
     * Sets the date of this state.
     * @param value The date.
     */
    void setCurrentDate(@Nonnull JulianDate value);

    /**
     * Gets the names of the elements this state holds.
     * @return The element names.
     */
    List<String> getAvailableElements();

    /**
     * Gets the value of an element.
     * @param <T> The type of the element.
     * @param elementName The name of the element.
     * @return The value.
     */
    <T> T getValue(String elementName);

    /**
     * Replaces the value of an element.
     * @param <T> The type of the element.
     * @param elementName The name of the element.
     * @param value The new value.
     */
    <T> void modifyValue(String elementName, T value);

    /**
     * Gets the value and derivatives of an element.
     * @param <T> The type of the element.
     * @param elementName The name of the element.
     * @return The motion of the element.
     */
    @Nonnull
    <T> Motion1<T> getMotion(String elementName);

    /**
     * Replaces the value and derivatives of an element.
     * @param <T> The type of the element.
     * @param elementName The name of the element.
     * @param motion The new motion.
     */
    <T> void modifyMotion(String elementName, @Nonnull Motion1<T> motion);
}
