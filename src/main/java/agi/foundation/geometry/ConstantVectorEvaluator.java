package agi.foundation.geometry;

import agi.foundation.EvaluatorGroup;
import agi.foundation.Motion1;
import agi.foundation.coordinates.Cartesian;
import agi.foundation.infrastructure.CopyContext;
import agi.foundation.time.JulianDate;
import agi.foundation.time.TimeIntervalCollection;
import agi.foundation.time.TimeIntervalCollection1;

import javax.annotation.Nonnull;

/**
 * A vector evaluator with a constant value (and derivatives) in a set of axes.
 */
final class ConstantVectorEvaluator extends VectorEvaluator
{
    ConstantVectorEvaluator(@Nonnull EvaluatorGroup group, Axes definedIn, @Nonnull Motion1<Cartesian> motion)
    {
        super(group);
        m_definedIn = definedIn;
        m_motion = motion;
    }

    private ConstantVectorEvaluator(@Nonnull ConstantVectorEvaluator existingInstance, @Nonnull CopyContext context)
    {
        super(existingInstance, context);
        m_definedIn = context.updateReference(existingInstance.m_definedIn);
        m_motion = existingInstance.m_motion;
    }

    @Override
    public Object clone(CopyContext context)
    {
        return new ConstantVectorEvaluator(this, context);
    }

    @Override
    public void updateEvaluatorReferences(CopyContext context)
    {
    }

    @Override
    protected void dispose(boolean disposing)
    {
    }

    @Override
    public TimeIntervalCollection getAvailabilityIntervals(TimeIntervalCollection consideredIntervals)
    {
        return consideredIntervals;
    }

    @Override
    public boolean isAvailable(@Nonnull JulianDate date)
    {
        return true;
    }

    @Override
    public boolean getIsTimeVarying()
    {
        return false;
    }

    @Override
    public boolean getIsThreadSafe()
    {
        return true;
    }

    @Override
    public TimeIntervalCollection1<Axes> getDefinedInIntervals()
    {
        return createConstantDefinedIn(m_definedIn);
    }

    @Nonnull
    @Override
    public Cartesian evaluate(@Nonnull JulianDate date)
    {
        return m_motion.getValue();
    }

    @Nonnull
    @Override
    public Motion1<Cartesian> evaluate(@Nonnull JulianDate date, int order)
    {
        // The value does not change with time: derivatives beyond those held are zero.
        int n = Math.max(0, order);
        if (n == m_motion.getOrder())
        {
            return m_motion;
        }
        Object[] values = new Object[n + 1];
        for (int i = 0; i <= n; i++)
        {
            values[i] = i <= m_motion.getOrder() ? m_motion.get(i) : Cartesian.getZero();
        }
        return GeometryHelper.<Cartesian>motionOf(values);
    }

    private Axes m_definedIn;
    private Motion1<Cartesian> m_motion;
}
