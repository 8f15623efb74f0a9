package agi.foundation.propagators;

import agi.foundation.DataUnavailableException;
import agi.foundation.EvaluatorGroup;
import agi.foundation.Localization;
import agi.foundation.Motion1;
import agi.foundation.Motion2;
import agi.foundation.MotionEvaluator1;
import agi.foundation.celestial.CentralBody;
import agi.foundation.compatibility.ArgumentException;
import agi.foundation.compatibility.ArgumentNullException;
import agi.foundation.compatibility.ArrayHelper;
import agi.foundation.compatibility.ObjectHelper;
import agi.foundation.coordinates.Cartesian;
import agi.foundation.coordinates.Cartographic;
import agi.foundation.coordinates.UnitCartesian;
import agi.foundation.geometry.ReferenceFrame;
import agi.foundation.geometry.shapes.Ellipsoid;
import agi.foundation.geometry.shapes.EllipsoidGeodesic;
import agi.foundation.infrastructure.CopyContext;
import agi.foundation.infrastructure.DefinitionalObject;
import agi.foundation.infrastructure.DependencyEnumerator;
import agi.foundation.infrastructure.HashCode;
import agi.foundation.time.JulianDate;
import agi.foundation.time.TimeInterval;
import agi.foundation.time.TimeInterval1;
import agi.foundation.time.TimeIntervalCollection;
import agi.foundation.time.TimeIntervalCollection1;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.annotation.Nonnull;

/**
 * Waypoint propagator that travels along surface geodesics between waypoints, with constant ground and vertical
 * acceleration on each segment.
 */
public class WaypointPropagator extends CartesianOnePointPropagator
{
    private ArrayList<Waypoint> m_waypoints;
    private Ellipsoid m_ellipsoid;
    private ReferenceFrame m_referenceFrame;

    /**
     * From the first waypoint's date to the last one's; this span defines availability.
     */
    @Nonnull
    private TimeInterval m_interval;
    /**
     * One segment per consecutive waypoint pair, keyed by the pair's dates; evaluation looks up
     * the segment containing the requested date.
     */
    @Nonnull
    private TimeIntervalCollection1<GeodesicMotionInterpolator> m_intervals;

    /**
     * Initializes a new instance of the WaypointPropagator class.
     *
     * @param centralBody The Central body reference frame on which motion is interpolated.
     * @param waypoints   The collection of waypoints over which the WaypointPropagator is defined.
     * @throws ArgumentNullException {@code centralBody} is {@code null}.
     * @throws ArgumentNullException {@code waypoints} is {@code null}.
     * @throws ArgumentException     {@code waypoints} contains less than 2 items.
     */
    public WaypointPropagator(@Nonnull CentralBody centralBody, @Nonnull Collection<Waypoint> waypoints)
    {
        if (centralBody == null)
            throw new ArgumentNullException("centralBody");
        if (waypoints == null)
            throw new ArgumentNullException("waypoints");
        if (waypoints.size() < 2)
            throw new ArgumentException(Localization.getWaypointsMustContainAtLeastTwoItems(), "waypoints");

        m_ellipsoid = centralBody.getShape();
        m_referenceFrame = centralBody.getFixedFrame();
        // Copying the collection keeps later changes by the caller from reaching the propagator.
        // Order is kept as given: segment i runs from waypoint i-1 to waypoint i.
        m_waypoints = new ArrayList<Waypoint>(waypoints);
        m_intervals = new TimeIntervalCollection1<GeodesicMotionInterpolator>();

        for (int i = 1; i < m_waypoints.size(); i++)
        {
            Waypoint from = m_waypoints.get(i - 1);
            Waypoint to = m_waypoints.get(i);
            // Throws ArithmeticException when the pair's speeds and rates of climb are not
            // consistent with constant acceleration over their separation.
            GeodesicMotionInterpolator interpolator = new GeodesicMotionInterpolator(m_ellipsoid, from, to);
            TimeInterval1<GeodesicMotionInterpolator> interval = new TimeInterval1<GeodesicMotionInterpolator>(from.getDate(), to.getDate(), interpolator);
            m_intervals.add(interval);
        }

        // Availability spans from the first waypoint's date to the last one's. The segments are
        // contiguous because each one starts where the previous one stops.
        JulianDate start = m_waypoints.get(0).getDate();
        JulianDate stop = m_waypoints.get(m_waypoints.size() - 1).getDate();
        m_interval = new TimeInterval(start, stop);
    }

