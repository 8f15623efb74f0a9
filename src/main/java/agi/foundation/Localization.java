package agi.foundation;

import agi.foundation.compatibility.ResourceBundleHelper;
import agi.foundation.compatibility.StringHelper;

import java.util.ResourceBundle;

/**
 * The messages of the core library, read by key from the bundle
 * {@code AGI.Foundation.Localization}. Messages that take arguments hold {0}, {1}, ...
 * placeholders for the caller to fill.
 */
public final class Localization
{
    private Localization()
    {
    }

    /**
     * Gets the bundle holding the messages; it is loaded on first use.
     *
     * @return The bundle.
     */
    public static ResourceBundle getResourceManager()
    {
        ResourceBundle bundle = s_resourceManager;
        if (bundle == null)
        {
            bundle = ResourceBundleHelper.getBundle("AGI.Foundation.Localization");
            s_resourceManager = bundle;
        }
        return bundle;
    }

    /**
     * Gets the message: "The number of adaptive weights must match the order of the element."
     *
     * @return The message.
     */
    public static String getAdaptiveWeightsOrderInconsistent()
    {
        return getResourceManager().getString("AdaptiveWeightsOrderInconsistent");
    }

    /**
     * Gets the message: "The angle between the initial and final positions is too small to determine the transfer plane."
     *
     * @return The message.
     */
    public static String getAngularSeparationTooSmall()
    {
        return getResourceManager().getString("AngularSeparationTooSmall");
    }

    /**
     * Gets the message: "The atmosphere altitude must be greater than or equal to one meter."
     *
     * @return The message.
     */
    public static String getAtmosphereAltitudeGreaterThanEqualToOne()
    {
        return getResourceManager().getString("AtmosphereAltitudeGreaterThanEqualToOne");
    }

    /**
     * Gets the message: "Local vertical, local horizontal axes require a point whose velocity is available."
     *
     * @return The message.
     */
    public static String getAxesLocalVerticalLocalHorizontalRequiresPointWithVelocity()
    {
        return getResourceManager().getString("AxesLocalVerticalLocalHorizontalRequiresPointWithVelocity");
    }

    /**
     * Gets the message: "Vehicle velocity, local horizontal axes require a point whose velocity is available."
     *
     * @return The message.
     */
    public static String getAxesVehicleVelocityLocalHorizontalRequiresPointWithVelocity()
    {
        return getResourceManager().getString("AxesVehicleVelocityLocalHorizontalRequiresPointWithVelocity");
    }

    /**
     * Gets the message: "The azimuth-elevation mask is not properly defined: its azimuths must increase and cover a full circle."
     *
     * @return The message.
     */
    public static String getAzimuthElevationMaskImproperlyDefined()
    {
        return getResourceManager().getString("AzimuthElevationMaskImproperlyDefined");
    }

    /**
     * Gets the message: "A state cannot be adjusted from an auxiliary element."
     *
     * @return The message.
     */
    public static String getCannotAdjustStateFromAuxiliary()
    {
        return getResourceManager().getString("CannotAdjustStateFromAuxiliary");
    }

    /**
     * Gets the message: "An auxiliary element cannot be read from the integrated state."
     *
     * @return The message.
     */
    public static String getCannotGetAuxiliaryElementFromState()
    {
        return getResourceManager().getString("CannotGetAuxiliaryElementFromState");
    }

    /**
     * Gets the message: "A locked terrain region cannot be unloaded."
     *
     * @return The message.
     */
    public static String getCannotUnloadLockedRegion()
    {
        return getResourceManager().getString("CannotUnloadLockedRegion");
    }

    /**
     * Gets the message: "The two central bodies must be different."
     *
     * @return The message.
     */
    public static String getCentralBodiesCannotBeEqual()
    {
        return getResourceManager().getString("CentralBodiesCannotBeEqual");
    }

    /**
     * Gets the message: "The collection has an invalid number of elements."
     *
     * @return The message.
     */
    public static String getCollectionHasInvalidNumberOfElements()
    {
        return getResourceManager().getString("CollectionHasInvalidNumberOfElements");
    }

    /**
     * Gets the message: "Each consider parameter may appear only once."
     *
     * @return The message.
     */
    public static String getConsiderParametersMustBeUnique()
    {
        return getResourceManager().getString("ConsiderParametersMustBeUnique");
    }

    /**
     * Gets the message: "The covariance matrix must be square."
     *
     * @return The message.
     */
    public static String getCovarianceMatrixMustBeSquare()
    {
        return getResourceManager().getString("CovarianceMatrixMustBeSquare");
    }

    /**
     * Gets the message: "The data could not be downloaded."
     *
     * @return The message.
     */
    public static String getDataDownloadFailed()
    {
        return getResourceManager().getString("DataDownloadFailed");
    }

    /**
     * Gets the message: "The data writer has an unknown format."
     *
     * @return The message.
     */
    public static String getDataWriterUnknownFormat()
    {
        return getResourceManager().getString("DataWriterUnknownFormat");
    }

    /**
     * Gets the message: "The date is outside the time span covered by the ephemeris."
     *
     * @return The message.
     */
    public static String getDateOutOfRangeOfEphemeris()
    {
        return getResourceManager().getString("DateOutOfRangeOfEphemeris");
    }

    /**
     * Gets the message: "The dimension of the derivative does not match the dimension of the initial state."
     *
     * @return The message.
     */
    public static String getDerivativeDimensionDoesNotMatchInitialStateDimension()
    {
        return getResourceManager().getString("DerivativeDimensionDoesNotMatchInitialStateDimension");
    }

    /**
     * Gets the message: "All matrices in the motion must have the same dimensions."
     *
     * @return The message.
     */
    public static String getDimensionOfMatricesInMotionMustMatch()
    {
        return getResourceManager().getString("DimensionOfMatricesInMotionMustMatch");
    }

    /**
     * Gets the message: "The duration must be positive."
     *
     * @return The message.
     */
    public static String getDurationMustBePositive()
    {
        return getResourceManager().getString("DurationMustBePositive");
    }

