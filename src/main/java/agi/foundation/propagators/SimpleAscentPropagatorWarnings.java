package agi.foundation.propagators;

import agi.foundation.compatibility.EventArgs;

/**
 * Specifies warnings produced while computing a simple ascent trajectory.
 */
public class SimpleAscentPropagatorWarnings extends EventArgs
{
	/**
	 * Gets a value indicating whether a mismatch is present between the actual final flight path angle that results from the current ascent profile and the expected final
	 * flight path angle.
	 * @return The final flight path angle mismatch
	 */
	public final boolean getFinalFlightPathAngleMismatch()
	{
		// The three flags are independent, so any combination can be set on one instance. Each
		// setter changes only its own flag.
		return m_bFinalFlightPathAngleMismatch;
	}
	/**
	 * Sets a value indicating whether a mismatch is present between the actual final flight path angle that results from the current ascent profile and the expected final
	 * flight path angle.
	 * @param value The final flight path angle mismatch
	 */
	public final void setFinalFlightPathAngleMismatch(boolean value)
	{
		m_bFinalFlightPathAngleMismatch = value;
	}
	/**
	 * Gets a value indicating whether the ascent profile was unable to meet the specified burnout condition in the time over which the initial acceleration is used.
	 * @return Whether the burnout condition cannot be met
	 */
	public final boolean getUnableToMeetConditionsWithSetInitialAcceleration()
	{
		return m_bUnableToMeetConditionsWithSetInitialAcceleration;
	}
	/**
	 * Sets a value indicating whether the ascent profile was unable to meet the specified burnout condition in the time over which the initial acceleration is used.
	 * @param value Whether the burnout condition cannot be met
	 */
	public final void setUnableToMeetConditionsWithSetInitialAcceleration(boolean value)
	{
		m_bUnableToMeetConditionsWithSetInitialAcceleration = value;
	}
	/**
	 * Gets a value indicating whether a discontinuity in velocity is present between two consecutive points on the ascent trajectory during burnout.
	 * @return Whether a velocity discontinuity is present at burnout
	 */
	public final boolean getVelocityDiscontinuityAtBurnout()
	{
		return m_bVelocityDiscontinuityAtBurnout;
	}
	/**
	 * Sets a value indicating whether a discontinuity in velocity is present between two consecutive points on the ascent trajectory during burnout.
	 * @param value Whether a velocity discontinuity is present at burnout
	 */
	public final void setVelocityDiscontinuityAtBurnout(boolean value)
	{
		m_bVelocityDiscontinuityAtBurnout = value;
	}

	/**
	 * All flags start false, so a newly created instance reports no warnings until a setter raises
	 * one. Reading a flag never clears it, and nothing here resets the flags. A caller that reuses
	 * an instance must set each flag back to false itself.
	 */
	private boolean m_bFinalFlightPathAngleMismatch;
	private boolean m_bUnableToMeetConditionsWithSetInitialAcceleration;
	private boolean m_bVelocityDiscontinuityAtBurnout;
}
