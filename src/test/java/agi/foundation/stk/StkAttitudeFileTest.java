/*
 * Writes an attitude file for a 1 deg/s spin about z, with samples at 0, 10 and 20 s, into a
 * temporary folder. The file is read by path, and the result is checked both directly and through
 * the evaluator of the axes it creates. The same checks run on text written by writeTo, on a file
 * configured from the created AxesInterpolator, and after the interpolation is replaced with a
 * degree-1 Hermite. A row with a missing column must be rejected with a message naming the data
 * type and the column counts.
 */
package agi.foundation.stk;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import agi.foundation.TestLicense;
import agi.foundation.compatibility.InvalidDataException;
import agi.foundation.coordinates.Cartesian;
import agi.foundation.Motion2;
import agi.foundation.coordinates.UnitQuaternion;
import agi.foundation.geometry.AxesInterpolator;
import agi.foundation.numericalmethods.advanced.HermitePolynomialApproximation;
import agi.foundation.time.GregorianDate;
import agi.foundation.time.JulianDate;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Locale;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class StkAttitudeFileTest
{
    @BeforeAll
    public static void license()
    {
        TestLicense.markValidated();
    }

    // A spin about z at 1 deg/s: at t seconds the quaternion (x y z w) is (0 0 sin(t/2) cos(t/2)),
    // angles in degrees, and the angular velocity column is (0 0 1) deg/s.
    private static String file()
    {
        // Lagrange of order 1 interpolates linearly between neighbouring samples.
        StringBuilder text = new StringBuilder("stk.v.11.0\nBEGIN Attitude\nNumberOfAttitudePoints 3\n"
                + "ScenarioEpoch 1 Jan 2020 00:00:00.000\nInterpolationMethod Lagrange\nInterpolationOrder 1\n"
                + "CentralBody Earth\nCoordinateAxes J2000\nAttitudeTimeQuatAngVels\n");
        // The loop gives t = 0, 10 and 20, which matches NumberOfAttitudePoints 3.
        for (int t = 0; t <= 20; t += 10)
        {
            // A spin of t degrees needs the half angle t/2 in degrees, converted to radians for
            // sin and cos.
            double half = Math.toRadians(t / 2.0);
            // %.17g prints enough digits for the value to read back as the same double, and
            // Locale.ROOT fixes '.' as the decimal mark.
            text.append(String.format(Locale.ROOT, "%d 0 0 %.17g %.17g 0 0 1%n", t, Math.sin(half), Math.cos(half)));
        }
        return text.append("END Attitude\n").toString();
    }

    @Test
    public void readInterpolateWriteAndReadAgain(@TempDir Path dir) throws IOException
    {
        Path path = dir.resolve("test.a");
        Files.write(path, file().getBytes(StandardCharsets.UTF_8));
        StkAttitudeFile file = StkAttitudeFile.readFrom(path.toString());
        check(file);

        StringWriter writer = new StringWriter();
        file.writeTo(writer);
        // Reading back what writeTo produced checks that the written text carries the same data.
        check(StkAttitudeFile.readFrom(new BufferedReader(new StringReader(writer.toString()))));

        // Data taken from an interpolator, or an interpolator built by configureInterpolation,
        // must keep the same rates.
        StkAttitudeFile copy = new StkAttitudeFile();
        // The cast relies on createAxes returning an AxesInterpolator.
        copy.configureFromAxesInterpolator((AxesInterpolator) file.createAxes());
        writer = new StringWriter();
        copy.writeTo(writer);
        check(StkAttitudeFile.readFrom(new BufferedReader(new StringReader(writer.toString()))));
        // The interpolator is cleared first, so configureInterpolation sets up a new one, here a
        // degree-1 Hermite.
        file.getData().setInterpolator(null);
        file.configureInterpolation(new HermitePolynomialApproximation(), 1);
        check(file);
    }

    private static void check(StkAttitudeFile file)
    {
        // The keyword AttitudeTimeQuatAngVels selects this data type, so the cast holds for every
        // file checked here.
        StkAttitudeFile.AttitudeTimeQuaternions data = (StkAttitudeFile.AttitudeTimeQuaternions) file.getData();
        assertEquals("AttitudeTimeQuatAngVels", data.getName());
        assertEquals(3, data.getAttitudeData().getCount());
        // Index 2 is the t = 20 row, where z = sin(10 deg).
        assertEquals(Math.sin(Math.toRadians(10.0)), data.getAttitudeData().getValues().get(2).getZ(), 1e-15);
        // The stored rate stays in the file's unit of deg/s, whereas the evaluator's rate below is
        // in rad/s.
        assertEquals(1.0, data.getAttitudeData().getMotions().get(2).getFirstDerivative().getZ(), 1e-12);

        // Half way between the first two samples the spin angle is 5 deg, so the quaternion is
        // (cos 2.5 deg, 0, 0, sin 2.5 deg), and the rate is 1 deg/s about z.
        JulianDate epoch = new GregorianDate(2020, 1, 1, 0, 0, 0.0).toJulianDate();
        Motion2<UnitQuaternion, Cartesian> motion = file.createAxes().getEvaluator().evaluate(epoch.addSeconds(5.0), 1);
        UnitQuaternion q = motion.getValue();
        // q and -q give the same rotation, so the sign of W is normalized before comparing.
        double sign = Math.signum(q.getW());
        assertEquals(Math.cos(Math.toRadians(2.5)), sign * q.getW(), 1e-12);
        assertEquals(Math.sin(Math.toRadians(2.5)), sign * q.getZ(), 1e-12);
        assertEquals(0.0, q.getX(), 1e-12);
        // The absolute value is taken because the rate's sign follows the quaternion sign chosen
        // by the evaluator.
        assertEquals(Math.toRadians(1.0), Math.abs(motion.getFirstDerivative().getZ()), 1e-12);
        assertEquals(0.0, motion.getFirstDerivative().getX(), 1e-12);
    }

    @Test
    public void rowWithMissingColumnIsRejected()
    {
        // Dropping two zeros from the t = 10 row leaves 7 columns where 8 are needed: the time,
        // four quaternion parts and three rates.
        String text = file().replaceFirst("\n10 0 0 ", "\n10 0 ");
        InvalidDataException e = assertThrows(InvalidDataException.class,
                () -> StkAttitudeFile.readFrom(new BufferedReader(new StringReader(text))));
        // The message must name the data type along with the found and expected column counts.
        assertTrue(e.getMessage().contains("AttitudeTimeQuatAngVels") && e.getMessage().contains("7") && e.getMessage().contains("8"), e.getMessage());
    }
}
