package agi.foundation.stk;

import agi.foundation.compatibility.ArgumentNullException;
import agi.foundation.compatibility.RegexHelper;

import java.util.regex.Pattern;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * StkFacilityDatabaseQuery is used to query the STK facility database for facility entries.
 */
public class StkFacilityDatabaseQuery {
    /**
     * Regular expression for the facility name. Null does not restrict the facility name.
     * @return Regular expression for the facility name. Null does not restrict the facility name.
     */

    public final Pattern getFacilityName() {
        return this.m_facilityName;
    }

    /**
     * Regular expression for the facility name. Null does not restrict the facility name.
     * @param value Regular expression for the facility name. Null does not restrict the facility name.
     */

    public final void setFacilityName(Pattern value) {
        this.m_facilityName = value;
    }

    /**
     * Patterns are tested against trimmed column text, so leading or trailing spaces in the file
     * never take part in a match.
     */
    private Pattern m_facilityName;

    /**
     * Regular expression for the network name. Null does not restrict the network name.
     * @return Regular expression for the network name. Null does not restrict the network name.
     */

    public final Pattern getNetworkName() {
        return this.m_networkName;
    }

    /**
     * Regular expression for the network name. Null does not restrict the network name.
     * @param value Regular expression for the network name. Null does not restrict the network name.
     */

    public final void setNetworkName(Pattern value) {
        this.m_networkName = value;
    }

    private Pattern m_networkName;

    /**
     * Minimum latitude of the facility in radians. Null does not restrict the minimum latitude.
     * @return Minimum latitude of the facility in radians. Null does not restrict the minimum latitude.
     */

    @Nullable

    public final Double getMinimumLatitude() {
        return this.m_minimumLatitude;
    }

    /**
     * Minimum latitude of the facility in radians. Null does not restrict the minimum latitude.
     * @param value Minimum latitude of the facility in radians. Null does not restrict the minimum latitude.
     */

    public final void setMinimumLatitude(@Nullable Double value) {
        this.m_minimumLatitude = value;
    }

    /**
     * Compared directly with entry latitudes in radians, so a bound given in degrees filters the
     * wrong entries.
     */
    @Nullable
    private Double m_minimumLatitude = null;

    /**
     * Maximum latitude of the facility in radians. Null does not restrict the maximum latitude.
     * @return Maximum latitude of the facility in radians. Null does not restrict the maximum latitude.
     */

    @Nullable

    public final Double getMaximumLatitude() {
        return this.m_maximumLatitude;
    }

    /**
     * Maximum latitude of the facility in radians. Null does not restrict the maximum latitude.
     * @param value Maximum latitude of the facility in radians. Null does not restrict the maximum latitude.
     */

    public final void setMaximumLatitude(@Nullable Double value) {
        this.m_maximumLatitude = value;
    }

    /**
     * A NaN bound fails every comparison, so it excludes all entries.
     */
    @Nullable
    private Double m_maximumLatitude = null;

    /**
     * Minimum longitude of the facility in radians. Null does not restrict the minimum longitude.
     * @return Minimum longitude of the facility in radians. Null does not restrict the minimum longitude.
     */

    @Nullable

    public final Double getMinimumLongitude() {
        return this.m_minimumLongitude;
    }

    /**
     * Minimum longitude of the facility in radians. Null does not restrict the minimum longitude.
     * @param value Minimum longitude of the facility in radians. Null does not restrict the minimum longitude.
     */

    public final void setMinimumLongitude(@Nullable Double value) {
        this.m_minimumLongitude = value;
    }

    /**
     * The minimum and maximum must hold together, so a longitude range that crosses the date line
     * cannot be expressed in one query. If the minimum exceeds the maximum, no entry matches.
     */
    @Nullable
    private Double m_minimumLongitude = null;

    /**
     * Maximum longitude of the facility in radians. Null does not restrict the maximum longitude.
     * @return Maximum longitude of the facility in radians. Null does not restrict the maximum longitude.
     */

    @Nullable

