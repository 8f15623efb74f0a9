package agi.foundation.celestial;

import agi.foundation.ComponentLibrary;
import agi.foundation.EvaluatorGroup;
import agi.foundation.IServiceProvider;
import agi.foundation.Motion1;
import agi.foundation.MotionEvaluator1;
import agi.foundation.compatibility.ArgumentNullException;
import agi.foundation.coordinates.AzimuthElevationRange;
import agi.foundation.coordinates.Cartesian;
import agi.foundation.coordinates.Cartographic;
import agi.foundation.geometry.Axes;
import agi.foundation.geometry.AxesNorthEastDown;
import agi.foundation.geometry.GeometryTransformer;
import agi.foundation.geometry.IKinematicStateService;
import agi.foundation.geometry.ILocationPointService;
import agi.foundation.geometry.IOrientationAxesService;
import agi.foundation.geometry.Point;
import agi.foundation.geometry.PointEvaluator;
import agi.foundation.geometry.ReferenceFrame;
import agi.foundation.geometry.Vector;
import agi.foundation.geometry.VectorDisplacement;
import agi.foundation.geometry.VectorEvaluator;
import agi.foundation.geometry.shapes.Ellipsoid;
import agi.foundation.infrastructure.CopyContext;
import agi.foundation.infrastructure.DefinitionalObject;
import agi.foundation.infrastructure.HashCode;
import agi.foundation.infrastructure.IThreadAware;
import agi.foundation.infrastructure.ServiceHelper;
import agi.foundation.time.JulianDate;
import agi.foundation.time.TimeIntervalCollection;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Represents a celestial body (for example, a planet or a moon) around which other objects move.
 */
public abstract class CentralBody extends DefinitionalObject implements IThreadAware, IServiceProvider, IOrientationAxesService, ILocationPointService, IKinematicStateService {

    /**
     * Initializes an instance of the {@link CentralBody} class.
     */
    protected CentralBody() {

        // Every constructed central body checks the models license here; the clone constructor
        // below does not repeat the check.
        ComponentLibrary.getModels().validateLicense();
    }

    /**
     * The Clone constructor for derived classes.
     * @param source The source instance to clone.
     * @param context The CopyContext instance to use that manages the cloning operation for a graph of objects.
     */
    protected CentralBody(@Nonnull final CentralBody source,
            @Nonnull final CopyContext context) {
        // This base class adds no fields of its own, so subclasses copy their own name, frames,
        // shape and center of mass point.
        super(source, context);

    }

    @Override
    protected final boolean checkForSameDefinition(final DefinitionalObject otherDefinitionalObject) {
        // A null or non-central-body argument yields false without reaching the typed overload, so
        // implementations of that overload only ever receive another CentralBody.
        final CentralBody otherCentralBody = otherDefinitionalObject instanceof CentralBody ? (CentralBody) otherDefinitionalObject : null;
        return otherCentralBody != null && checkForSameDefinition(otherCentralBody);
    }

    /**
     * Checks whether another central body has the same definition as this one.
     * @param otherCentralBody The object to compare.
     * @return A value that indicates whether the two objects represent the same definition.
     */
    protected abstract boolean checkForSameDefinition(CentralBody otherCentralBody);

    @Override
    protected int computeCurrentDefinitionHashCode() {
        // A fixed per-type seed is mixed into the base hash; subclasses combine their own
        // definition state on top of this value.
        return HashCode.combine(879123, super.computeCurrentDefinitionHashCode());
    }

    /**
     * Gets a value indicating whether an object is safe to use from multiple threads simultaneously.
     * @return A value of true if this object is thread-safe; otherwise, false.
     */
    public boolean getIsThreadSafe() {
        // Returned unconditionally, so every subclass reports true unless it overrides this
        // method.
        return true;
    }

    /**
     * Locates the specified service for this instance.
     * @param service A object that specifies the type of service object to get.
     * @return The service object, if found; otherwise, null
     */
    @Nullable
    public Object getService(@Nonnull final Class<?> service) {
        // Lookups for the location point, orientation axes and kinematic state services find this
        // object, because it implements those interfaces itself.
        return ServiceHelper.locateService(service, this);
    }

    /** 
     * Gets the name of the central body.
     */
    @Nonnull
    public abstract String getName();

    /**
     * Sets the name of the central body.
     */
    public abstract void setName(@Nonnull String value);

    /**
     * Gets the central body center of mass point.
     */
    @Nonnull
    public abstract Point getCenterOfMassPoint();

