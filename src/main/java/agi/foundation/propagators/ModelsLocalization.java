/*
 * Supplies localized error messages for the propagators package from a single resource bundle.
 * getResourceManager loads that bundle under a fixed base name the first time it is needed and
 * caches it in a static field; every string getter calls it and then reads the entry keyed by its
 * own method name without "get". The getters are listed in alphabetical key order. The culture
 * accessors only store and return a Locale held in a second static field.
 */
package agi.foundation.propagators;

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
     * Cached bundle for every getter below; null until getResourceManager first runs, and assigned
     * only there.
     */
    private static ResourceBundle resourceMan;
    /**
     * Locale last passed to setCulture; null until then.
     */
    private static Locale resourceCulture;

    @Internal
    public static ResourceBundle getResourceManager() {
        // The bundle is fetched only while the cached field compares equal to null, so the first
        // getter call loads it and each later call reuses it.
        if (ObjectHelper.referenceEquals(resourceMan, null)) {
            resourceMan = ResourceBundleHelper.getBundle("AGI.Foundation.Propagators.ModelsLocalization");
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
    public static String getAngularSeparationTooSmall() {
        // ResourceBundle.getString throws MissingResourceException for an absent key and
        // ClassCastException for a non-String entry, so each literal must match a String entry
        // exactly, including case.
        return getResourceManager().getString("AngularSeparationTooSmall");
    }

    @Internal
    public static String getCannotAdjustStateFromAuxiliary() {
        // CannotAdjustStateFromAuxiliary and CannotGetAuxiliaryElementFromState are separate keys;
        // both entries must exist for their getters to return text.
        return getResourceManager().getString("CannotAdjustStateFromAuxiliary");
    }

    @Internal
    public static String getCannotDetermineSwitchBetweenElements() {
        return getResourceManager().getString("CannotDetermineSwitchBetweenElements");
    }

    @Internal
    public static String getCannotGetAuxiliaryElementFromState() {
        return getResourceManager().getString("CannotGetAuxiliaryElementFromState");
    }

    @Internal
    public static String getCannotInsertIntoStateHistory() {
        return getResourceManager().getString("CannotInsertIntoStateHistory");
    }

    @Internal
    public static String getCollectionContainsMatrixWithIncorrectDimension() {
        return getResourceManager().getString("CollectionContainsMatrixWithIncorrectDimension");
    }

    @Internal
    public static String getCollectionHasInvalidNumberOfElements() {
        return getResourceManager().getString("CollectionHasInvalidNumberOfElements");
    }

    /**
     * ConsiderParametersMustBeUnique and StateParametersMustBeUnique are parallel keys with their
     * own entries, so editing one message leaves the other unchanged.
     */
    @Internal
    public static String getConsiderParametersMustBeUnique() {
        return getResourceManager().getString("ConsiderParametersMustBeUnique");
    }

    @Internal
    public static String getCorrectingNonexistentStateElement() {
        return getResourceManager().getString("CorrectingNonexistentStateElement");
    }

    @Internal
    public static String getCovarianceMatrixMustBeSquare() {
        return getResourceManager().getString("CovarianceMatrixMustBeSquare");
    }

    @Internal
    public static String getDerivativeDimensionDoesNotMatchInitialStateDimension() {
        return getResourceManager().getString("DerivativeDimensionDoesNotMatchInitialStateDimension");
    }

    @Internal
    public static String getDimensionOfMatricesInMotionMustMatch() {
        return getResourceManager().getString("DimensionOfMatricesInMotionMustMatch");
    }

    @Internal
    public static String getDurationMustBePositive() {
        return getResourceManager().getString("DurationMustBePositive");
    }

    @Internal
    public static String getEccentricityViolation() {
        return getResourceManager().getString("EccentricityViolation");
    }

    @Internal
    public static String getElementIDInvalid() {
        // The key spells "ID" in capitals, as does StateOutputIDNotFound; because lookup is
        // case-sensitive, "ElementIdInvalid" would throw MissingResourceException.
        return getResourceManager().getString("ElementIDInvalid");
    }

    @Internal
    public static String getElementIsNotIncludedInState() {
        return getResourceManager().getString("ElementIsNotIncludedInState");
    }

    @Internal
    public static String getElementsAtEpochMustIncludeVelocity() {
        return getResourceManager().getString("ElementsAtEpochMustIncludeVelocity");
    }

    @Internal
    public static String getEmptyStateTransitionMatrixCollection() {
        return getResourceManager().getString("EmptyStateTransitionMatrixCollection");
    }

    @Internal
    public static String getFinalTimeBeforeInitialTime() {
        return getResourceManager().getString("FinalTimeBeforeInitialTime");
    }

    @Internal
    public static String getIncorrectDimension() {
        return getResourceManager().getString("IncorrectDimension");
    }

    @Internal
    public static String getIncorrectOrder() {
        return getResourceManager().getString("IncorrectOrder");
    }

    /**
     * The four InvalidInitial getters pair Row and Column keys for the Consider and State
     * matrices; a shared key would make two of them return the same text.
     */
    @Internal
    public static String getInvalidInitialConsiderTransitionMatrixColumnDimension() {
        return getResourceManager().getString("InvalidInitialConsiderTransitionMatrixColumnDimension");
    }

    @Internal
    public static String getInvalidInitialConsiderTransitionMatrixRowDimension() {
        return getResourceManager().getString("InvalidInitialConsiderTransitionMatrixRowDimension");
    }

    @Internal
    public static String getInvalidInitialStateTransitionMatrixColumnDimension() {
        return getResourceManager().getString("InvalidInitialStateTransitionMatrixColumnDimension");
    }

    @Internal
    public static String getInvalidInitialStateTransitionMatrixRowDimension() {
        return getResourceManager().getString("InvalidInitialStateTransitionMatrixRowDimension");
    }

    @Internal
    public static String getInvalidParameterization() {
        return getResourceManager().getString("InvalidParameterization");
    }

    @Internal
    public static String getInvalidPosition() {
        return getResourceManager().getString("InvalidPosition");
    }

    @Internal
    public static String getListCountMismatch() {
        return getResourceManager().getString("ListCountMismatch");
    }

    @Internal
    public static String getNoConstraintSet() {
        return getResourceManager().getString("NoConstraintSet");
    }

    /**
     * NoStateParametersAddedToStateTransitionMatrix and NoStateParametersInStateTransitionMatrix
     * differ only in "AddedTo" versus "In"; since both entries exist, swapping them would return
     * the wrong message without any exception.
     */
    @Internal
    public static String getNoStateParametersAddedToStateTransitionMatrix() {
        return getResourceManager().getString("NoStateParametersAddedToStateTransitionMatrix");
    }

    @Internal
    public static String getNoStateParametersInStateTransitionMatrix() {
        return getResourceManager().getString("NoStateParametersInStateTransitionMatrix");
    }

    @Internal
    public static String getPositionsTooClose() {
        return getResourceManager().getString("PositionsTooClose");
    }

    @Internal
    public static String getPropagatorNotValidForOpenOrbit() {
        return getResourceManager().getString("PropagatorNotValidForOpenOrbit");
    }

    /**
     * First of four keys that share the Sgp4 prefix; each reads its own entry, so adding a case
     * needs a new getter and a new bundle entry.
     */
    @Internal
    public static String getSgp4NonPositiveMeanMotion() {
        return getResourceManager().getString("Sgp4NonPositiveMeanMotion");
    }

    @Internal
    public static String getSgp4OpenOrbit() {
        return getResourceManager().getString("Sgp4OpenOrbit");
    }

    @Internal
    public static String getSgp4OrbitDecayed() {
        return getResourceManager().getString("Sgp4OrbitDecayed");
    }

    @Internal
    public static String getSgp4UnknownError() {
        return getResourceManager().getString("Sgp4UnknownError");
    }

    @Internal
    public static String getStateOutputIDNotFound() {
        return getResourceManager().getString("StateOutputIDNotFound");
    }

    @Internal
    public static String getStateOutputIncorrectType() {
        return getResourceManager().getString("StateOutputIncorrectType");
    }

    @Internal
    public static String getStateParameterAndDerivativeDimensionMismatch() {
        return getResourceManager().getString("StateParameterAndDerivativeDimensionMismatch");
    }

    @Internal
    public static String getStateParametersMustBeUnique() {
        return getResourceManager().getString("StateParametersMustBeUnique");
    }

    /**
     * The Tle-prefixed keys start here and run in alphabetical order through
     * TleWrongNumberOfLines.
     */
    @Internal
    public static String getTleInvalidCharacter() {
        return getResourceManager().getString("TleInvalidCharacter");
    }

    /**
     * The checksum message has one key per line number, Line1 here and Line2 below, so each needs
     * its own entry.
     */
    @Internal
    public static String getTleInvalidChecksumLine1() {
        return getResourceManager().getString("TleInvalidChecksumLine1");
    }

    @Internal
    public static String getTleInvalidChecksumLine2() {
        return getResourceManager().getString("TleInvalidChecksumLine2");
    }

    @Internal
    public static String getTleInvalidFormat() {
        return getResourceManager().getString("TleInvalidFormat");
    }

    @Internal
    public static String getTleStringTooLong() {
        return getResourceManager().getString("TleStringTooLong");
    }

    @Internal
    public static String getTleValueCannotBeNegative() {
        return getResourceManager().getString("TleValueCannotBeNegative");
    }

    @Internal
    public static String getTleWrongNumberOfLines() {
        return getResourceManager().getString("TleWrongNumberOfLines");
    }

    @Internal
    public static String getTwoBodyTooManyIterations() {
        return getResourceManager().getString("TwoBodyTooManyIterations");
    }

    /**
     * This key ends with "Tle" instead of starting with it, so it sorts apart from the other Tle
     * keys and a search by prefix misses it.
     */
    @Internal
    public static String getValueTooLargeForTle() {
        return getResourceManager().getString("ValueTooLargeForTle");
    }

    @Internal
    public static String getWaypointsAreNotConstantAcceleration() {
        return getResourceManager().getString("WaypointsAreNotConstantAcceleration");
    }

    @Internal
    public static String getWaypointsMustContainAtLeastTwoItems() {
        // Like every getter here, this re-reads the entry on each call and caches no string, so
        // the text comes from the bundle as it is at that call.
        return getResourceManager().getString("WaypointsMustContainAtLeastTwoItems");
    }

    @Internal
    public static String getWeightsOrderInconsistent() {
        return getResourceManager().getString("WeightsOrderInconsistent");
    }
}
