package agi.foundation.stoppingconditions;

import agi.foundation.EvaluatorGroup;
import agi.foundation.PropertyInvalidException;
import agi.foundation.compatibility.ArgumentNullException;
import agi.foundation.coordinates.ITimeBasedState;
import agi.foundation.infrastructure.CopyContext;
import agi.foundation.infrastructure.DefinitionalObject;
import agi.foundation.infrastructure.DependencyEnumerator;
import agi.foundation.infrastructure.HashCode;

import javax.annotation.Nonnull;

/**
 * Stopping condition constraint that is satisfied when a user-defined function is true.
 * 
 * <p>
 * This class allows you to define a stopping condition constraint of any type.
 * Specify a delegate of type ConstraintSatisfiedCallback that determines whether the constraint is satisfied
 * based on state information, such as the spacecraft altitude or time. An optional InitializeCallback is
 * invoked when the evaluator is initialized.
 * 
 */
public class DelegateStoppingConditionConstraint extends StoppingConditionConstraint {
  /**
   * Initializes a new instance of DelegateStoppingConditionConstraint.
   */
  public DelegateStoppingConditionConstraint() {
  }

  /**
   * Initializes a new instance of DelegateStoppingConditionConstraint with the specified constraint satisfaction callback and a when to check constraint.
   * 
   * @param constraintSatisfactionCallback A callback that tests whether the constraint is satisfied.
   * @param whenToCheckConstraint When to check whether the specified constraint has converged.
   */
  public DelegateStoppingConditionConstraint(ConstraintSatisfiedCallback constraintSatisfactionCallback, @Nonnull WhenToCheckConstraint whenToCheckConstraint) {
    // A null callback is accepted here. The null check happens in getEvaluator, when an evaluator
    // is requested, not at construction.
    super(whenToCheckConstraint);

    m_constraintSatisfactionCallback = constraintSatisfactionCallback;
  }

  /**
   * Initializes a new instance of DelegateStoppingConditionConstraint.
   * 
   * @param original The DelegateStoppingConditionConstraint object to copy.
   * @param context The CopyContext for copying objects.
   */
  protected DelegateStoppingConditionConstraint(@Nonnull DelegateStoppingConditionConstraint original, @Nonnull CopyContext context) {
    super(original, context);

    // Both callbacks go through the copy context so that a copy graph can map them to their
    // copies. An Evaluator copy, by contrast, shares the same callback instances.
    m_constraintSatisfactionCallback = (ConstraintSatisfiedCallback) context.updateReference(original.m_constraintSatisfactionCallback);
    m_initializerCallback = (InitializeCallback) context.updateReference(original.m_initializerCallback);
  }

  /**
   * Copy the object.
   * 
   * @param context The CopyContext for copying objects.
   * @return A new object that is a copy of this instance.
   */
  public Object clone(CopyContext context) {
    return new DelegateStoppingConditionConstraint(this, context);
  }

  @Override
  protected final boolean checkForSameDefinition(StoppingConditionConstraint other) {
    DelegateStoppingConditionConstraint otherAsT = other instanceof DelegateStoppingConditionConstraint ? (DelegateStoppingConditionConstraint) other : null;

    // Instances match only when both callbacks have the same definition and the other object is
    // exactly this class. A null initializer on both sides is compared like any other value.
    return otherAsT != null && areSameDefinition(m_constraintSatisfactionCallback, otherAsT.m_constraintSatisfactionCallback)
        && areSameDefinition(m_initializerCallback, otherAsT.m_initializerCallback) && checkForSameDefinition(otherAsT);
  }

  // Only an object of exactly this type is considered to have the same definition.
  protected boolean checkForSameDefinition(DelegateStoppingConditionConstraint other) {
    return other != null && other.getClass() == DelegateStoppingConditionConstraint.class;
  }

  @Override
  protected int computeCurrentDefinitionHashCode() {
    final int _PRIME_NUMBER = 2793841;

    // This hashes the same two callbacks that checkForSameDefinition compares, so equal
    // definitions give equal hash codes. Keep the two methods in step when adding a field.
    return HashCode.combine(_PRIME_NUMBER, super.computeCurrentDefinitionHashCode(),
        DefinitionalObject.getDefinitionHashCode(m_constraintSatisfactionCallback),
        DefinitionalObject.getDefinitionHashCode(m_initializerCallback));
  }

  /**
   * Enumerates the objects directly referenced by this instance.
   * 
   * @param enumerator The enumerator with which to enumerate.
   */
  @Override
  public void enumerateDependencies(DependencyEnumerator enumerator) {
    super.enumerateDependencies(enumerator);

    enumerator.enumerateAnyObject(this.m_constraintSatisfactionCallback);
    enumerator.enumerateAnyObject(m_initializerCallback);
  }

