package agi.foundation.propagators;

import agi.foundation.EvaluatorGroup;
import agi.foundation.Localization;
import agi.foundation.Motion1;
import agi.foundation.MotionEvaluator1;
import agi.foundation.PropertyInvalidException;
import agi.foundation.celestial.CentralBodiesFacet;
import agi.foundation.celestial.CentralBody;
import agi.foundation.compatibility.ArgumentOutOfRangeException;
import agi.foundation.compatibility.DisposeHelper;
import agi.foundation.compatibility.EventHandler;
import agi.foundation.coordinates.Cartesian;
import agi.foundation.coordinates.Cartographic;
import agi.foundation.coordinates.KinematicTransformation;
import agi.foundation.coordinates.ModifiedKeplerianElements;
import agi.foundation.coordinates.OrbitalElements;
import agi.foundation.geometry.GeometryTransformer;
import agi.foundation.geometry.ReferenceFrame;
import agi.foundation.geometry.ReferenceFrameEvaluator;
import agi.foundation.infrastructure.CopyContext;
import agi.foundation.infrastructure.DefinitionalObject;
import agi.foundation.infrastructure.DependencyEnumerator;
import agi.foundation.infrastructure.HashCode;
import agi.foundation.time.Duration;
import agi.foundation.time.JulianDate;
import agi.foundation.time.TimeInterval;

import javax.annotation.Nonnull;

/**
 * A propagator that produces ballistic two-body motion from an initial position to a target position
 * on the central body.
 */
public class BallisticPropagator extends CartesianOnePointPropagator
{
  /**
   * This flag is shared by every instance and is neither compared nor hashed, so it does not
   * affect definition equality. When true, each transfer-angle estimate is replaced by pi minus
   * itself.
   */
  private static boolean s_longPath = false; // selects the long-path transfer angle when true

  private CentralBody m_centralBody;
  private double m_gravitationalParameter;
  @Nonnull
  private JulianDate m_initialTime = new JulianDate();
  @Nonnull
  private JulianDate m_finalTime = new JulianDate();
  @Nonnull
  private Cartesian m_initialPositionInertial = new Cartesian();
  @Nonnull
  private Cartesian m_initialVelocityInertial = new Cartesian();

  /**
   * Initializes a new instance of the BallisticPropagator class.
   */
  public BallisticPropagator()
  {
    // The initial time is MinValue and the position is undefined, both treated as unset. A usable
    // instance needs those set plus one configure call.
    this(CentralBodiesFacet.getFromContext().getEarth(), 3.986004415E14, JulianDate.getMinValue(), Cartesian.getUndefined());
  }

  /**
   * Initializes a new instance of the BallisticPropagator class.
   * @param centralBody The CentralBody about which the motion is propagated.
   * @param gravitationalParameter The gravitational parameter for the central body, in units of [length^3/time^2].
   * @param reference The date/time at which the motion starts.
   * @param position The initial position in the inertial reference frame of the central body.
   */
  public BallisticPropagator(CentralBody centralBody, double gravitationalParameter, @Nonnull JulianDate reference, @Nonnull Cartesian position)
  {
    m_centralBody = centralBody;
    // The value is not range-checked here. calculateTrajectoryInformation rejects a non-positive
    // value later.
    m_gravitationalParameter = gravitationalParameter;
    m_initialTime = reference;
    // MinValue marks the final time as unset. createPoint and calculateTrajectoryInformation
    // refuse to run until a configure method or setFinalTime supplies it.
    m_finalTime = JulianDate.getMinValue();
    m_initialPositionInertial = position;
    // The velocity stays undefined until a configure method solves for it or setInitialVelocity is
    // called.
    m_initialVelocityInertial = Cartesian.getUndefined();
  }

  /**
   * Initializes a new instance of the BallisticPropagator class from a copy.
   * @param other The other instance from which to initialize.
   * @param context The CopyContext for copying.
   */
  protected BallisticPropagator(@Nonnull BallisticPropagator other, @Nonnull CopyContext context)
  {
    super(other, context);
    m_initialTime = other.m_initialTime;
    m_finalTime = other.m_finalTime;
    m_initialPositionInertial = other.m_initialPositionInertial;
    m_initialVelocityInertial = other.m_initialVelocityInertial;
    m_gravitationalParameter = other.m_gravitationalParameter;
    // Only the central body goes through the copy context, so a deep copy can refer to a copied
    // body. The other fields are assigned directly.
    m_centralBody = (CentralBody)context.updateReference(other.m_centralBody);
  }

  /**
   * Creates a deep copy of this instance.
   * @param context The CopyContext for copying.
   * @return A new object that is a copy of this instance.
   */
  @Override
  public Object clone(CopyContext context)
  {
    return new BallisticPropagator(this, context);
  }

  @Override
  protected final boolean checkForSameDefinition(CartesianOnePointPropagator obj)
  {
    // Any other propagator type becomes null here, making the comparison false.
    BallisticPropagator other = (obj instanceof BallisticPropagator) ? (BallisticPropagator)obj : null;
    return (
      other != null &&
      areSameDefinition(m_initialTime, other.m_initialTime) &&
      areSameDefinition(m_finalTime, other.m_finalTime) &&
      areSameDefinition(m_initialPositionInertial, other.m_initialPositionInertial) &&
      areSameDefinition(m_initialVelocityInertial, other.m_initialVelocityInertial) &&
      areSameDefinition(m_centralBody, other.m_centralBody) &&
      areSameDefinition(m_gravitationalParameter, other.m_gravitationalParameter) &&
      checkForSameDefinition(other));
  }

  /**
   * Checks for definition equality of derived classes.
   * @param other The other instance from which to check the definition.
   * @return A value indicating whether the other instance is exactly of type BallisticPropagator.
   */
  protected boolean checkForSameDefinition(BallisticPropagator other)
  {
    // Requiring the exact class keeps a subclass instance from matching a base instance.
    return (other != null && other.getClass() == BallisticPropagator.class);
  }

  @Override
  protected int computeCurrentDefinitionHashCode()
  {
    // Every field compared in checkForSameDefinition also feeds this hash, so equal definitions
    // always hash alike.
    return HashCode.combine(new int[]
    {
      529566057/*BallisticPropagator*/,
      super.computeCurrentDefinitionHashCode(),
      DefinitionalObject.getDefinitionHashCode(m_initialTime),
      DefinitionalObject.getDefinitionHashCode(m_finalTime),
      DefinitionalObject.getDefinitionHashCode(m_initialPositionInertial),
      DefinitionalObject.getDefinitionHashCode(m_initialVelocityInertial),
      DefinitionalObject.getDefinitionHashCode(m_centralBody),
      getDefinitionHashCode(m_gravitationalParameter)
    });
  }

  @Override
  public void enumerateDependencies(DependencyEnumerator enumerator)
  {
    super.enumerateDependencies(enumerator);
    // The central body is the only object dependency; the other fields are values.
    enumerator.enumerate(m_centralBody);
  }

  /**
   * Gets the CentralBody about which the motion is propagated.
   */
  public final CentralBody getCentralBody()
  {
    return m_centralBody;
  }

  /**
   * Sets the CentralBody about which the motion is propagated.
   */
  public final void setCentralBody(CentralBody value)
  {
    throwIfFrozen();
    m_centralBody = value;
  }

  /**
   * Gets the gravitational parameter for the central body, in units of [length^3/time^2].
   */
  public final double getGravitationalParameter()
  {
    return m_gravitationalParameter;
  }

  /**
   * Sets the gravitational parameter for the central body, in units of [length^3/time^2].
   */
  public final void setGravitationalParameter(double value)
  {
    // The range check precedes throwIfFrozen, so an invalid value reports the range error even on
    // a frozen instance.
    if (value <= 0d)
    {
      throw new ArgumentOutOfRangeException("value", PropertyInvalidException.PropertyMustBePositive);
    }
    throwIfFrozen();
    m_gravitationalParameter = value;
  }

  /**
   * Gets the date/time at which the motion starts.
   */
  @Nonnull
  public final JulianDate getInitialTime()
  {
    return m_initialTime;
  }

