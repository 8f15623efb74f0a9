package agi.foundation.celestial;

import agi.foundation.compatibility.Enumeration;

import javax.annotation.Nonnull;

/**
 * Specifies the type of eclipse.
 */
public enum EclipseType
    implements Enumeration
{
    /**
     * Specifies that there is no eclipse.
     */
    NONE(0),

    /**
     * Specifies there is an umbral eclipse (full eclipse). For points in umbral eclipse,
     * the occulting body obstructs the entire disk of the illuminating body.
     */
    UMBRA(1),

    /**
     * Specifies there is a penumbral eclipse (partial eclipse). For points in penumbral
     * eclipse, the occulting body obstructs only part of the illuminating body.
     */
    PENUMBRA(2),

    /**
     * Specifies there is an antumbral eclipse. For points in antumbral eclipse, the
     * occulting body is in the plane perpendicular to the axis through the centers of
     * the suns and is smaller than the disk of the illuminating body.
     */
    ANTUMBRA(3),

    PARTIAL(4);

    /**
     * The numeric code that getValue returns. getFromValue must map each code back to the same
     * constant.
     */
    private final int value;

    EclipseType(int value)
    {
        this.value = value;
    }

    @Override
    public int getValue()
    {
        return value;
    }

    @Nonnull
    public static EclipseType getFromValue(int value)
    {
        switch (value)
        {
            case 0: return NONE;
            case 1: return UMBRA;
            case 2: return PENUMBRA;
            case 3: return ANTUMBRA;
            case 4: return PARTIAL;
            // Codes outside 0 to 4 throw, so a new constant needs its own case here.
            default: throw new IllegalArgumentException("Undefined enum value.");
        }
    }

    @Nonnull
    public static EclipseType getDefault()
    {
        // NONE, code 0, is the default.
        return NONE;
    }
}
