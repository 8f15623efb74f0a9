/*
 * Computes a seasonally varying tropospheric refraction angle and range correction for a line of
 * sight near a central body. The model class holds validated settings (refraction ceiling,
 * atmosphere and minimum altitudes, knee bend factor, extrapolation flag and a yearly refractivity
 * polynomial). getEvaluator validates them and asks the evaluator group to build a nested
 * Evaluator, which copies every setting at creation. At each time the Evaluator turns the date
 * into a year fraction, evaluates the polynomial to get a surface refractivity, and then applies
 * closed-form and iterative elevation formulas, with a table lookup at low elevations.
 */
package agi.foundation.celestial;

import agi.foundation.EvaluatorGroup;
import agi.foundation.Localization;
import agi.foundation.PropertyInvalidException;
import agi.foundation.Trig;
import agi.foundation.compatibility.ArrayHelper;
import agi.foundation.coordinates.Cartesian;
import agi.foundation.coordinates.Cartographic;
import agi.foundation.geometry.AxesEvaluator;
import agi.foundation.geometry.GeometryTransformer;
import agi.foundation.geometry.PointEvaluator;
import agi.foundation.geometry.VectorDisplacement;
import agi.foundation.geometry.VectorEvaluator;
import agi.foundation.geometry.shapes.Ellipsoid;
import agi.foundation.infrastructure.CopyContext;
import agi.foundation.infrastructure.DefinitionalObject;
import agi.foundation.infrastructure.HashCode;
import agi.foundation.stk.StkEphemerisFile;
import agi.foundation.stk.UnitConverter;
import agi.foundation.time.GregorianDate;
import agi.foundation.time.JulianDate;
import agi.foundation.time.YearMonthDay;

import javax.annotation.Nonnull;

public class SpaceControlFacilityAtmosphericRefractionModel extends AtmosphericRefractionModel
{
    public SpaceControlFacilityAtmosphericRefractionModel()
    {
    }

    public SpaceControlFacilityAtmosphericRefractionModel(CentralBody centralBody)
    {
        super(centralBody);
    }

    /**
     * Copy constructor used by clone; the scalar settings are copied by value, while the
     * coefficient array goes through copyContext.updateReference so the copy context decides
     * whether the array is shared or replaced.
     */
    protected SpaceControlFacilityAtmosphericRefractionModel(@Nonnull SpaceControlFacilityAtmosphericRefractionModel source, @Nonnull CopyContext copyContext)
    {
        super(source, copyContext);

        m_kneeBendFactor = source.m_kneeBendFactor;
        m_refractionCeiling = source.m_refractionCeiling;
        m_atmosphereAltitude = source.m_atmosphereAltitude;
        m_minimumAltitude = source.m_minimumAltitude;
        m_extrapolateBelowMinimumAltitude = source.m_extrapolateBelowMinimumAltitude;
        m_surfaceRefractivityPolynomialCoefficients = copyContext.updateReference(source.m_surfaceRefractivityPolynomialCoefficients);
    }

    public Object clone(CopyContext copyContext)
    {
        return new SpaceControlFacilityAtmosphericRefractionModel(this, copyContext);
    }

    /**
     * Two models match only if every scalar setting matches, the coefficient arrays match element
     * by element, and the class-specific overload below also agrees;
     * computeCurrentDefinitionHashCode hashes the same members so equal definitions give equal
     * hashes.
     */
    @Override
    protected final boolean checkForSameDefinition(AtmosphericRefractionModel baseOther)
    {
        SpaceControlFacilityAtmosphericRefractionModel other = baseOther instanceof SpaceControlFacilityAtmosphericRefractionModel ? (SpaceControlFacilityAtmosphericRefractionModel)baseOther : null;
        return other != null && (areSameDefinition(m_kneeBendFactor, other.m_kneeBendFactor))
                && (areSameDefinition(m_refractionCeiling, other.m_refractionCeiling))
                && (areSameDefinition(m_atmosphereAltitude, other.m_atmosphereAltitude))
                && (areSameDefinition(m_minimumAltitude, other.m_minimumAltitude))
                && (areSameDefinition(m_extrapolateBelowMinimumAltitude, other.m_extrapolateBelowMinimumAltitude))
                && (DefinitionalObject.collectionItemsAreSameDefinition(ArrayHelper.arrayAsList(m_surfaceRefractivityPolynomialCoefficients), ArrayHelper.arrayAsList(other.m_surfaceRefractivityPolynomialCoefficients)))
                && (checkForSameDefinition(other));
    }

