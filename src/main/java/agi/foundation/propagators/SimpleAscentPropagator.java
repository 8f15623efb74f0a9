package agi.foundation.propagators;

import agi.foundation.DateMotionCollection1;
import agi.foundation.EvaluatorGroup;
import agi.foundation.ITrackCalculationProgress;
import agi.foundation.Localization;
import agi.foundation.Motion1;
import agi.foundation.MotionEvaluator1;
import agi.foundation.PropertyInvalidException;
import agi.foundation.UnsupportedCaseException;
import agi.foundation.celestial.CentralBody;
import agi.foundation.compatibility.ArgumentException;
import agi.foundation.compatibility.ArgumentNullException;
import agi.foundation.compatibility.DisposeHelper;
import agi.foundation.compatibility.EventHandler;
import agi.foundation.compatibility.MathHelper;
import agi.foundation.coordinates.Cartesian;
import agi.foundation.coordinates.Cartographic;
import agi.foundation.coordinates.KinematicTransformation;
import agi.foundation.coordinates.OrbitalElements;
import agi.foundation.coordinates.Rectangular;
import agi.foundation.coordinates.UnitCartesian;
import agi.foundation.geometry.GeometryTransformer;
import agi.foundation.geometry.ReferenceFrame;
import agi.foundation.geometry.shapes.Ellipsoid;
import agi.foundation.infrastructure.CopyContext;
import agi.foundation.infrastructure.DependencyEnumerator;
import agi.foundation.infrastructure.HashCode;
import agi.foundation.numericalmethods.MultivariableFunctionSolverResults;
import agi.foundation.numericalmethods.NewtonRaphsonMultivariableFunctionSolver;
import agi.foundation.numericalmethods.RungeKutta4Integrator;
import agi.foundation.numericalmethods.SolvableMultivariableFunction;
import agi.foundation.numericalmethods.SolvableMultivariableFunctionDerivativeResults;
import agi.foundation.numericalmethods.SolvableMultivariableFunctionEvaluationAndDerivativeResults;
import agi.foundation.numericalmethods.SolvableMultivariableFunctionResults;
import agi.foundation.numericalmethods.SolverConstraintSettings;
import agi.foundation.numericalmethods.SolverVariableSettings;
import agi.foundation.numericalmethods.TranslationalMotionInterpolator;
import agi.foundation.numericalmethods.advanced.DependentVariableDifferentialEquation;
import agi.foundation.numericalmethods.advanced.LagrangePolynomialApproximation;
import agi.foundation.numericalmethods.advanced.OrdinaryDifferentialEquationFunction;
import agi.foundation.numericalmethods.advanced.OrdinaryDifferentialEquationSystem;
import agi.foundation.time.Duration;
import agi.foundation.time.JulianDate;

import java.util.concurrent.atomic.AtomicReference;

import javax.annotation.Nonnull;

/**
 * Propagates a simple ascent from a launch position and epoch to a burnout position and epoch.
 * An ellipse is fitted between the launch and burnout points, sampled along the ascent and
 * the samples are interpolated in the central body's fixed frame.
 */
public final class SimpleAscentPropagator extends CartesianOnePointPropagator
{
    /// Initializes a new instance.
    public SimpleAscentPropagator()
    {
        LagrangePolynomialApproximation interpolation = new LagrangePolynomialApproximation();
        TranslationalMotionInterpolator interpolator = new TranslationalMotionInterpolator();
        interpolator.setInterpolationAlgorithm(interpolation);
        // A degree-7 Lagrange polynomial passes through 8 neighbouring samples.
        interpolator.setDegree(7);
        m_translationalMotionInterpolator = interpolator;
    }
    
    private SimpleAscentPropagator(@Nonnull SimpleAscentPropagator propagator, @Nonnull CopyContext context) {
    	super(propagator, context);

        m_launchPosition = propagator.m_launchPosition;
        m_launchEpoch = propagator.m_launchEpoch;
        m_burnoutEpoch = propagator.m_burnoutEpoch;
        m_burnoutPosition = propagator.m_burnoutPosition;
        m_initialAcceleration = propagator.m_initialAcceleration;
        m_burnoutVelocityMagnitude = propagator.m_burnoutVelocityMagnitude;
        m_order = propagator.m_order;
        m_burnoutVelocityFlightPathAngle = propagator.m_burnoutVelocityFlightPathAngle;
        m_burnoutVelocityAzimuth = propagator.m_burnoutVelocityAzimuth;
        m_ascentType = propagator.m_ascentType;
        m_burnoutVelocityFrame = propagator.m_burnoutVelocityFrame;
        m_numberOfSamplePoints = propagator.m_numberOfSamplePoints;
        
        // Only the central body and the interpolator go through the copy context, while value
        // fields are assigned directly.
        m_centralBody = (CentralBody)context.updateReference(propagator.m_centralBody);
        m_translationalMotionInterpolator = (TranslationalMotionInterpolator)context.updateReference(propagator.m_translationalMotionInterpolator);
    }
    
    @Override
    public Object clone(CopyContext copyContext) {
    	return new SimpleAscentPropagator(this, copyContext);
    }

    @Override
    protected boolean checkForSameDefinition(CartesianOnePointPropagator propagator)
    {
        SimpleAscentPropagator other = propagator instanceof SimpleAscentPropagator ? (SimpleAscentPropagator)propagator : null;
        return other != null
               && areSameDefinition(m_launchPosition, other.m_launchPosition)
               && areSameDefinition(m_burnoutPosition, other.m_burnoutPosition)
               && areSameDefinition(m_burnoutEpoch, other.m_burnoutEpoch)
               && areSameDefinition(m_launchEpoch, other.m_launchEpoch)
               && areSameDefinition(m_initialAcceleration, other.m_initialAcceleration)
               && areSameDefinition(m_burnoutVelocityMagnitude, other.m_burnoutVelocityMagnitude)
               && areSameDefinition(m_order, other.m_order)
               && areSameDefinition(m_burnoutVelocityFlightPathAngle, other.m_burnoutVelocityFlightPathAngle)
               && areSameDefinition(m_burnoutVelocityAzimuth, other.m_burnoutVelocityAzimuth)
               && areSameDefinition(m_ascentType, other.m_ascentType)
               && areSameDefinition(m_burnoutVelocityFrame, other.m_burnoutVelocityFrame)
               && areSameDefinition(m_numberOfSamplePoints, other.m_numberOfSamplePoints)
               && areSameDefinition(m_translationalMotionInterpolator, other.m_translationalMotionInterpolator)
               && areSameDefinition(m_centralBody, other.m_centralBody);
    }

    @Override
    protected int computeCurrentDefinitionHashCode()
    {
        // The seed and base hash are combined with every field that checkForSameDefinition
        // compares, so the two lists must stay in step.
        return
            HashCode.combine(new int[]{
                199355833,
                super.computeCurrentDefinitionHashCode(),
                getDefinitionHashCode(m_launchPosition),
                getDefinitionHashCode(m_launchEpoch),
                getDefinitionHashCode(m_burnoutPosition),
                getDefinitionHashCode(m_burnoutEpoch),
                getDefinitionHashCode(m_initialAcceleration),
                getDefinitionHashCode(m_burnoutVelocityMagnitude),
                getDefinitionHashCode(m_order),
                getDefinitionHashCode(m_burnoutVelocityFlightPathAngle),
                getDefinitionHashCode(m_burnoutVelocityAzimuth),
                getDefinitionHashCode(m_ascentType),
                getDefinitionHashCode(m_burnoutVelocityFrame),
                getDefinitionHashCode(m_numberOfSamplePoints),
                getDefinitionHashCode(m_translationalMotionInterpolator),
                getDefinitionHashCode(m_centralBody)});
    }

    @Override
    public void enumerateDependencies(DependencyEnumerator enumerator)
    {
        // This propagator's own references are enumerated before the base class's dependencies.
        enumerator.enumerateAnyObject(m_centralBody);
        enumerator.enumerateAnyObject(m_translationalMotionInterpolator);
        super.enumerateDependencies(enumerator);
    }

    // Handlers notified of warnings raised while computing the ascent; updated lock-free.
    private final AtomicReference<EventHandler<SimpleAscentPropagatorWarnings>> WarningsHandler = new AtomicReference<EventHandler<SimpleAscentPropagatorWarnings>>();
    public final void addWarningsHandler(EventHandler<SimpleAscentPropagatorWarnings> value) {
    	EventHandler<SimpleAscentPropagatorWarnings> originalEventHandler;
        EventHandler<SimpleAscentPropagatorWarnings> newEventHandler;
        do {
            // If another thread changes the handler between get and set, compareAndSet fails and
            // the combination is retried on the new value.
            originalEventHandler = WarningsHandler.get();
            newEventHandler = (EventHandler<SimpleAscentPropagatorWarnings>)EventHandler.combine(originalEventHandler, value);
        } while (!WarningsHandler.compareAndSet(originalEventHandler, newEventHandler));
    }

    public final void removeWarningsHandler(EventHandler<SimpleAscentPropagatorWarnings> value) {
    	EventHandler<SimpleAscentPropagatorWarnings> originalEventHandler;
        EventHandler<SimpleAscentPropagatorWarnings> newEventHandler;
        do {
            // This uses the same retry loop as add, so concurrent removals are not lost.
            originalEventHandler = WarningsHandler.get();
            newEventHandler = EventHandler.remove(originalEventHandler, value);
        } while (!WarningsHandler.compareAndSet(originalEventHandler, newEventHandler));
    }
    /// <summary>
    /// Gets or sets the interpolator that produces the result of this propagator.
    /// </summary>
    public final TranslationalMotionInterpolator getInterpolator() {
        return m_translationalMotionInterpolator;
    }

    public final void setInterpolator(TranslationalMotionInterpolator value) {
        throwIfFrozen();
        m_translationalMotionInterpolator = value;
    }

    /// <summary>
    /// Gets or sets a value indicating the central body.
    /// </summary>
    public final CentralBody getCentralBody() {
        return m_centralBody;
    }

    public final void setCentralBody(CentralBody value) {
        throwIfFrozen();
        m_centralBody = value;
    }

    /// <summary>
    /// Gets or sets a value indicating number of sample points.
    /// </summary>
    public final int getNumberOfSamplePoints() {
        return m_numberOfSamplePoints;
    }

