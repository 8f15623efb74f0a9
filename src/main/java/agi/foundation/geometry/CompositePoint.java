/*
 * Gives a point whose position at each date comes from one of several other points, chosen by the
 * time interval that contains the date. The point holds a collection of intervals, each carrying a
 * point, and getEvaluator has the group build an evaluator through createEvaluator.
 * createEvaluator turns each interval that has a point into a pair: a plain time span and a child
 * evaluator, stored at the same index in two arrays. The nested Evaluator looks up the interval
 * for a date and passes evaluation and availability questions to that interval's child. Copying,
 * definition comparison, hashing and dependency enumeration all walk the same interval collection
 * in order.
 */
package agi.foundation.geometry;

import agi.foundation.EvaluatorGroup;
import agi.foundation.Motion1;
import agi.foundation.compatibility.ArgumentNullException;
import agi.foundation.coordinates.Cartesian;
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
import java.util.List;

import javax.annotation.Nonnull;

/**
 * A point made of other points, each used over its own interval of time.  Outside every interval
 * the point is not available.
 */
public class CompositePoint extends Point
{
    /**
     * Initializes a new instance with no intervals.
     */
    public CompositePoint()
    {
        // Starts empty, so an evaluator built before any interval is added finds no interval for
        // any date and reports no availability.
        m_intervals = new TimeIntervalCollection1<Point>();
    }

    /**
     * Initializes a new instance as a copy of an existing instance.
     * @param existingInstance The existing instance to copy.
     * @param context A {@link CopyContext} that controls the depth of the copy.
     */
    protected CompositePoint(@Nonnull CompositePoint existingInstance, @Nonnull CopyContext context)
    {
        super(existingInstance, context);
        // Builds a fresh collection instead of sharing the original, so changing the copy's
        // intervals leaves the original untouched; each point goes through the context while
        // bounds and inclusion flags are kept as they are.
        m_intervals = new TimeIntervalCollection1<Point>();
        for (TimeInterval1<Point> interval : existingInstance.m_intervals)
        {
            m_intervals.add(new TimeInterval1<Point>(interval.getStart(), interval.getStop(), context.updateReference(interval.getData()),
                                                     interval.getIsStartIncluded(), interval.getIsStopIncluded()));
        }
    }

    @Override
    public Object clone(CopyContext context)
    {
        return new CompositePoint(this, context);
    }

    @Override
    protected final boolean checkForSameDefinition(Point other)
    {
        CompositePoint o = other instanceof CompositePoint ? (CompositePoint) other : null;
        // Different interval counts mean different definitions, and equal counts let the loop
        // below index both collections at the same position.
        if (o == null || o.m_intervals.size() != m_intervals.size())
        {
            return false;
        }
        for (int i = 0; i < m_intervals.size(); i++)
        {
            TimeInterval1<Point> a = m_intervals.get(i);
            TimeInterval1<Point> b = o.m_intervals.get(i);
            // Each interval is wrapped in a plain TimeInterval so that equals compares only bounds
            // and inclusion flags; the points are compared separately by definition.
            if (!new TimeInterval(a.getStart(), a.getStop(), a.getIsStartIncluded(), a.getIsStopIncluded())
                    .equals(new TimeInterval(b.getStart(), b.getStop(), b.getIsStartIncluded(), b.getIsStopIncluded()))
                || !areSameDefinition(a.getData(), b.getData()))
            {
                return false;
            }
        }
        // Calls the overload that takes a CompositePoint so a subclass can add its own state to
        // the comparison; the base version accepts only an exact CompositePoint.
        return checkForSameDefinition(o);
    }

    /**
     * Checks whether another instance has the same definition as this one.  Subclasses with more
     * state override this.
     * @param other The other instance.
     * @return True if the two are defined identically; otherwise false.
     */
    protected boolean checkForSameDefinition(CompositePoint other)
    {
        return other != null && other.getClass() == CompositePoint.class;
    }

