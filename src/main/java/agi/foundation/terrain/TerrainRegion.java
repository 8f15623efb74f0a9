package agi.foundation.terrain;

import agi.foundation.Localization;
import agi.foundation.compatibility.ArgumentNullException;
import agi.foundation.compatibility.IEquatable;
import agi.foundation.compatibility.annotations.Internal;

import javax.annotation.Nonnull;

/**
 * An abstract representation of a terrain region; derived classes must implement the equalsType and hashCode methods.
 */
public abstract class TerrainRegion implements IEquatable<TerrainRegion>
{
    /**
     * Initializes a new instance.
     *
     * @param cache The owning cache.
     */
    protected TerrainRegion(@Nonnull TerrainCache cache)
    {
        // The null check comes before anything else because updateLastAccess below reads the
        // cache's group.
        if (cache == null)
        {
            throw new ArgumentNullException("cache");
        }

        this.m_cache = cache;

        this.status = TerrainRegionStatus.REQUESTED;
        // This must run after m_cache is assigned; it replaces the field's initial time stamp with
        // the group's current one.
        updateLastAccess();

    }

    /**
     * Gets the cache that owns this region.
     */
    @Nonnull
    public final TerrainCache getCache()
    {
        return this.m_cache;
    }

    /**
     * Gets the last time that the region was accessed from the cache.
     */
    @Nonnull
    public final TerrainCacheTimeStamp getLastAccess()
    {
        // A clone is returned, so callers cannot change the region's recorded access time through
        // the result.
        return this.lastAccess.clone();
    }

    /**
     * Sets the last access time to the current time stamp of the cache's group.
     */
    public final void updateLastAccess()
    {
        // A clone is stored rather than the group's own instance, so later changes to the group's
        // stamp do not move this region's value.
        this.lastAccess = this.m_cache.getGroup().getCurrentTimeStamp().clone();
    }

    /**
     * Gets or sets the status of this region.
     */
    @Nonnull
    public final TerrainRegionStatus getStatus()
    {
        return this.status;
    }

    public final void setStatus(@Nonnull TerrainRegionStatus value)
    {
        this.status = value;
    }

    /**
     * Gets or sets whether the region is locked in memory.
     */
    public final boolean getIsLockedInMemory()
    {
        return this.m_isLockedInMemory;
    }

    public final void setIsLockedInMemory(boolean value)
    {
        this.m_isLockedInMemory = value;
    }

    /**
     * Gets the size used by this region in bytes.
     */
    public abstract long getSize();

    /**
     * Returns a value indicating whether this instance is equal to a specified object
     *
     * @param obj Specified object.
     * @return True if value of this type matches the value of the specified object, false otherwise.
     */
    @Override
    public boolean equals(Object obj)
    {
        // A null argument or one of any other type reaches equalsType as null, so implementations
        // must return false for null.
        return equalsType(obj instanceof TerrainRegion ? (TerrainRegion)obj : null);
    }

    /**
     * Returns hash code for this instance.
     *
     * @return A 32-bit signed integer hash code.
     * @implSpec Members used in determine equality should also be used here.
     */
    @Override
    public abstract int hashCode();

    /**
     * Returns a value indicating whether this instance is equal to another instance of this type.
     *
     * @param other Another instance to compare with.
     * @return True, if the other instance is equal to this instance, false otherwise.
     */
    @Override
    public abstract boolean equalsType(TerrainRegion other);

    /**
     * Causes the region to load terrain if it's not already loaded.
     *
     * @deprecated Internal use only.
     */
    @Deprecated
    @Internal
    public final void load()
    {
        this.m_cache.loadRegion(this);
    }

    /**
     * Causes the region to unload terrain if it's already loaded.
     *
     * @deprecated Internal use only.
     */
    @Deprecated
    @Internal
    public final void unload()
    {
        // A region locked in memory is never removed. The check throws before the cache is
        // touched, so a failed call leaves the region in place.
        if (this.m_isLockedInMemory)
        {
            throw new IllegalStateException(Localization.getCannotUnloadLockedRegion());
        }

        // Unloading goes through the owning cache, which takes the region out of its store.
        this.m_cache.removeRegion(this);
    }

    /**
     * The owning cache.
     */
    @Nonnull
    private final TerrainCache m_cache;

    /**
     * The last time that this region was accessed from the cache.
     */
    @Nonnull
    private TerrainCacheTimeStamp lastAccess = new TerrainCacheTimeStamp();

    /**
     * The status of this region.
     */
    @Nonnull
    private TerrainRegionStatus status = TerrainRegionStatus.getDefault();

    /**
     * Indicates whether the region is locked in memory.
     */
    private boolean m_isLockedInMemory;
}
