package agi.foundation.coordinates;

/**
 * A {@link ITimeBasedState} produced afresh for each date (for instance by a
 * {@link StateEvaluator}) whose elements a caller may adjust through
 * {@link #modifyMotion(String, agi.foundation.Motion1)} and {@link #modifyValue(String, Object)}.
 */
public interface IAdjustableState extends ITimeBasedState
{
}
