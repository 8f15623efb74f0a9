/*
 * Supplies localized error messages for the geometry package. getResourceManager loads the bundle
 * by its base name the first time it is needed and caches it in a static field. Each getter reads
 * the entry named by its method name without "get", and the culture accessors only store and
 * return a Locale.
 */
package agi.foundation.geometry;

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
            // This base name differs from the one used by each other package's ModelsLocalization,
            // so the same key in two bundles does not collide.
            resourceMan = ResourceBundleHelper.getBundle("AGI.Foundation.Geometry.ModelsLocalization");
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
    public static String getAxesLvlhRequiresPointWithVelocity() {
        return getResourceManager().getString("AxesLvlhRequiresPointWithVelocity");
    }

    @Internal
    public static String getAxesVvlhRequiresPointWithVelocity() {
        return getResourceManager().getString("AxesVvlhRequiresPointWithVelocity");
    }

    @Internal
    public static String getCentralBodiesCannotBeEqual() {
        return getResourceManager().getString("CentralBodiesCannotBeEqual");
    }

    /**
     * getString also throws ClassCastException if the entry exists but is not a String.
     */
    @Internal
    public static String getMatrixDimensionsDoNotMatchLengthOfStateInputIndexArray() {
        return getResourceManager().getString("MatrixDimensionsDoNotMatchLengthOfStateInputIndexArray");
    }

    @Internal
    public static String getPropagationParameterIndicesNotSet() {
        return getResourceManager().getString("PropagationParameterIndicesNotSet");
    }

    @Internal
    public static String getUnsupportedEnumeration() {
        // getResourceManager runs before getString on every call, so calling any getter first is
        // enough to load the bundle.
        return getResourceManager().getString("UnsupportedEnumeration");
    }
}
