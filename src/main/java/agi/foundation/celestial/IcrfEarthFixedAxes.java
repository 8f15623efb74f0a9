package agi.foundation.celestial;

import agi.foundation.EvaluatorGroup;
import agi.foundation.Localization;
import agi.foundation.Motion2;
import agi.foundation.compatibility.ObjectHelper;
import agi.foundation.compatibility.annotations.Internal;
import agi.foundation.coordinates.Cartesian;
import agi.foundation.coordinates.Rectangular;
import agi.foundation.coordinates.UnitQuaternion;
import agi.foundation.geometry.Axes;
import agi.foundation.geometry.AxesEvaluator;
import agi.foundation.infrastructure.CopyContext;
import agi.foundation.infrastructure.DefinitionalObject;
import agi.foundation.infrastructure.DependencyEnumerator;
import agi.foundation.infrastructure.HashCode;
import agi.foundation.time.Duration;
import agi.foundation.time.JulianDate;
import agi.foundation.time.TimeConstants;
import agi.foundation.time.TimeIntervalCollection;
import agi.foundation.time.TimeIntervalCollection1;
import agi.foundation.time.TimeStandard;

import javax.annotation.Nonnull;

/**
 * Defines Earth-fixed axes by applying polar motion from the {@link EarthOrientationParameters}
 * of an {@link EarthCentralBody} to a set of pseudo-fixed axes.
 * When not computing relative to the ICRF, the resulting rotation is conjugated; when computing
 * relative to the ICRF, the Earth's rotation rate is reported as the first derivative.
 *
 * @see Axes
 * @see EarthOrientationParameters
 * @see EarthCentralBody
 */
@Deprecated
@Internal
public final class IcrfEarthFixedAxes extends Axes {

  /**
   * Initializes a new instance.
   * @param pseudoFixedAxes The prior axes.
   * @param earth The Earth central body.
   * @param computeIcrf If true, compute axes relative to the ICRF.
   */
  public IcrfEarthFixedAxes(@Nonnull Axes pseudoFixedAxes, @Nonnull EarthCentralBody earth, boolean computeIcrf) {
    m_pseudoFixedAxes = pseudoFixedAxes;
    m_earth = earth;
    m_computeIcrf = computeIcrf;
  }

  /**
   * This API supports the product infrastructure and is not intended to be used directly from your code.
   *
   * @param source The axes to clone.
   * @param context The context for the clone operation.
   */
  private IcrfEarthFixedAxes(@Nonnull IcrfEarthFixedAxes source, @Nonnull CopyContext context) {
    super(source, context);
    // updateReference maps each aggregated object to its counterpart in the copy context, so a
    // deep copy shares the copied objects.
    m_pseudoFixedAxes = context.<Axes> updateReference(source.m_pseudoFixedAxes);
    m_earth = context.<EarthCentralBody> updateReference(source.m_earth);
    m_computeIcrf = source.m_computeIcrf;
  }

  /**
   * This API supports the product infrastructure and is not intended to be used directly from your code.
   *
   * @param context The context for the clone operation.
   *
   * @return A cloned instance.
   */
  @Override
  public Object clone(CopyContext context) {
    return new IcrfEarthFixedAxes(this, context);
  }

  /**
   * Determines whether the specified object has the same definition as the current object.
   *
   * @param obj The object to compare with the current object.
   *
   * @return True if the specified object has the same definition as the current object.
   */
  @Override
  protected boolean checkForSameDefinition(Axes obj) {
    IcrfEarthFixedAxes other = obj instanceof IcrfEarthFixedAxes ? (IcrfEarthFixedAxes) obj : null;
    // The Earth is compared by its orientation parameters only, not by the body object as a whole.
    return other != null && areSameDefinition(other.m_earth.getOrientationParameters(), this.m_earth.getOrientationParameters()) &&
      areSameDefinition(other.m_pseudoFixedAxes, this.m_pseudoFixedAxes) &&
      other.m_computeIcrf == this.m_computeIcrf;
  }

