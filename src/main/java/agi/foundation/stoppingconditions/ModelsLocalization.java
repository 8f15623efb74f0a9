package agi.foundation.stoppingconditions;

import agi.foundation.compatibility.ObjectHelper;
import agi.foundation.compatibility.ResourceBundleHelper;
import agi.foundation.compatibility.annotations.Internal;

import java.util.Locale;
import java.util.ResourceBundle;

/**
  A strongly-typed resource class, for looking up localized strings, etc.
 
*/
@Internal()
public class ModelsLocalization
{
	@Internal()
	public ModelsLocalization()
	{
	}

    /**
     * Loaded on first use by getResourceManager and reused afterwards; null means not loaded yet.
     */
    private static ResourceBundle resourceMan;

	private static Locale resourceCulture;

	/**
	  Returns the cached ResourceBundle instance used by this class.
	 
	*/
	@Internal()
	public static ResourceBundle getResourceManager()
	{
		if (ObjectHelper.referenceEquals(resourceMan, null))
		{
			// The bundle name uses dotted, capitalized segments unlike the Java package, and must
			// match what ResourceBundleHelper resolves.
			resourceMan = ResourceBundleHelper.getBundle("AGI.Foundation.StoppingConditions.ModelsLocalization");
		}

		return resourceMan;
	}

	/**
	  Gets the culture stored for this resource class.
	 
	*/
	@Internal()
	public static Locale getCulture()
	{
		return resourceCulture;
	}
	@Internal()
	public static void setCulture(Locale value)
	{
		resourceCulture = value;
	}

	/**
	  Looks up a localized string.
	 
	*/
	@Internal()
	public static String getOneToleranceMustBeGreaterThanZero()
	{
		return getResourceManager().getString("OneToleranceMustBeGreaterThanZero");
	}

	/**
	  Looks up a localized string.
	 
	*/
	@Internal()
	public static String getOriginalStoppingConditionMustBeIKnownDateStoppingCondition()
	{
		// This is the message the KnownDate wrapper constructor throws when the wrapped evaluator
		// lacks the interface.
		return getResourceManager().getString("OriginalStoppingConditionMustBeIKnownDateStoppingCondition");
	}

	/**
	  Looks up a localized string.
	 
	*/
	@Internal()
	public static String getStateMustBeITimeBasedState()
	{
		// The same key exists in the segment propagation class but is read from this package's
		// bundle, so the text can differ.
		return getResourceManager().getString("StateMustBeITimeBasedState");
	}

	/**
	  Looks up a localized string.
	 
	*/
	@Internal()
	public static String getStopOnEventNumberMustBe1()
	{
		return getResourceManager().getString("StopOnEventNumberMustBe1");
	}
}
