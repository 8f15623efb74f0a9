package agi.foundation.celestial;

import agi.foundation.EvaluatorGroup;
import agi.foundation.PropertyInvalidException;
import agi.foundation.coordinates.Cartesian;
import agi.foundation.coordinates.Cartographic;
import agi.foundation.coordinates.UnitCartesian;
import agi.foundation.geometry.AxesEvaluator;
import agi.foundation.geometry.GeometryTransformer;
import agi.foundation.geometry.PointEvaluator;
import agi.foundation.geometry.VectorDisplacement;
import agi.foundation.geometry.VectorEvaluator;
import agi.foundation.geometry.shapes.Ellipsoid;
import agi.foundation.infrastructure.CopyContext;
import agi.foundation.infrastructure.HashCode;
import agi.foundation.numericalmethods.QuadraticRealPolynomial;
import agi.foundation.time.JulianDate;

import javax.annotation.Nonnull;

/** Computes the angle at which a point on a given body will appear to be refracted from the
 * vantage point of an object external to the body.
 * The refraction correction is the apparent difference between the geometric (true) direction
 * of an object from the body, and the apparent (refracted) direction from the body.
 * The effect of atmospheric refraction is to make an object appear as though it is farther 'over
 * the horizon' then it actually is.
 * 
 * This model treats the presence of the atmosphere as though the central body has a larger spherical
 * radius than it actually has.
 * 
 * The model is ideally suited for models that have an atmosphere that extends out a set distance
 * from the surface of the {@link CentralBody} that is mostly constant, and then falls off rapidly.
 * 
 * Note the refractive index at the surface of the central body is not defined.  So a value of 1.0
 * should be used by this model.  However, if a different refractive index is required, then
 * the {@link #getEffectiveRadiusFactor} should be changed.
 * For example suppose you have a spherical central body with a 100 km atmosphere, and you wish to have
 * a effective surface refractive index of 2.0 (1.0 at the outer most edge of the atmosphere).
 * You would then set the {@link #getEffectiveRadiusFactor} to 2.0 and set the 
 * {@link #getMaximumAltitude} to 100000.0.
 */
public class EffectiveRadiusAtmosphericRefractionModel extends AtmosphericRefractionModel
{
    /**
     * Initializes a new instance of the {@link EffectiveRadiusAtmosphericRefractionModel} class with a default form.
     */
    public EffectiveRadiusAtmosphericRefractionModel() {
    }

    /**
     * Initializes a new instance of the {@link EffectiveRadiusAtmosphericRefractionModel} class with the given central body.
     * @param centralBody Central body this atmospheric model will be attached to.
     */
    public EffectiveRadiusAtmosphericRefractionModel(CentralBody centralBody){
        super(centralBody);
    }

    /**
     * Initializes a new copy of an {@link EffectiveRadiusAtmosphericRefractionModel} instance.
     * @param atmosphericRefractionModel The existing instance to copy.
     * @param context The context to use when copying.
     */
    protected EffectiveRadiusAtmosphericRefractionModel(
            @Nonnull EffectiveRadiusAtmosphericRefractionModel atmosphericRefractionModel, @Nonnull CopyContext context) {
        super(atmosphericRefractionModel, context);
        // All four settings are copied so the copy compares equal to the source.
        m_effectiveRadiusFactor = atmosphericRefractionModel.m_effectiveRadiusFactor;
        m_refractionCeiling = atmosphericRefractionModel.m_refractionCeiling;
        m_maximumAltitude = atmosphericRefractionModel.m_maximumAltitude;
        m_extrapolateAboveMaximumAltitude = atmosphericRefractionModel.m_extrapolateAboveMaximumAltitude;
    }

    /**
     * Creates a duplicate of this {@link EffectiveRadiusAtmosphericRefractionModel} instance.
     * @param context Describes what additional data, if any, should be copied.
     * @return The duplicate of this {@link EffectiveRadiusAtmosphericRefractionModel}.
     */
    @Override
    public Object clone(CopyContext context)
    {
        return new EffectiveRadiusAtmosphericRefractionModel(this, context);
    }

    /** @see #getEffectiveRadiusFactor */
    private double m_effectiveRadiusFactor = 4.0/3.0;

