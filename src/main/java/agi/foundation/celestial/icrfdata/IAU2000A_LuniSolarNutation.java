/*
 * Loads two embedded, compressed tables when the class initializes and unpacks them into two
 * read-only arrays of 678 entries each. One table holds integers, five per entry, which become
 * IcrfFundArgsLuniSolar values. The other holds doubles, nine per entry, which become IcrfPsiEps
 * values. Both arrays are built in static field initializers, so every row is ready before any
 * other member of the class is used.
 */
package agi.foundation.celestial.icrfdata;

import agi.foundation.compatibility.annotations.Internal;
import agi.foundation.internal.EmbeddedData;

import javax.annotation.Nonnull;

/**
 * IAU 2000A Lunisolar nutation terms.
 */
@Deprecated
@Internal
public final class IAU2000A_LuniSolarNutation
{
	private IAU2000A_LuniSolarNutation()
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

	/** LuniSolar fundamental arguments. */
	@Deprecated
	@Nonnull
	@Internal
	public static final IcrfFundArgsLuniSolar[] FundArgs = readFundArgs();

	@Nonnull
	private static IcrfFundArgsLuniSolar[] readFundArgs()
	{
		// 3390 is 678 × 5, the exact number of integers the loop reads; the last read is
		// data[3389].
		int[] data = EmbeddedData.decompressIntegerArray(IAU2000A_LuniSolarNutation.class, "IAU2000A_LuniSolarNutation_FundArgs.gz", 3390);
		IcrfFundArgsLuniSolar[] fundArgs = new IcrfFundArgsLuniSolar[678];
		for (int index = 0; index < fundArgs.length; index++)
		{
			// Five integers per entry, so entry 2 reads data[10] through data[14].
			int dataIndex = index * 5;
			// The group's order must match the constructor's order: l, lp, F, D, Om.
			fundArgs[index] = new IcrfFundArgsLuniSolar(data[dataIndex + 0], data[dataIndex + 1], data[dataIndex + 2], data[dataIndex + 3], data[dataIndex + 4]);
		}

		return fundArgs;
	}

	/** Lunisolar Psi and Eps terms. */
	@Deprecated
	@Nonnull
	@Internal
	public static final IcrfPsiEps[] PsiEps = readPsiEps();

	@Nonnull
	private static IcrfPsiEps[] readPsiEps()
	{
		// 6102 is 678 × 9, so the last read is data[6101].
		double[] data = EmbeddedData.decompressDoubleArray(IAU2000A_LuniSolarNutation.class, "IAU2000A_LuniSolarNutation_PsiEps.gz", 6102);
		IcrfPsiEps[] psiEps = new IcrfPsiEps[678];
		for (int index = 0; index < psiEps.length; index++)
		{
			// Nine doubles per entry, so entry 3 reads data[27] through data[35].
			int dataIndex = index * 9;
			// The first value of each group goes to a parameter that IcrfPsiEps ignores. The other
			// eight alternate between Psi and Eps pairs, as the constructor's parameter order
			// expects.
			psiEps[index] = new IcrfPsiEps(data[dataIndex + 0], data[dataIndex + 1], data[dataIndex + 2], data[dataIndex + 3],
				data[dataIndex + 4], data[dataIndex + 5], data[dataIndex + 6], data[dataIndex + 7], data[dataIndex + 8]);
		}

		return psiEps;
	}
}
