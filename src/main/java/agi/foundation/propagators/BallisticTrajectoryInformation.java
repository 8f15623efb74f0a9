package agi.foundation.propagators;

import agi.foundation.Motion1;
import agi.foundation.celestial.CentralBody;
import agi.foundation.compatibility.annotations.Internal;
import agi.foundation.coordinates.Cartesian;
import agi.foundation.coordinates.Cartographic;
import agi.foundation.coordinates.KinematicTransformation;
import agi.foundation.coordinates.ModifiedKeplerianElements;
import agi.foundation.coordinates.UnitQuaternion;
import agi.foundation.geometry.GeometryTransformer;
import agi.foundation.geometry.ReferenceFrameEvaluator;
import agi.foundation.time.Duration;
import agi.foundation.time.JulianDate;

import javax.annotation.Nonnull;

/**
 * Contains information about a ballistic trajectory.
 */
public class BallisticTrajectoryInformation
{
    /**
     * This constructor is reached only through this() from the public constructor.
     */
    private BallisticTrajectoryInformation()
    {

    }

    /**
     * Initializes a new instance of the {@link agi.foundation.propagators.BallisticTrajectoryInformation} class.
     * @param initialTime The initial time of the trajectory's flight duration.
     * @param finalTime The final time of the trajectory's flight duration.
     * @param initialConditionsInertial The initial conditions of the trajectory in Inertial coordinates.
     * @param finalConditionsInertial The final conditions of the trajectory in Inertial coordinates.
     * @param centralBody The {@link agi.foundation.celestial.CentralBody} to propagate around.
     * @param gm The positive scalar constant in m^3/s^2, that is the gravitational constant multiplied by the center body mass.
     */
    @Deprecated
    @Internal
    public BallisticTrajectoryInformation(@Nonnull JulianDate initialTime, @Nonnull JulianDate finalTime, @Nonnull Motion1<Cartesian> initialConditionsInertial, @Nonnull Motion1<Cartesian> finalConditionsInertial, CentralBody centralBody, double gm)
    {
        this();
        // centralBody must not be null, because its frames and shape are dereferenced below.
        m_centralBody = centralBody;
        m_gm = gm;

        m_initialTime = initialTime;
        m_finalTime = finalTime;
        // The duration is final minus initial, so it is negative if finalTime precedes
        // initialTime.
        m_flightDuration = JulianDate.subtract(m_finalTime, m_initialTime);

        m_initialConditionsInertial = initialConditionsInertial;
        // Convert initial conditions to Fixed frame
        ReferenceFrameEvaluator referenceFrameEvaluator = GeometryTransformer.getReferenceFrameTransformation(m_centralBody.getInertialFrame(), m_centralBody.getFixedFrame());
        // Order 2 carries the inertial-to-fixed transformation through acceleration.
        KinematicTransformation heavenToEarth = referenceFrameEvaluator.evaluate(this.m_initialTime, 2);
        // The initial conditions are transformed at the same order as the input motion.
        m_initialConditionsFixed = heavenToEarth.transform(this.m_initialConditionsInertial);
        //Compute and store useful cached data
        Cartographic initialCartographic = m_centralBody.getShape().cartesianToCartographic(m_initialConditionsFixed.getValue());
        m_initialPositionCartographic = initialCartographic;
        // This is the speed in the rotating fixed frame, not in the inertial frame.
        m_deltaVFixed = m_initialConditionsFixed.getFirstDerivative().getMagnitude();
        UnitQuaternion localQuaternion = m_centralBody.getShape().upEastNorthTransformation(m_initialConditionsFixed.getValue());
        // This rotates the fixed-frame velocity into local up/east/north axes, with X up, Y east
        // and Z north, as the two lines below read them.
        Cartesian localVelocity = m_initialConditionsFixed.getFirstDerivative().rotate(localQuaternion);
        // Azimuth is measured from north toward east, in the range (-pi, pi].
        m_azimuth = Math.atan2(localVelocity.getY(), localVelocity.getZ());
        // Elevation is the angle of the local velocity above the horizon, in [-pi/2, pi/2]. A zero
        // fixed-frame velocity gives 0/0, so the result is NaN.
        m_elevation = Math.asin(localVelocity.getX() / localVelocity.getMagnitude());

        // Convert final conditions to Fixed frame
        KinematicTransformation finalFixedTransformation = referenceFrameEvaluator.evaluate(this.m_finalTime, 2);
        m_finalConditionsInertial = finalConditionsInertial;
        // Only position and velocity are transformed for the final conditions (order 1).
        m_finalConditionsFixed = finalFixedTransformation.transform(this.m_finalConditionsInertial, 1);
        //Compute and store useful cached data
        m_finalPositionCartographic = m_centralBody.getShape().cartesianToCartographic(m_finalConditionsFixed.getValue());

        //Find Apogee Altitude
        ModifiedKeplerianElements orbitalElements = new ModifiedKeplerianElements(m_initialConditionsInertial, m_gm);
        // The initial inertial elements are kept, with the true anomaly set to pi, which places
        // the state at apoapsis.
        ModifiedKeplerianElements apogeeOrbitalElements = new ModifiedKeplerianElements(orbitalElements.getRadiusOfPeriapsis(), orbitalElements.getInverseSemimajorAxis(), orbitalElements.getInclination(), orbitalElements.getArgumentOfPeriapsis(), orbitalElements.getRightAscensionOfAscendingNode(), Math.PI, orbitalElements.getGravitationalParameter());
        Motion1<Cartesian> apogeeConditions = apogeeOrbitalElements.toCartesian();
        // The fixed frame is evaluated at the midpoint of the flight. For example, a 600 s flight
        // uses the frame at initialTime + 300 s. Only position is transformed.
        Cartesian apogeeFixed = referenceFrameEvaluator.evaluate(m_initialTime.addSeconds(m_flightDuration.getTotalSeconds() / 2.0), 2).transform(apogeeConditions.getValue());
        // The altitude is the height above the central body's shape.
        m_apogeeAltitude = m_centralBody.getShape().cartesianToCartographic(apogeeFixed).getHeight();
    }