  /**
   * Sets the date/time at which the motion starts.
   */
  public final void setInitialTime(@Nonnull JulianDate value)
  {
    throwIfFrozen();
    m_initialTime = value;
  }

  /**
   * Gets the date/time at which the motion ends.
   */
  @Nonnull
  public final JulianDate getFinalTime()
  {
    return m_finalTime;
  }

  /**
   * Sets the date/time at which the motion ends.
   */
  public final void setFinalTime(@Nonnull JulianDate value)
  {
    throwIfFrozen();
    m_finalTime = value;
  }

  /**
   * Gets the initial position vector in the inertial reference frame of the central body.
   */
  @Nonnull
  public final Cartesian getInitialPosition()
  {
    return m_initialPositionInertial;
  }

  /**
   * Sets the initial position vector in the inertial reference frame of the central body.
   */
  public final void setInitialPosition(@Nonnull Cartesian value)
  {
    throwIfFrozen();
    m_initialPositionInertial = value;
  }

  /**
   * Gets the initial velocity vector in the inertial reference frame of the central body.
   */
  @Nonnull
  public final Cartesian getInitialVelocity()
  {
    return m_initialVelocityInertial;
  }

  /**
   * Sets the initial velocity vector in the inertial reference frame of the central body.
   */
  public final void setInitialVelocity(@Nonnull Cartesian value)
  {
    throwIfFrozen();
    m_initialVelocityInertial = value;
  }

  /**
   * Configures the ballistic motion to originate at the provided {@link Cartographic} <b>initialLLA</b> at <b>InitialTime</b>. This overwrites the propagator's definition of <b>InitialPosition</b>.
   * @param initialLLA The initial position, expressed as a {@link Cartographic} on the shape of the <b>CentralBody</b>.
   * @return The initial position vector in the <b>CentralBody</b>'s inertial reference frame.
   */
  @Nonnull
  public final Cartesian configureInitialPositionFromCartographic(@Nonnull Cartographic initialLLA)
  {
    throwIfFrozen();
    PropertyInvalidException.validateNonNull(getCentralBody(), "CentralBody");

    // The result is a position in the central body's fixed frame, which the called method rotates
    // to inertial.
    Cartesian initialEci = getCentralBody().getShape().cartographicToCartesian(initialLLA);

    return configureInitialPositionFromFixedCartesian(initialEci);
  }

  /**
   * Configures the ballistic motion to originate at the provided {@link Cartesian} <b>initialEci</b> at <b>InitialTime</b>. This overwrites the propagator's definition of <b>InitialPosition</b>.
   * @param initialEci The initial position vector in the <b>CentralBody</b>'s fixed reference frame.
   * @return The initial position vector in the <b>CentralBody</b>'s inertial reference frame.
   */
  @Nonnull
  public final Cartesian configureInitialPositionFromFixedCartesian(@Nonnull Cartesian initialEci)
  {
    throwIfFrozen();
    PropertyInvalidException.validateNonNull(getCentralBody(), "CentralBody");
    // JulianDate.MinValue marks an unset time. The fixed-to-inertial rotation needs a real epoch.
    if (JulianDate.equals(getInitialTime(), JulianDate.getMinValue()))
    {
      throw new PropertyInvalidException("InitialTime", PropertyInvalidException.PropertyMustBeSet);
    }

    // This transformation maps the fixed frame to the inertial frame. Evaluating it at InitialTime
    // captures where the body has rotated at launch.
    ReferenceFrameEvaluator rotation = GeometryTransformer.getReferenceFrameTransformation(getCentralBody().getFixedFrame(), getCentralBody().getInertialFrame());
    try
    {
      KinematicTransformation inertial2Earth = rotation.evaluate(getInitialTime(), 2);
      m_initialPositionInertial = inertial2Earth.transform(initialEci);
    }
    finally
    {
      // The evaluator is disposed even when evaluation throws.
      DisposeHelper.dispose(rotation);
    }

    // Only InitialPosition changes here. InitialVelocity and FinalTime keep values solved for any
    // earlier position until a configure method runs again.
    return m_initialPositionInertial;
  }

  /**
   * Configures the ballistic motion to originate at <b>InitialPosition</b> at <b>InitialTime</b> and follow the minimum-energy two-body trajectory
   * to the provided target position.
   * @param initialLLA The target position, expressed as a {@link Cartographic} on the shape of the <b>CentralBody</b>.
   * @return The calculated solution type of the transfer orbit
   */
  @Nonnull
  public final BallisticPropagatorSolutionType configureForMinimumEnergy(@Nonnull Cartographic initialLLA)
  {
    throwIfFrozen();
    PropertyInvalidException.validateNonNull(getCentralBody(), "CentralBody");

    Cartesian initialEci = getCentralBody().getShape().cartographicToCartesian(initialLLA);

    return configureForMinimumEnergy(initialEci);
  }

  /**
   * Configures the ballistic motion to originate at <b>InitialPosition</b> at <b>InitialTime</b> and follow the minimum-energy two-body trajectory
   * to the provided target position.
   * @param initialECI The target position vector in the <b>CentralBody</b>'s fixed reference frame.
   * @return The calculated solution type of the transfer orbit
   */
  @Nonnull
  public final BallisticPropagatorSolutionType configureForMinimumEnergy(@Nonnull Cartesian initialECI)
  {
    throwIfFrozen();
    PropertyInvalidException.validateNonNull(getCentralBody(), "CentralBody");
    if (JulianDate.equals(getInitialTime(), JulianDate.getMinValue()))
    {
      throw new PropertyInvalidException("InitialTime", PropertyInvalidException.PropertyMustBeSet);
    }
    if (getInitialPosition().getIsUndefined())
    {
      throw new PropertyInvalidException("InitialPosition", PropertyInvalidException.PropertyMustBeSet);
    }

    // Single-element arrays serve as out parameters for the static solvers.
    JulianDate[] finalTime = new JulianDate[1];
    Cartesian[] initialVelocity = new Cartesian[1];

    BallisticPropagatorSolutionType solutionType = pointToPointMinimumEnergy(getInitialTime(), getCentralBody(), getGravitationalParameter(), getInitialPosition(), initialECI, finalTime, initialVelocity);

    // Both outputs are stored even when the solution type reports a failure, so the properties
    // then hold the solver's last estimate. An exception thrown by the solver leaves them
    // unchanged.
    m_initialVelocityInertial = initialVelocity[0];
    m_finalTime = finalTime[0];
    return solutionType;
  }

  /**
   * Configures the ballistic motion to originate at <b>InitialPosition</b> at <b>InitialTime</b> and follow the minimum-eccentricity two-body trajectory
   * to the provided target position.
   * @param initialLLA The target position, expressed as a {@link Cartographic} on the shape of the <b>CentralBody</b>.
   * @return The calculated solution type of the transfer orbit
   */
  @Nonnull
  public final BallisticPropagatorSolutionType configureForMinimumEccentricity(@Nonnull Cartographic initialLLA)
  {
    throwIfFrozen();
    PropertyInvalidException.validateNonNull(getCentralBody(), "CentralBody");

    Cartesian initialEci = getCentralBody().getShape().cartographicToCartesian(initialLLA);

    return configureForMinimumEccentricity(initialEci);
  }

  /**
   * Configures the ballistic motion to originate at <b>InitialPosition</b> at <b>InitialTime</b> and follow the minimum-eccentricity two-body trajectory
   * to the provided target position.
   * @param initialECI The target position vector in the <b>CentralBody</b>'s fixed reference frame.
   * @return The calculated solution type of the transfer orbit
   */
  @Nonnull
  public final BallisticPropagatorSolutionType configureForMinimumEccentricity(@Nonnull Cartesian initialECI)
  {
    throwIfFrozen();
    PropertyInvalidException.validateNonNull(getCentralBody(), "CentralBody");
    if (JulianDate.equals(getInitialTime(), JulianDate.getMinValue()))
    {
      throw new PropertyInvalidException("InitialTime", PropertyInvalidException.PropertyMustBeSet);
    }
    if (getInitialPosition().getIsUndefined())
    {
      throw new PropertyInvalidException("InitialPosition", PropertyInvalidException.PropertyMustBeSet);
    }

    JulianDate[] finalTime = new JulianDate[1];
    Cartesian[] initialVelocity = new Cartesian[1];

    BallisticPropagatorSolutionType solutionType = pointToPointMinimumEccentricity(getInitialTime(), getCentralBody(), getGravitationalParameter(), getInitialPosition(), initialECI, finalTime, initialVelocity);

    m_initialVelocityInertial = initialVelocity[0];
    m_finalTime = finalTime[0];
    return solutionType;
  }

