/*
 * Checks reading a satellite database whose files share one base name: a .gd header with version
 * and update date, fixed-column .sd records, .tce two-line element sets, .wr write-up lines, .fr
 * frequency ranges and an .om list of owners and missions. startServer writes these files once
 * under dist/satdb in a shared temporary folder and then starts a server over that folder. The
 * direct read and the download therefore see the same two satellites. Write-ups and frequency
 * ranges may take several lines per satellite, and the reader must gather them all into one entry.
 */
package agi.foundation.stk;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import agi.foundation.DownloadStandInServer;
import agi.foundation.TestLicense;
import agi.foundation.time.GregorianDate;

import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.regex.Pattern;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * StkSatelliteDatabase queries on database files, and its download through the stand-in
 * server.
 */
public class StkSatelliteDatabaseTest
{
    /**
     * Static, so JUnit creates one folder for the class before startServer runs, and all tests
     * share it.
     */
    @TempDir
    static Path s_dataFolder;

    /**
     * Stays null if startServer fails before the server starts, which stopServer checks.
     */
    private static DownloadStandInServer s_server;

    private static Path s_databaseFolder;

    @BeforeAll
    public static void startServer() throws IOException
    {
        TestLicense.markValidated();
        // The download of StkSatelliteDatabaseType.ALL expects the stkSatDbAll files under
        // dist/satdb of the served folder.
        s_databaseFolder = s_dataFolder.resolve("dist/satdb");
        writeDatabase(s_databaseFolder, "stkSatDbAll");
        s_server = DownloadStandInServer.start(s_dataFolder);
    }

    @AfterAll
    public static void stopServer() throws InterruptedException
    {
        if (s_server != null)
        {
            s_server.stop();
        }
    }

    /** Writes a two-satellite database, each file sorted by satellite number. */
    private static void writeDatabase(Path folder, String name) throws IOException
    {
        // The .gd header supplies Version 4.3.0 and LastUpdate 20240501, which is read back as 1
        // May 2024.
        DownloadStandInServer.write(folder, name + ".gd",
            "stk.v.4.3", "BEGIN DatabaseUpdate", "    Version     4.3.0", "    LastUpdate  20240501", "END DatabaseUpdate");
        // Fixed columns: number 0-5, common name 5-20, official name 20-35, designator 35-46,
        // owner 46-56, mission 56-66, site 66-69, launch date 69-81, orbit 81-101, mass 105-113,
        // apogee km 113-119, perigee km 119-124, period min 124-131, inclination deg 131-136,
        // status 141-149, update 149-157.
        DownloadStandInServer.write(folder, name + ".sd",
            "20580HST            HST            1990-037B  US        Astronomy AFE1990-04-24  LEO                        11110   541  537   95.4 28.5     Active  20240501",
            "25544ISS            ISS (ZARYA)    1998-067A  ISS       Crewed    TYM1998-11-20  LEO                       419725   422  418   92.9 51.6     Active  20240501");
        DownloadStandInServer.write(folder, name + ".tce",
            "1 20580U 90037B   24121.00000000 -.00002182  00000-0 -11606-4 0  2923",
            "2 20580  51.6416 247.4627 0006703 130.5360 325.0288 15.72125391563532",
            "1 25544U 98067A   24125.25000000 -.00002182  00000-0 -11606-4 0  2920",
            "2 25544  51.6416 247.4627 0006703 130.5360 325.0288 15.72125391563537");
        // 25544 has two write-up lines, which come back joined by the system line separator.
        DownloadStandInServer.write(folder, name + ".wr",
            "20580 Hubble Space Telescope.", "25544 International Space Station.", "25544 Crewed since 2000.");
        // Two ranges for 25544 and one for 20580, kept in file order.
        DownloadStandInServer.write(folder, name + ".fr",
            "20580 2200.0 2300.0", "25544  137.0  138.0", "25544 2200.0 2290.0");
        // Owners and missions are listed between BEGIN and END lines and returned in this order.
        DownloadStandInServer.write(folder, name + ".om",
            "BEGIN Owner", "ISS", "US", "END Owner", "BEGIN Mission", "Astronomy", "Crewed", "END Mission");
    }

