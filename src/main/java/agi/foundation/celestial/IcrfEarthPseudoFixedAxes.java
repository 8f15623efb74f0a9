package agi.foundation.celestial;

import agi.foundation.EvaluatorGroup;
import agi.foundation.Motion2;
import agi.foundation.celestial.icrfdata.IAU2000A_LuniSolarNutation;
import agi.foundation.celestial.icrfdata.IAU2000A_PlanetaryNutation;
import agi.foundation.celestial.icrfdata.IAU2006_S;
import agi.foundation.celestial.icrfdata.IcrfFundArgValues;
import agi.foundation.celestial.icrfdata.IcrfFundArgs;
import agi.foundation.celestial.icrfdata.IcrfFundArgsLuniSolar;
import agi.foundation.celestial.icrfdata.IcrfPlanetaryData;
import agi.foundation.celestial.icrfdata.IcrfPsiEps;
import agi.foundation.celestial.icrfdata.TrigCoeff;
import agi.foundation.compatibility.annotations.Internal;
import agi.foundation.coordinates.AxisIndicator;
import agi.foundation.coordinates.Cartesian;
import agi.foundation.coordinates.ElementaryRotation;
import agi.foundation.coordinates.Matrix3By3;
import agi.foundation.coordinates.Rectangular;
import agi.foundation.coordinates.UnitQuaternion;
import agi.foundation.geometry.Axes;
import agi.foundation.geometry.AxesEvaluator;
import agi.foundation.infrastructure.CopyContext;
import agi.foundation.infrastructure.DefinitionalObject;
import agi.foundation.infrastructure.DependencyEnumerator;
import agi.foundation.infrastructure.HashCode;
import agi.foundation.time.JulianDate;
import agi.foundation.time.TimeConstants;
import agi.foundation.time.TimeIntervalCollection;
import agi.foundation.time.TimeIntervalCollection1;
import agi.foundation.time.TimeStandard;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * An axes that rotates with respect to the ICRF frame and is nearly aligned with the orientation
 * of the Earth's surface as defined by the Celestial Intermediate Pole (CIP) of the 2000 and 2006
 * IAU Precession-Nutation models.
 */
@Deprecated
@Internal
public final class IcrfEarthPseudoFixedAxes extends Axes
{
	/**
	 * Initializes a new instance of the {@link IcrfEarthPseudoFixedAxes} type.
	 *
	 * @param earth The Earth whose axes is defined.
	 */
	public IcrfEarthPseudoFixedAxes(EarthCentralBody earth)
	{
		m_earth = earth;
	}

	private IcrfEarthPseudoFixedAxes(@Nonnull IcrfEarthPseudoFixedAxes axes, @Nonnull CopyContext context)
	{
		super(axes, context);
		// The Earth reference is mapped through the copy context, so a deep copy points at the
		// copied Earth.
		m_earth = context.<EarthCentralBody>updateReference(axes.m_earth);
	}

	/**
	 * Produces a copy of this instance.
	 *
	 * @param context The context to use to perform the copy.
	 * @return A copy of this instance.
	 */
	@Override
	public Object clone(CopyContext context)
	{
		return new IcrfEarthPseudoFixedAxes(this, context);
	}

	/**
	 * Determines whether the parameters of the specified definition object affects the outcome of this definition object.
	 * This method is called by {@link #isEquivalentTo} to determine whether two definition objects of the same type are equivalent.
	 * Overridden implementations of this method are guaranteed that the object parameter is of the same type as the current instance.
	 *
	 * @param other The definition object of the same type to compare with the current instance.
	 * @return True if the current instance is definitionally equivalent to the other instance specified; otherwise, false.
	 */
	protected boolean checkForSameDefinition(Axes other)
	{
		IcrfEarthPseudoFixedAxes axes = other instanceof IcrfEarthPseudoFixedAxes ? (IcrfEarthPseudoFixedAxes)other : null;
		// Equivalence compares only the orientation parameters of the two Earths, not the Earth
		// objects themselves.
		return axes != null && areSameDefinition(axes.m_earth.getOrientationParameters(), m_earth.getOrientationParameters());
	}

	/**
	* Computes an unordered hash code based on the definition of the current instance.
	* This method is called by {@link #getDefinitionHashCode} because the definition hash code is not cached by default.
	* Overridden implementations of this method should return the same hash code as other instances where {@link #isEquivalentTo} returns true.
	*
	* @return An unordered hash code based on the definition of the current instance.
	*/
	@Override
	protected int computeCurrentDefinitionHashCode()
	{
		// The fixed seed keeps this type's hash apart from other axes that share the same Earth.
		return HashCode.combine(415710237, super.computeCurrentDefinitionHashCode(),
			DefinitionalObject.getDefinitionHashCode(m_earth.getOrientationParameters()));
	}

