/*
 * Writes a small EOP file into a temporary folder, serves it from a local server reached through
 * an HTTP proxy, and checks both download methods against it. The folder and server are shared by
 * both tests: startServer writes the file before starting the server, and stopServer shuts the
 * server down. One test checks the raw text, the parsed row count and intervals, and the
 * interpolation of UT1-UTC. The other removes the file and then uses a proxy port with no
 * listener, expecting DataUnavailableException each time.
 */
package agi.foundation.celestial;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import agi.foundation.DataUnavailableException;
import agi.foundation.DownloadStandInServer;
import agi.foundation.TestLicense;
import agi.foundation.time.JulianDate;
import agi.foundation.time.TimeStandard;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * EarthOrientationParametersFile.downloadData / downloadRawData through the stand-in server.
 */
public class EarthOrientationParametersFileDownloadTest
{
    /**
     * Being static, the temporary folder is shared by the whole class, so both tests read and move
     * the same served file.
     */
    @TempDir
    static Path s_dataFolder;

    private static DownloadStandInServer s_server;

    /**
     * Columns are year, month, day, MJD, x, y, UT1-UTC, LOD, dPsi, dEps, dX, dY and TAI-UTC; the
     * assertions below depend on the MJD, UT1-UTC and TAI-UTC columns.
     */
    private static final String[] EOP_LINES = {
        "# Stand-in EOP file (values are made up)",
        "VERSION 1.1",
        "UPDATED 2024 May 01 00:00:00 UTC",
        "NUM_OBSERVED_POINTS 3",
        "NUM_PREDICTED_POINTS 2",
        "BEGIN OBSERVED",
        "2024 04 28 60428  0.018236  0.398112  0.0063640  0.0004921 -0.116428 -0.008561  0.000293 -0.000052  37",
        "2024 04 29 60429  0.017070  0.398404  0.0058895  0.0004438 -0.116373 -0.008502  0.000305 -0.000065  37",
        "2024 04 30 60430  0.015913  0.398612  0.0054605  0.0003822 -0.116321 -0.008458  0.000312 -0.000075  37",
        "END OBSERVED",
        "BEGIN PREDICTED",
        "2024 05 01 60431  0.014780  0.398790  0.0051000  0.0003400 -0.116300 -0.008400  0.000300 -0.000070  37",
        "2024 05 02 60432  0.013650  0.398950  0.0047800  0.0003100 -0.116280 -0.008380  0.000300 -0.000070  37",
        "END PREDICTED",
    };

    @BeforeAll
    public static void startServer() throws IOException
    {
        TestLicense.markValidated();
        // The file goes under the relative path that the download requests, before the server
        // starts.
        DownloadStandInServer.write(s_dataFolder, "pub/DynamicEarthData/EOP-v1.1.txt", EOP_LINES);
        s_server = DownloadStandInServer.start(s_dataFolder);
    }

    @AfterAll
    public static void stopServer() throws InterruptedException
    {
        // The null check keeps teardown from failing when startServer threw before the server was
        // assigned.
        if (s_server != null)
        {
            s_server.stop();
        }
    }

    @Test
    public void downloadsAndReadsTheFile() throws IOException
    {
        String raw = EarthOrientationParametersFile.downloadRawData(s_server.getProxy());
        // Both sides are trimmed, so a difference only in trailing newlines does not fail the
        // comparison.
        assertEquals(Files.readString(s_dataFolder.resolve("pub/DynamicEarthData/EOP-v1.1.txt")).trim(), raw.trim());

        EarthOrientationParameters eop = EarthOrientationParametersFile.downloadData(s_server.getProxy());
        // Five rows: three observed and two predicted.
        assertEquals(5, eop.getData().size());
        // Observed MJD 60428..60430 (UTC midnight), predicted 60431..60432.
        assertEquals(60428.0, eop.getObservedInterval().getStart().toTimeStandard(TimeStandard.getCoordinatedUniversalTime()).getTotalDays() - 2400000.5, 1e-9);
        assertEquals(60430.0, eop.getObservedInterval().getStop().toTimeStandard(TimeStandard.getCoordinatedUniversalTime()).getTotalDays() - 2400000.5, 1e-9);
        assertEquals(60432.0, eop.getPredictedInterval().getStop().toTimeStandard(TimeStandard.getCoordinatedUniversalTime()).getTotalDays() - 2400000.5, 1e-9);
        // At a tabulated date UT1-UTC is the file's value; halfway between two it is their mean
        // (0.0058895 + 0.0054605) / 2 = 0.005675.
        JulianDate mjd60429 = new JulianDate(60429 + 2400000, 43200.0, TimeStandard.getCoordinatedUniversalTime());
        // Day number 2460429 plus 43200 s is JD 2460429.5, which is MJD 60429 at midnight, a
        // tabulated row.
        assertEquals(0.0058895, eop.computeUt1MinusUtc(mjd60429), 1e-9);
        // Day number 2460430 at 0 s is MJD 60429.5, midway between the 60429 and 60430 rows.
        JulianDate mjd60429Noon = new JulianDate(60429 + 2400001, 0.0, TimeStandard.getCoordinatedUniversalTime());
        assertEquals(0.005675, eop.computeUt1MinusUtc(mjd60429Noon), 1e-6);
        // TAI-UTC is 37 in every row, so interpolation cannot change it.
        assertEquals(37.0, eop.computeTaiMinusUtc(mjd60429Noon), 1e-12);
    }

    @Test
    public void missingFileOrServerGivesDataUnavailable() throws IOException
    {
        // Without the file the stand-in answers 404.
        Path file = s_dataFolder.resolve("pub/DynamicEarthData/EOP-v1.1.txt");
        Path away = s_dataFolder.resolve("EOP-v1.1.away");
        // With the file moved away, the request for that path fails, and both methods must report
        // it as DataUnavailableException.
        Files.move(file, away);
        try
        {
            assertThrows(DataUnavailableException.class, () -> EarthOrientationParametersFile.downloadRawData(s_server.getProxy()));
            assertThrows(DataUnavailableException.class, () -> EarthOrientationParametersFile.downloadData(s_server.getProxy()));
        }
        finally
        {
            // Restoring the file in finally keeps it in place for the other test, whatever the run
            // order.
            Files.move(away, file);
        }

        // Nothing listens on the proxy port.
        int freePort;
        // Binding port 0 takes a free port; the socket closes on leaving the try, so the proxy
        // then points at a port with no listener.
        try (ServerSocket socket = new ServerSocket(0))
        {
            freePort = socket.getLocalPort();
        }
        Proxy deadProxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", freePort));
        assertThrows(DataUnavailableException.class, () -> EarthOrientationParametersFile.downloadRawData(deadProxy));
        assertThrows(DataUnavailableException.class, () -> EarthOrientationParametersFile.downloadData(deadProxy));
    }
}