    /**
     * Only values above zero pass getEvaluator. A value of 1 yields only the launch state.
     */
    public final void setNumberOfSamplePoints(int value) {
        throwIfFrozen();
        m_numberOfSamplePoints = value;
    }

    /// <summary>
    /// Gets or sets the reference frame for settings burnout velocity magnitude, flight path angle and azimuth.
    /// </summary>
    @Nonnull
    public final SimpleAscentPropagatorBurnoutVelocityFrame getBurnoutVelocityFrame() {
        return m_burnoutVelocityFrame;
    }

    public final void setBurnoutVelocityFrame(@Nonnull SimpleAscentPropagatorBurnoutVelocityFrame value) {
        throwIfFrozen();
        m_burnoutVelocityFrame = value;
    }

    /// <summary>
    /// Gets or sets the type of interpolation to use to fit the desired ascent of the vehicle.
    /// </summary>
    @Nonnull
    public final SimpleAscentPropagatorAscentType getAscentType() {
        return m_ascentType;
    }

    public final void setAscentType(@Nonnull SimpleAscentPropagatorAscentType value) {
        throwIfFrozen();
        m_ascentType = value;
    }

    /// <summary>
    /// Gets or sets the burnout velocity azimuth in the reference frame defined by <see cref="BurnoutVelocityFrame"/>.
    /// </summary>
    public final double getBurnoutVelocityAzimuth() {
        return m_burnoutVelocityAzimuth;
    }

    public final void setBurnoutVelocityAzimuth(double value) {
        throwIfFrozen();
        m_burnoutVelocityAzimuth = value;
    }

    /// <summary>
    /// Gets or sets the burnout velocity flight path angle in the reference frame defined by <see cref="BurnoutVelocityFrame"/>.
    /// </summary>
    public final double getBurnoutVelocityFightPathAngle() {
        return m_burnoutVelocityFlightPathAngle;
    }

    public final void setBurnoutVelocityFightPathAngle(double value) {
        throwIfFrozen();
        m_burnoutVelocityFlightPathAngle = value;
    }

    /// <summary>
    /// Gets or sets the highest order of the motion that will be computed
    /// </summary>
    /// <remarks>
    /// A value of <b>0</b> will return only positions, a value of <b>1</b> will add velocities,
    /// a value of <b>2</b> will add accelerations, and a value of <b>3</b> will add jerks.
    /// Higher orders will not be computed.
    /// </remarks>
    public final int getOrder() {
        return m_order;
    }

    public final void setOrder(int value) {
        throwIfFrozen();
        m_order = value;
    }

    /// <summary>
    /// Gets or sets the burnout velocity magnitude in the reference frame defined by <see cref="BurnoutVelocityFrame"/>.
    /// </summary>
    public final double getBurnoutVelocityMagnitude() {
        return m_burnoutVelocityMagnitude;
    }

    public final void setBurnoutVelocityMagnitude(double value) {
        throwIfFrozen();
        m_burnoutVelocityMagnitude = value;
    }

    /// <summary>
    /// Gets or sets the nominal initial vehicle acceleration
    /// </summary>
    public final double getInitialAcceleration() {
        return m_initialAcceleration;
    }

    public final void setInitialAcceleration(double value) {
        throwIfFrozen();
        m_initialAcceleration = value;
    }

    /// <summary>
    /// Gets or sets the launch position 
    /// </summary>
    @Nonnull
    public final Cartographic getLaunchPosition() {
        return m_launchPosition;
    }

    public final void setLaunchPosition(@Nonnull Cartographic value) {
        throwIfFrozen();
        m_launchPosition = value;
    }

    /// <summary>
    /// Gets or sets the launch epoch
    /// </summary>
    @Nonnull
    public final JulianDate getLaunchEpoch() {
        return m_launchEpoch;
    }

    public final void setLaunchEpoch(@Nonnull JulianDate value) {
        throwIfFrozen();
        m_launchEpoch = value;
    }

    /// <summary>
    /// Gets or sets the burnout position 
    /// </summary>
    @Nonnull
    public final Cartographic getBurnoutPosition() {
        return m_burnoutPosition;
    }

    public final void setBurnoutPosition(@Nonnull Cartographic value) {
        throwIfFrozen();
        m_burnoutPosition = value;
    }

    /// <summary>
    /// Gets or sets the burnout epoch
    /// </summary>
    @Nonnull
    public final JulianDate getBurnoutEpoch() {
        return m_burnoutEpoch;
    }

    public final void setBurnoutEpoch(@Nonnull JulianDate value) {
        throwIfFrozen();
        m_burnoutEpoch = value;
    }

    @Nonnull
    public static Motion1<Cartesian> mixedFixedPositionAndInertialVelocityToMotionFixed(
            boolean positionIsAtPole,
            @Nonnull KinematicTransformation inertialToFixedTransformation,
            @Nonnull Cartesian fixedPosition,
            double inertialVelSpeed,
            double velPitch,
            double velAz) {

        // The fixed position is turned into inertial axes with the conjugate rotation, so the
        // local basis and the velocity are built there before the transform back.
        Cartesian motionFixedPosition = fixedPosition.rotate(inertialToFixedTransformation.getRotation().conjugate());

        // Basis vectors for the local "east, north, up" frame
        UnitCartesian enu_east = new UnitCartesian();
        UnitCartesian enu_north = new UnitCartesian();
        UnitCartesian enu_up = motionFixedPosition.normalize();

        // At a pole Z × up vanishes, so the fixed X and Y axes stand in for north and east.
        if (positionIsAtPole) {
            enu_east = UnitCartesian.getUnitY();
            enu_north = UnitCartesian.negate(UnitCartesian.getUnitX());
        } else {
            enu_east = UnitCartesian.getUnitZ().cross(Cartesian.toCartesian(enu_up)).normalize();
            enu_north = enu_up.cross(Cartesian.toCartesian(enu_east)).normalize();
        }

        double upstep = Math.cos(velPitch);
        double spinstep = Math.sin(velPitch);

        // The azimuth is measured from north toward east and the pitch from the horizontal. For
        // example, pitch 0 with azimuth π/2 gives speed·east, and pitch π/2 gives speed·up.
        Cartesian motionFixedVelocity = Cartesian.multiply(
                inertialVelSpeed,
                Cartesian.add(
                        Cartesian.multiply(upstep, Cartesian.add(UnitCartesian.multiply(Math.sin(velAz), enu_east), UnitCartesian.multiply(Math.cos(velAz), enu_north))),
                        UnitCartesian.multiply(spinstep, enu_up)));

        // A first-order transform adds the frame's rotation to the velocity. Only position and
        // velocity are returned.
        return inertialToFixedTransformation.transform(new Motion1<Cartesian>(new Cartesian[]{motionFixedPosition, motionFixedVelocity}), 1);
    }

    /// <summary>
    /// Computes the sampled ascent from the launch position to the burnout position
    /// and gets an evaluator that interpolates it.
    /// </summary>
    /// <param name="group">The evaluator group to use for shared calculations during propagation.</param>
    /// <returns>A motion evaluator of the ascent profile.</returns>
    /// <remarks>
    /// The evaluated motion is expressed in the fixed frame of the central body.
    /// </remarks>
    @Override
    public MotionEvaluator1<Cartesian> getEvaluator(EvaluatorGroup group) {
        if (group == null) {
            throw new ArgumentNullException("group");
        }

        // Only the central body and the point count are validated here. Other settings are checked
        // during the computation.
        PropertyInvalidException.validateNonNull(getCentralBody(), "CentralBody");
        PropertyInvalidException.validateGreaterThanZero(getNumberOfSamplePoints(), "NumberOfSamplePoints");

        // The handler is read once, so a single snapshot is used for the whole computation.
        DateMotionCollection1<Cartesian> data = computeSimpleAscent(
                group,
                getAscentType(),
                getNumberOfSamplePoints(),
                getCentralBody(),
                getLaunchEpoch(),
                getLaunchPosition(),
                getInitialAcceleration(),
                getBurnoutVelocityFrame(),
                getBurnoutEpoch(),
                getBurnoutPosition(),
                getBurnoutVelocityMagnitude(),
                getBurnoutVelocityFightPathAngle(),
                getBurnoutVelocityAzimuth(),
                getOrder(),
                WarningsHandler.get());

        // The samples replace the data held by this propagator's interpolator before an evaluator
        // is obtained.
        m_translationalMotionInterpolator.setData(data);
        return m_translationalMotionInterpolator.getEvaluator(group);
    }

    @Override
    protected ReferenceFrame getMotionReferenceFrame()
    {
        return m_centralBody.getFixedFrame();
    }
    
