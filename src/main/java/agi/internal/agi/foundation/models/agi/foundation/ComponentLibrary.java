package agi.internal.agi.foundation.models.agi.foundation;

import agi.foundation.Licensing;
import agi.foundation.compatibility.annotations.Internal;

/** &lowast;&lowast;&lowast;Internal&lowast;&lowast;&lowast; */@Internal public final class ComponentLibrary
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
	Validates the license for the Dynamic Geometry Libraries.
	  
	*/ public static void validateLicense()
	{
		if (!s_licenseChecked)
		{
			Licensing.validateComponentLicense(LicenseName);
			s_licenseChecked = true;
		}
	}

	/** 
	Validates the license for the Segment Propagation Libraries.
	  
	*/ public static void validateSegmentPropagationLicense()
	{
		// Each license has its own flag, so validating one never marks the other as checked.
		if (!s_segmentPropagationLicenseChecked)
		{
			Licensing.validateComponentLicense(SegmentPropagationLicenseName);
			s_segmentPropagationLicenseChecked = true;
		}
	}

}
