package agi.foundation.coordinates;

/**
 * A {@link ITimeBasedState} whose elements are motions: each element read through
 * {@link #getMotion(String)} carries its value and the derivatives the state holds.
 */
public interface IMotionState extends ITimeBasedState
{
}
