/*
 * Writes a small file of two-line element sets into a JUnit temporary folder and starts a local
 * download server over it once for the whole class. Each test then calls
 * TwoLineElementSet.downloadTles with a satellite number, a start and stop date and the server's
 * proxy. The first test checks that only the sets of the requested satellite whose epochs fall
 * inside the interval come back, in file order. The second checks that a satellite missing from
 * the file raises DataUnavailableException. Both tests share the server, which is stopped after
 * all of them.
 */
package agi.foundation.propagators;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import agi.foundation.DataUnavailableException;
import agi.foundation.DownloadStandInServer;
import agi.foundation.TestLicense;
import agi.foundation.time.GregorianDate;
import agi.foundation.time.JulianDate;

import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * TwoLineElementSet.downloadTles through the stand-in server.
 */
public class TwoLineElementSetDownloadTest
{
    @TempDir
    static Path s_dataFolder;

    /**
     * Stays null if startServer throws before the assignment, which is why stopServer checks it.
     */
    private static DownloadStandInServer s_server;

    // 2024-04-30 00:00 UTC is 24121.0 and 2024-05-05 12:00 UTC is 24126.5.
    private static final JulianDate START = new JulianDate(new GregorianDate(2024, 4, 30, 0, 0, 0.0));
    private static final JulianDate STOP = new JulianDate(new GregorianDate(2024, 5, 5, 12, 0, 0.0));

    @BeforeAll
    public static void startServer() throws IOException
    {
        TestLicense.markValidated();
        // Three sets of 25544 have epochs 24120.5, 24121.5 and 24125.25, and one set of 20580 has
        // 24121.0. Against the interval 24121.0 to 24126.5, only the second and third 25544 sets
        // qualify.
        DownloadStandInServer.write(s_dataFolder, "tles.txt",
            "ISS (ZARYA)",
            "1 25544U 98067A   24120.50000000 -.00002182  00000-0 -11606-4 0  2923",
            "2 25544  51.6416 247.4627 0006703 130.5360 325.0288 15.72125391563537",
            "1 25544U 98067A   24121.50000000 -.00002182  00000-0 -11606-4 0  2924",
            "2 25544  51.6416 247.4627 0006703 130.5360 325.0288 15.72125391563537",
            "1 25544U 98067A   24125.25000000 -.00002182  00000-0 -11606-4 0  2920",
            "2 25544  51.6416 247.4627 0006703 130.5360 325.0288 15.72125391563537",
            "HST",
            "1 20580U 90037B   24121.00000000 -.00002182  00000-0 -11606-4 0  2923",
            "2 20580  51.6416 247.4627 0006703 130.5360 325.0288 15.72125391563532");
        // Started only after the file is written, so the server has the file from its first
        // request.
        s_server = DownloadStandInServer.start(s_dataFolder);
    }

    @AfterAll
    public static void stopServer() throws InterruptedException
    {
        // Guards against a failed startServer, so that failure is not hidden by a
        // NullPointerException here.
        if (s_server != null)
        {
            s_server.stop();
        }
    }

    @Test
    public void downloadsTheSetsOfTheSatelliteInTheInterval()
    {
        ArrayList<TwoLineElementSet> tles = TwoLineElementSet.downloadTles("25544", START, STOP, s_server.getProxy());
        // The 24120.5 set lies before the interval and 20580 is another satellite.
        assertEquals(2, tles.size());
        // The results keep file order, which here is ascending epoch.
        assertEquals(24121.5, tles.get(0).getRawEpoch(), 0.0);
        assertEquals(24125.25, tles.get(1).getRawEpoch(), 0.0);
        assertEquals("25544", tles.get(1).getSatelliteNumber());
        assertEquals(15.72125391, tles.get(1).getMeanMotion(), 1e-12);
        assertEquals(56353, tles.get(1).getRevolutionNumber());
        // Day 125.25 of 2024 is 4 May 2024 06:00 UTC.
        assertEquals(0.0, tles.get(1).getEpoch().secondsDifference(new JulianDate(new GregorianDate(2024, 5, 4, 6, 0, 0.0))), 1e-6);
    }

    @Test
    public void unknownSatelliteGivesDataUnavailable()
    {
        DataUnavailableException e = assertThrows(DataUnavailableException.class,
            () -> TwoLineElementSet.downloadTles("99999", START, STOP, s_server.getProxy()));
        // The test compares against the localized text rather than a literal, so it still holds if
        // that text changes.
        assertEquals(agi.foundation.Localization.getTleDataDownloadFailed(), e.getMessage());
    }
}