	private final DateMotionCollection1<Cartesian> computeSimpleAscent(
            @Nonnull EvaluatorGroup evaluationGroup,
            @Nonnull SimpleAscentPropagatorAscentType fittype,
            int numberOfSamplePoints,
            CentralBody centralBody,
            @Nonnull JulianDate launchEpoch,
            @Nonnull Cartographic launchPosition,
            double initialAcceleration,
            @Nonnull SimpleAscentPropagatorBurnoutVelocityFrame burnoutVelocityFrame,
            @Nonnull JulianDate burnoutEpoch,
            @Nonnull Cartographic burnoutPosition,
            double inputVelocityMagnitude,
            double inputVelocityFlightPathAngle,
            double inputVelocityAzimuth,
            int order,
            EventHandler<SimpleAscentPropagatorWarnings> warningsHandler) {
        // If there is no difference in launch and burnout position, then there could not be an arc!
        if (launchPosition.equalsType(burnoutPosition)) {
            // equalsType is an exact comparison, so nearly equal positions pass this check and
            // reach the collinear handling in calculateLaunch.
            throw new ArgumentException(Localization.getLaunchAndBurnoutPositionEquality());
        }

        Ellipsoid centralShape = centralBody.getShape();
        // The negated comparisons mark any azimuth below 0, above π, or NaN as past the ascending
        // node. Exactly 0 and exactly π are not past it.
        boolean burnoutPastAscendingNode = !(inputVelocityAzimuth >= 0.0) || !(inputVelocityAzimuth <= Math.PI);

        //
        // Convert the burnout velocity into the fixed frame for subsequent calculations
        //
        double transformedVelocityMagnitude = 0.0;
        double transformedVelocityFlightPathAngle = 0.0;

        switch (burnoutVelocityFrame) {
            case INERTIAL_FRAME: {
                // The 1e-10 tolerance decides whether the pole basis is used for the local frame.
                boolean positionIsAtPole = burnoutPosition.isAtPole(1.0E-10);

                Cartesian burnoutPositionCartesian = centralShape.cartographicToCartesian(burnoutPosition);

                // The transformation is evaluated at the burnout epoch to first order, because a
                // velocity is converted.
                KinematicTransformation timewise = GeometryTransformer.getReferenceFrameTransformation(centralBody.getInertialFrame(), centralBody.getFixedFrame(), evaluationGroup).evaluate(burnoutEpoch, 1);

                double[] velocityMagnitudeOut = {0.0};
                double[] velocityFlightPathAngleOut = {0.0};
                mixedFixedPositionAndInertialVelocityToFixed(
                        positionIsAtPole,
                        timewise,
                        burnoutPositionCartesian,
                        inputVelocityMagnitude,
                        inputVelocityFlightPathAngle,
                        inputVelocityAzimuth,
                        velocityMagnitudeOut,
                        velocityFlightPathAngleOut);
                transformedVelocityFlightPathAngle = velocityFlightPathAngleOut[0];
                transformedVelocityMagnitude = velocityMagnitudeOut[0];
                break;
            }
            case FIXED_FRAME:
                transformedVelocityMagnitude = inputVelocityMagnitude;
                // In the fixed frame the input azimuth is not used. The flight path angle is
                // taken as given and the direction of travel comes only from the two positions.
                transformedVelocityFlightPathAngle = inputVelocityFlightPathAngle;

                UnitCartesian launchPositionNormal = centralShape.cartographicToCartesian(launchPosition).normalize();
                UnitCartesian burnoutPositionNormal = centralShape.cartographicToCartesian(burnoutPosition).normalize();
                // calculateLaunch flips only when this flag is set and the normal's Z is positive.
                // The normal there has the same direction as this axis, so for non-collinear
                // positions the fixed-frame case keeps the shorter arc.
                Cartesian syntheticAxis = launchPositionNormal.cross(Cartesian.toCartesian(burnoutPositionNormal));
                // The sign of the plane normal's Z component decides the direction of travel
                burnoutPastAscendingNode = syntheticAxis.getZ() < 0.0;
                break;
            default:
                throw new UnsupportedCaseException(Localization.getUnsupportedBurnoutVelocityFrame());
        }

        return calculateLaunch(centralShape, launchEpoch, launchPosition, initialAcceleration, burnoutEpoch, burnoutPosition, transformedVelocityMagnitude, transformedVelocityFlightPathAngle, burnoutPastAscendingNode, fittype, order, numberOfSamplePoints, warningsHandler);
    }

    @Nonnull
    private Cartographic m_launchPosition = new Cartographic();
    @Nonnull
    private JulianDate m_launchEpoch = new JulianDate();
    @Nonnull
    private Cartographic m_burnoutPosition = new Cartographic();
    @Nonnull
    private JulianDate m_burnoutEpoch = new JulianDate();
    private double m_initialAcceleration;
    private int m_order;
    private double m_burnoutVelocityMagnitude;
    private double m_burnoutVelocityFlightPathAngle;
    private double m_burnoutVelocityAzimuth;
    private int m_numberOfSamplePoints;
    private CentralBody m_centralBody;
    @Nonnull
    private SimpleAscentPropagatorAscentType m_ascentType = SimpleAscentPropagatorAscentType.getDefault();
    @Nonnull
    private SimpleAscentPropagatorBurnoutVelocityFrame m_burnoutVelocityFrame = SimpleAscentPropagatorBurnoutVelocityFrame.getDefault();
    private TranslationalMotionInterpolator m_translationalMotionInterpolator;

    /// <summary>
    /// Converts an inertial burnout velocity to its fixed-frame magnitude and flight path angle.
    /// </summary>
    private static void mixedFixedPositionAndInertialVelocityToFixed(
            boolean positionIsAtPole,
            @Nonnull KinematicTransformation inertialToFixedTransformation,
            @Nonnull Cartesian fixedPosition,
            double inertialVelSpeed,
            double velPitch,
            double velAz,
            @Nonnull double[] output_velocityMagnitude,
            @Nonnull double[] output_flightPathAngle) {
        output_velocityMagnitude[0] = mixedFixedPositionAndInertialVelocityToMotionFixed(positionIsAtPole, inertialToFixedTransformation, fixedPosition, inertialVelSpeed, velPitch, velAz)
                .getFirstDerivative().getMagnitude();
        output_flightPathAngle[0] = 0.0;
        // The up component, inertial speed times sin(pitch), is divided by the fixed-frame speed.
        double sinFlightPathAngle = inertialVelSpeed / output_velocityMagnitude[0] * Math.sin(velPitch);
        // For example, inertial speed 7500 at pitch 0.1 with a fixed-frame speed of 7000 gives sin
        // ≈ 0.107. Zero, negative, ≥ 1 and NaN (from a zero fixed-frame speed) all leave the angle
        // at 0.
        if (sinFlightPathAngle < 1.0 && sinFlightPathAngle > 0.0) {
            output_flightPathAngle[0] = Math.asin(sinFlightPathAngle);
        }
    }

    /// <summary>
    /// Determines the ellipse dimensions without solving for a final flight path angle.
    /// Also determines which type of ellipse matches the launch parameters.
    /// </summary>
    private static void solveWithZeroFinalFlightPathAngle(double S,
            double h,
            @Nonnull double[] output_BMin,
            @Nonnull double[] output_AMaj,
            @Nonnull boolean[] output_isHorizontalEllipse) {
        // The longer of S and h becomes the major axis. For example, S = 100 and h = 40 give a
        // horizontal ellipse with AMaj = 100 and BMin = 40. Equal values count as horizontal and
        // make a circle with e = 0.
        if (h <= S) {
            // This answer has zero final flight path angle, so no need to solve
            output_isHorizontalEllipse[0] = true;
            output_BMin[0] = h;
            output_AMaj[0] = S;
        } else {
            // This answer has zero final flight path angle, so no need to solve
            output_isHorizontalEllipse[0] = false;
            output_BMin[0] = S;
            output_AMaj[0] = h;
        }
    }

    /// <summary>
    /// Determines the ellipse which meets the final flight path angle constraint, trying a
    /// horizontal ellipse first and a vertical ellipse second.
    /// </summary>
    /// <param name="a">IN: Semi-major axis length of the central body.</param>
    /// <param name="R">IN: Radius of the burnout position.</param>
    /// <param name="S">IN: Surface path arc length.</param>
    /// <param name="h">IN: Launch-to-burnout delta radius.</param>
    /// <param name="finalFlightPathAngle">IN: Final flight path angle.</param>
    /// <param name="output_BMin">OUT: Resulting ellipse semi-minor axis length.</param>
    /// <param name="output_AMaj">OUT: Resulting ellipse semi-major axis length.</param>
    /// <param name="output_eccentricAnomaly">OUT: Resulting eccentric anomaly at the solution.</param>
    /// <param name="output_isHorizontalEllipse">OUT: Whether the resulting ellipse is a "horizontal ellipse".</param>
    /// 
    /// <returns>True if the solution converged, false otherwise</returns>
    private static boolean tryToMatchFinalFlightPathAngle(double a,
            double R,
            double S,
            double h,
            double finalFlightPathAngle,
            @Nonnull double[] output_BMin,
            @Nonnull double[] output_AMaj,
            @Nonnull double[] output_eccentricAnomaly,
            @Nonnull boolean[] output_isHorizontalEllipse) {
        // Search range and initial guess: S > h gives π/2, otherwise 2·atan2(S, h). For example, S
        // = 50 and h = 100 give a range of about 0.927 and a guess of about 0.464.
        double angleRange;
        if (S > h) {
            angleRange = Math.PI / 2.0;
        } else {
            angleRange = 2.0 * Math.atan2(S, h);
        }
        output_eccentricAnomaly[0] = angleRange / 2.0;
        // The tangent of the requested flight path angle is scaled by R/a before being matched on
        // the ellipse.
        double tangentGamma = Math.tan(finalFlightPathAngle) * R / a;

        // Approach 1: horizontal ellipse
        EbHorFunction horizontalFunction = new EbHorFunction(S, h, tangentGamma);
        NewtonRaphsonMultivariableFunctionSolver root = new NewtonRaphsonMultivariableFunctionSolver();
        MultivariableFunctionSolverResults results;
        try {
            root.setFunction(horizontalFunction);
            root.getVariables().add(new SolverVariableSettings(angleRange, output_eccentricAnomaly[0], 1.0E-08));
            root.getConstraints().add(new SolverConstraintSettings(0.0, 1.0E-08));
            // The solver takes at most 100 iterations and is disposed in the finally block even if
            // findSolution throws.
            root.findSolution(100);
            results = root.getLastRunsResults();
        } finally {
            DisposeHelper.dispose(root);
        }
        // When there is no final iteration, the outputs are zeroed and false is returned, and the
        // caller discards them.
        if (results.getFinalIteration() == null) {
            output_AMaj[0] = 0.0;
            output_BMin[0] = 0.0;
            output_isHorizontalEllipse[0] = false;
            return false;
        }
        double constraintValue = results.getFinalIteration().getFunctionResult().getConstraintValues()[0];
        output_eccentricAnomaly[0] = results.getFinalIteration().getFunctionResult().getVariablesUsed()[0];
        // At E = π/2 this gives AMaj = S and BMin = h, the same ellipse as the zero flight path
        // angle solution.
        output_AMaj[0] = S / (1.0 - Math.cos(output_eccentricAnomaly[0]));
        output_BMin[0] = h / Math.sin(output_eccentricAnomaly[0]);
        output_isHorizontalEllipse[0] = true;

        // Approach 2: vertical ellipse
        if ((!results.getConverged() || Math.abs(constraintValue) > 1.0E-06) && S < h) {
            // The vertical attempt runs only when the horizontal one missed and S < h. Otherwise
            // the horizontal outputs are kept even when unconverged, and only the return value
            // reports the miss. For S = 50 and h = 100 the range is 2·atan2(50, 150) ≈ 0.644.
            double verticalAngleRange = 2.0 * Math.atan2(h - S, h + S);
            output_eccentricAnomaly[0] = verticalAngleRange / 2.0;
            EbVertFunction verticalFunction = new EbVertFunction(S, h, tangentGamma);
            NewtonRaphsonMultivariableFunctionSolver root2 = new NewtonRaphsonMultivariableFunctionSolver();
            try {
                root2.setFunction(verticalFunction);
                root2.getVariables().add(new SolverVariableSettings(verticalAngleRange, output_eccentricAnomaly[0], 1.0E-08));
                root2.getConstraints().add(new SolverConstraintSettings(0.0, 1.0E-08));
                root2.findSolution(100);
                results = root2.getLastRunsResults();
            } finally {
                DisposeHelper.dispose(root2);
            }
            if (results.getFinalIteration() == null) {
                output_AMaj[0] = 0.0;
                output_BMin[0] = 0.0;
                output_isHorizontalEllipse[0] = false;
                return false;
            }
            constraintValue = results.getFinalIteration().getFunctionResult().getConstraintValues()[0];
            output_eccentricAnomaly[0] = results.getFinalIteration().getFunctionResult().getVariablesUsed()[0];
            // At E = 0 this gives AMaj = h and BMin = S, the same as the zero-angle vertical
            // ellipse.
            output_AMaj[0] = h / Math.cos(output_eccentricAnomaly[0]);
            output_BMin[0] = S / (1.0 - Math.sin(output_eccentricAnomaly[0]));
            output_isHorizontalEllipse[0] = false;
        }
        // Success requires convergence and a residual within 1e-6, which is looser than the 1e-8
        // constraint tolerance given to the solver.
        return results.getConverged() && Math.abs(constraintValue) <= 1.0E-06;
    }

