package agi.foundation.geometry;

import agi.foundation.ComponentLibrary;
import agi.foundation.EvaluatorGroup;
import agi.foundation.Localization;
import agi.foundation.Motion1;
import agi.foundation.PropertyInvalidException;
import agi.foundation.celestial.CentralBodiesFacet;
import agi.foundation.celestial.CentralBody;
import agi.foundation.compatibility.ArgumentNullException;
import agi.foundation.coordinates.Cartesian;
import agi.foundation.coordinates.Cartographic;
import agi.foundation.geometry.shapes.Ellipsoid;
import agi.foundation.geometry.shapes.EllipsoidSurfaceRegion;
import agi.foundation.geometry.shapes.EllipsoidSurfaceRegionHole;
import agi.foundation.infrastructure.CopyContext;
import agi.foundation.infrastructure.DefinitionalObject;
import agi.foundation.infrastructure.DependencyEnumerator;
import agi.foundation.infrastructure.EvaluatorHelper;
import agi.foundation.infrastructure.HashCode;
import agi.foundation.time.JulianDate;
import agi.foundation.time.TimeIntervalCollection;
import agi.foundation.time.TimeIntervalCollection1;

import java.util.List;

import javax.annotation.Nonnull;

/**
 * Represents the point on the surface of a {@link CentralBody} that lies within a specified
 * {@link EllipsoidSurfaceRegion} and is nearest to a given {@link Point reference point}.
 * If the reference point lies over the region, the point is directly beneath it on the surface;
 * otherwise it is the closest point on the boundary of the region or of the hole containing it.
 */
public class PointInRegionNearestToReferencePoint extends Point
{
    /**
     * All three fields may be null until configured; getEvaluator rejects a null in any of them
     * with a PropertyInvalidException.
     */
    private Point m_referencePoint;
    private EllipsoidSurfaceRegion m_surfaceRegion;
    private CentralBody m_centralBody;

    /**
     * Initializes a new instance of the {@link PointInRegionNearestToReferencePoint} class.
     */
    public PointInRegionNearestToReferencePoint()
    {
        // Leaves the central body, reference point and region null, so every property must be set
        // before getEvaluator is called.
        this((CentralBody)null, (Point)null, (EllipsoidSurfaceRegion)null);
    }

    /**
     * Initializes a new instance of the {@link PointInRegionNearestToReferencePoint} class.
     *
     * @param referencePoint The reference point from which the nearest point within the specified {@link EllipsoidSurfaceRegion} will be taken.
     * @param surfaceRegion The region the point is constrained to lie within, from which the nearest point to the specified reference point will be taken.
     */
    public PointInRegionNearestToReferencePoint(Point referencePoint, EllipsoidSurfaceRegion surfaceRegion)
    {
        // Uses the Earth from the central bodies facet of the current context.
        this(CentralBodiesFacet.getFromContext().getEarth(), referencePoint, surfaceRegion);
    }

    /**
     * Initializes a new instance of the {@link PointInRegionNearestToReferencePoint} class.
     *
     * @param centralBody The {@link CentralBody} which the point is constrained to rest upon.
     * @param referencePoint The reference point from which the nearest point within the specified {@link EllipsoidSurfaceRegion} will be taken.
     * @param surfaceRegionInterface The {@link IGetEllipsoidSurfaceRegion} object used to obtain the region the point is constrained to lie within, from which the nearest point to the specified reference point will be taken.
     */
    public PointInRegionNearestToReferencePoint(CentralBody centralBody, Point referencePoint, @Nonnull IGetEllipsoidSurfaceRegion surfaceRegionInterface)
    {
        // Chaining to another constructor must be the first statement, so the license check runs
        // before surfaceRegionInterface is tested for null.
        this(centralBody, referencePoint, (EllipsoidSurfaceRegion)null);
        if (surfaceRegionInterface == null)
        {
            throw new ArgumentNullException("surfaceRegionInterface");
        }
        // The region is obtained once, at construction, and stored; the interface object itself is
        // not kept.
        this.m_surfaceRegion = surfaceRegionInterface.getEllipsoidSurfaceRegion();
    }

