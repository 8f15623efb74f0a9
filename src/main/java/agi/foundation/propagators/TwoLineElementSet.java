package agi.foundation.propagators;

import agi.foundation.DataUnavailableException;
import agi.foundation.Localization;
import agi.foundation.PropertyInvalidException;
import agi.foundation.compatibility.ArgumentException;
import agi.foundation.compatibility.ArgumentNullException;
import agi.foundation.compatibility.ArrayHelper;
import agi.foundation.compatibility.ConvertHelper;
import agi.foundation.compatibility.CultureInfoHelper;
import agi.foundation.compatibility.DisposeHelper;
import agi.foundation.compatibility.DoubleHelper;
import agi.foundation.compatibility.HttpWebRequest;
import agi.foundation.compatibility.IntHelper;
import agi.foundation.compatibility.MathHelper;
import agi.foundation.compatibility.NumberStyles;
import agi.foundation.compatibility.StreamReaderHelper;
import agi.foundation.compatibility.StringHelper;
import agi.foundation.compatibility.StringReaderHelper;
import agi.foundation.compatibility.StringSplitOptions;
import agi.foundation.compatibility.TextReaderHelper;
import agi.foundation.compatibility.WebRequest;
import agi.foundation.compatibility.WebResponse;
import agi.foundation.infrastructure.CopyContext;
import agi.foundation.time.GregorianDate;
import agi.foundation.time.JulianDate;
import agi.foundation.time.YearMonthDay;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.Proxy;
import java.util.ArrayList;

import javax.annotation.Nonnull;

/**
 * A set of elements for predicting a satellite's position using SGP4. This set of
 * elements adds the additional fields of a two line element set to {@link Sgp4Elements}.
 * 
 * <p>When cloned, {@link #getName() Name} and all other two line element values are copied
 * to the newly created object.
 */
