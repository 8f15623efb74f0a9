package agi.foundation.time;

import javax.annotation.Nonnull;

/**
 * An object whose data are available over some intervals of time.
 */
public interface IAvailability
{
    /**
     * Indicates whether data are available at a date.
     *
     * @param date The date.
     * @return {@code true} if data are available at the date.
     */
    boolean isAvailable(@Nonnull JulianDate date);

    /**
     * Gets the intervals, within the considered intervals, over which data are available.
     *
     * @param consideredIntervals The intervals to consider, or {@code null} for all time.
     * @return The intervals of availability.
     */
    @Nonnull
    TimeIntervalCollection getAvailabilityIntervals(TimeIntervalCollection consideredIntervals);
}