  /**
   * Computes a hash code for the current definition of the object.
   *
   * @return A hash code corresponding to the current definition of the object.
   */
  @Override
  protected int computeCurrentDefinitionHashCode() {
    return HashCode.combine(
        602666849, // Unique constant identifying this class
        super.computeCurrentDefinitionHashCode(),
        getDefinitionHashCode(m_computeIcrf),
        DefinitionalObject.getDefinitionHashCode(this.m_earth.getOrientationParameters()),
        DefinitionalObject.getDefinitionHashCode(this.m_pseudoFixedAxes));
  }

  /**
   * Enumerates the dependencies of this object.
   *
   * @param enumerator The enumerator to which dependencies are added.
   */
  @Override
  public void enumerateDependencies(DependencyEnumerator enumerator) {
    super.enumerateDependencies(enumerator);
    enumerator.enumerate(this.m_earth);
    enumerator.enumerate(this.m_pseudoFixedAxes);
  }

  /**
   * Freezes all objects aggregated by the current object.
   */
  @Override
  protected void freezeAggregatedObjects() {
    super.freezeAggregatedObjects();
    m_earth.freeze();

    // If the pseudo-fixed axes is this object, freezing it again is skipped so the freeze does not
    // recurse into itself.
    if (!ObjectHelper.referenceEquals(this, m_pseudoFixedAxes)) {
      m_pseudoFixedAxes.freeze();
    }
  }

  /**
   * Return an object to evaluate the coordinate system at a set of times.
   *
   * @param group The evaluation group creating the new evaluator.
   * @return The coordinate system evaluator.
   */
  @Override
  public AxesEvaluator getEvaluator(EvaluatorGroup group) {
    // The EOP, pseudo-fixed axes and flag are read now and passed as arguments, so the evaluator
    // is built from these values and not from this object.
    return group.<AxesEvaluator> createEvaluator(new EvaluatorGroup.Callback3<AxesEvaluator, EarthOrientationParameters, Axes, Boolean>(IcrfEarthFixedAxes.class, "createEvaluator", new Class[] { EvaluatorGroup.class, EarthOrientationParameters.class, Axes.class, Boolean.TYPE }) {

      @Override
      public AxesEvaluator invoke(EvaluatorGroup g, EarthOrientationParameters eop, Axes pseudoFixedAxes, Boolean computeIcrf) {
        return IcrfEarthFixedAxes.createEvaluator(g, eop, pseudoFixedAxes, computeIcrf);
      }
    }, this.m_earth.getOrientationParameters(), this.m_pseudoFixedAxes, this.m_computeIcrf);
  }

  /**
  * Creates an evaluator for this class.
  *
  * @param group The evaluator group.
  * @param eop EOP.
  * @param pseudoFixedAxes The pseudo fixed axes from which to transform.
  * @param computeIcrf A value indicating whether to compute the transformation relative to the ICRF.
  * @return An evaluator for this class.
  */
  @Nonnull
  private static AxesEvaluator createEvaluator(@Nonnull EvaluatorGroup group, EarthOrientationParameters eop, @Nonnull Axes pseudoFixedAxes, boolean computeIcrf) {
    return new Evaluator(group, eop, pseudoFixedAxes, computeIcrf);
  }

  /**
   * Returns the offset of the date from J2000 in terrestrial time, in Julian centuries.
   *
   * @param date The epoch of interest.
   *
   * @return The number of Julian centuries passed after the J2000 epoch.
   */
  @Deprecated
  @Internal
  public static double computeTTT(@Nonnull JulianDate date) {
    // Get the Julian Date in Terrestrial time of the given date
    JulianDate terrestrialTimeDate = date.toTimeStandard(TimeStandard.getTerrestrialTime());
    double ttt;
    // Subtracting J2000 gives a Duration, which can only hold dates no earlier than J2000 plus the
    // minimum Duration. Earlier dates take the plain double difference of total days instead,
    // which cannot overflow.
    if (JulianDate.greaterThanOrEqual(terrestrialTimeDate, s_minimumOverflowSafeDate)) {
      // This formula is safe for any combination of dates that won't overflow on the subtraction per the s_minimumOverflowSafeDate definition.
      ttt = terrestrialTimeDate.subtract(TimeConstants.J2000).getTotalDays();
    }
    else {
      ttt = terrestrialTimeDate.getTotalDays() - TimeConstants.J2000.getTotalDays();
    }

    // A Julian century is 36525 days. Example: 18262.5 TT days after J2000 gives 0.5.
    return ttt / 36525.0;
  }