  /**
   * Configures the ballistic motion to originate at <b>InitialPosition</b> at <b>InitialTime</b> and reach the provided target position
   * after the provided flight duration.
   * @param initialLLA The target position, expressed as a {@link Cartographic} on the shape of the <b>CentralBody</b>.
   * @param flightDuration The requested flight duration; must be positive.
   * @return The calculated solution type of the transfer orbit
   */
  @Nonnull
  public final BallisticPropagatorSolutionType configureFromFlightDuration(@Nonnull Cartographic initialLLA, @Nonnull Duration flightDuration)
  {
    throwIfFrozen();
    PropertyInvalidException.validateNonNull(getCentralBody(), "CentralBody");

    Cartesian initialEci = getCentralBody().getShape().cartographicToCartesian(initialLLA);

    return configureFromFlightDuration(initialEci, flightDuration);
  }

  /**
   * Configures the ballistic motion to originate at <b>InitialPosition</b> at <b>InitialTime</b> and reach the provided target position
   * after the provided flight duration.
   * @param initialECI The target position vector in the <b>CentralBody</b>'s fixed reference frame.
   * @param flightDuration The requested flight duration; must be positive.
   * @return The calculated solution type of the transfer orbit
   */
  @Nonnull
  public final BallisticPropagatorSolutionType configureFromFlightDuration(@Nonnull Cartesian initialECI, @Nonnull Duration flightDuration)
  {
    // The duration check precedes throwIfFrozen, so a non-positive duration fails with a range
    // error first.
    if (flightDuration.getTotalSeconds() <= 0)
    {
      throw new ArgumentOutOfRangeException("flightDuration", Localization.getDurationMustBePositive());
    }
    throwIfFrozen();
    PropertyInvalidException.validateNonNull(getCentralBody(), "CentralBody");
    if (JulianDate.equals(getInitialTime(), JulianDate.getMinValue()))
    {
      throw new PropertyInvalidException("InitialTime", PropertyInvalidException.PropertyMustBeSet);
    }
    if (getInitialPosition().getIsUndefined())
    {
      throw new PropertyInvalidException("InitialPosition", PropertyInvalidException.PropertyMustBeSet);
    }

    JulianDate[] finalTime = new JulianDate[1];
    Cartesian[] initialVelocity = new Cartesian[1];

    BallisticPropagatorSolutionType solutionType = pointToPointFlightDuration(getInitialTime(), getCentralBody(), getGravitationalParameter(), getInitialPosition(), initialECI, flightDuration, finalTime, initialVelocity);

    m_initialVelocityInertial = initialVelocity[0];
    m_finalTime = finalTime[0];
    return solutionType;
  }

  /**
   * Configures the ballistic motion to originate at <b>InitialPosition</b> at <b>InitialTime</b> and reach the provided target position
   * on a trajectory with the provided apogee altitude.
   * @param initialECI The target position, expressed as a {@link Cartographic} on the shape of the <b>CentralBody</b>.
   * @param apogeeAltitude The desired apogee altitude above the shape of the <b>CentralBody</b>; must be positive.
   * @return The calculated solution type of the transfer orbit
   */
  @Nonnull
  public final BallisticPropagatorSolutionType configureFromApogeeAltitude(@Nonnull Cartographic initialECI, double apogeeAltitude)
  {
    throwIfFrozen();
    PropertyInvalidException.validateNonNull(getCentralBody(), "CentralBody");

    Cartesian initialEci = getCentralBody().getShape().cartographicToCartesian(initialECI);

    return configureFromApogeeAltitude(initialEci, apogeeAltitude);
  }

  /**
   * Configures the ballistic motion to originate at <b>InitialPosition</b> at <b>InitialTime</b> and reach the provided target position
   * on a trajectory with the provided apogee altitude.
   * @param initialECI The target position vector in the <b>CentralBody</b>'s fixed reference frame.
   * @param apogeeAltitude The desired apogee altitude above the shape of the <b>CentralBody</b>; must be positive.
   * @return The calculated solution type of the transfer orbit
   */
  @Nonnull
  public final BallisticPropagatorSolutionType configureFromApogeeAltitude(@Nonnull Cartesian initialECI, double apogeeAltitude)
  {
    if (apogeeAltitude <= 0)
    {
      throw new ArgumentOutOfRangeException("apogeeAltitude", PropertyInvalidException.PropertyMustBePositive);
    }
    throwIfFrozen();
    PropertyInvalidException.validateNonNull(getCentralBody(), "CentralBody");
    if (JulianDate.equals(getInitialTime(), JulianDate.getMinValue()))
    {
      throw new PropertyInvalidException("InitialTime", PropertyInvalidException.PropertyMustBeSet);
    }
    if (getInitialPosition().getIsUndefined())
    {
      throw new PropertyInvalidException("InitialPosition", PropertyInvalidException.PropertyMustBeSet);
    }

    JulianDate[] finalTime = new JulianDate[1];
    Cartesian[] initialVelocity = new Cartesian[1];

    BallisticPropagatorSolutionType solutionType = pointToPointApogeeAltitude(getInitialTime(), getCentralBody(), getGravitationalParameter(), getInitialPosition(), initialECI, apogeeAltitude, finalTime, initialVelocity);

    m_initialVelocityInertial = initialVelocity[0];
    m_finalTime = finalTime[0];
    return solutionType;
  }

  /**
   * Configures the ballistic motion to originate at <b>InitialPosition</b> at <b>InitialTime</b> and reach the provided target position
   * using the provided delta-v magnitude.
   * @param initialLLA The target position, expressed as a {@link Cartographic} on the shape of the <b>CentralBody</b>.
   * @param deltaV The desired delta-v magnitude relative to the <b>CentralBody</b>'s fixed reference frame; must be positive.
   * @param findLowerApogee <b>true</b> to find the lower-apogee solution.
   * @return The calculated solution type of the transfer orbit
   */
  @Nonnull
  public final BallisticPropagatorSolutionType configureFromDeltaV(@Nonnull Cartographic initialLLA, double deltaV, boolean findLowerApogee)
  {
    throwIfFrozen();
    PropertyInvalidException.validateNonNull(getCentralBody(), "CentralBody");

    Cartesian initialEci = getCentralBody().getShape().cartographicToCartesian(initialLLA);


    return configureFromDeltaV(initialEci, deltaV, findLowerApogee);
  }

  /**
   * Configures the ballistic motion to originate at <b>InitialPosition</b> at <b>InitialTime</b> and reach the provided target position
   * using the provided delta-v magnitude.
   * @param initialECI The target position vector in the <b>CentralBody</b>'s fixed reference frame.
   * @param deltaV The desired delta-v magnitude relative to the <b>CentralBody</b>'s fixed reference frame; must be positive.
   * @param findLowerApogee <b>true</b> to find the lower-apogee solution.
   * @return The calculated solution type of the transfer orbit
   */
  @Nonnull
  public final BallisticPropagatorSolutionType configureFromDeltaV(@Nonnull Cartesian initialECI, double deltaV, boolean findLowerApogee)
  {
    if (deltaV <= 0)
    {
      throw new ArgumentOutOfRangeException("deltaV", PropertyInvalidException.PropertyMustBePositive);
    }
    throwIfFrozen();
    PropertyInvalidException.validateNonNull(getCentralBody(), "CentralBody");
    if (JulianDate.equals(getInitialTime(), JulianDate.getMinValue()))
    {
      throw new PropertyInvalidException("InitialTime", PropertyInvalidException.PropertyMustBeSet);
    }
    if (getInitialPosition().getIsUndefined())
    {
      throw new PropertyInvalidException("InitialPosition", PropertyInvalidException.PropertyMustBeSet);
    }

    JulianDate[] finalTime = new JulianDate[1];
    Cartesian[] initialVelocity = new Cartesian[1];

    BallisticPropagatorSolutionType solutionType = pointToPointDeltaV(getInitialTime(),
      getCentralBody(),
      getGravitationalParameter(),
      getInitialPosition(),
      initialECI,
      deltaV,
      !findLowerApogee, // the private flag takes the larger eccentricity root: the higher apogee
      finalTime,
      initialVelocity);

    m_initialVelocityInertial = initialVelocity[0];
    m_finalTime = finalTime[0];
    return solutionType;
  }

