/*
 * Parses a three-line element set with checksum checking and compares every field with the text.
 * It then checks that writing the lines back reproduces the input exactly. A copy built from the
 * parsed elements is given new exponent-field values, and its written lines must pass
 * verifyChecksum and parse back to the same numbers. The second test covers a wrong checksum
 * digit, a letter inside a numeric column and input with too few lines. Each of these must raise
 * ArgumentException, except a bad checksum when checking is off.
 */
package agi.foundation.propagators;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import agi.foundation.TestLicense;
import agi.foundation.compatibility.ArgumentException;
import agi.foundation.compatibility.CultureInfoHelper;
import agi.foundation.compatibility.StringHelper;
import agi.foundation.time.GregorianDate;
import agi.foundation.time.JulianDate;

import java.math.BigDecimal;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * TwoLineElementSet parses and writes TLE text.
 */
public class TwoLineElementSetTest
{
    /**
     * These are fixed-width TLE lines, and each ends in a checksum digit: 7 on both.
     */
    private static final String LINE1 = "1 25544U 98067A   08264.51782528 -.00002182  00000-0 -11606-4 0  2927";
    private static final String LINE2 = "2 25544  51.6416 247.4627 0006703 130.5360 325.0288 15.72125391563537";

    @BeforeAll
    public static void validateLicense()
    {
        TestLicense.markValidated();
    }

    @Test
    public void parsesFieldsAndWritesTheSameText()
    {
        // The true argument turns on checksum verification. The second test shows that with it a
        // bad checksum throws, and without it the set is read.
        TwoLineElementSet tle = new TwoLineElementSet("ISS (ZARYA)\n" + LINE1 + "\n" + LINE2, true);

        assertEquals("ISS (ZARYA)", tle.getName());
        assertEquals("25544", tle.getSatelliteNumber());
        assertEquals("U", tle.getClassification());
        // The designator keeps the two trailing spaces of its fixed-width field.
        assertEquals("98067A  ", tle.getInternationalDesignator());
        // The raw epoch is the YYDDD.fraction text as a double, so 08264.51782528 becomes
        // 8264.51782528.
        assertEquals(8264.51782528, tle.getRawEpoch(), 0.0);
        // Day 264.51782528 of 2008 is 20 September 2008, 0.51782528 * 86400 s = 12:25:40.104192 UTC.
        JulianDate expectedEpoch = new JulianDate(new GregorianDate(2008, 9, 20, 12, 25, 40.104192));
        assertEquals(0.0, tle.getEpoch().secondsDifference(expectedEpoch), 1e-6);
        assertEquals(-0.00002182, tle.getMeanMotionDot(), 1e-15);
        // The field " 00000-0" reads as mantissa 0 with exponent 0, which gives exactly 0.
        assertEquals(0.0, tle.getMeanMotionDotDot(), 0.0);
        // The field "-11606-4" reads as -0.11606 times 10 to the -4, with the decimal point
        // implied before the mantissa.
        assertEquals(-0.11606e-4, tle.getBStar(), 1e-15);
        assertEquals(292, tle.getElementNumber());
        assertEquals(7, tle.getChecksumLine1());
        assertEquals(51.6416, tle.getInclination(), 1e-12);
        assertEquals(247.4627, tle.getRightAscensionOfAscendingNode(), 1e-12);
        assertEquals(0.0006703, tle.getEccentricity(), 1e-15);
        assertEquals(130.5360, tle.getArgumentOfPerigee(), 1e-12);
        assertEquals(325.0288, tle.getMeanAnomaly(), 1e-12);
        assertEquals(15.72125391, tle.getMeanMotion(), 1e-12);
        assertEquals(56353, tle.getRevolutionNumber());

        // Written back, each line is the input line, checksum digit included.
        assertEquals(LINE1, tle.toTleStringLine1());
        assertEquals(LINE2, tle.toTleStringLine2());
        String nl = System.lineSeparator();
        // The name is padded to 24 characters: 11 letters plus 13 spaces. Every line, the last
        // included, ends with the platform line separator.
        assertEquals("ISS (ZARYA)             " + nl + LINE1 + nl + LINE2 + nl, tle.toTleString());

        // A set built from elements writes lines whose checksums verify and that parse back.
        tle.setMeanMotionDotDot(1.2345e-7);
        tle.setBStar(3.4e-12);
        TwoLineElementSet copy = new TwoLineElementSet(tle, "", "5", "U", "98067A", tle.getMeanMotionDot(),
            tle.getMeanMotionDotDot(), 12, 7);
        // Satellite number "5" is written zero-padded to five columns, as 00005.
        String line1 = copy.toTleStringLine1();
        // B* 3.4e-12 needs exponent -11, so it is written as 0.00340e-9.
        assertEquals("1 00005U 98067A   08264.51782528 -.00002182  12345-6  00340-9 0   12", line1.substring(0, 68));
        assertTrue(TwoLineElementSet.verifyChecksum(line1));
        assertTrue(TwoLineElementSet.verifyChecksum(copy.toTleStringLine2()));
        // The copy is read back with checksum checking on, so a wrong written checksum would throw
        // here.
        TwoLineElementSet reread = new TwoLineElementSet(copy.toTleString(), true);
        assertEquals(1.2345e-7, reread.getMeanMotionDotDot(), 1e-20);
        assertEquals(3.4e-12, reread.getBStar(), 1e-24);
        assertEquals(copy.getChecksumLine1(), reread.getChecksumLine1());

        // The composite formatting the lines are written with gives a float its own short text,
        // and takes the general and round-trip forms for a decimal.
        assertEquals("0.1 1.5 2.25 1.01", StringHelper.format(CultureInfoHelper.getInvariantCulture(), "{0} {1:G} {2:R} {3:G3}",
            0.1f, new BigDecimal("1.50"), new BigDecimal("2.25"), new BigDecimal("1.005")));
    }

    @Test
    public void rejectsBadChecksumAndBadCharacters()
    {
        // Element number 292 -> 293 leaves the stored checksum 7 wrong.
        String badLine1 = LINE1.substring(0, 67) + "37";
        assertFalse(TwoLineElementSet.verifyChecksum(badLine1));
        ArgumentException e = assertThrows(ArgumentException.class,
            () -> new TwoLineElementSet(badLine1 + "\n" + LINE2, true));
        // Only the start of the message is fixed, since more text may follow it.
        assertTrue(e.getMessage().startsWith("Line 1 of the two-line element set has an invalid checksum."), e.getMessage());

        // Without the check the set is read; a letter in the inclination field (columns 9-16) is not.
        assertEquals(293, new TwoLineElementSet(badLine1 + "\n" + LINE2).getElementNumber());
        // Index 10 is the "1" in 51.6416, so the field becomes 5x.6416.
        String badLine2 = LINE2.substring(0, 10) + "x" + LINE2.substring(11);
        e = assertThrows(ArgumentException.class, () -> new TwoLineElementSet(LINE1 + "\n" + badLine2));
        // The message quotes the offending line, which helps locate bad input.
        assertTrue(e.getMessage().contains(badLine2), e.getMessage());

        // A single line is refused before any field is parsed.
        e = assertThrows(ArgumentException.class, () -> new TwoLineElementSet(LINE1));
        assertTrue(e.getMessage().startsWith("A two-line element set must have two or three lines."), e.getMessage());
    }
}
