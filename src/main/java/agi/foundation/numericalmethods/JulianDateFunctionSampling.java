package agi.foundation.numericalmethods;

import agi.foundation.numericalmethods.advanced.IJulianDateFunctionSampler;
import agi.foundation.time.JulianDate;

import javax.annotation.Nonnull;

/**
 * Describes how a function of date is sampled: at a fixed step, from the start date towards the
 * stop date, with the last sample on the stop date.
 */
public final class JulianDateFunctionSampling
{
    /**
     * Initializes a new instance with a step of 60 seconds.
     */
    public JulianDateFunctionSampling()
    {
    }

    /**
     * Gets a sampler that applies this sampling.
     */
    @Nonnull
    public final IJulianDateFunctionSampler getFunctionSampler()
    {
        final double step = m_stepSeconds;
        return new IJulianDateFunctionSampler()
        {
            @Nonnull
            @Override
            public JulianDate getNextSample(@Nonnull JulianDate lastSample, @Nonnull JulianDate startDate, @Nonnull JulianDate stopDate)
            {
                double remaining = lastSample.secondsDifference(stopDate);
                if (Math.abs(remaining) <= step)
                {
                    return stopDate;
                }
                return lastSample.addSeconds(remaining > 0 ? step : -step);
            }
        };
    }

    private final double m_stepSeconds = 60.0;
}