    /// <summary>
    /// Calculates the initial vehicle acceleration, initial vehicle jerk, and initial vehicle jounce needed to yield success
    /// </summary>
    /// <param name="warningsHandler">IN: Handler notified of warnings; if null, warnings are thrown as exceptions.</param>
    /// <param name="fitType">IN: Shape fit type to use.</param>
    /// <param name="a">IN: Semi-major axis length.</param>
    /// <param name="dT">IN: Duration of the scheduled ascent.</param>
    /// <param name="initialAcceleration">IN: Requested initial vehicle acceleration.</param>
    /// <param name="S">IN: Path arc length.</param>
    /// <param name="h">IN: Radial delta height.</param>
    /// <param name="finalVelocityMagnitude">IN: Final vehicle velocity magnitude before the burnout maneuver.</param>
    /// <param name="output_acceleration">OUT: Computed vehicle acceleration of the scheduled ascent.</param>
    /// <param name="output_jerk">OUT: Computed vehicle jerk of the scheduled ascent.</param>
    /// <param name="output_jounce">OUT: Computed vehicle jounce of the scheduled ascent.</param>
    private final void computeInitialConditions(
            EventHandler<SimpleAscentPropagatorWarnings> warningsHandler,
            @Nonnull SimpleAscentPropagatorAscentType fitType,
            double a,
            @Nonnull Duration dT,
            final double initialAcceleration,
            final double S,
            double h,
            double finalVelocityMagnitude,
            /* out args */
            @Nonnull double[] output_acceleration,
            @Nonnull double[] output_jerk,
            @Nonnull double[] output_jounce) {
        // Every output is reset first so that each branch below leaves defined values.
        output_acceleration[0] = 0.0;
        output_jerk[0] = 0.0;
        output_jounce[0] = 0.0;

        // Calculate the general velocity you would be adjusting
        double correctedFinalVelocity = finalVelocityMagnitude / (1 + h / a);
        // The caller passes h = r - a, so the divisor 1 + h/a is r/a. For example, r = 6578 and a
        // = 6378 turn 7800 into about 7563. When r < 0.1·a the requested speed is used unscaled,
        // which avoids a tiny or negative divisor.
        if (1 + h / a < 0.1) {
            correctedFinalVelocity = finalVelocityMagnitude;
        }

        boolean willCauseSingularity = true;

        if (fitType == SimpleAscentPropagatorAscentType.ELLIPSE_QUARTIC) {
            // Use the requested initial acceleration and fit the quartic terms to it
            output_acceleration[0] = initialAcceleration;
            // Worked quartic: T = 10, S = 1000, v = 150, a = 20 gives jerk 3 and jounce -1.2. The
            // position at T is 1000 + 500 - 500 = 1000, and the speed at T is 200 + 150 - 200 =
            // 150. With a = 30 the jounce is 0, which is the cubic solution.
            output_jerk[0] = quarticJerk(S, dT.getTotalSeconds(), correctedFinalVelocity, output_acceleration[0]);
            output_jounce[0] = quarticJounce(S, dT.getTotalSeconds(), correctedFinalVelocity, output_acceleration[0]);

            // If Jounce is 0 then this will cause things to go bad so just set it to non-zero
            if (Math.abs(output_jounce[0]) < 1E-15) {
                // The jounce is later a divisor in the root formula. Magnitudes below 1e-15 are
                // pushed to 1e-15 with the sign of the original value kept.
                output_jounce[0] = MathHelper.sign(output_jounce[0]) * 1E-15;
            }

            // Check if any negative quartic values are possible in the given time range
            double discriminant = 9.0 * (output_jerk[0] * output_jerk[0]) - 4 * 6.0 * output_jounce[0] * output_acceleration[0];
            // A root inside (0, dT) means the path speed would reverse during the ascent. With a
            // negative discriminant the speed never returns to zero for any t > 0.
            if (discriminant >= 0) {
                double sqrtDiscriminant = Math.sqrt(discriminant);
                double xPos = (-3.0 * output_jerk[0] + sqrtDiscriminant) / (2.0 * output_jounce[0]);
                double xNeg = (-3.0 * output_jerk[0] - sqrtDiscriminant) / (2.0 * output_jounce[0]);

                // If either root lies within the ascent, fall back to the cubic fit
                if ((xPos > 0 && xPos < dT.getTotalSeconds()) || (xNeg > 0 && xNeg < dT.getTotalSeconds())) {
                    // With no handler this throws. With a handler it only warns, and
                    // willCauseSingularity stays true, so the cubic fit below replaces the quartic
                    // terms.
                    if (warningsHandler == null) {
                        throw new IllegalStateException(Localization.getUnableToMeetConditionsWithSetInitialAcceleration());
                    } else {
                        SimpleAscentPropagatorWarnings warnings = new SimpleAscentPropagatorWarnings();
                        warnings.setUnableToMeetConditionsWithSetInitialAcceleration(true);
                        warningsHandler.invoke(this, warnings);
                    }
                } else {
                    willCauseSingularity = false;
                }
            } else {
                // If the discriminant is negative then you will not have any negative acceleration values at any real "t" time
                willCauseSingularity = false;
            }
        }

        // The cubic runs when it is requested and also as the quartic fallback. Either way it
        // overwrites all three quartic outputs.
        if (fitType == SimpleAscentPropagatorAscentType.ELLIPSE_CUBIC || willCauseSingularity) {
            // Calculate the expected terms needed for a cubic equation
            output_acceleration[0] = cubicAcceleration(S, dT.getTotalSeconds(), correctedFinalVelocity);
            // Worked cubic: S = 1000, T = 10, v = 150 gives acceleration 30 and jerk -3. The
            // position at T is 1500 - 500 = 1000 and the speed at T is 300 - 150 = 150.
            output_jerk[0] = cubicJerk(S, dT.getTotalSeconds(), correctedFinalVelocity);
            output_jounce[0] = 0.0;

            // If jerk is 0 then this will cause things to go bad so just set it to non-zero
            if (Math.abs(output_jerk[0]) < 1E-15) {
                // tTemp divides by the jerk, so the jerk gets the same magnitude floor, again
                // keeping its sign.
                output_jerk[0] = MathHelper.sign(output_jerk[0]) * 1E-15;
            }

            // Check if any negative cubic values are possible in the given time range
            double tTemp = -2 * output_acceleration[0] / output_jerk[0];
            // With zero jounce the speed a·t + j·t²/2 returns to zero at t = -2a/j. In the example
            // above that is 20 s, which lies outside the 10 s ascent, so the fallback is not
            // taken.
            if (tTemp > 0 && tTemp < dT.getTotalSeconds()) {
                // Fall back to a constant acceleration covering the arc length, which leaves a velocity discontinuity at burnout
                if (warningsHandler == null) {
                    throw new IllegalStateException(Localization.getVelocityDiscontinuityAtBurnout());
                } else {
                    SimpleAscentPropagatorWarnings warnings = new SimpleAscentPropagatorWarnings();
                    warnings.setVelocityDiscontinuityAtBurnout(true);
                    warningsHandler.invoke(this, warnings);
                }

                // A constant acceleration of 2S/T² covers S in time T but ends at speed 2S/T
                // rather than the requested speed. For example, S = 1000 and T = 10 give 20 and an
                // end speed of 200 instead of 150. The denominator is floored at 1e-15 so a zero
                // duration does not divide by zero.
                output_acceleration[0] = (2.0 * S) / (dT.getTotalSeconds() * dT.getTotalSeconds() > 1E-15 ? (dT.getTotalSeconds() * dT.getTotalSeconds()) : 1E-15);
                output_jerk[0] = 0.0;
            }
        }
    }

    /// <summary>
    /// Returns the value for the semi-latus rectum.
    /// </summary>
    /// <param name="b">Semi-minor axis length.</param>
    /// <param name="a">Semi-major axis length.</param>
    /// <returns>The value of the semi-latus rectum.</returns>
    private static double computeSemilatusRectum(double b, double a) {
        // For example, b = 60 and a = 100 give 36.
        double l = b * b / a;
        return l;
    }

    /// <summary>
    /// Returns the value for eccentricity. 
    /// </summary>
    /// <param name="b">Semi-minor axis length.</param>
    /// <param name="a">Semi-major axis length.</param>
    /// <returns>The value for eccentricity.</returns>
    private static double computeEccentricity(double b, double a) {
        // For example, b = 60 and a = 100 give 0.8. b = a gives 0, and b > a gives NaN.
        double d = Math.sqrt(a * a - b * b);
        double e = d / a;
        return e;
    }

