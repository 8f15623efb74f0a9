package agi.foundation.terrain;

import agi.foundation.ComponentLibrary;
import agi.foundation.Localization;
import agi.foundation.ThreadException;
import agi.foundation.compatibility.ArgumentNullException;
import agi.foundation.compatibility.ArgumentOutOfRangeException;
import agi.foundation.compatibility.Comparison;
import agi.foundation.compatibility.Enumeration;
import agi.foundation.compatibility.ListHelper;
import agi.foundation.compatibility.MonitorHelper;
import agi.foundation.compatibility.ObjectHelper;
import agi.foundation.compatibility.ThreadStart;
import agi.foundation.compatibility.ThreadWrapper;
import agi.foundation.compatibility.WeakReferenceHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;

import javax.annotation.Nonnull;

/**
 * Manages a group of terrain caches that hold terrain in memory in chunks, and loads these chunks.
 * Only one chunk is removed or loaded into memory at a time, serially.
 */
public class TerrainCacheGroup
{
	/**
	 * Caps the load queue at 10 entries, not counting locked regions. With 12 queued, the 2 oldest
	 * unlocked entries at the tail are dropped.
	 */
	private static final int MaximumActiveRequests = 10;
   /**
    * Default cache budget: 64 * 1024 * 1024 = 67,108,864 bytes, summed across all caches in the
    * group.
    */
   private static final int DefaultMaximumSize = 64 * 1024 * 1024;

   /**
    * Built when the class initializes, so the license check and the cache thread start on first
    * use of this class.
    */
   @Nonnull
   private static final TerrainCacheGroup s_default = new TerrainCacheGroup();

	/**
	 * Gets the default instance of the TerrainCacheGroup.
	 * @returns The default instance of the TerrainCacheGroup.
	 */
	@Nonnull
	public static TerrainCacheGroup getDefault()
	{
		return s_default;
	}

	/**
	 * Creates a new cache group and starts its cache thread.
	 */
	public TerrainCacheGroup()
	{
		ComponentLibrary.getModels().validateLicense();

		// The thread starts last, after license validation, so a failed check leaves no thread
		// running.
		startCacheThread();
	}

	public final void startCacheThread()
	{
		synchronized (m_lockObject)
		{
			// Starting is allowed only from STOPPED. m_status begins as STOPPED, which lets the
			// constructor's call pass.
			if (m_status != Status.STOPPED)
			{
				throw new IllegalStateException(Localization.getTerrainCacheGroupThreadAlreadyRunning());
			}

			// Clears any failure left by a previous thread so requestRegionLoad stops rethrowing
			// it.
			m_unhandledException = null;
			m_unhandledError = null;

			// Drops leftovers, including any null stop marker, which would otherwise end the new
			// thread at once.
			m_requestedRegions.clear();
			m_loadingRegion = null;

			m_status = Status.STARTING;
		}

		ThreadWrapper cacheThread = new ThreadWrapper(new ThreadStart(this, "threadEntry", new Class[0]) {
			@Override
			public void invoke()
			{
				threadEntry();
			}
		});
		cacheThread.setName("AGI-ComponentsTerrainCache");
		// A daemon thread does not keep the JVM alive.
		cacheThread.setDaemon(true);

		cacheThread.start();
	}

	public final void stopCacheThread()
	{
		synchronized (m_lockObject)
		{
			// The thread can't be in the process of stopping or already stopped
			if (m_status == Status.STOPPING || m_status == Status.STOPPED)
			{
				throw new IllegalStateException(Localization.getTerrainCacheGroupThreadStopped());
			}

			// requestRegionLoad ignores requests once the status is STOPPING. Nothing is sorted
			// after this point, so the null marker stays at the tail and regions queued before it
			// still load before the thread exits.
			m_status = Status.STOPPING;

			// Add a null request to tell the thread to stop
			m_requestedRegions.add(null);

			// Tell the thread to start working
			MonitorHelper.pulse(m_lockObject);

			// Wait for the thread to stop
			while (m_status != Status.STOPPED)
			{
				MonitorHelper.waitOnObject(m_lockObject);
			}
		}
	}

