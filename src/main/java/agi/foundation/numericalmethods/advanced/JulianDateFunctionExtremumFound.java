package agi.foundation.numericalmethods.advanced;

import agi.foundation.numericalmethods.ExtremumType;
import agi.foundation.numericalmethods.JulianDateFunctionDetails;
import agi.foundation.time.JulianDate;

import javax.annotation.Nonnull;

/**
 * A local extremum of a function located to the tolerances of the explorer, or an extremum at an
 * end of the explored interval.
 */
public final class JulianDateFunctionExtremumFound
{
    /**
     * Initializes a new instance.
     * @param function The function.
     * @param extremumType The type of the extremum.
     * @param extremumDate The date of the extremum.
     * @param extremumValue The function value at the extremum.
     * @param isEndpointExtremum Whether the extremum is at an end of the explored interval.
     */
    public JulianDateFunctionExtremumFound(JulianDateFunctionDetails function, @Nonnull ExtremumType extremumType, @Nonnull JulianDate extremumDate, double extremumValue,
            boolean isEndpointExtremum)
    {
        m_function = function;
        m_extremumType = extremumType;
        m_extremumDate = extremumDate;
        m_extremumValue = extremumValue;
        m_isEndpointExtremum = isEndpointExtremum;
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
     * Gets the date of the extremum.
     */
    @Nonnull
    public final JulianDate getExtremumDate()
    {
        return m_extremumDate;
    }

    /**
     * Gets the function value at the extremum.
     */
    public final double getExtremumValue()
    {
        return m_extremumValue;
    }

    /**
     * Gets whether the extremum is at an end of the explored interval.
     */
    public final boolean getIsEndpointExtremum()
    {
        return m_isEndpointExtremum;
    }

    private final JulianDateFunctionDetails m_function;
    @Nonnull
    private final ExtremumType m_extremumType;
    @Nonnull
    private final JulianDate m_extremumDate;
    private final double m_extremumValue;
    private final boolean m_isEndpointExtremum;
}