  /**
   * This is the earliest TT date for which the date minus J2000 still fits in a Duration.
   */
  @Nonnull
  private static JulianDate s_minimumOverflowSafeDate = TimeConstants.J2000.add(Duration.getMinValue());

  private final static class Evaluator extends AxesEvaluator {
    /**
     * Initializes a new instance of the {@link Evaluator} class.
     *
     * @param group The evaluation group creating the new evaluator.
     * @param eop EOP data to use for this transformation.
     * @param definedIn The frame in which the axes are defined.
     * @param computeIcrf A value indicating whether to compute relative to the ICRF.
     */
    public Evaluator(@Nonnull EvaluatorGroup group, @Nonnull EarthOrientationParameters eop, @Nonnull Axes definedIn, boolean computeIcrf) {
      super(group);
      m_eop = eop;
      m_definedIn = definedIn;
      m_computeIcrf = computeIcrf;
    }

    /**
     * Disposes the evaluator.
     *
     * @param disposing True if disposing.
     */
    @Override
    protected void dispose(boolean disposing) {
    }

    /**
     * This API supports the product infrastructure and is not intended to be used directly from your code.
     *
     * @param source The evaluator to clone.
     * @param context The context for the clone operation.
     */
    private Evaluator(@Nonnull Evaluator source, @Nonnull CopyContext context) {
      super(source, context);
      m_definedIn = context.<Axes> updateReference(source.m_definedIn);
      m_eop = context.<EarthOrientationParameters> updateReference(source.m_eop);
      m_computeIcrf = source.m_computeIcrf;
    }

    /**
     * This API supports the product infrastructure and is not intended to be used directly from your code.
     *
     * @param context The context for the clone operation.
     */
    @Override
    public void updateEvaluatorReferences(CopyContext context) {
      // This evaluator has no references to update.
    }

    /**
     * This API supports the product infrastructure and is not intended to be used directly from your code.
     *
     * @param context The context for the clone operation.
     *
     * @return A cloned instance.
     */
    @Override
    public Object clone(CopyContext context) {
      return new Evaluator(this, context);
    }

    /**
     * Gets the availability intervals for this object.
     *
     * @param requestedInterval The desired time interval.
     *
     * @return The availability intervals for this object.
     */
    @Override
    public TimeIntervalCollection getAvailabilityIntervals(TimeIntervalCollection requestedInterval) {
      // Availability does not depend on the EOP data; every requested interval is returned
      // unchanged.
      return requestedInterval;
    }

    /**
     * Indicates that this object is available for evaluation at the specified time.
     *
     * @param time The desired time.
     *
     * @return Always true.
     */
    @Override
    public boolean isAvailable(@Nonnull JulianDate time) {
      return true;
    }

    public boolean getIsTimeVarying() {
      return true;
    }

    /**
     * Gets a value indicating whether the evaluation method of this object is thread-safe.
     * Thread-safe objects can be evaluated simultaneously from multiple threads.
     */
    @Override
    public boolean getIsThreadSafe() {
      return true;
    }

    /**
     * Gets the time intervals for which the object is defined.
     */
    @Override
    public TimeIntervalCollection1<Axes> getDefinedInIntervals() {
      // The result is always expressed relative to the pseudo-fixed axes, for all time.
      return createConstantDefinedIn(this.m_definedIn);
    }