    /**
     * Gets the message: "The Earth fixed transformation requires Earth orientation parameters, but none are set in the calculation context."
     *
     * @return The message.
     */
    public static String getEarthFixedTransformationEopNotInContext()
    {
        return getResourceManager().getString("EarthFixedTransformationEopNotInContext");
    }

    /**
     * Gets the message: "Earth"
     *
     * @return The message.
     */
    public static String getEarthName()
    {
        return getResourceManager().getString("EarthName");
    }

    /**
     * Gets the message: "The eccentricity left the range the propagator can handle."
     *
     * @return The message.
     */
    public static String getEccentricityViolation()
    {
        return getResourceManager().getString("EccentricityViolation");
    }

    /**
     * Gets the message: "The element identification must be specified."
     *
     * @return The message.
     */
    public static String getElementIdentificationMustBeSpecified()
    {
        return getResourceManager().getString("ElementIdentificationMustBeSpecified");
    }

    /**
     * Gets the message: "The element is not included in the state."
     *
     * @return The message.
     */
    public static String getElementIsNotIncludedInState()
    {
        return getResourceManager().getString("ElementIsNotIncludedInState");
    }

    /**
     * Gets the message: "The elements at epoch must include the velocity."
     *
     * @return The message.
     */
    public static String getElementsAtEpochMustIncludeVelocity()
    {
        return getResourceManager().getString("ElementsAtEpochMustIncludeVelocity");
    }

    /**
     * Gets the message: "The state transition matrix has no elements."
     *
     * @return The message.
     */
    public static String getEmptyStateTransitionMatrixCollection()
    {
        return getResourceManager().getString("EmptyStateTransitionMatrixCollection");
    }

    /**
     * Gets the message: "The Earth orientation parameters could not be downloaded."
     *
     * @return The message.
     */
    public static String getEopDataDownloadFailed()
    {
        return getResourceManager().getString("EopDataDownloadFailed");
    }

    /**
     * Gets the message: "The Earth orientation parameters data could not be parsed."
     *
     * @return The message.
     */
    public static String getErrorParsingEopData()
    {
        return getResourceManager().getString("ErrorParsingEopData");
    }

    /**
     * Gets the message: "The evaluator depends on parameters other than those given."
     *
     * @return The message.
     */
    public static String getEvaluatorUsesOtherParameters()
    {
        return getResourceManager().getString("EvaluatorUsesOtherParameters");
    }

    /**
     * Gets the message: "The final flight path angle cannot be met with the given launch and burnout conditions."
     *
     * @return The message.
     */
    public static String getFinalFlightPathAngleMismatch()
    {
        return getResourceManager().getString("FinalFlightPathAngleMismatch");
    }

    /**
     * Gets the message: "The final time must not be before the initial time."
     *
     * @return The message.
     */
    public static String getFinalTimeBeforeInitialTime()
    {
        return getResourceManager().getString("FinalTimeBeforeInitialTime");
    }

    /**
     * Gets the message: "The terrain providers must have the same shape and height reference."
     *
     * @return The message.
     */
    public static String getGetHeightRelativeToShapeProvidersMustHaveSameProperties()
    {
        return getResourceManager().getString("GetHeightRelativeToShapeProvidersMustHaveSameProperties");
    }

    /**
     * Gets the message: "The initial and final positions are too close together."
     *
     * @return The message.
     */
    public static String getInitialAndFinalPositionsTooClose()
    {
        return getResourceManager().getString("InitialAndFinalPositionsTooClose");
    }

    /**
     * Gets the message: "The input times must be in increasing order."
     *
     * @return The message.
     */
    public static String getInputTimesMustBeInOrder()
    {
        return getResourceManager().getString("InputTimesMustBeInOrder");
    }

    /**
     * Gets the message: "The asset is not part of the coverage query result."
     *
     * @return The message.
     */
    public static String getInvalidAssetInCoverageQueryResult()
    {
        return getResourceManager().getString("InvalidAssetInCoverageQueryResult");
    }

    /**
     * Gets the message: "The number of columns of the initial consider transition matrix does not match the number of consider parameters."
     *
     * @return The message.
     */
    public static String getInvalidInitialConsiderTransitionMatrixColumnDimension()
    {
        return getResourceManager().getString("InvalidInitialConsiderTransitionMatrixColumnDimension");
    }

    /**
     * Gets the message: "The number of rows of the initial consider transition matrix does not match the number of state parameters."
     *
     * @return The message.
     */
    public static String getInvalidInitialConsiderTransitionMatrixRowDimension()
    {
        return getResourceManager().getString("InvalidInitialConsiderTransitionMatrixRowDimension");
    }

    /**
     * Gets the message: "The number of columns of the initial state transition matrix does not match the number of state parameters."
     *
     * @return The message.
     */
    public static String getInvalidInitialStateTransitionMatrixColumnDimension()
    {
        return getResourceManager().getString("InvalidInitialStateTransitionMatrixColumnDimension");
    }

    /**
     * Gets the message: "The number of rows of the initial state transition matrix does not match the number of state parameters."
     *
     * @return The message.
     */
    public static String getInvalidInitialStateTransitionMatrixRowDimension()
    {
        return getResourceManager().getString("InvalidInitialStateTransitionMatrixRowDimension");
    }

    /**
     * Gets the message: "The position must not be zero."
     *
     * @return The message.
     */
    public static String getInvalidPosition()
    {
        return getResourceManager().getString("InvalidPosition");
    }

    /**
     * Gets the message: "The JPL DE instance is of the wrong type."
     *
     * @return The message.
     */
    public static String getJplDEInstanceOfWrongType()
    {
        return getResourceManager().getString("JplDEInstanceOfWrongType");
    }

    /**
     * Gets the message: "The launch and burnout positions must be different."
     *
     * @return The message.
     */
    public static String getLaunchAndBurnoutPositionEquality()
    {
        return getResourceManager().getString("LaunchAndBurnoutPositionEquality");
    }

