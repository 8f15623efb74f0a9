package agi.foundation.celestial.icrfdata;

import agi.foundation.compatibility.annotations.Internal;
import agi.foundation.internal.EmbeddedData;

import javax.annotation.Nonnull;

/**
 * Coefficients used in computing the value of s.
 */
@Deprecated
@Internal
public final class IAU2006_S
{
	private static final double MicroArcSecondsToRadians = 4.84813681109536e-12;

	private IAU2006_S()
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
	public static final String Updated = "2010 Aug 24 20:00:00 UTC";

	/** Polynomial coefficients for computing the value of s (in radians). */
	@Deprecated
	@Nonnull
	@Internal
	public static final double[] PolyTable = { 4.557248602429638e-10, 1.8464856265578344e-08, -5.947694239851788e-10,
		-3.5184921422348384e-07, 1.3565086797444816e-10, 7.572789698930952e-11 };

	/** Number of terms in each group of the series. */
	@Deprecated
	@Nonnull
	@Internal
	public static final int[] JTable = { 33, 3, 25, 4, 1 };

	/** Longitude dependent sin/cos coefficients for computing the value of s with the PolyTable. */
	@Deprecated
	@Nonnull
	@Internal
	public static final TrigCoeff[] Coeff = readTrigCoeff();

	@Nonnull
	private static TrigCoeff[] readTrigCoeff()
	{
		// 132 is 66 records of a sine and a cosine value each, given in microarcseconds and
		// converted by TrigCoeff.
		double[] data = EmbeddedData.decompressDoubleArray(IAU2006_S.class, "IAU2006_S_TrigCoeff.gz", 132);
		// 66 is also the sum of JTable (33 + 3 + 25 + 4 + 1) and the length of FundArgs, so these
		// three must stay in step.
		TrigCoeff[] coeff = new TrigCoeff[66];
		for (int index = 0; index < coeff.length; index++)
		{
			int dataIndex = index * 2;
			coeff[index] = new TrigCoeff(data[dataIndex + 0], data[dataIndex + 1]);
		}

		return coeff;
	}

	/** Fundamental arguments. */
	@Deprecated
	@Nonnull
	@Internal
	public static final IcrfFundArgs[] FundArgs = readFundArgs();

	@Nonnull
	private static IcrfFundArgs[] readFundArgs()
	{
		// 924 is 66 records of 14 integers, the same layout as the planetary nutation arguments.
		int[] data = EmbeddedData.decompressIntegerArray(IAU2006_S.class, "IAU2006_S_FundArgs.gz", 924);
		IcrfFundArgs[] fundArgs = new IcrfFundArgs[66];
		for (int index = 0; index < fundArgs.length; index++)
		{
			int dataIndex = index * 14;
			fundArgs[index] = new IcrfFundArgs(data[dataIndex + 0], data[dataIndex + 1], data[dataIndex + 2], data[dataIndex + 3], data[dataIndex + 4],
				data[dataIndex + 5], data[dataIndex + 6], data[dataIndex + 7], data[dataIndex + 8], data[dataIndex + 9],
				data[dataIndex + 10], data[dataIndex + 11], data[dataIndex + 12], data[dataIndex + 13]);
		}

		return fundArgs;
	}
}
