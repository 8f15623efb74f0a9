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
     * Rotations about the first, then the second, then the first axis.
     */
    EULER121(121),

    /**
     * Rotations about the first, then the second, then the third axis.
     */
    EULER123(123),

    /**
     * Rotations about the first, then the third, then the first axis.
     */
    EULER131(131),

    /**
     * Rotations about the first, then the third, then the second axis.
     */
    EULER132(132),

    /**
     * Rotations about the second, then the first, then the second axis.
     */
    EULER212(212),

    /**
     * Rotations about the second, then the first, then the third axis.
     */
    EULER213(213),

    /**
     * Rotations about the second, then the third, then the first axis.
     */
    EULER231(231),

    /**
     * Rotations about the second, then the third, then the second axis.
     */
    EULER232(232),

    /**
     * Rotations about the third, then the first, then the second axis.
     */
    EULER312(312),

    /**
     * Rotations about the third, then the first, then the third axis.
     */
    EULER313(313),

    /**
     * Rotations about the third, then the second, then the first axis.
     */
    EULER321(321),

    /**
     * Rotations about the third, then the second, then the third axis.
     */
    EULER323(323);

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

    /**
     * Gets the constant with the given integer value.
     * @param value The value.
     * @return The constant.
     */
    @Nonnull
    public static EulerSequenceIndicator getFromValue(int value)
    {
        switch (value)
        {
            case 121:
                return EULER121;
            case 123:
                return EULER123;
            case 131:
                return EULER131;
            case 132:
                return EULER132;
            case 212:
                return EULER212;
            case 213:
                return EULER213;
            case 231:
                return EULER231;
            case 232:
                return EULER232;
            case 312:
                return EULER312;
            case 313:
                return EULER313;
            case 321:
                return EULER321;
            case 323:
                return EULER323;
            default:
                throw new IllegalArgumentException("Undefined enum value.");
        }
    }
}