	private void threadEntry()
	{
		synchronized (m_lockObject)
		{
			m_status = Status.RUNNING;
		}

		try
		{
			// Run the cache thread until it is asked to stop
			while (true)
			{
				TerrainRegion loadingRegion;

				synchronized (m_lockObject)
				{
					// Wait for data to process
					while (m_requestedRegions.size() == 0)
					{
						MonitorHelper.waitOnObject(m_lockObject);
					}

					// Mark the first region as loading and check if the thread should stop
					m_loadingRegion = m_requestedRegions.get(0);
					// A null entry is the stop marker added by stopCacheThread. Anything left
					// after it is discarded.
					if (m_loadingRegion == null)
					{
						// Remove all other data
						m_requestedRegions.clear();

						// Stop the thread
						break;
					}

					// The region is marked LOADING and published as m_loadingRegion while still
					// under the lock. A concurrent request for the same region then updates it
					// instead of queuing a duplicate.
					m_loadingRegion.setStatus(TerrainRegionStatus.LOADING);

					// Get the region requested to load
					m_requestedRegions.remove(m_loadingRegion);
					// A local copy is taken so the slow load runs without holding the lock and
					// requests can keep arriving meanwhile.
					loadingRegion = m_loadingRegion;
				}

				// Perform the actual load outside the lock
				loadRegion(loadingRegion);

				// No longer loading a region
				synchronized (m_lockObject)
				{
					m_loadingRegion = null;
				}
			}
		}
		catch (RuntimeException ex)
		{
			// The failure is kept, not rethrown. The thread still falls through to mark itself
			// STOPPED and wake stopCacheThread, and requestRegionLoad raises it on callers'
			// threads.
			synchronized (m_lockObject)
			{
				m_unhandledException = ex;
			}
		}
		catch (Error ex)
		{
			synchronized (m_lockObject)
			{
				m_unhandledError = ex;
			}
		}

		// The thread is stopped
		synchronized (m_lockObject)
		{
			// Mark the thread as stopped
			m_status = Status.STOPPED;

			// Notify the other threads that the thread stopped
			MonitorHelper.pulse(m_lockObject);
		}
	}

	/**
	 * Each array is a single-element out parameter and must have length at least 1. Total size is
	 * 0 and the region is null when no live cache remains.
	 */
	private void getCacheInformation(@Nonnull long[] totalSize, @Nonnull TerrainRegion[] minTimeStampRegion)
	{
		totalSize[0] = 0;
		minTimeStampRegion[0] = null;

		// Enumerate through each cache
		synchronized (m_caches)
		{
			for (int i = 0; i < m_caches.size(); ++i)
			{
				// Remove any freed caches
            TerrainCache[] tempStoreTargetCache = new TerrainCache[]{null};
            boolean terrainCache = WeakReferenceHelper.tryGetTarget(m_caches.get(i), tempStoreTargetCache);
            TerrainCache cache = tempStoreTargetCache[0];
				if (!terrainCache)
				{
					// The weak reference's target was collected, so the entry is dropped and i is
					// decremented to revisit the element that shifted into this index.
					m_caches.remove(i);
					--i;
					continue;
				}

				// Add total memory
				totalSize[0] += cache.getSize();

				// Keep track of the least recently used region
				TerrainRegion cacheMinTimeStampRegion = cache.getLeastRecentlyUsedRegion();
				// A cache with no least recently used region never replaces a found one, but a
				// later cache can still fill a null result.
				if (minTimeStampRegion[0] == null ||
					(cacheMinTimeStampRegion != null &&
					TerrainCacheTimeStamp.lessThan(cacheMinTimeStampRegion.getLastAccess(), minTimeStampRegion[0].getLastAccess())))
				{
					minTimeStampRegion[0] = cacheMinTimeStampRegion;
				}
			}
		}
	}

	/**
	 * Evicts the globally least recently used regions until the group fits the maximum, then
	 * loads. An unlocked request is abandoned instead when it is no newer than the oldest loaded
	 * region.
	 */
	private void loadRegion(@Nonnull TerrainRegion region)
	{
		// Get the current memory information
      long[] tempStoreTotalSize = new long[]{0};
      TerrainRegion[] tempStoreMinTimeStampRegion = new TerrainRegion[]{null};
      getCacheInformation(tempStoreTotalSize, tempStoreMinTimeStampRegion);
      TerrainRegion minTimeStampRegion = tempStoreMinTimeStampRegion[0];
      long totalSize = tempStoreTotalSize[0];

		// Keep removing the oldest region until the total size is less than the maximum
		while (minTimeStampRegion != null && totalSize > getMaximumSize())
		{
			// If the region requested for loading is older than the oldest region in memory, do not load
			if (!region.getIsLockedInMemory() && TerrainCacheTimeStamp.lessThanOrEqual(region.getLastAccess(), minTimeStampRegion.getLastAccess()))
			{
				// A tie counts as "not newer", so an equally old request is skipped instead of
				// evicting its peer.
				return;
			}

			// Unload the region
			minTimeStampRegion.unload();

			// Get the current memory information
         tempStoreTotalSize = new long[]{0};
         tempStoreMinTimeStampRegion = new TerrainRegion[]{null};
         getCacheInformation(tempStoreTotalSize, tempStoreMinTimeStampRegion);
         minTimeStampRegion = tempStoreMinTimeStampRegion[0];
         totalSize = tempStoreTotalSize[0];
		}

		// Load the region
		region.load();
	}