    /**
     * Returns true only when other's runtime class is exactly this class, so an instance of a
     * subclass never matches unless that subclass overrides this overload with its own checks.
     */
    protected boolean checkForSameDefinition(SpaceControlFacilityAtmosphericRefractionModel other)
    {
        return other != null && other.getClass() == SpaceControlFacilityAtmosphericRefractionModel.class;
    }

    /**
     * The seed constant and base hash are combined with each setting and the coefficient list,
     * mirroring the members compared in checkForSameDefinition; a change to one method needs the
     * same change in the other.
     */
    @Override
    protected int computeCurrentDefinitionHashCode()
    {
        return HashCode.combine(785738697,
                super.computeCurrentDefinitionHashCode(),
                getDefinitionHashCode(m_kneeBendFactor),
                getDefinitionHashCode(m_refractionCeiling),
                getDefinitionHashCode(m_atmosphereAltitude),
                getDefinitionHashCode(m_minimumAltitude),
                getDefinitionHashCode(m_extrapolateBelowMinimumAltitude),
                DefinitionalObject.getCollectionHashCode(ArrayHelper.arrayAsList(m_surfaceRefractivityPolynomialCoefficients)));
    }

    public final double getKneeBendFactor()
    {
        return m_kneeBendFactor;
    }

    /**
     * Each setter calls throwIfFrozen first, so settings can only change while the object is not
     * frozen; the values are checked for range only later, in getEvaluator.
     */
    public final void setKneeBendFactor(double value)
    {
        throwIfFrozen();
        m_kneeBendFactor = value;
    }

    public final double getRefractionCeiling()
    {
        return m_refractionCeiling;
    }

    public final void setRefractionCeiling(double value)
    {
        throwIfFrozen();
        m_refractionCeiling = value;
    }

    public final double getAtmosphereAltitude()
    {
        return m_atmosphereAltitude;
    }

    public final void setAtmosphereAltitude(double value)
    {
        throwIfFrozen();
        m_atmosphereAltitude = value;
    }

    public final double getMinimumAltitude()
    {
        return m_minimumAltitude;
    }

    public final void setMinimumAltitude(double value)
    {
        throwIfFrozen();
        m_minimumAltitude = value;
    }

    public final boolean getExtrapolateBelowMinimumAltitude()
    {
        return m_extrapolateBelowMinimumAltitude;
    }

    public final void setExtrapolateBelowMinimumAltitude(boolean value)
    {
        throwIfFrozen();
        m_extrapolateBelowMinimumAltitude = value;
    }

    /**
     * Returns the stored array itself rather than a copy.
     */
    public final double[] getSurfaceRefractivityPolynomialCoefficients()
    {
        return m_surfaceRefractivityPolynomialCoefficients;
    }

    public final void setSurfaceRefractivityPolynomialCoefficients(double[] value)
    {
        throwIfFrozen();
        m_surfaceRefractivityPolynomialCoefficients = value;
    }