    /**
     * Returns the initial time for propagation of the ballistic trajectory.
     * @return Initial time {@link agi.foundation.time.JulianDate}.
     */
    @Nonnull
    public final JulianDate getInitialTime()
    {
        return m_initialTime;
    }

    /**
     * Returns the final time for propagation of the ballistic trajectory.
     * @return Final Time {@link agi.foundation.time.JulianDate}.
     */
    @Nonnull
    public final JulianDate getFinalTime()
    {
        return m_finalTime;
    }

    /**
     * Returns the time of flight.
     * @return {@link agi.foundation.time.Duration}. The elapsed time between initial time and final time.
     */
    @Nonnull
    public final Duration getFlightDuration()
    {
        return m_flightDuration;
    }

    /**
     * Returns the initial space craft position in {@link agi.foundation.coordinates.Cartographic} coordinates.
     */
    @Nonnull
    public final Cartographic getInitialPosition()
    {
        return m_initialPositionCartographic;
    }

    /**
     * Returns the initial conditions in {@link agi.foundation.coordinates.Cartesian} coordinates
     * in the central body's fixed frame.
     */
    @Nonnull
    public final Motion1<Cartesian> getInitialConditionsFixed()
    {
        return m_initialConditionsFixed;
    }

    /**
     * Returns the initial conditions in {@link agi.foundation.coordinates.Cartesian} coordinates
     * in the central body's inertial frame.
     * @return Initial conditions in Inertial coordinates.
     */
    @Nonnull
    public final Motion1<Cartesian> getInitialConditionsInertial()
    {
        return m_initialConditionsInertial;
    }

    /**
     * Returns the magnitude of the initial velocity in the central body's fixed frame.
     */
    public final double getDeltaV()
    {
        return m_deltaVFixed;
    }

    /**
     * Returns the spacecraft azimuth in radians.
     */
    public final double getAzimuth()
    {
        return m_azimuth;
    }

    /**
     * Returns the spacecraft elevation in radians.
     */
    public final double getElevation()
    {
        return m_elevation;
    }

    /**
     * Returns the spacecraft altitude at apogee.
     */
    public final double getApogeeAltitude()
    {
        return m_apogeeAltitude;
    }

    /**
     * Returns the final space craft position in {@link agi.foundation.coordinates.Cartographic} coordinates.
     */
    @Nonnull
    public final Cartographic getFinalPosition()
    {
        return m_finalPositionCartographic;
    }

    /**
     * Returns the final conditions in {@link agi.foundation.coordinates.Cartesian} coordinates
     * in the central body's fixed frame.
     */
    @Nonnull
    public final Motion1<Cartesian> getFinalConditionsFixed()
    {
        return m_finalConditionsFixed;
    }

    /**
     * Returns the final conditions in {@link agi.foundation.coordinates.Cartesian} coordinates
     * in the central body's inertial frame.
     */
    @Nonnull
    public final Motion1<Cartesian> getFinalConditionsInertial()
    {
        return m_finalConditionsInertial;
    }

    /**
     * Gets the {@link agi.foundation.celestial.CentralBody} that forms the center of the ballistic propagation.
     */
    public final agi.foundation.celestial.CentralBody getCentralBody()
    {
        return m_centralBody;
    }

    /**
     * Gets the gravitational parameter for the propagation, in m^3/s^2:
     * the gravitational constant multiplied by the center body mass.
     */
    public final double getGravitationalParameter()
    {
        return m_gm;
    }

    /**
     * These defaults are placeholders. The public constructor replaces every one of them.
     */
    @Nonnull
    private Cartographic m_initialPositionCartographic = new Cartographic();
    @Nonnull
    private Motion1<Cartesian> m_initialConditionsFixed = new Motion1<Cartesian>();
    @Nonnull
    private Motion1<Cartesian> m_initialConditionsInertial = new Motion1<Cartesian>();
    private double m_deltaVFixed;
    @Nonnull
    private Cartographic m_finalPositionCartographic = new Cartographic();
    @Nonnull
    private Motion1<Cartesian> m_finalConditionsFixed = new Motion1<Cartesian>();
    @Nonnull
    private Motion1<Cartesian> m_finalConditionsInertial = new Motion1<Cartesian>();
    private double m_azimuth;
    private double m_elevation;
    @Nonnull
    private JulianDate m_initialTime = new JulianDate();
    @Nonnull
    private JulianDate m_finalTime = new JulianDate();
    @Nonnull
    private Duration m_flightDuration = new Duration();
    private double m_apogeeAltitude;
    private agi.foundation.celestial.CentralBody m_centralBody;
    private double m_gm;
}
