package agi.foundation.geometry.shapes;

import agi.foundation.compatibility.Enumeration;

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
}