    /**
     * Gets the message: "The least squares estimation failed."
     *
     * @return The message.
     */
    public static String getLeastSquaresEstimationFailed()
    {
        return getResourceManager().getString("LeastSquaresEstimationFailed");
    }

    /**
     * Gets the message: "The matrix dimensions do not match the length of the state index array."
     *
     * @return The message.
     */
    public static String getMatrixDimensionsDoNotMatchLengthOfStateInputIndexArray()
    {
        return getResourceManager().getString("MatrixDimensionsDoNotMatchLengthOfStateInputIndexArray");
    }

    /**
     * Gets the message: "Moon"
     *
     * @return The message.
     */
    public static String getMoonName()
    {
        return getResourceManager().getString("MoonName");
    }

    /**
     * Gets the message: "The motion does not hold a value or derivative of the requested order."
     *
     * @return The message.
     */
    public static String getMotionIndexOutOfRange()
    {
        return getResourceManager().getString("MotionIndexOutOfRange");
    }

    /**
     * Gets the message: "No adapter can be created for the element."
     *
     * @return The message.
     */
    public static String getNoAdapterFactoryForElement()
    {
        return getResourceManager().getString("NoAdapterFactoryForElement");
    }

    /**
     * Gets the message: "No adapter with a reference frame was found."
     *
     * @return The message.
     */
    public static String getNoAdapterWithReferenceFrameFound()
    {
        return getResourceManager().getString("NoAdapterWithReferenceFrameFound");
    }

    /**
     * Gets the message: "The state transition matrix has no state parameters."
     *
     * @return The message.
     */
    public static String getNoStateParametersInStateTransitionMatrix()
    {
        return getResourceManager().getString("NoStateParametersInStateTransitionMatrix");
    }

    /**
     * Gets the message: "An error occurred during numerical propagation."
     *
     * @return The message.
     */
    public static String getNumericalPropagationException()
    {
        return getResourceManager().getString("NumericalPropagationException");
    }

    /**
     * Gets the message: "The object is frozen and cannot be changed."
     *
     * @return The message.
     */
    public static String getObjectIsFrozen()
    {
        return getResourceManager().getString("ObjectIsFrozen");
    }

    /**
     * Gets the message: "The occluding bodies must not include the illuminating body."
     *
     * @return The message.
     */
    public static String getOccludingCannotContainIlluminating()
    {
        return getResourceManager().getString("OccludingCannotContainIlluminating");
    }

    /**
     * Gets the message: "Only one line can be unread."
     *
     * @return The message.
     */
    public static String getOnlyOneLineCanBeUnread()
    {
        return getResourceManager().getString("OnlyOneLineCanBeUnread");
    }

    /**
     * Gets the message: "The evaluator does not depend on the parameter."
     *
     * @return The message.
     */
    public static String getParameterNotUsedByEvaluator()
    {
        return getResourceManager().getString("ParameterNotUsedByEvaluator");
    }

    /**
     * Gets the message: "The point cannot refer to itself."
     *
     * @return The message.
     */
    public static String getPointCannotReferenceSelf()
    {
        return getResourceManager().getString("PointCannotReferenceSelf");
    }

    /**
     * Gets the message: "The previous adapter must be a reference frame adapter."
     *
     * @return The message.
     */
    public static String getPreviousAdapterMustBeReferenceFrameAdapter()
    {
        return getResourceManager().getString("PreviousAdapterMustBeReferenceFrameAdapter");
    }

    /**
     * Gets the message: "The previous adapter must be an axes adapter."
     *
     * @return The message.
     */
    public static String getPreviousAdapterMustBeVectorAxesAdapter()
    {
        return getResourceManager().getString("PreviousAdapterMustBeVectorAxesAdapter");
    }

    /**
     * Gets the message: "The propagator is not valid for open (parabolic or hyperbolic) orbits."
     *
     * @return The message.
     */
    public static String getPropagatorNotValidForOpenOrbit()
    {
        return getResourceManager().getString("PropagatorNotValidForOpenOrbit");
    }

    /**
     * Gets the message: "The reference shape of the region does not match the shape of the central body."
     *
     * @return The message.
     */
    public static String getReferenceShapeMismatch()
    {
        return getResourceManager().getString("ReferenceShapeMismatch");
    }

    /**
     * Gets the message: "The terrain region belongs to another cache group."
     *
     * @return The message.
     */
    public static String getRegionWrongCacheGroup()
    {
        return getResourceManager().getString("RegionWrongCacheGroup");
    }

    /**
     * Gets the message: "The same stopping condition was added twice: "
     *
     * @return The message.
     */
    public static String getSameStoppingConditionTwice()
    {
        return getResourceManager().getString("SameStoppingConditionTwice");
    }

    /**
     * Gets the message: "The scenario epoch must be given before any epoch seconds."
     *
     * @return The message.
     */
    public static String getScenarioEpochNotFoundBeforeEpochSeconds()
    {
        return getResourceManager().getString("ScenarioEpochNotFoundBeforeEpochSeconds");
    }

    /**
     * Gets the message: "The scenario epoch is not specified."
     *
     * @return The message.
     */
    public static String getScenarioEpochNotSpecified()
    {
        return getResourceManager().getString("ScenarioEpochNotSpecified");
    }

    /**
     * Gets the message: "The segment cannot find the adapters for its elements."
     *
     * @return The message.
     */
    public static String getSegmentCannotFindAdapters()
    {
        return getResourceManager().getString("SegmentCannotFindAdapters");
    }

    /**
     * Gets the message: "The segment propagator was not able to set its configuration."
     *
     * @return The message.
     */
    public static String getSegmentPropagatorWasNotAbleToSetConfiguration()
    {
        return getResourceManager().getString("SegmentPropagatorWasNotAbleToSetConfiguration");
    }

    /**
     * Gets the message: "The segment results must be segment list results."
     *
     * @return The message.
     */
    public static String getSegmentResultsMustBeSegmentListResults()
    {
        return getResourceManager().getString("SegmentResultsMustBeSegmentListResults");
    }

