package agi.foundation.geometry.shapes;

import agi.foundation.compatibility.Enumeration;

import javax.annotation.Nonnull;

/**
 * Specifies the kind of an {@link Ellipsoid}, from the relation between its semiaxes.
 */
public enum EllipsoidType
    implements Enumeration
{
    /**
     * All three semiaxes are equal.
     */
    SPHERE(0),

    /**
     * Two semiaxes are equal and the third, the axis of symmetry, is shorter.
     */
    OBLATE_SPHEROID(1),

    /**
     * Two semiaxes are equal and the third, the axis of symmetry, is longer.
     */
    PROLATE_SPHEROID(2),

    /**
     * All three semiaxes differ.
     */
    TRIAXIAL_ELLIPSOID(3);

    private final int value;

    EllipsoidType(int value)
    {
        this.value = value;
    }

    @Override
    public int getValue()
    {
        return value;
    }

    /**
     * Gets the constant with the given numeric value.
     *
     * @param value The numeric value.
     * @return The constant.
     */
    @Nonnull
    public static EllipsoidType getFromValue(int value)
    {
        switch (value)
        {
            case 0: return SPHERE;
            case 1: return OBLATE_SPHEROID;
            case 2: return PROLATE_SPHEROID;
            case 3: return TRIAXIAL_ELLIPSOID;
            default: throw new IllegalArgumentException("Undefined enum value.");
        }
    }

    /**
     * Gets the default constant, {@link #SPHERE}.
     */
    @Nonnull
    public static EllipsoidType getDefault()
    {
        return SPHERE;
    }
}