    /**
     * Initializes a new instance of the WaypointPropagator class.
     *
     * @param centralBody The Central body reference frame on which motion is interpolated.
     * @param waypoints   The set of waypoints over which the WaypointPropagator is defined.
     * @throws ArgumentNullException {@code centralBody} is {@code null}.
     * @throws ArgumentNullException {@code waypoints} is {@code null}.
     * @throws ArgumentException     {@code waypoints} contains less than 2 items.
     */
    public WaypointPropagator(@Nonnull CentralBody centralBody, @Nonnull Waypoint... waypoints)
    {
        this(centralBody, ArrayHelper.arrayAsList(waypoints));
    }

    /**
     * Initializes a new instance of the WaypointPropagator class as a copy of an existing instance.
     *
     * @param original The instance to clone.
     * @param context  A description of the context for this clone.
     */
    protected WaypointPropagator(@Nonnull WaypointPropagator original, @Nonnull CopyContext context)
    {
        super(original, context);
        m_ellipsoid = context.updateReference(original.m_ellipsoid);
        m_interval = context.updateReference(original.m_interval);
        m_referenceFrame = context.updateReference(original.m_referenceFrame);
        m_waypoints = context.updateReference(original.m_waypoints);
        m_intervals = context.updateReference(original.m_intervals);
        // If the cloned reference is the same as the original it means it was not updated so we should clone it now
        if (ObjectHelper.referenceEquals(m_intervals, original.m_intervals))
            m_intervals = new TimeIntervalCollection1<GeodesicMotionInterpolator>(original.m_intervals);
    }

    /**
     * Creates a new instance that is a copy of the current instance.
     *
     * @param context A description of the clone context.
     * @return A new object that is a copy of this instance.
     */
    @Override
    public Object clone(CopyContext context)
    {
        return new WaypointPropagator(this, context);
    }

    /**
     * Determines whether the specified derived {@code this} instance is definitionally identical to this instance.
     *
     * @param other The instance to compare to this instance.
     * @return {@code true} if if the specified derived {code this} instance is definitionally identical to this
     * instance; otherwise, {@code false}.
     */
    @Override
    protected final boolean checkForSameDefinition(CartesianOnePointPropagator other)
    {
        WaypointPropagator realOther = other instanceof WaypointPropagator ? (WaypointPropagator) other : null;
        return realOther != null
                && areSameDefinition(m_ellipsoid, realOther.m_ellipsoid)
                && areSameDefinition(m_interval, realOther.m_interval)
                && DefinitionalObject.collectionItemsAreSameDefinition(m_intervals, realOther.m_intervals)
                && areSameDefinition(m_referenceFrame, realOther.m_referenceFrame)
                && DefinitionalObject.collectionItemsAreSameDefinition(m_waypoints, realOther.m_waypoints)
                && checkForSameDefinition(realOther);
    }

    /**
     * Determines whether the specified derived {@code this} instance is definitionally identical to this instance.
     *
     * @param other The instance to compare to this instance.
     * @return {@code true} if if the specified derived {code this} instance is definitionally identical to this
     * instance; otherwise, {@code false}.
     */
    protected boolean checkForSameDefinition(WaypointPropagator other)
    {
        // Requires the exact class, so a subclass that does not override this overload is never
        // the same definition as another instance.
        return other != null && other.getClass() == WaypointPropagator.class;
    }

    /**
     * Gets the hash code of the object's definition.
     *
     * @return Hash code of definition.
     */
    @Override
    protected int computeCurrentDefinitionHashCode()
    {
        // Covers the same fields as checkForSameDefinition, so equal definitions give equal hash
        // codes.
        return HashCode.combine(new int[] {-2106264583,
                super.computeCurrentDefinitionHashCode(),
                DefinitionalObject.getDefinitionHashCode(m_ellipsoid),
                DefinitionalObject.getDefinitionHashCode(m_interval),
                DefinitionalObject.getCollectionHashCode(m_intervals),
                DefinitionalObject.getDefinitionHashCode(m_referenceFrame),
                DefinitionalObject.getCollectionHashCode(m_waypoints)});
    }