    /// <summary>
    /// Returns the distance from the focal point of the conic at the given true anomaly.
    /// </summary>
    /// <param name="l">Semi-latus rectum.</param>
    /// <param name="e">Eccentricity.</param>
    /// <param name="theta">Elliptical arc angle.</param>
    /// <returns>The value of <em>r</em> at the angle <em>theta</em>.</returns>
    private static double computeRadius(double l, double e, double theta) {
        // For e < 1 the denominator is at least 1 - e, so the floor matters only as e approaches
        // 1.
        double denom = 1 + e * Math.cos(theta);
        if (Math.abs(denom) > 1E-15) {
            return l / denom;
        } else {
            return l / 1E-15;
        }
    }

    /// <summary>
    /// Returns the x, y position of the vehicle along the conic using rectangular coordinates.
    /// </summary>
    /// <param name="b">Semi-minor axis length.</param>
    /// <param name="a">Semi-major axis length.</param>
    /// <param name="l">Semi-latus rectum.</param>
    /// <param name="e">Eccentricity.</param>
    /// <param name="theta">Elliptical arc angle.</param>
    /// <param name="isHorizontalEllipse"><b>true</b> if flipped "horizontal" ellipse, <b>false</b> if normal "vertical" ellipse.</param>
    /// <returns>The position of the <em>x, y</em> components for vehicle along the conic at the angle <em>theta</em>, clamped to be non-negative.</returns>
    @Nonnull
    private static Rectangular toRectangular(double b, double a, double l, double e, double theta, boolean isHorizontalEllipse) {
        // Worked case a = 100, b = 60 gives l = 36, e = 0.8 and periapsis 20. The horizontal
        // ellipse maps θ = 0 to (0, 0) and θ = thetaMax to (100, 60), i.e. downrange a and height
        // b. The vertical ellipse maps θ = thetaMax to (0, 0) and θ = 0 to (60, 100), i.e.
        // downrange b and height a.
        double r = computeRadius(l, e, theta);
        double x = r * Math.sin(theta);
        double y = r * Math.cos(theta);

        // Distance from the focus to the periapsis
        double periapsis = l / (1 + e);
        double Equator_x, Equator_y;
        if (isHorizontalEllipse) {
            // Horizontal base
            Equator_x = periapsis - y;
            Equator_y = x;
        } else {
            // Vertical base
            double y_offset = a - periapsis;
            Equator_x = b - x;
            Equator_y = y_offset + y;
        }

        // Both coordinates are clamped so the path never goes below or behind the launch point.
        Equator_x = (Equator_x > 0) ? Equator_x : 0;
        Equator_y = (Equator_y > 0) ? Equator_y : 0;
        return new Rectangular(Equator_x, Equator_y);
    }

    /// <summary>
    /// Returns the true anomaly at the end of the arc for the given ellipse.
    /// </summary>
    private static double thetaMax(double b, double a) {
        // thetaMax is the true anomaly at the end of the minor axis, where r = a. For a = 100 and
        // b = 60, φ = atan2(60, 80) ≈ 0.644, so θ ≈ 2.498 and r = 36 / (1 - 0.64) = 100. When b =
        // a the result is π/2.
        double phi = Math.atan2(b, Math.sqrt(a * a - b * b));
        return Math.PI - phi;
    }

    /// <summary>
    /// Returns the derivative of the radius from the focal point with respect to the true anomaly.
    /// </summary>
    /// <param name="l">Semi-latus rectum.</param>
    /// <param name="e">Eccentricity.</param>
    /// <param name="r">radius.</param>
    /// <param name="theta">Elliptical arc angle.</param>
    /// <returns>The derivative of the radius.</returns>
    private static double derivativeOfRadiusWithRespectToTrueAnomaly(double l, double e, double r, double theta) {
        // r=l/(1+e*cos(theta))
        return r * r * e * Math.sin(theta) / l;
    }

    /**
     * ds/dθ = sqrt(r² + (dr/dθ)²). The one-element array serves directly as the derivative vector
     * of the differential equations.
     */
    private static double[] derivativeOfArcLengthWithRespectToTrueAnomaly(double l, double e, double theta) {
        double r = computeRadius(l, e, theta);
        double drdt = derivativeOfRadiusWithRespectToTrueAnomaly(l, e, r, theta);
        double w = Math.sqrt(r * r + drdt * drdt);
        double[] outputArray = new double[1];
        outputArray[0] = w;
        return outputArray;
    }

    /// <summary>
    /// Returns the initial acceleration of a cubic position profile.
    /// </summary>
    /// <param name="S">Path arc length.</param>
    /// <param name="T">Duration of the ascent.</param>
    /// <param name="finalVelocity">Final vehicle velocity.</param>
    /// <returns>The initial acceleration of the cubic profile.</returns>
    private static double cubicAcceleration(double S, double T, double finalVelocity) {
        return 2.0 * (3.0 * S / T - finalVelocity) / T; // New initial acceleration
    }

    /// <summary>
    /// Returns the initial jerk of a cubic position profile.
    /// </summary>
    /// <param name="S">Path arc length.</param>
    /// <param name="t">Duration of the ascent.</param>
    /// <param name="finalVelocity">Final vehicle velocity.</param>
    /// <returns>The initial jerk of the cubic profile.</returns>
    private static double cubicJerk(double S, double t, double finalVelocity) {
        return 6.0 * (finalVelocity - 2.0 * S / t) / (t * t); // Implies initial jerk
    }

    /// <summary>
    /// Returns the initial jerk needed to reach a path arc length of S
    /// </summary>
    /// <param name="S">Path arc length.</param>
    /// <param name="t">Duration of the ascent.</param>
    /// <param name="finalVelocity">Final vehicle velocity.</param>
    /// <param name="initialAcceleration">Initial vehicle acceleration.</param>
    /// <returns>The initial jerk needed to reach a path arc length of S</returns>
    private static double quarticJerk(double S, double t, double finalVelocity, double initialAcceleration) {
        return 6.0 * ((4.0 * S / t - finalVelocity) / t - initialAcceleration) / t;
    }

    /// <summary>
    /// Returns the jounce needed to reach a path arc length of S
    /// </summary>
    /// <param name="S">Path arc length.</param>
    /// <param name="t">Duration of the ascent.</param>
    /// <param name="finalVelocity">Final vehicle velocity.</param>
    /// <param name="initialAcceleration">Initial vehicle acceleration.</param>
    /// <returns>The parametric value <i>jounce</i>.</returns>
    private static double quarticJounce(double S, double t, double finalVelocity, double initialAcceleration) {
        return 12.0 * ((2.0 * finalVelocity - 6.0 * S / t) / t + initialAcceleration) / (t * t);
    }

    /// <summary>
    /// Returns the path velocity achieved by the vehicle.
    /// </summary>
    /// <param name="t">Time since launch.</param>
    /// <param name="nominalAcceleration">Adjusted acceleration.</param>
    /// <param name="correctedJerk">Adjusted jerk.</param>
    /// <param name="correctedJounce">Adjusted jounce.</param>
    /// <returns>The velocity value at time <i>t</i> achieved by the specified polynomial acceleration.</returns>
    private static double velocity(double t, double nominalAcceleration, double correctedJerk, double correctedJounce) {
        // Speed is a·t + j·t²/2 + s·t³/6, which is zero at launch. For example, t = 10, a = 20, j
        // = 3, s = -1.2 give 150.
        return (nominalAcceleration + (correctedJerk + correctedJounce * t / (double) 3) * t / (double) 2) * t;
    }

    /// <summary>
    /// Returns the acceleration of the vehicle at time <em>t</em>.
    /// </summary>
    /// <param name="t">Time since launch.</param>
    /// <param name="nominalAcceleration">Adjusted acceleration.</param>
    /// <param name="correctedJerk">Adjusted jerk.</param>
    /// <param name="correctedJounce">Adjusted jounce.</param>
    /// <returns>The acceleration of the vehicle at time <em>t</em> according to its jerk.</returns>
    private static double acceleration(double t, double nominalAcceleration, double correctedJerk, double correctedJounce) {
        // Acceleration is a + j·t + s·t²/2, the derivative of velocity.
        return (nominalAcceleration + ((correctedJerk + (correctedJounce * t / (double) 2)) * t));
    }

    /// <summary>
    /// Returns the jerk of the vehicle at time <em>t</em>.
    /// </summary>
    /// <param name="t">Time since launch.</param>
    /// <param name="correctedJerk">Adjusted jerk.</param>
    /// <param name="correctedJounce">Adjusted jounce.</param>
    /// <returns>The jerk of the vehicle at time <em>t</em> according to its jounce.</returns>
    private static double jerk(double t, double correctedJerk, double correctedJounce) {
        return (correctedJerk + ((correctedJounce * t)));
    }

