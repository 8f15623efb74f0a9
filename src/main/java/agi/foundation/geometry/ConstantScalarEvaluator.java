package agi.foundation.geometry;

import agi.foundation.EvaluatorGroup;
import agi.foundation.Motion1;
import agi.foundation.infrastructure.CopyContext;
import agi.foundation.time.JulianDate;
import agi.foundation.time.TimeIntervalCollection;

import javax.annotation.Nonnull;

/**
 * A scalar evaluator with a constant value (and derivatives).
 */
final class ConstantScalarEvaluator extends ScalarEvaluator
{
    ConstantScalarEvaluator(@Nonnull EvaluatorGroup group, @Nonnull Motion1<Double> motion)
    {
        super(group);
        m_motion = motion;
    }

    private ConstantScalarEvaluator(@Nonnull ConstantScalarEvaluator existingInstance, @Nonnull CopyContext context)
    {
        super(existingInstance, context);
        m_motion = existingInstance.m_motion;
    }

    @Override
    public Object clone(CopyContext context)
    {
        return new ConstantScalarEvaluator(this, context);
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

    @Nonnull
    @Override
    public Double evaluate(@Nonnull JulianDate date)
    {
        return m_motion.getValue();
    }

    @Nonnull
    @Override
    public Motion1<Double> evaluate(@Nonnull JulianDate date, int order)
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
            values[i] = i <= m_motion.getOrder() ? m_motion.get(i) : Double.valueOf(0.0);
        }
        return GeometryHelper.<Double>motionOf(values);
    }
    private Motion1<Double> m_motion;
}