	/**
	 * Enumerates the set of direct dependencies of this instance.
	 * A direct dependency is one that is owned by this instance, not owned by one of this instance's dependencies.
	 * Implementations should enumerate each direct dependency by calling {@link DependencyEnumerator#enumerate}.
	 * Implementations should call the base class method before enumerating their own dependencies.
	 *
	 * @param enumerator The enumerator with which this dependency graph of this instance should be enumerated.
	 */
	@Override
	public void enumerateDependencies(DependencyEnumerator enumerator)
	{
		super.enumerateDependencies(enumerator);

		enumerator.enumerate(m_earth);
	}

	/**
	 * Gets the evaluator for this instance.
	 *
	 * @param group The evaluator group to which the instance created by this method belongs.
	 * @return An evaluator for this instance.
	 */
	public AxesEvaluator getEvaluator(EvaluatorGroup group)
	{
		// The evaluator group builds evaluators through this callback, passing in the Earth's
		// orientation parameters.
		return group.createEvaluator(new EvaluatorGroup.Callback1<AxesEvaluator, EarthOrientationParameters>(IcrfEarthPseudoFixedAxes.class,
			"createEvaluator", new Class[] { EvaluatorGroup.class, EarthOrientationParameters.class })
		{
			@Override
			public AxesEvaluator invoke(EvaluatorGroup evaluatorGroup, EarthOrientationParameters orientationParameters)
			{
				return IcrfEarthPseudoFixedAxes.createEvaluator(evaluatorGroup, orientationParameters);
			}
		}, m_earth.getOrientationParameters());
	}

	@Nonnull
	private static AxesEvaluator createEvaluator(@Nonnull EvaluatorGroup group, @Nullable EarthOrientationParameters earthOrientationParameters)
	{
		return new Evaluator(group, earthOrientationParameters);
	}

	private static final class Evaluator extends AxesEvaluator
	{
		private static final double ArcSecsPerCycle = 1296000.0; // = 360.0 * 60.0 * 60.0;

		public Evaluator(@Nonnull EvaluatorGroup group, @Nullable EarthOrientationParameters orientationParameters)
		{
			super(group);

			// A null parameter set is replaced by a default one, so m_eop is never null.
			m_eop = orientationParameters != null ? orientationParameters : new EarthOrientationParameters();
			// The defined-in axes are read from the central bodies facet in the current context
			// when the evaluator is built.
			m_definedIn = CentralBodiesFacet.getFromContext().getSolarSystemBarycenter().getInertialFrame().getAxes();
		}

		private Evaluator(@Nonnull Evaluator from, @Nonnull CopyContext copyContext)
		{
			super(from, copyContext);
			m_definedIn = copyContext.<Axes>updateReference(from.m_definedIn);
			m_eop = copyContext.<EarthOrientationParameters>updateReference(from.m_eop);
		}

		/**
		 * None of this evaluator's fields is an evaluator, so there is nothing to update.
		 */
		@Override
		public void updateEvaluatorReferences(CopyContext copyContext)
		{

		}

		@Override
		public Object clone(CopyContext copyContext)
		{
			return new Evaluator(this, copyContext);
		}

		@Override
		protected void dispose(boolean disposing)
		{

		}

		/**
		 * Results are returned unchanged and isAvailable always returns true, because times
		 * outside the interpolated table fall back to the full series.
		 */
		@Override
		public TimeIntervalCollection getAvailabilityIntervals(TimeIntervalCollection result)
		{
			return result;
		}

		@Override
		public boolean isAvailable(@Nonnull JulianDate time)
		{
			return true;
		}

		@Override
		public boolean getIsTimeVarying()
		{
			return true;
		}

		@Override
		public boolean getIsThreadSafe()
		{
			return true;
		}

		@Override
		public TimeIntervalCollection1<Axes> getDefinedInIntervals()
		{
			return createConstantDefinedIn(m_definedIn);
		}

