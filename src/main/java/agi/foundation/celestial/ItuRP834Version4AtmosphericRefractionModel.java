package agi.foundation.celestial;

import agi.foundation.EvaluatorGroup;
import agi.foundation.PropertyInvalidException;
import agi.foundation.Trig;
import agi.foundation.coordinates.Cartesian;
import agi.foundation.coordinates.Cartographic;
import agi.foundation.geometry.AxesEvaluator;
import agi.foundation.geometry.GeometryTransformer;
import agi.foundation.geometry.PointEvaluator;
import agi.foundation.geometry.VectorDisplacement;
import agi.foundation.geometry.VectorEvaluator;
import agi.foundation.geometry.shapes.Ellipsoid;
import agi.foundation.infrastructure.CopyContext;
import agi.foundation.infrastructure.HashCode;
import agi.foundation.time.JulianDate;

import javax.annotation.Nonnull;

/**
 * A class that implements the ITU-R P.834 atmospheric refraction model.
 */
public class ItuRP834Version4AtmosphericRefractionModel extends AtmosphericRefractionModel
{
    /**
     * Initializes a new instance of the
     * {@link agi.foundation.celestial.ItuRP834Version4AtmosphericRefractionModel} class.
     */
    public ItuRP834Version4AtmosphericRefractionModel()
    {
    }

    /**
     * Initializes a new instance of the
     * {@link agi.foundation.celestial.ItuRP834Version4AtmosphericRefractionModel} class with the specified central body.
     * @param centralBody The central body whose fixed frame will be the reference frame of this refraction model.
     */
    public ItuRP834Version4AtmosphericRefractionModel(CentralBody centralBody)
    {
        super(centralBody);
    }

    /**
     * A new setting must be copied here as well as being added to the definition check and the
     * hash.
     */
    protected ItuRP834Version4AtmosphericRefractionModel(@Nonnull ItuRP834Version4AtmosphericRefractionModel source, @Nonnull CopyContext context)
    {
        super(source, context);
        m_kneeBendFactor = source.m_kneeBendFactor;
        m_refractionCeiling = source.m_refractionCeiling;
        m_atmosphereAltitude = source.m_atmosphereAltitude;
    }

    /**
     * Clones the {@link agi.foundation.celestial.ItuRP834Version4AtmosphericRefractionModel}.
     * @param context The clone context.
     * @return A clone of the model.
     */
    @Override public Object clone(CopyContext context)
    {
        return new ItuRP834Version4AtmosphericRefractionModel(this, context);
    }

    /**
     * Checks whether this atmospheric refraction model has the same definition
     * as another model. This method is an alternative to the equals method to handle definition
     * equivalence between different types and does not have to compare to the base type. Hence,
     * this comparison is symmetric, transitive, and reflexive.
     * @param other The object to check definition equivalence against.
     * @return True if the objects have matching definitions; false otherwise.
     */
    @Override protected final boolean checkForSameDefinition(AtmosphericRefractionModel other)
    {
        ItuRP834Version4AtmosphericRefractionModel model = other instanceof ItuRP834Version4AtmosphericRefractionModel ? (ItuRP834Version4AtmosphericRefractionModel)other : null;

        // The three settings are compared here first. The overridable overload is then consulted
        // so subclasses can add their own fields.
        return model != null
                && areSameDefinition(m_kneeBendFactor, model.m_kneeBendFactor)
                && areSameDefinition(m_refractionCeiling, model.m_refractionCeiling)
                && areSameDefinition(m_atmosphereAltitude, model.m_atmosphereAltitude)
                && checkForSameDefinition(model);
    }

    /**
     * Checks whether this atmospheric refraction model has the same definition
     * as another model. Classes derived from this class may override this method to expand
     * definition equivalence checks. This method is an alternative to the equals method to handle
     * definition equivalence between different types and does not have to compare to the base type. Hence,
     * this comparison is symmetric, transitive, and reflexive.
     * @param other The object to check definition equivalence against.
     * @return True if the objects have matching definitions; false otherwise.
     */
    protected boolean checkForSameDefinition(ItuRP834Version4AtmosphericRefractionModel other)
    {
        // Requires the exact class, so a subclass instance never matches unless the subclass
        // overrides this overload.
        return other != null && other.getClass() == ItuRP834Version4AtmosphericRefractionModel.class;
    }

