/*
 * Looks up localized message strings for the terrain code from one resource bundle, which is
 * loaded on first use and then kept in a static field. Every message getter goes through
 * getResourceManager and fetches the string stored under its own key. Adding a message therefore
 * means adding a getter and a matching key in the bundle. A Locale can be stored and read back
 * through the culture accessors.
 */
package agi.foundation.terrain;

import agi.foundation.compatibility.ObjectHelper;
import agi.foundation.compatibility.ResourceBundleHelper;
import agi.foundation.compatibility.annotations.Internal;

import java.util.Locale;
import java.util.ResourceBundle;

/** &lowast;&lowast;&lowast;Internal&lowast;&lowast;&lowast; */@Internal public class ModelsLocalization
{
	/**
	 * Loaded lazily by getResourceManager; it stays null until the first message is requested.
	 */
	private static ResourceBundle resourceMan;

	/**
	 * Set and read only through setCulture and getCulture; it starts as null.
	 */
	private static Locale resourceCulture;

	/** &lowast;&lowast;&lowast;Internal&lowast;&lowast;&lowast; */@Internal public ModelsLocalization()
	{
	}

	/** &lowast;&lowast;&lowast;Internal&lowast;&lowast;&lowast; */@Internal public static ResourceBundle getResourceManager()
	{
		// Only the first call loads the bundle; later calls return the cached instance, so the
		// bundle name is resolved once per class load.
		if (ObjectHelper.referenceEquals(resourceMan, null))
			resourceMan = ResourceBundleHelper.getBundle("AGI.Foundation.Terrain.ModelsLocalization");
		return resourceMan;
	}

	/** &lowast;&lowast;&lowast;Internal&lowast;&lowast;&lowast; */@Internal public static Locale getCulture()
	{
		return resourceCulture;
	}

	/** &lowast;&lowast;&lowast;Internal&lowast;&lowast;&lowast; */@Internal public static void setCulture(Locale value)
	{
		resourceCulture = value;
	}

	/** &lowast;&lowast;&lowast;Internal&lowast;&lowast;&lowast; */@Internal public static String getAzimuthElevationMaskImproperlyDefined()
	{
		// ResourceBundle.getString throws MissingResourceException when the key is absent, so each
		// of these getters depends on its key existing in the bundle.
		return getResourceManager().getString("AzimuthElevationMaskImproperlyDefined");
	}

	/** &lowast;&lowast;&lowast;Internal&lowast;&lowast;&lowast; */@Internal public static String getCannotUnloadLockedRegion()
	{
		return getResourceManager().getString("CannotUnloadLockedRegion");
	}

	/** &lowast;&lowast;&lowast;Internal&lowast;&lowast;&lowast; */@Internal public static String getElevationRiseNotAvailable()
	{
		return getResourceManager().getString("ElevationRiseNotAvailable");
	}

	/** &lowast;&lowast;&lowast;Internal&lowast;&lowast;&lowast; */@Internal public static String getGetHeightRelativeToShapeProvidersMustHaveSameProperties()
	{
		return getResourceManager().getString("GetHeightRelativeToShapeProvidersMustHaveSameProperties");
	}

	/** &lowast;&lowast;&lowast;Internal&lowast;&lowast;&lowast; */@Internal public static String getRegionWrongCacheGroup()
	{
		return getResourceManager().getString("RegionWrongCacheGroup");
	}

	/** &lowast;&lowast;&lowast;Internal&lowast;&lowast;&lowast; */@Internal public static String getTerrainCacheGroupThreadAlreadyRunning()
	{
		return getResourceManager().getString("TerrainCacheGroupThreadAlreadyRunning");
	}

	/** &lowast;&lowast;&lowast;Internal&lowast;&lowast;&lowast; */@Internal public static String getTerrainCacheGroupThreadStopped()
	{
		return getResourceManager().getString("TerrainCacheGroupThreadStopped");
	}

	/** &lowast;&lowast;&lowast;Internal&lowast;&lowast;&lowast; */@Internal public static String getUnhandledExceptionInTerrainCacheGroupThread()
	{
		return getResourceManager().getString("UnhandledExceptionInTerrainCacheGroupThread");
	}

}
