package agi.foundation.coordinates;

import agi.foundation.compatibility.Enumeration;

import javax.annotation.Nonnull;

/**
 * The order of the three axes about which an {@link EulerSequence} rotates. The value is the
 * three axis numbers in order, for instance 313 for third, first, third.
 */
public enum EulerSequenceIndicator implements Enumeration
{
    /**
     * Rotations about the third, then the first, then the third axis.
     */
    EULER313(313);

    private final int value;

    private EulerSequenceIndicator(int value)
    {
        this.value = value;
    }

    /**
     * Gets the integer value of this constant.
     * @return The value.
     */
    public int getValue()
    {
        return value;
    }

    /**
     * Gets the axis of the first rotation.
     * @return The axis.
     */
    @Nonnull
    public AxisIndicator getFirstAxis()
    {
        return AxisIndicator.getFromValue(value / 100);
    }

    /**
     * Gets the axis of the second rotation.
     * @return The axis.
     */
    @Nonnull
    public AxisIndicator getSecondAxis()
    {
        return AxisIndicator.getFromValue(value / 10 % 10);
    }

    /**
     * Gets the axis of the third rotation.
     * @return The axis.
     */
    @Nonnull
    public AxisIndicator getThirdAxis()
    {
        return AxisIndicator.getFromValue(value % 10);
    }
}
