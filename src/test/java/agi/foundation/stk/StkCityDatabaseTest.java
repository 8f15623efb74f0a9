/*
 * Writes a version file (.gd), a list file of countries, city types and central bodies (.cc) and a
 * fixed-column city file (.cd) into a temporary folder, then opens them as one StkCityDatabase by
 * folder and base name. The test checks the header values, the lists, the parsed fields of each
 * entry and two queries, one by type and latitude and one by a country pattern. It then rewrites
 * the city file with a line cut short before the central-body column and reads entries again from
 * the same database object.
 */
package agi.foundation.stk;

import static org.junit.jupiter.api.Assertions.assertEquals;

import agi.foundation.TestLicense;
import agi.foundation.time.GregorianDate;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class StkCityDatabaseTest
{
    @BeforeAll
    public static void license()
    {
        TestLicense.markValidated();
    }

    // Places text at a fixed column, padding with spaces.
    private static StringBuilder at(StringBuilder line, int column, String text)
    {
        // If the line is already past the column, the text is appended at the end rather than at
        // the column.
        while (line.length() < column)
        {
            line.append(' ');
        }
        return line.append(text);
    }

    // The .cd layout: name at 7, type at 37, country at 39, province at 59, rank at 99,
    // population at 102, latitude at 116, longitude at 133 (degrees) and the central body at 151.
    private static String city(String name, int type, String country, String province, int population, double lat, double lon)
    {
        // This fills columns 0 to 6, so the name can start at column 7.
        StringBuilder line = at(new StringBuilder(), 0, "0000001");
        at(line, 7, name);
        at(line, 37, Integer.toString(type));
        at(line, 39, country);
        at(line, 59, province);
        at(line, 99, "1");
        at(line, 102, Integer.toString(population));
        at(line, 116, Double.toString(lat));
        at(line, 133, Double.toString(lon));
        return at(line, 151, "Earth").toString();
    }

    @Test
    public void queryCities(@TempDir Path dir) throws IOException
    {
        Files.write(dir.resolve("cities.gd"), Arrays.asList(
                "BEGIN DatabaseUpdate", "Version 3.1", "LastUpdate 20200115", "END DatabaseUpdate"));
        Files.write(dir.resolve("cities.cc"), Arrays.asList(
                "BEGIN Country", "United States", "Canada", "END Country",
                "BEGIN Type", "Populated Place", "National Capital", "END Type",
                "BEGIN Central_Body", "Earth", "END Central_Body"));
        // "short line" does not reach the name column, and the count of 3 below shows it is not
        // read as an entry.
        Files.write(dir.resolve("cities.cd"), Arrays.asList(
                city("Philadelphia", 1, "United States", "Pennsylvania", 1526006, 39.95, -75.16),
                city("Washington", 3, "United States", "District of Columbia", 601723, 38.9, -77.04),
                city("Ottawa", 3, "Canada", "Ontario", 812129, 45.42, -75.7),
                "short line"));

        // The base name "cities" picks out cities.gd, cities.cc and cities.cd in the folder.
        StkCityDatabase database = new StkCityDatabase(dir.toString(), "cities");
        assertEquals("3.1", database.getVersion());
        // LastUpdate 20200115 is read as year, month and day.
        assertEquals(new GregorianDate(2020, 1, 15), database.getLastUpdateDate());
        assertEquals(Arrays.asList("United States", "Canada"), database.getCountries());
        assertEquals(Arrays.asList("Populated Place", "National Capital"), database.getCityTypes());
        assertEquals(Arrays.asList("Earth"), database.getCentralBodies());

        List<StkCityDatabaseEntry> all = database.getEntries();
        assertEquals(3, all.size());
        StkCityDatabaseEntry philadelphia = all.get(0);
        assertEquals("Philadelphia", philadelphia.getCityName());
        assertEquals("Pennsylvania", philadelphia.getProvinceName());
        assertEquals(1526006, philadelphia.getPopulation());
        // Type code 1 reads as POPULATED_PLACE and code 3 as NATIONAL_CAPITAL.
        assertEquals(CityType.POPULATED_PLACE, philadelphia.getTypeOfCity());
        // Coordinates are stored in degrees in the file and returned in radians.
        assertEquals(Math.toRadians(-75.16), philadelphia.getLongitude(), 1e-15);
        assertEquals("Earth", philadelphia.getCentralBodyName());

        // National capitals south of 40 deg north: only Washington.
        StkCityDatabaseQuery query = new StkCityDatabaseQuery();
        query.setTypeOfCity(CityType.NATIONAL_CAPITAL);
        // Washington at 38.9 passes, Ottawa at 45.42 is too far north, and Philadelphia is not a
        // capital.
        query.setMaximumLatitude(Math.toRadians(40.0));
        List<StkCityDatabaseEntry> found = database.getEntries(query);
        assertEquals(1, found.size());
        assertEquals("Washington", found.get(0).getCityName());

        query = new StkCityDatabaseQuery();
        // The pattern "^United" matches both United States entries.
        query.setCountryName(Pattern.compile("^United"));
        assertEquals(2, database.getEntries(query).size());

        // A line that ends before the central body column still reads.
        Files.write(dir.resolve("cities.cd"), Arrays.asList(city("Toronto", 1, "Canada", "Ontario", 2731571, 43.65, -79.38).replace("Earth", "").trim()));
        // The same database object sees the rewritten file, so entries are read from the file when
        // getEntries is called.
        StkCityDatabaseEntry toronto = database.getEntries().get(0);
        assertEquals(Math.toRadians(-79.38), toronto.getLongitude(), 1e-15);
        // A missing central-body column gives an empty name, not null.
        assertEquals("", toronto.getCentralBodyName());
    }
}
