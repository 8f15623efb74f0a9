package agi.foundation.stoppingconditions;

import agi.foundation.EvaluatorGroup;
import agi.foundation.PropertyInvalidException;
import agi.foundation.compatibility.ArgumentNullException;
import agi.foundation.coordinates.ITimeBasedState;
import agi.foundation.infrastructure.CopyContext;
import agi.foundation.infrastructure.DefinitionalObject;
import agi.foundation.infrastructure.HashCode;
import agi.foundation.time.Duration;
import agi.foundation.time.JulianDate;

import javax.annotation.Nonnull;

/**
 * Stopping condition constraint whose state API uses dates and durations.
 * <p/>
 * This class defines a constraint to stop the integrator. The basis for the constraint is the 
 * time elapsed since the initial state, compared against a threshold defined by duration constraints.
 *
 */
public class DurationStoppingConditionConstraint extends ThresholdStoppingConditionConstraint {
  /**
   * Initializes a new instance of DurationStoppingConditionConstraint.
   */
  public DurationStoppingConditionConstraint() {
  }

  /**
   * Initializes a new instance of DurationStoppingConditionConstraint with the given 
   * threshold and tolerance duration constraints.
   * 
   * @param threshold The threshold at which the event constraint is generated.
   * @param tolerance The offset from the threshold value at which the constraint is generated.
   * @param whenToCheckConstraint When to check whether the specified constraint has converged.
   * @param inequalityCondition The inequality condition of this stopping condition.
   * @param checkMinimumEventCount Determines whether zero or positive events are counted.
   */
  public DurationStoppingConditionConstraint(@Nonnull Duration threshold, @Nonnull Duration tolerance, @Nonnull WhenToCheckConstraint whenToCheckConstraint,
      @Nonnull InequalityCondition inequalityCondition, boolean checkMinimumEventCount) {
    // The base receives threshold and tolerance in seconds, while the Duration values are also
    // kept here. The overridden getters below read the Durations, so those are the values that
    // count.
    super(threshold.getTotalSeconds(), tolerance.getTotalSeconds(), whenToCheckConstraint, inequalityCondition, checkMinimumEventCount);

    m_threshold = threshold;
    m_tolerance = tolerance;
  }

  /**
   * Initializes a new instance of DurationStoppingConditionConstraint.
   * This is the copy constructor.
   * 
   * @param original The DurationStoppingConditionConstraint object to copy.
   * @param context The CopyContext for copying objects.
   */
  protected DurationStoppingConditionConstraint(@Nonnull DurationStoppingConditionConstraint original, @Nonnull CopyContext context) {
    super(original, context);

    // Durations are assigned directly rather than through the copy context.
    m_threshold = original.m_threshold;
    m_tolerance = original.m_tolerance;
  }

  /**
   * Copy this constraint.
   * 
   * @param context The CopyContext for copying objects.
   * @return The copy.
   */
  public Object clone(CopyContext context) {
    return new DurationStoppingConditionConstraint(this, context);
  }

  // Nothing to enumerate.

  @Override
  protected final boolean checkForSameDefinition(ThresholdStoppingConditionConstraint otherAsBaseType) {
    DurationStoppingConditionConstraint otherAsT = otherAsBaseType instanceof DurationStoppingConditionConstraint ? (DurationStoppingConditionConstraint) otherAsBaseType : null;

    // The Duration threshold and tolerance are compared here, and the other object must be exactly
    // this class.
    return (otherAsT != null) && areSameDefinition(m_tolerance, otherAsT.m_tolerance) && areSameDefinition(m_threshold, otherAsT.m_threshold)
        && checkForSameDefinition(otherAsT);
  }

  /**
   * Checks whether the other object is exactly of this type.
   * 
   * @param otherAsT The DurationStoppingConditionConstraint object to compare for same definition.
   * @return true if the definitions are the same.
   */
  protected boolean checkForSameDefinition(DurationStoppingConditionConstraint otherAsT) {
    return (otherAsT != null) && (otherAsT.getClass() == DurationStoppingConditionConstraint.class);
  }

  /**
   * Computes the hash code of this object based on the definition values.
   * 
   * @return The hash code.
   */
  @Override
  protected int computeCurrentDefinitionHashCode() {
    final int _PRIME_NUMBER = 781308;

    // This hashes the same tolerance and threshold that checkForSameDefinition compares, so equal
    // definitions give equal hash codes.
    return HashCode.combine(_PRIME_NUMBER, super.computeCurrentDefinitionHashCode(),
        DefinitionalObject.getDefinitionHashCode(m_tolerance),
        DefinitionalObject.getDefinitionHashCode(m_threshold));
  }

  /**
   * The threshold value at which the constraint is satisfied.
   */
  @Nonnull
  public final Duration getDurationThreshold() {
    return m_threshold;
  }

  public final void setDurationThreshold(@Nonnull Duration value) {
    throwIfFrozen();
    m_threshold = value;
  }

  @Nonnull
  private Duration m_threshold = new Duration();

  /**
   * The tolerance value away from the threshold that is considered satisfied.
   */
  @Nonnull
  public final Duration getDurationTolerance() {
    return m_tolerance;
  }