  /**
   * Calculates trajectory information for this ballistic propagator.
   * @return The calculated trajectory information as a BallisticTrajectoryInformation object.
   */
  @Nonnull
  public final BallisticTrajectoryInformation calculateTrajectoryInformation()
  {
    PropertyInvalidException.validateNonNull(getCentralBody(), "CentralBody");
    PropertyInvalidException.validateGreaterThanZero(getGravitationalParameter(), "GravitationalParameter");
    if (JulianDate.equals(getInitialTime(), JulianDate.getMinValue()))
    {
      throw new PropertyInvalidException("InitialTime", PropertyInvalidException.PropertyMustBeSet);
    }
    if (JulianDate.equals(getFinalTime(), JulianDate.getMinValue()))
    {
      throw new PropertyInvalidException("FinalTime", PropertyInvalidException.PropertyMustBeSet);
    }
    if (getInitialPosition().getIsUndefined())
    {
      throw new PropertyInvalidException("InitialPosition", PropertyInvalidException.PropertyMustBeSet);
    }
    if (getInitialVelocity().getIsUndefined())
    {
      throw new PropertyInvalidException("InitialVelocity", PropertyInvalidException.PropertyMustBeSet);
    }
    // The final time may equal the initial time; only an earlier time is rejected.
    if (JulianDate.lessThan(getFinalTime(), getInitialTime()))
    {
      throw new PropertyInvalidException("FinalTime", Localization.getFinalTimeBeforeInitialTime());
    }

    Motion1<Cartesian> initialMotion = new Motion1<Cartesian>(getInitialPosition(), getInitialVelocity());
    Motion1<Cartesian> finalMotion = new Motion1<Cartesian>();

    MotionEvaluator1<Cartesian> evaluator = (MotionEvaluator1<Cartesian>)getEvaluator();
    try
    {
      // The final state comes from a point built by this propagator, so all the checks above apply
      // to it again.
      finalMotion = evaluator.evaluate(getFinalTime(), 2);
    }
    finally
    {
      DisposeHelper.dispose(evaluator);
    }

    return new BallisticTrajectoryInformation(getInitialTime(), getFinalTime(), initialMotion, finalMotion, getCentralBody(), getGravitationalParameter());
  }

  /**
   * Creates a {@link PropagatorPoint} from the configured propagator. The created point uses the propagator's current values,
   * so later modifications of the propagator will not be reflected in it.
   * @return A point propagated over the interval from <b>InitialTime</b> to <b>FinalTime</b>.
   */
  @Override
  public PropagatorPoint createPoint()
  {
    PropertyInvalidException.validateNonNull(getCentralBody(), "CentralBody");
    if (JulianDate.equals(getInitialTime(), JulianDate.getMinValue()))
    {
      throw new PropertyInvalidException("InitialTime", PropertyInvalidException.PropertyMustBeSet);
    }
    if (JulianDate.equals(getFinalTime(), JulianDate.getMinValue()))
    {
      throw new PropertyInvalidException("FinalTime", PropertyInvalidException.PropertyMustBeSet);
    }
    if (getInitialPosition().getIsUndefined())
    {
      throw new PropertyInvalidException("InitialPosition", PropertyInvalidException.PropertyMustBeSet);
    }
    if (getInitialVelocity().getIsUndefined())
    {
      throw new PropertyInvalidException("InitialVelocity", PropertyInvalidException.PropertyMustBeSet);
    }
    if (JulianDate.lessThan(getFinalTime(), getInitialTime()))
    {
      throw new PropertyInvalidException("FinalTime", Localization.getFinalTimeBeforeInitialTime());
    }

    // The point captures the current values, and the two-body motion starts from the initial state
    // in the inertial frame.
    Motion1<Cartesian> motion = new Motion1<Cartesian>(this.getInitialPosition(), this.getInitialVelocity());
    TwoBodyPropagator subPropagator = new TwoBodyPropagator(getInitialTime(), getCentralBody().getInertialFrame(), motion, getGravitationalParameter());
    // The created point is bounded by InitialTime and FinalTime.
    return new BallisticPropagatedPoint(this, subPropagator.createPoint(), new TimeInterval(getInitialTime(), getFinalTime()));
  }

  /**
   * Creates an evaluator of this object at its configured state.
   * @param evaluators The evaluator group from which related evaluators will be used in this evaluation.
   * @return A function for evaluating one or more components of the state of this object.
   */
  @Override
  public MotionEvaluator1<Cartesian> getEvaluator(EvaluatorGroup evaluators)
  {
    return (MotionEvaluator1<Cartesian>)createPoint().getEvaluator(evaluators);
  }

  // The motion is expressed in the central body's inertial frame.
  @Override
  protected ReferenceFrame getMotionReferenceFrame()
  {
    // A null central body throws NullPointerException here.
    return m_centralBody.getInertialFrame();
  }

  //  Finds the two-body trajectory from departure to arrival that has the least energy,
  //  iterating on the flight time because the arrival point moves with the fixed frame.
  @Nonnull
  private static BallisticPropagatorSolutionType pointToPointMinimumEnergy(@Nonnull JulianDate startDate, @Nonnull CentralBody centralBody, double mu,
                                                                           @Nonnull Cartesian departureECI, @Nonnull Cartesian arrivalLLA,
                                                                           @Nonnull JulianDate[] outStopDate, @Nonnull Cartesian[] outTrajectoryNewtonICs)
  {
    // The starting values differ by 1, so the first pass always runs, evaluating the arrival point
    // at the start time itself.
    double flightTime = 0.0d;
    double previousFlightTime = 1.0d;
    int iterations = 0;
    outTrajectoryNewtonICs[0] = Cartesian.getZero();

    // locate Lambert solution
    ReferenceFrameEvaluator earth2Inertial = GeometryTransformer.getReferenceFrameTransformation(centralBody.getFixedFrame(), centralBody.getInertialFrame());
    try
    {
      // The loop stops when two successive flight-time estimates agree within 0.001 s, or after 10
      // passes.
      while (Math.abs(previousFlightTime - flightTime) > 0.001 && iterations < 10)
      {
        previousFlightTime = flightTime;

        //  get the arrival position in the inertial frame at the current estimate of the arrival time
        JulianDate arrivalTime = startDate.addSeconds(flightTime);

        // The arrival point is fixed to the body, so its inertial position depends on the arrival
        // time. Each pass therefore re-evaluates it at the latest flight-time estimate.
        KinematicTransformation finalInertial2FinalFixed = earth2Inertial.evaluate(arrivalTime, 2);

        Cartesian arrivingECI = finalInertial2FinalFixed.transform(arrivalLLA);

        //  get parameters for a Lambert transfer
        LambertOrbitSolver tform = new LambertOrbitSolver(mu);
        LambertResult lx = tform.solveMinimumEnergyTransfer(departureECI, arrivingECI);

        //  set state values to results of the Lambert transformation
        flightTime = lx.getTimeOfFlight().getTotalSeconds();
        // The velocity is overwritten on each pass. The last pass's value is returned even when
        // the method reports convergence failure.
        outTrajectoryNewtonICs[0] = lx.getInitialPositionMotion().getFirstDerivative();
        iterations++;
      }
    }
    finally
    {
      DisposeHelper.dispose(earth2Inertial);
    }

    //  convert to a Julian date
    outStopDate[0] = startDate.addSeconds(flightTime);

    // Reaching 10 passes counts as failure, even if the tenth pass happened to meet the tolerance.
    if (iterations >= 10)
    {
      return BallisticPropagatorSolutionType.CONVERGENCE_FAILED; //  we failed to converge
    }
    return BallisticPropagatorSolutionType.SUCCESSFUL_CALCULATION; //  we converged safely
  }