    /**
     * Computes a hash code based on the current definition of this object.
     */
    @Override protected int computeCurrentDefinitionHashCode()
    {
        // Hashes the same three settings that checkForSameDefinition compares, and the two must
        // stay in step.
        return HashCode.combine(547943809, super.computeCurrentDefinitionHashCode(),
            getDefinitionHashCode(m_kneeBendFactor),
            getDefinitionHashCode(m_refractionCeiling),
            getDefinitionHashCode(m_atmosphereAltitude));
    }

    /**
     * Gets the value of the knee bend factor.
     * @return The greater the knee bend factor, between 0 and 1, the more abruptly the refraction model asymptotically approaches the space altitude.
     * Default is 0.2.
     */
    public final double getKneeBendFactor()
    {
        return m_kneeBendFactor;
    }

    /**
     * Sets a value indicating the knee bend factor.
     * @param value The greater the knee bend factor, between 0 and 1, the more abruptly the refraction model asymptotically approaches the space altitude.
     * Default is 0.2.
     */
    public final void setKneeBendFactor(double value)
    {
        throwIfFrozen();
        m_kneeBendFactor = value;
    }

    /**
     * Gets a value indicating the refraction ceiling.
     * The refraction ceiling is the geodetic altitude above which this model gives no atmospheric refraction.
     * @return The refraction ceiling in meters.
     * Default is 5000 meters.
     */
    public final double getRefractionCeiling()
    {
        return m_refractionCeiling;
    }

    /**
     * Sets a value indicating the refraction ceiling.
     * The refraction ceiling is the geodetic altitude above which this model gives no atmospheric refraction.
     * @param value The refraction ceiling in meters.
     * Default is 5000 meters.
     */
    public final void setRefractionCeiling(double value)
    {
        throwIfFrozen();
        m_refractionCeiling = value;
    }

    /**
     * Gets the value of the atmosphere altitude.
     * @return The atmosphere altitude in meters. Default is 10000 meters.
     */
    public final double getAtmosphereAltitude()
    {
        return m_atmosphereAltitude;
    }

    /**
     * Sets a value indicating the atmosphere altitude.
     * The atmosphere altitude is the altitude asymptotically approached when the atmospheric refraction model calculates results.
     * @param value The atmosphere altitude in meters. Default is 10000 meters.
     */
    public final void setAtmosphereAltitude(double value)
    {
        throwIfFrozen();
        m_atmosphereAltitude = value;
    }

    /**
     * Gets the evaluator from the refraction model,
     * which evaluates the position of the refracted vector relative to the fixed frame of the central body.
     * @param evaluatorGroup The evaluator group.
     * @param vector The vector to refract with the atmosphere.
     * @return The evaluator of the refracted vector.
     */
    @Override public VectorEvaluator getEvaluator(@Nonnull EvaluatorGroup evaluatorGroup, @Nonnull final VectorDisplacement vector)
    {
        validateProperties(evaluatorGroup, vector);

        // Range checks happen here, not in the setters, so an out-of-range value is accepted until
        // an evaluator is requested.
        PropertyInvalidException.validateGreaterThanZero(m_refractionCeiling, "RefractionCeiling");
        PropertyInvalidException.validateGreaterThanZero(m_atmosphereAltitude, "AtmosphereAltitude");
        PropertyInvalidException.validateZeroToOne(m_kneeBendFactor, "KneeBendFactor", "The knee bend factor must be in the range 0 to 1.");

        return (VectorEvaluator)evaluatorGroup.createEvaluator(new EvaluatorGroup.Callback1<VectorEvaluator, VectorDisplacement>(this, "createEvaluator", new Class[]{EvaluatorGroup.class, VectorDisplacement.class}) {
            /**
             * Creates the evaluator.
             * @param eg The evaluator giver.
             * @param state The custom state object.
             * @return The evaluator.
             */
            @Override
            public VectorEvaluator invoke(EvaluatorGroup eg, VectorDisplacement state)
            {
                return ItuRP834Version4AtmosphericRefractionModel.this.createEvaluator(eg, state);
            }
        }, vector);
    }

