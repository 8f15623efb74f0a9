package agi.foundation.infrastructure;

import java.util.Arrays;

/**
 * Helpers for combining hash codes.
 */
public final class HashCode
{
    private HashCode()
    {
    }

    /**
     * Combines several hash codes into one. The result depends on the order of the codes.
     *
     * @param hashCodes The hash codes to combine.
     * @return The combined hash code.
     */
    public static int combine(int... hashCodes)
    {
        int result = 17;
        if (hashCodes != null)
        {
            for (int hashCode : hashCodes)
            {
                // Rotating before adding keeps (a, b) and (b, a) apart.
                result = ((result << 5) | (result >>> 27)) ^ hashCode;
                result *= 0x01000193;
            }
        }
        return result;
    }

    /**
     * Gets the hash code of an object, or zero for null. Arrays hash by their elements.
     *
     * @param value The object.
     * @return The hash code.
     */
    public static int getHashCode(Object value)
    {
        if (value == null)
        {
            return 0;
        }
        if (value instanceof Object[])
        {
            return Arrays.deepHashCode((Object[]) value);
        }
        if (value.getClass().isArray())
        {
            return Arrays.deepHashCode(new Object[] { value });
        }
        return value.hashCode();
    }

    /**
     * Gets the hash code of a double.
     *
     * @param value The value.
     * @return The hash code.
     */
    public static int getHashCode(double value)
    {
        return Double.hashCode(value);
    }
}
