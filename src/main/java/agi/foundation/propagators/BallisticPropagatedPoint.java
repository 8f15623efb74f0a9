package agi.foundation.propagators;

import agi.foundation.EvaluatorGroup;
import agi.foundation.Motion1;
import agi.foundation.compatibility.ArgumentNullException;
import agi.foundation.compatibility.annotations.Internal;
import agi.foundation.coordinates.Cartesian;
import agi.foundation.geometry.PointEvaluator;
import agi.foundation.geometry.ReferenceFrame;
import agi.foundation.infrastructure.CopyContext;
import agi.foundation.infrastructure.DefinitionalObject;
import agi.foundation.infrastructure.DependencyEnumerator;
import agi.foundation.infrastructure.HashCode;
import agi.foundation.time.JulianDate;
import agi.foundation.time.TimeInterval;
import agi.foundation.time.TimeIntervalCollection;
import agi.foundation.time.TimeIntervalCollection1;

import javax.annotation.Nonnull;

/**
 * A point that represents the path of any ballistic trajectory.
 *
 * @deprecated This API is under development, is subject to change, and is not intended for customer use.
 */
@Deprecated
@Internal
public final class BallisticPropagatedPoint extends PropagatorPoint
{
    /**
     * Initializes a new instance of the {@link agi.foundation.propagators.BallisticPropagatedPoint} class.
     * @param propagator The ballistic propagator that defines this point.
     * @param twoBodyPoint The two-body point from which initial conditions
     *            will be obtained for propagating a ballistic trajectory.
     * @param interval The time interval over which this point will be
     *            available.
     */
    public BallisticPropagatedPoint(@Nonnull BallisticPropagator propagator, @Nonnull PropagatorPoint twoBodyPoint, @Nonnull TimeInterval interval)
    {
        // Java requires super(...) first, so the base constructor receives the propagator before
        // the null check below.
        super(propagator);

        if (propagator == null)
        {
            throw new ArgumentNullException("propagator");
        }

        if (twoBodyPoint == null)
        {
            throw new ArgumentNullException("twoBodyPoint");
        }

        if (interval == null)
        {
            throw new ArgumentNullException("interval");
        }

        m_twoBodyPoint = twoBodyPoint;
        m_interval = interval;
    }

    /**
     * Initializes a new instance of the {@link agi.foundation.propagators.BallisticPropagatedPoint}
     * class from another {@code BallisticPropagatedPoint} instance.
     *
     * @param original  The instance to copy.
     * @param context   The context of the copy.
     */
    private BallisticPropagatedPoint(@Nonnull BallisticPropagatedPoint original, @Nonnull CopyContext context)
    {
        super(original, context);

        // The interval and two-body point are remapped to their copies when the context already
        // holds them.
        m_interval = (TimeInterval)context.updateReference(original.m_interval);
        m_twoBodyPoint = (PropagatorPoint)context.updateReference(original.m_twoBodyPoint);
    }

    /**
     * Performs a copy of this {@link agi.foundation.propagators.BallisticPropagatedPoint}
     * to a new instance.
     *
     * @param context   The CopyContext containing the copied object references.
     * @return A copy of the current {@link agi.foundation.propagators.BallisticPropagatedPoint}.
     */
    @Override
    public Object clone(CopyContext context)
    {
        return new BallisticPropagatedPoint(this, context);
    }

    /**
     * Points match only when both the two-body point and the interval match.
     */
    @Override
    protected boolean checkForSameDefinition(PropagatorPoint other)
    {
        BallisticPropagatedPoint typed = other instanceof BallisticPropagatedPoint ? (BallisticPropagatedPoint)other : null;

        return typed != null &&
                areSameDefinition(m_twoBodyPoint, typed.m_twoBodyPoint) &&
                areSameDefinition(m_interval, typed.m_interval);
    }

    @Override
    protected int computeCurrentDefinitionHashCode()
    {
        // The constant seed separates this type's hash. It combines the same two fields compared
        // in checkForSameDefinition.
        return HashCode.combine(44265300,
                super.computeCurrentDefinitionHashCode(),
                DefinitionalObject.getDefinitionHashCode(m_twoBodyPoint),
                DefinitionalObject.getDefinitionHashCode(m_interval));
    }

    @Override
    public void enumerateDependencies(DependencyEnumerator enumerator)
    {
        super.enumerateDependencies(enumerator);

        // Only the two-body point is enumerated as a dependency. The interval is not.
        enumerator.enumerate(m_twoBodyPoint);
    }

    @Override
    public PointEvaluator getEvaluator(EvaluatorGroup group)
    {
        // The group is dereferenced here, so a null group throws NullPointerException.
        return group.createEvaluator(new EvaluatorGroup.Callback0<PointEvaluator>(
                this, "createEvaluator", EvaluatorGroup.class)
                {
                    public PointEvaluator invoke(EvaluatorGroup group)
                    {
                                return createEvaluator(group);
                    }
                });
    }

    @Nonnull
    private PointEvaluator createEvaluator(@Nonnull EvaluatorGroup group)
    {
        // The two-body evaluator is created in the same group, and the new evaluator takes
        // ownership of it.
        PointEvaluator twoBodyPointEvaluator = m_twoBodyPoint.getEvaluator(group);

        return new BallisticPropagatedPointEvaluator(group, m_interval, twoBodyPointEvaluator);
    }

    @Nonnull
    private PropagatorPoint m_twoBodyPoint;
    @Nonnull
    private TimeInterval m_interval;