    @Nonnull private final VectorEvaluator createEvaluator(final @Nonnull EvaluatorGroup evaluatorGroup, final @Nonnull VectorDisplacement vector)
    {
        // The initial point and the vector are both observed in the central body's fixed frame,
        // which is the frame the refraction is computed in.
        PointEvaluator initialPointPositionEvaluator = GeometryTransformer.observePoint(vector.getInitialPoint(), getCentralBody().getFixedFrame(), evaluatorGroup);
        VectorEvaluator vectorEvaluator = GeometryTransformer.observeVector(vector, getCentralBody().getFixedFrame().getAxes(), evaluatorGroup);
        AxesEvaluator axesEvaluator = GeometryTransformer.Advanced.getTransformationFromVectorsAxes(vector, getCentralBody().getFixedFrame().getAxes(), evaluatorGroup);
        // The three settings are passed by value, so the evaluator keeps the values in effect when
        // it was created, whatever the model is set to later.
        return new Evaluator(evaluatorGroup, getCentralBody().getShape(), axesEvaluator, vector.getInitialPoint().getEvaluator(evaluatorGroup), initialPointPositionEvaluator, vectorEvaluator, m_kneeBendFactor, m_refractionCeiling, m_atmosphereAltitude);
    }

    private double m_kneeBendFactor = 0.2;
    private double m_refractionCeiling = 5000.0;
    private double m_atmosphereAltitude = 10000.0;

    /**
     * Computes refraction angles from settings captured when the model built it.
     */
    private static final class Evaluator extends RefractedVectorEvaluator
    {
        private double m_kneeBendFactor;
        private double m_refractionCeiling;
        private double m_atmosphereAltitude;

        public Evaluator(@Nonnull EvaluatorGroup evaluatorGroup,
                         @Nonnull Ellipsoid centralBodyShape,
                         @Nonnull AxesEvaluator fixedAxesEvaluator,
                         @Nonnull PointEvaluator initialPointEvaluator,
                         @Nonnull PointEvaluator initialPointPositionEvaluator,
                         @Nonnull VectorEvaluator vectorEvaluator,
                         final double kneeBendFactor,
                         final double refractionCeiling,
                         final double atmosphereAltitude)
        {
            super(evaluatorGroup, centralBodyShape, fixedAxesEvaluator, initialPointEvaluator, initialPointPositionEvaluator, vectorEvaluator);
            m_kneeBendFactor = kneeBendFactor;
            m_refractionCeiling = refractionCeiling;
            m_atmosphereAltitude = atmosphereAltitude;
        }

        private Evaluator(@Nonnull Evaluator source, @Nonnull CopyContext context)
        {
            super(source, context);

            m_kneeBendFactor = source.m_kneeBendFactor;
            m_refractionCeiling = source.m_refractionCeiling;
            m_atmosphereAltitude = source.m_atmosphereAltitude;
        }

        @Override public Object clone(CopyContext context)
        {
            return new Evaluator(this, context);
        }

