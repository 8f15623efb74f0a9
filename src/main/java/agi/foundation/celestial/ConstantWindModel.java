/*
 * Models wind as one fixed vector in local east-north-up axes at a location. The model stores the
 * direction the wind comes from, in radians, plus a horizontal and a vertical speed. getEvaluator
 * checks these values and has the evaluator group build, from the services given, an evaluator
 * that turns direction and speed into east, north and up components once. That nested evaluator
 * returns the same vector at every date and zero for every derivative. It takes its availability,
 * time variation and thread safety from the location point's evaluator, which it owns and closes.
 */
package agi.foundation.celestial;

import agi.foundation.EvaluatorGroup;
import agi.foundation.IServiceProvider;
import agi.foundation.Motion1;
import agi.foundation.PropertyInvalidException;
import agi.foundation.Trig;
import agi.foundation.TypeLiteral;
import agi.foundation.compatibility.ArgumentNullException;
import agi.foundation.coordinates.Cartesian;
import agi.foundation.geometry.Axes;
import agi.foundation.geometry.AxesEastNorthUp;
import agi.foundation.geometry.ILocationPointService;
import agi.foundation.geometry.Point;
import agi.foundation.geometry.PointEvaluator;
import agi.foundation.geometry.VectorEvaluator;
import agi.foundation.infrastructure.CopyContext;
import agi.foundation.infrastructure.HashCode;
import agi.foundation.infrastructure.ServiceHelper;
import agi.foundation.time.JulianDate;
import agi.foundation.time.TimeIntervalCollection;
import agi.foundation.time.TimeIntervalCollection1;

import javax.annotation.Nonnull;

// Summary:
//     A simple wind model with a constant horizontal and vertical wind speed.
public class ConstantWindModel extends WindModel
{
    // Summary:
    //     Initializes a new instance of the agi.foundation.celestial.ConstantWindModel
    //     class.
    public ConstantWindModel()
    {
        // The default has zero direction and both speeds zero, and like the three-argument form it
        // takes Earth from the current central-bodies context.
        this(0.0, 0.0, 0.0);
    }

    public ConstantWindModel(double windDirection, double horizontalWindSpeed, double verticalWindSpeed)
    {
        this(windDirection, horizontalWindSpeed, verticalWindSpeed, CentralBodiesFacet.getFromContext().getEarth());
    }

    public ConstantWindModel(double windDirection, double horizontalWindSpeed, double verticalWindSpeed, CentralBody centralBody)
    {
        super(centralBody);

        m_windDirection = windDirection;
        m_horizontalWindSpeed = horizontalWindSpeed;
        m_verticalWindSpeed = verticalWindSpeed;
    }

    protected ConstantWindModel(@Nonnull ConstantWindModel model, @Nonnull CopyContext context)
    {
        super(model, context);

        m_windDirection = model.m_windDirection;
        m_horizontalWindSpeed = model.m_horizontalWindSpeed;
        m_verticalWindSpeed = model.m_verticalWindSpeed;
    }

    public Object clone(CopyContext context)
    {
        return new ConstantWindModel(this, context);
    }

    /**
     * All three stored values must match, and then the exact-type overload below must agree; a
     * subclass instance fails that overload unless the subclass overrides it.
     */
    final protected boolean checkForSameDefinition(WindModel other)
    {
        ConstantWindModel typedOther = (other instanceof ConstantWindModel ? (ConstantWindModel)other : null);
        return (typedOther != null) &&
            areSameDefinition(m_windDirection, typedOther.m_windDirection) &&
            areSameDefinition(m_horizontalWindSpeed, typedOther.m_horizontalWindSpeed) &&
            areSameDefinition(m_verticalWindSpeed, typedOther.m_verticalWindSpeed) &&
            checkForSameDefinition(typedOther);
    }

    protected boolean checkForSameDefinition(ConstantWindModel other)
    {
        // The exact class test means an instance of any subclass never matches here.
        return other != null && ((Object)other).getClass() == ConstantWindModel.class;
    }

