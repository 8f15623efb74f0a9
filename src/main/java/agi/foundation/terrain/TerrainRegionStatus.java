package agi.foundation.terrain;

import agi.foundation.compatibility.Enumeration;

import javax.annotation.Nonnull;

/**
 * An enumeration of region status types, indicating the load state of given regions.
 */
public enum TerrainRegionStatus implements Enumeration
{
    /**
     * Unloaded. The region is known to exist and is waiting to be loaded.
     */
    REQUESTED(0),

    /**
     * Loading state; indicates that the data is currently being loaded for this region.
     */
    LOADING(1),

    /**
     * Loaded; the region has been loaded in memory.
     */
    LOADED(2);

    /**
     * Each constant's int must be unique and match its case in getFromValue.
     */
    private TerrainRegionStatus(int value)
    {
        this.value = value;
    }

    public int getValue()
    {
        return this.value;
    }

    /**
     * Converts an int into {@link TerrainRegionStatus}.
     *
     * @param value int to be converted.
     * @return Matching enum for integer value specified.
     */
    @Nonnull
    public static TerrainRegionStatus getFromValue(int value)
    {
        // This is the inverse of getValue. Any int outside 0 to 2 throws, so a new constant needs
        // a matching case here.
        switch (value)
        {
            case 0:
                return REQUESTED;
            case 1:
                return LOADING;
            case 2:
                return LOADED;
            default:
                throw new IllegalArgumentException("Undefined enum value.");
        }
    }

    private final int value;

    /**
     * Gets the default {@link TerrainRegionStatus} value.
     *
     * @return The default {@link TerrainRegionStatus} .
     */
    @Nonnull
    public static TerrainRegionStatus getDefault()
    {
        // This matches the REQUESTED status that every new TerrainRegion starts with.
        return REQUESTED;
    }

}
