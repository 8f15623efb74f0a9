/*
 * Builds the planetary nutation tables from two embedded, compressed resources when the class
 * initializes, producing two arrays of 687 entries each. The integer table holds fourteen values
 * per entry, which become IcrfFundArgs, splitting into five lunisolar and nine planetary
 * multipliers. The double table holds six values per entry, which become IcrfPlanetaryData; that
 * constructor discards the first and last value. Row counts and record widths are fixed here and
 * must agree with the resource sizes.
 */
package agi.foundation.celestial.icrfdata;

import agi.foundation.compatibility.annotations.Internal;
import agi.foundation.internal.EmbeddedData;

import javax.annotation.Nonnull;

/**
 * IAU 2000A Planetary nutation terms.
 */
@Deprecated
@Internal
public final class IAU2000A_PlanetaryNutation
{
	private IAU2000A_PlanetaryNutation()
	{
		// Do not instantiate
	}

	/** Version of file. */
	@Deprecated
	@Internal
	public static final String Version = "1.0";

	/** Date file was updated. */
	@Deprecated
	@Internal
	public static final String Updated = "2008 Feb 15 12:00:00 UTC";

	/** Planetary fundamental arguments. */
	@Deprecated
	@Nonnull
	@Internal
	public static final IcrfFundArgs[] FundArgs = readFundArgs();

	@Nonnull
	private static IcrfFundArgs[] readFundArgs()
	{
		// 9618 is 687 × 14, so the loop's last read is data[9617].
		int[] data = EmbeddedData.decompressIntegerArray(IAU2000A_PlanetaryNutation.class, "IAU2000A_PlanetaryNutation_FundArgs.gz", 9618);
		IcrfFundArgs[] fundArgs = new IcrfFundArgs[687];
		for (int index = 0; index < fundArgs.length; index++)
		{
			// Fourteen integers per entry, so entry 1 reads data[14] through data[27].
			int dataIndex = index * 14;
			// The first five values form the lunisolar part and the remaining nine form the
			// planetary part.
			fundArgs[index] = new IcrfFundArgs(data[dataIndex + 0], data[dataIndex + 1], data[dataIndex + 2], data[dataIndex + 3], data[dataIndex + 4],
				data[dataIndex + 5], data[dataIndex + 6], data[dataIndex + 7], data[dataIndex + 8], data[dataIndex + 9],
				data[dataIndex + 10], data[dataIndex + 11], data[dataIndex + 12], data[dataIndex + 13]);
		}

		return fundArgs;
	}

	/** Planetary terms. */
	@Deprecated
	@Nonnull
	@Internal
	public static final IcrfPlanetaryData[] PlanetaryData = readPlanetaryData();

	@Nonnull
	private static IcrfPlanetaryData[] readPlanetaryData()
	{
		// 4122 is 687 × 6, so the last read is data[4121].
		double[] data = EmbeddedData.decompressDoubleArray(IAU2000A_PlanetaryNutation.class, "IAU2000A_PlanetaryNutation_PlanetaryData.gz", 4122);
		IcrfPlanetaryData[] planetaryData = new IcrfPlanetaryData[687];
		for (int index = 0; index < planetaryData.length; index++)
		{
			// Six doubles per entry, so entry 2 reads data[12] through data[17].
			int dataIndex = index * 6;
			// Only the middle four values of each group are kept, converted from milliarcseconds
			// to radians.
			planetaryData[index] = new IcrfPlanetaryData(data[dataIndex + 0], data[dataIndex + 1], data[dataIndex + 2],
				data[dataIndex + 3], data[dataIndex + 4], data[dataIndex + 5]);
		}

		return planetaryData;
	}
}