		@Nonnull
		@Override
		public UnitQuaternion evaluate(@Nonnull JulianDate time)
		{
			// Compute the Earth Rotation Angle theta as of the specified time.
			// Theta describes the Earth's spin with respect to the CIO that
			// is being realized by the IAU 2000 and 2006 Precession-Nutation
			// models.
			ElementaryRotation thetaRotation = new ElementaryRotation(AxisIndicator.THIRD, -computeEarthRotationAngle(time));

			// Compute the IAU2000 and IAU2006 CIP (X, Y) offsets wrt
			// the ICRF frame and the CIO s parameter for rotating
			// between the two systems.
			double[] xys = computeXysInRadians(time);
			double x = xys[0];
			double y = xys[1];
			double s = xys[2];
			// Apply the dX and dY celestial pole corrections to the CIP obtained
			// from the Earth Precession-Nutation model.
			Rectangular poleOffset = m_eop.computeCelestialPoleOffset(time).multiply(4.84813681109536e-06);
			x = x + poleOffset.getX();
			y = y + poleOffset.getY();

			// Compute and concatenate the ICRF to pseudo-fixed
			// matrix, [icrf2pf] (axes transformation).
			Matrix3By3 bpn = computeXysRotation(x, y, s);
			// The BPN matrix multiplies the Earth rotation on its left, so theta is the inner
			// rotation. Swapping the operands gives a different matrix.
			Matrix3By3 icrf2pf = bpn.multiply(thetaRotation);
			// The matrix maps ICRF to pseudo-fixed; its conjugate quaternion is the reverse
			// rotation, and that is what is returned.
			return (new UnitQuaternion(icrf2pf)).conjugate();
		}

		@Nonnull
		@Override
		public Motion2<UnitQuaternion, Cartesian> evaluate(@Nonnull JulianDate time, int derivativesToCompute)
		{
			UnitQuaternion q = evaluate(time);
			// A zero or negative count returns an empty derivative array.
			if (derivativesToCompute > 0)
			{
				// All requested derivatives are reported as zero.
				Cartesian[] derivatives = new Cartesian[derivativesToCompute];
				for (int i = 0; i < derivativesToCompute; ++i)
				{
					derivatives[i] = new Cartesian();
				}

				return new Motion2<UnitQuaternion, Cartesian>(q, derivatives);
			}
			Cartesian[] emptyArray = new Cartesian[0];
			return new Motion2<UnitQuaternion, Cartesian>(q, emptyArray);
		}

		@Nonnull
		private static double[] computeXysInRadians(@Nonnull JulianDate current)
		{
			double[] result;
			// The static field is read once so that the bounds check and the interpolation use the
			// same instance.
			IcrfXYSDataInterpolated interpolated = s_interpolated;
			// Both checks are strict, so a time exactly at the reference epoch or the last date
			// uses the full series instead of the interpolated table.
			if (JulianDate.lessThan(interpolated.getReferenceEpoch(), current) &&
				JulianDate.lessThan(current, interpolated.getLastDate()))
			{
				result = interpolated.interpolateXYS(current);
			}
			else
			{
				result = computeXys(current);
			}
			return result;
		}

		/*
		 * Computes the Earth Rotation Angle, in radians, from the UT1 time elapsed since J2000.
		 */
		private static double computeEarthRotationAngle(@Nonnull JulianDate current)
		{
			// Fraction of a cycle per day by which the Earth's rotation exceeds one cycle.
			double earthRotationRate = 0.00273781191135448;

			// Compute the number of UT1 days that have passed since the J2000 epoch.
			JulianDate currentUt1 = current.toTimeStandard(TimeStandard.getUniversalTime1());
			// Whole UT1 days since J2000 are kept apart from the day fraction. A whole day is a
			// whole turn plus earthRotationRate of a turn, so the integer part drops out of the
			// modulo and the sum stays small, which keeps precision.
			int numberOfDays = currentUt1.getDay() - TimeConstants.J2000.getDay();
			double timeOfDay = currentUt1.getSecondsOfDay() / 86400.0;

			// Compute the Earth Rotation Angle theta as of the specified time.
			// Theta describes the Earth's spin with respect to the CIO that
			// is being realized by the 2000 IAU Precession-Nutation model.
			double earthRotationAngle = (0.7790572732640 + timeOfDay + earthRotationRate * (numberOfDays + timeOfDay)) % 1.0;
			earthRotationAngle = earthRotationAngle * (2 * Math.PI);

			return earthRotationAngle;
		}

		/*
		 * Builds the rotation matrix from the CIP coordinates X and Y and the CIO locator s.
		 */
		@Nonnull
		private static Matrix3By3 computeXysRotation(double x, double y, double s)
		{
			// a is 1/(1 + Z) with Z = sqrt(1 - X² - Y²). X² + Y² must not exceed 1 or this is NaN.
			// With X = Y = 0, a = 0.5 and the matrix is the identity.
			double a = 1.0 / (1.0 + Math.sqrt(1.0 - x * x - y * y));
			Matrix3By3 result = new Matrix3By3(
				1.0 - a * x * x, -a * x * y, x,
				-a * x * y, 1.0 - a * y * y, y,
				-x, -y, 1.0 - a * (x * x + y * y));
			// The s rotation about the third axis is applied after the pole matrix; the order of
			// the product matters.
			return result.multiply(new ElementaryRotation(AxisIndicator.THIRD, s));
		}