    @Nonnull
    @Override
    public UnitQuaternion evaluate(@Nonnull JulianDate time) {
      // EOP comes from the Earth's orientation parameters when the evaluator is created.
      // Evaluating without them is an error, not a silent identity.
      if (m_eop == null) {
        throw new IllegalStateException(Localization.getEarthFixedTransformationEopNotInContext());
      }

      // With no EOP entries, no polar motion is applied and the axes coincide with the
      // pseudo-fixed axes.
      if (m_eop.getData().size() == 0) {
        return UnitQuaternion.getIdentity();
      }

      Rectangular poleWanderArcseconds = m_eop.computePoleWander(time);
      // Convert arcseconds to radians
      UnitQuaternion poleWander = computePoleWander(time, poleWanderArcseconds.multiply(4.84813681109536e-06));
      // poleWander is W^T (pseudo-fixed to fixed), the rotation of fixed axes defined in the
      // pseudo-fixed axes; the other instance is defined in the fixed axes and takes its inverse W.
      return this.m_computeIcrf ? poleWander : poleWander.conjugate();
    }

    @Nonnull
    @Override
    public Motion2<UnitQuaternion, Cartesian> evaluate(@Nonnull JulianDate time, int derivativeCount) {
      // This also runs the EOP null check before any derivative uses m_eop.
      UnitQuaternion orientation = evaluate(time);
      if (derivativeCount > 0) {
        // Every slot starts as a zero vector, so derivatives above the first are always zero. The
        // first stays zero unless computing relative to the ICRF.
        Cartesian[] derivatives = new Cartesian[derivativeCount];
        for (int i = 0; i < derivativeCount; ++i) {
          derivatives[i] = new Cartesian();
        }

        if (m_computeIcrf) {
          double angularRate = m_eop.computeEarthRotationRate(time);
          // Only a spin about the z axis is reported; polar motion and sA contribute no rate.
          derivatives[0] = new Cartesian(0.0, 0.0, angularRate);
        }

        return new Motion2<UnitQuaternion, Cartesian>(orientation, derivatives);
      }
      else {
        // No derivatives requested gives an empty array, not null.
        return new Motion2<UnitQuaternion, Cartesian>(orientation, new Cartesian[0]);
      }
    }

    /**
     * Computes the rotation between the pseudo-fixed axes and these axes due to polar motion.
     * @param time The epoch in time at which to evaluate the rotation.
     * @param pxy Polar motion X and Y parameters in radians.
     * @return The quaternion giving rotation between the pseudo-fixed axes and this object.
     */
    @Nonnull
    private UnitQuaternion computePoleWander(@Nonnull JulianDate time, @Nonnull Rectangular pxy) {
      // Quaternion components use half the rotation angle, so each polar motion angle is halved
      // before taking sine and cosine.
      double x2 = pxy.getX() / 2.0;
      double cosx2 = Math.cos(x2);
      double sinx2 = Math.sin(x2);

      double y2 = pxy.getY() / 2.0;
      double cosy2 = Math.cos(y2);
      double siny2 = Math.sin(y2);

      // The coefficient is in arcseconds per Julian century of TT and is scaled to radians by
      // pi/180/3600. It applies only when computing relative to the ICRF; otherwise it is zero.
      // Example: TTT = 1.0 gives sA of about -2.28e-10 rad.
      double sA = m_computeIcrf ? -0.000047 * IcrfEarthFixedAxes.computeTTT(time) * 0.017453292519943295 / 3600.0 : 0.0;
      double sA2 = sA / 2.0;
      double cosSA2 = Math.cos(sA2);
      double sinSA2 = Math.sin(sA2);

      double t00 = cosx2 * cosy2;
      double t10 = cosx2 * siny2;
      double t20 = sinx2 * siny2;
      double t30 = sinx2 * cosy2;

      // This is the product of the half-angle rotations for x, y and sA. With sA = 0 (cos 1, sin
      // 0) it reduces to (t00, t10, t30, t20), which is pure polar motion.
      return new UnitQuaternion(cosSA2 * t00 + sinSA2 * t20, cosSA2 * t10 - sinSA2 * t30, cosSA2 * t30 + sinSA2 * t10, cosSA2 * t20 - sinSA2 * t00);
    }

    @Nonnull
    private Axes m_definedIn;

    @Nonnull
    private EarthOrientationParameters m_eop;

    private boolean m_computeIcrf;
  }

  @Nonnull
  private EarthCentralBody m_earth;

  @Nonnull
  private Axes m_pseudoFixedAxes;

  private boolean m_computeIcrf;
}
