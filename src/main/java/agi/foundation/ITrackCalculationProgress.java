package agi.foundation;

/**
 * Receives progress reports from a long calculation and can ask it to stop.
 */
public interface ITrackCalculationProgress
{
    /**
     * Gets a value indicating whether the calculation should stop as soon as possible.
     *
     * @return true if cancellation has been requested.
     */
    boolean getCancellationPending();

    /**
     * Reports the progress of the calculation.
     *
     * @param percentComplete The percentage of the work done, from 0 to 100.
     * @param message An optional message describing the current work, or null.
     */
    void reportProgress(int percentComplete, String message);
}