		/*
		 * Computes the CIP coordinates X and Y and the CIO locator s from the nutation series.
		 */
		private static double[] computeXys(@Nonnull JulianDate date)
		{
			double tt_cent = IcrfEarthFixedAxes.computeTTT(date);
			double dX = 0.0;
			double dY = 0.0;
			// Single-element arrays act as output parameters for computePsiEps.
			double[] psiTemp = {0.0};
			double[] epsTemp = {0.0};
			computePsiEps(tt_cent, psiTemp, epsTemp);
			double dEps = epsTemp[0];
			double dPsi = psiTemp[0];

			return computeXysFromPsiEps(tt_cent, dPsi, dEps);
		}

		/**
		 * Builds X, Y and s from the IAU 2006 precession angles and the given nutation in
		 * longitude and obliquity.
		 */
		private static double[] computeXysFromPsiEps(double ttCent, double dPsi, double dEps)
		{
			double dX2006 = 0.0;
			double dY2006 = 0.0;
			double S_corr2 = 0.0;
			double S_corr = 0.0;

			double[] gammaTemp = {0.0};
			double[] phiTemp = {0.0};
			double[] psiTemp = {0.0};
			double[] epsTemp2006 = {0.0};
			precessionIau2006(ttCent, gammaTemp, phiTemp, psiTemp, epsTemp2006);
			double epsTemp = epsTemp2006[0];
			double psiTemp2006 = psiTemp[0];
			double phiTemp2006 = phiTemp[0];

			double gamma = gammaTemp[0];
			// Nutation is added to the precession angles here: Δε to the obliquity and Δψ to psi.
			// Gamma and phi stay pure precession.
			double epsA = epsTemp + dEps;
			double phi = phiTemp2006;
			double psi = psiTemp2006 + dPsi;

			Matrix3By3 rot = computeFukushimaWilliamsMatrix(gamma, phi, psi, epsA);

			// X and Y of the pole are the first two elements of the third row of the
			// Fukushima-Williams matrix.
			dX2006 = rot.get(2, 0);
			dY2006 = rot.get(2, 1);

			S_corr2 = icrf2006SCompute(ttCent, IersTechnicalNote32.fundamentalArguments(ttCent, false), S_corr);
			// The series gives s + XY/2, so half of X times Y is taken off to leave the CIO
			// locator s.
			S_corr2 = S_corr2 - 0.5 * dX2006 * dY2006;

			double[] result = new double[3];
			// The result is always ordered {X, Y, s}, in radians; evaluate reads it in that order.
			result[0] = dX2006;
			result[1] = dY2006;
			result[2] = S_corr2;
			return result;
		}

		private static double icrf2006SCompute(double ttCent, IcrfFundArgValues fundArgs, double S_corr)
		{
			double polyVal = 0.0;
			double sumVal = 0.0;
			double[] sumTable = icrf2006SComputeSumTable(fundArgs);
			double[] polyTable = IAU2006_S.PolyTable;

			int polyCount = polyTable.length;
			// This is Horner evaluation from the highest index down; polyTable[i] is the
			// coefficient of ttCent^i.
			for (int i = polyCount - 1; i > -1; --i)
			{
				polyVal = polyVal * ttCent + polyTable[i];
			}

			// S_corr is always passed as zero here, so this adds nothing to the polynomial.
			polyVal = polyVal + S_corr;
			int jCount = IAU2006_S.JTable.length;

			// The same Horner scheme is applied again, with sumTable[j] as the coefficient of
			// ttCent^j.
			for (int i = jCount - 1; i > -1; --i)
			{
				sumVal = sumVal * ttCent + sumTable[i];
			}

			return polyVal + sumVal;
		}