  //
  //  Finds the two-body trajectory from departure to arrival that has the least eccentricity,
  //  iterating on the flight time because the arrival point moves with the fixed frame.
  @Nonnull
  private static BallisticPropagatorSolutionType pointToPointMinimumEccentricity(@Nonnull JulianDate startDate, @Nonnull CentralBody centralBody, double mu,
                                                                                 @Nonnull Cartesian departureLLA, @Nonnull Cartesian arrivalLLA,
                                                                                 @Nonnull JulianDate[] outStopDate, @Nonnull Cartesian[] outTrajectoryNewtonICs)
  {
    // Here the first pass evaluates the arrival point one second after the start. The loop
    // tolerance is 0.1 s, looser than the minimum-energy search.
    double flightTime = 1.0d;
    double previousFlightTime = 0.0d;
    int iterations = 0;
    outTrajectoryNewtonICs[0] = Cartesian.getZero();

    // locate Lambert solution
    ReferenceFrameEvaluator earth2Inertial = GeometryTransformer.getReferenceFrameTransformation(centralBody.getFixedFrame(), centralBody.getInertialFrame());
    try
    {
      while (Math.abs(flightTime - previousFlightTime) > 0.1d && iterations < 10)
      {
        previousFlightTime = flightTime;

        //  get the arrival position in the inertial frame at the current estimate of the arrival time
        JulianDate arrivalTime = startDate.addSeconds(flightTime);
        KinematicTransformation finalInertial2FinalFixed = earth2Inertial.evaluate(arrivalTime, 2);

        Cartesian arrivingECI = finalInertial2FinalFixed.transform(arrivalLLA);

        //  get parameters for a Lambert transfer
        LambertOrbitSolver tform = new LambertOrbitSolver(mu);
        LambertResult lx = tform.solveMinimumEccentricityTransfer(departureLLA, arrivingECI);

        //  set state values to results of the Lambert transformation
        flightTime = lx.getTimeOfFlight().getTotalSeconds();
        outTrajectoryNewtonICs[0] = lx.getInitialPositionMotion().getFirstDerivative();
        iterations++;
      }
    }
    finally
    {
      DisposeHelper.dispose(earth2Inertial);
    }

    //  convert to a Julian date
    outStopDate[0] = startDate.addSeconds(flightTime);

    if (iterations >= 10)
    {
      return BallisticPropagatorSolutionType.CONVERGENCE_FAILED; //  we failed to converge
    }

    return BallisticPropagatorSolutionType.SUCCESSFUL_CALCULATION; //  we converged safely
  }

  //
  //  Finds the two-body trajectory from departure to arrival using a fixed amount of time for the trip.
  @Nonnull
  private static BallisticPropagatorSolutionType pointToPointFlightDuration(@Nonnull JulianDate startDate, @Nonnull CentralBody centralBody, double mu,
                                                                            @Nonnull Cartesian departureECI, @Nonnull Cartesian arrivalLLA, @Nonnull Duration duration,
                                                                            @Nonnull JulianDate[] outStopDate, @Nonnull Cartesian[] outTrajectoryNewtonICs)
  {
    outStopDate[0] = startDate.add(duration);

    //  allocate space to accept outputs from subordinate calculations we will be making
    JulianDate minimumEccentricityStopTime = new JulianDate();
    Cartesian vReqEccentricity = new Cartesian();

    // get a minimum-eccentricity Lambert solution
    JulianDate[] tempArrivalTime = new JulianDate[1];
    Cartesian[] tempVx = new Cartesian[1];
    // The minimum-eccentricity transfer sets the shortest acceptable duration and is the fallback
    // result. Its convergence result is not checked.
    BallisticPropagator.pointToPointMinimumEccentricity(startDate, centralBody, mu, departureECI, arrivalLLA, tempArrivalTime, tempVx);
    vReqEccentricity = tempVx[0];
    minimumEccentricityStopTime = tempArrivalTime[0];

    //  if the minimum-eccentricity arrival already occurs at or after the requested arrival date, the duration is insufficient
    if (JulianDate.greaterThanOrEqual(minimumEccentricityStopTime, outStopDate[0]))
    {
      outStopDate[0] = minimumEccentricityStopTime;
      outTrajectoryNewtonICs[0] = vReqEccentricity;
      return BallisticPropagatorSolutionType.INSUFFICIENT_FLIGHT_DURATION;
    }

    // locate the arrival position in the inertial frame at the requested arrival time
    KinematicTransformation finalInertial2FinalFixed = new KinematicTransformation();
    ReferenceFrameEvaluator earth2Inertial = GeometryTransformer.getReferenceFrameTransformation(centralBody.getFixedFrame(), centralBody.getInertialFrame());
    try
    {
      // The arrival time is fixed by the requested duration, so a single rotation of the arrival
      // point suffices and no iteration is needed.
      finalInertial2FinalFixed = earth2Inertial.evaluate(outStopDate[0], 2);
    }
    finally
    {
      DisposeHelper.dispose(earth2Inertial);
    }

    Cartesian arrivingECI = finalInertial2FinalFixed.transform(arrivalLLA);

    //  get a Lambert transformation solution
    LambertOrbitSolver tform = new LambertOrbitSolver(mu);
    LambertResult lx = tform.solveBattinFixedDurationTransfer(departureECI, arrivingECI, duration);
    outTrajectoryNewtonICs[0] = lx.getInitialPositionMotion().getFirstDerivative();

    //  reject the solution if the departure true anomaly exceeds pi or the orbit is hyperbolic,
    //  falling back to the minimum-eccentricity solution
    Motion1<Cartesian> entryMotion = new Motion1<Cartesian>(departureECI, outTrajectoryNewtonICs[0]);
    ModifiedKeplerianElements oeEntry = new ModifiedKeplerianElements(entryMotion, mu);
    // A departure true anomaly past pi or an eccentricity above 1 rejects the fixed-duration
    // solution. Either case returns the minimum-eccentricity transfer instead.
    if (oeEntry.getTrueAnomaly() > Math.PI || oeEntry.computeEccentricity() > 1d)
    {
      outStopDate[0] = minimumEccentricityStopTime;
      outTrajectoryNewtonICs[0] = vReqEccentricity;
      return BallisticPropagatorSolutionType.INSUFFICIENT_FLIGHT_DURATION;
    }
    else
    {
      return BallisticPropagatorSolutionType.SUCCESSFUL_CALCULATION;
    }
  }