    /**
     * Sets the central body center of mass point.
     */
    public abstract void setCenterOfMassPoint(@Nonnull Point value);

    /**
     * Gets the fixed reference frame of the central body.
     */
    @Nonnull
    public abstract ReferenceFrame getFixedFrame();

    /**
     * Sets the fixed reference frame of the central body.
     */
    public abstract void setFixedFrame(@Nonnull ReferenceFrame value);

    /**
     * Gets the inertial reference frame of the central body.
     */
    @Nonnull
    public abstract ReferenceFrame getInertialFrame();

    /**
     * Sets the inertial reference frame of the central body.
     */
    public abstract void setInertialFrame(@Nonnull ReferenceFrame value);

    /**
     * Gets the principal reference frame of the central body.
     */
    @Nonnull
    public abstract ReferenceFrame getPrincipalFrame();

    /**
     * Sets the principal reference frame of the central body.
     */
    public abstract void setPrincipalFrame(@Nonnull ReferenceFrame value);

    /** 
     * Gets the shape of the central body.
     */
    @Nonnull
    public abstract Ellipsoid getShape();

    /**
     * Sets the shape of the central body.
     */
    public abstract void setShape(@Nonnull Ellipsoid value);

    /**
     * Gets the point that can be used to locate other objects relative to this one.
     */
    @Override
    @Nonnull
    public final Point getLocationPoint() {
        // Objects located relative to this body are measured from its center of mass, not from the
        // origin of any frame.
        return getCenterOfMassPoint();
    }

    /**
     * Gets the axes used to orient other objects relative to this one.
     */
    @Override
    @Nonnull
    public final Axes getOrientationAxes() {
        // Orientation uses the body-fixed axes, so directions given relative to this body rotate
        // with it.
        return getFixedFrame().getAxes();
    }

    /**
     * Gets the reference frame that can be used to identify the position, velocity, and acceleration states of other objects.
     */
    @Override
    @Nonnull
    public final ReferenceFrame getReferenceFrame() {
        // This is the same fixed frame that supplies the orientation axes, so position and
        // orientation services agree; being final, subclasses cannot make them differ.
        return getFixedFrame();
    }

    /**
     * Recalculates fixed and inertial frame origin points, if necessary.
     */
    public abstract void synchronizeOrigins();

    /**
     * Creates an object that allows motion to be observed relative to this celestial object.
     * @param point The object which translation is described relative to this celestial object.
     * @return The {@link MotionEvaluator1} instance that observes the location of a point relative to this central body.
     */
    @Nonnull
    public final MotionEvaluator1<Cartographic> observeCartographicPoint(@Nonnull final Point point) {

        // Convenience overload: the group comes from getOptimized, so callers need not create or
        // dispose one.
        return EvaluatorGroup.<MotionEvaluator1<Cartographic>>getOptimized(new EvaluatorGroup.Callback0<MotionEvaluator1<Cartographic>>() {

            @Override
            public MotionEvaluator1<Cartographic> invoke(EvaluatorGroup group) {
                return observeCartographicPoint(point, group);
            }

        });
    }

    /**
     * Creates an object that allows motion to be observed relative to this celestial object.
     * @param point The object which translation is described relative to this celestial object.
     * @param group The EvaluatorGroup instance to use to retrieve and create evaluators.
     * @return A {@link MotionEvaluator1} which observes the translation of another point relative to this point.
     */
    @Nonnull
    @SuppressWarnings("unchecked")
    public final MotionEvaluator1<Cartographic> observeCartographicPoint(@Nonnull final Point point,
            @Nonnull final EvaluatorGroup group) {

        if (point == null) {
            throw new ArgumentNullException("point");
        }

        if (group == null) {
            throw new ArgumentNullException("group");
        }

        // The method name and parameter types name createObserveCartographicPointEvaluator; they
        // must stay in step with that method's name and parameter list.
        return group.createEvaluator(new EvaluatorGroup.Callback1<MotionEvaluator1<Cartographic>, Point>(
                this,
                "createObserveCartographicPointEvaluator",
                new Class[]{EvaluatorGroup.class, Point.class}) {

            @Override
            public MotionEvaluator1<Cartographic> invoke(EvaluatorGroup group, Point point) {
                return CentralBody.this.createObserveCartographicPointEvaluator(group, point);
            }

        },
        point);
    }

