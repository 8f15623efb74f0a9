package agi.foundation.stk;

import agi.foundation.time.JulianDate;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Contains options to control how STK will read an ephemeris file. By default, all covariance data in the file
 * is read and no properties are ignored.
 */
public class StkEphemerisFileOptions {

    /**
     * Initializes a new instance that reads all covariance data in the file.
     */
    public StkEphemerisFileOptions() {
        // The field initializer below runs before this assignment, so every new instance reads all
        // covariance data whatever getDefault returns.
        m_covarianceOptions = CovarianceReadOptions.READ_ALL_FILE_COVARIANCE;
    }

    /**
     * Controls what manner of covariance data to read from the file.
     * @return Controls what manner of covariance data to read from the file.
     */

    @Nonnull

    public final CovarianceReadOptions getCovarianceOptions() {
        return this.m_covarianceOptions;
    }

    /**
     * Controls what manner of covariance data to read from the file.
     * @param value Controls what manner of covariance data to read from the file.
     */

    public final void setCovarianceOptions(@Nonnull CovarianceReadOptions value) {
        this.m_covarianceOptions = value;
    }

    /**
     * The constructor always overwrites this initial value, so getDefault never decides what a new
     * instance holds.
     */
    @Nonnull
    private CovarianceReadOptions m_covarianceOptions = CovarianceReadOptions.getDefault();

    /**
     * Determines whether STK should ignore properties for which we do not have a model to support.
     * @return Determines whether STK should ignore properties for which we do not have a model to support.
     */

    public final boolean getIgnoreUnsupportedProperties() {
        return this.m_ignoreUnsupportedProperties;
    }

    /**
     * Determines whether STK should ignore properties for which we do not have a model to support.
     * @param value Determines whether STK should ignore properties for which we do not have a model to support.
     */

    public final void setIgnoreUnsupportedProperties(boolean value) {
        this.m_ignoreUnsupportedProperties = value;
    }

    /**
     * Both ignore flags start false, so no property is ignored unless a caller sets one of them.
     */
    private boolean m_ignoreUnsupportedProperties;

    /**
     * Determines whether STK should ignore properties whose values are not supported.
     * @return Determines whether STK should ignore properties whose values are not supported.
     */

    public final boolean getIgnorePropertiesWithUnsupportedValues() {
        return this.m_ignorePropertiesWithUnsupportedValues;
    }

    /**
     * Determines whether STK should ignore properties whose values are not supported.
     * @param value Determines whether STK should ignore properties whose values are not supported.
     */

    public final void setIgnorePropertiesWithUnsupportedValues(boolean value) {
        this.m_ignorePropertiesWithUnsupportedValues = value;
    }

    private boolean m_ignorePropertiesWithUnsupportedValues;

    /**
     * Determines the epoch for the scenario.
     * @return Determines the epoch for the scenario.
     */

    @Nullable

    public final JulianDate getScenarioEpoch() {
        return this.m_scenarioEpoch;
    }

    /**
     * Determines the epoch for the scenario.
     * @param value Determines the epoch for the scenario.
     */

    public final void setScenarioEpoch(@Nullable JulianDate value) {
        this.m_scenarioEpoch = value;
    }

    /**
     * Null by default. The setter accepts null, and nothing in this class links this value to the
     * override flag below.
     */
    @Nullable
    private JulianDate m_scenarioEpoch = null;

    /**
     * Whether to always set the scenario epoch to ScenarioEpoch.
     * @return Whether to always set the scenario epoch to ScenarioEpoch.
     */

    public final boolean getOverrideScenarioEpoch() {
        return this.m_overrideScenarioEpoch;
    }

    /**
     * Whether to always set the scenario epoch to ScenarioEpoch.
     * @param value Whether to always set the scenario epoch to ScenarioEpoch.
     */

    public final void setOverrideScenarioEpoch(boolean value) {
        this.m_overrideScenarioEpoch = value;
    }

    /**
     * Starts false. Setting it true while the epoch is null is not rejected here; the two are set
     * independently.
     */
    private boolean m_overrideScenarioEpoch;
}