  public final void setDurationTolerance(@Nonnull Duration value) {
    throwIfFrozen();
    m_tolerance = value;
  }

  @Nonnull
  private Duration m_tolerance = new Duration();

  /**
   * The threshold at which the constraint is satisfied.
   */
  @Override
  public double getThreshold() {
    // Reads the Duration field, so the seconds value always matches getDurationThreshold. For
    // example, setThreshold(90.0) stores a 90-second Duration and this returns 90.0.
    return getDurationThreshold().getTotalSeconds();
  }

  @Override
  public void setThreshold(double value) {
    // The seconds value is stored as a Duration. The frozen check is repeated inside
    // setDurationThreshold.
    throwIfFrozen();
    setDurationThreshold(Duration.fromSeconds(value));
  }

  /**
   * The tolerance value away from the threshold that is considered satisfied.
   */
  @Override
  public double getTolerance() {
    return getDurationTolerance().getTotalSeconds();
  }

  @Override
  public void setTolerance(double value) {
    throwIfFrozen();
    // The seconds value is stored as a Duration, so getTolerance and getDurationTolerance always
    // agree.
    setDurationTolerance(Duration.fromSeconds(value));
  }

  /**
   * Gets the evaluator for this constraint.
   * 
   * @param group The evaluator group within which this evaluator will live.
   * @return The evaluator.
   */
  @Override
  public StoppingConditionConstraintEvaluator getEvaluator(final EvaluatorGroup group) {
    if (group == null) {
      throw new ArgumentNullException("group");
    }

    // Base properties are validated first. After that, a threshold equal to exactly zero seconds
    // is rejected.
    validateProperties();

    // Check error conditions.
    if (Duration.equals(getDurationThreshold(), Duration.fromSeconds(0.0))) {
      throw new PropertyInvalidException("DurationThreshold", PropertyInvalidException.PropertyMustBePositive);
    }

    // Produce evaluator for group.
    return group.createEvaluator(new EvaluatorGroup.Callback0<StoppingConditionConstraintEvaluator>(this, "createEvaluator", new Class<?>[] { EvaluatorGroup.class }) {
      @Override
      public StoppingConditionConstraintEvaluator invoke(EvaluatorGroup g) {
        return DurationStoppingConditionConstraint.this.createEvaluator(g);
      }
    });
  }

  @Nonnull
  private ThresholdStoppingConditionConstraintEvaluator createEvaluator(@Nonnull EvaluatorGroup group) {
    return new Evaluator(group, this);
  }

  /**
   * Evaluator for the stopping condition.
   */
  private static final class Evaluator extends ThresholdStoppingConditionConstraintEvaluator {
    /**
     * Initializes a new instance of DurationStoppingConditionConstraint.Evaluator.
     * 
     * @param owningGroup The group to which the constraint evaluator belongs.
     * @param definition The definition of the constraint evaluator.
     */
    public Evaluator(@Nonnull EvaluatorGroup owningGroup, @Nonnull DurationStoppingConditionConstraint definition) {
      super(owningGroup, definition);

      // Threshold and tolerance are captured when the evaluator is built, so later edits to the
      // definition do not reach it.
      m_durationThreshold = definition.getDurationThreshold();
      m_durationTolerance = definition.getDurationTolerance();
    }

    /**
     * Initializes a new instance of DurationStoppingConditionConstraint.Evaluator.
     * This is the copy constructor.
     * 
     * @param original The DurationStoppingConditionConstraint.Evaluator object to copy.
     * @param context The CopyContext for copying objects.
     */
    private Evaluator(@Nonnull Evaluator original, @Nonnull CopyContext context) {
      super(original, context);

      // Copy any unmanaged resources here.
      m_durationThreshold = original.m_durationThreshold;
      m_durationTolerance = original.m_durationTolerance;
      // The epoch is copied, so a clone made after initialization measures from the same date as
      // the original.
      m_epoch = original.m_epoch;

      // Call update evaluator references to copy other evaluators (not parameters)
      //  (this should only be called in a copy constructor)
      updateEvaluatorReferences(context);
    }

    /**
     * Copy the evaluator.
     *
     * @param context The CopyContext for copying objects.
     * @return The new copy.
     */
    @Override
    public Object clone(CopyContext context) {
      return new Evaluator(this, context);
    }

    @Override
    protected double evaluateSingleValue(ITimeBasedState state) {
      // Signed seconds since the epoch, with no absolute value taken. A state 30 minutes before
      // the epoch gives −1800.
      return JulianDate.subtract(state.getCurrentDate(), m_epoch).getTotalSeconds();
    }

    @Override
    public void initialize(ITimeBasedState initialState) {
      if (initialState == null) {
        throw new ArgumentNullException("initialState");
      }

      // Before this runs, the epoch is the default JulianDate, and any values measured use that as
      // their reference.
      m_epoch = initialState.getCurrentDate();
    }

    @Nonnull
    private Duration m_durationThreshold = new Duration();

    @Nonnull
    private Duration m_durationTolerance = new Duration();

    /**
     * The date of the first sample.
     */
    @Nonnull
    private JulianDate m_epoch = new JulianDate();
  }
}
