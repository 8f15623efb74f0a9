package agi.foundation.celestial;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import agi.foundation.TestLicense;
import agi.foundation.compatibility.InvalidDataException;
import agi.foundation.coordinates.Cartesian;
import agi.foundation.coordinates.Rectangular;
import agi.foundation.geometry.GeometryTransformer;
import agi.foundation.geometry.PointFixedOffset;
import agi.foundation.time.JulianDate;
import agi.foundation.time.TimeStandard;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class EarthOrientationParametersFileTest
{
    @BeforeAll
    public static void license()
    {
        TestLicense.markValidated();
    }

    @TempDir
    Path m_dir;

    private static final double ARCSEC = Math.PI / 648000.0;

    private String write(String name, String text) throws IOException
    {
        Path file = m_dir.resolve(name);
        Files.write(file, text.getBytes("UTF-8"));
        return file.toString();
    }

    @Test
    public void readOldAndNewFormatsAndApplyPolarMotion() throws IOException
    {
        // Old format: a count line, then MJD x sigma y sigma UT1-UTC sigma.
        String oldFile = write("eop-old.txt", "# comment\n2\n"
                + "51544 0.1 0.0 0.3 0.0 0.35 0.0\n"
                + "51545 0.2 0.0 0.5 0.0 0.34 0.0\n");
        // Newer format: year month day MJD x y UT1-UTC LOD dPsi dEps dX dY TAI-UTC, with a leap
        // second (TAI-UTC 32 -> 33) at MJD 53736 = 2006-01-01.
        String newFile = write("eop-new.txt", "VERSION 1.1\n# comment\nBEGIN OBSERVED\n"
                + "2000 01 01 51544 0.1 0.3 0.35 0.001 0 0 0 0 32\n"
                + "2000 01 02 51545 0.2 0.5 0.34 0.001 0 0 0 0 32\n"
                + "END OBSERVED\nBEGIN PREDICTED\n"
                + "2005 12 31 53735 0.0 0.0 -0.60 0.0 0 0 0 0 32\n"
                + "2006 01 01 53736 0.0 0.0 0.39 0.0 0 0 0 0 33\n"
                + "END PREDICTED\n");

        // 2000-01-01 12:00 UTC is half way between the first two points.
        JulianDate noon = new JulianDate(2451545, 0.0, TimeStandard.getCoordinatedUniversalTime());
        EarthOrientationParameters eop = null;
        for (String file : new String[] { oldFile, newFile })
        {
            eop = EarthOrientationParametersFile.readData(file);
            Rectangular pole = eop.computePoleWander(noon);
            assertEquals(0.15, pole.getX(), 1e-9, file);
            assertEquals(0.40, pole.getY(), 1e-9, file);
            assertEquals(0.345, eop.computeUt1MinusUtc(noon), 1e-9, file);
        }
        // Parameters read twice from one file are the same definition.
        assertTrue(EarthOrientationParametersFile.readData(newFile).isSameDefinition(eop));
        assertEquals(1, eop.getLeapSeconds().size());
        assertEquals(33.0, eop.getLeapSeconds().get(0).getTotalTaiOffsetFromUtc(), 0.0);
        // Across the leap second the one-second step is taken out of UT1-UTC before interpolating:
        // -0.60 and 0.39 - 1 = -0.61 give -0.605 at 2005-12-31 12:00 UTC (43200 s of an 86401 s day).
        JulianDate beforeLeap = new JulianDate(2453736, 0.0, TimeStandard.getCoordinatedUniversalTime());
        assertEquals(-0.60 - 0.01 * 43200.0 / 86401.0, eop.computeUt1MinusUtc(beforeLeap), 1e-9);

        // Polar motion (IERS W matrix): the Earth-fixed pole lies at (-x, y) in the pseudo-fixed
        // (terrestrial intermediate) frame, here (-0.15", 0.40").
        EarthCentralBody earth = new EarthCentralBody();
        earth.setOrientationParameters(eop);
        PointFixedOffset pole = new PointFixedOffset(earth.getFixedFrame(), new Cartesian(0.0, 0.0, 1.0));
        Cartesian inPseudoFixed = GeometryTransformer.observePoint(pole, earth.getPseudoFixedFrame()).evaluate(noon);
        assertEquals(-0.15 * ARCSEC, inPseudoFixed.getX(), 1e-4 * ARCSEC);
        assertEquals(0.40 * ARCSEC, inPseudoFixed.getY(), 1e-4 * ARCSEC);
        // The pseudo-fixed frame reached through the fixed frame is the ICRF-based pseudo-fixed axes.
        Cartesian viaIcrf = GeometryTransformer.observePoint(pole, new agi.foundation.geometry.ReferenceFrame(
                earth.getCenterOfMassPoint(), new IcrfEarthPseudoFixedAxes(earth))).evaluate(noon);
        assertEquals(0.0, viaIcrf.subtract(inPseudoFixed).getMagnitude(), 1e-4 * ARCSEC);
    }

    @Test
    public void shortDataLineIsRejected() throws IOException
    {
        String file = write("eop-bad.txt", "VERSION 1.1\nBEGIN OBSERVED\n2000 01 01 51544 0.1 0.3 0.35\nEND OBSERVED\n");
        InvalidDataException e = assertThrows(InvalidDataException.class, () -> EarthOrientationParametersFile.readData(file));
        assertEquals("The Earth orientation parameters data could not be parsed.", e.getMessage());
    }
}