    /**
     * The evaluator creation method called to create an evaluator that observes cartographic point.
     */
    @Nonnull
    private final MotionEvaluator1<Cartographic> createObserveCartographicPointEvaluator(
            @Nonnull final EvaluatorGroup group,
            @Nonnull final Point point) {

        // The point is first expressed in the fixed frame, whose origin the ellipsoid conversion
        // treats as its center. The shape is read once here, so a later setShape leaves existing
        // evaluators on the old ellipsoid.
        final PointEvaluator observingPointEvaluator = GeometryTransformer.observePoint(point, getFixedFrame(), group);
        return new CentralBody.ObserveCartographicPointEvaluator(group, observingPointEvaluator, getShape());
    }

    /**
     * Convenience overload with an optimized group; the displacement's initial point becomes the
     * observing point.
     */
    @Nonnull
    public final MotionEvaluator1<AzimuthElevationRange> getAzimuthElevationRangeEvaluator(@Nonnull final VectorDisplacement displacementVector) {

        return EvaluatorGroup.<MotionEvaluator1<AzimuthElevationRange>>getOptimized(new EvaluatorGroup.Callback0<MotionEvaluator1<AzimuthElevationRange>>() {

            @Override
            public MotionEvaluator1<AzimuthElevationRange> invoke(EvaluatorGroup group) {
                return getAzimuthElevationRangeEvaluator(displacementVector, group);
            }

        });
    }

    /**
     * Convenience overload with an optimized group; the vector should be defined relative to
     * observingPoint.
     */
    @Nonnull
    public final MotionEvaluator1<AzimuthElevationRange> getAzimuthElevationRangeEvaluator(@Nonnull final Vector vector,
            @Nonnull final Point observingPoint) {

        return EvaluatorGroup.<MotionEvaluator1<AzimuthElevationRange>>getOptimized(new EvaluatorGroup.Callback0<MotionEvaluator1<AzimuthElevationRange>>() {

            @Override
            public MotionEvaluator1<AzimuthElevationRange> invoke(EvaluatorGroup group) {
                return getAzimuthElevationRangeEvaluator(vector, observingPoint, group);
            }

        });
    }

    /**
     * Creates an object that observes the displacement with respect to the north-east-down axes at the initial point
     * of the displacement on this central body.
     * @param displacementVector The {@link VectorDisplacement} instance which describes the displacement of another point relative to this central body.
     * The displacement vector should have an initial point on this central body.
     * @param group The EvaluatorGroup instance to use to retrieve and create evaluators.
     * @return A {@link MotionEvaluator1} that contains the range, azimuth and elevation describing the specified displacement from
     * this central body to another point in space.
     */
    @Nonnull
    public final MotionEvaluator1<AzimuthElevationRange> getAzimuthElevationRangeEvaluator(@Nonnull final VectorDisplacement displacementVector,
            @Nonnull final EvaluatorGroup group) {
        if (displacementVector == null) {
            throw new ArgumentNullException("displacementVector");
        }
        // The initial point becomes the observing point, so azimuth and elevation are measured in
        // the north-east-down axes at the start of the displacement.
        return getAzimuthElevationRangeEvaluator(displacementVector, displacementVector.getInitialPoint(), group);
    }

    /**
     * Computes the range, azimuth and elevation describing the specified displacement from this central body to another point in space.
     * @param vector A {@link Vector} defined in the same reference frame as the observing point.
     * @param point The point at which the vector is observed.
     * @param group The EvaluatorGroup instance to use to retrieve and create evaluators.
     * @return A new {@link MotionEvaluator1} instance that computes an AzimuthElevationRange from the specified
     * vector and an observing point on this central body.
     */
    @Nonnull
    @SuppressWarnings("unchecked")
    public final MotionEvaluator1<AzimuthElevationRange> getAzimuthElevationRangeEvaluator(@Nonnull final Vector vector,
            @Nonnull final Point point,
            @Nonnull final EvaluatorGroup group) {

        if (vector == null) {
            throw new ArgumentNullException("vector");
        }

        if (point == null) {
            throw new ArgumentNullException("observingPoint");
        }

        if (group == null) {
            throw new ArgumentNullException("group");
        }

        // The name and parameter type array must match createAzimuthElevationRangeEvaluator;
        // vector and point are handed to the callback as its two arguments, in that order.
        return group.createEvaluator(new EvaluatorGroup.Callback2<MotionEvaluator1<AzimuthElevationRange>, Vector, Point>(
                this,
                "createAzimuthElevationRangeEvaluator",
                new Class[]{EvaluatorGroup.class, Vector.class, Point.class}) {

            @Override
            public MotionEvaluator1<AzimuthElevationRange> invoke(EvaluatorGroup group, Vector vector, Point point) {
                return CentralBody.this.createAzimuthElevationRangeEvaluator(group, vector, point);
            }

        },
        vector,
        point);
    }

