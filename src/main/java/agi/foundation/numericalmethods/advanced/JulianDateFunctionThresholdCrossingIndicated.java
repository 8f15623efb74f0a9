package agi.foundation.numericalmethods.advanced;

import agi.foundation.numericalmethods.FunctionSegmentSlope;
import agi.foundation.numericalmethods.JulianDateFunctionDetails;
import agi.foundation.numericalmethods.JulianDateFunctionExplorer;
import agi.foundation.numericalmethods.JulianDateFunctionThresholdDetails;
import agi.foundation.time.JulianDate;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A threshold crossing indicated by two samples of a function on opposite sides of the threshold.
 * The left sample is the earlier one in the order of exploration.
 */
public final class JulianDateFunctionThresholdCrossingIndicated
{
    /**
     * Initializes a new instance.
     * @param explorer The explorer that found the crossing.
     * @param function The function that crosses the threshold.
     * @param threshold The threshold crossed.
     * @param extremum The extremum whose exploration revealed the crossing, or null when the
     * crossing lies between two samples.
     * @param leftDate The date of the left sample.
     * @param leftValue The function value at the left sample.
     * @param rightDate The date of the right sample.
     * @param rightValue The function value at the right sample.
     */
    public JulianDateFunctionThresholdCrossingIndicated(JulianDateFunctionExplorer explorer, JulianDateFunctionDetails function,
            JulianDateFunctionThresholdDetails threshold, @Nullable JulianDateFunctionExtremumFound extremum,
            @Nonnull JulianDate leftDate, double leftValue, @Nonnull JulianDate rightDate, double rightValue)
    {
        m_explorer = explorer;
        m_function = function;
        m_threshold = threshold;
        m_leftDate = leftDate;
        m_leftValue = leftValue;
        m_rightDate = rightDate;
        m_rightValue = rightValue;
    }

    /**
     * Gets the function that crosses the threshold.
     */
    public final JulianDateFunctionDetails getFunction()
    {
        return m_function;
    }

    /**
     * Gets the threshold crossed.
     */
    public final JulianDateFunctionThresholdDetails getThreshold()
    {
        return m_threshold;
    }

    /**
     * Gets the date of the left sample.
     */
    @Nonnull
    public final JulianDate getLeftDate()
    {
        return m_leftDate;
    }

    /**
     * Gets the function value at the left sample.
     */
    public final double getLeftValue()
    {
        return m_leftValue;
    }

    /**
     * Gets the date of the right sample.
     */
    @Nonnull
    public final JulianDate getRightDate()
    {
        return m_rightDate;
    }

    /**
     * Gets the function value at the right sample.
     */
    public final double getRightValue()
    {
        return m_rightValue;
    }

    /**
     * Gets the slope of the function from the left sample to the right sample.
     */
    @Nonnull
    public final FunctionSegmentSlope getSlope()
    {
        if (m_rightValue > m_leftValue)
        {
            return FunctionSegmentSlope.INCREASING;
        }
        if (m_rightValue < m_leftValue)
        {
            return FunctionSegmentSlope.DECREASING;
        }
        return FunctionSegmentSlope.CONSTANT;
    }

    /**
     * Locates the crossing to the tolerances of the threshold and the explorer, and raises the
     * explorer's threshold crossing found event. Only the first call searches; later calls return
     * the crossing found then.
     * @return The crossing found.
     */
    public final JulianDateFunctionThresholdCrossingFound findPreciseCrossing()
    {
        if (m_found == null)
        {
            m_found = m_explorer.findPreciseCrossing(this);
        }
        return m_found;
    }

    /**
     * Gets whether {@link #findPreciseCrossing()} has been called.
     */
    public final boolean getIsFound()
    {
        return m_found != null;
    }

    private final JulianDateFunctionExplorer m_explorer;
    private final JulianDateFunctionDetails m_function;
    private final JulianDateFunctionThresholdDetails m_threshold;
    @Nonnull
    private final JulianDate m_leftDate;
    private final double m_leftValue;
    @Nonnull
    private final JulianDate m_rightDate;
    private final double m_rightValue;
    private JulianDateFunctionThresholdCrossingFound m_found;
}
