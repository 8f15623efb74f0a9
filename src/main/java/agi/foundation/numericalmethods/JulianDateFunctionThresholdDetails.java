package agi.foundation.numericalmethods;

import agi.foundation.compatibility.ArgumentNullException;
import agi.foundation.numericalmethods.advanced.BehaviorWhenOnThreshold;
import agi.foundation.numericalmethods.advanced.ConvergenceCriteria;

import javax.annotation.Nonnull;

/**
 * A threshold whose crossings a {@link JulianDateFunctionExplorer} looks for, with the tolerances
 * to which the crossings are found.
 */
public final class JulianDateFunctionThresholdDetails
{
    /**
     * Initializes a new instance.
     * @param threshold The threshold value.
     */
    public JulianDateFunctionThresholdDetails(double threshold)
    {
        m_threshold = threshold;
    }

    /**
     * Gets the threshold value.
     */
    public final double getThreshold()
    {
        return m_threshold;
    }

    /**
     * Gets how close to the threshold the function value of a found crossing must be.
     */
    public final double getValueTolerance()
    {
        return m_valueTolerance;
    }

    /**
     * Sets how close to the threshold the function value of a found crossing must be.
     */
    public final void setValueTolerance(double value)
    {
        m_valueTolerance = value;
    }

    /**
     * Gets which tolerances must be met for a crossing to be found: the explorer's crossing date
     * tolerance ({@link ConvergenceCriteria#VARIABLE}), the value tolerance
     * ({@link ConvergenceCriteria#FUNCTION}), either or both.
     */
    @Nonnull
    public final ConvergenceCriteria getConvergenceCriteria()
    {
        return m_convergenceCriteria;
    }

    /**
     * Sets which tolerances must be met for a crossing to be found.
     */
    public final void setConvergenceCriteria(@Nonnull ConvergenceCriteria value)
    {
        if (value == null)
        {
            throw new ArgumentNullException("value");
        }
        m_convergenceCriteria = value;
    }

    /**
     * Sets how a value exactly on the threshold is classified.
     */
    public final void setBehaviorWhenOnThreshold(@Nonnull BehaviorWhenOnThreshold value)
    {
        if (value == null)
        {
            throw new ArgumentNullException("value");
        }
        m_behaviorWhenOnThreshold = value;
    }

    /**
     * Gets whether a value counts as above the threshold.
     * @param value The function value.
     * @return true if the value is above the threshold, or on it and treated as above.
     */
    final boolean isAbove(double value)
    {
        if (value > m_threshold)
        {
            return true;
        }
        if (value < m_threshold)
        {
            return false;
        }
        return m_behaviorWhenOnThreshold == BehaviorWhenOnThreshold.TREAT_AS_ABOVE;
    }

    private double m_threshold;
    private double m_valueTolerance;
    @Nonnull
    private ConvergenceCriteria m_convergenceCriteria = ConvergenceCriteria.VARIABLE;
    @Nonnull
    private BehaviorWhenOnThreshold m_behaviorWhenOnThreshold = BehaviorWhenOnThreshold.TREAT_AS_ABOVE;
}
