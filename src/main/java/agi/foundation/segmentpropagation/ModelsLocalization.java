package agi.foundation.segmentpropagation;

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
     * Loaded on first use by getResourceManager and kept for the life of the class; null means not
     * loaded yet.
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
            resourceMan = ResourceBundleHelper.getBundle("AGI.Foundation.SegmentPropagation.ModelsLocalization");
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
    public static String getNoAdapterWithReferenceFrameFound()
    {
        // Each key is the getter name without its get prefix; a key missing from the bundle makes
        // ResourceBundle.getString throw MissingResourceException.
        return getResourceManager().getString("NoAdapterWithReferenceFrameFound");
    }

    /**
      Looks up a localized string.
     
    */
    @Internal()
    public static String getStateMustBeITimeBasedState()
    {
        return getResourceManager().getString("StateMustBeITimeBasedState");
    }

    /**
      Looks up a localized string.
     
    */
    @Internal()
    public static String getWasNotAbleToSetConfiguration()
    {
        return getResourceManager().getString("WasNotAbleToSetConfiguration");
    }
}
