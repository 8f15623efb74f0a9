package agi.foundation.stk;

/**
 * Represents a single entry in the facility database file.
 */
public class StkFacilityDatabaseEntry {
    /**
     * Gets the name of the facility.
     * @return The name of the facility.
     */

    public final String getFacilityName() {
        return m_facilityName;
    }

    /**
     * Sets the name of the facility.
     * @param value The name of the facility.
     */

    public final void setFacilityName(String value) {
        m_facilityName = value;
    }

    /**
     * When filled by StkFacilityDatabase, each name field is trimmed column text, so a blank
     * column gives an empty string rather than null.
     */
    private String m_facilityName;

    /**
     * Gets the name of the facility network.
     * @return The name of the facility network.
     */

    public final String getNetworkName() {
        return m_networkName;
    }

    /**
     * Sets the name of the facility network.
     * @param value The name of the facility network.
     */

    public final void setNetworkName(String value) {
        m_networkName = value;
    }

    private String m_networkName;

    /**
     * Gets the latitude of the facility in radians.
     * @return The latitude of the facility in radians.
     */

    public final double getLatitude() {
        return m_latitude;
    }

    /**
     * Sets the latitude of the facility in radians.
     * @param value The latitude of the facility in radians.
     */

    public final void setLatitude(double value) {
        m_latitude = value;
    }

    /**
     * Radians, converted from degrees in the file. A field that does not parse is stored as 0,
     * which looks the same as a real zero.
     */
    private double m_latitude;

    /**
     * Gets the longitude of the facility in radians.
     * @return The longitude of the facility in radians.
     */

    public final double getLongitude() {
        return m_longitude;
    }

    /**
     * Sets the longitude of the facility in radians.
     * @param value The longitude of the facility in radians.
     */

    public final void setLongitude(double value) {
        m_longitude = value;
    }

    private double m_longitude;

    /**
     * Gets the altitude of the facility.
     * @return The altitude of the facility.
     */

    public final double getAltitude() {
        return m_altitude;
    }

    /**
     * Sets the altitude of the facility.
     * @param value The altitude of the facility.
     */

    public final void setAltitude(double value) {
        m_altitude = value;
    }

    /**
     * No unit conversion is applied when this is read from the file, so it stays in the unit of
     * the altitude column.
     */
    private double m_altitude;

    /**
     * Gets the name of the central body.
     * @return The name of the central body.
     */

    public final String getCentralBodyName() {
        return m_centralBodyName;
    }

    /**
     * Sets the name of the central body.
     * @param value The name of the central body.
     */

    public final void setCentralBodyName(String value) {
        m_centralBodyName = value;
    }

    /**
     * Everything from column 78 to the end of the line, trimmed.
     */
    private String m_centralBodyName;
}
