package agi.foundation.stoppingconditions;

import agi.foundation.EvaluatorGroup;
import agi.foundation.Localization;
import agi.foundation.PropertyInvalidException;
import agi.foundation.compatibility.ArgumentNullException;
import agi.foundation.coordinates.ITimeBasedState;
import agi.foundation.infrastructure.CopyContext;
import agi.foundation.infrastructure.DefinitionalObject;
import agi.foundation.infrastructure.DependencyEnumerator;
import agi.foundation.infrastructure.HashCode;
import agi.foundation.infrastructure.ValueDefinition;
import agi.foundation.infrastructure.ValueEvaluator;
import agi.foundation.numericalmethods.IntegrationSense;
import agi.foundation.time.Duration;
import agi.foundation.time.JulianDate;

import javax.annotation.Nonnull;

/**
 * Stopping condition that stops the integrator when the time elapsed since the initial state reaches the specified threshold.
 * <p/>
 * This class defines a stopping condition that stops the integrator when the time between the
 * initial state's date and the current state's date reaches a given threshold.
 * The stop on event number must be 1.
 */
public class DurationStoppingCondition extends StoppingCondition {
  // Constructors
  /**
   * Initializes a new instance of DurationStoppingCondition.
   */
  public DurationStoppingCondition() {
  }

  /**
   * Initializes a new instance of DurationStoppingCondition with a given threshold value and a default function tolerance.
   *
   * @param threshold The threshold to stop on.
   */
  public DurationStoppingCondition(@Nonnull Duration threshold) {
    // Wraps the fixed duration in a value definition. Any other Duration definition can replace it
    // through setThreshold.
    setThreshold(ValueDefinition.toValueDefinition(threshold));
    // The function value is elapsed seconds, so the tolerance set below is applied to values
    // measured in seconds.
    setTypeOfStoppingCondition(StopType.ANY_THRESHOLD);
    setFunctionTolerance(1.0e-9);
  }

  /**
   * Initializes a new instance of DurationStoppingCondition.
   * This is the copy constructor.
   *
   * @param original The DurationStoppingCondition object to copy.
   * @param context The CopyContext for copying objects.
   */
  protected DurationStoppingCondition(@Nonnull DurationStoppingCondition original, @Nonnull CopyContext context) {
    super(original, context);

    // The threshold goes through the copy context, while the flag is plain data and is copied as
    // is.
    m_threshold = (ValueDefinition<Duration>) context.updateReference(original.m_threshold);
    m_useAbsoluteValue = original.m_useAbsoluteValue;
  }

  /**
   * Copy a DurationStoppingCondition object.
   * 
   * @param context The CopyContext for copying objects.
   * @return The new copy.
   */
  public Object clone(CopyContext context) {
    return new DurationStoppingCondition(this, context);
  }

  /**
   * Checks for definition comparability.
   *
   * @param otherAsBaseType
   *          The object to compare for same definition.
   * @return true if definitions are the same.
   */
  @Override
  protected final boolean checkForSameDefinition(StoppingCondition otherAsBaseType) {
    DurationStoppingCondition otherAsT = otherAsBaseType instanceof DurationStoppingCondition ? (DurationStoppingCondition) otherAsBaseType : null;

    // The absolute-value flag is part of the definition. The same threshold with a different flag
    // is therefore a different definition.
    return (otherAsT != null) && areSameDefinition(m_threshold, otherAsT.m_threshold) && areSameDefinition(m_useAbsoluteValue, otherAsT.m_useAbsoluteValue)
        && checkForSameDefinition(otherAsT);
  }

  /**
   * Checks whether the other object is exactly of this type.
   *
   * @param otherAsT The DurationStoppingCondition object to compare for same definition.
   * @return true if the definitions are the same.
   */
  protected boolean checkForSameDefinition(DurationStoppingCondition otherAsT) {
    return (otherAsT != null) && (otherAsT.getClass() == DurationStoppingCondition.class);
  }