public class TwoLineElementSet extends Sgp4Elements
{
/**
 * Initializes a new instance with the minimum set of possible information required in a
 * TLE. The newly created object will contain no values for the other properties.
 */
public TwoLineElementSet()
{
	// Each default fits its line-1 field (name 24, satellite number 5, classification 1,
	// designator 8), so toTleString works on a new instance.
	m_name = "UNKNOWN";
	m_satelliteNumber = "00000";
	m_classification = "U";
	m_internationalDesignator = "00000000";
	// A raw epoch of 1 is year 2000, day of year 1.0.
	setRawEpoch(1);
}

/**
 * Initializes a new instance using the specified two line element string (TLE).
 * 
 * <p>This constructor assumes that the TLE has only spaces separating the individual parts
 * of the TLE and does not verify the checksums. To check the contents of the
 * <code>tle</code>, consider using {@link #verifyChecksum(String)}.
 * 
 * <p>The TLE may have the following forms:
 * <ul>
 * <li>Two lines: The first line will be treated as Line 1, the second line will be
 * treated as line 2 and this class's {@link #getName() Name} property will be blank.
 * <li>Three lines: The first line will be treated as the name, the second two lines will
 * be treated as line 1 and line 2, respectively.
 * <li>A single line holding line 1 and line 2 back to back (68 or 69 characters each),
 * optionally preceded by a 24-character name.
 * </ul>
 * 
 * @param tle The two-line element set.
 * 
 * @exception ArgumentNullException Thrown when tle parameter is null.
 * @exception ArgumentException Thrown when invalid tle string passed to this method.
 * 
 * @see #verifyChecksum(String)
 */    
public TwoLineElementSet(@Nonnull String tle)
{
	this(tle, false);
}

/**
 * Initializes a new instance using the specified two line element string (TLE).
 * 
 * <p>This constructor assumes that the white space separating the individual parts of the
 * TLE are simple spaces. If this is not the case, consider using
 * {@link #TwoLineElementSet(String, boolean, char[]) TwoLineElementSet(string, boolean,
 * char[])}.
 * 
 * <p>The TLE may have the following forms:
 * <ul>
 * <li>Two lines: The first line will be treated as Line 1, the second line will be
 * treated as line 2 and this class's {@link #getName() Name} property will be blank.
 * <li>Three lines: The first line will be treated as the name, the second two lines will
 * be treated as line 1 and line 2, respectively.
 * <li>A single line holding line 1 and line 2 back to back (68 or 69 characters each),
 * optionally preceded by a 24-character name.
 * </ul>
 * 
 * @param tle The two-line element set.
 * @param checkChecksums <code>true</code> to verify that the two line element set in the
 * <code>tle</code> string has correct checksums; otherwise, <code>false</code>.
 * 
 * @exception ArgumentNullException Thrown when tle parameter is null.
 * @exception ArgumentException Thrown when invalid tle string passed to this method, or if
 * <code>checkChecksums</code> is <code>true</code> and any checksums in the
 * <code>tle</code> parameter are incorrect.
 * 
 * @see #TwoLineElementSet
 * @see #verifyChecksum(String)
 */    
public TwoLineElementSet (@Nonnull String tle, boolean checkChecksums)
{
	this(tle, checkChecksums, s_spaceSeparatorCharacters);
}

/**
 * Initializes a new instance of the {@link TwoLineElementSet} class using the specified
 * two line element string (TLE).
 * 
 * <p>The TLE may have the following forms:
 * <ul>
 * <li>Two lines: The first line will be treated as Line 1, the second line will be
 * treated as line 2 and this class's {@link #getName() Name} property will be blank.
 * <li>Three lines: The first line will be treated as the name, the second two lines will
 * be treated as line 1 and line 2, respectively.
 * <li>A single line holding line 1 and line 2 back to back (68 or 69 characters each),
 * optionally preceded by a 24-character name.
 * </ul>
 * 
 * @param tle The two-line element set.
 * @param checkChecksums <code>true</code> to verify that the two line element set in the
 * <code>tle</code> string has correct checksums; otherwise, <code>false</code>.
 * @param whiteSpaceCharacters An array of characters that are white space.
 * 
 * @exception ArgumentNullException Thrown when tle or white space parameters are null.
 * @exception ArgumentException Thrown when invalid tle string passed to this method, or if
 * <code>checkChecksums</code> is <code>true</code> and any checksums in the
 * <code>tle</code> parameter are incorrect.
 * 
 * @see #verifyChecksum(String)
 */
public TwoLineElementSet(@Nonnull String tle, boolean checkChecksums,
	@Nonnull char[] whiteSpaceCharacters)
{
	if (tle == null)
	{
		throw new ArgumentNullException("tle");
	}
	if (whiteSpaceCharacters == null)
	{
		throw new ArgumentNullException("whiteSpaceCharacters");
	}

	String name = "";
	String tleString1 = "";
	String tleString2 = "";

	// parse tle string into name and tle line strings.
	BufferedReader reader = StringReaderHelper.create(tle);
	try
	{
		// Missing lines read as null and become empty strings, so shorter inputs are sorted out
		// below.
		String line1 = TextReaderHelper.readLine(reader);
		name = line1 != null ? line1 : "";

		String line2 = TextReaderHelper.readLine(reader);
		tleString1 = line2 != null ? line2 : "";

		String line3 = TextReaderHelper.readLine(reader);
		tleString2 = line3 != null ? line3 : "";

		// If this is in the format with no newline, parse it here.
		if (name.length() > 0 && tleString1.length() == 0 && tleString2.length() == 0
			&& name.length() >= 68 + 68)
		{
			// A 24-character name may precede the two packed lines.
			boolean hasName = name.length() >= 24 + 68 + 68;

			// Packed widths by total length: 136 gives two 68-character lines and 138 gives two
			// 69-character lines. 160 gives a 24-character name plus 68-character lines, and 162 a
			// name plus 69-character lines. Characters past the two lines are not read.
			int startOfLines = 68;
			if (name.length() >= (hasName ? 24 : 0) + 69 + 69)
			{
				startOfLines = 69;
			}

			int startIndex = 0;
			if (name.length() >= 24 + startOfLines + startOfLines)
			{
				startIndex = 24;
			}

			tleString1 = StringHelper.substring(name, startIndex, startOfLines);
			tleString2 = StringHelper.substring(name, startIndex + startOfLines, startOfLines);

			// The name is kept only when the 24-character prefix was present; otherwise the whole
			// input was line data.
			if (startIndex > 0)
			{
				name = StringHelper.substring(name, 0, 24);
			}
			else
			{
				name = "";
			}
		}

		// In case the user only has the TLE strings, not a name, check for that here.
		if (tleString2.length() == 0)
		{
			// With only two input lines, the first was read into name, so each value moves down
			// one place. A packed single line never reaches here because tleString2 is already
			// filled.
			tleString2 = tleString1;
			tleString1 = name;
			name = "";
		}

		// Fewer than two non-empty lines, including an empty tle, end here.
		if (tleString1.length() == 0 || tleString2.length() == 0)
		{
			throw new ArgumentException(Localization.getTleWrongNumberOfLines(), "tle");
		}
	}
	finally
	{
		// Disposed on every path, including the exception above.
		DisposeHelper.dispose(reader);
	}

	// trim strings (leading/trailing white space).
	name = name.trim();
	m_name = name;
	// trim strips only characters up to U+0020, so other separators in whiteSpaceCharacters stay.
	// The column positions below count from the first character trim keeps.
	tleString1 = tleString1.trim();
	tleString2 = tleString2.trim();

	// Check the checksums if requested.
	if (checkChecksums)
	{
		// verifyChecksum accepts only 69-character lines, so with checkChecksums set a
		// 68-character line is rejected here, before the length check.
		if (!verifyChecksum(tleString1))
		{
			throw new ArgumentException(Localization.tleInvalidChecksum(1), "tle");
		}
		if (!verifyChecksum(tleString2))
		{
			throw new ArgumentException(Localization.tleInvalidChecksum(2), "tle");
		}
	}

	// 68 characters means the checksum column is absent, and m_checksumLine1 then stays at its
	// default of 0.
	if (tleString1.length() < 68 || tleString1.length() > 69)
	{
		throw new ArgumentException(Localization.tleInvalidFormat(1, tleString1), "tle");
	}
	if (tleString1.charAt(0) != '1')
	{
		throw new ArgumentException(Localization.tleInvalidCharacter(1, 1, 1, tleString1), "tle");
	}
	// Indexes are zero-based; error messages report them one-based.
	assertWhiteSpace(tleString1, 1, 1, whiteSpaceCharacters, 1);
	// Kept as text; columns 3–7 are not checked for digits.
	m_satelliteNumber = StringHelper.substring(tleString1, 2, 5);
	m_classification = StringHelper.substring(tleString1, 7, 1);
	assertWhiteSpace(tleString1, 8, 1, whiteSpaceCharacters, 1);
	m_internationalDesignator = StringHelper.substring(tleString1, 9, 8);
	assertWhiteSpace(tleString1, 17, 1, whiteSpaceCharacters, 1);
	// Blanks inside the epoch field become zeros, so "21  5.25000000" reads as 21005.25, year 2021
	// day 5.25.
	double rawEpoch = parseSubstringAsDouble(convertWhiteSpaceToZeros(tleString1, 18, 14,
		whiteSpaceCharacters), whiteSpaceCharacters, 18, 14, 1, tleString1);
	// Checked first so that a bad epoch surfaces as an ArgumentException on tle rather than the
	// PropertyInvalidException thrown by setRawEpoch.
	if (!TwoLineElementSet.isGoodRawEpoch(rawEpoch))
	{
		throw new ArgumentException(Localization.getTleInvalidEpoch(), "tle");
	}
	setRawEpoch(rawEpoch);
	assertWhiteSpace(tleString1, 32, 1, whiteSpaceCharacters, 1);
	m_meanMotionDot = parseStringAsDouble(tleString1, 33, 10, whiteSpaceCharacters, 1);
	assertWhiteSpace(tleString1, 43, 1, whiteSpaceCharacters, 1);

	// Columns 45–52 hold a sign, five digits with an implied leading point, and a signed exponent
	// digit. " 12345-3" gives mantissa 0.12345 and exponent -3, so 1.2345e-4. Only the digits are
	// blank-converted; the sign column is used as written.
	String meanMotionDotDotString = StringHelper.substring(tleString1, 44, 1) + "."
		+ convertWhiteSpaceToZeros(tleString1, 45, 5, whiteSpaceCharacters);

	double mantissa = parseSubstringAsDouble(meanMotionDotDotString, whiteSpaceCharacters, 44, 6,
		1, tleString1);
	double exponent = parseStringAsInteger(tleString1, 50, 2, whiteSpaceCharacters, 1);

	m_meanMotionDotDot = mantissa * Math.pow(10, exponent);
	assertWhiteSpace(tleString1, 52, 1, whiteSpaceCharacters, 1);

	String bstar = StringHelper.substring(tleString1, 53, 1) + "."
		+ convertWhiteSpaceToZeros(tleString1, 54, 5, whiteSpaceCharacters);

	mantissa = parseSubstringAsDouble(bstar, whiteSpaceCharacters, 53, 6, 1, tleString1);
	exponent = parseStringAsInteger(tleString1, 59, 2, whiteSpaceCharacters, 1);

	setBStar(mantissa * Math.pow(10, exponent));
	assertWhiteSpace(tleString1, 61, 1, whiteSpaceCharacters, 1);

	// When blank, the ephemeris type keeps its default of 0.
	String substringEphemerisType = StringHelper.substring(tleString1, 62, 1);
	if (substringEphemerisType.trim().length() > 0)
	{
		// The space for ephemeris type may be entirely blank.
		m_ephemerisType = parseSubstringAsInteger(substringEphemerisType, whiteSpaceCharacters,
			62, 1, 1, tleString1);
	}

	assertWhiteSpace(tleString1, 63, 1, whiteSpaceCharacters, 1);
	m_elementNumber = parseStringAsInteger(tleString1, 64, 4, whiteSpaceCharacters, 1);
	if (tleString1.length() > 68)
	{
		// The stored checksum is compared with the line only when checkChecksums is set.
		m_checksumLine1 = parseStringAsInteger(tleString1, 68, 1, whiteSpaceCharacters, 1);
	}

	if (tleString2.length() < 68 || tleString2.length() > 69)
	{
		throw new ArgumentException(Localization.tleInvalidFormat(2, tleString2), "tle");
	}
	if (tleString2.charAt(0) != '2')
	{
		throw new ArgumentException(Localization.tleInvalidCharacter(1, 1, 2, tleString2), "tle");
	}
	// Columns 3–7 of line 2 repeat the satellite number, but they are neither read nor compared
	// with line 1.
	assertWhiteSpace(tleString2, 1, 1, whiteSpaceCharacters, 2);
	assertWhiteSpace(tleString2, 7, 1, whiteSpaceCharacters, 2);
	setInclination(parseStringAsDouble(tleString2, 8, 8, whiteSpaceCharacters, 2));
	assertWhiteSpace(tleString2, 16, 1, whiteSpaceCharacters, 2);
	setRightAscensionOfAscendingNode(parseStringAsDouble(tleString2, 17, 8, whiteSpaceCharacters, 2));
	assertWhiteSpace(tleString2, 25, 1, whiteSpaceCharacters, 2);

	// The field has an implied leading point: "0006703" becomes 0.0006703.
	String eccentricistyString = "." + convertWhiteSpaceToZeros(tleString2, 26, 7, whiteSpaceCharacters);
	setEccentricity(parseSubstringAsDouble(eccentricistyString, whiteSpaceCharacters, 26, 7, 2, tleString2));
	assertWhiteSpace(tleString2, 33, 1, whiteSpaceCharacters, 2);
	setArgumentOfPerigee(parseStringAsDouble(tleString2, 34, 8, whiteSpaceCharacters, 2));
	assertWhiteSpace(tleString2, 42, 1, whiteSpaceCharacters, 2);
	setMeanAnomaly(parseStringAsDouble(tleString2, 43, 8, whiteSpaceCharacters, 2));
	assertWhiteSpace(tleString2, 51, 1, whiteSpaceCharacters, 2);
	// Mean motion (columns 53–63) runs straight into the revolution number (columns 64–68), with
	// no separator to assert.
	setMeanMotion(parseStringAsDouble(tleString2, 52, 11, whiteSpaceCharacters, 2));
	m_revolutionNumber = parseStringAsInteger(tleString2, 63, 5, whiteSpaceCharacters, 2);
	if (tleString2.length() > 68)
	{
		m_checksumLine2 = parseStringAsInteger(tleString2, 68, 1, whiteSpaceCharacters, 2);
	}
}

/**
 * Copy constructor, specifying new name and TLE number as well as other values not used in
 * SGP4.
 * 
 * @param elements Elements from which to copy the orbital elements and epoch.
 * @param name The name of the satellite.
 * @param satelliteNumber The satellite number.
 * @param classification The classification.
 * @param internationalDesignator The international designator.
 * @param meanMotionDot Derivative of the mean motion with respect to time, divided by
 * two.
 * @param meanMotionDotDot Second derivative of theme mean motion with respect to time,
 * divided by six.
 * @param elementNumber The element number.
 * @param revolutionNumber The revolution number.
 * 
 * @exception ArgumentNullException Thrown when <code>elements</code> parameter is null.
 */
public TwoLineElementSet(@Nonnull Sgp4Elements elements, String name, String satelliteNumber,
	String classification, String internationalDesignator, double meanMotionDot,
	double meanMotionDotDot, int elementNumber, int revolutionNumber)
{
	if (elements == null)
	{
		throw new ArgumentNullException("elements");
	}

	setArgumentOfPerigee(elements.getArgumentOfPerigee());
	setBStar(elements.getBStar());
	setEccentricity(elements.getEccentricity());
	setInclination(elements.getInclination());
	setMeanAnomaly(elements.getMeanAnomaly());
	setMeanMotion(elements.getMeanMotion());
	setRightAscensionOfAscendingNode(elements.getRightAscensionOfAscendingNode());
	setRawEpoch(elements.getRawEpoch());

	// toTleString below calls length() on the satellite number, classification and designator. A
	// null value therefore throws, and an over-long one throws PropertyInvalidException.
	m_classification = classification;
	m_elementNumber = elementNumber;
	// The ephemeris type is set to 0 whatever the source elements hold.
	m_ephemerisType = 0;
	m_internationalDesignator = internationalDesignator;
	m_meanMotionDot = meanMotionDot;
	m_meanMotionDotDot = meanMotionDotDot;
	m_name = name;
	m_revolutionNumber = revolutionNumber;
	m_satelliteNumber = satelliteNumber;

	// Compute the checksums from the generated lines, skipping the name line if present.
	String tleString = toTleString();
	String[] lines = StringHelper.split(tleString, new char[] { '\n' }, StringSplitOptions.REMOVE_EMPTY_ENTRIES);
	int i = 0;
	// The name line written by toTleString is 24 characters and line 1 is 69, so a first line
	// shorter than 69 is the name. getChecksum reads only the first 68 characters, so a trailing
	// line terminator has no effect.
	if (lines[0].length() < 69)
	{
		i++;
	}

	m_checksumLine1 = getChecksum(lines[i++]);
	m_checksumLine2 = getChecksum(lines[i]);
}

/**
 * Clone constructor.
 * 
 * @param copySource The object being cloned.
 */
public TwoLineElementSet(@Nonnull TwoLineElementSet copySource)
{
	super(copySource);
	// The raw epoch is copied directly rather than through setRawEpoch, so it is not rounded or
	// validated again.
	m_rawEpoch = copySource.m_rawEpoch;
	m_name = copySource.m_name;
	m_meanMotionDot = copySource.m_meanMotionDot;
	m_meanMotionDotDot = copySource.m_meanMotionDotDot;
	m_revolutionNumber = copySource.m_revolutionNumber;
	m_satelliteNumber = copySource.m_satelliteNumber;
	m_ephemerisType = copySource.m_ephemerisType;
	m_classification = copySource.m_classification;
	m_internationalDesignator = copySource.m_internationalDesignator;
	m_checksumLine1 = copySource.m_checksumLine1;
	m_checksumLine2 = copySource.m_checksumLine2;
	m_elementNumber = copySource.m_elementNumber;
}

@Override
public Object clone(CopyContext context)
{
	// The context is not used; the new set shares this set's immutable strings.
	return new TwoLineElementSet(this);
}

/**
 * Gets the epoch at which the elements are valid. When set through the raw epoch, the
 * seconds of day are rounded to 9 decimal places.
 */
@Override
@Nonnull
public JulianDate getEpoch()
{
	return super.getEpoch();
}

/**
 * Sets the epoch at which the elements are valid, by way of the raw epoch.
 */
@Override
public void setEpoch(@Nonnull JulianDate value)
{
	// Setting goes through the raw epoch, which keeps 8 decimals of a day (about 0.864 ms).
	// getEpoch may therefore differ slightly from the value set.
	setRawEpoch(toYYDDD(value));
}

/**
 * Gets TLE epoch in the format expected by the TLE. This is the value of the string in
 * the "RawEpoch" position in line 1 of the two line element: the last two digits of the
 * year followed by the day of the year, including its fraction.
 */
@Override
public double getRawEpoch()
{
	return m_rawEpoch;
}

/**
 * Sets the TLE epoch. For details about the value being passed into this method, see
 * {@link #getRawEpoch}
 */
@Override
public void setRawEpoch(double value)
{
	// Eight decimals match the "00000.00000000" field written to line 1, so the stored and written
	// raw epochs agree.
	m_rawEpoch = MathHelper.round(value, 8);

	int[] year_ = new int[1];
	double[] doy = new double[1];
	returnYearAndDaysOfYear(m_rawEpoch, year_, doy);
	double days = doy[0];
	int yr = year_[0];
	if (!isGoodRawEpoch(yr, days))
	{
		throw new PropertyInvalidException("RawEpoch", Localization.getTleInvalidEpoch());
	}

	JulianDate temp = new JulianDate(new GregorianDate(yr, days));
	// Seconds of day are rounded to whole nanoseconds after the fractional-day conversion.
	super.setEpoch(new JulianDate(temp.getDay(), MathHelper.round(temp.getSecondsOfDay(), 9),
		temp.getStandard()));
}

/**
 * Creates a string representation of this set for line 0. If <b>Name</b> exceeds
 * 24 characters, this method will throw {@link PropertyInvalidException}. If <b>Name</b>
 * has fewer characters than 24, it will be padded on the right using spaces.
 * 
 * @return The string representation of this set for line 0.
 * 
 * @exception PropertyInvalidException Thrown when <b>Name</b> exceeds 24 characters. 
 */
@Nonnull
public final String toTleStringLine0()
{
	StringBuilder builder = new StringBuilder();
	toTleStringLine0(builder);
	return builder.toString();
}

/**
 * Creates a string representation of this set for line 1. This method may throw
 * {@link PropertyInvalidException} if any of the individual components of this object are
 * of invalid length.
 * 
 * @return The string representation of this set for line 1.
 * 
 * @exception PropertyInvalidException Thrown when any of the individual components in the
 * line 1 do not comply with the two line element standard.
 *  
 */
@Nonnull
public final String toTleStringLine1()
{
	StringBuilder builder = new StringBuilder();
	toTleStringLine1(builder);
	return builder.toString();
}

/**
 * Creates a string representation of this set for line 2. This method may throw
 * {@link PropertyInvalidException} if any of the individual components of this object are
 * of invalid length.
 * 
 * @return The string representation of this set for line 2.
 * 
 * @exception PropertyInvalidException Thrown when any of the individual components in the
 * line 2 do not comply with the two line element standard.
 * 
 */
@Nonnull
public final String toTleStringLine2()
{
	StringBuilder builder = new StringBuilder();
	toTleStringLine2(builder);
	return builder.toString();
}

/**
 * Creates the full TLE string: line 0 (only if a name is set), line 1 and line 2, each
 * followed by a line terminator.
 * 
 * @return The string representation of this set.
 * 
 * @exception PropertyInvalidException Thrown when any of the individual components do not
 * comply with the two line element standard.
 */
@Nonnull
public final String toTleString()
{
	StringBuilder builder = new StringBuilder();

	// A null or empty name omits line 0 and gives two lines; the default "UNKNOWN" name gives
	// three.
	if (!StringHelper.isNullOrEmpty(getName()))
	{
		toTleStringLine0(builder);
		StringHelper.appendLine(builder);
	}

	// Every line ends with a line terminator, the last one included.
	toTleStringLine1(builder);
	StringHelper.appendLine(builder);

	toTleStringLine2(builder);
	StringHelper.appendLine(builder);

	return builder.toString();
}

/**
 * Extracts ordered set of {@link TwoLineElementSet} elements by querying an online TLE
 * service.
 * 
 * @param satelliteCode The code of the satellite to query.
 * @param startDate The beginning date the user wants TLE data to include.
 * @param stopDate The ending date the user wants TLE data to include.
 * 
 * @return An ordered array of {@link TwoLineElementSet} objects.
 * 
 * @exception DataUnavailableException Thrown when the data cannot be downloaded
 * successfully.
 * @see #downloadTles(String, JulianDate, JulianDate, Proxy)
 */
@Nonnull
public static ArrayList<TwoLineElementSet> downloadTles(String satelliteCode,
	@Nonnull JulianDate startDate, @Nonnull JulianDate stopDate)
{
	return downloadTles(satelliteCode, startDate, stopDate, null);
}

/**
 * Extracts ordered set of {@link TwoLineElementSet} elements by querying an online TLE
 * service.
 * 
 * @param satelliteCode The code of the satellite to query.
 * @param startDate The beginning date the user wants TLE data to include.
 * @param stopDate The ending date the user wants TLE data to include.
 * @param webProxy The proxy, if any, to use when downloading the TLEs.
 * 
 * @return An ordered array of {@link TwoLineElementSet} objects.
 * 
 * @exception DataUnavailableException Thrown when the data cannot be downloaded
 * successfully.
 * @see #downloadTles(String, JulianDate, JulianDate)
 */
@Nonnull
public static ArrayList<TwoLineElementSet> downloadTles(String satelliteCode,
	@Nonnull JulianDate startDate, @Nonnull JulianDate stopDate, Proxy webProxy)
{
	String fullAddress = StringHelper
		.format(
			"http://tle-service.example/cgi-bin/TleRequest.pl?ScriptVersion=1.0&SSC=" +
			"{0}&Mode=ExtendedInterval&StartYYDDD={1}&StopYYDDD={2}",
			satelliteCode, toYYDDD(startDate), toYYDDD(stopDate));

	WebRequest request = WebRequest.create(fullAddress);
	if (webProxy != null)
	{
		request.setProxy(webProxy);
	}

	// Identify the client in the user agent.
	HttpWebRequest httpWebRequest = request instanceof HttpWebRequest ? (HttpWebRequest)request : null;
	if (httpWebRequest != null)
	{
		httpWebRequest.setUserAgent("STK Components 2021 r1");
	}

	// Perform the actual web request
	ArrayList<String> tleLines = new ArrayList<String>();
	// Only UncheckedIOException becomes DataUnavailableException. Reader, stream and response are
	// disposed in reverse order of opening on every path.
	try
	{
		WebResponse response = request.getResponse();
		try
		{
			InputStream dataStream = response.getResponseStream();
			try
			{
				// A missing body stream counts as a failed download; the response is still
				// disposed.
				if (dataStream == null)
				{
					throw new DataUnavailableException(Localization.getTleDataDownloadFailed());
				}

				// Open the stream using a StreamReader for easy access.
				BufferedReader reader = StreamReaderHelper.create(dataStream);
				try
				{
					String responseFromServer;
					while ((responseFromServer = TextReaderHelper.readLine(reader)) != null)
					{
						tleLines.add(responseFromServer);
					}
				}
				finally
				{
					DisposeHelper.dispose(reader);
				}
			}
			finally
			{
				DisposeHelper.dispose(dataStream);
			}
		}
		finally
		{
			DisposeHelper.dispose(response);
		}
	}
	catch (UncheckedIOException ex)
	{
		throw new DataUnavailableException(Localization.getTleDataDownloadFailed(), ex);
	}

	// In order for us to continue, we must have streamed in a multiple of two lines.
	// If not, then the server probably returned some garbage, so we throw an exception.
	if (tleLines.size() == 0 || tleLines.size() % 2 != 0)
	{
		throw new DataUnavailableException(Localization.getTleDataDownloadFailed());
	}

	// Each TLE spans two lines, which are joined and parsed together.
	ArrayList<TwoLineElementSet> outputTLEs = new ArrayList<TwoLineElementSet>(
		tleLines.size() % 2);

	// Each pair is joined with no separator, so a TLE reaches the constructor as one packed line;
	// two 69-character lines make 138 characters. Checksums are not verified, and a malformed pair
	// throws ArgumentException rather than DataUnavailableException.
	for (int i = 0; i < tleLines.size(); i += 2)
	{
		outputTLEs.add(new TwoLineElementSet(tleLines.get(i) + tleLines.get(i + 1)));
	}

	return outputTLEs;
}

/** Splits a raw YYDDD epoch into its four-digit year and day of year. */
private static void returnYearAndDaysOfYear(double epoch, @Nonnull int[] year, @Nonnull double[] days)
{
	// Two-digit years below 57 are 20xx and the rest 19xx. So 57001 is 1957 day 1, and 56365.5 is
	// 2056 day 365.5. The cast truncates toward zero.
	int year_ = (int)(epoch / 1000);

	year[0] = 1900 + year_;

	if (year_ < 57)
	{
		year[0] += 100;
	}

	days[0] = epoch - year_ * 1000.0;

	// A day part below 1 rolls back into the previous year. For example, 21000.5 becomes day 0.5
	// plus the day count of 2020.
	if (days[0] < 1)
	{
		year[0]--;
		days[0] += YearMonthDay.daysInYear(year[0]);
	}

	// Rounds away floating-point residue from the subtraction, to the same 8 decimals as the raw
	// epoch.
	days[0] = MathHelper.round(days[0], 8);
}

private static boolean isGoodRawEpoch(double epoch)
{
	int[] year = new int[1];
	double[] days = new double[1];
	returnYearAndDaysOfYear(epoch, year, days);
	return isGoodRawEpoch(year[0], days[0]);
}

/**
 * For a 365-day year, days must lie in [1, 366).
 */
private static boolean isGoodRawEpoch(int year, double days)
{
	if (days >= YearMonthDay.daysInYear(year) + 1)
	{
		return false;
	}
	if (days < 1)
	{
		return false;
	}
	return true;
}

private final void toTleStringLine0(@Nonnull StringBuilder value)
{
	String name = getName();
	// A null name is written as 24 spaces; a name over 24 characters throws.
	if (name == null)
	{
		name = "";
	}
	if (name.length() > 24)
	{
		throw new PropertyInvalidException("Name", Localization.getTleStringTooLong());
	}
	value.append(StringHelper.padRight(name, 24));
}

private final void toTleStringLine1(@Nonnull StringBuilder value)
{
	// Track where we started so we can compute the checksum.
	int startLength = value.length();

	value.append("1 ");
	if (getSatelliteNumber().length() > 5)
	{
		throw new PropertyInvalidException("SatelliteNumber", Localization.getTleStringTooLong());
	}
	// Numeric satellite numbers are zero-padded on the left ("123" becomes "00123"); others are
	// space-padded on the right.
	value.append(padSatelliteNumber(getSatelliteNumber()));
	if (getClassification().length() > 1)
	{
		throw new PropertyInvalidException("Classification", Localization.getTleStringTooLong());
	}
	value.append(StringHelper.padRight(getClassification(), 1));
	value.append(" ");
	if (getInternationalDesignator().length() > 8)
	{
		throw new PropertyInvalidException("InternationalDesignator",
			Localization.getTleStringTooLong());
	}
	value.append(StringHelper.padRight(getInternationalDesignator(), 8));
	value.append(' ');

	// The raw epoch should always be positive and less than 100000.00000000.
	// The following code does a minimal check for this. 
	if (getRawEpoch() < 0)
	{
		throw new PropertyInvalidException("RawEpoch", Localization.getTleValueCannotBeNegative());
	}
	// Values below 100000 format to 14 characters, so 21005.25 becomes "21005.25000000". Larger
	// values get a sixth integer digit and are rejected.
	String rawEpoch = StringHelper.format(CultureInfoHelper.getInvariantCulture(), "{0:00000.00000000}",
		getRawEpoch());
	if (rawEpoch.length() > 14)
	{
		throw new PropertyInvalidException("RawEpoch", Localization.getValueTooLargeForTle());
	}

	value.append(rawEpoch);
	value.append(' ');

	// The sections put a space or '-' in the sign column and drop the leading zero: 0.00012345
	// becomes " .00012345". A magnitude of 1 or more adds an integer digit and exceeds 10
	// characters.
	String meanMotionDot = StringHelper.format(CultureInfoHelper.getInvariantCulture(),
		"{0: .00000000;-.00000000; .00000000}", getMeanMotionDot());
	if (meanMotionDot.length() > 10)
	{
		throw new PropertyInvalidException("MeanMotionDot", Localization.getValueTooLargeForTle());
	}
	value.append(meanMotionDot);
	value.append(' ');
	value.append(getElementWithExponent(getMeanMotionDotDot(), "MeanMotionDotDot"));
	value.append(' ');
	value.append(getElementWithExponent(getBStar(), "BStar"));
	value.append(' ');

	//we will not be checking for a wide EphemerisType; valid values should be 0 to 9
	if (getEphemerisType() < 0)
	{
		throw new PropertyInvalidException("EphemerisType",
			Localization.getTleValueCannotBeNegative());
	}
	if (getEphemerisType() > 9)
	{
		throw new PropertyInvalidException("EphemerisType", Localization.getValueTooLargeForTle());
	}
	String ephemerisType = StringHelper.format(CultureInfoHelper.getInvariantCulture(), "{0:0}",
		getEphemerisType());
	value.append(StringHelper.substring(ephemerisType, 0, 1));

	value.append(' ');

	if (getElementNumber() < 0)
	{
		throw new PropertyInvalidException("ElementNumber", Localization.getTleValueCannotBeNegative());
	}
	if (getElementNumber() > 9999)
	{
		throw new PropertyInvalidException("ElementNumber", Localization.getValueTooLargeForTle());
	}

	// Right-aligned in four columns: 999 becomes " 999".
	String elementNumber = StringHelper.format(CultureInfoHelper.getInvariantCulture(),
		"{0,4:###0}", getElementNumber());
	value.append(StringHelper.substring(elementNumber, 0, 4));

	// Compute the checksum and add it to the tle string
	String lineString = StringHelper.substring(value.toString(), startLength);
	// The line is 68 characters at this point, so the checksum digit becomes column 69.
	value.append(StringHelper.substring(
		StringHelper.format(CultureInfoHelper.getInvariantCulture(), "{0:0}",
		getChecksum(lineString)), 0, 1));
}

private final void toTleStringLine2(@Nonnull StringBuilder value)
{
	// Track where we started so we can compute the checksum.
	int startLength = value.length();

	value.append("2 ");

	value.append(padSatelliteNumber(getSatelliteNumber()));
	value.append(' ');

	if (getInclination() < 0)
	{
		throw new PropertyInvalidException("Inclination", Localization.getTleValueCannotBeNegative());
	}
	// Width 8, right-aligned, four decimals: 51.6416 becomes " 51.6416". A value of 1000 or more
	// needs nine characters and is rejected.
	String inclination = StringHelper.format(CultureInfoHelper.getInvariantCulture(),
		"{0,8:##0.0000}", getInclination());
	if (inclination.length() > 8)
	{
		throw new PropertyInvalidException("Inclination", Localization.getValueTooLargeForTle());
	}
	value.append(inclination);
	value.append(' ');

	if (getRightAscensionOfAscendingNode() < 0)
	{
		throw new PropertyInvalidException("RightAscensionOfAscendingNode",
			Localization.getTleValueCannotBeNegative());
	}
	String rightAscensionOfAscendingNode = StringHelper.format(
		CultureInfoHelper.getInvariantCulture(), "{0,8:##0.0000}",
		getRightAscensionOfAscendingNode());
	if (rightAscensionOfAscendingNode.length() > 8)
	{
		throw new PropertyInvalidException("RightAscensionOfAscendingNode",
			Localization.getValueTooLargeForTle());
	}
	value.append(rightAscensionOfAscendingNode);
	value.append(' ');

	//The eccentricity is assumed to have a decimal point at the
	//beginning, which is stripped from the output string. The given
	//eccentricity must be positive.
	String eccentricity = DoubleHelper.toString(getEccentricity(), ".0000000",
		CultureInfoHelper.getInvariantCulture());

	// The value is formatted before the sign check. 0.0006703 gives ".0006703", whose leading
	// point is dropped below. An eccentricity of 1 or more gains an integer digit and fails the
	// length check.
	if (getEccentricity() < 0)
	{
		throw new PropertyInvalidException("Eccentricity",
			Localization.getTleValueCannotBeNegative());
	}
	if (eccentricity.length() > 8)
	{
		throw new PropertyInvalidException("Eccentricity", Localization.getValueTooLargeForTle());
	}
	value.append(StringHelper.substring(eccentricity, 1, 7));
	value.append(' ');

	if (getArgumentOfPerigee() < 0)
	{
		throw new PropertyInvalidException("ArgumentOfPerigee",
			Localization.getTleValueCannotBeNegative());
	}
	String argumentOfPerigee = StringHelper.format(CultureInfoHelper.getInvariantCulture(),
		"{0,8:##0.0000}", getArgumentOfPerigee());
	if (argumentOfPerigee.length() > 8)
	{
		throw new PropertyInvalidException("ArgumentOfPerigee", Localization.getValueTooLargeForTle());
	}
	value.append(argumentOfPerigee);
	value.append(' ');

	if (getMeanAnomaly() < 0)
	{
		throw new PropertyInvalidException("MeanAnomaly", Localization.getTleValueCannotBeNegative());
	}
	String meanAnomaly = StringHelper.format(CultureInfoHelper.getInvariantCulture(),
		"{0,8:##0.0000}", getMeanAnomaly());
	if (meanAnomaly.length() > 8)
	{
		throw new PropertyInvalidException("MeanAnomaly", Localization.getValueTooLargeForTle());
	}
	value.append(meanAnomaly);
	value.append(' ');

	if (getMeanMotion() < 0)
	{
		throw new PropertyInvalidException("MeanMotion", Localization.getTleValueCannotBeNegative());
	}
	// 15.54225995 becomes "15.54225995" and fills all 11 columns. A value of 100 or more needs 12
	// and is rejected.
	String meanMotion = StringHelper.format(CultureInfoHelper.getInvariantCulture(),
		"{0,11:#0.00000000}", getMeanMotion());
	if (meanMotion.length() > 11)
	{
		throw new PropertyInvalidException("MeanMotion", Localization.getValueTooLargeForTle());
	}
	value.append(meanMotion);

	if (getRevolutionNumber() < 0)
	{
		throw new PropertyInvalidException("RevolutionNumber",
			Localization.getTleValueCannotBeNegative());
	}
	if (getRevolutionNumber() > 99999)
	{
		throw new PropertyInvalidException("RevolutionNumber", Localization.getValueTooLargeForTle());
	}
	// Right-aligned in five columns, which brings the line to 68 characters before the checksum.
	StringHelper.appendFormat(value, CultureInfoHelper.getInvariantCulture(), "{0,5:####0}",
		getRevolutionNumber());

	// Compute the checksum and add it to the tle string.
	String lineString = StringHelper.substring(value.toString(), startLength);
	value.append(StringHelper.substring(
		StringHelper.format(CultureInfoHelper.getInvariantCulture(), "{0:0}",
		getChecksum(lineString)), 0, 1));
}

@Nonnull
private static String padSatelliteNumber(@Nonnull String satelliteNumber)
{
	// Only whether the text parses as an int matters; the parsed value is discarded.
	int dummy = 0;
	int[] code = new int[] { dummy };
	boolean isNumber = IntHelper.tryParse(satelliteNumber, code);
	if (isNumber)
	{
		return StringHelper.padLeft(satelliteNumber, 5, '0');
	}

	return StringHelper.padRight(satelliteNumber, 5);
}

/**
 * Gets the name of the satellite in the TLE. If this {@link TwoLineElementSet} was built
 * from a two line element string with more than two lines, the name will be populated from
 * the first line of the input TLE. If the name cannot be found in the two line element
 * string, the name will be <code>null</code> or empty.
 */
public final String getName()
{
	return m_name;
}

/**
 * Sets the name of the satellite in the TLE element set.
 */
public final void setName(String value)
{
	m_name = value;
}

/**
 * Gets the first derivative of the mean motion with respect to time, divided by two.
 */
public final double getMeanMotionDot()
{
	return m_meanMotionDot;
}

/**
 * Sets the first derivative of the mean motion with respect to time, divided by two.
 */
public final void setMeanMotionDot(double value)
{
	m_meanMotionDot = value;
}

/**
 * Gets the second derivate of the mean motion with respect to time, divided by six.
 */
public final double getMeanMotionDotDot()
{
	return m_meanMotionDotDot;
}

/**
 * Sets the second derivate of the mean motion with respect to time, divided by six.
 */
public final void setMeanMotionDotDot(double value)
{
	m_meanMotionDotDot = value;
}

/**
 * Gets the normally five-digit revolution number count.
 */
public final int getRevolutionNumber()
{
	return m_revolutionNumber;
}

/**
 * Sets the normally five-digit revolution number count.
 */
public final void setRevolutionNumber(int value)
{
	m_revolutionNumber = value;
}

/**
 * Gets the five-digit NORAD (North American Aerospace Defense Command) catalog number of
 * the satellite.
 *
 * <p>When written to a TLE, numeric satellite numbers are padded on the left with zeros
 * to five digits; other values are padded on the right with spaces.</p>
 */
public final String getSatelliteNumber()
{
	return m_satelliteNumber;
}

/**
 * Sets the five-digit NORAD (North American Aerospace Defense Command) catalog number for
 * the satellite.
 */
public final void setSatelliteNumber(String value)
{
	m_satelliteNumber = value;
}

/**
 * Gets the ephemeris type of the satellite (valid values are 0 to 9).
 */
public final int getEphemerisType()
{
	return m_ephemerisType;
}

/**
 * Sets the ephemeris type of the satellite (valid values are 0 to 9).
 */
public final void setEphemerisType(int value)
{
	m_ephemerisType = value;
}

/**
 * Gets the single-character satellite classification. This string may be returned empty.
 */
public final String getClassification()
{
	return m_classification;
}

/**
 * Sets the classification for this element set.
 */
public final void setClassification(String value)
{
	m_classification = value;
}

/**
 * Gets the international designator for the satellite, made of the last two digits of the
 * launch year, the launch number of the year and the piece of the launch. It has at most
 * eight characters.
 */
public final String getInternationalDesignator()
{
	return m_internationalDesignator;
}

/**
 * Sets the international designator for the satellite.
 */
public final void setInternationalDesignator(String value)
{
	m_internationalDesignator = value;
}

/**
 * Gets the checksum line 1.
 */
public final int getChecksumLine1()
{
	return m_checksumLine1;
}

/**
 * Sets the checksum line 1.
 */
public final void setChecksumLine1(int value)
{
	m_checksumLine1 = value;
}

/**
 * Gets the checksum line 2.
 */
public final int getChecksumLine2()
{
	return m_checksumLine2;
}

/**
 * Sets the checksum line 2.
 */
public final void setChecksumLine2(int value)
{
	m_checksumLine2 = value;
}

/**
 * Gets the element number.
 */
public final int getElementNumber()
{
	return m_elementNumber;
}

/**
 * Sets the element number.
 */
public final void setElementNumber(int value)
{
	m_elementNumber = value;
}

@Nonnull
private static String getElementWithExponent(double meanMotionDot, String parameterName)
{
	// The positive, negative and zero sections each give one sign column, a point and five digits.
	// For example, 1.2345e-4 formats as " .12345e-3", which is 10 characters.
	String formatString = " .00000e+0;-.00000e+0; .00000e+0";

	String formatted;
	if (meanMotionDot == 0)
	{
		// Zero is written directly, so its field is always " 00000-0".
		formatted = " .00000e-0";
	}
	else
	{
		formatted = DoubleHelper.toString(meanMotionDot, formatString,
			CultureInfoHelper.getInvariantCulture());
	}

	// An exponent with two digits does not fit the TLE field, so the value is written
	// with exponent 9 and leading zeros shifted into the mantissa.
	if (formatted.length() > 10)
	{
		// Below 1e-14 the shift would need five or more leading zeros and leave no mantissa digit.
		// 1e-14 formats with exponent -13, shifts by 4 and is written as " 00001-9".
		if (Math.abs(meanMotionDot) < 1e-14 || meanMotionDot >= 99999E+4)
		{
			throw new PropertyInvalidException(parameterName, Localization.getValueTooLargeForTle());
		}

		// The exponent digits start at index 9 of a string like " .12345e-10", so power is 10
		// there; its sign at index 8 is written back unchanged. With goodPower 1, one zero is
		// prefixed and four mantissa digits are kept, giving " 01234-9", that is 0.01234e-9. The
		// dropped digit is cut off, not rounded.
		int power = ConvertHelper.toInt32(StringHelper.substring(formatted, 9));
		int goodPower = power - 9;

		StringBuilder leadingzeros = new StringBuilder();
		for (int i = 0; i < goodPower; i++)
		{
			leadingzeros.append('0');
		}

		// Appends 5 - goodPower digits from just after the point, so the shifted mantissa stays
		// five characters long.
		StringHelper.append(leadingzeros, formatted, 2, 5 - goodPower);

		String valueAsTleString = StringHelper.format(CultureInfoHelper.getInvariantCulture(),
			"{0}{1}{2}{3}", StringHelper.substring(formatted, 0, 1), leadingzeros,
			StringHelper.substring(formatted, 8, 1), 9);

		return valueAsTleString;
	}
	else
	{
		// The point at index 1 and the 'e' at index 7 are dropped, so " .12345e-3" becomes the
		// 8-character field " 12345-3".
		String value = StringHelper.format(CultureInfoHelper.getInvariantCulture(), "{0}{1}{2}{3}",
			StringHelper.substring(formatted, 0, 1),
			StringHelper.substring(formatted, 2, 5),
			StringHelper.substring(formatted, 8, 1),
			StringHelper.substring(formatted, 9, 1));

		return value;
	}
}

/**
 * Calculates the checksum of the first 68 characters of a TLE line.
 * @param line The TLE line.
 * @return The checksum digit.
 */
private static int getChecksum(String line)
{
	// Digits add their value, '-' adds 1 and everything else adds 0; the sum is taken mod 10.
	// "1-2" contributes 1 + 1 + 2 = 4. Exactly 68 characters are read, so a shorter line throws
	// StringIndexOutOfBoundsException.
	int checksum = 0;

	for (int i = 0; i < 68; i++)
	{
		switch (line.charAt(i))
		{
			case '-':
				checksum++;
				break;

			case ' ':
			case '.':
			case '+':
				break;

			default:
				if (Character.isDigit(line.charAt(i)))
				{
					checksum += line.charAt(i) - '0';
				}
				break;
		}
	}

	return checksum % 10;
}

/**
 * Validates checksum of a single TLE line.
 * 
 * @param line A single TLE line to verify. Only lines of 69 characters, whose last
 * character is the checksum, can be valid.
 * @return <code>true</code> if the line is valid; otherwise, <code>false</code>.
 */
public static boolean verifyChecksum(String line)
{
	if (line != null && line.length() == 69)
	{
		// A non-digit in column 69 gives a value outside 0–9 and never matches.
		int expectedChecksum = line.charAt(68) - '0';
		int actualChecksum = getChecksum(line);
		return actualChecksum == expectedChecksum;
	}
	return false;
}

private static double parseStringAsDouble(@Nonnull String value, int index, int length,
	@Nonnull char[] whiteSpace, int line)
{
	return parseSubstringAsDouble(StringHelper.substring(value, index, length), whiteSpace, index,
		length, line, value);
}

private static double parseSubstringAsDouble(@Nonnull String value, @Nonnull char[] whiteSpace,
	int index, int length, int line, String oldValue)
{
	double result = 0;
	double[] outResult = new double[] { result };
	// Only the given whitespace characters are trimmed, from both ends. The invariant culture
	// makes '.' the decimal point.
	boolean success = DoubleHelper.tryParse(StringHelper.trim(value, whiteSpace),
		NumberStyles.FLOAT, CultureInfoHelper.getInvariantCulture(), outResult);
	result = outResult[0];

	if (!success)
	{
		// Columns are reported one-based, with the whole line given for context.
		throw new ArgumentException(Localization.tleInvalidCharacter(index + 1, index + length,
			line, oldValue));
	}

	return result;
}

private static int parseStringAsInteger(@Nonnull String value, int index, int length,
	@Nonnull char[] whiteSpace, int line)
{
	return parseSubstringAsInteger(StringHelper.substring(value, index, length), whiteSpace, index,
		length, line, value);
}

private static int parseSubstringAsInteger(@Nonnull String value, @Nonnull char[] whiteSpace,
	int index, int length, int line, String oldValue)
{
	int result = 0;
	int[] outResult = new int[] { result };
	// Only leading whitespace is removed before the integer is parsed.
	boolean success = IntHelper.tryParse(StringHelper.trimStart(value, whiteSpace),
		NumberStyles.ALLOW_LEADING_SIGN, CultureInfoHelper.getInvariantCulture(), outResult);
	result = outResult[0];

	if (!success)
	{
		throw new ArgumentException(Localization.tleInvalidCharacter(index + 1, index + length,
			line, oldValue));
	}

	return result;
}

private static boolean isWhiteSpace(@Nonnull char[] whiteSpaceCharacters, char value)
{
	return ArrayHelper.indexOf(whiteSpaceCharacters, value) >= 0;
}

private static void assertWhiteSpace(String value, int index, int length,
	@Nonnull char[] whiteSpaceCharacters, int line)
{
	// Every character in the range must be one of whiteSpaceCharacters.
	for (int i = index; i < index + length; i++)
	{
		if (!isWhiteSpace(whiteSpaceCharacters, value.charAt(i)))
		{
			throw new ArgumentException(Localization.tleInvalidCharacter(index + 1,
				index + length, line, value));
		}
	}
}

@Nonnull
private static String convertWhiteSpaceToZeros(String value, int index, int length,
	@Nonnull char[] whiteSpaceCharacters)
{
	// Returns exactly length characters with blanks replaced by '0', for fields where a blank
	// stands for a zero digit.
	StringBuilder builder = StringHelper.createStringBuilder(length);
	for (int i = index; i < index + length; i++)
	{
		char c = value.charAt(i);
		if (isWhiteSpace(whiteSpaceCharacters, c))
		{
			c = '0';
		}
		builder.append(c);
	}

	return builder.toString();
}

/** Space separator characters treated as white space by default. */
@Nonnull
private static char[] s_spaceSeparatorCharacters =
{
	' ', '\u00A0', '\u1680', '\u180e', '\u2000', '\u2001', '\u2002', '\u2003', '\u2004', '\u2005',
	'\u2006', '\u2007', '\u2008', '\u2009', '\u200a', '\u202f', '\u205f', '\u3000'
};

// Raw Epoch value as it appears in string line 1 of the TLE file.
private double m_rawEpoch;

// The name of the satellite.
private String m_name;

// Defines the value of the derivative of the mean motion with respect to
// time, divided by 2.
private double m_meanMotionDot;

// Defines the value of the 2nd derivative of the mean motion with respect to
// time, divided by 6.
private double m_meanMotionDotDot;

// The revolution number indicates the number of the revolution at epoch.
private int m_revolutionNumber;

// The satellite number string is the NORAD (North American Aerospace
// Defense Command) catalog number of the satellite.
private String m_satelliteNumber;

// The ephemeris type, a single digit.
private int m_ephemerisType;

// A single character classification.
// U unclassified
// C classified
private String m_classification;

// The Launch year, last 2 digits of launch.
// The Launch number of the year, first three digits of launch.
// The Launch piece, can be from two to three letters.
private String m_internationalDesignator;

// The checksum for line 1.
private int m_checksumLine1;

// The checksum for line 2.
private int m_checksumLine2;

// The element set number.
private int m_elementNumber;
}