    /**
     * Initializes a new instance of the {@link PointInRegionNearestToReferencePoint} class.
     *
     * @param centralBody The {@link CentralBody} which the point is constrained to rest upon.
     * @param referencePoint The reference point from which the nearest point within the specified {@link EllipsoidSurfaceRegion} will be taken.
     * @param surfaceRegion The region the point is constrained to lie within, from which the nearest point to the specified reference point will be taken.
     */
    public PointInRegionNearestToReferencePoint(CentralBody centralBody, Point referencePoint, EllipsoidSurfaceRegion surfaceRegion)
    {
        // Every public constructor chains here, so each one validates the license before any field
        // is set.
        ComponentLibrary.getModels().validateLicense();
        this.m_referencePoint = referencePoint;
        this.m_centralBody = centralBody;
        this.m_surfaceRegion = surfaceRegion;
    }

    /**
     * Initializes a new instance of the {@link PointInRegionNearestToReferencePoint} class as a clone of an existing instance.
     *
     * @param source The object to clone.
     * @param context The context that the copying is taking place within.
     */
    protected PointInRegionNearestToReferencePoint(@Nonnull PointInRegionNearestToReferencePoint source, @Nonnull CopyContext context)
    {
        super(source, context);
        // Each reference goes through the copy context so that it can be mapped to a copy made
        // within the same context.
        this.m_surfaceRegion = (EllipsoidSurfaceRegion)context.updateReference(source.m_surfaceRegion);
        this.m_centralBody = (CentralBody)context.updateReference(source.m_centralBody);
        this.m_referencePoint = (Point)context.updateReference(source.m_referencePoint);
    }

    /**
     * Creates and initializes a copy of the object.
     *
     * @param context The context that the copying is taking place within.
     * @return A clone of the object.
     */
    public Object clone(CopyContext context)
    {
        return new PointInRegionNearestToReferencePoint(this, context);
    }

    /**
     * Checks if this object describes the same resource as some other object.
     *
     * @param other The object to compare with.
     * @return <code>true</code> if the objects are the same; otherwise, <code>false</code>.
     */
    protected final boolean checkForSameDefinition(Point other)
    {
        // Any other Point type, and null, never matches.
        PointInRegionNearestToReferencePoint comparisonPoint = other instanceof PointInRegionNearestToReferencePoint ? (PointInRegionNearestToReferencePoint)other : null;
        return comparisonPoint != null &&
               areSameDefinition(this.m_referencePoint, comparisonPoint.m_referencePoint) &&
               areSameDefinition(this.m_surfaceRegion, comparisonPoint.m_surfaceRegion) &&
               areSameDefinition(this.m_centralBody, comparisonPoint.m_centralBody) &&
               this.checkForSameDefinition(comparisonPoint);
    }

    /**
     * Checks if this object describes the same resource as some other object.
     *
     * @param other The object to compare with.
     * @return <code>true</code> if the objects are the same; otherwise, <code>false</code>.
     */
    protected boolean checkForSameDefinition(PointInRegionNearestToReferencePoint other)
    {
        // Matches only when the other object is exactly this class; an instance of a subclass is
        // rejected unless the subclass overrides this method.
        return other != null && ((Object)other).getClass() == PointInRegionNearestToReferencePoint.class;
    }

    /**
     * Computes the definition hash code for this instance.
     * This hash code is combined with the hash codes of related objects to determine when two objects describe
     * the same resource. These hash codes do not have to be unique.
     *
     * @return The current definition hash code, which is not necessarily stable for mutable objects.
     */
    protected int computeCurrentDefinitionHashCode()
    {
        // The constant seed is specific to this type and is combined with the base hash and the
        // hashes of the three definitional members.
        return HashCode.combine(673765320,
            super.computeCurrentDefinitionHashCode(),
            DefinitionalObject.getDefinitionHashCode(this.m_referencePoint),
            DefinitionalObject.getDefinitionHashCode(this.m_surfaceRegion),
            DefinitionalObject.getDefinitionHashCode(this.m_centralBody));
    }

    /**
     * Enumerates the dependencies of this point, which are typically resources that must be advanced before this resource.
     *
     * @param enumerator The dependency enumeration.
     */
    public void enumerateDependencies(DependencyEnumerator enumerator)
    {
        super.enumerateDependencies(enumerator);
        enumerator.enumerateAnyObject(this.m_referencePoint);
        enumerator.enumerateAnyObject(this.m_surfaceRegion);
        enumerator.enumerate(this.m_centralBody);
    }