		/**
		 * Returns one trigonometric sum for each power of ttCent in the s series.
		 */
		@Nonnull
		private static double[] icrf2006SComputeSumTable(IcrfFundArgValues fundArgs)
		{
			double argVal = 0.0;
			double sumVal = 0.0;
			int triCount = 0;
			int[] jTable = IAU2006_S.JTable;
			IcrfFundArgs[] argTable = IAU2006_S.FundArgs;
			TrigCoeff[] sTrigCoeffs = IAU2006_S.Coeff;
			int jCount = jTable.length;
			double[] sumTable = new double[jCount];

			for (int j = 0; j < jCount; j++)
			{
				sumVal = 0.0;
				// jTable[j] is the number of terms in the block multiplied by ttCent^j, and
				// triCount is the index where that block starts. With JTable {3, 2}, j = 0 sums k
				// = 2..0 and j = 1 sums k = 4..3, so FundArgs and Coeff must hold at least the sum
				// of JTable entries.
				int currentMaxTriPlusOne = triCount - 1 + jTable[j];
				for (int k = currentMaxTriPlusOne; k > triCount - 1; k--)
				{
					argVal = 0.0;
					IcrfFundArgs currArg = argTable[k];
					// Zero multipliers are skipped; the sum is the same as adding every term.
					if (currArg.LuniSolar.l != 0) argVal += currArg.LuniSolar.l * fundArgs.l;
					if (currArg.LuniSolar.lp != 0) argVal += currArg.LuniSolar.lp * fundArgs.lp;
					if (currArg.LuniSolar.F != 0) argVal += currArg.LuniSolar.F * fundArgs.F;
					if (currArg.LuniSolar.D != 0) argVal += currArg.LuniSolar.D * fundArgs.D;
					if (currArg.LuniSolar.Om != 0) argVal += currArg.LuniSolar.Om * fundArgs.Om;
					if (currArg.Planetary.L_Me != 0) argVal += currArg.Planetary.L_Me * fundArgs.L_Me;
					if (currArg.Planetary.L_Ve != 0) argVal += currArg.Planetary.L_Ve * fundArgs.L_Ve;
					if (currArg.Planetary.L_E != 0) argVal += currArg.Planetary.L_E * fundArgs.L_E;
					if (currArg.Planetary.L_Ma != 0) argVal += currArg.Planetary.L_Ma * fundArgs.L_Ma;
					if (currArg.Planetary.L_J != 0) argVal += currArg.Planetary.L_J * fundArgs.L_J;
					if (currArg.Planetary.L_Sa != 0) argVal += currArg.Planetary.L_Sa * fundArgs.L_Sa;
					if (currArg.Planetary.L_U != 0) argVal += currArg.Planetary.L_U * fundArgs.L_U;
					if (currArg.Planetary.L_Ne != 0) argVal += currArg.Planetary.L_Ne * fundArgs.L_Ne;
					if (currArg.Planetary.p_A != 0) argVal += currArg.Planetary.p_A * fundArgs.p_A;
					TrigCoeff currSTrigCoeff = sTrigCoeffs[k];
					sumVal += currSTrigCoeff.Sine * Math.sin(argVal) +
						currSTrigCoeff.Cosine * Math.cos(argVal);
				}
				sumTable[j] = sumVal;
				triCount += jTable[j];
			}
			return sumTable;
		}

		@Nonnull
		private static Matrix3By3 computeFukushimaWilliamsMatrix(double gamma, double phi, double psi, double epsA)
		{
			// The product is R1(-epsA)·R3(-psi)·R1(phi)·R3(gamma). Each step multiplies on a
			// different side, so reordering these lines changes the result.
			Matrix3By3 rotOut = new Matrix3By3(new ElementaryRotation(AxisIndicator.FIRST, phi));
			rotOut = rotOut.multiply(new Matrix3By3(new ElementaryRotation(AxisIndicator.THIRD, gamma)));
			rotOut = (new Matrix3By3(new ElementaryRotation(AxisIndicator.THIRD, -psi))).multiply(rotOut);
			rotOut = (new Matrix3By3(new ElementaryRotation(AxisIndicator.FIRST, -epsA))).multiply(rotOut);
			return rotOut;
		}

		private static void precessionIau2006(double ttCent, @Nonnull double[] gamma, @Nonnull double[] phi, @Nonnull double[] psi, @Nonnull double[] epsA)
		{
			// Each precession angle is a fifth-degree polynomial in ttCent, in arcseconds, written
			// in nested form and then converted to radians.
			gamma[0] = (-0.052928) + (10.556378 + (0.4932044 + (-0.00031238 + (-2.788e-6 + 2.6e-8 * ttCent) * ttCent)
				* ttCent) * ttCent) * ttCent;
			gamma[0] = gamma[0] * 4.84813681109536e-06;

			phi[0] = 84381.412819 + (-46.811016 + (0.0511268 + (0.00053289 + (-0.44e-6 + -1.76e-8 * ttCent)
				* ttCent) * ttCent) * ttCent) * ttCent;
			phi[0] = phi[0] * 4.84813681109536e-06;

			psi[0] = -0.041775 + (5038.481484 + (1.5584175 + (-0.00018522 + (-2.6452e-5 + -0.0148e-6 * ttCent)
				* ttCent) * ttCent) * ttCent) * ttCent;
			psi[0] = psi[0] * 4.84813681109536e-06;

			epsA[0] = 84381.406 + (-46.836769 + (-0.0001831 + (0.0020034 + (-5.76e-7 + -4.34e-8 * ttCent)
				* ttCent) * ttCent) * ttCent) * ttCent;
			epsA[0] = epsA[0] * 4.84813681109536e-06;
		}

