package agi.foundation;

import agi.foundation.compatibility.annotations.Internal;

import javax.annotation.Nonnull;

/**
 * The licensed components of the library. Constructors of licensed classes call
 * {@code ComponentLibrary.getModels().validateLicense()} (or {@code getSegmentPropagation()});
 * each licence is checked once, and the check is remembered only when it succeeds.
 */
public final class ComponentLibrary
{
	/** 
	The name of the license for the Dynamic Geometry Libraries components.
	  
	*/ public static final String LicenseName = "Dynamic Geometry Library";

	/** 
	The name of the license for the Segment Propagation Libraries components.
	  
	*/ public static final String SegmentPropagationLicenseName = "Segment Propagation Library";

	/**
	 * Set only after validateComponentLicense returns normally. An exception from it leaves the
	 * flag false, so the next call validates again.
	 */
	private static boolean s_licenseChecked;

	private static boolean s_segmentPropagationLicenseChecked;

	private ComponentLibrary()
	{
	}

	/**
	 * Gets the component for the Dynamic Geometry Library.
	 *
	 * @return The component; its {@link Component#validateLicense()} calls {@link #validateLicense()}.
	 */
	@Nonnull
	public static Component getModels()
	{
		return s_models;
	}

	/**
	 * Gets the component for the Segment Propagation Library.
	 *
	 * @return The component; its {@link Component#validateLicense()} calls
	 *         {@link #validateSegmentPropagationLicense()}.
	 */
	@Nonnull
	public static Component getSegmentPropagation()
	{
		return s_segmentPropagation;
	}

	/** 
	Validates the license for the Dynamic Geometry Libraries.
	  
	@throws LicenseException No valid license is available.
	*/ @Internal public static void validateLicense()
	{
		if (!s_licenseChecked)
		{
			Licensing.validateComponentLicense(LicenseName);
			s_licenseChecked = true;
		}
	}

	/** 
	Validates the license for the Segment Propagation Libraries.
	  
	@throws LicenseException No valid license is available.
	*/ @Internal public static void validateSegmentPropagationLicense()
	{
		// Each license has its own flag, so validating one never marks the other as checked.
		if (!s_segmentPropagationLicenseChecked)
		{
			Licensing.validateComponentLicense(SegmentPropagationLicenseName);
			s_segmentPropagationLicenseChecked = true;
		}
	}

	/**
	 * A licensed component of the library.
	 */
	public static final class Component
	{
		private Component(boolean segmentPropagation)
		{
			m_segmentPropagation = segmentPropagation;
		}

		/**
		 * Validates the license for this component; the check runs once and is remembered only
		 * when it succeeds.
		 *
		 * @throws LicenseException No valid license is available.
		 */
		public void validateLicense()
		{
			if (m_segmentPropagation)
			{
				validateSegmentPropagationLicense();
			}
			else
			{
				ComponentLibrary.validateLicense();
			}
		}

		private final boolean m_segmentPropagation;
	}

	private static final Component s_models = new Component(false);
	private static final Component s_segmentPropagation = new Component(true);
}
