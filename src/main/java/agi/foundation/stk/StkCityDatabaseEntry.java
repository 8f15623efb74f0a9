package agi.foundation.stk;

import javax.annotation.Nonnull;

/**
 Class which represents an entry in the generic City database.
 */
public class StkCityDatabaseEntry {
    /**
     The city name.
     */
    public final String getCityName() {
        return m_cityName;
    }

    public final void setCityName(String m_cityName) {
        this.m_cityName = m_cityName;
    }

    /**
     * Null until set. getEntries sets it from a trimmed fixed-width column.
     */
    private String m_cityName;

    /**
     The city type.
     */
    @Nonnull
    public final CityType getTypeOfCity() {
        return m_cityType;
    }

    public final void setTypeOfCity(@Nonnull CityType m_cityType) {
        this.m_cityType = m_cityType;
    }

    @Nonnull
    private CityType m_cityType = CityType.getDefault();

    /**
     The name of the province the city is in.
     */
    public final String getProvinceName() {
        return m_provinceName;
    }

    public final void setProvinceName(String m_provinceName) {
        this.m_provinceName = m_provinceName;
    }

    private String m_provinceName;

    /**
     The name of the country the city is in or near.
     */
    public final String getCountryName() {
        return m_countryName;
    }

    public final void setCountryName(String m_countryName) {
        this.m_countryName = m_countryName;
    }

    private String m_countryName;

    /**
     The city's rank within its province/state.
     */
    public final int getProvinceRank() {
        return m_provinceRank;
    }

    public final void setProvinceRank(int m_provinceRank) {
        this.m_provinceRank = m_provinceRank;
    }

    private int m_provinceRank;

    /**
     An estimate of the city's population.
     */
    public final int getPopulation() {
        return m_population;
    }

    public final void setPopulation(int m_population) {
        this.m_population = m_population;
    }

    /**
     * getEntries stores 0 when the population column is blank or unparsable.
     */
    private int m_population;

    /**
     The latitude of the city.
     */
    public final double getLatitude() {
        return m_latitude;
    }

    public final void setLatitude(double m_latitude) {
        this.m_latitude = m_latitude;
    }

    /**
     * In radians when filled by getEntries, converted from degrees in the file.
     */
    private double m_latitude;

    /**
     The longitude of the city.
     */
    public final double getLongitude() {
        return m_longitude;
    }

    public final void setLongitude(double m_longitude) {
        this.m_longitude = m_longitude;
    }

    /**
     * In radians when filled by getEntries, converted from degrees in the file.
     */
    private double m_longitude;

    /**
     The name of the central body the city is around.
     */
    public final String getCentralBodyName() {
        return m_centralBodyName;
    }

    public final void setCentralBodyName(String m_centralBodyName) {
        this.m_centralBodyName = m_centralBodyName;
    }

    /**
     * getEntries fills this from column 151 to the end of the line, trimmed.
     */
    private String m_centralBodyName;
}