    /**
     * Checks the base properties and this model's settings before any evaluator exists, so bad
     * values surface here instead of at evaluation time.
     */
    @Override
    public VectorEvaluator getEvaluator(@Nonnull final EvaluatorGroup evaluatorGroup, @Nonnull VectorDisplacement vectorToBeRefracted)
    {
        validateProperties(evaluatorGroup, vectorToBeRefracted);

        // These checks protect later arithmetic: atmosphereAltitude is used as a divisor, and an
        // empty coefficient array would make computeSurfaceRefractivityIndex read index -1.
        PropertyInvalidException.validateGreaterThanZero(m_refractionCeiling, "RefractionCeiling");
        if (m_atmosphereAltitude < 1.0)
        {
            throw new PropertyInvalidException("AtmosphereAltitude", Localization.getAtmosphereAltitudeGreaterThanEqualToOne());
        }
        PropertyInvalidException.validateZeroToOne(m_kneeBendFactor, "KneeBendFactor", "The knee bend factor must be in the range 0 to 1.");
        PropertyInvalidException.validateGreaterThanZero(m_minimumAltitude, "MinimumAltitude");
        PropertyInvalidException.validateNotEmpty(ArrayHelper.arrayAsList(m_surfaceRefractivityPolynomialCoefficients), "SurfaceRefractivityPolynomialCoefficients");
        // Construction is handed to the evaluator group through a callback that calls
        // createEvaluator with the group and the vector passed here.
        return (VectorEvaluator)evaluatorGroup.createEvaluator(new EvaluatorGroup.Callback1<VectorEvaluator, VectorDisplacement>(this, "createEvaluator", new Class[] { EvaluatorGroup.class, VectorDisplacement.class })
        {
            @Override
            public VectorEvaluator invoke(EvaluatorGroup arg1, VectorDisplacement arg2)
            {
                return SpaceControlFacilityAtmosphericRefractionModel.this.createEvaluator(arg1, arg2);
            }
        }, vectorToBeRefracted);
    }
    /**
     * Builds the inputs the base RefractedVectorEvaluator needs: the vector's initial point and
     * the vector itself observed in the central body's fixed frame, plus the axes transformation
     * from the vector's axes to the fixed-frame axes.
     */
    @Nonnull
    private VectorEvaluator createEvaluator(@Nonnull EvaluatorGroup evaluatorGroup, @Nonnull VectorDisplacement vectorToBeRefracted)
    {
        PointEvaluator observedInitialPoint = GeometryTransformer.observePoint(vectorToBeRefracted.getInitialPoint(), getCentralBody().getFixedFrame(), evaluatorGroup);
        VectorEvaluator observedVectorToBeRefracted = GeometryTransformer.observeVector(vectorToBeRefracted, getCentralBody().getFixedFrame().getAxes(), evaluatorGroup);

        AxesEvaluator refractedVectorAxesInFixedFrame = GeometryTransformer.Advanced.getTransformationFromVectorsAxes(vectorToBeRefracted, getCentralBody().getFixedFrame().getAxes(), evaluatorGroup);

        // Settings are read from the fields at this moment; later setter calls do not change the
        // scalars of an evaluator already built, although the coefficient array is passed as the
        // same reference.
        return new Evaluator(evaluatorGroup, getCentralBody().getShape(), refractedVectorAxesInFixedFrame, vectorToBeRefracted.getInitialPoint().getEvaluator(evaluatorGroup), observedInitialPoint, observedVectorToBeRefracted, m_kneeBendFactor, m_refractionCeiling, m_atmosphereAltitude, m_minimumAltitude, m_extrapolateBelowMinimumAltitude, m_surfaceRefractivityPolynomialCoefficients);
    }

    /**
     * A single coefficient gives a constant surface refractivity of 340 for the whole year, and
     * with it computeTroposphericRange's scale factor 340/340 equals 1.
     */
    private double[] m_surfaceRefractivityPolynomialCoefficients = new double[] { 340.0 };
    private double m_kneeBendFactor = 0.2;
    /**
     * Heights below are compared with cartographic heights, which computeTroposphericElevation
     * treats as meters when it converts them to nautical miles.
     */
    private double m_refractionCeiling = 5000.0;
    private double m_atmosphereAltitude = 10000.0;
    private double m_minimumAltitude = 10000.0;
    private boolean m_extrapolateBelowMinimumAltitude = true;
    ///////////////////////////////////////////////////////////////////////////
    //
    // Nested Types
    //

