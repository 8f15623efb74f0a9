package agi.foundation.terrain;

import agi.foundation.ComponentLibrary;
import agi.foundation.compatibility.annotations.Internal;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Base class for terrain caches. The license is validated here, before any subclass constructor
 * body runs.
 */
public abstract class TerrainCache {
    /**
     * Initializes a new instance of the {@code TerrainCache} class.
     */
    protected TerrainCache() {
        /* Check for a valid license for these models. */
        ComponentLibrary.getModels().validateLicense();
    }

    /**
     * Gets the {@linkplain TerrainCacheGroup} associated with this cache, if any.
     * 
     * @return The TerrainCacheGroup associated with this cache, if any.
     */
    public final TerrainCacheGroup getGroup() {
        // Returns null until setGroup has been called.
        return this.m_group;
    }

    /**
     * This is the group the cache belongs to. It is null until setGroup assigns it.
     */
    private TerrainCacheGroup m_group;

    /**
     * Sets the TerrainCacheGroup associated with this cache.
     * 
     * @param group
     *        TerrainCacheGroup new group for this to attach to.
     */
    @Internal
    @Deprecated
    public final void setGroup(TerrainCacheGroup group) {
        // Replaces the group reference only. Nothing here registers or removes this cache in
        // either group.
        this.m_group = group;
    }

    /**
     * Instructs this cache to remove the specified region.
     * 
     * 
     * @param region
     *        {@linkplain TerrainRegion} to remove.
     */
    @Internal
    @Deprecated
    public abstract void removeRegion(@Nonnull TerrainRegion region);

    /**
     * Instructs this cache to load the specified region.
     * 
     * 
     * @param region
     *        {@linkplain TerrainRegion} to load.
     */
    @Internal
    @Deprecated
    public abstract void loadRegion(@Nonnull TerrainRegion region);

    /**
     * Retrieves the approximate size of this cache. The size is proportional to the amount of data loaded into the cached, though not directly related to any specific unit.
     * 
     * @return approximate size
     */
    public abstract long getSize();

    /**
     * Gets the {@linkplain TerrainRegion} marked as least recently used in this cache.
     * 
     * @return The {@linkplain TerrainRegion} marked as least recently used in this cache.
     */
    @Nullable
    public abstract TerrainRegion getLeastRecentlyUsedRegion();
}
