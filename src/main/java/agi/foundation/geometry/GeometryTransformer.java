package agi.foundation.geometry;

import agi.foundation.EvaluatorGroup;
import agi.foundation.Motion1;
import agi.foundation.Motion2;
import agi.foundation.compatibility.ArgumentNullException;
import agi.foundation.coordinates.Cartesian;
import agi.foundation.coordinates.KinematicTransformation;
import agi.foundation.coordinates.UnitQuaternion;
import agi.foundation.infrastructure.CopyContext;
import agi.foundation.time.JulianDate;
import agi.foundation.time.TimeIntervalCollection;
import agi.foundation.time.TimeIntervalCollection1;

import javax.annotation.Nonnull;

/**
 * Observes points, vectors and axes in other reference frames and axes, and computes the
 * transformations between frames and between axes.  Positions, velocities, accelerations and
 * higher derivatives are transformed with the full kinematics of rotating axes.
 */
public final class GeometryTransformer
{
    private GeometryTransformer()
    {
    }

    /**
     * Gets an evaluator for the position of a point relative to a frame's origin, in the frame's axes.
     * @param point The point.
     * @param frame The frame to observe it in.
     * @return The evaluator.
     */
    @Nonnull
    public static PointEvaluator observePoint(@Nonnull Point point, @Nonnull ReferenceFrame frame)
    {
        return observePoint(point, frame, new EvaluatorGroup());
    }

    /**
     * Gets an evaluator for the position of a point relative to a frame's origin, in the frame's axes.
     * @param point The point.
     * @param frame The frame to observe it in.
     * @param group The group in which to create the evaluator.
     * @return The evaluator.
     */
    @Nonnull
    public static PointEvaluator observePoint(@Nonnull Point point, @Nonnull ReferenceFrame frame, @Nonnull EvaluatorGroup group)
    {
        if (point == null)
        {
            throw new ArgumentNullException("point");
        }
        if (frame == null)
        {
            throw new ArgumentNullException("frame");
        }
        if (group == null)
        {
            throw new ArgumentNullException("group");
        }
        PointEvaluator evaluator = point.getEvaluator(group);
        TimeIntervalCollection1<ReferenceFrame> definedIn = evaluator.getDefinedInIntervals();
        if (definedIn != null && definedIn.size() == 1 && GeometryResolver.same(definedIn.get(0).getData(), frame))
        {
            return evaluator;
        }
        GeometryResolver resolver = new GeometryResolver(group);
        resolver.addPoint(point);
        resolver.addFrame(frame);
        return new ObservedPointEvaluator(group, resolver, point, frame);
    }

    /**
     * Gets an evaluator for a vector expressed in the given axes, its derivatives observed in them.
     * @param vector The vector.
     * @param axes The axes to observe it in.
     * @return The evaluator.
     */
    @Nonnull
    public static VectorEvaluator observeVector(@Nonnull Vector vector, @Nonnull Axes axes)
    {
        return observeVector(vector, axes, new EvaluatorGroup());
    }

    /**
     * Gets an evaluator for a vector expressed in the given axes, its derivatives observed in them.
     * @param vector The vector.
     * @param axes The axes to observe it in.
     * @param group The group in which to create the evaluator.
     * @return The evaluator.
     */
    @Nonnull
    public static VectorEvaluator observeVector(@Nonnull Vector vector, @Nonnull Axes axes, @Nonnull EvaluatorGroup group)
    {
        if (vector == null)
        {
            throw new ArgumentNullException("vector");
        }
        if (axes == null)
        {
            throw new ArgumentNullException("axes");
        }
        if (group == null)
        {
            throw new ArgumentNullException("group");
        }
        VectorEvaluator evaluator = vector.getEvaluator(group);
        TimeIntervalCollection1<Axes> definedIn = evaluator.getDefinedInIntervals();
        if (definedIn != null && definedIn.size() == 1 && GeometryResolver.same(definedIn.get(0).getData(), axes))
        {
            return evaluator;
        }
        GeometryResolver resolver = new GeometryResolver(group);
        resolver.addAxes(axes);
        return new ObservedVectorEvaluator(group, resolver, evaluator, axes, null);
    }