    private static final class Evaluator extends RefractedVectorEvaluator
    {
        /**
         * Stores copies of the model's settings so evaluation uses no model state; the base class
         * receives the shape and the observed geometry.
         */
        public Evaluator(@Nonnull EvaluatorGroup evaluatorGroup, @Nonnull Ellipsoid ellipsoid, @Nonnull AxesEvaluator refractedVectorAxes, @Nonnull PointEvaluator initialPointInFixedFrame, @Nonnull PointEvaluator observedInitialPoint, @Nonnull VectorEvaluator observedVectorToBeRefracted, double kneeBendFactor, double refractionCeiling, double atmosphereAltitude, double minimumAltitude, boolean extrapolateBelowMinimumAltitude, double[] surfaceRefractivityPolynomialCoefficients)
        {
            super(evaluatorGroup, ellipsoid, refractedVectorAxes, initialPointInFixedFrame, observedInitialPoint, observedVectorToBeRefracted);
            m_kneeBendFactor = kneeBendFactor;
            m_refractionCeiling = refractionCeiling;
            m_atmosphereAltitude = atmosphereAltitude;
            m_minimumAltitude = minimumAltitude;
            m_extrapolateBelowMinimumAltitude = extrapolateBelowMinimumAltitude;
            m_surfaceRefractivityPolynomialCoefficients = surfaceRefractivityPolynomialCoefficients;
        }

        /**
         * Unlike the model's copy constructor, this one always allocates a fresh coefficient
         * array, so the cloned evaluator never shares it with its source.
         */
        private Evaluator(@Nonnull Evaluator source, @Nonnull CopyContext copyContext)
        {
            super(source, copyContext);

            m_kneeBendFactor = source.m_kneeBendFactor;
            m_refractionCeiling = source.m_refractionCeiling;
            m_atmosphereAltitude = source.m_atmosphereAltitude;
            m_minimumAltitude = source.m_minimumAltitude;
            m_extrapolateBelowMinimumAltitude = source.m_extrapolateBelowMinimumAltitude;

            m_surfaceRefractivityPolynomialCoefficients = new double[source.m_surfaceRefractivityPolynomialCoefficients.length];
            ArrayHelper.copy(source.m_surfaceRefractivityPolynomialCoefficients, m_surfaceRefractivityPolynomialCoefficients, source.m_surfaceRefractivityPolynomialCoefficients.length);
        }

        public Object clone(CopyContext copyContext)
        {
            return new Evaluator(this, copyContext);
        }

        /**
         * Range correction that falls with elevation: the offset sine is raised to the power 1.4
         * and the result scales linearly with the refractivity. Example: with refractivity 340 at
         * 90 degrees, sinEpsilon is 1.06483, its 1.4 power is about 1.092, and the result is about
         * 1.736.
         */
        private static double computeTroposphericRange(double surfaceRefractivityPolynomialCoefficient, double detticElevation)
        {
            // A non-positive sinEpsilon would make the fractional power undefined, so the function
            // returns zero range instead.
            double sinEpsilon = 0.06483+Math.sin(detticElevation);
            if (sinEpsilon>0.0)

                return 1.8958*surfaceRefractivityPolynomialCoefficient/
                        (340.0*Math.pow(sinEpsilon,1.4));
            else
                return 0.0;
        }