  /**
   * Computes the hash code of this object based on the definition values.
   *
   * @return The hash code.
   */
  @Override
  protected int computeCurrentDefinitionHashCode() {
    final int _PRIME_NUMBER = 948736;

    // This combines the same flag and threshold that checkForSameDefinition compares, so equal
    // definitions hash alike.
    return HashCode.combine(_PRIME_NUMBER, super.computeCurrentDefinitionHashCode(),
        getDefinitionHashCode(m_useAbsoluteValue), DefinitionalObject.getDefinitionHashCode(m_threshold));
  }

  /**
   * Enumerates all dependent objects.
   *
   * @param enumerator The enumerator with which to enumerate.
   */
  @Override
  public void enumerateDependencies(DependencyEnumerator enumerator) {
    super.enumerateDependencies(enumerator);

    // Only the threshold definition is a dependency; the boolean flag is not enumerated.
    enumerator.enumerate(m_threshold);
  }

  // Property Accessors
  /**
   * The threshold value to stop on.
   * The value type is Duration.
   */
  public final ValueDefinition<Duration> getThreshold() {
    return m_threshold;
  }

  /**
   * The threshold value to stop on.
   * The value type is Duration.
   */
  public final void setThreshold(ValueDefinition<Duration> value) {
    throwIfFrozen();
    m_threshold = value;
  }

  private ValueDefinition<Duration> m_threshold;

  /**
   * Determines whether the function's value is compared to the threshold or
   * the absolute value of the function's value is compared to the threshold.
   */
  public final boolean getUseAbsoluteValue() {
    return m_useAbsoluteValue;
  }

  public final void setUseAbsoluteValue(boolean value) {
    throwIfFrozen();
    m_useAbsoluteValue = value;
  }

  // Methods
  /**
   * Creates the threshold definition that will be used to produce the value passed to the root-finding algorithm.
   *
   * @return The threshold definition that will be used to produce the value passed to the root-finding algorithm.
   */
  @Override
  public ValueDefinition<Double> createDoubleThreshold() {
    PropertyInvalidException.validateNonNull(getThreshold(), "Threshold");

    // The threshold is turned into seconds using the same absolute-value rule as evaluateRawValue,
    // so both sides of the comparison share one scale. For example, a threshold of minus two
    // minutes with the flag set becomes 120.
    return new DurationToDoubleValueDefinition(m_threshold, m_useAbsoluteValue);
  }

  /**
   * Returns a StoppingConditionEvaluator for this instance of DurationStoppingCondition.
   *
   * @param group The group which will manage this evaluator.
   * @return The evaluator.
   */
  @Override
  public StoppingConditionEvaluator getEvaluator(final EvaluatorGroup group) {
    if (group == null){
      throw new ArgumentNullException("group");
    }

    // Base properties are validated before the checks specific to this class.
    validateProperties();

    // Check error conditions.
    PropertyInvalidException.validateNonNull(getThreshold(), "Threshold");
    // Within one integration sense, elapsed time, and its magnitude when measured from the initial
    // date, changes in one direction only. The threshold is crossed at most once, so only the
    // first event can occur.
    if (getStopOnEventNumber() != 1) {
      throw new PropertyInvalidException("StopOnEventNumber", Localization.getStopOnEventNumberMustBeOne());
    }

    // Produce evaluator for group.
    return group.createEvaluator(new EvaluatorGroup.Callback0<StoppingConditionEvaluator>(this, "createEvaluator", new Class<?>[] { EvaluatorGroup.class }) {
      @Override
      public StoppingConditionEvaluator invoke(EvaluatorGroup g) {
        // The method name and parameter types given to Callback0 describe the private
        // createEvaluator below and should be kept in step with it.
        return DurationStoppingCondition.this.createEvaluator(g);
      }
    });
  }

