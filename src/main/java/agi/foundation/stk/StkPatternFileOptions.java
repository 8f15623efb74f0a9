package agi.foundation.stk;

/**
 * Options for reading block pattern files. Both flags start out false, because Java boolean fields
 * default to false, so nothing is ignored unless a caller sets it.
 */
public class StkPatternFileOptions
{
    /**
     * Gets or sets whether to ignore unsupported properties in block pattern files.
     */
    public final boolean getIgnoreUnsupportedProperties() {
        return m_ignoreUnsupportedProperties;
    }
    public final void setIgnoreUnsupportedProperties(boolean value) {
        m_ignoreUnsupportedProperties = value;
    }
    private boolean m_ignoreUnsupportedProperties;

    /**
     * Gets or sets whether to ignore properties with values not supported by STK Components in block pattern files.
     */
    public final boolean getIgnorePropertiesWithUnsupportedValues() {
        return m_ignorePropertiesWithUnsupportedValues;
    }
    public final void setIgnorePropertiesWithUnsupportedValues(boolean value) {
        m_ignorePropertiesWithUnsupportedValues = value;
    }
    private boolean m_ignorePropertiesWithUnsupportedValues;
}