    /**
     * The evaluator creation method called to create an evaluator that computes the range azimuth, and elevation describing the specified
     * displacement from this central body to another point in space.
     */
    @Nonnull
    private final MotionEvaluator1<AzimuthElevationRange> createAzimuthElevationRangeEvaluator(
            @Nonnull final EvaluatorGroup group,
            @Nonnull final Vector vector,
            @Nonnull final Point point) {

        // A new north-east-down axes object is built on every call from this body and the point;
        // the vector is re-expressed in it before conversion to azimuth, elevation and range.
        final VectorEvaluator vectorInTopographic = GeometryTransformer.observeVector(vector, new AxesNorthEastDown(this, point), group);
        return new CentralBody.AzimuthElevationRangeEvaluator(group, vectorInTopographic);
    }

    /**
     * Converts a point observed in the fixed frame to cartographic coordinates on the body's
     * ellipsoid. It owns the point evaluator and closes it on dispose.
     */
    private static final class ObserveCartographicPointEvaluator extends MotionEvaluator1<Cartographic> {

        @Nonnull
        private Ellipsoid m_shape;

        @Nonnull
        private PointEvaluator m_pointEvaluator;

        /**
         * Initializes a new instance of the {@link CentralBody.ObserveCartographicPointEvaluator} class.
         * @param group The EvaluatorGroup managing this class.
         * @param pointEvaluator The PointEvaluator that observes the translation of a point of interest.
         * @param shape The {@link Ellipsoid} that defines the mapping overwhich the translation will be observed.
         */
        public ObserveCartographicPointEvaluator(@Nonnull final EvaluatorGroup group,
                @Nonnull final PointEvaluator pointEvaluator,
                @Nonnull final Ellipsoid shape) {

            super(group);

            if (pointEvaluator == null) {
                throw new ArgumentNullException("pointEvaluator");
            }

            if (shape == null) {
                throw new ArgumentNullException("shape");
            }

            m_pointEvaluator = pointEvaluator;
            m_shape = shape;
        }

        /**
         * Initializes a new instance of the {@link CentralBody.ObserveCartographicPointEvaluator} class for cloning.
         * @param source The source instance to clone.
         * @param context The CopyContext instance to use that manages the cloning operation for a graph of objects.
         */
        private ObserveCartographicPointEvaluator(@Nonnull final CentralBody.ObserveCartographicPointEvaluator source,
                @Nonnull final CopyContext context) {

            super(source, context);

            // The reference is copied first and then replaced by updateEvaluatorReferences, which
            // maps it through the context to the cloned evaluator.
            m_pointEvaluator = source.m_pointEvaluator;

            // The shape is not an evaluator, so it is remapped here rather than in
            // updateEvaluatorReferences.
            m_shape = context.updateReference(source.m_shape);

            updateEvaluatorReferences(context);
        }

        @Override
        public void updateEvaluatorReferences(final CopyContext context) {
            m_pointEvaluator = context.updateReference(m_pointEvaluator);
        }

        @Override
        public Object clone(final CopyContext context) {
            return new CentralBody.ObserveCartographicPointEvaluator(this, context);
        }

        @Override
        protected void dispose(final boolean disposing) {
            if (disposing) {
                // Only the owned point evaluator is closed; the shape came from the central body
                // and is not closed.
                m_pointEvaluator.close();
            }
        }

        /**
         * Availability, time variation and thread safety all come from the point evaluator, since
         * the ellipsoid conversion adds no time dependence of its own.
         */
        @Override
        public TimeIntervalCollection getAvailabilityIntervals(final TimeIntervalCollection knownAvailableIntervals) {
            return m_pointEvaluator.getAvailabilityIntervals(knownAvailableIntervals);
        }

        @Override
        public boolean isAvailable(@Nonnull final JulianDate t) {
            return m_pointEvaluator.isAvailable(t);
        }

        @Override
        public boolean getIsTimeVarying() {
            return m_pointEvaluator.getIsTimeVarying();
        }

        @Override
        public boolean getIsThreadSafe() {
            return m_pointEvaluator.getIsThreadSafe();
        }

