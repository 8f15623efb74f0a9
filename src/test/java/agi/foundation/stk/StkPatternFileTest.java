/*
 * Checks that a pattern file with reference-plane data parses into radial and clock pairs and
 * converts to a CustomSensorPattern of cone and clock directions. It also checks that the pattern
 * survives writeTo followed by a fresh read; check is applied to the file read from disk and to
 * the re-read copy. A pattern whose last point differs from its first is refused with the
 * localized closure message.
 */
package agi.foundation.stk;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import agi.foundation.Localization;
import agi.foundation.TestLicense;
import agi.foundation.compatibility.InvalidDataException;
import agi.foundation.coordinates.UnitSpherical;
import agi.foundation.geometry.shapes.CustomSensorPattern;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class StkPatternFileTest
{
    // Columns are radial then clock (deg). Every point lies 2 m off the boresight on a plane 2 m
    // away, so each cone angle is atan(2 / 2) = 45 deg; the last point closes the pattern.
    private static final String FILE =
            "stk.v.6.0\n"
            + "ReferenceDistance 2.0\n"
            + "NumberPoints 5\n"
            + "PatternData\n"
            + "2 0\n"
            + "2 90\n"
            + "2 180\n"
            + "2 270\n"
            + "2 0\n"
            + "EndPatternData\n";

    @BeforeAll
    public static void license()
    {
        TestLicense.markValidated();
    }

    @Test
    public void readCreatePatternWriteAndReadAgain(@TempDir Path dir) throws IOException
    {
        Path path = dir.resolve("test.pattern");
        Files.write(path, FILE.getBytes(StandardCharsets.UTF_8));
        // The path overload reads from disk; the copy written to memory goes through the reader
        // overload.
        StkPatternFile file = StkPatternFile.readFrom(path.toString());
        check(file);

        StringWriter writer = new StringWriter();
        file.writeTo(writer);
        check(StkPatternFile.readFrom(new BufferedReader(new StringReader(writer.toString()))));
    }

    private static void check(StkPatternFile file)
    {
        StkPatternFile.PatternReferencePlane data = (StkPatternFile.PatternReferencePlane) file.getData();
        assertEquals(2.0, data.getReferenceDistance(), 0.0);
        assertEquals(5, data.getPatternData().size());
        // Pattern data keeps the file's units: clock 90 in degrees, radial 2 as given.
        assertEquals(90.0, data.getPatternData().get(1).getClock(), 0.0);
        assertEquals(2.0, data.getPatternData().get(1).getRadial(), 0.0);

        CustomSensorPattern pattern = file.createCustomSensorPattern();
        List<UnitSpherical> directions = pattern.getDirections();
        assertEquals(5, directions.size());
        // Directions are in radians: clock 90 deg -> pi / 2, and the cone is atan(2 / 2) = pi / 4.
        assertEquals(Math.PI / 2.0, directions.get(1).getClock(), 1e-15);
        assertEquals(Math.PI / 4.0, directions.get(1).getCone(), 1e-15);
        assertEquals(Math.PI, directions.get(2).getClock(), 1e-15);
    }

    @Test
    public void openPatternIsRejected()
    {
        // Changing the closing point's clock from 0 to 10 leaves it unequal to the first point (2,
        // 0), which must be rejected.
        String open = FILE.replace("2 270\n2 0\n", "2 270\n2 10\n");
        InvalidDataException e = assertThrows(InvalidDataException.class,
                () -> StkPatternFile.readFrom(new BufferedReader(new StringReader(open))));
        assertEquals(Localization.getStkPatternDataMustBeClosed(), e.getMessage());
    }
}