    @Override
    protected int computeCurrentDefinitionHashCode()
    {
        int hash = HashCode.combine(CompositePoint.class.hashCode(), super.computeCurrentDefinitionHashCode());
        for (TimeInterval1<Point> interval : m_intervals)
        {
            // Each interval adds its start, its stop and its point's definition hash, in
            // collection order, so equal intervals in the same order give the same hash.
            hash = HashCode.combine(hash, interval.getStart().hashCode(), interval.getStop().hashCode(),
                                    DefinitionalObject.getDefinitionHashCode(interval.getData()));
        }
        return hash;
    }

    @Override
    public void enumerateDependencies(DependencyEnumerator enumerator)
    {
        super.enumerateDependencies(enumerator);
        for (TimeInterval1<Point> interval : m_intervals)
        {
            enumerator.enumerate(interval.getData());
        }
    }

    /**
     * Gets the intervals, each holding the point used over it.  An interval added later replaces
     * the parts of earlier intervals it overlaps.
     * @return The intervals.
     */
    public final TimeIntervalCollection1<Point> getIntervals()
    {
        return m_intervals;
    }

    /**
     * Gets an evaluator for the point: at each date, the point of the interval containing it.
     * @param group The group in which to create the evaluator and its dependencies.
     * @return The evaluator.
     */
    @Override
    public PointEvaluator getEvaluator(EvaluatorGroup group)
    {
        if (group == null)
        {
            throw new ArgumentNullException("group");
        }
        // The group runs the callback, which calls createEvaluator with the group it passes in.
        return group.createEvaluator(new EvaluatorGroup.Callback0<PointEvaluator>(this, "createEvaluator", EvaluatorGroup.class)
        {
            @Override
            public PointEvaluator invoke(EvaluatorGroup g)
            {
                return createEvaluator(g);
            }
        });
    }

    private PointEvaluator createEvaluator(EvaluatorGroup group)
    {
        List<TimeInterval> intervals = new ArrayList<TimeInterval>();
        List<PointEvaluator> evaluators = new ArrayList<PointEvaluator>();
        TimeIntervalCollection1<ReferenceFrame> definedIn = new TimeIntervalCollection1<ReferenceFrame>();
        for (TimeInterval1<Point> interval : m_intervals)
        {
            // An interval without a point is left out entirely, so dates covered only by it find
            // no interval and are not available.
            if (interval.getData() == null)
            {
                continue;
            }
            PointEvaluator evaluator = interval.getData().getEvaluator(group);
            TimeInterval span = new TimeInterval(interval.getStart(), interval.getStop(),
                                                 interval.getIsStartIncluded(), interval.getIsStopIncluded());
            // Both lists grow together, so index i in one always matches index i in the other; the
            // Evaluator relies on this pairing.
            intervals.add(span);
            evaluators.add(evaluator);
            TimeIntervalCollection1<ReferenceFrame> frames = evaluator.getDefinedInIntervals();
            if (frames != null)
            {
                // The frames a child reports are clipped to its interval. Example: a child defined
                // in one frame at all times, used over [0, 10], adds that frame only over [0, 10].
                definedIn.add(frames.intersect(span));
            }
        }
        return new Evaluator(group, intervals.toArray(new TimeInterval[intervals.size()]),
                             evaluators.toArray(new PointEvaluator[evaluators.size()]), definedIn);
    }

    private static final class Evaluator extends PointEvaluator
    {
        Evaluator(@Nonnull EvaluatorGroup group, TimeInterval[] intervals, PointEvaluator[] evaluators,
                  TimeIntervalCollection1<ReferenceFrame> definedIn)
        {
            super(group);
            m_intervals = intervals;
            m_evaluators = evaluators;
            m_definedIn = definedIn;
        }