  @Nonnull
  private StoppingConditionEvaluator createEvaluator(@Nonnull EvaluatorGroup group) {
    // The threshold evaluator is created in the same group as the evaluator that uses it.
    ValueEvaluator<Duration> thresholdEvaluator = getThreshold().getEvaluator(group);
    return new Evaluator(this, group, thresholdEvaluator);
  }

  /**
   * Defaults to true. Backward propagation then yields positive elapsed values, so a positive
   * threshold is reached in either direction.
   */
  private boolean m_useAbsoluteValue = true;

  /**
   * Evaluator for the stopping condition.
   */
  private static final class Evaluator extends StoppingConditionEvaluator {
    /**
     * Initializes a new instance of DurationStoppingCondition.Evaluator.
     *
     * @param definition The definition for the evaluator.
     * @param group The group to which this evaluator belongs.
     * @param thresholdEvaluator A thresholdEvaluator for this evaluator
     */
    public Evaluator(DurationStoppingCondition definition, EvaluatorGroup group, ValueEvaluator<Duration> thresholdEvaluator) {
      super(group, definition);
      m_thresholdEvaluator = thresholdEvaluator;
      // The flag is captured at creation. Changing the definition later does not affect this
      // evaluator.
      m_useAbsoluteValue = definition.getUseAbsoluteValue();
    }

    /**
     * Initializes a new instance of DurationStoppingCondition.Evaluator.
     * This is the copy constructor.
     *
     * @param original The DurationStoppingCondition.Evaluator object to copy.
     * @param context The CopyContext for copying objects.
     */
    private Evaluator(@Nonnull Evaluator original, @Nonnull CopyContext context) {
      super(original, context);

      // Copy any unmanaged resources here.
      m_thresholdEvaluator = original.m_thresholdEvaluator;
      m_useAbsoluteValue = original.m_useAbsoluteValue;

      // Call update evaluator references to copy other evaluators (not parameters)
      //  (this should only be called in a copy constructor)
      updateEvaluatorReferences(context);
    }

    /**
     * This method is only to be used in evaluator copy constructors, to update references to any other evaluators (not parameters).
     *
     * @param context The CopyContext for copying objects.
     */
    @Override
    public void updateEvaluatorReferences(CopyContext context) {
      // Remaps the threshold evaluator to its counterpart in the copy context before the base
      // updates its own references.
      m_thresholdEvaluator = (ValueEvaluator<Duration>) context.updateReference(m_thresholdEvaluator);

      super.updateEvaluatorReferences(context);
    }

    /**
     * Creates a copy.
     * 
     * @param context The CopyContext for copying objects.
     * @return The clone.
     */
    @Override
    public Object clone(CopyContext context) {
      return new Evaluator(this, context);
    }

    /**
     * Initializes the stopping condition.
     *
     * @param initialState The initial state for the propagator.
     */
    @Override
    public void initialize(ITimeBasedState initialState) {
      if (initialState == null) {
        throw new ArgumentNullException("initialState");
      }

      // The initial date is recorded before the base initialization runs. Any evaluation the base
      // makes during it then measures from this state.
      m_initialDate = initialState.getCurrentDate();

      super.initialize(initialState);
    }

    /**
     * Returns the value of the stopping condition function at the current state.
     *
     * @param currentState The current state for the propagator.
     * @return The seconds elapsed since the initial date, made absolute if required.
     */
    @Override
    public double evaluateRawValue(ITimeBasedState currentState) {
      // Seconds from the initial date to the current date. A state 90 s before the initial date
      // gives −90, or 90 when the absolute value is used.
      double evaluatedValue = currentState.getCurrentDate().subtract(m_initialDate).getTotalSeconds();
      if (m_useAbsoluteValue) {
        evaluatedValue = Math.abs(evaluatedValue);
      }

      return evaluatedValue;
    }