    /**
     * Folds in the same three values that the definition check compares, so equal definitions give
     * equal hash codes.
     */
    protected int computeCurrentDefinitionHashCode()
    {
        return HashCode.combine(1763962067, super.computeCurrentDefinitionHashCode(),
            getDefinitionHashCode(m_windDirection), getDefinitionHashCode(m_horizontalWindSpeed),
            getDefinitionHashCode(m_verticalWindSpeed));
    }

    // Summary:
    //     Gets or sets the wind direction in radians. Direction refers to the direction
    //     the wind is coming from, not the direction it is blowing to.
    public final double getWindDirection()
    {
        return m_windDirection;
    }

    public final void setWindDirection(double value)
    {
        // Each setter first calls throwIfFrozen, so the values cannot change once the model is
        // frozen.
        throwIfFrozen();
        m_windDirection = value;
    }

    // Summary:
    //     Gets or sets the horizontal wind speed in meters per second
    public final double getHorizontalWindSpeed()
    {
        return m_horizontalWindSpeed;
    }

    public final void setHorizontalWindSpeed(double value)
    {
        throwIfFrozen();
        m_horizontalWindSpeed = value;
    }

    // Summary:
    //     Gets or sets the vertical wind speed in meters per second. Up is positive,
    //     down is negative.
    public final double getVerticalWindSpeed()
    {
        return m_verticalWindSpeed;
    }

    public final void setVerticalWindSpeed(double value)
    {
        throwIfFrozen();
        m_verticalWindSpeed = value;
    }

    public VectorEvaluator getEvaluator(EvaluatorGroup evaluatorGroup, IServiceProvider services)
    {
        this.validateProperties(evaluatorGroup, services);

        // Horizontal speed must be zero or more; vertical speed is not checked and may be
        // negative, meaning downward wind.
        PropertyInvalidException.validateNonNegative(getHorizontalWindSpeed(), "HorizontalWindSpeed");

        return evaluatorGroup.<VectorEvaluator>createEvaluator(new EvaluatorGroup.Callback1<VectorEvaluator, IServiceProvider>(this, "createEvaluator", new Class[] { EvaluatorGroup.class, IServiceProvider.class })
        {
            public VectorEvaluator invoke(EvaluatorGroup evaluatorGroup, IServiceProvider services)
            {
                return ConstantWindModel.this.createEvaluator(evaluatorGroup, services);
            }
        }, services);
    }

    /**
     * Builds the wind vector from the current field values, so later setter calls do not change
     * evaluators already created.
     */
    @Nonnull
    private VectorEvaluator createEvaluator(@Nonnull EvaluatorGroup evaluatorGroup, @Nonnull IServiceProvider services)
    {
        // The location comes from the services passed in, and the east-north-up axes below are
        // anchored at that point on the central body.
        ILocationPointService positionService = ServiceHelper.getService(new TypeLiteral<ILocationPointService>() {}, services);
        Point locationPoint = positionService.getLocationPoint();

        // Create east north up axes
        AxesEastNorthUp axes = new AxesEastNorthUp(this.getCentralBody(), locationPoint);

        // Reverse the direction, since it refers to where the wind comes from,
        // then split the speed into east and north components.
        double localAngleRadian = Trig.negativePiToPi(m_windDirection);
        // Adding or subtracting pi flips the from-direction into the to-direction. Example: a
        // direction of pi/2 (wind from the east) stays pi/2 after normalizing, is not negative,
        // and becomes -pi/2. Then sin gives east = -speed and cos gives north = 0, a wind blowing
        // west.
        if(localAngleRadian < 0.0)
            localAngleRadian += Math.PI;
        else
            localAngleRadian -= Math.PI;

        // Components are east, north and up in that order, matching the axes built above.
        Cartesian wind = new Cartesian(
            m_horizontalWindSpeed * Math.sin(localAngleRadian),
            m_horizontalWindSpeed * Math.cos(localAngleRadian),
            m_verticalWindSpeed);

        // The vector does not depend on the point's position; the point evaluator is kept for
        // availability, time variation, thread safety and disposal.
        PointEvaluator pointEvaluator = locationPoint.getEvaluator(evaluatorGroup);
        return new ConstantWindModelEvaluator(evaluatorGroup, axes, pointEvaluator, wind);
    }