    /**
     * Gets an evaluator for the transformation from one reference frame to another.
     * @param from The frame to transform from.
     * @param to The frame to transform to.
     * @return The evaluator.
     */
    @Nonnull
    public static ReferenceFrameEvaluator getReferenceFrameTransformation(@Nonnull ReferenceFrame from, @Nonnull ReferenceFrame to)
    {
        return getReferenceFrameTransformation(from, to, new EvaluatorGroup());
    }

    /**
     * Gets an evaluator for the transformation from one reference frame to another: the position
     * of the new origin in the old frame and the rotation from the old axes to the new.
     * @param from The frame to transform from.
     * @param to The frame to transform to.
     * @param group The group in which to create the evaluator.
     * @return The evaluator.
     */
    @Nonnull
    public static ReferenceFrameEvaluator getReferenceFrameTransformation(@Nonnull ReferenceFrame from, @Nonnull ReferenceFrame to,
                                                                          @Nonnull EvaluatorGroup group)
    {
        if (from == null)
        {
            throw new ArgumentNullException("from");
        }
        if (to == null)
        {
            throw new ArgumentNullException("to");
        }
        if (group == null)
        {
            throw new ArgumentNullException("group");
        }
        GeometryResolver resolver = new GeometryResolver(group);
        resolver.addFrame(from);
        resolver.addFrame(to);
        return new FrameTransformationEvaluator(group, resolver, from, to);
    }

    /**
     * Gets an evaluator for the rotation from one set of axes to another.
     * @param from The axes to transform from.
     * @param to The axes to transform to.
     * @return The evaluator.
     */
    @Nonnull
    public static AxesEvaluator getAxesTransformation(@Nonnull Axes from, @Nonnull Axes to)
    {
        return getAxesTransformation(from, to, new EvaluatorGroup());
    }

    /**
     * Gets an evaluator for the rotation from one set of axes to another, with the angular
     * velocity and acceleration of the second relative to the first, in the first.
     * @param from The axes to transform from.
     * @param to The axes to transform to.
     * @param group The group in which to create the evaluator.
     * @return The evaluator.
     */
    @Nonnull
    public static AxesEvaluator getAxesTransformation(@Nonnull Axes from, @Nonnull Axes to, @Nonnull EvaluatorGroup group)
    {
        if (from == null)
        {
            throw new ArgumentNullException("from");
        }
        if (to == null)
        {
            throw new ArgumentNullException("to");
        }
        if (group == null)
        {
            throw new ArgumentNullException("group");
        }
        GeometryResolver resolver = new GeometryResolver(group);
        resolver.addAxes(from);
        resolver.addAxes(to);
        return new AxesTransformationEvaluator(group, resolver, from, null, to);
    }

    /**
     * Less common transformations.
     */
    public static final class Advanced
    {
        private Advanced()
        {
        }

        /**
         * Gets an evaluator for the rotation from the axes a vector is expressed in (which may
         * change with time) to the given axes.
         * @param vector The vector.
         * @param axes The axes to rotate to.
         * @param group The group in which to create the evaluator.
         * @return The evaluator.
         */
        @Nonnull
        public static AxesEvaluator getTransformationFromVectorsAxes(@Nonnull Vector vector, @Nonnull Axes axes,
                                                                     @Nonnull EvaluatorGroup group)
        {
            if (vector == null)
            {
                throw new ArgumentNullException("vector");
            }
            if (axes == null)
            {
                throw new ArgumentNullException("axes");
            }
            if (group == null)
            {
                throw new ArgumentNullException("group");
            }
            VectorEvaluator vectorEvaluator = vector.getEvaluator(group);
            GeometryResolver resolver = new GeometryResolver(group);
            resolver.addAxes(axes);
            for (agi.foundation.time.TimeInterval1<Axes> interval : vectorEvaluator.getDefinedInIntervals())
            {
                resolver.addAxes(interval.getData());
            }
            return new AxesTransformationEvaluator(group, resolver, null, vectorEvaluator, axes);
        }