    /** @see #getRefractionCeiling */
    private double m_refractionCeiling = 5000.0;

    /** @see #getMaximumAltitude */
    private double m_maximumAltitude = 10000.0;

    /** @see #getExtrapolateAboveMaximumCeiling */
    private boolean m_extrapolateAboveMaximumAltitude = true;

    /**
     * Checks if this {@link EffectiveRadiusAtmosphericRefractionModel} is the same as another {@link EffectiveRadiusAtmosphericRefractionModel}.
     * @param atmosphericRefractionModel The other {@link EffectiveRadiusAtmosphericRefractionModel}.
     * @return A value indicating if the two {@link EffectiveRadiusAtmosphericRefractionModel} are the same.
     */
    @Override
    protected final boolean checkForSameDefinition(AtmosphericRefractionModel atmosphericRefractionModel)
    {
        EffectiveRadiusAtmosphericRefractionModel model = atmosphericRefractionModel instanceof EffectiveRadiusAtmosphericRefractionModel ?
                (EffectiveRadiusAtmosphericRefractionModel)atmosphericRefractionModel : null;

        // Equal definitions need all four settings equal and the exact-class check below. A new
        // setting must be added here, to the hash and to both copy constructors.
        return model != null &&
            areSameDefinition(m_effectiveRadiusFactor, model.m_effectiveRadiusFactor) &&
            areSameDefinition(m_refractionCeiling, model.m_refractionCeiling) &&
            areSameDefinition(m_maximumAltitude, model.m_maximumAltitude) &&
            areSameDefinition(m_extrapolateAboveMaximumAltitude, model.m_extrapolateAboveMaximumAltitude) &&
            checkForSameDefinition(model);
    }

    /** Checks if this EffectiveRadiusAtmosphericRefractionModel is the same as another EffectiveRadiusAtmosphericRefractionModel.
     * @param model The other EffectiveRadiusAtmosphericRefractionModel.
     * @return A value indicating if the two EffectiveRadiusAtmosphericRefractionModels are the same.
     */
    protected boolean checkForSameDefinition(EffectiveRadiusAtmosphericRefractionModel model)
    {
        // Only an instance of exactly this class matches. A subclass with extra state must
        // override this to compare that state.
        return model != null && model.getClass() == EffectiveRadiusAtmosphericRefractionModel.class;
    }

    @Override
    protected int computeCurrentDefinitionHashCode()
    {
        // Hashes the same four settings that the equality check compares, so equal definitions
        // hash equally.
        return HashCode.combine(349696328, super.computeCurrentDefinitionHashCode(),
        getDefinitionHashCode(m_effectiveRadiusFactor),
        getDefinitionHashCode(m_refractionCeiling),
        getDefinitionHashCode(m_extrapolateAboveMaximumAltitude),
        getDefinitionHashCode(m_maximumAltitude));
    }

    /**
     * Gets the multiplication factor used to increase the effective radius of the {@link CentralBody}.
     */
    public final double getEffectiveRadiusFactor() {
        return m_effectiveRadiusFactor;
    }

    /**
     * Sets the multiplication factor used to increase the effective radius of the {@link CentralBody}.
     */
    public final void setEffectiveRadiusFactor(double value) {
        // A frozen model rejects changes. The same guard precedes every setter.
        throwIfFrozen();

        m_effectiveRadiusFactor = value;
    }

    /**
     * Gets the ceiling at which the model will no longer compute refraction when both the vantage point
     * and the object in question are above this altitude.
     */
    public final double getRefractionCeiling() {
        return m_refractionCeiling;
    }

    /**
     * Sets the ceiling at which the model will no longer compute refraction when both the vantage point
     * and the object in question are above this altitude.
     */
    public final void setRefractionCeiling(double value) {
        throwIfFrozen();

        m_refractionCeiling = value;
    }

    /**
     * Gets the maximum altitude above the body's surface for which the atmosphere is defined;
     * if the line connecting the vantage point to the external object spans a distance above
     * this altitude, the atmospheric refractive effect will necessarily be zero.
     */
    public final double getMaximumAltitude() {
        return m_maximumAltitude;
    }

