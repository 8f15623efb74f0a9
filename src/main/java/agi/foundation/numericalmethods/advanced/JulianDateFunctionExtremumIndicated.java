package agi.foundation.numericalmethods.advanced;

import agi.foundation.numericalmethods.ExtremumType;
import agi.foundation.numericalmethods.JulianDateFunctionDetails;
import agi.foundation.numericalmethods.JulianDateFunctionExplorer;
import agi.foundation.time.JulianDate;

import javax.annotation.Nonnull;

/**
 * A local extremum indicated by three consecutive samples of a function: the middle sample is
 * above (for a maximum) or below (for a minimum) both of its neighbours.
 */
public final class JulianDateFunctionExtremumIndicated
{
    /**
     * Initializes a new instance.
     * @param explorer The explorer that found the extremum.
     * @param function The function.
     * @param extremumType The type of the extremum.
     * @param leftDate The date of the first sample, in the order of exploration.
     * @param leftValue The function value at the first sample.
     * @param middleDate The date of the middle sample.
     * @param middleValue The function value at the middle sample.
     * @param rightDate The date of the last sample.
     * @param rightValue The function value at the last sample.
     */
    public JulianDateFunctionExtremumIndicated(JulianDateFunctionExplorer explorer, JulianDateFunctionDetails function, @Nonnull ExtremumType extremumType,
            @Nonnull JulianDate leftDate, double leftValue, @Nonnull JulianDate middleDate, double middleValue, @Nonnull JulianDate rightDate, double rightValue)
    {
        m_explorer = explorer;
        m_function = function;
        m_extremumType = extremumType;
        m_leftDate = leftDate;
        m_leftValue = leftValue;
        m_middleDate = middleDate;
        m_middleValue = middleValue;
        m_rightDate = rightDate;
        m_rightValue = rightValue;
    }

    /**
     * Gets the function.
     */
    public final JulianDateFunctionDetails getFunction()
    {
        return m_function;
    }

    /**
     * Gets the type of the extremum.
     */
    @Nonnull
    public final ExtremumType getExtremumType()
    {
        return m_extremumType;
    }

    /**
     * Gets the date of the first sample.
     */
    @Nonnull
    public final JulianDate getLeftDate()
    {
        return m_leftDate;
    }

    /**
     * Gets the function value at the first sample.
     */
    public final double getLeftValue()
    {
        return m_leftValue;
    }

    /**
     * Gets the date of the middle sample.
     */
    @Nonnull
    public final JulianDate getMiddleDate()
    {
        return m_middleDate;
    }

    /**
     * Gets the function value at the middle sample.
     */
    public final double getMiddleValue()
    {
        return m_middleValue;
    }

    /**
     * Gets the date of the last sample.
     */
    @Nonnull
    public final JulianDate getRightDate()
    {
        return m_rightDate;
    }

    /**
     * Gets the function value at the last sample.
     */
    public final double getRightValue()
    {
        return m_rightValue;
    }

    /**
     * Locates the extremum to the tolerances of the function and the explorer, and raises the
     * explorer's local extremum found event. Only the first call searches; later calls return the
     * extremum found then.
     * @return The extremum found.
     */
    public final JulianDateFunctionExtremumFound findPreciseExtremum()
    {
        if (m_found == null)
        {
            m_found = m_explorer.findPreciseExtremum(this);
        }
        return m_found;
    }

    /**
     * Gets whether {@link #findPreciseExtremum()} has been called.
     */
    public final boolean getIsFound()
    {
        return m_found != null;
    }

    private final JulianDateFunctionExplorer m_explorer;
    private final JulianDateFunctionDetails m_function;
    @Nonnull
    private final ExtremumType m_extremumType;
    @Nonnull
    private final JulianDate m_leftDate;
    private final double m_leftValue;
    @Nonnull
    private final JulianDate m_middleDate;
    private final double m_middleValue;
    @Nonnull
    private final JulianDate m_rightDate;
    private final double m_rightValue;
    private JulianDateFunctionExtremumFound m_found;
}
