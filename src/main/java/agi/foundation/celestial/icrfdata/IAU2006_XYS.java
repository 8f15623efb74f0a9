package agi.foundation.celestial.icrfdata;

import agi.foundation.compatibility.annotations.Internal;
import agi.foundation.internal.EmbeddedData;

import javax.annotation.Nonnull;

/**
 * Coefficients for computing NPB transformations with the IAU 2006/2000A model.
 */
@Deprecated
@Internal
public final class IAU2006_XYS
{
	private IAU2006_XYS()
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
	public static final String Updated = "2008 Dec 02 20:00:00 UTC";

	/** Interpolation order of the XYS table. */
	@Deprecated
	@Internal
	public static final int InterpolationOrder = 9;

	/** Initial epoch of the XYS table (JED). */
	@Deprecated
	@Internal
	public static final double ReferenceEpochJed = 2442396.5;

	/** Time step of the XYS table (days). */
	@Deprecated
	@Internal
	public static final double StepSizeDays = 1.0;

	/** Number of points in the XYS table. */
	@Deprecated
	@Internal
	public static final int NumberOfPoints = 27426;

	/** Algorithm used to generate the XYS table. */
	@Deprecated
	@Internal
	public static final String XysAlgorithm = "SOFA_DEL_PSI_EPS";

	/** X, Y, and S values. */
	@Deprecated
	@Nonnull
	@Internal
	public static final double[] XysTable = readXysTable();

	/**
	 * The table starts at ReferenceEpochJed with one point per StepSizeDays, so its last point
	 * falls at JED 2469821.5 (2442396.5 + 27425).
	 */
	@Nonnull
	private static double[] readXysTable()
	{
		// 82278 is NumberOfPoints times three, one X, Y and S value per point. The array is
		// returned as read, without regrouping.
		return EmbeddedData.decompressDoubleArray(IAU2006_XYS.class, "IAU2006_XYS_XysTable.gz", 82278);
	}
}