  //
  //  Finds the two-body trajectory from departure to arrival that reaches a fixed apogee altitude,
  //  using a secant iteration on the flight time.
  @Nonnull
  private static BallisticPropagatorSolutionType pointToPointApogeeAltitude(@Nonnull JulianDate startDate, @Nonnull CentralBody centralBody, double mu,
                                                                            @Nonnull Cartesian departureECI, @Nonnull Cartesian arrivalLLA, double apogeeAltitude,
                                                                            @Nonnull JulianDate[] outStopDate, @Nonnull Cartesian[] outTrajectoryNewtonICs)
  {
    ReferenceFrameEvaluator earth2Inertial = GeometryTransformer.getReferenceFrameTransformation(centralBody.getFixedFrame(), centralBody.getInertialFrame());
    try
    {
      //  express the departure position in the fixed frame at the start time
      Cartesian departureFixed = earth2Inertial.evaluate(startDate, 2).invert().transform(departureECI);

      // locate the radius of the apogee
      double rDeparture = departureECI.getMagnitude();
      // The apogee radius adds the requested altitude to the departure radius, so altitude is
      // measured above the departure point's radius rather than the shape. For example, a
      // departure radius of 6,378,137 and an altitude of 1,000,000 give an apogee radius of
      // 7,378,137 and k of about 1.157.
      double apogeeRadius = apogeeAltitude + rDeparture;
      double k = apogeeRadius / rDeparture;

      //  estimate the angle traversed between perigee and apogee
      double dX = Math.PI - 0.5d * departureFixed.normalize().angleBetween(arrivalLLA.normalize());

      if (s_longPath)
      {
        dX = Math.PI - dX;
      }

      //  estimate the eccentricity and periapsis radius of the trajectory
      double eccentricity0 = (k - 1d) / (k + Math.cos(dX));
      // With departure radius r = p/(1 + e cos dX) and apogee radius p/(1 - e), their ratio k
      // gives e = (k - 1)/(k + cos dX), and periapsis radius is apogee radius times (1 - e)/(1 +
      // e). For example, k = 1.157 and dX = 150 degrees (cos = -0.866) give e of about 0.54.
      double radiusOfPeriapsis0 = (apogeeRadius / (1.0d + eccentricity0)) * (1.0d - eccentricity0);

      //  first estimate of the flight time
      double t0 = OrbitalElements.convertTrueAnomalyToTimeFromPeriapsis(2.0 * Math.PI - dX, radiusOfPeriapsis0, eccentricity0, mu) - OrbitalElements.convertTrueAnomalyToTimeFromPeriapsis(dX, radiusOfPeriapsis0, eccentricity0, mu);
      // The flight time treats the arc as symmetric about apogee: the time from periapsis at 2*pi
      // - dX minus the time at dX.
      outStopDate[0] = startDate.addSeconds(t0);

      //  refine the estimate using the arrival position at the first estimated arrival time
      Cartesian arrivingECI = earth2Inertial.evaluate(outStopDate[0], 2).transform(arrivalLLA);
      // This second estimate measures the angle in the inertial frame, using the arrival point
      // rotated to the first estimated arrival time.
      dX = Math.PI - 0.5d * departureECI.normalize().angleBetween(arrivingECI.normalize());
      if (s_longPath)
      {
        dX = Math.PI - dX;
      }

      double eccentricity1 = (k - 1d) / (k + Math.cos(dX));
      double radiusOfPeriapsis1 = (apogeeRadius / (1.0d + eccentricity1)) * (1.0d - eccentricity1);

      double t1 = OrbitalElements.convertTrueAnomalyToTimeFromPeriapsis(2.0 * Math.PI - dX, radiusOfPeriapsis1, eccentricity1, mu) - OrbitalElements.convertTrueAnomalyToTimeFromPeriapsis(dX, radiusOfPeriapsis1, eccentricity1, mu);

      outStopDate[0] = startDate.addSeconds(t1);

      // The velocity stays undefined until the first Lambert solve in the loop.
      outTrajectoryNewtonICs[0] = Cartesian.getUndefined();

      int iterations = 0;
      double tIncrement = 0.0d;
      double altitudeFinal = apogeeAltitude + 1.0d;
      // The loop ends within 0.1 altitude units of the request or after 20 passes. altitudeFinal
      // starts 1 above the target so the first pass always runs.
      while (Math.abs(altitudeFinal - apogeeAltitude) > 0.1 && iterations < 20)
      {
        t1 += tIncrement;
        // The finite-difference step is at least one second, or a tenth of the last correction
        // when that is larger.
        double tStep = Math.max(1d, Math.abs(tIncrement) / 10d);

        // The offset sample at t1 + tStep is taken first and the sample at t1 second. This order
        // leaves the output velocity belonging to t1, matching outStopDate.
        double altitude1 = calculateApogee(departureECI, earth2Inertial, arrivalLLA, centralBody, mu, startDate, t1 + tStep, outTrajectoryNewtonICs);

        outStopDate[0] = startDate.addSeconds(t1);

        altitudeFinal = calculateApogee(departureECI, earth2Inertial, arrivalLLA, centralBody, mu, startDate, t1, outTrajectoryNewtonICs);

        // Equal altitudes make the secant denominator zero. In that case the loop stops and
        // reports success only if already within 0.1 of the target.
        if (altitude1 != altitudeFinal)
        {
          //  secant step on the flight time
          tIncrement = (apogeeAltitude - altitudeFinal) / (altitude1 - altitudeFinal) * tStep;

          // An enormous correction means the secant slope is nearly flat, so the search gives up
          // instead of stepping to an unusable time.
          if (Math.abs(tIncrement) > 1e100)
          {
            return BallisticPropagatorSolutionType.CONVERGENCE_FAILED;
          }
        }
        else
        {
          if (Math.abs(altitudeFinal - apogeeAltitude) > 0.1)
          {
            return BallisticPropagatorSolutionType.CONVERGENCE_FAILED;
          }
          break; // our altitudeFinal met the tolerance
        }

        iterations++;
      }

      if (Math.abs(altitudeFinal - apogeeAltitude) > 0.1)
      {
        return BallisticPropagatorSolutionType.CONVERGENCE_FAILED;
      }

      return BallisticPropagatorSolutionType.SUCCESSFUL_CALCULATION;
    }
    finally
    {
      DisposeHelper.dispose(earth2Inertial);
    }
  }

  // Calculates the altitude at apogee.
  private static double calculateApogee(@Nonnull Cartesian r1, @Nonnull ReferenceFrameEvaluator m1, @Nonnull Cartesian rFinal, @Nonnull CentralBody c, double mu,
                                        @Nonnull JulianDate t0, double timeOfFlight, @Nonnull Cartesian[] outInitialVelocity)
  {
    // Express rFinal in the inertial reference frame.
    KinematicTransformation eci2Fixed = m1.evaluate(t0.addSeconds(timeOfFlight), 2);
    Cartesian rFinalInertial = eci2Fixed.transform(rFinal);

    // Determine the trajectory initial velocity.
    LambertOrbitSolver tform = new LambertOrbitSolver(mu);
    // The handler does nothing, so failed-convergence notices from the solver do not interrupt the
    // secant search that calls this method.
    tform.addFailedToConvergeEvent(new EventHandler<LambertOrbitSolver.FailedToConvergeEventArgs>()
    {
      @Override
      public void invoke(Object sender, LambertOrbitSolver.FailedToConvergeEventArgs e)
      {
      }
    });

    LambertResult lx = tform.solveBattinFixedDurationTransfer(r1, rFinalInertial, Duration.fromSeconds(timeOfFlight));
    // The caller's output array is written on every call, so the last call determines the velocity
    // the caller sees.
    outInitialVelocity[0] = lx.getInitialPositionMotion().getFirstDerivative();

    // Compute the position on the same orbit at a true anomaly of pi (the apogee).
    Motion1<Cartesian> initialMotion = new Motion1<Cartesian>(r1, outInitialVelocity[0]);
    ModifiedKeplerianElements keplerianElements = new ModifiedKeplerianElements(initialMotion, mu);
    // These are the same orbital elements with true anomaly set to pi, which yields the apogee
    // position of the transfer orbit.
    Motion1<Cartesian> apogeeMotion = new ModifiedKeplerianElements(keplerianElements.getRadiusOfPeriapsis(), keplerianElements.getInverseSemimajorAxis(), keplerianElements.getInclination(), keplerianElements.getArgumentOfPeriapsis(), keplerianElements.getRightAscensionOfAscendingNode(), Math.PI, keplerianElements.getGravitationalParameter()).toCartesian();

    // Express the apogee position in the fixed frame at half the flight time.
    Cartesian rApogee = apogeeMotion.getValue();
    // The apogee is assumed to occur at half the flight time, as on a symmetric arc. The body's
    // orientation at that instant is used to put the apogee into the fixed frame.
    eci2Fixed = m1.evaluate(t0.addSeconds(timeOfFlight / 2d), 2);
    // Inverting the fixed-to-inertial transformation carries the inertial apogee into the fixed
    // frame for the height calculation.
    Cartesian rApogeeLLA = eci2Fixed.invert().transform(rApogee);

    // Calculate the altitude.
    return c.getShape().cartesianToCartographic(rApogeeLLA).getHeight();
  }