        /**
         * Returns the refracted ("true") elevation for a layer at the given altitude; the caller
         * subtracts detticElevation to get the refraction angle. Elevations from 1.5 degrees up
         * use Newton iteration, and lower ones use interpolation in the low-elevation table.
         */
        private static double computeTroposphericElevation(double surfaceRefractivityPolynomialCoefficient, double detticElevation, double altitude)
        {
            // Compute layer height in nautical miles.
            double layerHeight = altitude/UnitConverter.getConversionFactorToMeters(StkEphemerisFile.DistanceUnit.NAUTICAL_MILES);
            // A negative layer altitude means no refraction, so the input elevation comes back
            // unchanged.
            if (layerHeight<0.0)
            {
                return detticElevation;
            }

            // limit layer altitude to 0.000001 nautical miles = 1.853 mm
            if (layerHeight<=0.000001)
            {
                // Clamping keeps layerHeight positive, so the negative power in iterationFactor
                // below stays finite.
                layerHeight = 0.000001;
            }

            // Near zenith the bending is negligible and the tangent in the iteration would grow
            // without bound, so the input is returned.
            if (Math.abs(Trig.getPiOverTwo()-detticElevation) < 1.0e-6)
            {
                // quick exit if we are nearly Trig.getPiOverTwo()
                return detticElevation;
            }

            // vSatElev is the clamped target elevation for the solver, while detticElevation stays
            // unclamped and is used as the starting guess and in the low-elevation result.
            double vSatElev = detticElevation;
            // limit elevation to no lower than s_minElevForRangeCorrection
            if (vSatElev<s_minElevForRangeCorrection)
            {
                vSatElev = s_minElevForRangeCorrection;
            }

            // Refractivity scaled by a height factor that rises toward 1 as the layer gets higher.
            // Example: refractivity 340 with a 10000 m layer (about 5.4 nmi) gives 5.4^-0.63 of
            // about 0.346, so the factor is 0.34 times about 0.502, roughly 0.171.
            double iterationFactor = surfaceRefractivityPolynomialCoefficient*0.001*(1.0-1.44*Math.pow(layerHeight,-0.63));

            // solve for elevation iteratively (only done above 1.5degrees)
            double tmpSatElev = detticElevation;
            double elevationError = 0.0;
            int totalIter = 0;

            // Newton's method on f(x) = x - vSatElev - iterationFactor/(16.44 + 930 tan x); the
            // divisor of elevationError is f'(x). The loop stops once a step is no larger than
            // 1e-9, or once totalIter passes s_maximumIterations, which allows up to 101 steps.
            if (vSatElev >= s_onePointFiveDegrees)
            {
                do
                {
                    double tanSatElev = Math.tan(tmpSatElev);
                    double denominatorTerm1 = 16.44+930.0*tanSatElev;

                    elevationError = (tmpSatElev-vSatElev-iterationFactor/denominatorTerm1)/(1.0+930.0*iterationFactor*(1.0+tanSatElev*tanSatElev)/(denominatorTerm1*denominatorTerm1));
                    ++totalIter;
                    tmpSatElev -= elevationError;

                }
                while (totalIter<=s_maximumIterations && Math.abs(elevationError)>1.0e-9);
            }

            // iteration failed to converge, use secant approx. between 1.5 and 0.
            // if totalIter> maxIter then we know we are between 0 and 1.5degrees
            if ((totalIter>s_maximumIterations && vSatElev<1.5*s_onePointFiveDegrees) ||
                    vSatElev < s_onePointFiveDegrees)
            {
                // vSatElev<1.5deg, so select the correct range of CD(I)'s to use.

                double fIndex =Math.floor(vSatElev/s_zeroPointOneDegrees);
                // The index is clamped to 0..14 so that index+1 never passes the last of the 16
                // table entries. Example: 0.25 degrees gives index 2 and curTheta 0.2; negative
                // elevations clamp to index 0 and extrapolate below the first entry.
                int index=(int)fIndex;
                double curTheta=fIndex*0.1;
                if (index<0) {index=0;curTheta=0.0;}
                else if (index>14) { index=14;curTheta=1.4; }

                // Interpolates linearly between table entries index and index+1, using the angle
                // past curTheta divided by the constant divisor. The result replaces the solver's
                // denominator and is added to the unclamped detticElevation.
                double thetaDiff=vSatElev -Trig.degreesToRadians(curTheta);
                double cdDiff=s_denominatorAtLowElevations[index+1]-s_denominatorAtLowElevations[index];
                double denominator=s_denominatorAtLowElevations[index]+thetaDiff*cdDiff/0.001745329252;
                return detticElevation +iterationFactor/denominator;
            }

            // Only reached when the Newton branch ran; a non-converged result at or above 2.25
            // degrees (1.5 times 1.5) is still returned.
            return tmpSatElev;
        }

        /**
         * Returns the elapsed part of the year in [0, 1): the zero-based day of year plus the
         * fraction of the current day, divided by the length of the year. Example: noon on January
         * 1 gives 0.5/365, about 0.00137.
         */
        private static double computeYearFraction(@Nonnull JulianDate when)
        {
            GregorianDate startDateGregorian = new GregorianDate(when);
            double yearFraction;
            double nDayOfYear = startDateGregorian.getDayOfYear()-1.0d;
            double nSecondsOfYear = (nDayOfYear+(startDateGregorian.getSecondsOfDay()/86400.0));
            // Dividing by 366 in leap years keeps December 31 below 1.0 in every year.
            if (YearMonthDay.isLeapYear(startDateGregorian.getYear()))
            {
                yearFraction = nSecondsOfYear / 366.0;
            }
            else
            {
                yearFraction = nSecondsOfYear / 365.0;
            }
            return yearFraction;
        }

