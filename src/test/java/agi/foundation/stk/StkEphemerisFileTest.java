/*
 * Checks that STK ephemeris text is parsed into time, position and velocity samples plus a
 * position covariance block, and that both can be interpolated, written back and read again. Each
 * test builds its input from FILE. check asserts the same values on every parsed copy, so a round
 * trip through writeTo must keep the version, the samples, the epoch-relative times, the
 * interpolated position and the interpolated covariance. Other tests cover skipping covariance,
 * the lower and upper triangular 6 by 6 layouts, and the messages for a wrong point count and an
 * unknown keyword.
 */
package agi.foundation.stk;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import agi.foundation.TestLicense;
import agi.foundation.compatibility.InvalidDataException;
import agi.foundation.coordinates.Cartesian;
import agi.foundation.coordinates.Covariance3By3SizeAndOrientation;
import agi.foundation.coordinates.Matrix3By3Symmetric;
import agi.foundation.coordinates.Matrix6By6Symmetric;
import agi.foundation.geometry.Point;
import agi.foundation.time.GregorianDate;
import agi.foundation.time.JulianDate;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class StkEphemerisFileTest
{
    // x = 7000 + 1e-4 t^2 km, y = 7.5 t km, z = t km over t = 0, 60, 120, 180 s, with matching
    // velocities; a cubic Lagrange fit reproduces it exactly. Covariance is diag(1, 4, 9) km^2,
    // then diag(4, 16, 36) km^2 (lower triangular: m11 m21 m22 m31 m32 m33).
    private static final String FILE =
            "stk.v.11.0\n"
            + "# a comment\n"
            + "BEGIN Ephemeris\n"
            + "NumberOfEphemerisPoints 4\n"
            + "ScenarioEpoch 1 Jan 2020 00:00:00.000\n"
            + "InterpolationMethod Lagrange\n"
            + "InterpolationSamplesM1 3\n"
            + "CentralBody Earth\n"
            + "CoordinateSystem Fixed\n"
            + "DistanceUnit Kilometers\n"
            + "CovarianceFormat LowerTriangular\n"
            + "NumberOfCovariancePoints 2\n"
            + "EphemerisTimePosVel\n"
            + "0 7000 0 0 0 7.5 1\n"
            + "60 7000.36 450 60 0.012 7.5 1\n"
            + "120 7001.44 900 120 0.024 7.5 1\n"
            + "180 7003.24 1350 180 0.036 7.5 1\n"
            + "CovarianceTimePos\n"
            + "0 1 0 4 0 0 9\n"
            + "180 4 0 16 0 0 36\n"
            + "END Ephemeris\n";

    @BeforeAll
    public static void license()
    {
        // Runs once before any test in the class, ahead of the reading and evaluation calls.
        TestLicense.markValidated();
    }

    @Test
    public void readInterpolateWriteAndReadAgain(@TempDir Path dir) throws IOException
    {
        // Writing the text to a temporary file exercises the path overload of readFrom; the
        // re-read below uses the reader overload.
        Path path = dir.resolve("test.e");
        Files.write(path, FILE.getBytes(StandardCharsets.UTF_8));
        StkEphemerisFile file = StkEphemerisFile.readFrom(path.toString());
        check(file);

        // Writing to memory and reading back must reproduce every value that check asserts, so
        // nothing check looks at may be lost by the writer.
        StringWriter writer = new StringWriter();
        file.writeTo(writer);
        StkEphemerisFile again = StkEphemerisFile.readFrom(new BufferedReader(new StringReader(writer.toString())));
        check(again);

        // Gregorian UTC rows are written back as epoch seconds, which read back to the same points.
        String utcg = FILE.replace("ScenarioEpoch", "TimeFormat UTCG\nScenarioEpoch");
        // The leading newline limits each replacement to a row's first field, so both ephemeris
        // and covariance rows are converted but numbers inside a row are not; e.g. a newline then
        // "180 " becomes a newline then "1 Jan 2020 00:03:00.000 ", since 180 / 60 = 3 minutes.
        for (String seconds : new String[] { "0", "60", "120", "180" })
        {
            utcg = utcg.replace("\n" + seconds + " ", String.format("\n1 Jan 2020 00:%02d:00.000 ", Integer.parseInt(seconds) / 60));
        }
        writer = new StringWriter();
        // Read the Gregorian text, write it, then check the re-read copy: the written form must
        // still resolve to t = 0, 60, 120 and 180 s.
        StkEphemerisFile.readFrom(new BufferedReader(new StringReader(utcg))).writeTo(writer);
        check(StkEphemerisFile.readFrom(new BufferedReader(new StringReader(writer.toString()))));
    }

    /**
     * Shared assertions for every parsed copy, so a value lost in writing shows up as a mismatch
     * here.
     */
    private static void check(StkEphemerisFile file)
    {
        assertEquals(StkEphemerisFileVersion.V110, file.getVersion());
        StkEphemerisFile.EphemerisTimePosVel data = (StkEphemerisFile.EphemerisTimePosVel) file.getData();
        assertEquals(4, data.getEphemerisData().getCount());
        // Motion 2 is the t = 120 s row; its x velocity is 2e-4 * 120 = 0.024 km/s, compared at
        // the number in the file.
        assertEquals(0.024, data.getEphemerisData().getMotions().get(2).getFirstDerivative().getX(), 1e-12);
        JulianDate epoch = new GregorianDate(2020, 1, 1, 0, 0, 0.0).toJulianDate();
        // Dates are absolute, so the third one is compared as 120 s after the scenario epoch.
        assertEquals(120.0, epoch.secondsDifference(data.getEphemerisData().getDates().get(2)), 1e-9);

        // At t = 90 s: x = 7000 + 1e-4 * 8100 = 7000.81 km, y = 675 km, z = 90 km.
        JulianDate date = epoch.addSeconds(90.0);
        // The evaluator answers in metres, so the km values from the comment above are multiplied
        // by 1000, e.g. 7000.81 km -> 7000810 m.
        Point point = file.createPoint();
        Cartesian position = point.getEvaluator().evaluate(date);
        assertEquals(7000810.0, position.getX(), 1e-4);
        assertEquals(675000.0, position.getY(), 1e-4);
        assertEquals(90000.0, position.getZ(), 1e-4);

        // Index 1 is the t = 180 s covariance row; its elements are compared at the file's
        // numbers, unlike the sigmas below.
        StkEphemerisFile.CovarianceTimePos covariance = (StkEphemerisFile.CovarianceTimePos) file.getCovarianceData();
        Matrix3By3Symmetric last = covariance.getCovarianceData().getValues().get(1);
        assertEquals(16.0, last.getM22(), 1e-12);
        assertEquals(36.0, last.getM33(), 1e-12);
        // Sigmas go linearly from (1, 2, 3) km to (2, 4, 6) km; at the midpoint (1.5, 3, 4.5) km.
        Covariance3By3SizeAndOrientation mid = file.createCovarianceInterpolator().interpolate(epoch.addSeconds(90.0));
        double[] sigmas = { mid.getSigmas().getX(), mid.getSigmas().getY(), mid.getSigmas().getZ() };
        // Sorting makes the check independent of the order in which the interpolator lists its
        // sigmas.
        Arrays.sort(sigmas);
        assertEquals(1500.0, sigmas[0], 1e-6);
        assertEquals(3000.0, sigmas[1], 1e-6);
        assertEquals(4500.0, sigmas[2], 1e-6);
    }

    @Test
    public void covarianceCanBeSkipped()
    {
        // With DO_NOT_READ_COVARIANCE the covariance block is skipped and getCovarianceData
        // returns null, while the four ephemeris times are still read.
        StkEphemerisFileOptions options = new StkEphemerisFileOptions();
        options.setCovarianceOptions(CovarianceReadOptions.DO_NOT_READ_COVARIANCE);
        StkEphemerisFile file = StkEphemerisFile.readFrom(new BufferedReader(new StringReader(FILE)), options);
        assertNull(file.getCovarianceData());
        assertEquals(4, file.getData().getTimes().size());
    }


    @Test
    public void positionVelocityCovarianceLayouts()
    {
        // Element (i, j) of the symmetric 6 by 6 matrix is 10 * max(i, j) + min(i, j), i.e.
        // 10 * row + column in the lower triangle, so every element tells where it came from.
        StringBuilder lower = new StringBuilder();
        // Both loops emit 21 values for the same matrix: the lower one walks row i over columns
        // 1..i (11, 21 22, ...), the upper one row i over columns i..6 using 10 * j + i, so its
        // first row reads 11 21 31 41 51 61.
        StringBuilder upper = new StringBuilder();
        for (int i = 1; i <= 6; i++)
        {
            for (int j = 1; j <= i; j++)
            {
                lower.append(' ').append(10 * i + j);
            }
            for (int j = i; j <= 6; j++)
            {
                upper.append(' ').append(10 * j + i);
            }
        }
        // Keeps FILE's header and ephemeris rows up to the position covariance keyword and drops
        // the count of two covariance points; each variant then adds its own 6 by 6 block and a
        // count of one.
        String base = FILE.substring(0, FILE.indexOf("CovarianceTimePos")).replace("NumberOfCovariancePoints 2\n", "");
        String lowerFile = base + "CovarianceTimePosVel\n0" + lower + "\nEND Ephemeris\n";
        // The upper variant puts the time on its own line and the 21 values on the next, so this
        // read also checks that a covariance record may span lines.
        String upperFile = base.replace("LowerTriangular", "UpperTriangular") + "CovarianceTimePosVel\n0\n" + upper + "\nEND Ephemeris\n";
        lowerFile = lowerFile.replace("NumberOfEphemerisPoints 4", "NumberOfEphemerisPoints 4\nNumberOfCovariancePoints 1");
        upperFile = upperFile.replace("NumberOfEphemerisPoints 4", "NumberOfEphemerisPoints 4\nNumberOfCovariancePoints 1");

        // The lower-triangular read is the reference; the upper file and the written, re-read copy
        // must both match it.
        StkEphemerisFile fromLower = StkEphemerisFile.readFrom(new BufferedReader(new StringReader(lowerFile)));
        StringWriter writer = new StringWriter();
        fromLower.writeTo(writer);
        StkEphemerisFile written = StkEphemerisFile.readFrom(new BufferedReader(new StringReader(writer.toString())));
        // A null in the array stands for the written copy, so one loop checks both the upper file
        // and the round trip.
        for (String text : new String[] { upperFile, null })
        {
            StkEphemerisFile file = text == null ? written : StkEphemerisFile.readFrom(new BufferedReader(new StringReader(text)));
            Matrix6By6Symmetric a = ((StkEphemerisFile.CovarianceTimePosVel) fromLower.getCovarianceData()).getCovarianceData().getValues().get(0);
            Matrix6By6Symmetric b = ((StkEphemerisFile.CovarianceTimePosVel) file.getCovarianceData()).getCovarianceData().getValues().get(0);
            for (int i = 0; i < 6; i++)
            {
                for (int j = 0; j < 6; j++)
                {
                    // Indices start at 0 here, hence the + 1; e.g. (4, 1) expects 10 * 5 + 2 = 52.
                    double expected = 10 * (Math.max(i, j) + 1) + Math.min(i, j) + 1;
                    assertEquals(expected, a.get(i, j), 0.0);
                    assertEquals(expected, b.get(i, j), 0.0);
                }
            }
        }

        StkEphemerisFileOptions options = new StkEphemerisFileOptions();
        // READ_ONLY_POSITION_COVARIANCE yields a 3 by 3 CovarianceTimePos from either layout,
        // taken from the upper-left position block: M12 = 21, M23 = 32, M33 = 33.
        options.setCovarianceOptions(CovarianceReadOptions.READ_ONLY_POSITION_COVARIANCE);
        for (String text : new String[] { lowerFile, upperFile })
        {
            StkEphemerisFile file = StkEphemerisFile.readFrom(new BufferedReader(new StringReader(text)), options);
            Matrix3By3Symmetric position = ((StkEphemerisFile.CovarianceTimePos) file.getCovarianceData()).getCovarianceData().getValues().get(0);
            assertEquals(21.0, position.getM12(), 0.0);
            assertEquals(32.0, position.getM23(), 0.0);
            assertEquals(33.0, position.getM33(), 0.0);
        }
    }

    @Test
    public void wrongPointCountAndUnknownPropertyAreRejected()
    {
        // The header claims five points while four rows follow; the message quotes both counts.
        String wrongCount = FILE.replace("NumberOfEphemerisPoints 4", "NumberOfEphemerisPoints 5");
        InvalidDataException e = assertThrows(InvalidDataException.class,
                () -> StkEphemerisFile.readFrom(new BufferedReader(new StringReader(wrongCount))));
        assertEquals("The property NumberOfEphemerisPoints gives 5 ephemeris points, but 4 were read.", e.getMessage());

        // An extra line with a keyword the reader doesn't know fails the whole read, and the
        // message names that keyword.
        String unknown = FILE.replace("CentralBody Earth", "CentralBody Earth\nFoo 12");
        InvalidDataException e2 = assertThrows(InvalidDataException.class,
                () -> StkEphemerisFile.readFrom(new BufferedReader(new StringReader(unknown))));
        assertEquals("The property Foo is not supported.", e2.getMessage());
    }
}