        /**
         * Gets an evaluator for a vector expressed in the axes another vector is expressed in.
         * @param vector The vector to observe.
         * @param otherVector The vector whose axes to use.
         * @param group The group in which to create the evaluator.
         * @return The evaluator.
         */
        @Nonnull
        public static VectorEvaluator observeVectorInOtherVectorsAxes(@Nonnull Vector vector, @Nonnull Vector otherVector,
                                                                      @Nonnull EvaluatorGroup group)
        {
            if (vector == null)
            {
                throw new ArgumentNullException("vector");
            }
            if (otherVector == null)
            {
                throw new ArgumentNullException("otherVector");
            }
            if (group == null)
            {
                throw new ArgumentNullException("group");
            }
            VectorEvaluator evaluator = vector.getEvaluator(group);
            VectorEvaluator other = otherVector.getEvaluator(group);
            return new ObservedVectorEvaluator(group, new GeometryResolver(group), evaluator, null, other);
        }

        /**
         * Removes the wrappers that only re-observe a point in another frame.
         * @param point The point.
         * @return The innermost point.
         */
        @Nonnull
        public static Point unwrap(@Nonnull Point point)
        {
            Point current = point;
            while (current instanceof PointInReferenceFrame && ((PointInReferenceFrame) current).getDefiningPoint() != null)
            {
                current = ((PointInReferenceFrame) current).getDefiningPoint();
            }
            return current;
        }
    }

    private static final class ObservedPointEvaluator extends PointEvaluator
    {
        ObservedPointEvaluator(EvaluatorGroup group, GeometryResolver resolver, Point point, ReferenceFrame frame)
        {
            super(group);
            m_resolver = resolver;
            m_point = point;
            m_frame = frame;
        }

        private ObservedPointEvaluator(ObservedPointEvaluator existingInstance, CopyContext context)
        {
            super(existingInstance, context);
            m_resolver = new GeometryResolver(existingInstance.m_resolver, context);
            m_point = existingInstance.m_point;
            m_frame = existingInstance.m_frame;
        }

        @Override
        public Object clone(CopyContext context)
        {
            return new ObservedPointEvaluator(this, context);
        }

        @Override
        public void updateEvaluatorReferences(CopyContext context)
        {
            m_resolver.updateEvaluatorReferences(context);
        }

        @Override
        protected void dispose(boolean disposing)
        {
            if (disposing)
            {
                m_resolver.close();
            }
        }

        @Override
        public TimeIntervalCollection getAvailabilityIntervals(TimeIntervalCollection intervals)
        {
            return m_resolver.getAvailabilityIntervals(intervals);
        }

        @Override
        public boolean isAvailable(@Nonnull JulianDate date)
        {
            return m_resolver.isAvailable(date);
        }

        @Override
        public boolean getIsTimeVarying()
        {
            return m_resolver.isTimeVarying();
        }

        @Override
        public boolean getIsThreadSafe()
        {
            return false;
        }

        @Override
        public TimeIntervalCollection1<ReferenceFrame> getDefinedInIntervals()
        {
            return createConstantDefinedIn(m_frame);
        }

        @Nonnull
        @Override
        public Cartesian evaluate(@Nonnull JulianDate date)
        {
            return evaluate(date, 0).getValue();
        }

        @Nonnull
        @Override
        public Motion1<Cartesian> evaluate(@Nonnull JulianDate date, int order)
        {
            return GeometryResolver.motion(m_resolver.pointInFrame(m_point, m_frame, date, order));
        }

        private final GeometryResolver m_resolver;
        private final Point m_point;
        private final ReferenceFrame m_frame;
    }