    /**
     * Enumerates a static set of all DefinitionalObjects necessary to define this object. The definitional model is a
     * graph of DefinitionalObjects, starting at the root and branching to all DefinitionalObjects necessary to define
     * that DefinitionalObject, and so on. Only acyclic paths are allowed in the definitional model.
     *
     * @param enumerator The dependency enumerator.
     */
    @Override
    public void enumerateDependencies(DependencyEnumerator enumerator)
    {
        super.enumerateDependencies(enumerator);
        // Only the reference frame is reported beyond the base class's dependencies.
        enumerator.enumerate(m_referenceFrame);
    }

    /**
     * Returns a value indicating whether the Propagator's state or motion is available at the given time.
     *
     * @param time The time.
     * @return {@code true} if State data is available at the time; otherwise, {@code false}.
     */
    public final boolean isAvailable(@Nonnull JulianDate time)
    {
        return m_interval.contains(time);
    }

    /**
     * Calculate final velocity given total distance, total duration, and initial velocity assuming constant
     * acceleration.
     *
     * @param distance        Ground distance traversed.
     * @param duration        Time taken to traverse the ground distance.
     * @param startingVelocity Starting velocity.
     * @return Final velocity.
     */
    public static double determineFinalVelocity(double distance, double duration, double startingVelocity)
    {
        // For constant acceleration this reduces to 2 * distance / duration - startingVelocity.
        // For example, 150 m in 10 s starting at 10 m/s ends at 20 m/s. A zero duration divides by
        // zero.
        return startingVelocity + (2.0 * (distance - (startingVelocity * duration)) / (duration * duration)) * duration;
    }

    /**
     * Calculate initial velocity given total distance, total duration, and final velocity assuming constant
     * acceleration.
     *
     * @param distance      Ground distance traversed.
     * @param duration      Time taken to traverse the ground distance.
     * @param endingVelocity Ending velocity.
     * @return Initial velocity.
     */
    public static double determineInitialVelocity(double distance, double duration, double endingVelocity)
    {
        // For constant acceleration this reduces to 2 * distance / duration - endingVelocity. For
        // example, 150 m in 10 s ending at 20 m/s starts at 10 m/s. A zero duration divides by
        // zero.
        return endingVelocity - (2.0 * ((endingVelocity * duration) - distance) / (duration * duration)) * duration;
    }

    /**
     * Calculates the time necessary to cover a total distance given initial and final velocity and assuming constant
     * acceleration.
     *
     * @param distance        Ground distance traversed.
     * @param startingVelocity Starting velocity.
     * @param endingVelocity   Ending velocity.
     * @return Duration.
     */
    public static double determineDuration(double distance, double startingVelocity, double endingVelocity)
    {
        // The distance divided by the mean speed. For example, 150 m at 10 then 20 m/s takes 2 *
        // 150 / 30 = 10 s. Opposite speeds that sum to zero divide by zero.
        return 2.0 * distance / (endingVelocity + startingVelocity);
    }

    /**
     * Constructs a WaypointPropagator that travels along surface geodesics constructed from locations with a constant
     * velocity between locations.
     *
     * @param fixedFrame The fixed reference frame's central body referenced to derive the fixed quantities of this
     *                   propagator.
     * @param times      The time stamps for the waypoints.
     * @param positions  The positions along the constant velocity path.
     * @return WaypointPropagator that travels along surface geodesics constructed from locations with a constant
     * velocity between locations.
     * @throws ArgumentNullException {@code fixedFrame} is {@code null}.
     * @throws ArgumentNullException {@code times} is {@code null}.
     * @throws ArgumentNullException {@code positions} is {@code null}.
     * @throws ArgumentException     {@code times} differs in length from {@code positions}.
     * @throws ArgumentException     {@code positions} contains less than 2 items.
     */
    @Nonnull
    public static WaypointPropagator constructConstantVelocityWaypointPropagator(@Nonnull CentralBody fixedFrame, @Nonnull List<JulianDate> times, @Nonnull List<Cartographic> positions)
    {
        if (fixedFrame == null)
            throw new ArgumentNullException("centralBody");
        if (times == null)
            throw new ArgumentNullException("times");
        if (positions == null)
            throw new ArgumentNullException("positions");

        if (times.size() != positions.size())
            throw new ArgumentException(Localization.listCountMismatch("times", "positions"));

        if (positions.size() < 2)
            throw new ArgumentException(Localization.getWaypointsMustContainAtLeastTwoItems(), "positions");

        List<Waypoint> waypoints = new ArrayList<Waypoint>();

        // Each consecutive pair of positions adds two waypoints with the same ground speed and
        // vertical rate. Acceleration across each pair's segment is therefore zero, and interior
        // times appear twice in the list.
        for (int i = 0; i < times.size() - 1; i++)
        {
            JulianDate t0 = times.get(i);
            JulianDate t1 = times.get(i + 1);

            Cartographic pos0 = positions.get(i);
            Cartographic pos1 = positions.get(i + 1);

            // Seconds from t0 to t1. Equal times make this zero, and both rates then divide by
            // zero.
            double totalSeconds = t0.secondsDifference(t1);
            double surfaceDistance = fixedFrame.getShape().surfaceDistance(pos0, pos1);
            double totalAltitude = pos1.getHeight() - pos0.getHeight();

            // Average speed over the pair. For example, 1000 m in 100 s gives 10 m/s, and a 50 m
            // climb in the same time gives 0.5 m/s.
            double groundSpeed = surfaceDistance / totalSeconds;
            double vz = totalAltitude / totalSeconds;

            waypoints.add(new Waypoint(t0, pos0, groundSpeed, vz));
            waypoints.add(new Waypoint(t1, pos1, groundSpeed, vz));
        }

        return new WaypointPropagator(fixedFrame, waypoints);
    }