		private static void computePsiEps(double tt_cent, @Nonnull double[] dPsiDest, @Nonnull double[] dEpsDest)
		{
			mhb2000PsiEpsSeries(tt_cent, dPsiDest, dEpsDest);

			// Apply the time-dependent scale factors to the nutation in
			// longitude and obliquity.
			double dynamical = -2.7774e-6 * tt_cent;

			// Longitude is scaled by 1 + 0.4697e-6 - 2.7774e-6·t and obliquity by 1 - 2.7774e-6·t.
			// At t = 1 the longitude factor is 1 - 2.3077e-6.
			dPsiDest[0] = dPsiDest[0] * (1.0 + (0.4697e-6 + dynamical));
			dEpsDest[0] = dEpsDest[0] * (1.0 + dynamical);
		}

		private static void mhb2000PsiEpsSeries(double tt_cent, @Nonnull double[] dPsi, @Nonnull double[] dEps)
		{
			IcrfFundArgValues lsFundArgs = mhb2000LsFundamentalArguments(tt_cent);
			IcrfFundArgValues plFundArgs = mhb2000PlFundamentalArguments(tt_cent);
			dEps[0] = 0.0;
			dPsi[0] = dEps[0];

			double dPsiPlanetary = 0.0;
			double dEpsPlanetary = 0.0;
			double[] dPsiLuniSolarTemp = {0.0};
			double[] dEpsLuniSolarTemp = {0.0};

			// makeDynamical is false, so the OutPhaseDot rate terms are multiplied by zero; only
			// the InPhaseDot rates apply.
			computeIau2000ALuniSolarNutationData(tt_cent, false, lsFundArgs, dPsiLuniSolarTemp, dEpsLuniSolarTemp);
			double dEpsLuniSolar = dEpsLuniSolarTemp[0];
			double dPsiLuniSolar = dPsiLuniSolarTemp[0];

			double[] dPsiPlanetaryTemp = {0.0};
			double[] dEpsPlanetaryTemp = {0.0};
			computeIau2000APlanetaryNutationData(plFundArgs, dPsiPlanetaryTemp, dEpsPlanetaryTemp);
			dPsiPlanetary = dPsiPlanetaryTemp[0];
			dEpsPlanetary = dEpsPlanetaryTemp[0];
			dPsi[0] = dPsiLuniSolar + dPsiPlanetary;
			dEps[0] = dEpsLuniSolar + dEpsPlanetary;
		}

		/*
		 * Sums the luni-solar nutation series in longitude and obliquity.
		 */
		private static void computeIau2000ALuniSolarNutationData(double tt_cent, boolean makeDynamical, IcrfFundArgValues fundArgs, @Nonnull double[] dPsi, @Nonnull double[] dEps)
		{
			double dynamical = 0.0;
			if (makeDynamical)
			{
				dynamical = 1.0;
			}

			double dPsiTemp = 0.0;
			double dEpsTemp = 0.0;
			dEps[0] = dEpsTemp;
			dPsi[0] = dEps[0];
			IcrfFundArgsLuniSolar[] luniSolarArgTable = IAU2000A_LuniSolarNutation.FundArgs;
			IcrfPsiEps[] luniSolarPsiEpsCoeffs = IAU2000A_LuniSolarNutation.PsiEps;
			int count = luniSolarArgTable.length;
			for (int i = 0; i < count; i++)
			{
				IcrfFundArgsLuniSolar currArg = luniSolarArgTable[i];
				double argVal = 0.0;
				if (currArg.l != 0) argVal += currArg.l * fundArgs.l;
				if (currArg.lp != 0) argVal += currArg.lp * fundArgs.lp;
				if (currArg.F != 0) argVal += currArg.F * fundArgs.F;
				if (currArg.D != 0) argVal += currArg.D * fundArgs.D;
				if (currArg.Om != 0) argVal += currArg.Om * fundArgs.Om;
				// Reducing the argument keeps it small before sin and cos. The remainder may be
				// negative, which sin and cos accept.
				argVal = argVal % (2 * Math.PI);
				double sinArgVal = Math.sin(argVal);
				double cosArgVal = Math.cos(argVal);

				IcrfPsiEps currArgPsiEps = luniSolarPsiEpsCoeffs[i];
				dPsi[0] += (currArgPsiEps.Psi.InPhase + currArgPsiEps.Psi.InPhaseDot * tt_cent) * sinArgVal +
					(currArgPsiEps.Psi.OutPhase + dynamical * currArgPsiEps.Psi.OutPhaseDot * tt_cent) * cosArgVal;
				dEps[0] += (currArgPsiEps.Eps.InPhase + currArgPsiEps.Eps.InPhaseDot * tt_cent) * cosArgVal +
					(currArgPsiEps.Eps.OutPhase + dynamical * currArgPsiEps.Eps.OutPhaseDot * tt_cent) * sinArgVal;
			}
		}

