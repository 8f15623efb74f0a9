package agi.foundation.numericalmethods;

import agi.foundation.compatibility.ArgumentNullException;
import agi.foundation.numericalmethods.advanced.ConvergenceCriteria;

import java.util.ArrayList;

import javax.annotation.Nonnull;

/**
 * A function explored by a {@link JulianDateFunctionExplorer}, with the thresholds whose crossings
 * are looked for and the tolerances to which its extrema are found. While the function is
 * explored, it also holds the function's values at the latest samples.
 */
public final class JulianDateFunctionDetails
{
    /**
     * Initializes a new instance without a function.
     */
    public JulianDateFunctionDetails()
    {
    }

    /**
     * Initializes a new instance.
     * @param function The function to explore.
     */
    public JulianDateFunctionDetails(JulianDateSimpleFunction function)
    {
        m_function = function;
    }

    /**
     * Gets the function to explore.
     */
    public final JulianDateSimpleFunction getFunction()
    {
        return m_function;
    }

    /**
     * Sets the function to explore.
     */
    public final void setFunction(JulianDateSimpleFunction value)
    {
        m_function = value;
    }

    /**
     * Gets the thresholds whose crossings are looked for.
     */
    @Nonnull
    public final ThresholdCollection getThresholds()
    {
        return m_thresholds;
    }

    /**
     * Gets the tolerance on the function value of a found extremum.
     */
    public final double getExtremumValueTolerance()
    {
        return m_extremumValueTolerance;
    }

    /**
     * Sets the tolerance on the function value of a found extremum.
     */
    public final void setExtremumValueTolerance(double value)
    {
        m_extremumValueTolerance = value;
    }

    /**
     * Gets which tolerances must be met for an extremum to be found: the explorer's extremum date
     * tolerance ({@link ConvergenceCriteria#VARIABLE}), the extremum value tolerance
     * ({@link ConvergenceCriteria#FUNCTION}), either or both.
     */
    @Nonnull
    public final ConvergenceCriteria getExtremumConvergenceCriteria()
    {
        return m_extremumConvergenceCriteria;
    }

    /**
     * Sets which tolerances must be met for an extremum to be found.
     */
    public final void setExtremumConvergenceCriteria(@Nonnull ConvergenceCriteria value)
    {
        if (value == null)
        {
            throw new ArgumentNullException("value");
        }
        m_extremumConvergenceCriteria = value;
    }

    /**
     * Gets the value of the function at the sample before the current one.
     */
    public final double getPreviousValue()
    {
        return m_previousValue;
    }

    /**
     * The thresholds of a function.
     */
    public static final class ThresholdCollection extends ArrayList<JulianDateFunctionThresholdDetails>
    {
        private static final long serialVersionUID = 1L;

        /**
         * Adds a threshold with default tolerances.
         * @param threshold The threshold value.
         * @return The details of the added threshold.
         */
        @Nonnull
        public final JulianDateFunctionThresholdDetails add(double threshold)
        {
            JulianDateFunctionThresholdDetails details = new JulianDateFunctionThresholdDetails(threshold);
            add(details);
            return details;
        }
    }

    private JulianDateSimpleFunction m_function;
    @Nonnull
    private final ThresholdCollection m_thresholds = new ThresholdCollection();
    private double m_extremumValueTolerance;
    @Nonnull
    private ConvergenceCriteria m_extremumConvergenceCriteria = ConvergenceCriteria.VARIABLE;

    // Sample values kept by the explorer, in the order of exploration.
    double m_valueBeforePrevious;
    double m_previousValue;
    double m_currentValue;
}