    /**
     * Gets the message: "Solar System Barycenter"
     *
     * @return The message.
     */
    public static String getSolarSystemBarycenterName()
    {
        return getResourceManager().getString("SolarSystemBarycenterName");
    }

    /**
     * Gets the message: "Start of availability"
     *
     * @return The message.
     */
    public static String getStartOfAvailabilityStoppingConditionName()
    {
        return getResourceManager().getString("StartOfAvailabilityStoppingConditionName");
    }

    /**
     * Gets the message: "The state does not contain the element: "
     *
     * @return The message.
     */
    public static String getStateDoesNotContainElement()
    {
        return getResourceManager().getString("StateDoesNotContainElement");
    }

    /**
     * Gets the message: "The state must be a time based state."
     *
     * @return The message.
     */
    public static String getStateMustBeITimeBasedState()
    {
        return getResourceManager().getString("StateMustBeITimeBasedState");
    }

    /**
     * Gets the message: "The state element identification was not found."
     *
     * @return The message.
     */
    public static String getStateOutputIDNotFound()
    {
        return getResourceManager().getString("StateOutputIDNotFound");
    }

    /**
     * Gets the message: "The dimension of the state parameters does not match the dimension of the derivatives."
     *
     * @return The message.
     */
    public static String getStateParameterAndDerivativeDimensionMismatch()
    {
        return getResourceManager().getString("StateParameterAndDerivativeDimensionMismatch");
    }

    /**
     * Gets the message: "Each state parameter may appear only once."
     *
     * @return The message.
     */
    public static String getStateParametersMustBeUnique()
    {
        return getResourceManager().getString("StateParametersMustBeUnique");
    }

    /**
     * Gets the message: "The ephemeris file has an invalid format."
     *
     * @return The message.
     */
    public static String getStkEphemerisInvalidFormat()
    {
        return getResourceManager().getString("StkEphemerisInvalidFormat");
    }

    /**
     * Gets the message: "The interpolation algorithm is not supported by this file format."
     *
     * @return The message.
     */
    public static String getStkFileInterpolatorNotSupported()
    {
        return getResourceManager().getString("StkFileInterpolatorNotSupported");
    }

    /**
     * Gets the message: "The file is not valid: a BEGIN keyword has no matching END keyword."
     *
     * @return The message.
     */
    public static String getStkFileInvalidNoMatchStartEnd()
    {
        return getResourceManager().getString("StkFileInvalidNoMatchStartEnd");
    }

    /**
     * Gets the message: "The file is not valid: it does not start with a version line."
     *
     * @return The message.
     */
    public static String getStkFileInvalidStartConfiguration()
    {
        return getResourceManager().getString("StkFileInvalidStartConfiguration");
    }

    /**
     * Gets the message: "No handler is installed for the reader."
     *
     * @return The message.
     */
    public static String getStkFileReaderNoHandlerInstalled()
    {
        return getResourceManager().getString("StkFileReaderNoHandlerInstalled");
    }

    /**
     * Gets the message: "The pattern data must be closed."
     *
     * @return The message.
     */
    public static String getStkPatternDataMustBeClosed()
    {
        return getResourceManager().getString("StkPatternDataMustBeClosed");
    }

    /**
     * Gets the message: "The pattern reference distance must be positive."
     *
     * @return The message.
     */
    public static String getStkPatternReferenceDistanceMustBePositive()
    {
        return getResourceManager().getString("StkPatternReferenceDistanceMustBePositive");
    }

    /**
     * Gets the message: "Stop of availability"
     *
     * @return The message.
     */
    public static String getStopOfAvailabilityStoppingConditionName()
    {
        return getResourceManager().getString("StopOfAvailabilityStoppingConditionName");
    }

    /**
     * Gets the message: "The stop on event number must be one."
     *
     * @return The message.
     */
    public static String getStopOnEventNumberMustBeOne()
    {
        return getResourceManager().getString("StopOnEventNumberMustBeOne");
    }

    /**
     * Gets the message: "The stream does not hold JPL DE200 data."
     *
     * @return The message.
     */
    public static String getStreamIsNotJPLDE200()
    {
        return getResourceManager().getString("StreamIsNotJPLDE200");
    }

    /**
     * Gets the message: "The stream does not hold JPL DE403 data."
     *
     * @return The message.
     */
    public static String getStreamIsNotJPLDE403()
    {
        return getResourceManager().getString("StreamIsNotJPLDE403");
    }

    /**
     * Gets the message: "The stream does not hold JPL DE405 data."
     *
     * @return The message.
     */
    public static String getStreamIsNotJPLDE405()
    {
        return getResourceManager().getString("StreamIsNotJPLDE405");
    }

    /**
     * Gets the message: "The stream does not hold JPL DE421 data."
     *
     * @return The message.
     */
    public static String getStreamIsNotJPLDE421()
    {
        return getResourceManager().getString("StreamIsNotJPLDE421");
    }

    /**
     * Gets the message: "The stream does not hold JPL DE430 data."
     *
     * @return The message.
     */
    public static String getStreamIsNotJPLDE430()
    {
        return getResourceManager().getString("StreamIsNotJPLDE430");
    }

    /**
     * Gets the message: "Sun"
     *
     * @return The message.
     */
    public static String getSunName()
    {
        return getResourceManager().getString("SunName");
    }

    /**
     * Gets the message: "The terrain cache group thread is already running."
     *
     * @return The message.
     */
    public static String getTerrainCacheGroupThreadAlreadyRunning()
    {
        return getResourceManager().getString("TerrainCacheGroupThreadAlreadyRunning");
    }

    /**
     * Gets the message: "The terrain cache group thread has stopped."
     *
     * @return The message.
     */
    public static String getTerrainCacheGroupThreadStopped()
    {
        return getResourceManager().getString("TerrainCacheGroupThreadStopped");
    }