		/*
		 * Sums the planetary nutation series in longitude and obliquity.
		 */
		private static void computeIau2000APlanetaryNutationData(IcrfFundArgValues fundArgs, @Nonnull double[] dPsi, @Nonnull double[] dEps)
		{
			double dPsiTemp = 0.0;
			double dEpsTemp = 0.0;
			dEps[0] = dEpsTemp;
			dPsi[0] = dEps[0];
			IcrfFundArgs[] fundArgsTable = IAU2000A_PlanetaryNutation.FundArgs;
			IcrfPlanetaryData[] icrfPlanetaryData = IAU2000A_PlanetaryNutation.PlanetaryData;
			int count = fundArgsTable.length;
			for (int i = 0; i < count; i++)
			{
				IcrfFundArgs currArg = fundArgsTable[i];
				double argVal = 0.0;
				if (currArg.LuniSolar.l != 0) argVal += currArg.LuniSolar.l * fundArgs.l;
				if (currArg.LuniSolar.lp != 0) argVal += currArg.LuniSolar.lp * fundArgs.lp;
				if (currArg.LuniSolar.F != 0) argVal += currArg.LuniSolar.F * fundArgs.F;
				if (currArg.LuniSolar.D != 0) argVal += currArg.LuniSolar.D * fundArgs.D;
				if (currArg.LuniSolar.Om != 0) argVal += currArg.LuniSolar.Om * fundArgs.Om;
				if (currArg.Planetary.L_Me != 0) argVal += currArg.Planetary.L_Me * fundArgs.L_Me;
				if (currArg.Planetary.L_Ve != 0) argVal += currArg.Planetary.L_Ve * fundArgs.L_Ve;
				if (currArg.Planetary.L_E != 0) argVal += currArg.Planetary.L_E * fundArgs.L_E;
				if (currArg.Planetary.L_Ma != 0) argVal += currArg.Planetary.L_Ma * fundArgs.L_Ma;
				if (currArg.Planetary.L_J != 0) argVal += currArg.Planetary.L_J * fundArgs.L_J;
				if (currArg.Planetary.L_Sa != 0) argVal += currArg.Planetary.L_Sa * fundArgs.L_Sa;
				if (currArg.Planetary.L_U != 0) argVal += currArg.Planetary.L_U * fundArgs.L_U;
				if (currArg.Planetary.L_Ne != 0) argVal += currArg.Planetary.L_Ne * fundArgs.L_Ne;
				if (currArg.Planetary.p_A != 0) argVal += currArg.Planetary.p_A * fundArgs.p_A;
				argVal = argVal % (2 * Math.PI);
				double sinArgVal = Math.sin(argVal);
				double cosArgVal = Math.cos(argVal);

				IcrfPlanetaryData currArgPlanetaryData = icrfPlanetaryData[i];
				dPsi[0] += currArgPlanetaryData.LongitudeInPhase * sinArgVal +
					currArgPlanetaryData.LongitudeOutPhase * cosArgVal;
				dEps[0] += currArgPlanetaryData.ObliquityInPhase * sinArgVal +
					currArgPlanetaryData.ObliquityOutPhase * cosArgVal;
			}
		}