    /// <summary>
    /// Returns the position and, depending on the order, the velocity, acceleration and jerk
    /// based on the given ascent parameters.
    /// </summary>
    /// <param name="t">Time since launch.</param>
    /// <param name="theta">Elliptical arc angle.</param>
    /// <param name="x">Rectangular "x" coordinate along the surface.</param>
    /// <param name="y">Rectangular "y" coordinate above the launch radius.</param>
    /// <param name="a">Semi-major axis length of the central body.</param>
    /// <param name="b">Launch radius offset from the semi-major axis length.</param>
    /// <param name="EarthCenterUnit">Unit vector from the center of the central body to the launch position.</param>
    /// <param name="TxUnit">In-plane unit vector perpendicular to <em>EarthCenterUnit</em> in the direction of travel.</param>
    /// <param name="ZuVector">Unit normal of the launch plane.</param>
    /// <param name="l">Semi-latus rectum.</param>
    /// <param name="e">Eccentricity.</param>
    /// <param name="isHorizontalEllipse"><b>true</b> if flipped "horizontal" ellipse, <b>false</b> if normal "vertical" ellipse.</param>
    /// <param name="nominalAcceleration">Adjusted acceleration applied to the vehicle.</param>
    /// <param name="correctedJerk">Adjusted jerk applied to the vehicle.</param>
    /// <param name="correctedJounce">Adjusted jounce applied to the vehicle.</param>
    /// <param name="collectionOrder">Highest order of the motion to compute.</param>
    /// <returns>The motion containing position and up to <em>collectionOrder</em> derivatives.</returns>
    @Nonnull
    private static Motion1<Cartesian> motionVector(
            double t, double theta, double x, double y,
            double a, double b, @Nonnull UnitCartesian EarthCenterUnit, @Nonnull UnitCartesian TxUnit, @Nonnull UnitCartesian ZuVector,
            double l, double e, boolean isHorizontalEllipse,
            double nominalAcceleration, double correctedJerk, double correctedJounce,
            int collectionOrder) {
        // With b = R - a, rho is R + y: the launch radius plus the height gained.
        double rho = a + b + y;

        // The downrange distance becomes a central angle over the semi-major axis. For example,
        // 63.78 with a = 6378 gives 0.01 rad.
        double PhiC = x / a;
        double cos_phi = Math.cos(PhiC);
        double sin_phi = Math.sin(PhiC);

        // The launch radial is rotated toward TxUnit in the plane whose normal is ZuVector.
        Cartesian unit_vector_0 = Cartesian.add(UnitCartesian.multiply(cos_phi, EarthCenterUnit), UnitCartesian.multiply(sin_phi, TxUnit));
        Cartesian actual_position_rho = Cartesian.multiply(rho, unit_vector_0);

        // If only position then return here
        if (collectionOrder > 0) {
            // Unit vector along the track in the launch plane
            Cartesian unit_vector_0_velocity = Cartesian.toCartesian(ZuVector.cross(actual_position_rho).normalize());

            // First order
            double sin_theta = Math.sin(theta);
            // ZuVector × position gives the along-track direction. The speed is split with the
            // conic's flight path angle tangent, and the split axes depend on the ellipse type
            // because toRectangular swaps them.
            double cos_theta = Math.cos(theta);
            double speed = velocity(t, nominalAcceleration, correctedJerk, correctedJounce);
            double denom = 1.0 + e * cos_theta;
            double tanGamma = e * sin_theta / denom;
            double secGammaSquared = tanGamma * tanGamma + 1.0;
            double secGamma = Math.sqrt(secGammaSquared);
            double scaledSpeed = speed / secGamma;
            double horizontalSpeed;
            double radialSpeed;
            if (isHorizontalEllipse) {
                horizontalSpeed = scaledSpeed * (sin_theta - tanGamma * cos_theta);
                radialSpeed = scaledSpeed * (cos_theta + tanGamma * sin_theta);
            } else {
                horizontalSpeed = scaledSpeed * (cos_theta + tanGamma * sin_theta);
                radialSpeed = scaledSpeed * (-sin_theta + tanGamma * cos_theta);
            }
            // The angular rate divides by a, which keeps it consistent with PhiC = x/a.
            double phi_dot = horizontalSpeed / a;
            Cartesian actual_velocity_rho = Cartesian.add(Cartesian.multiply(radialSpeed, unit_vector_0),
                    Cartesian.multiply(rho * phi_dot, unit_vector_0_velocity));

            // Second order if needed
            if (collectionOrder > 1) {
                double normalTerm = speed * speed / (secGammaSquared * l);
                double tangentialTerm = acceleration(t, nominalAcceleration, correctedJerk, correctedJounce) / secGamma;
                double scaledNormalTerm = normalTerm / secGammaSquared;
                double accelerationComponent1 = tangentialTerm + tanGamma * scaledNormalTerm;
                double accelerationComponent2 = tanGamma * tangentialTerm - scaledNormalTerm;
                double horizontalAcceleration;
                double radialAcceleration;
                if (isHorizontalEllipse) {
                    horizontalAcceleration = accelerationComponent1 * sin_theta - accelerationComponent2 * cos_theta;
                    radialAcceleration = accelerationComponent1 * cos_theta + accelerationComponent2 * sin_theta;
                } else {
                    horizontalAcceleration = accelerationComponent1 * cos_theta + accelerationComponent2 * sin_theta;
                    radialAcceleration = -accelerationComponent1 * sin_theta + accelerationComponent2 * cos_theta;
                }
                double phi_dot_dot = horizontalAcceleration / a;
                double phi_dot_squared = phi_dot * phi_dot;
                // These are polar components: radial r̈ - ρφ̇² and along-track 2ṙφ̇ + ρφ̈.
                Cartesian actual_acceleration_rho = Cartesian.add(Cartesian.multiply(radialAcceleration - rho * phi_dot_squared, unit_vector_0),
                        Cartesian.multiply(2.0 * radialSpeed * phi_dot + rho * phi_dot_dot, unit_vector_0_velocity));

                // Third order if needed
                if (collectionOrder > 2) {
                    // Orders above 3 return the same four entries as order 3.
                    double jerkValue = jerk(t, correctedJerk, correctedJounce);
                    double radius = l / denom;
                    double jerkTerm = jerkValue / secGamma;
                    double speedFactor = scaledSpeed / secGammaSquared / l;
                    double jerkTermA = 3.0 * tangentialTerm * speedFactor;
                    double jerkTermB = 3.0 * scaledNormalTerm * scaledSpeed * tanGamma / radius;
                    double jerkTermC = scaledNormalTerm * speedFactor;
                    double jerkComponent1 = jerkTerm + tanGamma * jerkTermA - tanGamma * jerkTermB + (3.0 * tanGamma * tanGamma - 1.0) * jerkTermC;
                    double jerkComponent2 = tanGamma * jerkTerm - jerkTermA + jerkTermB - 4.0 * tanGamma * jerkTermC;
                    double horizontalJerk;
                    double radialJerk;
                    if (isHorizontalEllipse) {
                        horizontalJerk = jerkComponent1 * sin_theta - jerkComponent2 * cos_theta;
                        radialJerk = jerkComponent1 * cos_theta + jerkComponent2 * sin_theta;
                    } else {
                        horizontalJerk = jerkComponent1 * cos_theta + jerkComponent2 * sin_theta;
                        radialJerk = -jerkComponent1 * sin_theta + jerkComponent2 * cos_theta;
                    }
                    // These are polar jerk components: radial r⃛ - 3ṙφ̇² - 3ρφ̇φ̈ and along-track
                    // ρφ⃛ + 3ṙφ̈ + 3r̈φ̇ - ρφ̇³.
                    Cartesian actual_jerk_rho = Cartesian.add(Cartesian.multiply(radialJerk - 3.0 * phi_dot * (radialSpeed * phi_dot + rho * phi_dot_dot),
                            unit_vector_0),
                            Cartesian.multiply(rho * (horizontalJerk / a) + 3.0 * radialSpeed * phi_dot_dot + phi_dot * (3.0 * radialAcceleration - rho * phi_dot_squared),
                            unit_vector_0_velocity));

                    // Third order motion
                    return new Motion1<Cartesian>(new Cartesian[]{actual_position_rho, actual_velocity_rho, actual_acceleration_rho, actual_jerk_rho});
                } // Second order motion                
                else {
                    return new Motion1<Cartesian>(new Cartesian[]{actual_position_rho, actual_velocity_rho, actual_acceleration_rho});
                }
            } else {
                return new Motion1<Cartesian>(new Cartesian[]{actual_position_rho, actual_velocity_rho});
            }
        } else {
            return new Motion1<Cartesian>(new Cartesian[]{actual_position_rho});
        }
    }