    /**
     * Gets an evaluator that can be used to evaluate the state or motion at discrete times.
     *
     * @param group The evaluator group to use to create the evaluator.
     * @return An evaluator.
     */
    @Override
    @SuppressWarnings("unchecked")
    public MotionEvaluator1<Cartesian> getEvaluator(EvaluatorGroup group)
    {
        if (group == null)
            throw new ArgumentNullException("group");

        // The group creates the evaluator through this callback.
        return (MotionEvaluator1<Cartesian>) group.createEvaluator(new EvaluatorGroup.Callback0<MotionEvaluator1<Cartesian>>(this, "createEvaluator", new Class[] {EvaluatorGroup.class})
        {
            @Override
            public MotionEvaluator1<Cartesian> invoke(EvaluatorGroup group)
            {
                return WaypointPropagator.this.createEvaluator(group);
            }
        });
    }

    @Nonnull
    private final MotionEvaluator1<Cartesian> createEvaluator(@Nonnull EvaluatorGroup group)
    {
        // The evaluator holds this propagator's segment collection and interval directly rather
        // than copies.
        return new OnePointEvaluator(group, m_intervals, m_interval);
    }

    /**
     * Gets the time interval on which the Propagator calculations are valid.
     *
     * @return The time interval on which the Propagator calculations are valid.
     */
    @Nonnull
    public final TimeInterval getTimeInterval()
    {
        return m_interval;
    }

    /**
     * Gets the reference frame from which the motion of the Point is evaluated.
     *
     * @return The reference frame from which the motion of the Point is evaluated.
     */
    public final ReferenceFrame getReferenceFrame()
    {
        return m_referenceFrame;
    }

    @Override
    protected ReferenceFrame getMotionReferenceFrame()
    {
        return getReferenceFrame();
    }

    /**
     * Gets the ellipsoid shape model of the selected reference frame's central body.
     *
     * @return The ellipsoid shape model of the selected reference frame's central body.
     */
    public final Ellipsoid getEllipsoid()
    {
        return m_ellipsoid;
    }

    /**
     * Gets waypoints of the WaypointPropagator.
     *
     * @return Collection of {@link Waypoint} objects.
     */
    @Nonnull
    public final List<Waypoint> getWaypoints()
    {
        // A read-only view, so callers cannot change the waypoints that the segments were built
        // from.
        return Collections.unmodifiableList(m_waypoints);
    }

    /**
     * Gets a collection of Availability TimeIntervals from the Propagator during which the state or motion is available.
     *
     * @return Collection of Availability TimeIntervals.
     */
    public final TimeIntervalCollection getAvailabilityIntervals()
    {
        // A single interval: data is available everywhere from the first to the last waypoint.
        return new TimeIntervalCollection(m_interval);
    }

    /**
     * Evaluates a WaypointPropagator's Point's motion.
     */
    private static final class OnePointEvaluator extends MotionEvaluator1<Cartesian>
    {
        @Nonnull
        private TimeIntervalCollection1<GeodesicMotionInterpolator> m_intervals;
        @Nonnull
        private TimeInterval m_interval;