    @Test
    public void queriesTheDatabaseFiles()
    {
        // Reads the written files directly from the folder, without the server.
        StkSatelliteDatabase database = new StkSatelliteDatabase(s_databaseFolder.toString(), "stkSatDbAll");
        assertEquals("4.3.0", database.getVersion());
        assertEquals(new GregorianDate(2024, 5, 1), database.getLastUpdateDate());

        // Only the second entry matches, so the loaders must read past the first one's lines.
        StkSatelliteDatabaseQuery query = new StkSatelliteDatabaseQuery();
        // The anchored owner pattern drops HST, whose owner is US, and the minimum inclination is
        // given in radians.
        query.setOwner(Pattern.compile("^ISS$"));
        query.setMinimumInclination(Math.toRadians(50.0));
        ArrayList<StkSatelliteDatabaseEntry> entries = database.getEntries(query);
        assertEquals(1, entries.size());
        StkSatelliteDatabaseEntry iss = entries.get(0);
        assertEquals("25544", iss.getSatelliteNumber());
        assertEquals("ISS (ZARYA)", iss.getOfficialName());
        assertEquals("1998-067A", iss.getInternationalDesignator());
        // Mass is kept as written, apogee goes from km to m, period from minutes to seconds and
        // inclination to radians.
        assertEquals(419725.0, iss.getMass(), 0.0);
        assertEquals(422000.0, iss.getApogee(), 1e-9);
        assertEquals(92.9 * 60.0, iss.getPeriod(), 1e-9);
        assertEquals(Math.toRadians(51.6), iss.getInclination(), 1e-12);
        assertTrue(iss.getActive());
        assertEquals(24125.25, iss.getTwoLineElementSet().getRawEpoch(), 0.0);
        assertEquals("International Space Station." + System.lineSeparator() + "Crewed since 2000.", iss.getWriteUp());
        assertEquals(2, iss.getFrequencyRanges().size());
        assertEquals(137.0, iss.getFrequencyRanges().get(0).getLowFrequency(), 0.0);
        assertEquals(2290.0, iss.getFrequencyRanges().get(1).getHighFrequency(), 0.0);
    }

    @Test
    public void downloadsTheDatabase()
    {
        // Fetches the ALL database through the server's proxy.
        StkSatelliteDatabase database = StkSatelliteDatabase.download(s_server.getProxy(), StkSatelliteDatabaseType.ALL);
        assertEquals("4.3.0", database.getVersion());
        // Both lists come from the .om file, in its order.
        assertEquals(Arrays.asList("ISS", "US"), database.getOwners());
        assertEquals(Arrays.asList("Astronomy", "Crewed"), database.getMissions());

        ArrayList<StkSatelliteDatabaseEntry> entries = database.getEntries();
        assertEquals(2, entries.size());
        // Without a query every satellite is returned in file order, HST first; its perigee of 537
        // km comes back as 537000 m.
        StkSatelliteDatabaseEntry hst = entries.get(0);
        assertEquals("HST", hst.getCommonName());
        assertEquals("US", hst.getOwner());
        assertEquals(537000.0, hst.getPerigee(), 1e-9);
        assertEquals(24121.0, hst.getTwoLineElementSet().getRawEpoch(), 0.0);
        assertEquals("Hubble Space Telescope.", hst.getWriteUp());
        assertEquals(1, hst.getFrequencyRanges().size());
        assertEquals(2300.0, hst.getFrequencyRanges().get(0).getHighFrequency(), 0.0);
        assertEquals("25544", entries.get(1).getSatelliteNumber());
        assertEquals(2, entries.get(1).getFrequencyRanges().size());
    }
}