    /// <summary>
    /// Calculates the ascent arc of a launch from its initial launch state to its final burnout state.
    /// </summary>
    private final DateMotionCollection1<Cartesian> calculateLaunch(
            Ellipsoid shape,
            @Nonnull JulianDate launchEpoch,
            @Nonnull Cartographic launchPosition,
            final double initialAcceleration,
            @Nonnull JulianDate burnoutEpoch,
            @Nonnull Cartographic burnoutPosition,
            double burnoutVelocityMagnitude,
            double burnoutVelocityFlightPathAngle,
            boolean burnoutPastAscendingNode,
            @Nonnull SimpleAscentPropagatorAscentType fittype,
            int order,
            int numberOfPropagationSteps,
            EventHandler<SimpleAscentPropagatorWarnings> warningsHandler) {
        DateMotionCollection1<Cartesian> data;

        // Initial acceleration; replaced by the computed acceleration of the ascent
        double[] nominalAcceleration = {initialAcceleration};

        // Initial jerk of the ascent
        double[] initialJerk = new double[1];

        // Initial jounce of the ascent
        double[] initialJounce = new double[1];

        // Calculate the duration
        Duration dT = JulianDate.subtract(burnoutEpoch, launchEpoch);

        // Radius of the launch position
        double[] output_R = {0.0};
        UnitCartesian EarthCenterUnitVector = shape.cartographicToCartesian(launchPosition).normalize(output_R);
        double R = output_R[0];

        // Radius of the burnout position
        double[] output_r = {0.0};
        UnitCartesian nextEarthCenterUnit = shape.cartographicToCartesian(burnoutPosition).normalize(output_r);
        double r = output_r[0];

        // ZuVector: Unit vector to the direction of launch orbit plane normal
        UnitCartesian ZuVector;

        Cartesian cross = EarthCenterUnitVector.cross(Cartesian.toCartesian(nextEarthCenterUnit));
        double LaunchVectorSinElementAngle = cross.getMagnitude();
        // atan2 of the sine and cosine keeps the angle accurate near 0 and π. The result lies in
        // [0, π].
        double surfaceAngle = Math.atan2(LaunchVectorSinElementAngle, EarthCenterUnitVector.dot(Cartesian.toCartesian(nextEarthCenterUnit)));

        // Nearly parallel or antiparallel radials leave no plane, so a plane normal is chosen from
        // the launch point alone.
        if (LaunchVectorSinElementAngle < 1E-7) {
            if (UnitCartesian.equals(EarthCenterUnitVector, UnitCartesian.getUnitZ())) {
                ZuVector = UnitCartesian.getUnitX();
            } else if (UnitCartesian.equals(EarthCenterUnitVector, UnitCartesian.negate(UnitCartesian.getUnitZ()))) {
                ZuVector = UnitCartesian.negate(UnitCartesian.getUnitX());
            } else {
                // This normal is the local north direction, so TxUnit = north × up points local
                // east. At the poles, X or -X is used instead, and travel then runs along -Y.
                ZuVector = EarthCenterUnitVector.cross(UnitCartesian.getUnitZ().cross(Cartesian.toCartesian(EarthCenterUnitVector))).normalize();
            }
        } else {
            ZuVector = cross.normalize();
        }

        // Flip the plane normal and go the long way around if needed
        if (burnoutPastAscendingNode && ZuVector.getZ() > 0) {
            // Reversing the normal reverses the direction of travel, so the arc becomes the
            // complement. For example, 30° becomes 330°.
            ZuVector = ZuVector.invert();
            surfaceAngle = 2.0 * Math.PI - surfaceAngle;
        }

        // TxUnit is perpendicular to the launch radial and points along the direction of travel.
        UnitCartesian TxUnit = ZuVector.cross(Cartesian.toCartesian(EarthCenterUnitVector)).normalize();

        double a = shape.getSemimajorAxisLength();

        // Surface Path Arc Length
        double S = a * (surfaceAngle);
        // S is measured on a sphere of radius a, while h is the difference of the ellipsoid radii.
        // h is negative when the burnout point is lower than the launch point.
        double h = r - R;

        // Whether a horizontal or a vertical ellipse fits the trajectory
        boolean[] isHorizontalEllipse = new boolean[1];

        double thetaStart;
        double thetaEnd;
        double bMin;
        double aMaj;

        if (burnoutVelocityFlightPathAngle != 0.0) {
            // Special calculations if there is a non-zero final flight angle
            double[] output_bMin = {0.0};
            double[] output_aMaj = {0.0};
            double[] output_eccentricAnomaly = {0.0};
            boolean[] output_isHorizontalEllipse = {false};
            // The burnout radius r is passed as the radius that scales the flight path angle
            // tangent.
            boolean converged = tryToMatchFinalFlightPathAngle(a, r, S, h, burnoutVelocityFlightPathAngle, output_bMin, output_aMaj, output_eccentricAnomaly, output_isHorizontalEllipse);
            isHorizontalEllipse[0] = output_isHorizontalEllipse[0];
            double eccentricAnomaly = output_eccentricAnomaly[0];
            aMaj = output_aMaj[0];
            bMin = output_bMin[0];

            if (converged) {
                // Determine the angle which fits the final flight path angle of the ascent
                double trueAnomaly = OrbitalElements.convertEccentricAnomalyToTrueAnomaly(eccentricAnomaly, computeEccentricity(bMin, aMaj));
                // The converged eccentric anomaly is converted with the eccentricity of the fitted
                // ellipse. The horizontal case ends at that angle, and the vertical case starts
                // there and ends at thetaMax.
                if (isHorizontalEllipse[0]) {
                    thetaStart = 0.0;
                    thetaEnd = trueAnomaly;
                } else {
                    thetaStart = trueAnomaly;
                    thetaEnd = thetaMax(bMin, aMaj);
                }
            } else {
                // No convergence: warn and recompute the solution with a zero final flight path angle
                if (warningsHandler == null) {
                    // With no handler the mismatch throws. With a handler it warns and falls back
                    // to the zero flight path angle ellipse.
                    throw new IllegalStateException(Localization.getFinalFlightPathAngleMismatch());
                } else {
                    SimpleAscentPropagatorWarnings warnings = new SimpleAscentPropagatorWarnings();
                    warnings.setFinalFlightPathAngleMismatch(true);
                    warningsHandler.invoke(this, warnings);
                }

                double[] output_bMin2 = {0.0};
                double[] output_aMaj2 = {0.0};
                boolean[] output_isHorizontalEllipse2 = {false};
                solveWithZeroFinalFlightPathAngle(S, h, output_bMin2, output_aMaj2, output_isHorizontalEllipse2);
                isHorizontalEllipse[0] = output_isHorizontalEllipse2[0];
                aMaj = output_aMaj2[0];
                bMin = output_bMin2[0];
                thetaStart = 0.0;
                thetaEnd = thetaMax(bMin, aMaj);
            }
        } else {
            // Solve for the zero final flight path angle case
            double[] output_bMin2 = {0.0};
            double[] output_aMaj2 = {0.0};
            boolean[] output_isHorizontalEllipse2 = {false};
            solveWithZeroFinalFlightPathAngle(S, h, output_bMin2, output_aMaj2, output_isHorizontalEllipse2);
            isHorizontalEllipse[0] = output_isHorizontalEllipse2[0];
            aMaj = output_aMaj2[0];
            bMin = output_bMin2[0];
            thetaStart = 0.0;
            thetaEnd = thetaMax(bMin, aMaj);
        }

        // Compute other basic ascent parameters
        final double l = computeSemilatusRectum(bMin, aMaj);
        final double e = computeEccentricity(bMin, aMaj);
        // The step count follows the ellipse size. For example, aMaj = 100000 and bMin = 50000
        // give a diagonal of about 111803 and so n = 1118.
        int n = (int) (Math.sqrt(aMaj * aMaj + bMin * bMin) / 100.0);      // One quadrature step per 100 units of ellipse size

        // Number of quadrature steps cannot be less than 1
        if (n < 1) {
            // An ellipse whose diagonal is under 100, such as 60 by 50 (diagonal about 78), gives
            // n = 0 and throws.
            throw new IllegalStateException(Localization.numberOfStepsToSimulateError(Integer.valueOf(n)));
        }

        // Find the arc length using RungeKutta4 as a numerical integrator
        double S2 = integrateArcLengthWithRespectToTheta(l, e, thetaStart, thetaEnd, n);

        // The initial conditions use the ellipse arc length S2, not the surface arc S, and use r -
        // a rather than r - R.
        double h2 = r - a;

        // Calculate the acceleration of the launch
        double[] output_nominalAcceleration = {0.0};
        double[] output_initialJerk = {0.0};
        double[] output_initialJounce = {0.0};
        // nominalAcceleration[0] still holds the requested initial acceleration at this point. It
        // is replaced by the fitted value just below.
        computeInitialConditions(warningsHandler, fittype, a, dT, nominalAcceleration[0], S2, h2, burnoutVelocityMagnitude, output_nominalAcceleration, output_initialJerk, output_initialJounce);
        initialJounce[0] = output_initialJounce[0];
        initialJerk[0] = output_initialJerk[0];
        nominalAcceleration[0] = output_nominalAcceleration[0];

        // Create a differential equation for the true anomaly along the resulting ascent
        int[] degreesOfFreedom = {1};
        // The closure reads these through effectively final values and single-element arrays. All
        // of them are fixed before the first integration step.
        OrdinaryDifferentialEquationSystem system = new OrdinaryDifferentialEquationSystem(
                new OrdinaryDifferentialEquationFunction() {
                    public double[] invoke(double x, double[] y) {
                        double[] yPrime = new double[1];
                        double thetha = y[0];
                        // dθ/dt is the path speed divided by ds/dθ, so the vehicle moves along the
                        // ellipse at the polynomial speed profile. velocity(0, ...) is zero, so θ
                        // does not change at the first instant.
                        double w = SimpleAscentPropagator.velocity(x, nominalAcceleration[0], initialJerk[0], initialJounce[0])
                                / SimpleAscentPropagator.derivativeOfArcLengthWithRespectToTrueAnomaly(l, e, thetha)[0];
                        // The horizontal ellipse is flown from a true anomaly of 0 upward and the
                        // vertical one from thetaEnd downward, so the rate is negated for the
                        // vertical case. Both directions start at the launch point, which
                        // toRectangular maps to (0, 0), and move toward burnout.
                        yPrime[0] = (!isHorizontalEllipse[0]) ? -w : w;
                        return yPrime;
                    }
                },
                degreesOfFreedom);

        // Set up integrator
        DependentVariableDifferentialEquation dependentVariableEquation = new DependentVariableDifferentialEquation(system);
        RungeKutta4Integrator thetaIntegrator = new RungeKutta4Integrator(dependentVariableEquation);
        // For example, 101 points over 500 s give 5 s steps. With a single point, the division by
        // zero here yields a step that is never used, because only the launch state is produced.
        double stepSeconds = dT.getTotalSeconds() / (numberOfPropagationSteps - 1);

        data = new DateMotionCollection1<Cartesian>();
        for (int i = 0; i < numberOfPropagationSteps; i++) {
            // Determine the position of the vehicle at the current point in its arc
            double t;
            double theta;
            if (i == 0) {
                t = 0;
                double[] finalConditions = new double[1];
                // The launch state is θ = 0 on a horizontal ellipse and θ = thetaEnd on a vertical
                // one. Both map to (0, 0) in toRectangular.
                theta = isHorizontalEllipse[0] ? (0) : thetaEnd;
                finalConditions[0] = theta;
                thetaIntegrator.initialize(t, finalConditions);
            } else {
                thetaIntegrator.integrate(stepSeconds);
                theta = thetaIntegrator.getFinalDependentVariableValues()[0];
                // Time comes from the index rather than from a running sum of steps, while the
                // integrator continues from its previous state. The last sample falls at t = dT,
                // the burnout epoch.
                t = i * stepSeconds;
            }

            JulianDate date = launchEpoch.add(new Duration(0, t));

            double x;
            double y;
            {
                Rectangular r1 = toRectangular(bMin, aMaj, l, e, theta, isHorizontalEllipse[0]);
                x = r1.getX();
                y = r1.getY();
            }

            // Create a new data point
            data.add(date, motionVector(t, theta, x, y, a, R - a, EarthCenterUnitVector, TxUnit, ZuVector, l, e, isHorizontalEllipse[0], nominalAcceleration[0], initialJerk[0], initialJounce[0], order));
        }
        return data;
    }

    /**
     * Constraint function solved for the final flight path angle on a vertical ellipse.
     */
    private static class EbVertFunction extends SolvableMultivariableFunction {
		private double m_x;
        private double m_xSquared;
        private double m_y;
        private double m_ySquared;
        private double m_tangentGamma;

        public EbVertFunction(double x_, double y_, double tangentGamma) {
            m_x = x_;
            m_xSquared = m_x * m_x;

            m_y = y_;
            m_ySquared = m_y * m_y;

            m_tangentGamma = tangentGamma;
        }

        /**
         * The mapping is registered so later references to this function resolve to the copy.
         */
        public Object clone(CopyContext context) {
            EbVertFunction result = new EbVertFunction(m_x, m_y, m_tangentGamma);
            context.addObjectMapping(this, result);
            return result;
        }

        /**
         * Instances hold only values set in the constructor, and evaluation writes no state.
         */
        public boolean getIsThreadSafe() {
            return true;
        }