    /**
     * Gets the message: "The two-line element sets could not be downloaded."
     *
     * @return The message.
     */
    public static String getTleDataDownloadFailed()
    {
        return getResourceManager().getString("TleDataDownloadFailed");
    }

    /**
     * Gets the message: "The two-line element set has an invalid epoch."
     *
     * @return The message.
     */
    public static String getTleInvalidEpoch()
    {
        return getResourceManager().getString("TleInvalidEpoch");
    }

    /**
     * Gets the message: "The value is too long for a two-line element set."
     *
     * @return The message.
     */
    public static String getTleStringTooLong()
    {
        return getResourceManager().getString("TleStringTooLong");
    }

    /**
     * Gets the message: "A two-line element set cannot hold a negative value here."
     *
     * @return The message.
     */
    public static String getTleValueCannotBeNegative()
    {
        return getResourceManager().getString("TleValueCannotBeNegative");
    }

    /**
     * Gets the message: "A two-line element set must have two or three lines."
     *
     * @return The message.
     */
    public static String getTleWrongNumberOfLines()
    {
        return getResourceManager().getString("TleWrongNumberOfLines");
    }

    /**
     * Gets the message: "The two-body propagator did not converge within the maximum number of iterations."
     *
     * @return The message.
     */
    public static String getTwoBodyTooManyIterations()
    {
        return getResourceManager().getString("TwoBodyTooManyIterations");
    }

    /**
     * Gets the message: "The conditions cannot be met with the given initial acceleration."
     *
     * @return The message.
     */
    public static String getUnableToMeetConditionsWithSetInitialAcceleration()
    {
        return getResourceManager().getString("UnableToMeetConditionsWithSetInitialAcceleration");
    }

    /**
     * Gets the message: "An unhandled exception occurred in the terrain cache group thread."
     *
     * @return The message.
     */
    public static String getUnhandledExceptionInTerrainCacheGroupThread()
    {
        return getResourceManager().getString("UnhandledExceptionInTerrainCacheGroupThread");
    }

    /**
     * Gets the message: "The burnout velocity frame is not supported."
     *
     * @return The message.
     */
    public static String getUnsupportedBurnoutVelocityFrame()
    {
        return getResourceManager().getString("UnsupportedBurnoutVelocityFrame");
    }

    /**
     * Gets the message: "The enumeration value is not supported."
     *
     * @return The message.
     */
    public static String getUnsupportedEnumerationValue()
    {
        return getResourceManager().getString("UnsupportedEnumerationValue");
    }

    /**
     * Gets the message: "Converting to or from UT1 requires Earth orientation parameters, but none are set in the calculation context."
     *
     * @return The message.
     */
    public static String getUt1UtcEopNotInContext()
    {
        return getResourceManager().getString("Ut1UtcEopNotInContext");
    }

    /**
     * Gets the message: "The value is too large for a two-line element set."
     *
     * @return The message.
     */
    public static String getValueTooLargeForTle()
    {
        return getResourceManager().getString("ValueTooLargeForTle");
    }

    /**
     * Gets the message: "The velocity is discontinuous at burnout."
     *
     * @return The message.
     */
    public static String getVelocityDiscontinuityAtBurnout()
    {
        return getResourceManager().getString("VelocityDiscontinuityAtBurnout");
    }

    /**
     * Gets the message: "The waypoints do not describe constant acceleration."
     *
     * @return The message.
     */
    public static String getWaypointsAreNotConstantAcceleration()
    {
        return getResourceManager().getString("WaypointsAreNotConstantAcceleration");
    }

    /**
     * Gets the message: "At least two waypoints are required."
     *
     * @return The message.
     */
    public static String getWaypointsMustContainAtLeastTwoItems()
    {
        return getResourceManager().getString("WaypointsMustContainAtLeastTwoItems");
    }

    /**
     * Formats the message: "The attitude data format &#123;0&#125; is not known."
     *
     * @param arg0 Argument &#123;0&#125; of the message.
     * @return The message.
     */
    public static String attitudeUnknownFormat(Object arg0)
    {
        return StringHelper.format(getResourceManager().getString("AttitudeUnknownFormat"), arg0);
    }

    /**
     * Formats the message: "The collection &#123;0&#125; holds a matrix of the wrong dimension at index &#123;1&#125;."
     *
     * @param arg0 Argument &#123;0&#125; of the message.
     * @param arg1 Argument &#123;1&#125; of the message.
     * @return The message.
     */
    public static String collectionContainsMatrixWithIncorrectDimension(Object arg0, Object arg1)
    {
        return StringHelper.format(getResourceManager().getString("CollectionContainsMatrixWithIncorrectDimension"), arg0, arg1);
    }

    /**
     * Formats the message: "The corrector refers to the state element &#123;0&#125;, which is not in the state."
     *
     * @param arg0 Argument &#123;0&#125; of the message.
     * @return The message.
     */
    public static String correctingNonexistentStateElement(Object arg0)
    {
        return StringHelper.format(getResourceManager().getString("CorrectingNonexistentStateElement"), arg0);
    }

    /**
     * Formats the message: "The covariance data format &#123;0&#125; is not known."
     *
     * @param arg0 Argument &#123;0&#125; of the message.
     * @return The message.
     */
    public static String covarianceUnknownFormat(Object arg0)
    {
        return StringHelper.format(getResourceManager().getString("CovarianceUnknownFormat"), arg0);
    }

    /**
     * Formats the message: "The element identification &#123;0&#125; is not valid."
     *
     * @param arg0 Argument &#123;0&#125; of the message.
     * @return The message.
     */
    public static String elementIDInvalid(Object arg0)
    {
        return StringHelper.format(getResourceManager().getString("ElementIDInvalid"), arg0);
    }

    /**
     * Formats the message: "The ephemeris data format &#123;0&#125; is not known."
     *
     * @param arg0 Argument &#123;0&#125; of the message.
     * @return The message.
     */
    public static String ephemerisUnknownFormat(Object arg0)
    {
        return StringHelper.format(getResourceManager().getString("EphemerisUnknownFormat"), arg0);
    }