        /**
         * Evaluates the coefficient polynomial at the year fraction with Horner's rule;
         * coefficient i multiplies yearFraction to the power i. Example: {300, 10} at fraction 0.5
         * gives 10*0.5+300 = 305.
         */
        private final double computeSurfaceRefractivityIndex(@Nonnull JulianDate when)
        {
            final double yearFraction = computeYearFraction(when);

            double surfaceRefractivityPolynomialCoefficient = m_surfaceRefractivityPolynomialCoefficients[m_surfaceRefractivityPolynomialCoefficients.length-1];
            // Starts from the highest-order coefficient; with a single coefficient the loop does
            // not run and that constant is returned.
            for (int i = m_surfaceRefractivityPolynomialCoefficients.length-1; i > 0; --i)
            {
                surfaceRefractivityPolynomialCoefficient = surfaceRefractivityPolynomialCoefficient * yearFraction + m_surfaceRefractivityPolynomialCoefficients[i-1];
            }

            // A negative refractivity would reverse the sign of the bending and range, so it is
            // clamped to zero.
            if (surfaceRefractivityPolynomialCoefficient < 0.0)
            {
                surfaceRefractivityPolynomialCoefficient = 0.0;   // Keep at zero.
            }

            return surfaceRefractivityPolynomialCoefficient;
        }