    /**
     * Sets the maximum altitude above the body's surface for which the atmosphere is defined;
     * if the line connecting the vantage point to the external object spans a distance above
     * this altitude, the atmospheric refractive effect will necessarily be zero.
     */
    public final void setMaximumAltitude(double value) {
        throwIfFrozen();

        m_maximumAltitude = value;
    }

    /**
     * Gets a value indicating whether ray casting should be extrapolated if the
     * higher of the vantage point and external object
     * is above the altitude limit.
     */
    public final boolean getExtrapolateAboveMaximumCeiling() {
        return m_extrapolateAboveMaximumAltitude;
    }

    /**
     * Sets a value indicating whether ray casting should be extrapolated if the
     * higher of the vantage point and external object
     * is above the altitude limit.
     */
    public final void setExtrapolateAboveMaximumCeiling(boolean value) {
        throwIfFrozen();

        m_extrapolateAboveMaximumAltitude = value;
    }

    /**
     * Returns an evaluator for the {@link AtmosphericRefractionModel}.
     * @param evaluatorGroup The evaluator group in which this evaluator will be used.
     * @param displacement The camera vector.
     * @return An evaluator that computes the refracted vector at the specified time.
     */
    @Override
    public VectorEvaluator getEvaluator(@Nonnull EvaluatorGroup evaluatorGroup, @Nonnull VectorDisplacement displacement) {
        // Non-positive settings are rejected here, before any evaluator exists. The setters accept
        // any value.
        validateProperties(evaluatorGroup, displacement);
        PropertyInvalidException.validateGreaterThanZero(m_refractionCeiling, "RefractionCeiling");
        PropertyInvalidException.validateGreaterThanZero(m_maximumAltitude, "MaximumAltitude");
        PropertyInvalidException.validateGreaterThanZero(m_effectiveRadiusFactor, "EffectiveRadiusFactor");
        return(evaluatorGroup.createEvaluator(new EvaluatorGroup.Callback1<VectorEvaluator, VectorDisplacement>(this,
            "createEvaluator", new Class[] { EvaluatorGroup.class, VectorDisplacement.class }) {
            @Override
            public VectorEvaluator invoke(EvaluatorGroup evaluatorGroup, VectorDisplacement displacement) {
                return createEvaluator(evaluatorGroup, displacement);
            }
        }, displacement));
    }

    /** @see #getEvaluator */
    @Nonnull
    private VectorEvaluator createEvaluator(@Nonnull EvaluatorGroup evaluatorGroup,
                                            @Nonnull VectorDisplacement displacement) {
        // The refraction computation works in the central body's fixed frame, so the start point
        // and the ray are observed there first.
        PointEvaluator observedInitialPoint = GeometryTransformer.observePoint(displacement.getInitialPoint(), getCentralBody().getFixedFrame(), evaluatorGroup);
        VectorEvaluator observedDisplacement = GeometryTransformer.observeVector(displacement, getCentralBody().getFixedFrame().getAxes(), evaluatorGroup);
    	AxesEvaluator transformFromDisplacementToCentralBody =
    	                        GeometryTransformer.Advanced.getTransformationFromVectorsAxes(displacement, getCentralBody().getFixedFrame().getAxes(), evaluatorGroup);
        return (new Evaluator(evaluatorGroup, getCentralBody().getShape(), transformFromDisplacementToCentralBody,
        		displacement.getInitialPoint().getEvaluator(evaluatorGroup), observedInitialPoint, observedDisplacement,
                                                                             m_effectiveRadiusFactor, m_refractionCeiling,  m_maximumAltitude, m_extrapolateAboveMaximumAltitude));
    }

    /**
     * Describes the evaluator object for an instance of this model.
     */
    private static final class Evaluator extends RefractedVectorEvaluator {

        /**
         * These are copies of the model settings taken when the evaluator is created. Later
         * changes to the model do not reach an existing evaluator.
         */
        private double m_effectiveRadiusFactor;
        private double m_refractionCeiling;
        private double m_maximumAltitude;
        private boolean m_extrapolateAboveMaximumAltitude;

