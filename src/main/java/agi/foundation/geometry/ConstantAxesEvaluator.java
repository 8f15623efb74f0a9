package agi.foundation.geometry;

import agi.foundation.EvaluatorGroup;
import agi.foundation.Motion2;
import agi.foundation.coordinates.Cartesian;
import agi.foundation.coordinates.UnitQuaternion;
import agi.foundation.infrastructure.CopyContext;
import agi.foundation.time.JulianDate;
import agi.foundation.time.TimeIntervalCollection;
import agi.foundation.time.TimeIntervalCollection1;

import javax.annotation.Nonnull;

/**
 * An axes evaluator with a constant rotation (and rates) relative to other axes.
 */
final class ConstantAxesEvaluator extends AxesEvaluator
{
    ConstantAxesEvaluator(@Nonnull EvaluatorGroup group, Axes definedIn, @Nonnull Motion2<UnitQuaternion, Cartesian> motion)
    {
        super(group);
        m_definedIn = definedIn;
        m_motion = motion;
    }

    private ConstantAxesEvaluator(@Nonnull ConstantAxesEvaluator existingInstance, @Nonnull CopyContext context)
    {
        super(existingInstance, context);
        m_definedIn = context.updateReference(existingInstance.m_definedIn);
        m_motion = existingInstance.m_motion;
    }

    @Override
    public Object clone(CopyContext context)
    {
        return new ConstantAxesEvaluator(this, context);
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
    public UnitQuaternion evaluate(@Nonnull JulianDate date)
    {
        return m_motion.getValue();
    }

    @Nonnull
    @Override
    public Motion2<UnitQuaternion, Cartesian> evaluate(@Nonnull JulianDate date, int order)
    {
        return new Motion2<UnitQuaternion, Cartesian>(m_motion.getValue(), GeometryHelper.rates(m_motion, order));
    }

    private Axes m_definedIn;
    private Motion2<UnitQuaternion, Cartesian> m_motion;
}
