package agi.foundation.stk;

import agi.foundation.time.JulianDate;

import javax.annotation.Nullable;

/**
 Options for writing an STK attitude file.
 */
public class StkAttitudeFileOptions {
    /**
     Indicates whether to ignore unsupported properties, or to throw an exception when encountered.
     Default is false.
     */
    public final boolean getIgnoreUnsupportedProperties() {
        return m_ignoreUnsupportedProperties;
    }

    public final void setIgnoreUnsupportedProperties(boolean m_ignoreUnsupportedProperties) {
        this.m_ignoreUnsupportedProperties = m_ignoreUnsupportedProperties;
    }

    /**
     * False by default, so unsupported properties throw unless this is set.
     */
    private boolean m_ignoreUnsupportedProperties;

    /**
     Indicates whether to ignore properties with unsupported values, or to throw an exception when encountered.
     Default is false.
     */
    public final boolean getIgnorePropertiesWithUnsupportedValues() {
        return m_ignorePropertiesWithUnsupportedValues;
    }

    public final void setIgnorePropertiesWithUnsupportedValues(boolean m_ignorePropertiesWithUnsupportedValues) {
        this.m_ignorePropertiesWithUnsupportedValues = m_ignorePropertiesWithUnsupportedValues;
    }

    /**
     * False by default, so unsupported property values throw unless this is set.
     */
    private boolean m_ignorePropertiesWithUnsupportedValues;

    /**
     The scenario epoch.
     Default is null.
     */
    @Nullable
    public final JulianDate getScenarioEpoch() {
        return m_scenarioEpoch;
    }

    public final void setScenarioEpoch(@Nullable JulianDate m_scenarioEpoch) {
        this.m_scenarioEpoch = m_scenarioEpoch;
    }

    @Nullable
    private JulianDate m_scenarioEpoch = null;

    /**
     Flag indicating whether to override the scenario epoch.
     */
    public final boolean getOverrideScenarioEpoch() {
        return m_overrideScenarioEpoch;
    }

    public final void setOverrideScenarioEpoch(boolean m_overrideScenarioEpoch) {
        this.m_overrideScenarioEpoch = m_overrideScenarioEpoch;
    }

    /**
     * False by default. This class stores the flag and the epoch independently; setting the flag
     * does not require a non-null epoch.
     */
    private boolean m_overrideScenarioEpoch;
}
