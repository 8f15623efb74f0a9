/*
 * Builds small synthetic JPL DE binary files in a temporary directory and checks that the readers
 * turn their Chebyshev coefficients into positions, velocities, nutation rates and Moon-fixed
 * axes. writeFile writes a header record, a constants record and two 32-day data records. Every
 * coordinate gets a degree-one series that reproduces exactly the linear motion given by p and v,
 * or by ANGLES and RATES for libration. So any date inside the file has a closed-form expected
 * value. The second test checks the ephemeris-number checks and the refusal of dates past the
 * file's end.
 */
package agi.foundation.celestial;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import agi.foundation.Localization;
import agi.foundation.Motion1;
import agi.foundation.TestLicense;
import agi.foundation.compatibility.ArgumentException;
import agi.foundation.compatibility.ArgumentOutOfRangeException;
import agi.foundation.coordinates.Cartesian;
import agi.foundation.geometry.Axes;
import agi.foundation.geometry.GeometryTransformer;
import agi.foundation.geometry.JplDECenterOfMassPoint;
import agi.foundation.geometry.VectorEvaluator;
import agi.foundation.geometry.VectorFixed;
import agi.foundation.time.JulianDate;
import agi.foundation.time.TimeStandard;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class JplDETest
{
    /**
     * Julian ephemeris date of the first data record; the file ends DATA_BLOCKS * DAYS_PER_BLOCK =
     * 64 days later.
     */
    private static final double START = 2451536.5;
    private static final double DAYS_PER_BLOCK = 32.0;
    private static final int DATA_BLOCKS = 2;
    /**
     * Record length in doubles, shared by the header, the constants and each data record, so each
     * record is 3200 bytes.
     */
    private static final int DOUBLES_PER_BLOCK = 400;
    private static final int COEFFICIENTS = 3;
    private static final double EMRAT = 81.3;
    // Moon-fixed 3-1-3 libration angles (radians) at START and their rates (radians per day).
    private static final double[] ANGLES = { 0.3, 0.4, 1.1 };
    private static final double[] RATES = { 0.01, 0.002, 0.23 };

    /**
     * JUnit injects a fresh directory for each test, so files written by one test are not seen by
     * the other.
     */
    @TempDir
    Path m_directory;

    @BeforeAll
    static void license()
    {
        TestLicense.markValidated();
    }

    /** Linear motion P + V (t - START) of body index b, coordinate c, in km with t in days. */
    private static double p(int b, int c)
    {
        return 1.0e6 * (b + 1) + 1.0e5 * c;
    }

    private static double v(int b, int c)
    {
        return 1000.0 * (b + 1) - 300.0 * c;
    }

    private static double position(int b, int c, double jed)
    {
        return p(b, c) + v(b, c) * (jed - START);
    }

    /**
     * Writes a DE file: a header block (titles, constant names, epochs, coefficient pointers),
     * a block of constant values and two 32-day data blocks. Bodies 0-10 and nutation have three
     * coefficients per coordinate; the Moon (9) has two sets per block; libration ends the block.
     */
    private Path writeFile(int denum) throws IOException
    {
        // Zero-based offset of each item's first coefficient within a data record, and its number
        // of sub-intervals per record; index 12 is libration.
        int[] first = new int[13];
        int[] sets = new int[13];
        int offset = 2;
        for (int i = 0; i < 12; i++)
        {
            sets[i] = i == 9 ? 2 : 1;
            first[i] = offset;
            // Bodies take 3 coordinates and nutation (11) takes 2. Trace: body 0 starts at 2,
            // after the record's two epoch doubles. Bodies 0-8 take 9 each, the Moon starts at 83
            // and takes 18, and nutation starts at 110 and ends at 116.
            offset += COEFFICIENTS * sets[i] * (i == 11 ? 2 : 3);
        }
        sets[12] = 1;
        // Libration fills the last nine doubles, 391 to 399, and the gap after nutation stays
        // zero.
        first[12] = DOUBLES_PER_BLOCK - 3 * COEFFICIENTS;

        // Two leading records plus the data records give 12800 bytes, zero-filled by allocate, so
        // every third Chebyshev term stays zero.
        ByteBuffer buffer = ByteBuffer.allocate(8 * DOUBLES_PER_BLOCK * (2 + DATA_BLOCKS)).order(ByteOrder.LITTLE_ENDIAN);
        putString(buffer, "JPL Planetary Ephemeris DE" + denum + "/LE" + denum, 84);
        putString(buffer, "Start Epoch: JED=  2451536.5", 84);
        putString(buffer, "Final Epoch: JED=  2451600.5", 84);
        String[] names = { "DENUM", "LENUM", "EMRAT", "AU", "CLIGHT" };
        double[] values = { denum, denum, EMRAT, 149597870.7, 299792.458 };
        for (int i = 0; i < 400; i++)
        {
            putString(buffer, i < names.length ? names[i] : "", 6);
        }
        // Header values after the 84-byte titles and the 400 six-byte names: file start, file end
        // and record length in days.
        buffer.putDouble(START).putDouble(START + DATA_BLOCKS * DAYS_PER_BLOCK).putDouble(DAYS_PER_BLOCK);
        buffer.putInt(names.length);
        buffer.putDouble(149597870.7).putDouble(EMRAT);
        for (int i = 0; i < 12; i++)
        {
            // Pointers are written one-based, so body 0's coefficients at zero-based double 2 are
            // stored as 3.
            buffer.putInt(first[i] + 1).putInt(COEFFICIENTS).putInt(sets[i]);
        }
        buffer.putInt(denum);
        // The libration triple is written after the DE number, apart from the other twelve
        // triples.
        buffer.putInt(first[12] + 1).putInt(COEFFICIENTS).putInt(sets[12]);

        // Jump to the second record, whose doubles hold the constants in the same order as the
        // names.
        buffer.position(8 * DOUBLES_PER_BLOCK);
        for (double value : values)
        {
            buffer.putDouble(value);
        }

        for (int block = 0; block < DATA_BLOCKS; block++)
        {
            int base = 8 * DOUBLES_PER_BLOCK * (2 + block);
            double blockStart = START + block * DAYS_PER_BLOCK;
            buffer.putDouble(base, blockStart);
            buffer.putDouble(base + 8, blockStart + DAYS_PER_BLOCK);
            for (int b = 0; b < 12; b++)
            {
                int coordinates = b == 11 ? 2 : 3;
                // Sub-interval length in days: 32 for most items, 16 for each of the Moon's two
                // sets.
                double length = DAYS_PER_BLOCK / sets[b];
                for (int s = 0; s < sets[b]; s++)
                {
                    double middle = blockStart + (s + 0.5) * length;
                    for (int c = 0; c < coordinates; c++)
                    {
                        // Chebyshev series c0 + c1 x with x in [-1, 1] over the sub-interval.
                        int index = first[b] + (s * coordinates + c) * COEFFICIENTS;
                        // With c0 the value at the middle and c1 = rate * length / 2, c0 + c1 x is
                        // exact, because x = 1 reaches middle + length / 2. Example: Moon set 1,
                        // coordinate 2 gives index 83 + (3 + 2) * 3 = 98.
                        buffer.putDouble(base + 8 * index, position(b, c, middle));
                        buffer.putDouble(base + 8 * (index + 1), v(b, c) * length / 2.0);
                    }
                }
            }
            for (int c = 0; c < 3; c++)
            {
                int index = first[12] + c * COEFFICIENTS;
                // Libration angles follow the same scheme, centred on the record midpoint with one
                // 32-day set.
                buffer.putDouble(base + 8 * index, ANGLES[c] + RATES[c] * (blockStart + DAYS_PER_BLOCK / 2.0 - START));
                buffer.putDouble(base + 8 * (index + 1), RATES[c] * DAYS_PER_BLOCK / 2.0);
            }
        }
        Path file = m_directory.resolve("de" + denum + ".bin");
        Files.write(file, buffer.array());
        return file;
    }

    private static void putString(ByteBuffer buffer, String text, int width)
    {
        byte[] bytes = text.getBytes(StandardCharsets.US_ASCII);
        buffer.put(bytes);
        buffer.put(new byte[width - bytes.length]);
    }

    @Test
    void positionsAndMoonAxesComeFromTheFileCoefficients() throws IOException
    {
        JplDE430 de = new JplDE430(writeFile(430).toString());
        assertEquals(EMRAT, de.getEarthMoonMassRatio(), 0.0);
        assertEquals(START, de.getInitialEpoch().getTotalDays(), 1e-9);

        // Block 0, block 1 in the Moon's second sub-interval, and the file's final epoch.
        for (double jed : new double[] { START + 5.25, START + 52.5, START + DATA_BLOCKS * DAYS_PER_BLOCK })
        {
            JulianDate date = new JulianDate(jed, TimeStandard.getBarycentricDynamicalTime());
            for (JplDECentralBody body : new JplDECentralBody[] { JplDECentralBody.MARS, JplDECentralBody.SUN, JplDECentralBody.MOON, JplDECentralBody.EARTH })
            {
                // The enum value is used as the data index, so the expected motion comes from p
                // and v for that same item.
                int b = body.getValue();
                Motion1<Cartesian> motion = de.getCenterOfMassPoint(body).getEvaluator().evaluate(date, 1);
                for (int c = 0; c < 3; c++)
                {
                    double km = position(b, c, jed);
                    double kmPerDay = v(b, c);
                    if (body == JplDECentralBody.EARTH)
                    {
                        // The file holds the Earth-Moon barycenter; the Earth is offset from it.
                        km -= position(9, c, jed) / (1.0 + EMRAT);
                        kmPerDay -= v(9, c) / (1.0 + EMRAT);
                    }
                    // File units are km and km per day while the readers give metres and metres
                    // per second, hence the factors 1000 and 1000 / 86400.
                    assertEquals(km * 1000.0, motion.getValue().get(c), 1e-3);
                    assertEquals(kmPerDay * 1000.0 / 86400.0, motion.getFirstDerivative().get(c), 1e-9);
                }
            }

            // Nutation rates are per second, like every other rate: the file's per-day rates and
            // omega's per-century rate are converted.
            Nutation nutationRate = de.getEarthNutationModel().getEvaluator().evaluate(date, 1).getFirstDerivative();
            assertEquals(v(11, 0) / 86400.0, nutationRate.getLongitude(), 1e-12);
            assertEquals(v(11, 1) / 86400.0, nutationRate.getObliquity(), 1e-12);
            // Omega's rate is in arcseconds per Julian century: pi / 648000 converts arcseconds to
            // radians, and dividing by 36525 * 86400 gives a rate per second.
            assertEquals(-6962890.2665 * Math.PI / 648000.0 / (36525.0 * 86400.0), nutationRate.getOmega(), 1e-15);

            // The Moon-fixed Z axis seen in the inertial axes is (sin t sin p, -sin t cos p, cos t).
            Axes icrf = CentralBodiesFacet.getFromContext().getEarth().getInternationalCelestialReferenceFrame().getAxes();
            Axes moonFixed = de.getMoonFixedFrame().getAxes();
            // Libration is linear in time as well, so the angles at jed follow directly; the third
            // angle does not move the Z axis.
            double phi = ANGLES[0] + RATES[0] * (jed - START);
            double theta = ANGLES[1] + RATES[1] * (jed - START);
            Cartesian pole = GeometryTransformer.observeVector(new VectorFixed(moonFixed, new Cartesian(0, 0, 1)), icrf).evaluate(date);
            assertEquals(Math.sin(theta) * Math.sin(phi), pole.getX(), 1e-12);
            assertEquals(-Math.sin(theta) * Math.cos(phi), pole.getY(), 1e-12);
            assertEquals(Math.cos(theta), pole.getZ(), 1e-12);

            // The rate of the Moon-fixed X axis seen inertially matches a central difference over 60 s.
            VectorEvaluator xAxis = GeometryTransformer.observeVector(new VectorFixed(moonFixed, new Cartesian(1, 0, 0)), icrf);
            // The difference is centred 60 s before date, so both samples (date - 90 s and date -
            // 30 s) stay inside the file even at the final epoch.
            JulianDate middle = date.addSeconds(-60.0);
            Cartesian rate = xAxis.evaluate(middle, 1).getFirstDerivative();
            Cartesian difference = xAxis.evaluate(middle.addSeconds(30.0)).subtract(xAxis.evaluate(middle.addSeconds(-30.0))).divide(60.0);
            // Ensures the difference is not near zero, which would make the relative tolerance
            // below meaningless.
            assertTrue(difference.getMagnitude() > 1e-6);
            assertEquals(0.0, rate.subtract(difference).getMagnitude(), 1e-6 * difference.getMagnitude(), rate + " vs " + difference);
        }
    }

    @Test
    void fileOfAnotherEphemerisNumberOrDateOutsideTheFileIsRefused() throws IOException
    {
        String de200 = writeFile(200).toString();
        assertEquals(200, new JplDE200(de200).getPlanetaryEphemerisNumber());
        // writeFile gives DENUM and LENUM the same value, so the expected lunar number equals the
        // number the file was written for.
        assertEquals(403, new JplDE403(writeFile(403).toString()).getLunarEphemerisNumber());
        assertEquals(405, new JplDE405(writeFile(405).toString()).getLunarEphemerisNumber());
        assertEquals(421, new JplDE421(writeFile(421).toString()).getLunarEphemerisNumber());
        // A DE200 file given to the DE430 reader fails with the localized mismatch message.
        ArgumentException e = assertThrows(ArgumentException.class, () -> new JplDE430(de200));
        assertEquals(Localization.getStreamIsNotJPLDE430(), e.getMessage());
        assertThrows(ArgumentException.class, () -> new JplDE405(de200));

        JplDEFileEvaluator evaluator = new JplDEFile(de200).getEvaluator(JplDEDataIndex.MARS);
        // Half a day past the final epoch, START + 64.
        JulianDate after = new JulianDate(START + 64.5, TimeStandard.getBarycentricDynamicalTime());
        ArgumentOutOfRangeException outside = assertThrows(ArgumentOutOfRangeException.class, () -> evaluator.evaluate(after));
        // Only the message's prefix is checked, so any detail appended after it does not affect
        // the test.
        assertTrue(outside.getMessage().startsWith(Localization.getDateOutOfRangeOfEphemeris()), outside.getMessage());
    }
}
