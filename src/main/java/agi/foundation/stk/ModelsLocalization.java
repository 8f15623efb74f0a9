package agi.foundation.stk;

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

    /**
     * Read and written only by the culture accessors; the lookups below go through the cached
     * bundle alone.
     */
    private static Locale resourceCulture;

    /**
      Returns the cached ResourceBundle instance used by this class.
     
    */
    @Internal()
    public static ResourceBundle getResourceManager()
    {
        // Once set, the field is never cleared here, so every later call returns the same bundle
        // instance.
        if (ObjectHelper.referenceEquals(resourceMan, null))
        {
            // The bundle name uses dotted, capitalized segments unlike the Java package, and must
            // match what ResourceBundleHelper resolves.
            resourceMan = ResourceBundleHelper.getBundle("AGI.Foundation.Stk.ModelsLocalization");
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

    /**
     * Stores the value as given, null included, with no validation.
     */
    @Internal()
    public static void setCulture(Locale value)
    {
        resourceCulture = value;
    }

    /**
      Looks up a localized string.
     
    */
    @Internal()
    public static String getAttitudeUnknownFormat()
    {
        // Each key is the getter name without its get prefix. Renaming a getter or a bundle entry
        // on one side only makes ResourceBundle.getString throw MissingResourceException at the
        // first lookup.
        return getResourceManager().getString("AttitudeUnknownFormat");
    }

    /**
      Looks up a localized string.
     
    */
    @Internal()
    public static String getCovarianceUnknownFormat()
    {
        return getResourceManager().getString("CovarianceUnknownFormat");
    }

    /**
      Looks up a localized string.
     
    */
    @Internal()
    public static String getDataWriterUnknownFormat()
    {
        return getResourceManager().getString("DataWriterUnknownFormat");
    }

    /**
      Looks up a localized string.
     
    */
    @Internal()
    public static String getEphemerisUnknownFormat()
    {
        return getResourceManager().getString("EphemerisUnknownFormat");
    }

    /**
      Looks up a localized string.
     
    */
    @Internal()
    public static String getIncorrectNumberOfAttitudePoints()
    {
        // The attitude, covariance and ephemeris variants use separate keys, so each can carry its
        // own wording in the bundle.
        return getResourceManager().getString("IncorrectNumberOfAttitudePoints");
    }

    /**
      Looks up a localized string.
     
    */
    @Internal()
    public static String getIncorrectNumberOfCovariancePoints()
    {
        return getResourceManager().getString("IncorrectNumberOfCovariancePoints");
    }

    /**
      Looks up a localized string.
     
    */
    @Internal()
    public static String getIncorrectNumberOfEphemerisPoints()
    {
        return getResourceManager().getString("IncorrectNumberOfEphemerisPoints");
    }

    /**
      Looks up a localized string.
     
    */
    @Internal()
    public static String getInterpolatorNotSupported()
    {
        return getResourceManager().getString("InterpolatorNotSupported");
    }

    /**
      Looks up a localized string.
     
    */
    @Internal()
    public static String getInvalidEnumerationValue()
    {
        return getResourceManager().getString("InvalidEnumerationValue");
    }

    /**
      Looks up a localized string.
     
    */
    @Internal()
    public static String getMustHaveSameNumberOfRotationsAndAngularVelocities()
    {
        // Keys are case-sensitive and must match the bundle entries character for character.
        return getResourceManager().getString("MustHaveSameNumberOfRotationsAndAngularVelocities");
    }

    /**
      Looks up a localized string.
     
    */
    @Internal()
    public static String getMustHaveSameNumberOfTimesAndPositions()
    {
        return getResourceManager().getString("MustHaveSameNumberOfTimesAndPositions");
    }

    /**
      Looks up a localized string.
     
    */
    @Internal()
    public static String getMustHaveSameNumberOfTimesAndRotations()
    {
        return getResourceManager().getString("MustHaveSameNumberOfTimesAndRotations");
    }

    /**
      Looks up a localized string.
     
    */
    @Internal()
    public static String getMustHaveSameNumberOfTimesAndVelocities()
    {
        return getResourceManager().getString("MustHaveSameNumberOfTimesAndVelocities");
    }

    /**
      Looks up a localized string.
     
    */
    @Internal()
    public static String getNoHandlerInstalled()
    {
        return getResourceManager().getString("NoHandlerInstalled");
    }

    /**
      Looks up a localized string.
     
    */
    @Internal()
    public static String getOnlyOneLineCanBeUnread()
    {
        // Like every getter here, this triggers the bundle load if no earlier lookup has.
        return getResourceManager().getString("OnlyOneLineCanBeUnread");
    }

    /**
      Looks up a localized string.
     
    */
    @Internal()
    public static String getScenarioEpochNotFoundBeforeEpochSeconds()
    {
        // The three ScenarioEpoch keys are distinct entries; each must exist in the bundle on its
        // own.
        return getResourceManager().getString("ScenarioEpochNotFoundBeforeEpochSeconds");
    }

    /**
      Looks up a localized string.
     
    */
    @Internal()
    public static String getScenarioEpochNotInFile()
    {
        return getResourceManager().getString("ScenarioEpochNotInFile");
    }

    /**
      Looks up a localized string.
     
    */
    @Internal()
    public static String getScenarioEpochNotSpecified()
    {
        return getResourceManager().getString("ScenarioEpochNotSpecified");
    }

    /**
      Looks up a localized string.
     
    */
    @Internal()
    public static String getStkAttitudeFileHermiteInterpolatorRequireVelocity()
    {
        return getResourceManager().getString("StkAttitudeFileHermiteInterpolatorRequireVelocity");
    }

    /**
      Looks up a localized string.
     
    */
    @Internal()
    public static String getStkAttitudeFileMissingVelocityInformation()
    {
        return getResourceManager().getString("StkAttitudeFileMissingVelocityInformation");
    }

    /**
      Looks up a localized string.
     
    */
    @Internal()
    public static String getStkAttitudeFileUnsupportedAttitudeFormat()
    {
        return getResourceManager().getString("StkAttitudeFileUnsupportedAttitudeFormat");
    }

    /**
      Looks up a localized string.
     
    */
    @Internal()
    public static String getStkAttitudeInvalidFormat()
    {
        return getResourceManager().getString("StkAttitudeInvalidFormat");
    }

    /**
      Looks up a localized string.
     
    */
    @Internal()
    public static String getStkEphemerisFileMissingVelocityInformation()
    {
        return getResourceManager().getString("StkEphemerisFileMissingVelocityInformation");
    }

    /**
      Looks up a localized string.
     
    */
    @Internal()
    public static String getStkEphemerisFileUnsupportedEphemerisFormat()
    {
        return getResourceManager().getString("StkEphemerisFileUnsupportedEphemerisFormat");
    }

    /**
      Looks up a localized string.
     
    */
    @Internal()
    public static String getStkEphemerisInvalidFormat()
    {
        return getResourceManager().getString("StkEphemerisInvalidFormat");
    }

    /**
      Looks up a localized string.
     
    */
    @Internal()
    public static String getStkFileInvalidNoMatchStartEnd()
    {
        return getResourceManager().getString("StkFileInvalidNoMatchStartEnd");
    }

    /**
      Looks up a localized string.
     
    */
    @Internal()
    public static String getStkFileInvalidStartConfiguration()
    {
        return getResourceManager().getString("StkFileInvalidStartConfiguration");
    }

    /**
      Looks up a localized string.
     
    */
    @Internal()
    public static String getUnableToParseDate()
    {
        // The parse-failure keys for date, double and integer are separate entries and are looked
        // up independently.
        return getResourceManager().getString("UnableToParseDate");
    }

    /**
      Looks up a localized string.
     
    */
    @Internal()
    public static String getUnableToParseDouble()
    {
        return getResourceManager().getString("UnableToParseDouble");
    }

    /**
      Looks up a localized string.
     
    */
    @Internal()
    public static String getUnableToParseInteger()
    {
        return getResourceManager().getString("UnableToParseInteger");
    }

    /**
      Looks up a localized string.
     
    */
    @Internal()
    public static String getUnexpectedEndOfBlockFound()
    {
        return getResourceManager().getString("UnexpectedEndOfBlockFound");
    }

    /**
      Looks up a localized string.
     
    */
    @Internal()
    public static String getUnsupportedAttitudeDeviations()
    {
        return getResourceManager().getString("UnsupportedAttitudeDeviations");
    }

    /**
      Looks up a localized string.
     
    */
    @Internal()
    public static String getUnsupportedCentralBody()
    {
        // Each Unsupported key is its own bundle entry; adding a getter here needs a matching
        // entry in the bundle.
        return getResourceManager().getString("UnsupportedCentralBody");
    }

    /**
      Looks up a localized string.
     
    */
    @Internal()
    public static String getUnsupportedCoordinateAxes()
    {
        return getResourceManager().getString("UnsupportedCoordinateAxes");
    }

    /**
      Looks up a localized string.
     
    */
    @Internal()
    public static String getUnsupportedCoordinateSystem()
    {
        return getResourceManager().getString("UnsupportedCoordinateSystem");
    }

    /**
      Looks up a localized string.
     
    */
    @Internal()
    public static String getUnsupportedCovarianceFormat()
    {
        return getResourceManager().getString("UnsupportedCovarianceFormat");
    }

    /**
      Looks up a localized string.
     
    */
    @Internal()
    public static String getUnsupportedDistanceUnit()
    {
        return getResourceManager().getString("UnsupportedDistanceUnit");
    }

    /**
      Looks up a localized string.
     
    */
    @Internal()
    public static String getUnsupportedInterpolationMethod()
    {
        return getResourceManager().getString("UnsupportedInterpolationMethod");
    }

    /**
      Looks up a localized string.
     
    */
    @Internal()
    public static String getUnsupportedProperty()
    {
        return getResourceManager().getString("UnsupportedProperty");
    }

    /**
      Looks up a localized string.
     
    */
    @Internal()
    public static String getUnsupportedStkUnit()
    {
        return getResourceManager().getString("UnsupportedStkUnit");
    }

    /**
      Looks up a localized string.
     
    */
    @Internal()
    public static String getUnsupportedTimeFormat()
    {
        return getResourceManager().getString("UnsupportedTimeFormat");
    }

    /**
      Looks up a localized string.
     
    */
    @Internal()
    public static String getWrongNumberOfElementsInDataBlock()
    {
        // A null return is not expected here: ResourceBundle.getString throws instead of returning
        // null for a missing key.
        return getResourceManager().getString("WrongNumberOfElementsInDataBlock");
    }
}