    private static final class ConstantWindModelEvaluator extends VectorEvaluator
    {
        public ConstantWindModelEvaluator(@Nonnull EvaluatorGroup evaluatorGroup, @Nonnull Axes definedIn, @Nonnull PointEvaluator pointEvaluator, @Nonnull Cartesian wind)
        {
            super(evaluatorGroup);
            if (definedIn == null)
            {
                throw new ArgumentNullException("definedIn");
            }
            if (pointEvaluator == null)
            {
                throw new ArgumentNullException("pointEvaluator");
            }
            m_definedIn = definedIn;
            m_pointEvaluator = pointEvaluator;
            m_wind = wind;
        }

        /**
         * The axes and the point evaluator are remapped through the context, while the wind vector
         * object is shared with the original.
         */
        private ConstantWindModelEvaluator(@Nonnull ConstantWindModelEvaluator toClone, @Nonnull CopyContext context)
        {
            super(toClone, context);

            m_definedIn = context.updateReference(toClone.m_definedIn);
            m_pointEvaluator = toClone.m_pointEvaluator;
            m_wind = toClone.m_wind;

            updateEvaluatorReferences(context);
        }

        public void updateEvaluatorReferences(CopyContext context)
        {
            m_pointEvaluator = context.updateReference(m_pointEvaluator);
        }

        public Object clone(CopyContext context)
        {
            return new ConstantWindModelEvaluator(this, context);
        }

        protected void dispose(boolean disposing)
        {
            // The flag keeps a second dispose call from closing the point evaluator again.
            if (!m_isDisposed && disposing)
            {
                m_isDisposed = true;
                m_pointEvaluator.close();
            }

        }

        /**
         * This and the next three members report the point evaluator's answers even though the
         * wind vector itself never changes.
         */
        public TimeIntervalCollection getAvailabilityIntervals(TimeIntervalCollection overlappingInterval)
        {
            return m_pointEvaluator.getAvailabilityIntervals(overlappingInterval);
        }

        public boolean isAvailable(@Nonnull JulianDate julianDate)
        {
            return m_pointEvaluator.isAvailable(julianDate);
        }

        public boolean getIsTimeVarying()
        {
            return m_pointEvaluator.getIsTimeVarying();
        }

        public boolean getIsThreadSafe()
        {
            return m_pointEvaluator.getIsThreadSafe();
        }

        /**
         * Index 0 holds the wind and every higher index holds zero, since the vector is constant.
         * Example: order 2 gives [wind, zero, zero]; order 0 gives just [wind].
         */
        public Motion1<Cartesian> evaluate(@Nonnull JulianDate julianDate, int order)
        {
            Cartesian[] vectors = new Cartesian[order + 1];
            for(int i = 0; i < (order + 1); i++)
            {
                vectors[i] = new Cartesian();
            }

            vectors[0] = evaluate(julianDate);

            for(int i = 1; i <= order; i++)
            {
                vectors[i] = Cartesian.getZero();
            }

            return new Motion1<Cartesian>(vectors);
        }

        public Cartesian evaluate(@Nonnull JulianDate julianDate)
        {
            return m_wind;
        }

        /**
         * The vector is always expressed in the east-north-up axes built for the location point.
         */
        public TimeIntervalCollection1<Axes> getDefinedInIntervals()
        {
            return createConstantDefinedIn(m_definedIn);
        }

        @Nonnull
        private Cartesian m_wind = new Cartesian();
        private boolean m_isDisposed;
        @Nonnull
        private PointEvaluator m_pointEvaluator;
        @Nonnull
        private Axes m_definedIn;
    }

    /**
     * These three values are the whole definition: cloning, the definition check and hashing all
     * read exactly these.
     */
    private double m_windDirection;
    private double m_horizontalWindSpeed;
    private double m_verticalWindSpeed;
}
