package agi.foundation.propagators;

import agi.foundation.numericalmethods.StepSizeInformation;

import javax.annotation.Nonnull;

/**
 * Has no setters, so both values are fixed at construction.
 */
public class NumericalIntegrationInformation
{
    /// <summary>
    /// Creates a new integration information.
    /// </summary>
    /// <param name="stepSizeInformation">The step size information.</param>
    /// <param name="stepSizeTaken">The step size taken.</param>
    public NumericalIntegrationInformation(@Nonnull StepSizeInformation stepSizeInformation, double stepSizeTaken)
    {
        m_stepSizeInformation = stepSizeInformation;
        m_stepSizeTaken = stepSizeTaken;
    }

    /// <summary>
    /// The step size information.
    /// </summary>
    @Nonnull
    public final StepSizeInformation getStepSizeInformation()
    {
        return m_stepSizeInformation;
    }
    /**
     * This default is always replaced by the constructor argument.
     */
    @Nonnull
    private StepSizeInformation m_stepSizeInformation = StepSizeInformation.getDefault();

    /// <summary>
    /// The step size taken.
    /// </summary>
    public final double getStepSizeTaken()
    {
        return m_stepSizeTaken;
    }
    private double m_stepSizeTaken;
}
