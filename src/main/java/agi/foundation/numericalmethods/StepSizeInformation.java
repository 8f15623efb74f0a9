package agi.foundation.numericalmethods;

import agi.foundation.compatibility.Enumeration;

import javax.annotation.Nonnull;

/**
 * Describes how an integrator changed its step size over one or more steps. The values are
 * flags: {@link #add(StepSizeInformation)} combines the changes of several steps.
 */
public enum StepSizeInformation implements Enumeration
{
    /**
     * The step size did not change.
     */
    UNCHANGED(0),
    /**
     * The step size was increased.
     */
    INCREASED(1),
    /**
     * The step size was decreased.
     */
    DECREASED(2),
    /**
     * The step size was both increased and decreased, over several steps.
     */
    INCREASED_AND_DECREASED(3);

    private final int m_value;

    private StepSizeInformation(int value)
    {
        m_value = value;
    }

    /**
     * Gets the integer value of this constant.
     */
    public int getValue()
    {
        return m_value;
    }

    /**
     * Combines this information with another: the result records every change either records.
     * @param other The information to combine with this one.
     * @return The combined information.
     */
    @Nonnull
    public final StepSizeInformation add(@Nonnull StepSizeInformation other)
    {
        return getFromValue(m_value | other.m_value);
    }

    /**
     * Gets the constant with the given integer value.
     */
    @Nonnull
    public static StepSizeInformation getFromValue(int value)
    {
        for (StepSizeInformation e : values())
        {
            if (e.m_value == value)
            {
                return e;
            }
        }
        throw new IllegalArgumentException("Undefined enum value.");
    }

    /**
     * Gets the default value, {@link #UNCHANGED}.
     */
    @Nonnull
    public static StepSizeInformation getDefault()
    {
        return UNCHANGED;
    }
}
