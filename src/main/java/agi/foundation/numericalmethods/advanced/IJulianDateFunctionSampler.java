package agi.foundation.numericalmethods.advanced;

import agi.foundation.time.JulianDate;

import javax.annotation.Nonnull;

/**
 * Chooses the dates at which a function of date is sampled while it is explored.
 */
public interface IJulianDateFunctionSampler
{
    /**
     * Gets the next date at which to sample.
     * @param lastSample The date of the last sample.
     * @param startDate The date at which the exploration started.
     * @param stopDate The date at which the exploration stops.
     * @return The next sample date, never beyond {@code stopDate}.
     */
    @Nonnull
    JulianDate getNextSample(@Nonnull JulianDate lastSample, @Nonnull JulianDate startDate, @Nonnull JulianDate stopDate);
}