    /**
     * Gets the reference point from which the nearest point within the specified {@link EllipsoidSurfaceRegion} will be taken.
     */
    public final Point getReferencePoint()
    {
        return this.m_referencePoint;
    }

    /**
     * Sets the reference point from which the nearest point within the specified {@link EllipsoidSurfaceRegion} will be taken.
     */
    public final void setReferencePoint(Point value)
    {
        this.throwIfFrozen();
        this.m_referencePoint = value;
    }

    /**
     * Gets the region the point is constrained to lie within, from which the nearest point to the specified reference point will be taken.
     */
    public final EllipsoidSurfaceRegion getSurfaceRegion()
    {
        return this.m_surfaceRegion;
    }

    /**
     * Sets the region the point is constrained to lie within, from which the nearest point to the specified reference point will be taken.
     */
    public final void setSurfaceRegion(EllipsoidSurfaceRegion value)
    {
        this.throwIfFrozen();
        this.m_surfaceRegion = value;
    }

    /**
     * Gets the {@link CentralBody} which the point is constrained to rest upon.
     */
    public final CentralBody getCentralBody()
    {
        return this.m_centralBody;
    }

    /**
     * Sets the {@link CentralBody} which the point is constrained to rest upon.
     */
    public final void setCentralBody(CentralBody value)
    {
        this.throwIfFrozen();
        this.m_centralBody = value;
    }

    /**
     * Gets an evaluator corresponding to the property.
     *
     * @param evaluatorGroup The evaluator group that all evaluators will be added to.
     * @return An evaluator that supports the property.
     */
    public PointEvaluator getEvaluator(EvaluatorGroup evaluatorGroup)
    {
        if (evaluatorGroup == null)
        {
            throw new ArgumentNullException("group");
        }

        // Checks run in this order, so with several properties unset the exception names the
        // central body first.
        PropertyInvalidException.validateNonNull(this.getCentralBody(), "CentralBody");
        PropertyInvalidException.validateNonNull(this.getReferencePoint(), "ReferencePoint");
        PropertyInvalidException.validateNonNull(this.getSurfaceRegion(), "SurfaceRegion");

        //To avoid creating a circular dependency
        if (this.getReferencePoint() == this)
        {
            // Only a direct self-reference is rejected here.
            throw new PropertyInvalidException("ReferencePoint", Localization.getPointCannotReferenceSelf());
        }

        // The shape comparison below is by reference: a region built on a different Ellipsoid
        // instance with the same radii still fails.
        EllipsoidSurfaceRegion region = this.getSurfaceRegion().getEllipsoidSurfaceRegion();
        if (region.getReferenceSurface() != this.getCentralBody().getShape())
        {
            throw new PropertyInvalidException("SurfaceRegion", Localization.getReferenceShapeMismatch());
        }

        // The validated region and reference point are handed to the group as callback arguments,
        // and the evaluator is built from those arguments.
        return evaluatorGroup.createEvaluator(new EvaluatorGroup.Callback2<PointEvaluator, EllipsoidSurfaceRegion, Point>(
                this, "createEvaluator", new Class[] { EvaluatorGroup.class, EllipsoidSurfaceRegion.class, Point.class })
        {
            public PointEvaluator invoke(EvaluatorGroup evaluatorGroup2,
                                         EllipsoidSurfaceRegion surfaceRegion,
                                         Point referencePoint)
            {
                return createEvaluator(evaluatorGroup2, surfaceRegion, referencePoint);
            }
        },
        region,
        this.getReferencePoint());
    }

    @Nonnull
    private PointEvaluator createEvaluator(@Nonnull EvaluatorGroup group, @Nonnull EllipsoidSurfaceRegion region, @Nonnull Point referencePoint)
    {
        // The central body is read again here, when the group calls back, not captured at
        // validation time.
        ReferenceFrame centralBodyFixedFrame = this.getCentralBody().getFixedFrame();

        //We need a point evaluator for the reference point, so that the closest point on the surface region can be obtained
        PointEvaluator referencePointEvaluator = GeometryTransformer.observePoint(referencePoint, centralBodyFixedFrame, group);
        // Evaluator output is expressed in the central body fixed frame, the frame its defined-in
        // intervals report.
        return new Evaluator(group, centralBodyFixedFrame, this.getCentralBody().getShape(), referencePointEvaluator, region);
    }

