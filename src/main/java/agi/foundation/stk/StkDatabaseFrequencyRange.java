package agi.foundation.stk;

/**
 * Plain holder for a frequency range; neither setter checks that the low value stays at or below
 * the high value, and both start at zero.
 */
public class StkDatabaseFrequencyRange {
    /**
     * Gets the lower frequency.
     * @return The lower frequency.
     */
    
    public final double getLowFrequency() {
        return m_lowFrequency;
    }

    /**
     * Sets the lower frequency.
     * @param value The lower frequency.
     */
    
    public final void setLowFrequency(double value) {
        m_lowFrequency = value;
    }

    private double m_lowFrequency;

    /**
     * Gets the upper frequency.
     * @return The upper frequency.
     */
    
    public final double getHighFrequency() {
        return m_highFrequency;
    }

    /**
     * Sets the upper frequency.
     * @param value The upper frequency.
     */
    
    public final void setHighFrequency(double value) {
        m_highFrequency = value;
    }

    private double m_highFrequency;
}