        private Evaluator(@Nonnull Evaluator existingInstance, @Nonnull CopyContext context)
        {
            super(existingInstance, context);
            m_intervals = existingInstance.m_intervals;
            // The evaluator array is cloned so that updating references in the copy replaces
            // entries in its own array rather than the original's; the interval array and
            // defined-in collection stay shared.
            m_evaluators = existingInstance.m_evaluators.clone();
            m_definedIn = existingInstance.m_definedIn;
            updateEvaluatorReferences(context);
        }

        @Override
        public Object clone(CopyContext context)
        {
            return new Evaluator(this, context);
        }

        @Override
        public void updateEvaluatorReferences(CopyContext context)
        {
            for (int i = 0; i < m_evaluators.length; i++)
            {
                m_evaluators[i] = context.updateReference(m_evaluators[i]);
            }
        }

        @Override
        protected void dispose(boolean disposing)
        {
            // The flag makes sure the children are closed only once, even if dispose runs again.
            if (disposing && !m_disposed)
            {
                m_disposed = true;
                GeometryHelper.close(m_evaluators);
            }
        }

        /** The index of the last interval containing the date (later intervals take precedence), or -1. */
        private int find(JulianDate date)
        {
            // Example: [0, 10] at index 0 and [5, 15] at index 1; date 7 lies in both and the
            // backward scan returns 1, date 3 returns 0, and date 20 returns -1.
            for (int i = m_intervals.length - 1; i >= 0; i--)
            {
                if (m_intervals[i].contains(date))
                {
                    return i;
                }
            }
            return -1;
        }

        @Override
        public TimeIntervalCollection getAvailabilityIntervals(TimeIntervalCollection consideredIntervals)
        {
            TimeIntervalCollection result = new TimeIntervalCollection();
            for (int i = 0; i < m_intervals.length; i++)
            {
                // Each interval is first clipped to the considered intervals, then its own child
                // reports where it is available within that span. Example: interval [0, 10] with
                // considered [5, 20] and a child available throughout contributes [5, 10] to the
                // union.
                TimeIntervalCollection span = new TimeIntervalCollection(m_intervals[i]);
                if (consideredIntervals != null)
                {
                    span = span.intersect(consideredIntervals);
                }
                result = result.union(m_evaluators[i].getAvailabilityIntervals(span));
            }
            return result;
        }

        @Override
        public boolean isAvailable(@Nonnull JulianDate date)
        {
            int index = find(date);
            // Only the child of the interval chosen by find is asked, which is the same child
            // evaluate would use for this date.
            return index >= 0 && m_evaluators[index].isAvailable(date);
        }

        @Override
        public boolean getIsTimeVarying()
        {
            // Switching between points counts as variation over time, so with two or more children
            // this is true even when every child is constant.
            return m_evaluators.length > 1 || GeometryHelper.isTimeVarying(m_evaluators);
        }

        @Override
        public boolean getIsThreadSafe()
        {
            return GeometryHelper.isThreadSafe(m_evaluators);
        }

        @Override
        public TimeIntervalCollection1<ReferenceFrame> getDefinedInIntervals()
        {
            return m_definedIn;
        }

        @Nonnull
        @Override
        public Motion1<Cartesian> evaluate(@Nonnull JulianDate date, int order)
        {
            int index = find(date);
            if (index < 0)
            {
                // A date outside every interval, or covered only by intervals whose point was
                // null, throws instead of returning a value; isAvailable returns false for such a
                // date.
                throw new IllegalStateException("The composite point is not defined at " + date + ".");
            }
            // The chosen child evaluates the date with the same requested order.
            return m_evaluators[index].evaluate(date, order);
        }

        /**
         * Paired by index with m_evaluators: the child at index i gives the position over the
         * interval at index i.
         */
        private final TimeInterval[] m_intervals;
        private final PointEvaluator[] m_evaluators;
        private final TimeIntervalCollection1<ReferenceFrame> m_definedIn;
        private boolean m_disposed;
    }

    private final TimeIntervalCollection1<Point> m_intervals;
}
