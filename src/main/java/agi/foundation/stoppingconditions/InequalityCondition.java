package agi.foundation.stoppingconditions;

import agi.foundation.compatibility.Enumeration;

import javax.annotation.Nonnull;

/**
 * Specifies the relation used in comparing stopping condition values.
 */
public enum InequalityCondition 
        implements Enumeration
{
    /**
     * The test passes if the value equals the threshold.
     */
    EQUALS(0),
    /**
     * The test passes if the value does not equal the threshold.
     */
    NOT_EQUALS(1),
    /**
     * The test passes if the value is greater than the threshold.
     */
    GREATER_THAN(2),
    /**
     * The test passes if the value is greater than or equal to the threshold.
     */
    GREATER_THAN_OR_EQUAL(3),
    /**
     * The test passes if the value is greater than the minimum threshold value.  The
     * minumum threshold value is defined as the lowest value that the stopping condition has encountered since evaluation
     * began.
     */
    GREATER_THAN_MINIMUM(4),
    /**
     * The test passes if the value is less than the threshold.
     */
    LESS_THAN(5),
    /**
     * The test passes if the value is less than or equal to the threshold.
     */
    LESS_THAN_OR_EQUAL(6),
    /**
     * The test passes if the value is less than the maximum threshold value.  The
     * maximum threshold value is defined as the highest value that the stopping condition has encountered since evaluation
     * began.
     */
    LESS_THAN_MAXIMUM(7);

    /**
     * Each constant has a fixed number that does not depend on declaration order; getFromValue
     * maps the number back.
     */
    private final int value;

    private InequalityCondition(int value)
    {
        this.value = value;
    }

    public int getValue()
    {
        return value;
    }

    @Nonnull
    public static InequalityCondition getFromValue(int value)
    {
        switch(value)
        {
            case 0: return EQUALS;
            case 1: return NOT_EQUALS;
            case 2: return GREATER_THAN;
            case 3: return GREATER_THAN_OR_EQUAL;
            case 4: return GREATER_THAN_MINIMUM;
            case 5: return LESS_THAN;
            case 6: return LESS_THAN_OR_EQUAL;
            case 7: return LESS_THAN_MAXIMUM;
        }

        // Any value outside 0 through 7 is rejected rather than mapped to a default.
        throw new IllegalArgumentException("Undefined enum value.");
    }

    @Nonnull
    public static InequalityCondition getDefault()
    {
        // EQUALS is used when no criteria are given, as in the constraint's field initializers.
        return EQUALS;
    }
}