  /**
   * The constraint satisfaction callback for this constraint. An exception will be thrown when the
   * evaluator is requested if this property is null.
   */
  public final ConstraintSatisfiedCallback getConstraintSatisfactionCallback() {
    return m_constraintSatisfactionCallback;
  }

  /**
   * The constraint satisfaction callback for this constraint. An exception will be thrown when the
   * evaluator is requested if this property is null.
   */
  public final void setConstraintSatisfactionCallback(ConstraintSatisfiedCallback value) {
    // Changes are refused once the object is frozen. An evaluator that already exists keeps the
    // callbacks it captured when it was built.
    throwIfFrozen();
    m_constraintSatisfactionCallback = value;
  }

  private ConstraintSatisfiedCallback m_constraintSatisfactionCallback;

  /**
   * An optional callback invoked to initialize the evaluator.
   * When it is set, this is invoked when the evaluator is initialized, before the ConstraintSatisfactionCallback is called.
   */
  public final InitializeCallback getInitializerCallback() {
    return m_initializerCallback;
  }

  /**
   * An optional callback invoked to initialize the evaluator.
   * When it is set, this is invoked when the evaluator is initialized, before the ConstraintSatisfactionCallback is called.
   */
  public final void setInitializerCallback(InitializeCallback value) {
    // An evaluator captures this value when it is created, so setting it later only affects
    // evaluators created afterwards.
    throwIfFrozen();
    m_initializerCallback = value;
  }

  private InitializeCallback m_initializerCallback;

  /**
   * Gets the evaluator for this constraint.
   * 
   * @param group The evaluator group within which this evaluator will live.
   * @return The new evaluator.
   */
  @Override
  public StoppingConditionConstraintEvaluator getEvaluator(final EvaluatorGroup group) {
    if (group == null) {
      throw new ArgumentNullException("group");
    }

    // Check error conditions.
    PropertyInvalidException.validateNonNull(getConstraintSatisfactionCallback(), "ConstraintSatisfactionCallback");

    // Produce evaluator for group.
    return group.createEvaluator(new EvaluatorGroup.Callback0<StoppingConditionConstraintEvaluator>(this, "createEvaluator", new Class<?>[] { EvaluatorGroup.class }) {
      @Override
      public StoppingConditionConstraintEvaluator invoke(EvaluatorGroup g) {
        // createEvaluator is private and only reached through this callback. Every Evaluator
        // therefore comes from getEvaluator, after the satisfaction callback was checked for null.
        return DelegateStoppingConditionConstraint.this.createEvaluator(g);
      }
    });
  }

  @Nonnull
  private StoppingConditionConstraintEvaluator createEvaluator(@Nonnull EvaluatorGroup group) {
    return new Evaluator(group, this);
  }

  /**
   * Holds its own references to both callbacks, taken from the definition at creation. Later edits
   * to the definition do not reach it.
   */
  private static final class Evaluator extends StoppingConditionConstraintEvaluator {
    public Evaluator(@Nonnull EvaluatorGroup group, @Nonnull DelegateStoppingConditionConstraint definition) {
      super(group, definition);

      m_constraintSatisfactionCallback = definition.m_constraintSatisfactionCallback;
      m_initializerCallback = definition.m_initializerCallback;
    }

    /**
     * The copy shares the callback instances with the original instead of copying them. Any state
     * a callback keeps is therefore seen by both evaluators.
     */
    private Evaluator(@Nonnull Evaluator original, @Nonnull CopyContext context) {
      super(original, context);

      // Copy any unmanaged resources here.
      m_constraintSatisfactionCallback = original.m_constraintSatisfactionCallback;
      m_initializerCallback = original.m_initializerCallback;

      updateEvaluatorReferences(context);
    }

    @Override
    public Object clone(CopyContext context) {
      return new Evaluator(this, context);
    }

    /**
     * Always false, since user-defined callbacks are involved.
     */
    @Override
    public boolean getIsThreadSafe() {
      return false;
    }

    @Override
    public void initialize(ITimeBasedState initialState) {
      // The base initialization runs first, then the optional initializer with the same initial
      // state. A null initializer is skipped without error.
      super.initialize(initialState);

      if (m_initializerCallback != null) {
        m_initializerCallback.invoke(initialState);
      }
    }

    @Override
    public boolean isConstraintSatisfied(ITimeBasedState state) {
      // The callback is never null here, because getEvaluator refuses to build an evaluator
      // without it.
      return m_constraintSatisfactionCallback.invoke(state);
    }

    private ConstraintSatisfiedCallback m_constraintSatisfactionCallback;
    private InitializeCallback m_initializerCallback;
  }
}
