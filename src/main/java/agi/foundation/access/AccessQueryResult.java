package agi.foundation.access;

import agi.foundation.compatibility.ArgumentNullException;
import agi.foundation.time.TimeIntervalCollection;

import javax.annotation.Nonnull;

/**
 * The result of evaluating an access query over some intervals: when access exists and when it
 * cannot be determined.
 */
public class AccessQueryResult
{
    /**
     * Initializes the result.
     *
     * @param satisfactionIntervals The intervals during which access exists.
     * @param unknownIntervals The intervals during which access cannot be determined.
     */
    public AccessQueryResult(@Nonnull TimeIntervalCollection satisfactionIntervals, @Nonnull TimeIntervalCollection unknownIntervals)
    {
        if (satisfactionIntervals == null)
        {
            throw new ArgumentNullException("satisfactionIntervals");
        }
        if (unknownIntervals == null)
        {
            throw new ArgumentNullException("unknownIntervals");
        }
        m_satisfactionIntervals = satisfactionIntervals;
        m_unknownIntervals = unknownIntervals;
    }

    /**
     * Gets the intervals during which access exists.
     */
    @Nonnull
    public final TimeIntervalCollection getSatisfactionIntervals()
    {
        return m_satisfactionIntervals;
    }

    /**
     * Gets the intervals during which access cannot be determined.
     */
    @Nonnull
    public final TimeIntervalCollection getUnknownIntervals()
    {
        return m_unknownIntervals;
    }

    @Nonnull
    private final TimeIntervalCollection m_satisfactionIntervals;
    @Nonnull
    private final TimeIntervalCollection m_unknownIntervals;
}
