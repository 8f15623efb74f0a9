/*
 * Checks reading a facility database from a folder holding a .fn file of network and central body
 * names and a fixed-column .fd file with one facility per line, then querying it. The constructor
 * takes only the folder and base name. A missing .fd file is reported when entries are read.
 * Without a .gd file the version and update date fall back to defaults.
 */
package agi.foundation.stk;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import agi.foundation.TestLicense;
import agi.foundation.compatibility.InvalidDataException;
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

public class StkFacilityDatabaseTest
{
    @BeforeAll
    public static void license()
    {
        TestLicense.markValidated();
    }

    // The .fd layout: name 0-36, network 37-48, latitude 49-58, longitude 59-69 (degrees),
    // altitude 70-77, central body from 78.
    private static String facility(String name, String network, double lat, double lon, double alt)
    {
        // The widths 37, 12, 10, 11 and 8 add up to 78, so each field starts at the column given
        // above and Earth starts at 78; Locale.ROOT keeps the format independent of the default
        // locale.
        return String.format(java.util.Locale.ROOT, "%-37s%-12s%-10s%-11s%-8sEarth", name, network,
                Double.toString(lat), Double.toString(lon), Double.toString(alt));
    }

    @Test
    public void queryFacilities(@TempDir Path dir) throws IOException
    {
        Files.write(dir.resolve("stations.fn"), Arrays.asList(
                "BEGIN Network", "DSN", "NEN", "END Network", "BEGIN Central_Body", "Earth", "END Central_Body"));
        Files.write(dir.resolve("stations.fd"), Arrays.asList(
                facility("Goldstone", "DSN", 35.4267, -116.89, 1.0),
                facility("Canberra", "DSN", -35.4014, 148.9817, 0.69),
                facility("Wallops", "NEN", 37.9249, -75.4765, 0.01)));

        // The base name selects stations.fn and stations.fd in the folder.
        StkFacilityDatabase database = new StkFacilityDatabase(dir.toString(), "stations");
        // No .gd file: the version is unknown.
        assertEquals("Unknown", database.getVersion());
        assertEquals(GregorianDate.MinValue, database.getLastUpdateDate());
        assertEquals(Arrays.asList("DSN", "NEN"), database.getNetworks());
        assertEquals(Arrays.asList("Earth"), database.getCentralBodies());

        List<StkFacilityDatabaseEntry> all = database.getEntries();
        assertEquals(3, all.size());
        // Entries keep file order, so index 1 is Canberra; latitude comes back in radians while
        // altitude is returned as written.
        assertEquals("Canberra", all.get(1).getFacilityName());
        assertEquals(Math.toRadians(-35.4014), all.get(1).getLatitude(), 1e-15);
        assertEquals(0.69, all.get(1).getAltitude(), 0.0);

        // DSN stations west of the prime meridian: only Goldstone.
        StkFacilityDatabaseQuery query = new StkFacilityDatabaseQuery();
        // The network pattern removes Wallops, and a maximum longitude of 0 removes Canberra at
        // 148.98 deg east, leaving Goldstone at -116.89 deg.
        query.setNetworkName(Pattern.compile("DSN"));
        query.setMaximumLongitude(0.0);
        List<StkFacilityDatabaseEntry> found = database.getEntries(query);
        assertEquals(1, found.size());
        assertEquals("Goldstone", found.get(0).getFacilityName());
        assertEquals("Earth", found.get(0).getCentralBodyName());
    }

    @Test
    public void missingFacilityFileIsReported(@TempDir Path dir)
    {
        // Construction succeeds without any files; the failure comes from getEntries, and its
        // message names the expected none.fd.
        StkFacilityDatabase database = new StkFacilityDatabase(dir.toString(), "none");
        InvalidDataException e = assertThrows(InvalidDataException.class, database::getEntries);
        assertTrue(e.getMessage().contains("none.fd"), e.getMessage());
    }
}