    /**
     * Formats the message: "The extremum stopping condition &#123;0&#125; does not use a threshold."
     *
     * @param arg0 Argument &#123;0&#125; of the message.
     * @return The message.
     */
    public static String extremaStoppingConditionsDoNotComputeThresholds(Object arg0)
    {
        return StringHelper.format(getResourceManager().getString("ExtremaStoppingConditionsDoNotComputeThresholds"), arg0);
    }

    /**
     * Formats the message: "No file with the extension &#123;0&#125; was found in the zip file."
     *
     * @param arg0 Argument &#123;0&#125; of the message.
     * @return The message.
     */
    public static String fileWithExtensionNotFoundInZipFile(Object arg0)
    {
        return StringHelper.format(getResourceManager().getString("FileWithExtensionNotFoundInZipFile"), arg0);
    }

    /**
     * Formats the message: "The dimension must be &#123;0&#125;, but the value has dimension &#123;1&#125;."
     *
     * @param arg0 Argument &#123;0&#125; of the message.
     * @param arg1 Argument &#123;1&#125; of the message.
     * @return The message.
     */
    public static String incorrectDimension(Object arg0, Object arg1)
    {
        return StringHelper.format(getResourceManager().getString("IncorrectDimension"), arg0, arg1);
    }

    /**
     * Formats the message: "The order must be &#123;0&#125;, but the value has order &#123;1&#125;."
     *
     * @param arg0 Argument &#123;0&#125; of the message.
     * @param arg1 Argument &#123;1&#125; of the message.
     * @return The message.
     */
    public static String incorrectOrder(Object arg0, Object arg1)
    {
        return StringHelper.format(getResourceManager().getString("IncorrectOrder"), arg0, arg1);
    }

    /**
     * Formats the message: "The point &#123;0&#125; is not a valid Cartesian point."
     *
     * @param arg0 Argument &#123;0&#125; of the message.
     * @return The message.
     */
    public static String invalidCartesianPoint(Object arg0)
    {
        return StringHelper.format(getResourceManager().getString("InvalidCartesianPoint"), arg0);
    }

    /**
     * Formats the message: "The value is not valid for the enumeration &#123;0&#125;."
     *
     * @param arg0 Argument &#123;0&#125; of the message.
     * @return The message.
     */
    public static String invalidEnumerationValue(Object arg0)
    {
        return StringHelper.format(getResourceManager().getString("InvalidEnumerationValue"), arg0);
    }

    /**
     * Formats the message: "The Lambert solver did not converge; the remaining time of flight error is &#123;0&#125;."
     *
     * @param arg0 Argument &#123;0&#125; of the message.
     * @return The message.
     */
    public static String lambertKConvergenceFailure(Object arg0)
    {
        return StringHelper.format(getResourceManager().getString("LambertKConvergenceFailure"), arg0);
    }

    /**
     * Formats the message: "No valid license was found for the &#123;0&#125;."
     *
     * @param arg0 Argument &#123;0&#125; of the message.
     * @return The message.
     */
    public static String licenseNotAvailable(Object arg0)
    {
        return StringHelper.format(getResourceManager().getString("LicenseNotAvailable"), arg0);
    }

    /**
     * Formats the message: "The lists &#123;0&#125; and &#123;1&#125; must have the same number of items."
     *
     * @param arg0 Argument &#123;0&#125; of the message.
     * @param arg1 Argument &#123;1&#125; of the message.
     * @return The message.
     */
    public static String listCountMismatch(Object arg0, Object arg1)
    {
        return StringHelper.format(getResourceManager().getString("ListCountMismatch"), arg0, arg1);
    }

    /**
     * Formats the message: "The number of steps to simulate (&#123;0&#125;) is not valid."
     *
     * @param arg0 Argument &#123;0&#125; of the message.
     * @return The message.
     */
    public static String numberOfStepsToSimulateError(Object arg0)
    {
        return StringHelper.format(getResourceManager().getString("NumberOfStepsToSimulateError"), arg0);
    }

    /**
     * Formats the message: "The pattern data format &#123;0&#125; is not known."
     *
     * @param arg0 Argument &#123;0&#125; of the message.
     * @return The message.
     */
    public static String patternUnknownFormat(Object arg0)
    {
        return StringHelper.format(getResourceManager().getString("PatternUnknownFormat"), arg0);
    }

    /**
     * Formats the message: "The file does not give a scenario epoch; set it in the &#123;0&#125;."
     *
     * @param arg0 Argument &#123;0&#125; of the message.
     * @return The message.
     */
    public static String scenarioEpochNotInFile(Object arg0)
    {
        return StringHelper.format(getResourceManager().getString("ScenarioEpochNotInFile"), arg0);
    }

    /**
     * Formats the message: "The segment holds the element &#123;0&#125; more than once."
     *
     * @param arg0 Argument &#123;0&#125; of the message.
     * @return The message.
     */
    public static String segmentHasDuplicateElement(Object arg0)
    {
        return StringHelper.format(getResourceManager().getString("SegmentHasDuplicateElement"), arg0);
    }

    /**
     * Formats the message: "The object does not provide the service &#123;0&#125;."
     *
     * @param arg0 Argument &#123;0&#125; of the message.
     * @return The message.
     */
    public static String serviceNotAvailable(Object arg0)
    {
        return StringHelper.format(getResourceManager().getString("ServiceNotAvailable"), arg0);
    }

    /**
     * Formats the message: "The state element &#123;0&#125; is not of the type &#123;1&#125;."
     *
     * @param arg0 Argument &#123;0&#125; of the message.
     * @param arg1 Argument &#123;1&#125; of the message.
     * @return The message.
     */
    public static String stateOutputIncorrectType(Object arg0, Object arg1)
    {
        return StringHelper.format(getResourceManager().getString("StateOutputIncorrectType"), arg0, arg1);
    }