    /**
     * Projects the reference point onto the ellipsoid and clamps it into the region. Availability,
     * time variation and thread safety all come from the reference point evaluator alone.
     */
    private static final class Evaluator extends PointEvaluator
    {
        @Nonnull
        private Ellipsoid m_shape;

        @Nonnull
        private ReferenceFrame m_frame;

        @Nonnull
        private EllipsoidSurfaceRegion m_surfaceRegion;

        private boolean m_isDisposed;

        @Nonnull
        private PointEvaluator m_pointEvaluator;

        /**
         * Creates a new instance of PointInRegionNearestToReferencePoint.Evaluator.
         *
         * @param group The evaluator group to attach this evaluator to.
         * @param centralBodyFrame The frame in which cartesian coordinates are defined.
         * @param centralBodyShape The shape of the central body on whose surface the point lies.
         * @param pointEvaluator The point whose position to base this evaluator's output upon.
         * @param surfaceRegion The surface region within which this point's position should be constrained.
         */
        public Evaluator(@Nonnull EvaluatorGroup group,
                         @Nonnull ReferenceFrame centralBodyFrame,
                         @Nonnull Ellipsoid centralBodyShape,
                         @Nonnull PointEvaluator pointEvaluator,
                         @Nonnull EllipsoidSurfaceRegion surfaceRegion)
        {
            super(group);
            if (pointEvaluator == null)
            {
                throw new ArgumentNullException("pointEvaluator");
            }

            this.m_frame = centralBodyFrame;
            this.m_shape = centralBodyShape;
            this.m_pointEvaluator = pointEvaluator;
            this.m_surfaceRegion = surfaceRegion;
        }

        /**
         * Initializes a new instance of this class as a clone of an existing instance.
         */
        private Evaluator(@Nonnull Evaluator source, @Nonnull CopyContext context)
        {
            super(source, context);
            this.m_frame = (ReferenceFrame)context.updateReference(source.m_frame);
            this.m_shape = (Ellipsoid)context.updateReference(source.m_shape);
            // The region stays the same object as in the source; only the frame, shape and point
            // evaluator go through the copy context.
            this.m_pointEvaluator = source.m_pointEvaluator;
            this.m_surfaceRegion = source.m_surfaceRegion;

            // Maps the point evaluator after the fields are set, so the copy uses the evaluator
            // copied within the same context.
            updateEvaluatorReferences(context);
        }

        /**
         * Updates the evaluator references.
         *
         * @param context The context that the copying is taking place within.
         */
        public void updateEvaluatorReferences(CopyContext context)
        {
            this.m_pointEvaluator = (PointEvaluator)context.updateReference(this.m_pointEvaluator);
        }

        /**
         * Creates and initializes a copy of the object.
         *
         * @param context The context that the copying is taking place within.
         * @return A clone of the object.
         */
        public Object clone(CopyContext context)
        {
            return new Evaluator(this, context);
        }

        /**
         * Disposes of resources used by an object.
         *
         * @param disposing Specifies whether this method was called directly by the user's code.
         */
        protected void dispose(boolean disposing)
        {
            // Closes the reference point evaluator at most once, and only on an explicit dispose.
            if (!this.m_isDisposed && disposing)
            {
                this.m_isDisposed = true;
                this.m_pointEvaluator.close();
            }
        }

        /**
         * Gets all the times when the object is available, intersected with a specified interval.
         *
         * @param interval The interval on which to search for available data.
         * @return A time interval collection containing all data available on the specified interval.
         */
        public TimeIntervalCollection getAvailabilityIntervals(TimeIntervalCollection interval)
        {
            return EvaluatorHelper.getAvailabilityIntervals(interval, this.m_pointEvaluator);
        }

        /**
         * Determines whether the quantity being evaluated is available at a particular time.
         *
         * @param date The date to test.
         * @return <code>true</code> if the data is available at the given time; otherwise, <code>false</code>.
         */
        public boolean isAvailable(@Nonnull JulianDate date)
        {
            return EvaluatorHelper.allEvaluatorsAreAvailable(date, this.m_pointEvaluator);
        }

