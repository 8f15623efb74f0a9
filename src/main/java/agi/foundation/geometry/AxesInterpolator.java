package agi.foundation.geometry;

import agi.foundation.DateMotionCollection2;
import agi.foundation.EvaluatorGroup;
import agi.foundation.Motion2;
import agi.foundation.PropertyInvalidException;
import agi.foundation.compatibility.ArgumentNullException;
import agi.foundation.coordinates.Cartesian;
import agi.foundation.coordinates.UnitQuaternion;
import agi.foundation.infrastructure.CopyContext;
import agi.foundation.infrastructure.DependencyEnumerator;
import agi.foundation.infrastructure.HashCode;
import agi.foundation.numericalmethods.RotationalMotionInterpolator;
import agi.foundation.time.JulianDate;
import agi.foundation.time.TimeInterval;
import agi.foundation.time.TimeIntervalCollection;
import agi.foundation.time.TimeIntervalCollection1;

import javax.annotation.Nonnull;

/**
 * Axes whose orientation is interpolated from dated rotations (and, optionally, angular
 * velocities) relative to reference axes.
 */
public class AxesInterpolator extends Axes
{
    /**
     * Initializes a new instance.
     * @param referenceAxes The axes relative to which the rotations are given.
     * @param interpolator The interpolator of the dated rotations.
     */
    public AxesInterpolator(Axes referenceAxes, RotationalMotionInterpolator interpolator)
    {
        m_referenceAxes = referenceAxes;
        m_interpolator = interpolator;
    }

    /**
     * Initializes a new instance as a copy of an existing instance.
     * @param existingInstance The existing instance to copy.
     * @param context A {@link CopyContext} that controls the depth of the copy.
     */
    protected AxesInterpolator(@Nonnull AxesInterpolator existingInstance, @Nonnull CopyContext context)
    {
        super(existingInstance, context);
        m_referenceAxes = context.updateReference(existingInstance.m_referenceAxes);
        m_interpolator = context.updateReference(existingInstance.m_interpolator);
    }

    @Override
    public Object clone(CopyContext context)
    {
        return new AxesInterpolator(this, context);
    }

    @Override
    protected final boolean checkForSameDefinition(Axes other)
    {
        AxesInterpolator o = other instanceof AxesInterpolator ? (AxesInterpolator) other : null;
        return o != null
               && areSameDefinition(m_referenceAxes, o.m_referenceAxes)
               && areSameDefinition(m_interpolator, o.m_interpolator)
               && checkForSameDefinition(o);
    }

    /**
     * Checks whether another instance has the same definition as this one.  Subclasses with more
     * state override this.
     * @param other The other instance.
     * @return True if the two are defined identically; otherwise false.
     */
    protected boolean checkForSameDefinition(AxesInterpolator other)
    {
        return other != null && other.getClass() == AxesInterpolator.class;
    }

    @Override
    protected int computeCurrentDefinitionHashCode()
    {
        return HashCode.combine(AxesInterpolator.class.hashCode(), super.computeCurrentDefinitionHashCode(),
                                getDefinitionHashCode(m_referenceAxes),
                                getDefinitionHashCode(m_interpolator));
    }

    @Override
    public void enumerateDependencies(DependencyEnumerator enumerator)
    {
        super.enumerateDependencies(enumerator);
        enumerator.enumerate(m_referenceAxes);
        enumerator.enumerate(m_interpolator);
    }

    /**
     * Gets the axes relative to which the rotations are given.
     * @return The reference axes.
     */
    public final Axes getReferenceAxes()
    {
        return m_referenceAxes;
    }

    /**
     * Gets the interpolator of the dated rotations.
     * @return The interpolator.
     */
    public final RotationalMotionInterpolator getInterpolator()
    {
        return m_interpolator;
    }

    /**
     * Gets an evaluator for the interpolated orientation relative to the reference axes.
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
        PropertyInvalidException.validateNonNull(m_referenceAxes, "ReferenceAxes");
        PropertyInvalidException.validateNonNull(m_interpolator, "Interpolator");
        PropertyInvalidException.validateNonNull(m_interpolator.getData(), "Interpolator.Data");

        return group.createEvaluator(new EvaluatorGroup.Callback0<AxesEvaluator>(this, "createEvaluator", EvaluatorGroup.class)
        {
            @Override
            public AxesEvaluator invoke(EvaluatorGroup g)
            {
                return new Evaluator(g, m_referenceAxes, m_interpolator);
            }
        });
    }

    private static final class Evaluator extends AxesEvaluator
    {
        Evaluator(@Nonnull EvaluatorGroup group, Axes referenceAxes, RotationalMotionInterpolator interpolator)
        {
            super(group);
            m_referenceAxes = referenceAxes;
            m_interpolator = interpolator;
        }

        private Evaluator(@Nonnull Evaluator existingInstance, @Nonnull CopyContext context)
        {
            super(existingInstance, context);
            m_referenceAxes = existingInstance.m_referenceAxes;
            m_interpolator = existingInstance.m_interpolator;
        }

        @Override
        public Object clone(CopyContext context)
        {
            return new Evaluator(this, context);
        }

        @Override
        public void updateEvaluatorReferences(CopyContext context)
        {
        }

        /** The interval covered by the data, or null if there is none. */
        private TimeInterval span()
        {
            DateMotionCollection2<UnitQuaternion, Cartesian> data = m_interpolator.getData();
            if (data == null || data.getCount() == 0)
            {
                return null;
            }
            return new TimeInterval(data.getDates().get(0), data.getDates().get(data.getCount() - 1));
        }

        @Override
        public TimeIntervalCollection getAvailabilityIntervals(TimeIntervalCollection consideredIntervals)
        {
            TimeInterval span = span();
            TimeIntervalCollection available = span == null ? new TimeIntervalCollection() : new TimeIntervalCollection(span);
            return consideredIntervals == null ? available : available.intersect(consideredIntervals);
        }

        @Override
        public boolean isAvailable(@Nonnull JulianDate date)
        {
            TimeInterval span = span();
            return span != null && span.contains(date);
        }

        @Override
        public boolean getIsTimeVarying()
        {
            return true;
        }

        @Override
        public boolean getIsThreadSafe()
        {
            return true;
        }

        @Override
        public TimeIntervalCollection1<Axes> getDefinedInIntervals()
        {
            return createConstantDefinedIn(m_referenceAxes);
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
            return m_interpolator.interpolate(date, order);
        }

        private final Axes m_referenceAxes;
        private final RotationalMotionInterpolator m_interpolator;
    }

    private Axes m_referenceAxes;
    private RotationalMotionInterpolator m_interpolator;
}
