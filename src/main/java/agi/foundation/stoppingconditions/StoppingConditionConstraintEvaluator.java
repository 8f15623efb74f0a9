package agi.foundation.stoppingconditions;

import agi.foundation.ComponentLibrary;
import agi.foundation.EvaluatorGroup;
import agi.foundation.IEvaluator;
import agi.foundation.compatibility.ArgumentNullException;
import agi.foundation.coordinates.ITimeBasedState;
import agi.foundation.infrastructure.CopyContext;
import agi.foundation.time.JulianDate;
import agi.foundation.time.TimeIntervalCollection;

import java.util.List;

import javax.annotation.Nonnull;

/**
 * The evaluator counterpart to {@link StoppingConditionConstraint}.
 */
public abstract class StoppingConditionConstraintEvaluator implements IEvaluator
{
    /**
     * Constructs a stopping condition from a definition and an {@link EvaluatorGroup}.
     * @param group The {@link EvaluatorGroup} to 'belong to'.
     * @param constraint The constraint definition itself.
     * Null will throw.
     * @throws ArgumentNullException <code>group</code> is null.
     * <code>constraint</code> is null.
     */
    protected StoppingConditionConstraintEvaluator(@Nonnull EvaluatorGroup group, @Nonnull StoppingConditionConstraint constraint)
    {
        // Both arguments are checked before the license check, so a null argument always surfaces
        // as ArgumentNullException rather than as a license failure.
        if (group == null)
        {
            throw new ArgumentNullException("group");
        }

        if (constraint == null)
        {
            throw new ArgumentNullException("definition");
        }

        // Runs before any field is assigned; if it throws, no evaluator is constructed.
        ComponentLibrary.getModels().validateLicense();

        m_group = group;
        // The when-to-check level and the name are read once here, so later changes to the
        // definition do not reach this evaluator.
        m_whenToCheck = constraint.getWhenToCheck();
        m_name = constraint.getName();
    }

    /**
     * A copy constructor for stopping condition constraint evaluator; copies all members by reference
     * and registers the object mapping in the copy context.
     * Subclasses should call <code>updateEvaluatorReferences</code> as well.
     * @param existingInstance The existing {@link StoppingConditionConstraintEvaluator} to copy.
     * @param context The copy context, used to copy references and register object mappings.
     * @throws ArgumentNullException <code>existingInstance</code> is null.
     * <code>context</code> is null.
     */
    protected StoppingConditionConstraintEvaluator(@Nonnull StoppingConditionConstraintEvaluator existingInstance, @Nonnull CopyContext context)
    {
        if (existingInstance == null)
        {
            throw new ArgumentNullException("existingInstance");
        }

        if (context == null)
        {
            throw new ArgumentNullException("context");
        }

        // The mapping is registered before anything is copied, so later lookups of the original in
        // the same context resolve to this copy.
        context.addObjectMapping(existingInstance, this);

        // All three fields are shared with the original; the group itself is not copied.
        m_group = existingInstance.m_group;
        m_whenToCheck = existingInstance.m_whenToCheck;
        m_name = existingInstance.m_name;
    }
    
    /**
     * Updates the object references for the evaluator based on values in the given copy <code>context</code>.
     * The default implementation does nothing.
     * @param context The context used to copy the evaluator.
     */
    public void updateEvaluatorReferences(CopyContext context)
    {
    }
    
    /**
     * Clones a copy of the current evaluator.
     * @param context The context used for the copy operation.
     * @return A deep copy of the current object.
     */
    public abstract Object clone(CopyContext context);
    
    /**
     * Release unmanaged resources held by this object.
     */
    public final void dispose()
    {
        // Passes true so overrides can tell an explicit dispose() call apart; the base override
        // does nothing.
        dispose(true);
    }
    
    /**
     * Release unmanaged resources held by this object.
     * @param disposing True if called by dispose().
     */
    protected void dispose(boolean disposing)
    {
    }
    
    /**
     * Gets an <code>TimeIntervalCollection</code> representing the time interval over which data is available from the specified <code>intervals</code>.
     * @param intervals An interval collection.
     * @return The input <code>intervals</code> parameter, unchanged.
     */
    public TimeIntervalCollection getAvailabilityIntervals(TimeIntervalCollection intervals)
    {
        return intervals;
    }
    
    /**
     * Gets a value indicating whether data is available at the specified date.
     * @param date A <code>JulianDate</code>.
     * @return Always <code>true</code>.
     */
    public boolean isAvailable(@Nonnull JulianDate date)
    {
        return true;
    }
    
    /**
     * Gets a value indicating whether the current evaluator is thread safe.
     */
    public abstract boolean getIsThreadSafe();

    
    /**
     * Gets the EvaluatorGroup that was used to create the underlying evaluators for the class; these evaluators may or may not be exposed via helper properties.
     */
    public final EvaluatorGroup getGroup()
    {
        return m_group;
    }

    /**
     * Not implemented; always returns <code>this</code>.
     */
    public final IEvaluator getCachingWrapper()
    {
        // There is no caching layer, so callers get this same evaluator back.
        return this;
    }

    
    /**
     * A helper method to determine if all the passed in constraints have been satisfied.
     * @param constraints The constraints to eval.
     * @param testState The state to test within.
     * @param when The {@link WhenToCheckConstraint} requested.
     * @return <code>true</code> if all constraints are satisfied <c>when</c> that level of check is requested.
     */
    public static boolean areConstraintsSatisfied(List<StoppingConditionConstraintEvaluator> constraints, ITimeBasedState testState, @Nonnull WhenToCheckConstraint when)
    {
        // Constraints are tested in list order and the loop returns at the first unsatisfied one,
        // so later constraints are not evaluated. An empty list, or one with no constraint at the
        // requested level, yields true. A null list throws NullPointerException.
        for (StoppingConditionConstraintEvaluator constraint : constraints)
        {
            // AT_EXACT_EVENT tests every constraint whatever its own level. Any other level tests
            // only constraints set to that level, so a constraint set to AT_EXACT_EVENT is skipped
            // for every other request.
            if (constraint.getWhenToCheck() == when || when == WhenToCheckConstraint.AT_EXACT_EVENT)
            {
                if (!constraint.isConstraintSatisfied(testState))
                {
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * Determines whether the constraint is satisfied for the given state.
     * @param testState The state to test within.
     * @return <code>true</code> if the entire constraint is satisfied, <code>false</code> otherwise.
     */
    public abstract boolean isConstraintSatisfied(ITimeBasedState testState);

    /**
     * Gets the WhenToCheck property of the underlying stopping condition definition.
     */
    @Nonnull
    public final WhenToCheckConstraint getWhenToCheck()
    {
        return m_whenToCheck;
    }
    
    
    /**
     * Called before the integrator steps, this allows this constraint to re-initialize any
     * predictive behaviors. The default implementation does nothing.
     * @param currentState The state this is being initialized for.
     */
    public void initialize(ITimeBasedState currentState)
    {
    }

    /**
     * Gets the name of this stopping condition.
     */
    public final String getName()
    {
        return m_name;
    }

    /**
     * Called to let the constraint cache values for the current state. The default implementation does nothing.
     * @param currentState The current state.
     */
    public void checkCurrentState(ITimeBasedState currentState)
    {
    }
    
    /**
     * This default is replaced by both constructors.
     */
    @Nonnull
    private WhenToCheckConstraint m_whenToCheck = WhenToCheckConstraint.getDefault();
    private String m_name;
    @Nonnull
    private EvaluatorGroup m_group;
}
