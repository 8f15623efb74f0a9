package agi.foundation.stk;

import agi.foundation.compatibility.DateTimeHelper;
import agi.foundation.propagators.TwoLineElementSet;

import java.time.ZonedDateTime;
import java.util.ArrayList;

import javax.annotation.Nonnull;

/**
 * Contains information about a single satellite in a <see cref="StkSatelliteDatabase"/>.
 */
public class StkSatelliteDatabaseEntry
{
    /**
     * Gets or sets the satellite number or satellite number wild card (CATALOG_NUM) in the satellite database.
     */
    public final String getSatelliteNumber() {
        return m_satelliteNumber;
    }
    public final void setSatelliteNumber(String value) {
        m_satelliteNumber = value;
    }
    /**
     * Kept as text because the value may be a wild card rather than a number.
     */
    private String m_satelliteNumber;

    /**
     * Gets or sets the common name or common name wild card (SATELLITE) in the satellite database.
     */
    public final String getCommonName() {
        return m_commonName;
    }
    public final void setCommonName(String value) {
        m_commonName = value;
    }
    private String m_commonName;

    /**
     * Gets or sets the full name or wild card (NAME) in the satellite database.
     * Note that this may be the same as <see cref="getCommonName"/>
     * or <see cref="getInternationalDesignator"/>.
     */
    public final String getOfficialName() {
        return m_officialName;
    }
    public final void setOfficialName(String value) {
        m_officialName = value;
    }
    private String m_officialName;

    /**
     * Gets or sets the International/COSPAR designator or wild card (INTL_DESIG) in the satellite database.
     */
    public final String getInternationalDesignator() {
        return m_internationalDesignator;
    }
    public final void setInternationalDesignator(String value) {
        m_internationalDesignator = value;
    }
    private String m_internationalDesignator;

    /**
     * Gets or sets the source(s) in the satellite database (SOURCE).
     */
    public final String getOwner() {
        return m_owner;
    }
    public final void setOwner(String value) {
        m_owner = value;
    }
    private String m_owner;

    /**
     * Gets or sets the mission or wild card (MISSION) in the satellite database.
     */
    public final String getMission() {
        return m_mission;
    }
    public final void setMission(String value) {
        m_mission = value;
    }
    private String m_mission;

    /**
     * Gets or sets the launch site (LAUNCH_SITE) in the satellite database.
     */
    public final String getLaunchSite() {
        return m_launchSite;
    }
    public final void setLaunchSite(String value) {
        m_launchSite = value;
    }
    private String m_launchSite;

    /**
     * Gets or sets the launch date (LAUNCH_DATE) in the satellite database.
     */
    public final String getLaunchDateString() {
        return m_launchDateString;
    }
    public final void setLaunchDateString(String value) {
        m_launchDateString = value;
    }
    /**
     * Raw launch date text from the database, stored as given; nothing here parses it.
     */
    private String m_launchDateString;

    /**
     * Gets or sets the orbit type description (ORBIT_TYPE) in the satellite database.
     */
    public final String getOrbitDescription() {
        return m_orbitDescription;
    }
    public final void setOrbitDescription(String value) {
        m_orbitDescription = value;
    }
    private String m_orbitDescription;

    /**
     * Gets or sets the mass in kilograms of the satellite in the satellite database.
     * The value is undefined if this is equal to {@link Double#NaN}.
     */
    public final double getMass() {
        return m_mass;
    }
    public final void setMass(double value) {
        m_mass = value;
    }
    /**
     * Java double fields start at 0.0, not NaN. Mass, apogee, perigee, period and inclination
     * therefore start at NaN here and read as undefined on a new entry until a setter is called. A query bound such as a
     * maximum of 100 then does not match that entry.
     */
    private double m_mass = Double.NaN;

    /**
     * Gets or sets the apogee in kilometers of the satellite in the satellite database.
     * The value is undefined if this is equal to {@link Double#NaN}.
     */
    public final double getApogee() {
        return m_apogee;
    }
    public final void setApogee(double value) {
        m_apogee = value;
    }
    private double m_apogee = Double.NaN;

    /**
     * Gets or sets the perigee in kilometers of the satellite in the satellite database.
     * The value is undefined if this is equal to {@link Double#NaN}.
     */
    public final double getPerigee() {
        return m_perigee;
    }
    public final void setPerigee(double value) {
        m_perigee = value;
    }
    private double m_perigee = Double.NaN;

    /**
     * Gets or sets the orbital period in minutes of the satellite in the satellite database.
     * The value is undefined if this is equal to {@link Double#NaN}.
     */
    public final double getPeriod() {
        return m_period;
    }
    public final void setPeriod(double value) {
        m_period = value;
    }
    private double m_period = Double.NaN;

    /**
     * Gets or sets the inclination in degrees of the satellite in the satellite database.
     * The value is undefined if this is equal to {@link Double#NaN}.
     */
    public final double getInclination() {
        return m_inclination;
    }
    public final void setInclination(double value) {
        m_inclination = value;
    }
    private double m_inclination = Double.NaN;

    /**
     * Gets or sets whether this satellite is active.
     */
    public final boolean getActive() {
        return m_active;
    }
    public final void setActive(boolean value) {
        m_active = value;
    }
    /**
     * False until set, so a new entry counts as inactive when a query filters on activity.
     */
    private boolean m_active;

    /**
     * Gets or sets the date of the last modification of this entry in the satellite database.
     */
    @Nonnull
    public final ZonedDateTime getLastDatabaseUpdate() {
        return m_lastDatabaseUpdate;
    }
    public final void setLastDatabaseUpdate(@Nonnull ZonedDateTime value) {
        m_lastDatabaseUpdate = value;
    }
    /**
     * Given a starting value so the getter has something to return before any setter call.
     */
    @Nonnull
    private ZonedDateTime m_lastDatabaseUpdate = DateTimeHelper.create();

    /**
     * Gets the frequency spectrum used by this satellite.
     */
    @Nonnull
    public final ArrayList<StkDatabaseFrequencyRange> getFrequencyRanges() {
        // Returns the entry's own list, not a copy, so callers add or remove ranges through it
        // directly. With no setter, the same list instance stays with the entry for its whole
        // life.
        return m_frequencyRanges;
    }
    /**
     * Created per entry, so two entries never share one list.
     */
    @Nonnull
    private ArrayList<StkDatabaseFrequencyRange> m_frequencyRanges = new ArrayList<StkDatabaseFrequencyRange>();

    /**
     * Gets or sets the writeup issued for this object.
     */
    public final String getWriteUp() {
        return m_writeUp;
    }
    public final void setWriteUp(String value) {
        m_writeUp = value;
    }
    private String m_writeUp;

    /**
     * Gets or sets the two-line element set, if any, for this satellite.
     */
    public final TwoLineElementSet getTwoLineElementSet() {
        return m_tle;
    }
    public final void setTwoLineElementSet(TwoLineElementSet value) {
        m_tle = value;
    }
    /**
     * Null when the satellite has no two-line element set.
     */
    private TwoLineElementSet m_tle;
}