    /**
     * Returns the maximum step size for the next integration step given the current approximation.
     *
     * @param timeAtLastIntegrationPoint The time at the last integration point.
     * @param maxIntegrationStepSize The maximum integration step size with the current approximation.
     * @param currentState The spacecraft state at the end of the current integration step.
     * @param integrationSense The sense of the current integration.
     * @return The maximum step size for the next integration step.
     */
    @Nonnull
    @Override
    public Duration getNextSampleSuggestion(
        @Nonnull JulianDate timeAtLastIntegrationPoint,
        @Nonnull Duration maxIntegrationStepSize,
        ITimeBasedState currentState,
        @Nonnull IntegrationSense integrationSense) {
      Duration threshold = m_thresholdEvaluator.evaluate();
      // With the absolute value in use, the target lies ahead in the integration direction. The
      // days and seconds parts are made non-negative separately.
      if (m_useAbsoluteValue && integrationSense == IntegrationSense.INCREASING) {
        threshold = new Duration(Math.abs(threshold.getDays()), Math.abs(threshold.getSeconds()));
      }

      // Going backward, the target is placed before the initial date. For a one-hour threshold,
      // the target becomes the initial date minus one hour.
      if (m_useAbsoluteValue && integrationSense == IntegrationSense.DECREASING) {
        // Since it's decreasing use the negative of the absolute as the threshold
        threshold = new Duration(-1 * Math.abs(threshold.getDays()), -1.0 * Math.abs(threshold.getSeconds()));
      }

      // The span from the last integration point to the date where the threshold is reached.
      // Example: initial date t0, a one-hour threshold, last point t0 + 50 min, increasing sense:
      // the result is 10 minutes.
      return JulianDate.subtract(m_initialDate.add(threshold), timeAtLastIntegrationPoint);
    }

    /**
     * The threshold value to identify zero crossings for.
     */
    private ValueEvaluator<Duration> m_thresholdEvaluator;

    /**
     * Determines whether the function's value is compared to the threshold or
     * the absolute value of the function's value is compared to the threshold.
     */
    private boolean m_useAbsoluteValue;

    /// <summary>
    /// The date of the first sample.
    /// </summary>
    @Nonnull
    private JulianDate m_initialDate = new JulianDate();
  }

  /**
   * Exposes a Duration definition as seconds, optionally made absolute, so it can be compared with
   * evaluateRawValue.
   */
  private static final class DurationToDoubleValueDefinition extends ValueDefinition<Double> {
    public DurationToDoubleValueDefinition(ValueDefinition<Duration> valueDefinition, boolean useAbsoluteValue) {
      m_valueDefinition = valueDefinition;
      m_useAbsoluteValue = useAbsoluteValue;
    }

    /**
     * Initializes a new instance of DurationStoppingCondition.DurationToDoubleValueDefinition.
     * This is the copy constructor.
     *
     * @param original The DurationStoppingCondition.DurationToDoubleValueDefinition object to copy.
     * @param context The CopyContext for copying objects.
     */
    private DurationToDoubleValueDefinition(@Nonnull DurationToDoubleValueDefinition original, @Nonnull CopyContext context) {
      super(original, context);
      m_valueDefinition = (ValueDefinition<Duration>) context.updateReference(original.m_valueDefinition);
      m_useAbsoluteValue = original.m_useAbsoluteValue;
    }

    /**
     * Creates a copy.
     * 
     * @param context The CopyContext for copying objects.
     * @return The clone.
     */
    @Override
    public Object clone(CopyContext context) {
      return new DurationToDoubleValueDefinition(this, context);
    }

    /**
     * Checks whether two value definitions are the same.
     *
     * @param otherAsBaseType The other element.
     * @return true if the two values are the same; otherwise, if the two values are different will false.
     */
    @Override
    protected boolean checkForSameDefinition(ValueDefinition<Double> otherAsBaseType) {
      DurationToDoubleValueDefinition otherAsT = otherAsBaseType instanceof DurationToDoubleValueDefinition ? (DurationToDoubleValueDefinition) otherAsBaseType : null;
      return (otherAsT != null) && areSameDefinition(m_valueDefinition, otherAsT.m_valueDefinition) && areSameDefinition(m_useAbsoluteValue, otherAsT.m_useAbsoluteValue);
    }