	/**
	 * Gets the maximum number of bytes allowed by the cache group.  When the
	 * current size exceeds this amount, the least recently used
	 * terrain regions will be continually purged from memory until the current
	 * size no longer exceeds this amount.
	 * @returns The number of bytes.
	 */
	public final long getMaximumSize()
	{
		return m_maximumSize;
	}
	/**
	 * Sets the maximum number of bytes allowed by the cache group.
	 * @param value The number of bytes.
	 */
	public final void setMaximumSize(long value)
	{
		if (value < 0)
		{
			// Zero is allowed. Any cached bytes then exceed the limit, so each load first evicts
			// until the caches are empty or the request is skipped.
			throw new ArgumentOutOfRangeException("value");
		}
		m_maximumSize = value;
	}

	/**
	 * Adds a cache to the group to manage.  TerrainCache instances that are not
	 * added will not be maintained by the TerrainCacheGroup.
	 * @param cache The terrain cache to add.
	 */
	public final void addCache(@Nonnull TerrainCache cache)
	{
		if (cache == null)
		{
			throw new ArgumentNullException("cache");
		}

		// Add to the list of caches in a thread-safe manner
		synchronized (m_caches)
		{
			// Let the cache know about the group
			cache.setGroup(this);

			// Add a weak reference to the cache
			m_caches.add(new WeakReference<TerrainCache>(cache));
		}
	}

	/**
	 * Gets an increasing number to timestamp each region when an access occurs.
	 * @returns A timestamp.
	 */
	@Nonnull
	public final TerrainCacheTimeStamp getCurrentTimeStamp()
	{
		// Increment the internal time stamp
		m_currentTimeStamp.TimeStamp += 1;
      // A copy is returned so callers cannot advance the shared counter through the result.
      return m_currentTimeStamp.clone();
	}

	/*
	 * Requests that a region load from its source into memory.
	 */
	public final void requestRegionLoad(TerrainRegion region)
	{
		synchronized (m_lockObject)
		{
			// Check if the cache thread hit an exception
			if (m_unhandledException != null)
			{
				throw new ThreadException(Localization.getUnhandledExceptionInTerrainCacheGroupThread(), m_unhandledException);
			}
			else if (m_unhandledError != null)
			{
				throw new ThreadException(Localization.getUnhandledExceptionInTerrainCacheGroupThread(), m_unhandledError);
			}

			// If the cache thread isn't running, don't do anything - no point queuing items
			if (m_status == Status.STOPPING || m_status == Status.STOPPED)
			{
				return;
			}

			// The region's cache must have been registered with this group through addCache.
			if (!ObjectHelper.referenceEquals(region.getCache().getGroup(), this))
			{
				throw new IllegalStateException(Localization.getRegionWrongCacheGroup());
			}

			// Remember the current loading region
			TerrainRegion loadingRegion = m_loadingRegion;

			// If the region is already loading, update the timestamp
			if (!region.getIsLockedInMemory() && region.equalsType(loadingRegion))
			{
				// Locked regions skip this and the queued-duplicate check, so each request for one
				// is queued again.
				loadingRegion.updateLastAccess();
				return;
			}

			TerrainCacheTimeStamp oldestRequested = new TerrainCacheTimeStamp(Long.MAX_VALUE);

			// Determine if the item is queued for loading
			for (int i = 0; i < m_requestedRegions.size(); ++i)
			{
				TerrainRegion requestedRegion = m_requestedRegions.get(i);

				// If the region is already queued, update the timestamp and do nothing else
				if (!region.getIsLockedInMemory() && requestedRegion.equalsType(region))
				{
					requestedRegion.updateLastAccess();

					// Reorder the regions based on timestamp
					Collections.sort(m_requestedRegions, new Comparison<TerrainRegion>(TerrainCacheGroup.class, "compareRegionsByLastAccess",
							new Class[]{TerrainRegion.class, TerrainRegion.class})
					{
						@Override
						public int invoke(TerrainRegion a, TerrainRegion b)
						{
							return compareRegionsByLastAccess(a, b);
						}
					});

					// Wakes the cache thread even though no entry was added, since the head of the
					// queue may have changed.
					MonitorHelper.pulse(m_lockObject);

					return;
				}
				// Otherwise keep track of the oldest requested region
				else if (requestedRegion.getStatus() != TerrainRegionStatus.LOADING && TerrainCacheTimeStamp.greaterThan(oldestRequested, requestedRegion.getLastAccess()))
				{
					oldestRequested = requestedRegion.getLastAccess().clone();
				}
			}

			// Add the item to the list of requested regions in a thread-safe manner
			m_requestedRegions.add(region);

			// Reorder the regions based on timestamp
			Collections.sort(m_requestedRegions, new Comparison<TerrainRegion>(TerrainCacheGroup.class, "compareRegionsByLastAccess",
					new Class[]{TerrainRegion.class, TerrainRegion.class})
			{
				@Override
				public int invoke(TerrainRegion a, TerrainRegion b)
				{
					return compareRegionsByLastAccess(a, b);
				}
			});

			// Remove elements that are oldest, but never remove items that are locked in memory
			if (m_requestedRegions.size() > TerrainCacheGroup.MaximumActiveRequests)
			{
				// For example, size 13 gives removeCount 3 and removeStartIndex 10, so indices 10
				// to 12 are removed.
				int removeCount = m_requestedRegions.size() - TerrainCacheGroup.MaximumActiveRequests;
				int removeStartIndex = m_requestedRegions.size() - removeCount;
				// Locked entries at the start of the removal range are skipped, shrinking the
				// count. If all of the range is locked, nothing is removed.
				while (removeStartIndex < m_requestedRegions.size() && m_requestedRegions.get(removeStartIndex).getIsLockedInMemory())
				{
					++removeStartIndex;
					--removeCount;
				}
				if (removeCount > 0)
				{
					ListHelper.removeRange(m_requestedRegions, removeStartIndex, removeCount);
				}
			}

			// Notify the cache thread that an item needs loading
			MonitorHelper.pulse(m_lockObject);
		}
	}

