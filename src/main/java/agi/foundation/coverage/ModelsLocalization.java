/*
 * Looks up localized messages for the coverage package: getResourceManager loads a bundle on first
 * use and caches it statically, the one message getter reads its key from it, and the culture
 * accessors only store and return a Locale.
 */
package agi.foundation.coverage;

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

    private static ResourceBundle resourceMan;
    private static Locale resourceCulture;

    @Internal
    public static ResourceBundle getResourceManager() {
        if (ObjectHelper.referenceEquals(resourceMan, null)) {
            resourceMan = ResourceBundleHelper.getBundle("AGI.Foundation.Coverage.ModelsLocalization");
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
    public static String getInvalidAssetInCoverageQueryResult() {
        // Throws MissingResourceException if the bundle lacks an
        // "InvalidAssetInCoverageQueryResult" entry.
        return getResourceManager().getString("InvalidAssetInCoverageQueryResult");
    }
}
