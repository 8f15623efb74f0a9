package agi.foundation.geometry;

import agi.foundation.EvaluatorGroup;
import agi.foundation.IEvaluator;
import agi.foundation.Motion1;
import agi.foundation.Motion2;
import agi.foundation.coordinates.Cartesian;
import agi.foundation.coordinates.UnitQuaternion;
import agi.foundation.infrastructure.CopyContext;
import agi.foundation.time.JulianDate;
import agi.foundation.time.TimeIntervalCollection;
import agi.foundation.time.TimeIntervalCollection1;

import javax.annotation.Nonnull;

/**
 * A vector evaluator computed by a function of other evaluators.
 */
final class FunctionVectorEvaluator extends VectorEvaluator
{
    /** Computes the result from the dependency evaluators. */
    interface Function
    {
        /**
         * Computes the result.
         * @param evaluators The dependency evaluators.
         * @param date The date.
         * @param order The number of derivatives requested.
         * @return The result.
         */
        Motion1<Cartesian> compute(IEvaluator[] evaluators, JulianDate date, int order);
    }

    FunctionVectorEvaluator(@Nonnull EvaluatorGroup group, TimeIntervalCollection1<Axes> definedIn, Function function, IEvaluator... evaluators)
    {
        super(group);
        m_definedIn = definedIn;
        m_function = function;
        m_evaluators = evaluators;
    }

    private FunctionVectorEvaluator(@Nonnull FunctionVectorEvaluator existingInstance, @Nonnull CopyContext context)
    {
        super(existingInstance, context);
        m_definedIn = existingInstance.m_definedIn;
        m_function = existingInstance.m_function;
        m_evaluators = existingInstance.m_evaluators.clone();
        updateEvaluatorReferences(context);
    }

    @Override
    public Object clone(CopyContext context)
    {
        return new FunctionVectorEvaluator(this, context);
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
        if (disposing && !m_disposed)
        {
            m_disposed = true;
            GeometryHelper.close(m_evaluators);
        }
    }

    @Override
    public TimeIntervalCollection getAvailabilityIntervals(TimeIntervalCollection consideredIntervals)
    {
        return GeometryHelper.getAvailabilityIntervals(consideredIntervals, m_evaluators);
    }

    @Override
    public boolean isAvailable(@Nonnull JulianDate date)
    {
        return GeometryHelper.isAvailable(date, m_evaluators);
    }

    @Override
    public boolean getIsTimeVarying()
    {
        return GeometryHelper.isTimeVarying(m_evaluators);
    }

    @Override
    public boolean getIsThreadSafe()
    {
        return GeometryHelper.isThreadSafe(m_evaluators);
    }

    @Override
    public TimeIntervalCollection1<Axes> getDefinedInIntervals()
    {
        return m_definedIn;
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
        return m_function.compute(m_evaluators, date, order);
    }

    private final TimeIntervalCollection1<Axes> m_definedIn;
    private final Function m_function;
    private final IEvaluator[] m_evaluators;
    private boolean m_disposed;
}
