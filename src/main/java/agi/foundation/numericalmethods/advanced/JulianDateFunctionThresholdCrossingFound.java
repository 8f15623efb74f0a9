package agi.foundation.numericalmethods.advanced;

import agi.foundation.numericalmethods.FunctionSegmentSlope;
import agi.foundation.numericalmethods.JulianDateFunctionDetails;
import agi.foundation.time.JulianDate;

import javax.annotation.Nonnull;

/**
 * A threshold crossing located to the tolerances of the explorer.
 */
public final class JulianDateFunctionThresholdCrossingFound
{
    /**
     * Initializes a new instance.
     * @param indicated The indication of the crossing.
     * @param crossingDate The date of the crossing.
     * @param crossingValue The function value at the crossing date.
     */
    public JulianDateFunctionThresholdCrossingFound(@Nonnull JulianDateFunctionThresholdCrossingIndicated indicated, @Nonnull JulianDate crossingDate, double crossingValue)
    {
        m_indicated = indicated;
        m_crossingDate = crossingDate;
        m_crossingValue = crossingValue;
    }

    /**
     * Gets the function that crosses the threshold.
     */
    public final JulianDateFunctionDetails getFunction()
    {
        return m_indicated.getFunction();
    }

    /**
     * Gets the slope of the function over the crossing, in the order of exploration.
     */
    @Nonnull
    public final FunctionSegmentSlope getSlope()
    {
        return m_indicated.getSlope();
    }

    /**
     * Gets the date of the crossing.
     */
    @Nonnull
    public final JulianDate getCrossingDate()
    {
        return m_crossingDate;
    }

    /**
     * Gets the function value at the crossing date.
     */
    public final double getCrossingValue()
    {
        return m_crossingValue;
    }

    @Nonnull
    private final JulianDateFunctionThresholdCrossingIndicated m_indicated;
    @Nonnull
    private final JulianDate m_crossingDate;
    private final double m_crossingValue;
}
