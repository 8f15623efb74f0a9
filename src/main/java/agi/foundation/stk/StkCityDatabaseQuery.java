package agi.foundation.stk;

import agi.foundation.compatibility.ArgumentNullException;
import agi.foundation.compatibility.RegexHelper;

import java.util.regex.Pattern;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 Query criteria for retrieving cities from the City Database.
 */
public class StkCityDatabaseQuery {
    /**
     Gets or sets the regular expression to match against the city name (ignored if null).
     */
    public final Pattern getCityName() {
        return m_cityName;
    }

    public final void setCityName(Pattern m_cityName) {
        this.m_cityName = m_cityName;
    }

    private Pattern m_cityName;

    /**
     Include only cities with this type of city (ignored if UNSPECIFIED).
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
     Regular expression to match against the name of the province the city is in (ignored if null).
     */
    public final Pattern getProvinceName() {
        return m_provinceName;
    }

    public final void setProvinceName(Pattern m_provinceName) {
        this.m_provinceName = m_provinceName;
    }

    private Pattern m_provinceName;

    /**
     Regular expression to match against the name of the country the city is in (ignored if null).
     */
    public final Pattern getCountryName() {
        return m_countryName;
    }

    public final void setCountryName(Pattern m_countryName) {
        this.m_countryName = m_countryName;
    }

    private Pattern m_countryName;

    /**
     Minimum latitude of the city (ignored if null).
     */
    @Nullable
    public final Double getMinimumLatitude() {
        return m_minimumLatitude;
    }

    public final void setMinimumLatitude(@Nullable Double m_minimumLatitude) {
        this.m_minimumLatitude = m_minimumLatitude;
    }

    @Nullable
    private Double m_minimumLatitude = null;

    /**
     Maximum latitude of the city (ignored if null).
     */
    @Nullable
    public final Double getMaximumLatitude() {
        return m_maximumLatitude;
    }

    public final void setMaximumLatitude(@Nullable Double m_maximumLatitude) {
        this.m_maximumLatitude = m_maximumLatitude;
    }

    @Nullable
    private Double m_maximumLatitude = null;

    /**
     Minimum longitude of the city (ignored if null).
     */
    @Nullable
    public final Double getMinimumLongitude() {
        return m_minimumLongitude;
    }

    public final void setMinimumLongitude(@Nullable Double m_minimumLongitude) {
        this.m_minimumLongitude = m_minimumLongitude;
    }

    @Nullable
    private Double m_minimumLongitude = null;

    /**
     Maximum longitude of the city (ignored if null).
     */
    @Nullable
    public final Double getMaximumLongitude() {
        return m_maximumLongitude;
    }

    public final void setMaximumLongitude(@Nullable Double m_maximumLongitude) {
        this.m_maximumLongitude = m_maximumLongitude;
    }

    @Nullable
    private Double m_maximumLongitude = null;

    /**
     Regular expression to match against the name of the central body the city exists around (ignored if null).
     */
    public final Pattern getCentralBodyName() {
        return m_centralBodyName;
    }

    public final void setCentralBodyName(Pattern m_centralBodyName) {
        this.m_centralBodyName = m_centralBodyName;
    }

    private Pattern m_centralBodyName;

    /**
     Indicates whether a city matches the criteria established in this query class.
     */
    public final boolean matches(@Nonnull StkCityDatabaseEntry entry) {
        // A null entry throws, even if every criterion is unset.
        if (entry == null) {
            throw new ArgumentNullException("entry");
        }

        // All criteria are combined with AND, and each unset criterion passes, so a fresh query
        // matches every entry. A type of UNSPECIFIED (value 0) matches any type, so cities with an
        // unspecified type cannot be selected on their own. Latitude and longitude bounds are
        // inclusive and compared against the stored radians: to keep cities at or north of 30
        // degrees, set the minimum latitude to about 0.5236. A minimum above its maximum matches
        // nothing, and the longitude range does not wrap.
        return (m_cityName == null || RegexHelper.isMatch(m_cityName, entry.getCityName())) &&
            ((m_cityType.getValue() == 0) || (m_cityType == entry.getTypeOfCity())) &&
            (m_provinceName == null || RegexHelper.isMatch(m_provinceName, entry.getProvinceName())) &&
            (m_countryName == null || RegexHelper.isMatch(m_countryName, entry.getCountryName())) &&
            (m_minimumLatitude == null || entry.getLatitude() >= m_minimumLatitude) &&
            (m_maximumLatitude == null || entry.getLatitude() <= m_maximumLatitude) &&
            (m_minimumLongitude == null || entry.getLongitude() >= m_minimumLongitude) &&
            (m_maximumLongitude == null || entry.getLongitude() <= m_maximumLongitude) &&
            (m_centralBodyName == null || RegexHelper.isMatch(m_centralBodyName, entry.getCentralBodyName()));
    }
}
