package agi.foundation.stk;

import agi.foundation.compatibility.ArgumentNullException;
import agi.foundation.compatibility.RegexHelper;

import java.util.regex.Pattern;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Defines the query used to filter the entries in a satellite database.
 * In order to be returned by the query, an entry must meet all the defined criteria of the query, as defined by the "and" operator.
 */
public class StkSatelliteDatabaseQuery
{
    /**
     * Gets or sets the satellite number or satellite number wild card (CATALOG_NUM) used to filter the entries in the satellite database.
     */
    public final Pattern getSatelliteNumber() {
        return m_satelliteNumber;
    }
    public final void setSatelliteNumber(Pattern value) {
        m_satelliteNumber = value;
    }
    /**
     * Every Pattern criterion starts as null, and null means that column is not filtered. A new
     * query with nothing set therefore matches every entry.
     */
    private Pattern m_satelliteNumber;

    /**
     * Gets or sets the common name or common name wild card (SATELLITE) used to filter the entries in the satellite database.
     */
    public final Pattern getCommonName() {
        return m_commonName;
    }
    public final void setCommonName(Pattern value) {
        m_commonName = value;
    }
    private Pattern m_commonName;

    /**
     * Gets or sets the full name or wild card (NAME) used to filter the entries in the satellite database.
     * Note that this may be the same as {@link #getCommonName()}
     * or {@link #getInternationalDesignator()}.
     */
    public final Pattern getOfficialName() {
        return m_officialName;
    }
    public final void setOfficialName(Pattern value) {
        m_officialName = value;
    }
    private Pattern m_officialName;

    /**
     * Gets or sets the International/COSPAR designator or wild card (INTL_DESIG) used to filter the entries in the satellite database.
     */
    public final Pattern getInternationalDesignator() {
        return m_internationalDesignator;
    }
    public final void setInternationalDesignator(Pattern value) {
        m_internationalDesignator = value;
    }
    private Pattern m_internationalDesignator;

    /**
     * Gets or sets the source(s) used to filter the entries in the satellite database (SOURCE).
     */
    public final Pattern getOwner() {
        return m_owner;
    }
    public final void setOwner(Pattern value) {
        m_owner = value;
    }
    private Pattern m_owner;

    /**
     * Gets or sets the mission or wild card (MISSION), used to filter the entries in the satellite database.
     */
    public final Pattern getMission() {
        return m_mission;
    }
    public final void setMission(Pattern value) {
        m_mission = value;
    }
    private Pattern m_mission;

    /**
     * Gets or sets whether to filter on whether a satellite is active (UP/DOWN).
     * To indicate that the filter should support both active entries as well as inactive entries,
     * then set this filter to <c>null</c>.  The default is <c>null</c>.
     */
    @Nullable
    public final Boolean getActive() {
        return m_active;
    }
    public final void setActive(@Nullable Boolean value) {
        m_active = value;
    }
    /**
     * Three states: null accepts both active and inactive entries, true accepts only active ones,
     * false only inactive ones.
     */
    @Nullable
    private Boolean m_active = null;

    /**
     * Gets or sets the minimum apogee to use to filter the satellite database.
     * To indicate that the filter not be applied, then set this value to <c>null</c>.
     * The default is <c>null</c>.
     */
    @Nullable
    public final Double getMinimumApogee() {
        return m_minimumApogee;
    }
    public final void setMinimumApogee(@Nullable Double value) {
        m_minimumApogee = value;
    }
    /**
     * The numeric bounds are boxed so that null can mean "no bound". A comparison unboxes a bound
     * only after its null check has passed.
     */
    @Nullable
    private Double m_minimumApogee = null;

    /**
     * Gets or sets the maximum apogee to use to filter the satellite database.
     * To indicate that the filter not be applied, then set this value to <c>null</c>.
     * The default is <c>null</c>.
     */
    @Nullable
    public final Double getMaximumApogee() {
        return m_maximumApogee;
    }
    public final void setMaximumApogee(@Nullable Double value) {
        m_maximumApogee = value;
    }
    @Nullable
    private Double m_maximumApogee = null;

    /**
     * Gets or sets the minimum perigee to use to filter the satellite database.
     * To indicate that the filter not be applied, then set this value to <c>null</c>.
     * The default is <c>null</c>.
     */
    @Nullable
    public final Double getMinimumPerigee() {
        return m_minimumPerigee;
    }
    public final void setMinimumPerigee(@Nullable Double value) {
        m_minimumPerigee = value;
    }
    @Nullable
    private Double m_minimumPerigee = null;

