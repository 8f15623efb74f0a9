package agi.foundation.geometry;

import agi.foundation.EvaluatorGroup;
import agi.foundation.Motion2;
import agi.foundation.PropertyInvalidException;
import agi.foundation.compatibility.ArgumentNullException;
import agi.foundation.coordinates.Cartesian;
import agi.foundation.coordinates.UnitQuaternion;
import agi.foundation.infrastructure.CopyContext;
import agi.foundation.infrastructure.DependencyEnumerator;
import agi.foundation.infrastructure.HashCode;
import agi.foundation.time.JulianDate;
import agi.foundation.time.TimeInterval1;
import agi.foundation.time.TimeIntervalCollection;
import agi.foundation.time.TimeIntervalCollection1;

import javax.annotation.Nonnull;

/**
 * Axes observed relative to the axes of the reference frame in which a point is defined: the
 * evaluated rotation is from the point's frame axes (at each date) to the axes.
 */
public class AxesInPointsAxes extends Axes
{
    /**
     * Initializes a new instance.
     * @param axes The axes to observe.
     * @param point The point in whose frame's axes they are observed.
     */
    public AxesInPointsAxes(Axes axes, Point point)
    {
        m_axes = axes;
        m_point = point;
    }

    /**
     * Initializes a new instance as a copy of an existing instance.
     * @param existingInstance The existing instance to copy.
     * @param context A {@link CopyContext} that controls the depth of the copy.
     */
    protected AxesInPointsAxes(@Nonnull AxesInPointsAxes existingInstance, @Nonnull CopyContext context)
    {
        super(existingInstance, context);
        m_axes = context.updateReference(existingInstance.m_axes);
        m_point = context.updateReference(existingInstance.m_point);
    }

    @Override
    public Object clone(CopyContext context)
    {
        return new AxesInPointsAxes(this, context);
    }

    @Override
    protected final boolean checkForSameDefinition(Axes other)
    {
        AxesInPointsAxes o = other instanceof AxesInPointsAxes ? (AxesInPointsAxes) other : null;
        return o != null
               && areSameDefinition(m_axes, o.m_axes)
               && areSameDefinition(m_point, o.m_point)
               && checkForSameDefinition(o);
    }

    /**
     * Checks whether another instance has the same definition as this one.  Subclasses with more
     * state override this.
     * @param other The other instance.
     * @return True if the two are defined identically; otherwise false.
     */
    protected boolean checkForSameDefinition(AxesInPointsAxes other)
    {
        return other != null && other.getClass() == AxesInPointsAxes.class;
    }

    @Override
    protected int computeCurrentDefinitionHashCode()
    {
        return HashCode.combine(AxesInPointsAxes.class.hashCode(), super.computeCurrentDefinitionHashCode(),
                                getDefinitionHashCode(m_axes),
                                getDefinitionHashCode(m_point));
    }

    @Override
    public void enumerateDependencies(DependencyEnumerator enumerator)
    {
        super.enumerateDependencies(enumerator);
        enumerator.enumerate(m_axes);
        enumerator.enumerate(m_point);
    }

    /**
     * Gets an evaluator for the rotation from the axes of the point's frame to the axes.
     * @param group The group in which to create the evaluator and its dependencies.
     * @return The evaluator.
     */
    @Override
    public AxesEvaluator getEvaluator(EvaluatorGroup group)
    {
        if (group == null)
        {
            throw new ArgumentNullException("group");
        }
        PropertyInvalidException.validateNonNull(m_axes, "Axes");
        PropertyInvalidException.validateNonNull(m_point, "Point");

        return group.createEvaluator(new EvaluatorGroup.Callback0<AxesEvaluator>(this, "createEvaluator", EvaluatorGroup.class)
        {
            @Override
            public AxesEvaluator invoke(EvaluatorGroup g)
            {
                return createEvaluator(g);
            }
        });
    }

    private AxesEvaluator createEvaluator(EvaluatorGroup group)
    {
        PointEvaluator point = m_point.getEvaluator(group);
        TimeIntervalCollection1<Axes> definedIn = new TimeIntervalCollection1<Axes>();
        GeometryResolver resolver = new GeometryResolver(group);
        resolver.addAxes(m_axes);
        for (TimeInterval1<ReferenceFrame> interval : point.getDefinedInIntervals())
        {
            Axes frameAxes = interval.getData().getAxes();
            resolver.addAxes(frameAxes);
            definedIn.add(new TimeInterval1<Axes>(interval.getStart(), interval.getStop(), frameAxes,
                                                  interval.getIsStartIncluded(), interval.getIsStopIncluded()));
        }
        return new Evaluator(group, resolver, point, definedIn, m_axes);
    }

    private static final class Evaluator extends AxesEvaluator
    {
        Evaluator(@Nonnull EvaluatorGroup group, GeometryResolver resolver, PointEvaluator point,
                  TimeIntervalCollection1<Axes> definedIn, Axes axes)
        {
            super(group);
            m_resolver = resolver;
            m_point = point;
            m_definedIn = definedIn;
            m_axes = axes;
        }

        private Evaluator(@Nonnull Evaluator existingInstance, @Nonnull CopyContext context)
        {
            super(existingInstance, context);
            m_resolver = new GeometryResolver(existingInstance.m_resolver, context);
            m_point = context.updateReference(existingInstance.m_point);
            m_definedIn = existingInstance.m_definedIn;
            m_axes = existingInstance.m_axes;
        }

        @Override
        public Object clone(CopyContext context)
        {
            return new Evaluator(this, context);
        }

        @Override
        public void updateEvaluatorReferences(CopyContext context)
        {
            m_resolver.updateEvaluatorReferences(context);
            m_point = context.updateReference(m_point);
        }

        @Override
        protected void dispose(boolean disposing)
        {
            if (disposing && !m_disposed)
            {
                m_disposed = true;
                m_resolver.close();
                GeometryHelper.close(m_point);
            }
        }

        @Override
        public TimeIntervalCollection getAvailabilityIntervals(TimeIntervalCollection consideredIntervals)
        {
            return m_resolver.getAvailabilityIntervals(consideredIntervals);
        }

        @Override
        public boolean isAvailable(@Nonnull JulianDate date)
        {
            return m_resolver.isAvailable(date);
        }

        @Override
        public boolean getIsTimeVarying()
        {
            return m_resolver.isTimeVarying() || m_definedIn.size() > 1;
        }

        @Override
        public boolean getIsThreadSafe()
        {
            return false;
        }

        @Override
        public TimeIntervalCollection1<Axes> getDefinedInIntervals()
        {
            return m_definedIn;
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
            return m_resolver.rotation(getDefinedIn(date), m_axes, date, order);
        }

        private final GeometryResolver m_resolver;
        private PointEvaluator m_point;
        private final TimeIntervalCollection1<Axes> m_definedIn;
        private final Axes m_axes;
        private boolean m_disposed;
    }

    private Axes m_axes;
    private Point m_point;
}