        /**
         * Explicit value constructor that initializes a new instance of the Evaluator class.
         * @param evaluatorGroup The evaluator group in which this evaluator will be used.
         * @param shape     {@link Ellipsoid} that defines the shape of the central body.
         */
        public Evaluator(@Nonnull EvaluatorGroup evaluatorGroup, @Nonnull Ellipsoid shape,
                         @Nonnull AxesEvaluator axesEvaluator,
                         @Nonnull PointEvaluator initialPointEvaluator, @Nonnull PointEvaluator pointEvaluator ,
                         @Nonnull VectorEvaluator vectorEvaluator, double effectiveRadiusFactor, double refractionCeiling,  double maximumAltitude,
                         boolean extrapolateAboveMaximumAltitude) {
            super(evaluatorGroup, shape, axesEvaluator, initialPointEvaluator, pointEvaluator, vectorEvaluator);
            m_effectiveRadiusFactor = effectiveRadiusFactor;
            m_refractionCeiling = refractionCeiling;
            m_maximumAltitude = maximumAltitude;
            m_extrapolateAboveMaximumAltitude = extrapolateAboveMaximumAltitude;
        }

        /**
         * Initializes a new instance of the Evaluator class with another
         * Evaluator instance.
         * @param effectiveRadiusRefractionEvaluator The instance of the type to copy when initializing
         *               the new instance.
         * @param context An optional collection of key value pairs that can be used to supply additional 
         *                context during the copy operation.
         */
        private Evaluator(@Nonnull Evaluator effectiveRadiusRefractionEvaluator, @Nonnull CopyContext context) {
            super(effectiveRadiusRefractionEvaluator, context);
            m_effectiveRadiusFactor = effectiveRadiusRefractionEvaluator.m_effectiveRadiusFactor;
            m_refractionCeiling = effectiveRadiusRefractionEvaluator.m_refractionCeiling;
            m_maximumAltitude = effectiveRadiusRefractionEvaluator.m_maximumAltitude;
            m_extrapolateAboveMaximumAltitude = effectiveRadiusRefractionEvaluator.m_extrapolateAboveMaximumAltitude;
        }

        /**
         * Creates a duplicate of this {@link EffectiveRadiusAtmosphericRefractionModel.Evaluator} instance.
         * This is a deep copy.
         * @param context An optional collection of key value pairs that can be used to supply additional 
         *                context during the clone operation.
         * @return A duplicate of this {@link EffectiveRadiusAtmosphericRefractionModel.Evaluator} instance.
         */
        @Override
        public Object clone(CopyContext context) {
            return new Evaluator(this, context);
        }