    public final Double getMaximumLongitude() {
        return this.m_maximumLongitude;
    }

    /**
     * Maximum longitude of the facility in radians. Null does not restrict the maximum longitude.
     * @param value Maximum longitude of the facility in radians. Null does not restrict the maximum longitude.
     */

    public final void setMaximumLongitude(@Nullable Double value) {
        this.m_maximumLongitude = value;
    }

    @Nullable
    private Double m_maximumLongitude = null;

    /**
     * Minimum altitude of the facility.
     * Null does not restrict the minimum altitude.
     * @return Minimum altitude of the facility.
     * Null does not restrict the minimum altitude.
     */

    @Nullable

    public final Double getMinimumAltitude() {
        return this.m_minimumAltitude;
    }

    /**
     * Minimum altitude of the facility.
     * Null does not restrict the minimum altitude.
     * @param value Minimum altitude of the facility.
     * Null does not restrict the minimum altitude.
     */

    public final void setMinimumAltitude(@Nullable Double value) {
        this.m_minimumAltitude = value;
    }

    /**
     * Compared in the file's altitude unit, since entries carry no conversion.
     */
    @Nullable
    private Double m_minimumAltitude = null;

    /**
     * Maximum altitude of the facility.
     * Null does not restrict the maximum altitude.
     * @return Maximum altitude of the facility.
     * Null does not restrict the maximum altitude.
     */

    @Nullable

    public final Double getMaximumAltitude() {
        return this.m_maximumAltitude;
    }

    /**
     * Maximum altitude of the facility.
     * Null does not restrict the maximum altitude.
     * @param value Maximum altitude of the facility.
     * Null does not restrict the maximum altitude.
     */

    public final void setMaximumAltitude(@Nullable Double value) {
        this.m_maximumAltitude = value;
    }

    @Nullable
    private Double m_maximumAltitude = null;

    /**
     * Regular expression for the central body name. Null does not restrict the central body name.
     * @return Regular expression for the central body name. Null does not restrict the central body name.
     */

    public final Pattern getCentralBodyName() {
        return this.m_centralBodyName;
    }

    /**
     * Regular expression for the central body name. Null does not restrict the central body name.
     * @param value Regular expression for the central body name. Null does not restrict the central body name.
     */

    public final void setCentralBodyName(Pattern value) {
        this.m_centralBodyName = value;
    }

    private Pattern m_centralBodyName;

    /**
     * Determines if the query matches a specified database entry.
     * @param entry The database entry to check against the query.
     * @return True if the query matches the specified entry; otherwise, false.
     */

    public final boolean matches(@Nonnull StkFacilityDatabaseEntry entry) {
        // A null entry is rejected even when every criterion is null.
        if (entry == null) {
            throw new ArgumentNullException("entry");
        }

        // Every criterion that is set must hold, and each null one passes, so a fresh query
        // matches every entry. Bounds are inclusive: a minimum latitude of 0.5 accepts an entry at
        // exactly 0.5.
        return (
            (this.m_facilityName == null || RegexHelper.isMatch(
                this.m_facilityName,
                entry.getFacilityName()))
            && (this.m_networkName == null || RegexHelper.isMatch(this.m_networkName, entry.getNetworkName()))
            && (this.m_minimumLatitude == null || (entry.getLatitude() >= this.m_minimumLatitude))
            && (this.m_maximumLatitude == null || (entry.getLatitude() <= this.m_maximumLatitude))
            && (this.m_minimumLongitude == null || (entry.getLongitude() >= this.m_minimumLongitude))
            && (this.m_maximumLongitude == null || (entry.getLongitude() <= this.m_maximumLongitude))
            && (this.m_minimumAltitude == null || (entry.getAltitude() >= this.m_minimumAltitude))
            && (this.m_maximumAltitude == null || (entry.getAltitude() <= this.m_maximumAltitude))
            && (
                this.m_centralBodyName == null || RegexHelper.isMatch(
                    this.m_centralBodyName,
                    entry.getCentralBodyName())));
    }
}