    private static final class BallisticPropagatedPointEvaluator
            extends PointEvaluator
    {
        @Nonnull
        private TimeInterval m_interval;
        @Nonnull
        private PointEvaluator m_twoBodyPointEvaluator;
        private boolean m_isDisposed;

        public BallisticPropagatedPointEvaluator(@Nonnull EvaluatorGroup group, @Nonnull TimeInterval interval, @Nonnull PointEvaluator twoBodyPointEvaluator)
        {
            super(group);

            // Only the wrapped evaluator is null-checked here. The interval is assigned as given.
            if (twoBodyPointEvaluator == null)
            {
                throw new ArgumentNullException("twoBodyPointEvaluator");
            }

            m_interval = interval;
            m_twoBodyPointEvaluator = twoBodyPointEvaluator;
        }

        /**
         * Initializes a new instance of the {@link agi.foundation.propagators.BallisticPropagatedPoint.BallisticPropagatedPointEvaluator}
         * class from another {@code BallisticPropagatedPointEvaluator} instance.
         *
         * @param original  The instance to copy.
         * @param context    The context of the copy.
         */
        private BallisticPropagatedPointEvaluator(@Nonnull BallisticPropagatedPointEvaluator original, @Nonnull CopyContext context)
        {
            super(original, context);

            // Copies share the same interval instance. Only the evaluator reference is remapped
            // below.
            m_interval = original.m_interval;
            m_twoBodyPointEvaluator = original.m_twoBodyPointEvaluator;

            updateEvaluatorReferences(context);
        }

        /**
         * Updates any direct child references of this {@link Evaluator} to refer to the new instances
         * in the given {@link CopyContext} instead of the originally copied instances.
         *
         * @param context The context of the copy.
         */
        @Override
        public void updateEvaluatorReferences(CopyContext context)
        {
            m_twoBodyPointEvaluator = (PointEvaluator)context.updateReference(m_twoBodyPointEvaluator);
        }

        /**
         * Performs a copy of this {@link agi.foundation.propagators.BallisticPropagatedPoint.BallisticPropagatedPointEvaluator}
         * to a new instance.
         *
         * @param context   The CopyContext containing the copied object references.
         * @return A copy of the current {@link agi.foundation.propagators.BallisticPropagatedPoint.BallisticPropagatedPointEvaluator}.
         */
        @Override
        public Object clone(CopyContext context)
        {
            return new BallisticPropagatedPointEvaluator(this, context);
        }

        /**
         * Disposes any resources owned by this instance.
         *
         * @param disposing If true is passed, managed and unmanaged resources should be
         *                  disposed; otherwise, only unmanaged resources should be disposed.
         */
        @Override
        protected void dispose(boolean disposing)
        {
            if (!m_isDisposed && disposing)
            {
                m_isDisposed = true;

                // Releases the wrapped two-body evaluator exactly once.
                m_twoBodyPointEvaluator.close();
            }
        }

        /**
         * Gets the availability of data produced by this evaluator as a {@link agi.foundation.time.TimeIntervalCollection} that
         * represents the intersection, or common availability, between input and output data.
         *
         * @param availabilityIntervals  A {@link agi.foundation.time.TimeIntervalCollection} that represents the time intervals
         *                               when output data is to be made available from the evaluator.
         * @return A {@link agi.foundation.time.TimeIntervalCollection} representing the common availability among inputs.
         */
        @Override
        public TimeIntervalCollection getAvailabilityIntervals(TimeIntervalCollection availabilityIntervals)
        {
            // The request is clipped to the interval first, so the result never extends beyond it.
            // For example, requesting [0, 100] with an interval of [20, 50] asks the two-body
            // evaluator about [20, 50] only.
            TimeIntervalCollection intervals = availabilityIntervals.intersect(m_interval);

            return m_twoBodyPointEvaluator.getAvailabilityIntervals(intervals);
        }

        /**
         * Gets a value indicating whether this instance is available at the specified date.
         *
         * @param date The date at which to check availability.
         * @return a value indicating whether this instance is available.
         */
        @Override
        public boolean isAvailable(@Nonnull JulianDate date)
        {
            // The interval test runs first, and the two-body evaluator is not consulted for dates
            // outside it.
            return m_interval.contains(date) && m_twoBodyPointEvaluator.isAvailable(date);
        }

        /**
         * Gets a value indicating whether the output of this Evaluator changes depending on time.
         *
         * @return true if the output of this Evaluator changes depending on time.
         */
        @Override
        public boolean getIsTimeVarying()
        {
            return m_twoBodyPointEvaluator.getIsTimeVarying();
        }

        /**
         * Gets a value indicating whether multiple threads may call this instance without synchronizing
         * the call.
         *
         * @return true if multiple threads may call this instance without synchronizing the call.
         */
        @Override
        public boolean getIsThreadSafe()
        {
            return m_twoBodyPointEvaluator.getIsThreadSafe();
        }

        /**
         * Gets the intervals of the reference frames in which this point is defined.
         *
         * @return the reference frames in which this point is defined, by interval.
         */
        @Override
        public TimeIntervalCollection1<ReferenceFrame> getDefinedInIntervals()
        {
            return m_twoBodyPointEvaluator.getDefinedInIntervals();
        }

        /**
         * Gets the position motion of the point at a specified time.
         *
         * @param time  The time at which to evaluate the position motion.
         * @param order The order of motion to evaluate, with 0 indicating position only,
         *              1 indicating position and velocity, and so on; in general, N indicates
         *              a request for motion from order 0 to order N.
         * @return the position motion of the point at the specified time and order.
         */
        @Nonnull
        @Override
        public Motion1<Cartesian> evaluate(@Nonnull JulianDate time, int order)
        {
            // Evaluation goes straight to the two-body evaluator without testing the interval.
            // Only isAvailable and getAvailabilityIntervals apply the interval.
            return m_twoBodyPointEvaluator.evaluate(time, order);
        }
    }
}