    private static final class ObservedVectorEvaluator extends VectorEvaluator
    {
        ObservedVectorEvaluator(EvaluatorGroup group, GeometryResolver resolver, VectorEvaluator vector, Axes axes,
                                VectorEvaluator otherVector)
        {
            super(group);
            m_resolver = resolver;
            m_vector = vector;
            m_axes = axes;
            m_otherVector = otherVector;
        }

        private ObservedVectorEvaluator(ObservedVectorEvaluator existingInstance, CopyContext context)
        {
            super(existingInstance, context);
            m_resolver = new GeometryResolver(existingInstance.m_resolver, context);
            m_vector = context.updateReference(existingInstance.m_vector);
            m_otherVector = context.updateReference(existingInstance.m_otherVector);
            m_axes = existingInstance.m_axes;
        }

        @Override
        public Object clone(CopyContext context)
        {
            return new ObservedVectorEvaluator(this, context);
        }

        @Override
        public void updateEvaluatorReferences(CopyContext context)
        {
            m_resolver.updateEvaluatorReferences(context);
            m_vector = context.updateReference(m_vector);
            m_otherVector = context.updateReference(m_otherVector);
        }

        @Override
        protected void dispose(boolean disposing)
        {
            if (disposing)
            {
                m_resolver.close();
                GeometryHelper.close(m_vector, m_otherVector);
            }
        }

        @Override
        public TimeIntervalCollection getAvailabilityIntervals(TimeIntervalCollection intervals)
        {
            return GeometryHelper.getAvailabilityIntervals(m_resolver.getAvailabilityIntervals(intervals), m_vector, m_otherVector);
        }

        @Override
        public boolean isAvailable(@Nonnull JulianDate date)
        {
            return GeometryHelper.isAvailable(date, m_vector, m_otherVector) && m_resolver.isAvailable(date);
        }

        @Override
        public boolean getIsTimeVarying()
        {
            return GeometryHelper.isTimeVarying(m_vector, m_otherVector) || m_resolver.isTimeVarying();
        }

        @Override
        public boolean getIsThreadSafe()
        {
            return false;
        }

        @Override
        public TimeIntervalCollection1<Axes> getDefinedInIntervals()
        {
            return m_axes != null ? createConstantDefinedIn(m_axes) : m_otherVector.getDefinedInIntervals();
        }

        @Nonnull
        @Override
        public Cartesian evaluate(@Nonnull JulianDate date)
        {
            return evaluate(date, 0).getValue();
        }

        @Nonnull
        @Override
        public Motion1<Cartesian> evaluate(@Nonnull JulianDate date, int order)
        {
            Axes target = m_axes != null ? m_axes : m_otherVector.getDefinedIn(date);
            Axes source = m_vector.getDefinedIn(date);
            Cartesian[] values = GeometryHelper.values(m_vector.evaluate(date, order), order);
            return GeometryResolver.motion(m_resolver.transformVector(source, target, values, date));
        }

        private final GeometryResolver m_resolver;
        private VectorEvaluator m_vector;
        private VectorEvaluator m_otherVector;
        private final Axes m_axes;
    }

    private static final class AxesTransformationEvaluator extends AxesEvaluator
    {
        AxesTransformationEvaluator(EvaluatorGroup group, GeometryResolver resolver, Axes from, VectorEvaluator fromVector, Axes to)
        {
            super(group);
            m_resolver = resolver;
            m_from = from;
            m_fromVector = fromVector;
            m_to = to;
        }

        private AxesTransformationEvaluator(AxesTransformationEvaluator existingInstance, CopyContext context)
        {
            super(existingInstance, context);
            m_resolver = new GeometryResolver(existingInstance.m_resolver, context);
            m_from = existingInstance.m_from;
            m_fromVector = context.updateReference(existingInstance.m_fromVector);
            m_to = existingInstance.m_to;
        }

        @Override
        public Object clone(CopyContext context)
        {
            return new AxesTransformationEvaluator(this, context);
        }

        @Override
        public void updateEvaluatorReferences(CopyContext context)
        {
            m_resolver.updateEvaluatorReferences(context);
            m_fromVector = context.updateReference(m_fromVector);
        }