    /**
     * Formats the message: "The property &#123;0&#125; gives &#123;1&#125; attitude points, but &#123;2&#125; were read."
     *
     * @param arg0 Argument &#123;0&#125; of the message.
     * @param arg1 Argument &#123;1&#125; of the message.
     * @param arg2 Argument &#123;2&#125; of the message.
     * @return The message.
     */
    public static String stkFileIncorrectNumberOfAttitudePoints(Object arg0, Object arg1, Object arg2)
    {
        return StringHelper.format(getResourceManager().getString("StkFileIncorrectNumberOfAttitudePoints"), arg0, arg1, arg2);
    }

    /**
     * Formats the message: "The property &#123;0&#125; gives &#123;1&#125; covariance points, but &#123;2&#125; were read."
     *
     * @param arg0 Argument &#123;0&#125; of the message.
     * @param arg1 Argument &#123;1&#125; of the message.
     * @param arg2 Argument &#123;2&#125; of the message.
     * @return The message.
     */
    public static String stkFileIncorrectNumberOfCovariancePoints(Object arg0, Object arg1, Object arg2)
    {
        return StringHelper.format(getResourceManager().getString("StkFileIncorrectNumberOfCovariancePoints"), arg0, arg1, arg2);
    }

    /**
     * Formats the message: "The property &#123;0&#125; gives &#123;1&#125; ephemeris points, but &#123;2&#125; were read."
     *
     * @param arg0 Argument &#123;0&#125; of the message.
     * @param arg1 Argument &#123;1&#125; of the message.
     * @param arg2 Argument &#123;2&#125; of the message.
     * @return The message.
     */
    public static String stkFileIncorrectNumberOfEphemerisPoints(Object arg0, Object arg1, Object arg2)
    {
        return StringHelper.format(getResourceManager().getString("StkFileIncorrectNumberOfEphemerisPoints"), arg0, arg1, arg2);
    }

    /**
     * Formats the message: "The property &#123;0&#125; gives &#123;1&#125; pattern points, but &#123;2&#125; were read."
     *
     * @param arg0 Argument &#123;0&#125; of the message.
     * @param arg1 Argument &#123;1&#125; of the message.
     * @param arg2 Argument &#123;2&#125; of the message.
     * @return The message.
     */
    public static String stkFileIncorrectNumberOfPatternPoints(Object arg0, Object arg1, Object arg2)
    {
        return StringHelper.format(getResourceManager().getString("StkFileIncorrectNumberOfPatternPoints"), arg0, arg1, arg2);
    }

    /**
     * Formats the message: "An unexpected end of block was found: &#123;0&#125;."
     *
     * @param arg0 Argument &#123;0&#125; of the message.
     * @return The message.
     */
    public static String stkFileReaderUnexpectedEndOfBlockFound(Object arg0)
    {
        return StringHelper.format(getResourceManager().getString("StkFileReaderUnexpectedEndOfBlockFound"), arg0);
    }

    /**
     * Formats the message: "The value &#123;1&#125; of the property &#123;0&#125; cannot be read as a date."
     *
     * @param arg0 Argument &#123;0&#125; of the message.
     * @param arg1 Argument &#123;1&#125; of the message.
     * @return The message.
     */
    public static String stkFileUnableToParsePropertyAsDate(Object arg0, Object arg1)
    {
        return StringHelper.format(getResourceManager().getString("StkFileUnableToParsePropertyAsDate"), arg0, arg1);
    }

    /**
     * Formats the message: "The value &#123;1&#125; of the property &#123;0&#125; cannot be read as a number."
     *
     * @param arg0 Argument &#123;0&#125; of the message.
     * @param arg1 Argument &#123;1&#125; of the message.
     * @return The message.
     */
    public static String stkFileUnableToParsePropertyAsDouble(Object arg0, Object arg1)
    {
        return StringHelper.format(getResourceManager().getString("StkFileUnableToParsePropertyAsDouble"), arg0, arg1);
    }

    /**
     * Formats the message: "The value &#123;1&#125; of the property &#123;0&#125; cannot be read as an integer."
     *
     * @param arg0 Argument &#123;0&#125; of the message.
     * @param arg1 Argument &#123;1&#125; of the message.
     * @return The message.
     */
    public static String stkFileUnableToParsePropertyAsInteger(Object arg0, Object arg1)
    {
        return StringHelper.format(getResourceManager().getString("StkFileUnableToParsePropertyAsInteger"), arg0, arg1);
    }

    /**
     * Formats the message: "The value &#123;1&#125; of the property &#123;0&#125; is not a supported attitude deviation."
     *
     * @param arg0 Argument &#123;0&#125; of the message.
     * @param arg1 Argument &#123;1&#125; of the message.
     * @return The message.
     */
    public static String stkFileUnsupportedAttitudeDeviations(Object arg0, Object arg1)
    {
        return StringHelper.format(getResourceManager().getString("StkFileUnsupportedAttitudeDeviations"), arg0, arg1);
    }

    /**
     * Formats the message: "The value &#123;1&#125; of the property &#123;0&#125; is not a supported central body."
     *
     * @param arg0 Argument &#123;0&#125; of the message.
     * @param arg1 Argument &#123;1&#125; of the message.
     * @return The message.
     */
    public static String stkFileUnsupportedCentralBody(Object arg0, Object arg1)
    {
        return StringHelper.format(getResourceManager().getString("StkFileUnsupportedCentralBody"), arg0, arg1);
    }

    /**
     * Formats the message: "The value &#123;1&#125; of the property &#123;0&#125; is not a supported coordinate axes."
     *
     * @param arg0 Argument &#123;0&#125; of the message.
     * @param arg1 Argument &#123;1&#125; of the message.
     * @return The message.
     */
    public static String stkFileUnsupportedCoordinateAxes(Object arg0, Object arg1)
    {
        return StringHelper.format(getResourceManager().getString("StkFileUnsupportedCoordinateAxes"), arg0, arg1);
    }