        @Override
        protected double computeRefractionAngle(@Nonnull JulianDate time, @Nonnull Cartesian initialPosition, @Nonnull Cartographic initialPositionCartographic, @Nonnull Cartesian refractionVector, @Nonnull double[] refractionAngleDerivative)
        {
            // The derivative output is always zero, so callers get no rate of change of the
            // refraction angle from this model.
            refractionAngleDerivative[0] = 0.0; // We don't compute the derivative for this model.

            Cartesian terminalPosition = Cartesian.add(initialPosition, refractionVector);
            Cartographic terminalPositionCartographic = getCentralBodyShape().cartesianToCartographic(terminalPosition);

            // Equal heights count as setting, so the terminal point becomes the reference.
            boolean rising = initialPositionCartographic.getHeight() < terminalPositionCartographic.getHeight();

            // The reference is always the lower endpoint. Altitude, radius and elevation are all
            // taken there.
            Cartographic altitudeReference = rising ? initialPositionCartographic : terminalPositionCartographic;

            // Only the lower endpoint is tested, so a vector that starts below the ceiling and
            // ends far above it is still refracted. A height exactly equal to the ceiling is also
            // still refracted.
            if ((rising && initialPositionCartographic.getHeight() > m_refractionCeiling) || // Rising is above the ceiling.
                (!rising && terminalPositionCartographic.getHeight() > m_refractionCeiling)) // Setting is above the ceiling.
            {
                return 0.0;
            }

            // If the vector is zero length, no refraction is possible.
            if (refractionVector.getMagnitudeSquared() < 1.0e-8)
            {
                return 0.0;
            }

            // Radius is the distance from the center to the surface projection of the reference
            // point. Both lengths are converted from meters to kilometers because the fit
            // coefficients expect kilometers.
            double radius = 0.001 * getCentralBodyShape().surfaceProjection(altitudeReference).getMagnitude();
            double geodeticAltitude_km = 0.001 * altitudeReference.getHeight();

            // Elevation is measured from the lower endpoint looking up. A setting vector is
            // therefore inverted so it points from the terminal point back toward the initial
            // point.
            double elevationAngle = rising ? AtmosphericRefractionUtilities.computeDeticElevationAngle(initialPositionCartographic, refractionVector) : AtmosphericRefractionUtilities.computeDeticElevationAngle(terminalPositionCartographic, refractionVector.invert());
            double elevationAngle_deg = Trig.radiansToDegrees(elevationAngle);
            double elevationAngle_deg_2 = elevationAngle_deg * elevationAngle_deg;

            double refractionRatio = radius / (radius + geodeticAltitude_km);
            // Both fits take kilometers and degrees. At altitude 0 the ratio is 1 and the
            // correction factor is 1.000315/1.000315, so the result is exactly 1 and theta is 0.
            // At 1 km with a radius near 6378 km it is about 0.99988, giving theta near -0.88
            // degrees.
            double geometricEarthAngle = refractionRatio * 1.000315 / (1 + 0.000315 * Math.exp(-0.1361 * geodeticAltitude_km));
            // Math.acos returns NaN for arguments above 1, so the value is capped to keep theta
            // finite.
            if (geometricEarthAngle > 1.0)
            {
                geometricEarthAngle = 1.0;
            }

            // The geometric Earth angle.
            double theta_deg = Trig.radiansToDegrees(-Math.acos(geometricEarthAngle));
            double theta_deg_2 = theta_deg * theta_deg;

            // Refraction in degrees for a ray at the geometric horizon angle theta, which is zero
            // or negative. At altitude 0, theta is 0 and this gives 1/1.314, about 0.761 degrees.
            double refractionAngle_deg = 1.0 /
                (1.314 + 0.6437 * theta_deg + 0.02869 * theta_deg_2 + geodeticAltitude_km * (0.2305 + 0.09428 * theta_deg + 0.01096 * theta_deg_2) + 0.008583 * geodeticAltitude_km * geodeticAltitude_km);

            // Once the elevation clears theta minus the horizon refraction, the elevation-based
            // fit replaces the horizon value. Below that point the horizon value is kept. At
            // altitude 0, an elevation of 0 degrees gives 1/1.728, about 0.579 degrees, and 10
            // degrees gives 1/10.862, about 0.092 degrees.
            if(elevationAngle_deg - (theta_deg - refractionAngle_deg) >= 0.0)
            {
                refractionAngle_deg = 1.0 /
                    (1.728 + 0.5411 * elevationAngle_deg + 0.03723 * elevationAngle_deg_2 + geodeticAltitude_km * (0.1815 + 0.06272 * elevationAngle_deg + 0.0138 * elevationAngle_deg_2) + geodeticAltitude_km * geodeticAltitude_km * (0.01727 + 0.008288 * elevationAngle_deg));
            }

            double refractionAngle = Trig.degreesToRadians(refractionAngle_deg);

            // Only setting vectors are adjusted by the atmosphere altitude and knee bend factor.
            // Rising vectors return the plain fit, so those two settings have no effect on them.
            if (!rising)
            {
                refractionAngle = AtmosphericRefractionUtilities.computeHighRefractionAngle(m_atmosphereAltitude, m_kneeBendFactor, refractionAngle, initialPositionCartographic, initialPosition, terminalPositionCartographic, terminalPosition, refractionVector);
            }

            return refractionAngle;
        }
    }
}