  // Finds the two-body trajectory from departure to arrival using a fixed amount of Delta-V for the trip,
  // using a secant iteration on the flight time.
  @Nonnull
  private static BallisticPropagatorSolutionType pointToPointDeltaV(@Nonnull JulianDate startDate, @Nonnull CentralBody centralBody, double mu,
                                                                    @Nonnull Cartesian departureECI, @Nonnull Cartesian arrivalLLA, double deltaV, boolean findLowApogee,
                                                                    @Nonnull JulianDate[] outStopDate, @Nonnull Cartesian[] outTrajectoryNewtonICs)
  {
    ReferenceFrameEvaluator earth2Inertial = GeometryTransformer.getReferenceFrameTransformation(centralBody.getFixedFrame(), centralBody.getInertialFrame());
    try
    {
      KinematicTransformation eci2Fixed = earth2Inertial.evaluate(startDate, 2);
      // fixed2Eci is the inverse of earth2Inertial, which maps fixed to inertial. It therefore
      // maps inertial states into the fixed frame, where deltaV is measured as speed relative to
      // the ground.
      KinematicTransformation fixed2Eci = eci2Fixed.invert();

      // Allocate space to accept outputs from subordinate calculations we will be making.
      JulianDate minimumEnergyStopTime = new JulianDate();
      Cartesian vReqMinimumEnergy = new Cartesian();

      // Get a minimum-energy Lambert solution.
      JulianDate[] tempArrivalTime = new JulianDate[1];
      Cartesian[] tempVx = new Cartesian[1];
      BallisticPropagator.pointToPointMinimumEnergy(startDate, centralBody, mu, departureECI, arrivalLLA, tempArrivalTime, tempVx);
      vReqMinimumEnergy = tempVx[0];
      minimumEnergyStopTime = tempArrivalTime[0];

      // Calculate the impulse needed for the minimum-energy Lambert solution. If it is not less than deltaV, return the minimum-energy solution.
      Motion1<Cartesian> minimumInertial = new Motion1<Cartesian>(departureECI, vReqMinimumEnergy);
      // This is the departure velocity expressed relative to the fixed frame, the frame in which
      // deltaV is defined.
      Motion1<Cartesian> minimumFixed = fixed2Eci.transform(minimumInertial, 1);
      double minimumImpulse = minimumFixed.getFirstDerivative().getMagnitude();
      if (minimumImpulse >= deltaV)
      {
        outStopDate[0] = minimumEnergyStopTime;
        outTrajectoryNewtonICs[0] = vReqMinimumEnergy;
        // The minimum-energy transfer needs the least impulse. An exact match counts as success;
        // any shortfall returns that transfer tagged as insufficient delta-v.
        return (minimumImpulse == deltaV ? BallisticPropagatorSolutionType.SUCCESSFUL_CALCULATION : BallisticPropagatorSolutionType.INSUFFICIENT_DELTA_V);
      }

      // Determine the inertial speed of the departure point when at rest in the fixed frame.
      Cartesian departureFixed = fixed2Eci.transform(departureECI);
      KinematicTransformation inertial2Fixed = eci2Fixed;
      Motion1<Cartesian> potentialEnergyFixed = new Motion1<Cartesian>(departureFixed, Cartesian.getZero());
      // A point at rest in the fixed frame, carried into the inertial frame, gives the inertial
      // speed the departure point already has from the body's rotation.
      Motion1<Cartesian> potentialEnergyInertial = inertial2Fixed.transform(potentialEnergyFixed);
      // This value is a speed, and it is subtracted from the escape limit below.
      double maxPotentialEnergy = potentialEnergyInertial.getFirstDerivative().getMagnitude();

      // Calculate the radius of the deltaV burn.
      double radiusOfBurn = departureECI.getMagnitude();
      if (!findLowApogee)
      {
        // The impulse of the minimum-eccentricity solution bounds the usable deltaV.
        JulianDate[] temp1 = new JulianDate[1];
        Cartesian[] temp2 = new Cartesian[1];
        // In the low-apogee branch, the minimum-eccentricity transfer's impulse is the largest
        // deltaV accepted. Its convergence result is ignored.
        BallisticPropagator.pointToPointMinimumEccentricity(startDate, centralBody, mu, departureECI, arrivalLLA, temp1, temp2);
        Cartesian vReqMaximumApogee = temp2[0];
        JulianDate maximumApogeeStopTime = temp1[0];
        Motion1<Cartesian> maximumApogeeInertial = new Motion1<Cartesian>(departureECI, vReqMaximumApogee);
        Motion1<Cartesian> maximumApogeeFixed = fixed2Eci.transform(maximumApogeeInertial);
        double maxImpulse = maximumApogeeFixed.getFirstDerivative().getMagnitude();

        // If deltaV exceeds that impulse, return the minimum-eccentricity solution.
        if (deltaV > maxImpulse)
        {
          outStopDate[0] = maximumApogeeStopTime;
          outTrajectoryNewtonICs[0] = vReqMaximumApogee;
          return BallisticPropagatorSolutionType.EXCESSIVE_DELTA_V;
        }
      }
      else
      {
        // Limit the deltaV to 99% of the escape velocity at the burn radius, less the speed of the departure point.
        double escapeDeltaV = 0.99d * calculateEscapeVelocity(mu, radiusOfBurn) - maxPotentialEnergy;
        // deltaV is capped at 99% of escape speed at the burn radius, less the ground-point speed.
        // The recursive call runs at the cap, so it cannot recurse again. Its solution is kept,
        // but its result type is replaced by EXCESSIVE_DELTA_V.
        if (deltaV > escapeDeltaV)
        {
          BallisticPropagator.pointToPointDeltaV(startDate, centralBody, mu, departureECI, arrivalLLA, escapeDeltaV, findLowApogee, outStopDate, outTrajectoryNewtonICs);
          return BallisticPropagatorSolutionType.EXCESSIVE_DELTA_V;
        }
      }

      // If the analytic estimates below find no real eccentricity, the minimum-energy flight time
      // is the starting guess.
      double tTransfer = JulianDate.subtract(minimumEnergyStopTime, startDate).getTotalSeconds();

      // Estimate the transfer time from the specific mechanical energy of the orbit.
      new Cartesian();
      Cartesian arrivalInertial;
      // arrivalLLA and departureFixed are both fixed-frame Cartesians. Points closer than 1e-3
      // length units are treated as coincident.
      double difference = Cartesian.subtract(arrivalLLA, departureFixed).getMagnitude();
      if (difference > 1e-3)
      {
        double rotationAngle = Math.PI - 0.5d * departureFixed.normalize().angleBetween(arrivalLLA.normalize());
        if (s_longPath)
        {
          rotationAngle = Math.PI - rotationAngle;
        }
        // deltaV is used as the speed at the burn radius, with energy = v^2/2 - mu/r and a =
        // -mu/(2*energy). For example, mu 3.986004415E14, r 6,378,137 and v 9,000 give energy of
        // about -2.20E7 and a of about 9.06E6.
        double specificMechanicalEnergy = 0.5d * deltaV * deltaV - mu / radiusOfBurn;
        double a = -mu / (2d * specificMechanicalEnergy);
        double q = radiusOfBurn * Math.cos(rotationAngle) / a;
        // Substituting r = a(1 - e^2)/(1 + e cos(angle)) gives e^2 + q*e + (r/a - 1) = 0. A
        // negative discriminant means no real eccentricity fits this angle and energy.
        boolean solutionFound = (q * q - 4d * (radiusOfBurn / a - 1d) >= 0d);
        if (solutionFound)
        {
          double e = 0d;
          if (findLowApogee)
          {
            // The larger root is taken for the high-apogee solution. In the other branch the
            // smaller root is used and rejected when negative.
            e = (-q + Math.sqrt(q * q - 4d * (radiusOfBurn / a - 1d))) / 2d;
          }
          else
          {
            e = (-q - Math.sqrt(q * q - 4d * (radiusOfBurn / a - 1d))) / 2d;
            if (e < 0d)
            {
              solutionFound = false;
            }
          }

          if (solutionFound)
          {
            double radiusOfPeriapsis = a * (1d - e);
            double originalTime = OrbitalElements.convertTrueAnomalyToTimeFromPeriapsis(2.0 * Math.PI - rotationAngle, radiusOfPeriapsis, e, mu);
            double finalTime = OrbitalElements.convertTrueAnomalyToTimeFromPeriapsis(rotationAngle, radiusOfPeriapsis, e, mu);
            tTransfer = originalTime - finalTime;
          }
        }

        if (!solutionFound)
        {
          // Fall back to a multiple of the minimum-energy transfer time.
          if (findLowApogee)
          {
            // Without an analytic estimate, the high-apogee search starts at twice the
            // minimum-energy time and the other search at half of it.
            tTransfer = 2d * (JulianDate.subtract(minimumEnergyStopTime, startDate).getTotalSeconds());
          }
          else
          {
            tTransfer = 0.5d * (JulianDate.subtract(minimumEnergyStopTime, startDate).getTotalSeconds());
          }
        }

        // Determine the arrival location in the inertial frame at the estimated arrival time.
        arrivalInertial = earth2Inertial.evaluate(startDate.addSeconds(tTransfer), 2).transform(arrivalLLA);
      }
      else
      {
        // Coincident departure and arrival give no usable transfer angle, so the search starts
        // from 600 seconds.
        tTransfer = 600d;

        // Departure and arrival coincide in the fixed frame; use a fixed initial transfer time.
        arrivalInertial = earth2Inertial.evaluate(startDate.addSeconds(tTransfer), 2).transform(arrivalLLA);
      }

      // Refine the transfer time estimate using the inertial arrival location.
      double rotationAngle = Math.PI - 0.5d * departureECI.normalize().angleBetween(arrivalInertial.normalize());
      if (s_longPath)
      {
        rotationAngle = Math.PI - rotationAngle;
      }
      // This second estimate uses the inertial arrival point. When no real root exists, tTransfer
      // keeps the first-pass value.
      double specificMechanicalEnergy = 0.5d * deltaV * deltaV - mu / radiusOfBurn;
      double a = -mu / (2d * specificMechanicalEnergy);
      double q = radiusOfBurn * Math.cos(rotationAngle) / a;
      boolean solutionFound = (q * q - 4d * (radiusOfBurn / a - 1d) >= 0d);
      if (solutionFound)
      {
        double e = 0d;
        if (findLowApogee)
        {
          e = (-q + Math.sqrt(q * q - 4d * (radiusOfBurn / a - 1d))) / 2d;
        }
        else
        {
          e = (-q - Math.sqrt(q * q - 4d * (radiusOfBurn / a - 1d))) / 2d;
          if (e < 0d)
          {
            solutionFound = false;
          }
        }

        if (solutionFound)
        {
          double radiusOfPeriapsis = a * (1d - e);
          double originalTime = OrbitalElements.convertTrueAnomalyToTimeFromPeriapsis(2.0 * Math.PI - rotationAngle, radiusOfPeriapsis, e, mu);
          double finalTime = OrbitalElements.convertTrueAnomalyToTimeFromPeriapsis(rotationAngle, radiusOfPeriapsis, e, mu);
          tTransfer = originalTime - finalTime;
        }
      }

      outStopDate[0] = startDate.addSeconds(tTransfer);
      // The velocity stays undefined until the first pass of the secant loop.
      outTrajectoryNewtonICs[0] = Cartesian.getUndefined();

      double velocityFinal = deltaV + 1d;
      // The finite-difference step is 1/2000 of the estimated transfer time, but never under one
      // second. For example, 1,800 s gives 0.9 s, which is raised to 1 s.
      double tDelta = tTransfer / 2000d;
      if (tDelta < 1d)
      {
        tDelta = 1d;
      }
      double slope = 0.0d;

      //  track the lowest deltaV found and its transfer time
      double vBest = Double.MAX_VALUE;
      double tFirstBest = 0d;

      int iterations = 0;
      int MAX_ITERATIONS = 20;

      // Secant iteration on the transfer time to match the requested deltaV.
      while (Math.abs(velocityFinal - deltaV) > 0.001 && iterations < MAX_ITERATIONS)
      {
        // Each correction is clamped to 10% of the current transfer time, for example 2,000 s
        // allows at most 200 s. Once any clamping occurs, the iteration cap rises to 40.
        if (Math.abs(slope) > 0.10d * tTransfer)
        {
          if (slope > 0.0d)
          {
            slope = 0.10d * tTransfer;
          }
          else
          {
            slope = -0.10d * tTransfer;
          }

          MAX_ITERATIONS = 40;
        }
        tTransfer += slope;
        double tTransfer2 = tTransfer + tDelta;

        // Each Lambert solve uses the arrival point rotated to its own transfer time, since the
        // target moves with the fixed frame.
        Cartesian arrivalFixed2 = earth2Inertial.evaluate(startDate.addSeconds(tTransfer2), 2).transform(arrivalLLA);

        // Determine the trajectory velocity.
        LambertOrbitSolver tform = new LambertOrbitSolver(mu);
        tform.addFailedToConvergeEvent(new EventHandler<LambertOrbitSolver.FailedToConvergeEventArgs>()
        {
          @Override
          public void invoke(Object sender, LambertOrbitSolver.FailedToConvergeEventArgs e)
          {
          }
        });

        LambertResult lx = tform.solveBattinFixedDurationTransfer(departureECI, arrivalFixed2, Duration.fromSeconds(tTransfer2));
        outTrajectoryNewtonICs[0] = lx.getInitialPositionMotion().getFirstDerivative();

        //  deltaV for the incremented transfer time
        Motion1<Cartesian> m2 = new Motion1<Cartesian>(departureECI, outTrajectoryNewtonICs[0]);
        Motion1<Cartesian> mapped2 = fixed2Eci.transform(m2);
        double deltav2 = mapped2.getFirstDerivative().getMagnitude();

        //  solve for the current transfer time
        LambertResult lx3 = tform.solveBattinFixedDurationTransfer(departureECI, earth2Inertial.evaluate(startDate.addSeconds(tTransfer), 2).transform(arrivalLLA), Duration.fromSeconds(tTransfer));
        // The solve at tTransfer runs after the offset solve, so the output velocity matches
        // tTransfer and outStopDate.
        outTrajectoryNewtonICs[0] = lx3.getInitialPositionMotion().getFirstDerivative();

        //  deltaV for the current transfer time
        Motion1<Cartesian> m3 = new Motion1<Cartesian>(departureECI, outTrajectoryNewtonICs[0]);
        Motion1<Cartesian> mapped3 = fixed2Eci.transform(m3);
        velocityFinal = mapped3.getFirstDerivative().getMagnitude();

        //  see if we have a new best solution
        if (velocityFinal < vBest)
        {
          vBest = velocityFinal;
          tFirstBest = tTransfer;
        }
        else if (velocityFinal == vBest && tTransfer < tFirstBest)
        {
          tFirstBest = tTransfer;
        }

        outStopDate[0] = startDate.addSeconds(tTransfer);

        //  calculate our tTransfer by means of a secant method
        if (deltav2 != velocityFinal)
        {
          // This is a secant step on transfer time toward the requested deltaV. Equal speeds at
          // both samples would make the denominator zero.
          slope = (deltaV - velocityFinal) / (deltav2 - velocityFinal) * tDelta;
          if (Math.abs(slope) > 1e100)
          {
            return BallisticPropagatorSolutionType.CONVERGENCE_FAILED;
          }
        }
        else
        {
          //  the secant slope vanished; accept only if already within tolerance
          if (Math.abs(velocityFinal - deltaV) > 0.001)
          {
            return BallisticPropagatorSolutionType.CONVERGENCE_FAILED;
          }
          break;
        }

        iterations++;
      }

      // Exhausting the current cap, 20 or 40 once clamping occurred, counts as failure even if the
      // last pass was close.
      if (iterations == MAX_ITERATIONS)
      {
        return BallisticPropagatorSolutionType.CONVERGENCE_FAILED;  //  out of iterations
      }

      return BallisticPropagatorSolutionType.SUCCESSFUL_CALCULATION;

    }
    finally
    {
      DisposeHelper.dispose(earth2Inertial);
    }

  }

  // Calculate escape velocity at a radius from a gravity source.
  private static double calculateEscapeVelocity(double mu, double tradius)
  {
    // Escape speed is sqrt(2*mu/r). For example, mu 3.986004415E14 and r 6,378,137 give about
    // 11,180.
    return Math.sqrt(2d * mu / tradius);
  }

}
