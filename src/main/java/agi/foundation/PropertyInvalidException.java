package agi.foundation;

import java.util.Collection;

import javax.annotation.Nullable;

/**
 * Thrown when a property of an object has a value that is not valid for the requested
 * operation, for example when an evaluator is requested before a required property is set.
 */
public class PropertyInvalidException extends IllegalStateException
{
    private static final long serialVersionUID = 1L;

    /**
     * Message format for a property that must be set; {0} is the property name.
     */
    public static final String PropertyMustBeSet = "The {0} property must be set.";

    /**
     * Message format for a property that must not be null; {0} is the property name.
     */
    public static final String PropertyCannotBeNull = "The {0} property must not be null.";

    /**
     * Message format for a property that must be positive; {0} is the property name.
     */
    public static final String PropertyMustBePositive = "The {0} property must be greater than zero.";

    /**
     * Message format for a property that must not be negative; {0} is the property name.
     */
    public static final String PropertyCannotBeNegative = "The {0} property must not be negative.";

    /**
     * Message format for a property that must not be positive; {0} is the property name.
     */
    public static final String PropertyCannotBePositive = "The {0} property must not be positive.";

    /**
     * Message format for a property that must not be zero; {0} is the property name.
     */
    public static final String PropertyCannotBeZero = "The {0} property must not be zero.";

    /**
     * Message format for a property that must be at least one; {0} is the property name.
     */
    public static final String PropertyCannotBeLessThanOne = "The {0} property must not be less than one.";

    /**
     * Message format for a collection property that must not be empty; {0} is the property name.
     */
    public static final String PropertyCannotBeEmpty = "The {0} property must not be empty.";

    /**
     * Initializes a new instance naming the invalid property. Any {0} in the message is replaced
     * with the property name.
     *
     * @param propertyName The name of the invalid property.
     * @param message The message.
     */
    public PropertyInvalidException(@Nullable String propertyName, @Nullable String message)
    {
        this(propertyName, message, null);
    }

    /**
     * Initializes a new instance naming the invalid property, with the exception that caused it.
     * Any {0} in the message is replaced with the property name.
     *
     * @param propertyName The name of the invalid property.
     * @param message The message.
     * @param innerException The cause.
     */
    public PropertyInvalidException(@Nullable String propertyName, @Nullable String message, @Nullable Throwable innerException)
    {
        super(formatMessage(propertyName, message), innerException);
        m_propertyName = propertyName;
    }

    /**
     * Throws if a property value is null.
     *
     * @param value The value of the property.
     * @param propertyName The name of the property.
     * @throws PropertyInvalidException {@code value} is null.
     */
    public static void validateNonNull(@Nullable Object value, String propertyName)
    {
        if (value == null)
        {
            throw new PropertyInvalidException(propertyName, PropertyMustBeSet);
        }
    }

    /**
     * Throws if a property value is not greater than zero (or is NaN).
     *
     * @param value The value of the property.
     * @param propertyName The name of the property.
     * @throws PropertyInvalidException {@code value} is not positive.
     */
    public static void validateGreaterThanZero(double value, String propertyName)
    {
        if (!(value > 0.0))
        {
            throw new PropertyInvalidException(propertyName, PropertyMustBePositive);
        }
    }

    /**
     * Throws if a property value is negative (or NaN).
     *
     * @param value The value of the property.
     * @param propertyName The name of the property.
     * @throws PropertyInvalidException {@code value} is negative.
     */
    public static void validateNonNegative(double value, String propertyName)
    {
        if (!(value >= 0.0))
        {
            throw new PropertyInvalidException(propertyName, PropertyCannotBeNegative);
        }
    }

    /**
     * Throws if a property value is negative (or NaN), with the given message.
     *
     * @param value The value of the property.
     * @param propertyName The name of the property.
     * @param message The message of the exception; any {0} is replaced with the property name.
     * @throws PropertyInvalidException {@code value} is negative.
     */
    public static void validateNonNegative(double value, String propertyName, String message)
    {
        if (!(value >= 0.0))
        {
            throw new PropertyInvalidException(propertyName, message);
        }
    }

    /**
     * Throws if a collection property is null or empty.
     *
     * @param value The value of the property.
     * @param propertyName The name of the property.
     * @throws PropertyInvalidException {@code value} is null or empty.
     */
    public static void validateNotEmpty(@Nullable Iterable<?> value, String propertyName)
    {
        validateNonNull(value, propertyName);
        boolean empty = value instanceof Collection<?> ? ((Collection<?>) value).isEmpty() : !value.iterator().hasNext();
        if (empty)
        {
            throw new PropertyInvalidException(propertyName, PropertyCannotBeEmpty);
        }
    }

    /**
     * Throws if a property value is outside the range 0 to 1, inclusive (or is NaN).
     *
     * @param value The value of the property.
     * @param propertyName The name of the property.
     * @param message The message of the exception.
     * @throws PropertyInvalidException {@code value} is out of range.
     */
    public static void validateZeroToOne(double value, String propertyName, String message)
    {
        if (!(value >= 0.0 && value <= 1.0))
        {
            throw new PropertyInvalidException(propertyName, message);
        }
    }

    private static String formatMessage(@Nullable String propertyName, @Nullable String message)
    {
        if (message == null)
        {
            return null;
        }
        return message.replace("{0}", propertyName == null ? "" : propertyName);
    }

    @Nullable
    private final String m_propertyName;
}