    /**
     * Gets or sets the maximum perigee to use to filter the satellite database.
     * To indicate that the filter not be applied, then set this value to <c>null</c>.
     * The default is <c>null</c>.
     */
    @Nullable
    public final Double getMaximumPerigee() {
        return m_maximumPerigee;
    }
    public final void setMaximumPerigee(@Nullable Double value) {
        m_maximumPerigee = value;
    }
    @Nullable
    private Double m_maximumPerigee = null;

    /**
     * Gets or sets the minimum period to use to filter the satellite database.
     * To indicate that the filter not be applied, then set this value to <c>null</c>.
     * The default is <c>null</c>.
     */
    @Nullable
    public final Double getMinimumPeriod() {
        return m_minimumPeriod;
    }
    public final void setMinimumPeriod(@Nullable Double value) {
        m_minimumPeriod = value;
    }
    @Nullable
    private Double m_minimumPeriod = null;

    /**
     * Gets or sets the maximum period to use to filter the satellite database.
     * To indicate that the filter not be applied, then set this value to <c>null</c>.
     * The default is <c>null</c>.
     */
    @Nullable
    public final Double getMaximumPeriod() {
        return m_maximumPeriod;
    }
    public final void setMaximumPeriod(@Nullable Double value) {
        m_maximumPeriod = value;
    }
    @Nullable
    private Double m_maximumPeriod = null;

    /**
     * Gets or sets the minimum inclination to use to filter the satellite database.
     * To indicate that the filter not be applied, then set this value to <c>null</c>.
     * The default is <c>null</c>.
     */
    @Nullable
    public final Double getMinimumInclination() {
        return m_minimumInclination;
    }
    public final void setMinimumInclination(@Nullable Double value) {
        m_minimumInclination = value;
    }
    @Nullable
    private Double m_minimumInclination = null;

    /**
     * Gets or sets the maximum inclination to use to filter the satellite database.
     * To indicate that the filter not be applied, then set this value to <c>null</c>.
     * The default is <c>null</c>.
     */
    @Nullable
    public final Double getMaximumInclination() {
        return m_maximumInclination;
    }
    public final void setMaximumInclination(@Nullable Double value) {
        m_maximumInclination = value;
    }
    @Nullable
    private Double m_maximumInclination = null;

    /**
     * Determines if an entry matches this filter.
     *
     * @param entry The entry to use in the filter being applied.
     * @return <c>true</c> if the entry matches the filter and <c>false</c> if it does not.
     */
    public final boolean matches(@Nonnull StkSatelliteDatabaseEntry entry) {
        // All set criteria are joined with "and", and evaluation stops at the first one that
        // fails. Minimum and maximum bounds are inclusive. With a minimum apogee of 500 and a
        // maximum of 800, apogees of 500 and 800 pass and 499.9 fails. Any comparison against NaN
        // is false in Java, so an entry whose value is NaN fails every bound set on that property
        // but passes when no bound is set. A minimum greater than its maximum matches no entry.
        if (entry == null) {
            throw new ArgumentNullException("entry");
        }
        return
                (m_satelliteNumber == null || RegexHelper.isMatch(m_satelliteNumber, entry.getSatelliteNumber())) &&
                (m_commonName == null || RegexHelper.isMatch(m_commonName, entry.getCommonName())) &&
                (m_officialName == null || RegexHelper.isMatch(m_officialName, entry.getOfficialName())) &&
                (m_internationalDesignator == null ||
                        RegexHelper.isMatch(m_internationalDesignator, entry.getInternationalDesignator())) &&
                // Check owner, mission, etc.
                (m_owner == null || RegexHelper.isMatch(m_owner, entry.getOwner())) &&
                (m_mission == null || RegexHelper.isMatch(m_mission, entry.getMission())) &&
                (m_active == null || m_active.booleanValue() == entry.getActive()) &&
                // Check orbital values.
                (m_minimumApogee == null || entry.getApogee() >= m_minimumApogee) &&
                (m_maximumApogee == null || entry.getApogee() <= m_maximumApogee) &&
                (m_minimumPerigee == null || entry.getPerigee() >= m_minimumPerigee) &&
                (m_maximumPerigee == null || entry.getPerigee() <= m_maximumPerigee) &&
                (m_minimumPeriod == null || entry.getPeriod() >= m_minimumPeriod) &&
                (m_maximumPeriod == null || entry.getPeriod() <= m_maximumPeriod) &&
                (m_minimumInclination == null || entry.getInclination() >= m_minimumInclination) &&
                (m_maximumInclination == null || entry.getInclination() <= m_maximumInclination);
    }
}