        /**
         * Returns the elevation bending as an angle and writes the range correction into
         * coordinateCorrectionOutput[0]. The early exits all leave that output at zero.
         */
        @Override
        protected double computeRefractionAngle(@Nonnull JulianDate when, @Nonnull Cartesian vectorInitialPoint, @Nonnull Cartographic groundLocation, @Nonnull Cartesian vectorToBeRefracted, @Nonnull double[] coordinateCorrectionOutput)
        {
            // Set out parameter.
            coordinateCorrectionOutput[0] = 0.0;

            Cartesian vectorEndPoint = Cartesian.add(vectorInitialPoint, vectorToBeRefracted);
            Cartographic vectorEndPointCartographic = getCentralBodyShape().cartesianToCartographic(vectorEndPoint);
            // isTarget is true when the end point lies higher than groundLocation; elevation is
            // then always measured at the lower of the two ends.
            boolean isTarget = (groundLocation.getHeight() < vectorEndPointCartographic.getHeight());

            // When the lower end is above the refraction ceiling, the whole path lies above it, so
            // no refraction applies.
            if (isTarget && groundLocation.getHeight() > m_refractionCeiling
                    || !isTarget && vectorEndPointCartographic.getHeight() > m_refractionCeiling)
            {
                // no refraction
                return 0.0;
            }
            // With extrapolation off, a higher end below minimumAltitude gets no refraction at
            // all.
            if (!m_extrapolateBelowMinimumAltitude &&
                    (isTarget && vectorEndPointCartographic.getHeight() < m_minimumAltitude ||
                            !isTarget && groundLocation.getHeight() < m_minimumAltitude))
            {
                return 0.0;
            }
            // A squared length under 1e-8 (length under 1e-4) gives no usable direction for an
            // elevation angle.
            if (vectorToBeRefracted.getMagnitudeSquared() < 1.0e-8)
            {
                // for very short vectors, return no-refraction
                return 0.0;
            }

            // Computed once per call; the same refractivity feeds both the range correction and
            // the elevation solver.
            final double surfaceRefractivityIndex = computeSurfaceRefractivityIndex(when);

            double detticElevation;
            double layerAltitude;
            boolean foundInterferingLayerWithinExtrapolation=false;
            double layerHeight;

            // For a target above ground, elevation is taken at groundLocation along the vector.
            // Otherwise it is taken at the lower end point looking back along the inverted vector.
            if (isTarget)
            {
                detticElevation = AtmosphericRefractionUtilities.computeDeticElevationAngle(groundLocation,vectorToBeRefracted);

                // The layer altitude is the higher end's height but never less than
                // minimumAltitude; the flag records that the real height exceeded that floor.
                if (vectorEndPointCartographic.getHeight() > m_minimumAltitude)
                {
                    layerAltitude = vectorEndPointCartographic.getHeight();
                    foundInterferingLayerWithinExtrapolation=true;
                }
                else
                {
                    layerAltitude = m_minimumAltitude;
                }
                layerHeight= (vectorEndPointCartographic.getHeight()/m_atmosphereAltitude);
            }
            else
            {
                detticElevation = AtmosphericRefractionUtilities.computeDeticElevationAngle(vectorEndPointCartographic,vectorToBeRefracted.invert());
                if (groundLocation.getHeight() > m_minimumAltitude)
                {
                    layerAltitude = groundLocation.getHeight();
                    foundInterferingLayerWithinExtrapolation=true;
                }
                else
                {
                    layerAltitude = m_minimumAltitude;
                }
                layerHeight= (groundLocation.getHeight()/m_atmosphereAltitude);
            }

            // The elevation passed to the range formula is limited to at least -0.72 degrees, the
            // same floor the elevation solver uses.
            coordinateCorrectionOutput[0] = computeTroposphericRange(surfaceRefractivityIndex, Math.max(detticElevation, s_minElevForRangeCorrection));

            // The weight h(2-h) is 0 at h = 0, 0.75 at h = 0.5 and 1 at h = 1, so the range
            // correction grows smoothly up to atmosphereAltitude and is left unscaled at or above
            // it.
            if (layerHeight<1.0 &&
                    (m_extrapolateBelowMinimumAltitude || foundInterferingLayerWithinExtrapolation))
            {
                // If inside the bottom layer multiply by a weighting factor 0.0<wb1<1.0 that
                // is zero at the ground and increases to one at the top.
                coordinateCorrectionOutput[0] *= layerHeight*(2.0-layerHeight);
            }

            // then find "true" elevation.
            double refractionAngle = computeTroposphericElevation(surfaceRefractivityIndex, detticElevation, layerAltitude)-detticElevation;

            // When the line of sight points down to a lower end, the angle is further adjusted by
            // AtmosphericRefractionUtilities using the knee bend factor, atmosphereAltitude and
            // both end points.
            if (! isTarget)
            {
                refractionAngle = AtmosphericRefractionUtilities.computeHighRefractionAngle(m_atmosphereAltitude, m_kneeBendFactor, refractionAngle, groundLocation, vectorInitialPoint, vectorEndPointCartographic, vectorEndPoint, vectorToBeRefracted);
            }

            return refractionAngle;
        }
        /**
         * Lower bound, in radians, for the elevation passed to both the range correction and the
         * elevation solver.
         */
        private static double s_minElevForRangeCorrection = Trig.degreesToRadians(-0.72);

        private static double s_onePointFiveDegrees = Trig.degreesToRadians(1.5);

        private static double s_zeroPointOneDegrees = Trig.degreesToRadians(0.1);  // increment of range table

        // Table for computing low-elevation refraction.
        private static int s_maximumIterations = 100;
        /**
         * Sixteen entries indexed by whole steps of s_zeroPointOneDegrees from zero;
         * computeTroposphericElevation interpolates between neighbouring entries.
         */
        private static double[] s_denominatorAtLowElevations = new double[] {
                23.7854,
                24.9784,
                26.1892,
                27.4024,
                28.6289,
                29.9017,
                31.1885,
                32.4743,
                33.7486,
                34.8163,
                35.6244,
                36.4975,
                37.4379,
                38.4675,
                39.5764,
                40.7954,
        };

        /**
         * Per-evaluator copies of the model settings, fixed when the evaluator is built or cloned.
         */
        private double m_kneeBendFactor;

        private double m_refractionCeiling;

        private double m_atmosphereAltitude;

        private double m_minimumAltitude;

        private boolean m_extrapolateBelowMinimumAltitude;

        private double[] m_surfaceRefractivityPolynomialCoefficients;
    }
}