        /// <inheritdoc/>
        @Nonnull
        public SolvableMultivariableFunctionResults evaluate(
                @Nonnull double[] function_variables,
                ITrackCalculationProgress progressMonitor) {

            // Compute simplifications such as trig function results
            double sinU = Math.sin(function_variables[0]);
            double sinSqrdU = sinU * sinU;
            double cosSqrdU = 1 - sinSqrdU;
            // The cosine is taken as the non-negative root, so only angles with |u| ≤ π/2 are
            // represented.
            double cosU = Math.sqrt(cosSqrdU);
            double e = 1 - sinU;

            // Compute useful parts of the equations needed later
            double u_genericValue = m_ySquared * e * e - m_xSquared * cosSqrdU;
            // A negative radicand here gives a NaN residual.
            double u_genericValue_reverseGeneric = Math.sqrt(u_genericValue);
            double u_genericValue_reverseGenericPlusB = (u_genericValue_reverseGeneric - m_y * e * cosU);

            // Avoid divide by zero errors
            if (Math.abs(u_genericValue_reverseGenericPlusB) < 1.0E-15) {
                // The floor is positive 1e-15, so the sign of a tiny denominator is not kept.
                u_genericValue_reverseGenericPlusB = 1.0E-15;
            }

            // Compute the function using the components calculated above
            double f2 = m_tangentGamma + u_genericValue_reverseGeneric * sinU / (m_x * cosU) + (m_x * cosU * sinU - sinSqrdU * u_genericValue_reverseGeneric * m_tangentGamma) / u_genericValue_reverseGenericPlusB;
            SolvableMultivariableFunctionResults result = new SolvableMultivariableFunctionResults(new double[]{function_variables[0]}, new double[]{f2});
            return result;
        }

        @Nonnull
        public SolvableMultivariableFunctionDerivativeResults evaluateDerivative(@Nonnull double[] variables, boolean flag, ITrackCalculationProgress progress) {
            // Compute simplifications such as trig function results
            double sinU = Math.sin(variables[0]);
            double sinSqrdU = sinU * sinU;
            double cosSqrdU = 1 - sinSqrdU;
            double cosU = Math.sqrt(cosSqrdU);
            double e = 1 - sinU;

            // Compute useful parts of the equations needed later
            double U = m_ySquared * e * e - m_xSquared * cosSqrdU;
            double rootU = Math.sqrt(U);
            double M1 = ((-m_ySquared * e * cosU + m_xSquared * cosU * sinU) / rootU);
            double I = (U - 2 * rootU * m_y * cosU * e + m_ySquared * cosSqrdU * e * e);

            // Avoid divide by zero errors
            double dfdu_denom;
            if (Math.abs(I) < 1.0E-15) {
                dfdu_denom = 1.0E-15;
            } else {
                dfdu_denom = (I);
            }

            double f2Prime = (cosU * (M1 * sinU + rootU * cosU) + rootU * sinSqrdU) / (m_x * cosSqrdU)
                    + ((rootU - m_y * e * cosU) * (m_x * cosSqrdU - m_x * sinSqrdU - M1 * sinSqrdU * m_tangentGamma - 2 * rootU * sinU * cosU * m_tangentGamma)
                    - (m_x * cosU * sinU - rootU * sinSqrdU * m_tangentGamma) * (M1 + m_y * sinU * e + m_y * cosSqrdU)) / dfdu_denom;
            SolvableMultivariableFunctionDerivativeResults result = new SolvableMultivariableFunctionDerivativeResults(variables, new double[][]{{f2Prime}});
            return result;
        }

        /**
         * Newton-Raphson needs both the value and the derivative from this call.
         */
        public SolvableMultivariableFunctionEvaluationAndDerivativeResults evaluate(double[] variables, int order, boolean flag, ITrackCalculationProgress progress) {
            return new SolvableMultivariableFunctionEvaluationAndDerivativeResults(evaluate(variables, progress), evaluateDerivative(variables, flag, progress));
        }
    }

    /**
     * Constraint function solved for the final flight path angle on a horizontal ellipse.
     */
    private static class EbHorFunction extends SolvableMultivariableFunction {
        private double m_x;
        private double m_xSquared;
        private double m_y;
        private double m_ySquared;
        private double m_tangentGamma;

        public EbHorFunction(double x_, double y_, double tangentGamma) {
            m_x = x_;
            m_xSquared = m_x * m_x;

            m_y = y_;
            m_ySquared = m_y * m_y;

            m_tangentGamma = tangentGamma;
        }

        public Object clone(CopyContext context) {
            EbHorFunction result = new EbHorFunction(m_x, m_y, m_tangentGamma);
            context.addObjectMapping(this, result);
            return result;
        }

        public boolean getIsThreadSafe() {
            return true;
        }

        /// <inheritdoc/>
        @Nonnull
        public SolvableMultivariableFunctionResults evaluate(
                @Nonnull double[] variables,
                ITrackCalculationProgress progress) {
            // Compute simplifications such as trig function results
            double sin_x = Math.sin(variables[0]);
            double sin_x_squared = sin_x * sin_x;
            // The cosine is the non-negative root, which assumes |x| ≤ π/2.
            double cos_x = Math.sqrt(1 - sin_x_squared);

            // Compute useful parts of the equations needed later
            double tcosx_genericValue = m_xSquared * sin_x_squared - m_ySquared * (1 - cos_x) * (1 - cos_x);
            // A negative radicand gives a NaN residual.
            double tcosx_genericValue_reverseGeneric = Math.sqrt(tcosx_genericValue);
            double tcosx_genericValue_reverseGenericPlusB = (tcosx_genericValue_reverseGeneric - m_x * sin_x * cos_x);

            // Avoid divide by zero errors
            if (Math.abs(tcosx_genericValue_reverseGenericPlusB) < 1.0E-15) {
                tcosx_genericValue_reverseGenericPlusB = 1.0E-15;
            }

            // Compute the function using the components calculated above
            double f1 = 1 + (m_y * (1 - cos_x) * sin_x * m_tangentGamma - sin_x_squared * tcosx_genericValue_reverseGeneric) / tcosx_genericValue_reverseGenericPlusB + sin_x * m_tangentGamma * tcosx_genericValue_reverseGeneric / (m_y * (1 - cos_x));
            SolvableMultivariableFunctionResults result = new SolvableMultivariableFunctionResults(new double[]{variables[0]}, new double[]{f1});
            return result;
        }

        @Nonnull
        public SolvableMultivariableFunctionDerivativeResults evaluateDerivative(@Nonnull double[] variables, boolean flag, ITrackCalculationProgress progress) {
            // Compute simplifications such as trig function results
            double sin_x = Math.sin(variables[0]);
            double sin_x_squared = sin_x * sin_x;
            double cos_x_squared = 1 - sin_x_squared;
            double cos_x = Math.sqrt(cos_x_squared);

            // Compute useful parts of the equations needed later
            double J = m_xSquared * sin_x_squared - m_ySquared * (1 - cos_x) * (1 - cos_x);
            double rootJ = Math.sqrt(J);
            double M2 = (m_xSquared * sin_x * cos_x - m_ySquared * (1 - cos_x) * sin_x) / rootJ;
            double I = (J - 2 * rootJ * m_x * sin_x * cos_x + m_xSquared * sin_x_squared * cos_x_squared);

            // Avoid divide by zero errors
            double dfdx_denom;
            if (Math.abs(I) < 1.0E-15) {
                dfdx_denom = 1.0E-15;
            } else {
                dfdx_denom = (I);
            }

            double f1Prime = ((rootJ - m_x * sin_x * cos_x) * (m_y * sin_x_squared * m_tangentGamma + m_y * cos_x * (1 - cos_x) * m_tangentGamma - 2 * rootJ * sin_x * cos_x - sin_x_squared * M2)
                    - (m_y * (1 - cos_x) * sin_x * m_tangentGamma - sin_x_squared * rootJ) * (M2 - m_x * cos_x_squared + m_x * sin_x_squared)) / dfdx_denom
                    + ((1 - cos_x) * m_tangentGamma * (M2 * sin_x + rootJ * cos_x) - sin_x_squared * rootJ * m_tangentGamma) / (m_y * (1 - cos_x) * (1 - cos_x));
            SolvableMultivariableFunctionDerivativeResults result = new SolvableMultivariableFunctionDerivativeResults(variables, new double[][]{{f1Prime}});
            return result;
        }

        @Nonnull
        public SolvableMultivariableFunctionEvaluationAndDerivativeResults evaluate(@Nonnull double[] variables, int order, boolean flag, ITrackCalculationProgress progress) {
            return new SolvableMultivariableFunctionEvaluationAndDerivativeResults(evaluate(variables, progress), evaluateDerivative(variables, flag, progress));
        }
    }

    /// <summary>
    /// Returns the arc length of the conic between the two true anomalies.
    /// </summary>
    private final double integrateArcLengthWithRespectToTheta(
            final double l, final double e,
            final double thetaStart, final double thetaEnd, double samplePointsCount) {
        // Create a differential equation for the arc length with respect to the true anomaly
        int[] degreesOfFreedom = {1};
        OrdinaryDifferentialEquationSystem timeSystem = new OrdinaryDifferentialEquationSystem(
                new OrdinaryDifferentialEquationFunction() {
                    public double[] invoke(double x, double[] y) {
                        double[] yPrime = SimpleAscentPropagator.derivativeOfArcLengthWithRespectToTrueAnomaly(l, e, x);
                        return yPrime;
                    }
                },
                degreesOfFreedom);

        // Set up integrator
        DependentVariableDifferentialEquation timeDependentVariableEquation = new DependentVariableDifferentialEquation(timeSystem);
        RungeKutta4Integrator timeThetaIntegrator = new RungeKutta4Integrator(timeDependentVariableEquation);
        timeThetaIntegrator.initialize(thetaStart, new double[]{0});

        // Sum the arc length over each step
        double[] timeFinalConditions = {0.0};
        double deltaX = (thetaEnd - thetaStart) / samplePointsCount;
        for (int i = 0; i < samplePointsCount; i++) {
            // Each piece restarts from zero and takes one RK4 step, and the pieces are summed. For
            // example, 0 to 2.498 in 1118 pieces uses Δθ ≈ 0.00223.
            timeThetaIntegrator.initialize(thetaStart + i * deltaX, new double[]{0});
            timeThetaIntegrator.integrate(deltaX);
            timeFinalConditions[0] += timeThetaIntegrator.getFinalDependentVariableValues()[0];
        }

        // The absolute value makes the length independent of which limit is larger.
        return Math.abs(timeFinalConditions[0]);
    }
}
