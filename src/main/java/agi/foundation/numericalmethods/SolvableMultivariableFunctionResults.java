package agi.foundation.numericalmethods;

import javax.annotation.Nonnull;

/**
 * The result of evaluating a {@link SolvableMultivariableFunction}: the variables it was
 * evaluated at and the constraint values it gave.
 */
public final class SolvableMultivariableFunctionResults
{
    /**
     * Initializes a new instance.
     * @param variablesUsed The variables the function was evaluated at.
     * @param constraintValues The constraint values.
     */
    public SolvableMultivariableFunctionResults(@Nonnull double[] variablesUsed, @Nonnull double[] constraintValues)
    {
        m_variablesUsed = variablesUsed;
        m_constraintValues = constraintValues;
    }

    /**
     * Gets the variables the function was evaluated at.
     */
    @Nonnull
    public final double[] getVariablesUsed()
    {
        return m_variablesUsed;
    }

    /**
     * Gets the constraint values.
     */
    @Nonnull
    public final double[] getConstraintValues()
    {
        return m_constraintValues;
    }

    @Nonnull
    private final double[] m_variablesUsed;
    @Nonnull
    private final double[] m_constraintValues;
}