        public OnePointEvaluator(@Nonnull EvaluatorGroup group, @Nonnull TimeIntervalCollection1<GeodesicMotionInterpolator> intervals, @Nonnull TimeInterval interval)
        {
            super(group);
            if (intervals == null)
                throw new ArgumentNullException("intervals");
            if (interval == null)
                throw new ArgumentNullException("interval");

            m_intervals = intervals;
            m_interval = interval;
        }

        /**
         * Initializes a new instance of the OnePointEvaluator class as a copy of an existing instance.
         *
         * @param original The instance to clone.
         * @param context  A description of the context for this clone.
         */
        private OnePointEvaluator(@Nonnull OnePointEvaluator original, @Nonnull CopyContext context)
        {
            super(original, context);
            m_intervals = context.updateReference(original.m_intervals);
            m_interval = context.updateReference(original.m_interval);
        }

        /**
         * Updates the evaluator's references when the containing object is copied; nothing needs updating here.
         *
         * @param context A description of the context for this clone.
         */
        @Override
        public void updateEvaluatorReferences(CopyContext context)
        {
        }

        /**
         * Creates a new instance that is a copy of the current instance.
         *
         * @param context The clone context.
         * @return A new object that is a copy of this instance.
         */
        @Override
        public Object clone(CopyContext context)
        {
            return new OnePointEvaluator(this, context);
        }

        /**
         * Releases the resources used by this evaluator.
         *
         * @param disposing Whether managed resources are being released.
         */
        @Override
        protected void dispose(boolean disposing)
        {
            // Nothing to release.
        }

        /**
         * Gets a collection of Availability TimeIntervals from the MotionEvaluator for which the state or motion is
         * available.
         *
         * @param interval The time interval to check for availability.
         * @return Collection of Availability TimeIntervals.
         */
        @Override
        public TimeIntervalCollection getAvailabilityIntervals(TimeIntervalCollection interval)
        {
            // Only the part of the requested intervals that lies inside the waypoint span.
            return new TimeIntervalCollection(m_interval).intersect(interval);
        }

        /**
         * Returns a value indicating whether the evaluator's state or motion is available at the given time.
         *
         * @param time The time.
         * @return {@code true} if State data is available at the time; otherwise, {@code false}.
         */
        @Override
        public boolean isAvailable(@Nonnull JulianDate time)
        {
            return m_interval.contains(time);
        }

        /**
         * Gets a value indicating whether this evaluator is time-varying. If {@code false}, the motion is constant and
         * may be evaluated at any time.
         *
         * @return {@code true} if this evaluator is time-varying; otherwise, {@code false}
         */
        @Override
        public boolean getIsTimeVarying()
        {
            // Always true, because the position changes along every segment.
            return true;
        }

        /**
         * Gets a value indicating whether this instance is thread safe.
         *
         * @return {@code true} if this MotionEvaluator is thread safe; false otherwise.
         */
        @Override
        public boolean getIsThreadSafe()
        {
            // Evaluation reads only fields set at construction and uses local arrays, so
            // concurrent calls share no mutable state.
            return true;
        }

        /**
         * Calculates the position at the given date.
         *
         * @param date The date for the calculation.
         * @return Position of the Point relative to the Frame at the Date.
         * @throws DataUnavailableException No computed state data is available at the requested time.
         */
        @Override
        @Nonnull
        public Cartesian evaluate(@Nonnull JulianDate date)
        {
            // A date outside every segment, including before the first or after the last waypoint,
            // throws DataUnavailableException.
            TimeInterval1<GeodesicMotionInterpolator> interval = m_intervals.findIntervalContainingDate(date);
            if (interval == null)
                throw new DataUnavailableException();

            return interval.getData().interpolateCartesianZeroOrder(date);
        }

        @Override
        @Nonnull
        public Motion1<Cartesian> evaluate(@Nonnull JulianDate date, int derivativeOrder)
        {
            // derivativeOrder is ignored; the result always holds position, velocity and
            // acceleration.
            return evaluateOnePoint(date);
        }

        @Nonnull
        private final Motion1<Cartesian> evaluateOnePoint(@Nonnull JulianDate date)
        {
            TimeInterval1<GeodesicMotionInterpolator> interval = m_intervals.findIntervalContainingDate(date);
            if (interval == null)
                throw new DataUnavailableException();

            // The segment supplies position, velocity and acceleration in the central body's fixed
            // frame.
            return interval.getData().interpolateCartesian(date);
        }
    }