        @Override
        @Nonnull
        public Cartographic evaluate(@Nonnull final JulianDate t) {
            final Cartesian observedCartesian = m_pointEvaluator.evaluate(t);
            return m_shape.cartesianToCartographic(observedCartesian);
        }

        @Override
        @Nonnull
        public Motion1<Cartographic> evaluate(@Nonnull final JulianDate t,
                final int motionDerivativeOrder) {
            final Motion1<Cartesian> observedCartesian = m_pointEvaluator.evaluate(t, motionDerivativeOrder);
            // The same derivative order goes to both steps, so the Cartesian motion carries
            // exactly the derivatives the cartographic conversion expects.
            return m_shape.cartesianToCartographic(observedCartesian, motionDerivativeOrder);
        }
    }

    /**
     * Turns a vector already expressed in north-east-down axes into azimuth, elevation and range.
     * It owns that vector evaluator.
     */
    private static final class AzimuthElevationRangeEvaluator extends MotionEvaluator1<AzimuthElevationRange> {

        @Nonnull
        private VectorEvaluator m_vectorInTopographic;

        /**
         * Initializes a new instance of the {@link CentralBody.AzimuthElevationRangeEvaluator} class.
         * @param group The EvaluatorGroup managing this class.
         * @param vectorInTopographic The VectorEvaluator that represents the displacement vector from the central body to point in space.
         */
        public AzimuthElevationRangeEvaluator(@Nonnull final EvaluatorGroup group,
                @Nonnull final VectorEvaluator vectorInTopographic) {

            super(group);

            if (vectorInTopographic == null) {
                throw new ArgumentNullException("vectorInTopographic");
            }

            m_vectorInTopographic = vectorInTopographic;
        }

        /**
         * Initializes a new instance of the {@link CentralBody.AzimuthElevationRangeEvaluator} class for cloning.
         * @param source The source instance to clone.
         * @param context The CopyContext instance to use that manages the cloning operation for a graph of objects.
         */
        private AzimuthElevationRangeEvaluator(@Nonnull final CentralBody.AzimuthElevationRangeEvaluator source,
                @Nonnull final CopyContext context) {

            super(source, context);

            // Copied here, then remapped through the context by updateEvaluatorReferences, as in
            // the cartographic evaluator.
            m_vectorInTopographic = source.m_vectorInTopographic;

            updateEvaluatorReferences(context);
        }

        @Override
        public void updateEvaluatorReferences(final CopyContext context) {
            m_vectorInTopographic = context.updateReference(m_vectorInTopographic);
        }

        @Override
        public Object clone(final CopyContext context) {
            return new CentralBody.AzimuthElevationRangeEvaluator(this, context);
        }

        @Override
        protected void dispose(final boolean disposing) {
            if (disposing) {
                // The owned vector evaluator is closed only on an explicit dispose.
                m_vectorInTopographic.close();
            }
        }

        @Override
        public TimeIntervalCollection getAvailabilityIntervals(final TimeIntervalCollection knownAvailableIntervals) {
            return m_vectorInTopographic.getAvailabilityIntervals(knownAvailableIntervals);
        }

        @Override
        public boolean isAvailable(@Nonnull final JulianDate t) {
            return m_vectorInTopographic.isAvailable(t);
        }

        @Override
        public boolean getIsTimeVarying() {
            return m_vectorInTopographic.getIsTimeVarying();
        }

        @Override
        public boolean getIsThreadSafe() {
            return m_vectorInTopographic.getIsThreadSafe();
        }

        /**
         * Creates a new {@link AzimuthElevationRange} that describes the observed vector with respect to the
         * north-east-down axes of the observing point.
         * @param t The time at which to get the AzimuthElevationRange.
         * @return A new {@link AzimuthElevationRange} describing the specified displacement.
         */
        @Override
        @Nonnull
        public AzimuthElevationRange evaluate(@Nonnull final JulianDate t) {
            return AzimuthElevationRange.fromCartesian(m_vectorInTopographic.evaluate(t));
        }

        @Override
        @Nonnull
        public Motion1<AzimuthElevationRange> evaluate(@Nonnull final JulianDate t,
                final int motionDerivativeOrder) {
            // Derivatives of the topographic vector become rates of azimuth, elevation and range,
            // up to the same order.
            return AzimuthElevationRange.convertMotion(m_vectorInTopographic.evaluate(t, motionDerivativeOrder), motionDerivativeOrder);
        }
    }
}