        /**
         * Computes the refraction angle for the specified state.
         * This angle is returned in radians.
         * @param date The time of evaluation.
         * @param referencePointPosition The position of the initial point in the central body's fixed frame.
         * @param referencePointLatitude The cartographic location of the initial point.
         * @param cameraRayFromInitialPoint The displacement from the initial point to the observed object.
         * @param refractionAngles Additional output angles; the first element is set to zero.
         * @return The refraction angle, in radians.
         */
        @Override
        protected double computeRefractionAngle(@Nonnull JulianDate date,
                                                @Nonnull Cartesian referencePointPosition,
                                                @Nonnull Cartographic referencePointLatitude,
                                                @Nonnull Cartesian cameraRayFromInitialPoint,
                                                @Nonnull double[] refractionAngles) {
            // This model produces no additional angle, so the first output slot is always zero.
            refractionAngles[0] = 0.0;
            Cartesian finishPointPosition = Cartesian.add(referencePointPosition, cameraRayFromInitialPoint);
            Cartographic finishPointLatitude = getCentralBodyShape().cartesianToCartographic(finishPointPosition);

            // Equal heights count as the finish point not being above the start, so the finish
            // height is tested as the lower one.
            boolean finishPointIsAboveStartPoint = referencePointLatitude.getHeight() < finishPointLatitude.getHeight();
            // No refraction when the lower of the two points is above RefractionCeiling. For
            // example, with the default 5000 m, points at 6000 m and 20000 m return 0.
            if ((finishPointIsAboveStartPoint && referencePointLatitude.getHeight() > m_refractionCeiling) ||
                (!finishPointIsAboveStartPoint && finishPointLatitude.getHeight() > m_refractionCeiling ))
            {
                return 0.0;
            }

            // Rays shorter than 1e-4 m (squared length below 1e-8) give no refraction. The chord
            // length divides the asin argument and the ray is normalized, so a near-zero ray has
            // no usable angle.
            if (cameraRayFromInitialPoint.getMagnitudeSquared() < 0.00000001)
            {
                return 0.0;
            }

            // Without extrapolation, a higher point above MaximumAltitude means no refraction is
            // computed at all.
            if (!m_extrapolateAboveMaximumAltitude && ((finishPointIsAboveStartPoint && finishPointLatitude.getHeight() > m_maximumAltitude) ||
                                                       (!finishPointIsAboveStartPoint && referencePointLatitude.getHeight() > m_maximumAltitude ))) {
                return 0.0;
            }

            Cartesian semiAxesLength = getCentralBodyShape().getSemiaxisLengths();

            // Dividing each axis by its semiaxis length maps the ellipsoid onto a unit sphere, so
            // heights and the chord length below are in units of body radius. For example, a
            // surface point maps to magnitude 1, which gives height 0.
            Cartesian flattenedStartPoint =
                new Cartesian(referencePointPosition.getX() / semiAxesLength.getX(),
                              referencePointPosition.getY() / semiAxesLength.getY(),
                              referencePointPosition.getZ() / semiAxesLength.getZ());
            Cartesian flattenedFinishPoint =
                new Cartesian(finishPointPosition.getX() / semiAxesLength.getX(),
                        finishPointPosition.getY() / semiAxesLength.getY(),
                        finishPointPosition.getZ() / semiAxesLength.getZ());
            Cartesian flattenedCameraVector = new Cartesian(cameraRayFromInitialPoint.getX() / semiAxesLength.getX(),
                                                            cameraRayFromInitialPoint.getY() / semiAxesLength.getY(),
                                                            cameraRayFromInitialPoint.getZ() / semiAxesLength.getZ());
            double earthRadius = 1.0;                                    

            double innerRingHeight = (flattenedStartPoint.getMagnitude() - earthRadius);
            double baseOuterRingHeight = (flattenedFinishPoint.getMagnitude() - earthRadius);
            double referencePoint = flattenedCameraVector.getMagnitude();

            Cartesian itemAtMaximumAltitude = finishPointPosition;
            Cartographic itemAtMaximumAltitudeCartographic = finishPointLatitude;
            Cartographic otherItemCartographic = referencePointLatitude;

            // After this block, itemAtMaximumAltitude is the lower point and otherItemCartographic
            // the higher one. When the heights are equal, the finish point counts as the lower.
            if (finishPointIsAboveStartPoint) {
                itemAtMaximumAltitude = referencePointPosition;
                itemAtMaximumAltitudeCartographic = referencePointLatitude;
                otherItemCartographic = finishPointLatitude;
            }

            // With extrapolation, only the path segment below MaximumAltitude is used, by locating
            // where the ray leaves that altitude.
            if (m_extrapolateAboveMaximumAltitude && otherItemCartographic.getHeight() > m_maximumAltitude) {
                // Cast a ray from the lower point towards the higher one and find where it crosses the maximum altitude.
                UnitCartesian unitVectorNormal = new UnitCartesian();
                // The unit direction always points from the lower point toward the higher one.
                if (finishPointIsAboveStartPoint) {
                    unitVectorNormal =  cameraRayFromInitialPoint.normalize();
                } else {
                    unitVectorNormal =  cameraRayFromInitialPoint.invert().normalize();
                }

                double term1 = 2.0 * itemAtMaximumAltitude.dot(Cartesian.toCartesian(unitVectorNormal));
                double cartesianHypotenuseSquared = itemAtMaximumAltitude.dot(itemAtMaximumAltitude);

                // Until it is reset after the roots are found, earthRadius holds the lower point's
                // distance from the body centre in metres, not the unit radius.
                earthRadius = Math.sqrt(cartesianHypotenuseSquared);

                // The quadratic t² + term1·t + term3 = 0 gives the distances t along the unit
                // direction at which the ray meets a sphere of radius |p| − h + MaximumAltitude,
                // with p the lower point and h its height. For example, |p| = 6378137 m, h = 0 and
                // a 10000 m limit give a radius of 6388137 m.
                double term3 = (cartesianHypotenuseSquared) -
                               (earthRadius - itemAtMaximumAltitudeCartographic.getHeight() + m_maximumAltitude)*
                               (earthRadius - itemAtMaximumAltitudeCartographic.getHeight() + m_maximumAltitude);

                double roots[] = QuadraticRealPolynomial.realRoots(1.0, term1, term3);
                earthRadius = 1.0;

                // Only the smallest positive root is used, which is the first crossing ahead of
                // the lower point. If there are no two real roots, or none is positive, the
                // unextrapolated heights and chord stay in use.
                if (roots.length == 2 && (roots[0] > 0.0 || roots[1] > 0.0)) {
                    double chosenRoot = roots[1];
                    if (roots[0] > 0.0) {
                        chosenRoot = roots[0];
                    }

                    if (roots[1] > 0.0) {
                        chosenRoot = Math.min(chosenRoot, roots[1]);
                    }

                    Cartesian deltaFromEarthSurface = unitVectorNormal.multiply(chosenRoot);
                    Cartesian newItemAtMaximumAltitude = Cartesian.add(deltaFromEarthSurface, itemAtMaximumAltitude);

                    Cartesian cameraVectorEarthSurface = new Cartesian(deltaFromEarthSurface.getX() / semiAxesLength.getX(),
                                                                       deltaFromEarthSurface.getY() / semiAxesLength.getY(),
                                                                       deltaFromEarthSurface.getZ() / semiAxesLength.getZ());
                    // The chord length becomes the scaled distance from the lower point to the
                    // crossing.
                    referencePoint = cameraVectorEarthSurface.getMagnitude();

                    // Reset to the unit-sphere radius because the heights below are recomputed in
                    // scaled units.
                    earthRadius = 1.0;

                    Cartesian newFlattenedItemAtMaximumAltitude =
                        new Cartesian(newItemAtMaximumAltitude.getX() / semiAxesLength.getX(),
                                      newItemAtMaximumAltitude.getY() / semiAxesLength.getY(),
                                      newItemAtMaximumAltitude.getZ() / semiAxesLength.getZ());

                    // The higher endpoint is moved down to the crossing, so only the part of the
                    // path below MaximumAltitude contributes.
                    if (finishPointIsAboveStartPoint) {
                        baseOuterRingHeight = newFlattenedItemAtMaximumAltitude.getMagnitude() - earthRadius;
                    } else {
                        innerRingHeight = newFlattenedItemAtMaximumAltitude.getMagnitude() - earthRadius;
                    }
                }
            }

            double effectiveRadius = (m_effectiveRadiusFactor * earthRadius);
            double effectiveRadiusPlusInnerAtmosphericAltitude = (effectiveRadius + innerRingHeight);
            double effectiveRadiusPlusBaseAtmosphericAltitude = (effectiveRadius + baseOuterRingHeight);
            double term3 =
                (effectiveRadiusPlusBaseAtmosphericAltitude * effectiveRadiusPlusBaseAtmosphericAltitude -
                 effectiveRadiusPlusInnerAtmosphericAltitude * effectiveRadiusPlusInnerAtmosphericAltitude -
                 referencePoint * referencePoint);

            // This is the law of cosines solved for the chord's elevation above the local
            // horizontal at the start point, using the enlarged radius with unchanged heights.
            // With start radius r1, end radius r2 and chord d, sin(e) = (r2² − r1² − d²) /
            // (2·r1·d).
            double angleToHorizon = Math.asin(term3 /
                                              (2.0 * effectiveRadiusPlusInnerAtmosphericAltitude * referencePoint));

            double term3Normal =
                ((earthRadius + baseOuterRingHeight) * (earthRadius + baseOuterRingHeight) -
                 (earthRadius + innerRingHeight) * (earthRadius + innerRingHeight) -
                 referencePoint * referencePoint);

            // The refraction angle is the elevation with the enlarged radius minus the same
            // elevation with the true unit radius. For example, both points at height 0 with chord
            // 0.1 and factor 4/3 give asin(−0.0375) − asin(−0.05) ≈ 0.0125 rad. The apparent
            // direction is raised.
            angleToHorizon -= Math.asin(term3Normal / (2.0 * (earthRadius + innerRingHeight) * referencePoint));

            return angleToHorizon;
        }
    }
}