    /**
     * Computes the hash code of this object based on the definition values.
     *
     * @return The hash code.
     */
    @Override
    protected int computeCurrentDefinitionHashCode() {
      final int _PRIME_NUMBER = -63248887;

      return HashCode.combine(_PRIME_NUMBER, super.computeCurrentDefinitionHashCode(),
          DefinitionalObject.getDefinitionHashCode(m_valueDefinition),
          getDefinitionHashCode(m_useAbsoluteValue));
    }

    @Override
    public void enumerateDependencies(DependencyEnumerator enumerator) {
      super.enumerateDependencies(enumerator);
      enumerator.enumerate(m_valueDefinition);
    }

    @Override
    public ValueEvaluator<Double> getEvaluator(final EvaluatorGroup group) {
      if (group == null) {
        throw new ArgumentNullException("group");
      }

      // Produce evaluator for group.
      return group.createEvaluator(new EvaluatorGroup.Callback0<ValueEvaluator<Double>>(this, "createEvaluator", new Class<?>[] { EvaluatorGroup.class }) {
        @Override
        public ValueEvaluator<Double> invoke(EvaluatorGroup g) {
          return DurationToDoubleValueDefinition.this.createEvaluator(g);
        }
      });
    }

    private ValueEvaluator<Double> createEvaluator(EvaluatorGroup group) {
      ValueEvaluator<Duration> wrappedEvaluator = m_valueDefinition.getEvaluator(group);
      return new Evaluator(group, wrappedEvaluator, m_useAbsoluteValue);
    }

    private static final class Evaluator extends ValueEvaluator<Double> {
      public Evaluator(@Nonnull EvaluatorGroup group, @Nonnull ValueEvaluator<Duration> valueEvaluator, boolean useAbsoluteValue) {
        super(group);
        // The annotation is not enforced at run time, so a null wrapped evaluator is rejected
        // explicitly.
        if (valueEvaluator == null) {
          throw new ArgumentNullException("valueEvaluator");
        }

        m_valueEvaluator = valueEvaluator;
        m_useAbsoluteValue = useAbsoluteValue;
      }

      private Evaluator(@Nonnull Evaluator original, @Nonnull CopyContext context) {
        super(original, context);
        m_valueEvaluator = original.m_valueEvaluator;
        m_useAbsoluteValue = original.m_useAbsoluteValue;
        updateEvaluatorReferences(context);
      }

      @Override
      public void updateEvaluatorReferences(CopyContext context) {
        // Remaps the wrapped evaluator to its counterpart in the copy context. It is called from
        // the copy constructor after the fields are set.
        m_valueEvaluator = (ValueEvaluator<Duration>) context.updateReference(m_valueEvaluator);
      }

      @Override
      public Object clone(CopyContext context) {
        return new Evaluator(this, context);
      }

      @Override
      public boolean getIsThreadSafe() {
        // Thread safety follows the wrapped evaluator, since evaluate only reads this evaluator's
        // fields.
        return m_valueEvaluator.getIsThreadSafe();
      }

      protected void dispose(boolean disposing) {
      }

      @Override
      public Double evaluate() {
        // Converts to seconds and applies the same absolute-value rule as evaluateRawValue. For
        // example, −45 s becomes 45 when the flag is set.
        double evaluatedValue = m_valueEvaluator.evaluate().getTotalSeconds();
        if (m_useAbsoluteValue) {
          evaluatedValue = Math.abs(evaluatedValue);
        }

        return evaluatedValue;
      }

      @Nonnull
      private ValueEvaluator<Duration> m_valueEvaluator;
      private boolean m_useAbsoluteValue;
    }

    private ValueDefinition<Duration> m_valueDefinition;
    private boolean m_useAbsoluteValue;
  }
}