	/**
	 * Sort order is locked regions first, then the most recently accessed first, so the tail holds
	 * the oldest unlocked entries.
	 */
	private static int compareRegionsByLastAccess(TerrainRegion a, TerrainRegion b)
	{
		if (a.getIsLockedInMemory() && !b.getIsLockedInMemory())
		{
			return -1;
		}
		else if (b.getIsLockedInMemory() && !a.getIsLockedInMemory())
		{
			return 1;
		}
		// b is compared to a, giving descending order: a larger timestamp sorts earlier.
		return b.getLastAccess().compareTo(a.getLastAccess());
	}
	// Internal cache-thread status
	private enum Status implements Enumeration
	{
		// The cache thread is starting
		STARTING(0),

		// The cache thread is running
		RUNNING(1),

		// The cache thread is stopping
		STOPPING(2),

		// The cache thread is stopped
		STOPPED(3);

		private final int value;

		private Status(int value)
		{
			this.value = value;
		}

		public int getValue()
		{
			return value;
		}

		@Nonnull
		public static Status getFromValue(int value)
		{
			switch (value)
			{
				case 0:
					return STARTING;
				case 1:
					return RUNNING;
				case 2:
					return STOPPING;
				case 3:
					return STOPPED;
				default:
					throw new IllegalArgumentException("Undefined enum value.");
			}
		}

		@Nonnull
		public static Status getDefault()
		{
			return STARTING;
		}
	}

	// Synchronization lock
	@Nonnull
	private final Object m_lockObject = new Object();

	// The caches this group tracks

	@Nonnull
	private final ArrayList<WeakReference<TerrainCache>> m_caches = new ArrayList<WeakReference<TerrainCache>>();
	// The requested regions to load into memory

	@Nonnull
	private final ArrayList<TerrainRegion> m_requestedRegions = new ArrayList<TerrainRegion>();
	// The status of the cache thread
	@Nonnull
	private Status m_status = Status.STOPPED;

	/**
	 * Non-null only while the cache thread is loading this region. It is read and written only
	 * under m_lockObject.
	 */
	private TerrainRegion m_loadingRegion;
	// A counter to keep track of how unused each region is

	@Nonnull
	private TerrainCacheTimeStamp m_currentTimeStamp = new TerrainCacheTimeStamp();
	// The maximum size of all the cached terrain

	private long m_maximumSize = DefaultMaximumSize;

	// Property to track for unhandled exception in the cache thread
	private RuntimeException m_unhandledException;

	// Property to track for unhandled errors in the cache thread
	private Error m_unhandledError;
}