        /**
         * Indicates if the quantity being evaluated may return different values across different times.
         * If the quantity being evaluated is defined to be constant, this property is <code>false</code>.
         * This property indicates a time-varying quantity may exist, but not whether a particular call to
         * {@link #evaluate(JulianDate)} returns a time-varying result.
         */
        public boolean getIsTimeVarying()
        {
            return EvaluatorHelper.anyEvaluatorIsTimeVarying(this.m_pointEvaluator);
        }

        /**
         * Indicates whether this evaluator can be safely used from multiple threads simultaneously.
         */
        public boolean getIsThreadSafe()
        {
            return EvaluatorHelper.allEvaluatorsAreThreadSafe(this.m_pointEvaluator);
        }

        /**
         * Gets a time varying set of time intervals during which {@link #evaluate(JulianDate)} will return values in the indicated frame.
         *
         * @return An object containing the data.
         */
        public TimeIntervalCollection1<ReferenceFrame> getDefinedInIntervals()
        {
            return createConstantDefinedIn(this.m_frame);
        }

        /**
         * Gets the value of the quantity being evaluated at a specified time and returns derivatives up to a given order.
         * Only the value itself is computed.
         *
         * @param date The time to evaluate.
         * @param order The order of the derivative to compute.
         * @return An object containing the requested order of the quantity.
         */
        @Nonnull
        public Motion1<Cartesian> evaluate(@Nonnull JulianDate date, int order)
        {
            // Any requested order yields only the order-zero value, so the result has order zero
            // even when order is 1 or more.
            return new Motion1<Cartesian>(new Cartesian[] { this.evaluate(date) });
        }

        /**
         * Gets the value of the quantity being evaluated at a specified time.
         *
         * @param date The time to evaluate.
         * @return The requested order of the quantity.
         */
        @Nonnull
        public Cartesian evaluate(@Nonnull JulianDate date)
        {
            // The reference position is in the central body fixed frame, as observed in
            // createEvaluator, which is the frame cartesianToCartographic works in.
            Cartesian position = this.m_pointEvaluator.evaluate(date);

            Cartographic positionCartographic = this.m_shape.cartesianToCartographic(position);
            // Setting height to zero drops the point straight down onto the ellipsoid; e.g. a
            // position at longitude 0.5, latitude 0.3 and 400 km height becomes the surface point
            // at longitude 0.5, latitude 0.3. The region tests below use this surface point.
            positionCartographic = new Cartographic(positionCartographic.getLongitude(), positionCartographic.getLatitude(), 0);
            // The outer boundary is tested first, ignoring holes; holes matter only for a point
            // already inside it.
            if (this.m_surfaceRegion.isPointInsideRegionIgnoringHoles(positionCartographic))
            {
                // Holes are checked in list order and the first that contains the point wins; with
                // no holes, or none containing it, the projected point itself is returned.
                for (EllipsoidSurfaceRegionHole hole : this.m_surfaceRegion.getHoles())
                {
                    if (hole.isPointInsideRegion(positionCartographic))
                    {
                        //The point is constrained to lie within the partial content of the surface region (i.e. the outer region defined by the provided points,
                        //excluding any holes defined within the surface region).
                        //If the reference point resides within such a "hole", then the closest point within the surface region
                        //is the closest point on the edge of the hole.
                        Cartographic closestPoint = hole.getBoundaryCurve().findClosestPointOnCurve(positionCartographic);
                        // Only this hole's boundary curve is searched; the outer boundary is not
                        // considered here.
                        return this.m_shape.cartographicToCartesian(closestPoint);
                    }
                }

                //If the point is within the region, then the closest point is that point itself
                return this.m_shape.cartographicToCartesian(positionCartographic);
            }
            else
            {
                //The point is outside the surface region, so the closest point is the edge of the region
                Cartographic closestPoint = this.m_surfaceRegion.getBoundaryCurve().findClosestPointOnCurve(positionCartographic);
                // Holes are not considered for a point outside the outer boundary; only the outer
                // boundary curve is searched.
                return this.m_shape.cartographicToCartesian(closestPoint);
            }
        }
    }
}
