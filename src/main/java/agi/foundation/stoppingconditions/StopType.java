package agi.foundation.stoppingconditions;

import agi.foundation.compatibility.Enumeration;

import javax.annotation.Nonnull;

/**
 *  Enum StopType is used to describe the type of stopping condition we are
 *  attempting to find. All threshold types are based upon a threshold scalar
 *  whereas the extrema type is independent of a threshold value and is simply
 *  based on an extrema state crossing.
 */
public enum StopType implements Enumeration
{
    /** Stop when the scalar value crosses the threshold. */
    ANY_THRESHOLD(0),
    /** Stop when the scalar value crosses the threshold from less-than to greater-than. */
    THRESHOLD_INCREASING(1),
    /** Stop when the scalar value crosses the threshold from greater-than to less-than. */
    THRESHOLD_DECREASING(2),
    /** Stop when the scalar is a local minimum or local maximum. */
    ANY_EXTREMA(3),
    /** Stop when the scalar is a local minimum. */
    LOCAL_MINIMUM(4),
    /** Stop when the scalar is a local maximum. */
    LOCAL_MAXIMUM(5);

    private final int value;
    /**
     * The integer codes are what getFromValue maps back to constants, so renumbering a constant
     * changes which constant a stored code decodes to.
     */
    private StopType(int value) { this.value = value; }
    
    /** Returns the integer value associated with the StopType enumeration. */
    public int getValue() { return value; }

    /** Returns the StopType enumeration value corresponding to the given integer code. */
    @Nonnull
    public static StopType getFromValue(int value)
    {
        StopType result;

        // This is the inverse of getValue for codes 0 to 5; any other code throws
        // IllegalArgumentException.
        switch (value)
        {
            case 0:
            {
                result = ANY_THRESHOLD;
            }
            break;

            case 1:
            {
                result = THRESHOLD_INCREASING;
            }
            break;

            case 2:
            {
                result = THRESHOLD_DECREASING;
            }
            break;

            case 3:
            {
                result = ANY_EXTREMA;
            }
            break;

            case 4:
            {
                result = LOCAL_MINIMUM;
            }
            break;

            case 5:
            {
                result = LOCAL_MAXIMUM;
            }
            break;

            default:
            {
                throw new IllegalArgumentException("Undefined enum value.");
            }
        }
        
        return result;
    }

    /** Returns the default value of StopType. */
    @Nonnull
    public static StopType getDefault() { return ANY_THRESHOLD; }
}