		/*
		 * Computes the luni-solar fundamental arguments, in radians.
		 */
		@Nonnull
		private static IcrfFundArgValues mhb2000LsFundamentalArguments(double tt_cent)
		{
			IcrfFundArgValues fundArgs = new IcrfFundArgValues();

			// l
			fundArgs.l = (((( -0.00024470 * tt_cent + 0.051635) * tt_cent + 31.8792) * tt_cent + 1717915923.2178) * tt_cent +
				485868.249036) % ArcSecsPerCycle;

			// lp
			fundArgs.lp = ((((-0.00001149 * tt_cent + 0.000136) * tt_cent - 0.5532) * tt_cent + 129596581.0481) * tt_cent +
				1287104.79305) % ArcSecsPerCycle;

			// F
			fundArgs.F = ((((0.00000417 * tt_cent - 0.001037) * tt_cent - 12.7512) * tt_cent + 1739527262.8478) * tt_cent +
				335779.526232) % ArcSecsPerCycle;

			// D
			fundArgs.D = ((((-0.00003169 * tt_cent + 0.006593) * tt_cent - 6.3706) * tt_cent + 1602961601.209) * tt_cent +
				1072260.70369) % ArcSecsPerCycle;

			// Om
			fundArgs.Om = ((((-0.00005939 * tt_cent + 0.007702) * tt_cent + 7.4722) * tt_cent - 6962890.5431) * tt_cent +
				450160.398036) % ArcSecsPerCycle;

			// Change to radians
			fundArgs.l = fundArgs.l * 4.84813681109536e-06;
			fundArgs.lp = fundArgs.lp * 4.84813681109536e-06;
			fundArgs.F = fundArgs.F * 4.84813681109536e-06;
			fundArgs.D = fundArgs.D * 4.84813681109536e-06;
			fundArgs.Om = fundArgs.Om * 4.84813681109536e-06;
			return fundArgs;
		}

		/*
		 * Computes the fundamental arguments used by the planetary nutation series, in radians.
		 */
		@Nonnull
		private static IcrfFundArgValues mhb2000PlFundamentalArguments(double tt_cent)
		{
			IcrfFundArgValues fundArgs = new IcrfFundArgValues();
			// Moon mean anomaly
			fundArgs.l = 2.35555598 + 8328.6914269554 * tt_cent;
			fundArgs.l = fundArgs.l % (2 * Math.PI);

			// Sun
			fundArgs.lp = 6.24006013 + 628.301955 * tt_cent;
			fundArgs.lp = fundArgs.lp % (2 * Math.PI);

			// Moon latitude
			fundArgs.F = 1.627905234 + 8433.466158131 * tt_cent;
			fundArgs.F = fundArgs.F % (2 * Math.PI);

			// Moon elongation
			fundArgs.D = 5.198466741 + 7771.3771468121 * tt_cent;
			fundArgs.D = fundArgs.D % (2 * Math.PI);

			// Ascending node of the Moon
			fundArgs.Om = 2.18243920 - 33.757045 * tt_cent;
			fundArgs.Om = fundArgs.Om % (2 * Math.PI);

			// Mercury
			fundArgs.L_Me = 4.402608842 + 2608.7903141574 * tt_cent;
			fundArgs.L_Me = fundArgs.L_Me % (2 * Math.PI);

			// Venus
			fundArgs.L_Ve = 3.176146697 + 1021.3285546211 * tt_cent;
			fundArgs.L_Ve = fundArgs.L_Ve % (2 * Math.PI);

			// Earth
			fundArgs.L_E = 1.753470314 + 628.3075849991 * tt_cent;
			fundArgs.L_E = fundArgs.L_E % (2 * Math.PI);

			// Mars
			fundArgs.L_Ma = 6.203480913 + 334.06124267 * tt_cent;
			fundArgs.L_Ma = fundArgs.L_Ma % (2 * Math.PI);

			// Jupiter
			fundArgs.L_J = 0.599546497 + 52.9690962641 * tt_cent;
			fundArgs.L_J = fundArgs.L_J % (2 * Math.PI);

			// Saturn
			fundArgs.L_Sa = 0.874016757 + 21.329910496 * tt_cent;
			fundArgs.L_Sa = fundArgs.L_Sa % (2 * Math.PI);

			// Uranus
			fundArgs.L_U = 5.481293872 + 7.4781598567 * tt_cent;
			fundArgs.L_U = fundArgs.L_U % (2 * Math.PI);

			// Neptune
			fundArgs.L_Ne = 5.321159 + 3.8127774 * tt_cent;
			fundArgs.L_Ne = fundArgs.L_Ne % (2 * Math.PI);

			// General accumulated precession in longitude
			fundArgs.p_A = 0.0243817500 + 5.38691e-6 * tt_cent;
			// p_A becomes 0.02438175·t + 5.38691e-6·t², so it is zero at t = 0. Unlike the other
			// arguments it is not reduced modulo 2π; at t = 1 it is about 0.0243871 rad.
			fundArgs.p_A = fundArgs.p_A * tt_cent;

			return fundArgs;
		}

		/**
		 * A single interpolator is shared by every evaluator in the process.
		 */
		@Nonnull
		private static IcrfXYSDataInterpolated s_interpolated = new IcrfXYSDataInterpolated();
		@Nonnull
		private Axes m_definedIn;
		@Nonnull
		private EarthOrientationParameters m_eop;
	}

	private EarthCentralBody m_earth;
}