    /**
     * One segment between two consecutive waypoints, with ground speed and rate of climb each
     * changing at a constant rate. The constructor throws ArithmeticException if the waypoints
     * cannot be joined that way.
     */
    private static final class GeodesicMotionInterpolator
    {
        private TimeInterval m_interval;
        private Waypoint m_initial;
        private Waypoint m_final;
        private double m_groundAcceleration;
        private double m_heightAcceleration;
        private EllipsoidGeodesic m_geodesic;

        public GeodesicMotionInterpolator(Ellipsoid ellipsoid, Waypoint initial, Waypoint fin)
        {
            m_interval = new TimeInterval(initial.getDate(), fin.getDate());
            m_initial = initial;
            m_final = fin;

            double totalSeconds = m_interval.toDuration().getTotalSeconds();

            // Constant acceleration is the change in speed over the segment. For example, 10 to 20
            // m/s over 10 s gives 1 m/s^2.
            m_groundAcceleration = totalSeconds == 0.0 ? 0.0 : (m_final.getGroundSpeed() - m_initial.getGroundSpeed()) / totalSeconds;
            m_heightAcceleration = totalSeconds == 0.0 ? 0.0 : (m_final.getRateOfClimb() - m_initial.getRateOfClimb()) / totalSeconds;

            m_geodesic = new EllipsoidGeodesic(ellipsoid, m_initial.getLocation(), m_final.getLocation());

            double[] distance = {0.0};
            double[] finalVelocity = {0.0};
            double[] v = {0.0};
            double[] rateOfClimb = {0.0};

            // Running the motion model to the segment's end checks that the two waypoints' speeds
            // and rates of climb agree with their separation.
            interpolate(totalSeconds, distance, finalVelocity, v, rateOfClimb);

            // The end of the segment must match the final waypoint's distance and height.
            if (Math.abs(distance[0] - m_geodesic.getSurfaceDistance()) > 0.001 || Math.abs(m_final.getLocation().getHeight() - v[0]) > 0.001)
                throw new ArithmeticException(Localization.getWaypointsAreNotConstantAcceleration());
        }

        @Nonnull
        public final Cartesian interpolateCartesianZeroOrder(@Nonnull JulianDate date)
        {
            double distance = 0;
            double ground_speed = 0;
            double relative_alt = 0;
            double rateOfClimb = 0;

            // At the exact endpoints, the waypoint's own values are used rather than the formula,
            // so a segment reproduces its waypoints exactly.
            if (date.equalsType(m_interval.getStart()))
            {
                ground_speed = m_initial.getGroundSpeed();
                distance = 0;
                relative_alt = m_initial.getLocation().getHeight();
                rateOfClimb = m_initial.getRateOfClimb();
            }
            else if (date.equalsType(m_interval.getStop()))
            {
                ground_speed = m_final.getGroundSpeed();
                distance = m_geodesic.getSurfaceDistance();
                relative_alt = m_final.getLocation().getHeight();
                rateOfClimb = m_final.getRateOfClimb();
            }
            else
            {
                double seconds = JulianDate.subtract(date, m_interval.getStart()).getTotalSeconds();

                double[] distanceResult = {0.0};
                double[] groundSpeedResult = {0.0};
                double[] altitudeResult = {0.0};
                double[] rateOfClimbResult = {0.0};
                interpolate(seconds, distanceResult, groundSpeedResult, altitudeResult, rateOfClimbResult);
                distance = distanceResult[0];
                ground_speed = groundSpeedResult[0];
                relative_alt = altitudeResult[0];
                rateOfClimb = rateOfClimbResult[0];
            }

            Cartesian surfaceMotion = m_geodesic.surfaceMotion(distance);

            // Position only: the surface point raised along the ellipsoid normal by the
            // interpolated height.
            return Cartesian.add(surfaceMotion, UnitCartesian.multiply(relative_alt, m_geodesic.getEllipsoid().surfaceNormalMotion(surfaceMotion)));
        }