        @Override
        protected void dispose(boolean disposing)
        {
            if (disposing)
            {
                m_resolver.close();
                GeometryHelper.close(m_fromVector);
            }
        }

        @Override
        public TimeIntervalCollection getAvailabilityIntervals(TimeIntervalCollection intervals)
        {
            return GeometryHelper.getAvailabilityIntervals(m_resolver.getAvailabilityIntervals(intervals), m_fromVector);
        }

        @Override
        public boolean isAvailable(@Nonnull JulianDate date)
        {
            return m_resolver.isAvailable(date) && GeometryHelper.isAvailable(date, m_fromVector);
        }

        @Override
        public boolean getIsTimeVarying()
        {
            return m_resolver.isTimeVarying() || GeometryHelper.isTimeVarying(m_fromVector);
        }

        @Override
        public boolean getIsThreadSafe()
        {
            return false;
        }

        @Override
        public TimeIntervalCollection1<Axes> getDefinedInIntervals()
        {
            return m_from != null ? createConstantDefinedIn(m_from) : m_fromVector.getDefinedInIntervals();
        }

        @Nonnull
        @Override
        public UnitQuaternion evaluate(@Nonnull JulianDate date)
        {
            return evaluate(date, 0).getValue();
        }

        @Nonnull
        @Override
        public Motion2<UnitQuaternion, Cartesian> evaluate(@Nonnull JulianDate date, int order)
        {
            Axes from = m_from != null ? m_from : m_fromVector.getDefinedIn(date);
            return m_resolver.rotation(from, m_to, date, order);
        }

        private final GeometryResolver m_resolver;
        private final Axes m_from;
        private VectorEvaluator m_fromVector;
        private final Axes m_to;
    }

    private static final class FrameTransformationEvaluator extends ReferenceFrameEvaluator
    {
        FrameTransformationEvaluator(EvaluatorGroup group, GeometryResolver resolver, ReferenceFrame from, ReferenceFrame to)
        {
            super(group);
            m_resolver = resolver;
            m_from = from;
            m_to = to;
        }

        private FrameTransformationEvaluator(FrameTransformationEvaluator existingInstance, CopyContext context)
        {
            super(existingInstance, context);
            m_resolver = new GeometryResolver(existingInstance.m_resolver, context);
            m_from = existingInstance.m_from;
            m_to = existingInstance.m_to;
        }

        @Override
        public Object clone(CopyContext context)
        {
            return new FrameTransformationEvaluator(this, context);
        }

        @Override
        public void updateEvaluatorReferences(CopyContext context)
        {
            m_resolver.updateEvaluatorReferences(context);
        }

        @Override
        protected void dispose(boolean disposing)
        {
            if (disposing)
            {
                m_resolver.close();
            }
        }

        @Override
        public TimeIntervalCollection getAvailabilityIntervals(TimeIntervalCollection intervals)
        {
            return m_resolver.getAvailabilityIntervals(intervals);
        }

        @Override
        public boolean isAvailable(@Nonnull JulianDate date)
        {
            return m_resolver.isAvailable(date);
        }

        @Override
        public boolean getIsTimeVarying()
        {
            return m_resolver.isTimeVarying();
        }

        @Override
        public boolean getIsThreadSafe()
        {
            return false;
        }

        @Nonnull
        @Override
        public KinematicTransformation evaluate(@Nonnull JulianDate date, int order)
        {
            Cartesian[] translation = m_resolver.pointInFrame(m_to.getOrigin(), m_from, date, order);
            Cartesian[] padded = GeometryHelper.pad(translation, order);
            Motion2<UnitQuaternion, Cartesian> rotation = m_resolver.rotation(m_from.getAxes(), m_to.getAxes(), date, order);
            return new KinematicTransformation(new Motion1<Cartesian>(padded), rotation);
        }

        private final GeometryResolver m_resolver;
        private final ReferenceFrame m_from;
        private final ReferenceFrame m_to;
    }
}
