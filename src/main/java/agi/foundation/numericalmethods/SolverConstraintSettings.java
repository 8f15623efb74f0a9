package agi.foundation.numericalmethods;

import agi.foundation.infrastructure.CopyContext;

import javax.annotation.Nonnull;

/**
 * The settings of one constraint of a multivariable function solver: the value the constraint
 * must take, how close to it the solution must come, and its scaling.
 */
public final class SolverConstraintSettings extends SolverSettings<SolverConstraintScaling>
{
    /**
     * Initializes a new instance with no scaling.
     * @param desiredValue The value the constraint must take.
     * @param tolerance How close to the desired value the constraint must come.
     */
    public SolverConstraintSettings(double desiredValue, double tolerance)
    {
        this(desiredValue, tolerance, new NoScalingOnConstraint());
    }

    /**
     * Initializes a new instance.
     * @param desiredValue The value the constraint must take.
     * @param tolerance How close to the desired value the constraint must come.
     * @param scaling The scaling of the constraint.
     */
    public SolverConstraintSettings(double desiredValue, double tolerance, SolverConstraintScaling scaling)
    {
        super(scaling, desiredValue, tolerance);
    }

    private SolverConstraintSettings(@Nonnull SolverConstraintSettings existingInstance, @Nonnull CopyContext context)
    {
        super(existingInstance, context);
    }

    @Override
    public Object clone(CopyContext context)
    {
        return new SolverConstraintSettings(this, context);
    }

    /**
     * Gets the value the constraint must take.
     */
    public final double getDesiredValue()
    {
        return getValue(0);
    }

    /**
     * Gets how close to the desired value the constraint must come.
     */
    public final double getTolerance()
    {
        return getValue(1);
    }
}
