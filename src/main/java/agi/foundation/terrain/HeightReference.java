package agi.foundation.terrain;

import agi.foundation.compatibility.Enumeration;

import javax.annotation.Nonnull;

/**
 * Identifies the surface against which heights of a {@linkplain TerrainProvider} are measured.
 */
public enum HeightReference implements Enumeration {
    /**
     * Terrain heights are measured against the terrain's ellipsoid shape.
     */
    SHAPE(0),

    /**
     * Terrain heights are measured against the terrain's ellipsoid
     * {@linkplain TerrainProvider#getReferenceSurface() reference surface}.
     */
    REFERENCE_SURFACE(1);

    /**
     * Initializes a new instance of the HeightReference class.
     * 
     * @param value
     *        The integer value of the enumeration constant.
     */
    private HeightReference(int value) {
        // The integer value round-trips through getFromValue, so existing constants must keep
        // their numbers.
        this.value = value;
    }

    /**
     * Gets the value.
     * 
     * @see agi.foundation.compatibility.Enumeration#getValue()
     */
    @Override
    public int getValue() {
        return this.value;
    }

    private final int value;

    /**
     * Get the height reference from the specified value.
     * 
     * @param value
     *        The value of the specified value.
     * @return The height reference.
     */
    @Nonnull
    public static HeightReference getFromValue(int value) {
        // Only 0 and 1 are mapped. Any other value throws IllegalArgumentException.
        switch (value) {
        case 0:
            return SHAPE;
        case 1:
            return REFERENCE_SURFACE;
        default:
            throw new IllegalArgumentException("Undefined enum value.");
        }
    }

    /**
     * Gets the default height reference
     * 
     * @return the default height reference
     */
    @Nonnull
    public static HeightReference getDefault() {
        // SHAPE is also what EllipsoidTerrainProvider sets explicitly.
        return SHAPE;
    }
}