    /**
     * Formats the message: "The value &#123;1&#125; of the property &#123;0&#125; is not a supported coordinate system."
     *
     * @param arg0 Argument &#123;0&#125; of the message.
     * @param arg1 Argument &#123;1&#125; of the message.
     * @return The message.
     */
    public static String stkFileUnsupportedCoordinateSystem(Object arg0, Object arg1)
    {
        return StringHelper.format(getResourceManager().getString("StkFileUnsupportedCoordinateSystem"), arg0, arg1);
    }

    /**
     * Formats the message: "The value &#123;1&#125; of the property &#123;0&#125; is not a supported covariance format."
     *
     * @param arg0 Argument &#123;0&#125; of the message.
     * @param arg1 Argument &#123;1&#125; of the message.
     * @return The message.
     */
    public static String stkFileUnsupportedCovarianceFormat(Object arg0, Object arg1)
    {
        return StringHelper.format(getResourceManager().getString("StkFileUnsupportedCovarianceFormat"), arg0, arg1);
    }

    /**
     * Formats the message: "The value &#123;1&#125; of the property &#123;0&#125; is not a supported interpolation method."
     *
     * @param arg0 Argument &#123;0&#125; of the message.
     * @param arg1 Argument &#123;1&#125; of the message.
     * @return The message.
     */
    public static String stkFileUnsupportedInterpolationMethod(Object arg0, Object arg1)
    {
        return StringHelper.format(getResourceManager().getString("StkFileUnsupportedInterpolationMethod"), arg0, arg1);
    }

    /**
     * Formats the message: "The property &#123;0&#125; is not supported."
     *
     * @param arg0 Argument &#123;0&#125; of the message.
     * @return The message.
     */
    public static String stkFileUnsupportedProperty(Object arg0)
    {
        return StringHelper.format(getResourceManager().getString("StkFileUnsupportedProperty"), arg0);
    }

    /**
     * Formats the message: "The value &#123;1&#125; of the property &#123;0&#125; is not a supported unit."
     *
     * @param arg0 Argument &#123;0&#125; of the message.
     * @param arg1 Argument &#123;1&#125; of the message.
     * @return The message.
     */
    public static String stkFileUnsupportedStkUnit(Object arg0, Object arg1)
    {
        return StringHelper.format(getResourceManager().getString("StkFileUnsupportedStkUnit"), arg0, arg1);
    }

    /**
     * Formats the message: "The value &#123;1&#125; of the property &#123;0&#125; is not a supported time format."
     *
     * @param arg0 Argument &#123;0&#125; of the message.
     * @param arg1 Argument &#123;1&#125; of the message.
     * @return The message.
     */
    public static String stkFileUnsupportedTimeFormat(Object arg0, Object arg1)
    {
        return StringHelper.format(getResourceManager().getString("StkFileUnsupportedTimeFormat"), arg0, arg1);
    }

    /**
     * Formats the message: "A data point of &#123;0&#125; has &#123;1&#125; values, but &#123;2&#125; were expected."
     *
     * @param arg0 Argument &#123;0&#125; of the message.
     * @param arg1 Argument &#123;1&#125; of the message.
     * @param arg2 Argument &#123;2&#125; of the message.
     * @return The message.
     */
    public static String stkFileWrongNumberOfElementsInDataBlock(Object arg0, Object arg1, Object arg2)
    {
        return StringHelper.format(getResourceManager().getString("StkFileWrongNumberOfElementsInDataBlock"), arg0, arg1, arg2);
    }

    /**
     * Formats the message: "The pattern has too few data points: &#123;0&#125;."
     *
     * @param arg0 Argument &#123;0&#125; of the message.
     * @return The message.
     */
    public static String stkPatternTooFewDataPoints(Object arg0)
    {
        return StringHelper.format(getResourceManager().getString("StkPatternTooFewDataPoints"), arg0);
    }

    /**
     * Formats the message: "Columns &#123;0&#125; to &#123;1&#125; of line &#123;2&#125; of the two-line element set hold an invalid character: &#123;3&#125;"
     *
     * @param arg0 Argument &#123;0&#125; of the message.
     * @param arg1 Argument &#123;1&#125; of the message.
     * @param arg2 Argument &#123;2&#125; of the message.
     * @param arg3 Argument &#123;3&#125; of the message.
     * @return The message.
     */
    public static String tleInvalidCharacter(Object arg0, Object arg1, Object arg2, Object arg3)
    {
        return StringHelper.format(getResourceManager().getString("TleInvalidCharacter"), arg0, arg1, arg2, arg3);
    }

    /**
     * Formats the message: "Line &#123;0&#125; of the two-line element set has an invalid checksum."
     *
     * @param arg0 Argument &#123;0&#125; of the message.
     * @return The message.
     */
    public static String tleInvalidChecksum(Object arg0)
    {
        return StringHelper.format(getResourceManager().getString("TleInvalidChecksum"), arg0);
    }

    /**
     * Formats the message: "Line &#123;0&#125; of the two-line element set has an invalid format: &#123;1&#125;"
     *
     * @param arg0 Argument &#123;0&#125; of the message.
     * @param arg1 Argument &#123;1&#125; of the message.
     * @return The message.
     */
    public static String tleInvalidFormat(Object arg0, Object arg1)
    {
        return StringHelper.format(getResourceManager().getString("TleInvalidFormat"), arg0, arg1);
    }

    /**
     * Formats the message: "The required data file &#123;0&#125; cannot be opened."
     *
     * @param arg0 Argument &#123;0&#125; of the message.
     * @return The message.
     */
    public static String unableToOpenRequiredDataFile(Object arg0)
    {
        return StringHelper.format(getResourceManager().getString("UnableToOpenRequiredDataFile"), arg0);
    }

    /**
     * Formats the message: "The text &#123;0&#125; cannot be read as a number."
     *
     * @param arg0 Argument &#123;0&#125; of the message.
     * @return The message.
     */
    public static String unableToParseDouble(Object arg0)
    {
        return StringHelper.format(getResourceManager().getString("UnableToParseDouble"), arg0);
    }

    private static volatile ResourceBundle s_resourceManager;
}
