/*
 * Supplies localized names and messages for the celestial package from one resource bundle.
 * getResourceManager loads the bundle for a fixed base name on first use and keeps it in a static
 * field. Each string getter goes through it and reads the entry whose key is the method's name
 * without "get". The culture pair only stores and returns a Locale kept in a second static field.
 */
package agi.foundation.celestial;

import agi.foundation.compatibility.ObjectHelper;
import agi.foundation.compatibility.ResourceBundleHelper;
import agi.foundation.compatibility.annotations.Internal;

import java.util.Locale;
import java.util.ResourceBundle;

@Internal
public class ModelsLocalization {
    @Internal
    public ModelsLocalization() {
    }

    /**
     * Bundle shared by every getter in this class; null until the first getResourceManager call,
     * and assigned only in that method.
     */
    private static ResourceBundle resourceMan;

    /**
     * Locale last passed to setCulture; null until setCulture is called.
     */
    private static Locale resourceCulture;

    @Internal
    public static ResourceBundle getResourceManager() {
        // The bundle is fetched only while the cached field compares equal to null, so whichever
        // getter runs first triggers the load and later calls reuse the stored instance.
        if (ObjectHelper.referenceEquals(resourceMan, null)) {
            resourceMan = ResourceBundleHelper.getBundle("AGI.Foundation.Celestial.ModelsLocalization");
        }
        return resourceMan;
    }

    @Internal
    public static Locale getCulture() {
        return resourceCulture;
    }

    @Internal
    public static void setCulture(Locale value) {
        resourceCulture = value;
    }

    @Internal
    public static String getDateOutOfRange() {
        // ResourceBundle.getString throws MissingResourceException when the key is absent, so each
        // key literal here must match a bundle entry exactly, including case.
        return getResourceManager().getString("DateOutOfRange");
    }

    @Internal
    public static String getDefinitionHashCodeCannotBeChanged() {
        return getResourceManager().getString("DefinitionHashCodeCannotBeChanged");
    }

    @Internal
    public static String getEarth() {
        return getResourceManager().getString("Earth");
    }

    @Internal
    public static String getEarthFixedTransformationEopNotInContext() {
        return getResourceManager().getString("EarthFixedTransformationEopNotInContext");
    }

    @Internal
    public static String getErrorParsingEopData() {
        return getResourceManager().getString("ErrorParsingEopData");
    }

    @Internal
    public static String getJplDECentralBodyHasInvalidValue() {
        return getResourceManager().getString("JplDECentralBodyHasInvalidValue");
    }

    @Internal
    public static String getJplDEInstanceOfWrongType() {
        return getResourceManager().getString("JplDEInstanceOfWrongType");
    }

    @Internal
    public static String getMoon() {
        return getResourceManager().getString("Moon");
    }

    @Internal
    public static String getSignalPathError() {
        return getResourceManager().getString("SignalPathError");
    }

    @Internal
    public static String getSolarSystemBarycenter() {
        return getResourceManager().getString("SolarSystemBarycenter");
    }

    /**
     * The four StreamIsNotJPLDE getters differ only in the number that ends the key; a further
     * variant needs both a new getter and a matching bundle entry.
     */
    @Internal
    public static String getStreamIsNotJPLDE200() {
        return getResourceManager().getString("StreamIsNotJPLDE200");
    }

    @Internal
    public static String getStreamIsNotJPLDE403() {
        return getResourceManager().getString("StreamIsNotJPLDE403");
    }

    @Internal
    public static String getStreamIsNotJPLDE405() {
        return getResourceManager().getString("StreamIsNotJPLDE405");
    }

    @Internal
    public static String getStreamIsNotJPLDE421() {
        return getResourceManager().getString("StreamIsNotJPLDE421");
    }

    @Internal
    public static String getSun() {
        return getResourceManager().getString("Sun");
    }

    @Internal
    public static String getUt1UtcEopNotInContext() {
        return getResourceManager().getString("Ut1UtcEopNotInContext");
    }
}