        /**
         * Interpolates Cartesian position, velocity and acceleration at a JulianDate.
         *
         * @param date Date at which to interpolate the WaypointMotion.
         * @return Motion containing Cartesian position, velocity and acceleration.
         */
        @Nonnull
        public final Motion1<Cartesian> interpolateCartesian(@Nonnull JulianDate date)
        {
            double distance = 0;
            double groundSpeed = 0;
            double relativeAlt = 0;
            double rateOfClimb = 0;

            // At the exact endpoints, the waypoint's own values are used rather than the formula,
            // so a segment reproduces its waypoints exactly.
            if (date.equalsType(m_interval.getStart()))
            {
                groundSpeed = m_initial.getGroundSpeed();
                distance = 0;
                relativeAlt = m_initial.getLocation().getHeight();
                rateOfClimb = m_initial.getRateOfClimb();
            }
            else if (date.equalsType(m_interval.getStop()))
            {
                groundSpeed = m_final.getGroundSpeed();
                distance = m_geodesic.getSurfaceDistance();
                relativeAlt = m_final.getLocation().getHeight();
                rateOfClimb = m_final.getRateOfClimb();
            }
            else
            {
                double seconds = JulianDate.subtract(date, m_interval.getStart()).getTotalSeconds();

                double[] distanceResult = {0.0};
                double[] groundSpeedResult = {0.0};
                double[] altitudeResult = {0.0};
                double[] rateOfClimbResult = {0.0};
                interpolate(seconds, distanceResult, groundSpeedResult, altitudeResult, rateOfClimbResult);
                distance = distanceResult[0];
                groundSpeed = groundSpeedResult[0];
                relativeAlt = altitudeResult[0];
                rateOfClimb = rateOfClimbResult[0];
            }

            // The ground speed and acceleration are along the geodesic. The returned motion's
            // first and second derivatives are Cartesian velocity and acceleration of the surface
            // point.
            Motion1<Cartesian> surfaceMotion = m_geodesic.surfaceMotion(distance, groundSpeed, m_groundAcceleration);

            // Stuff needed to develop the normal vector's derivatives to second order.
            Motion2<UnitCartesian, agi.foundation.coordinates.Cartesian> surfaceNormal = m_geodesic.getEllipsoid().surfaceNormalMotion(surfaceMotion, 2);
            UnitCartesian direction = surfaceNormal.getValue();
            Cartesian directionD1 = surfaceNormal.get(1);
            Cartesian directionD2 = surfaceNormal.get(2);

            // Perform the interpolation.
            Cartesian locationD0 = Cartesian.add(surfaceMotion.getValue(), UnitCartesian.multiply(relativeAlt, direction));

            Cartesian velocityD0 = surfaceMotion.get(1);
            Cartesian velocityD1 = UnitCartesian.multiply(rateOfClimb, direction);

            Cartesian accelerationD0 = surfaceMotion.get(2);
            Cartesian accelerationD1 = UnitCartesian.multiply(m_heightAcceleration, direction);
            // The factor 2 comes from the product rule applied twice to rateOfClimb * normal.
            Cartesian accelerationD2 = Cartesian.multiply(2.0 * rateOfClimb, directionD1);

            return new Motion1<Cartesian>(new Cartesian[] {
                    locationD0,
                    Cartesian.add(Cartesian.add(velocityD0, velocityD1), Cartesian.multiply(relativeAlt, directionD1)),
                    Cartesian.add(Cartesian.add(Cartesian.add(accelerationD0, accelerationD1), accelerationD2), Cartesian.multiply(relativeAlt, directionD2))
            });
        }

        /**
         * The one-element arrays act as output parameters. Each call fills all four from the
         * elapsed seconds since the segment start, so this method keeps no state between calls.
         */
        private final void interpolate(double seconds, @Nonnull double[] distance, @Nonnull double[] groundSpeed, @Nonnull double[] relativeAlt, @Nonnull double[] rateOfClimb)
        {
            double initialGroundSpeed = m_initial.getGroundSpeed();
            double initialRateOfClimb = m_initial.getRateOfClimb();
            double deltaGroundSpeed = m_groundAcceleration * seconds;
            groundSpeed[0] = initialGroundSpeed + deltaGroundSpeed;
            // Distance is the mean of the start and current speeds times the elapsed time. For
            // example, 10 m/s plus 1 m/s^2 over 4 s gives (10 + 2) * 4 = 48.
            distance[0] = (initialGroundSpeed + deltaGroundSpeed / 2) * seconds;
            rateOfClimb[0] = initialRateOfClimb + m_heightAcceleration * seconds;
            // Height uses the same constant-acceleration rule as distance, starting from the
            // initial waypoint's height.
            relativeAlt[0] = m_initial.getLocation().getHeight() + (initialRateOfClimb + m_heightAcceleration * seconds / 2) * seconds;
        }
    }
}
