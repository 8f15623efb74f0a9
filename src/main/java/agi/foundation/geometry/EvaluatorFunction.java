package agi.foundation.geometry;

import agi.foundation.IEvaluator;
import agi.foundation.Motion1;
import agi.foundation.infrastructure.CopyContext;
import agi.foundation.time.JulianDate;
import agi.foundation.time.TimeIntervalCollection;
import agi.foundation.time.TimeIntervalCollection1;

import javax.annotation.Nonnull;

/**
 * The function and dependency evaluators behind the function evaluators ({@link FunctionPointEvaluator},
 * {@link FunctionVectorEvaluator}, {@link FunctionAxesEvaluator}, {@link FunctionScalarEvaluator}):
 * availability, thread safety, time variation, copying and disposal follow the dependencies.
 * A constant holds no dependencies.
 * @param <T> The type of the computed result.
 */
final class EvaluatorFunction<T>
{
    /**
     * Computes the result from the dependency evaluators.
     * @param <T> The type of the result.
     */
    interface Function<T>
    {
        /**
         * Computes the result.
         * @param evaluators The dependency evaluators.
         * @param date The date.
         * @param order The number of derivatives requested.
         * @return The result.
         */
        T compute(IEvaluator[] evaluators, JulianDate date, int order);
    }

    EvaluatorFunction(Function<T> function, IEvaluator[] evaluators, boolean constant)
    {
        m_function = function;
        m_evaluators = evaluators;
        m_constant = constant;
    }

    EvaluatorFunction(@Nonnull EvaluatorFunction<T> existingInstance, @Nonnull CopyContext context)
    {
        this(existingInstance.m_function, existingInstance.m_evaluators.clone(), existingInstance.m_constant);
        updateReferences(context);
    }

    /**
     * A constant: the given motion, its derivatives beyond those held being zero.
     * @param motion The value and derivatives.
     * @param zero The zero of the value type.
     * @param <V> The type of the value.
     * @return The constant.
     */
    static <V> EvaluatorFunction<Motion1<V>> constant(@Nonnull Motion1<V> motion, V zero)
    {
        return new EvaluatorFunction<Motion1<V>>((e, date, order) ->
        {
            int n = Math.max(0, order);
            if (n == motion.getOrder())
            {
                return motion;
            }
            Object[] values = new Object[n + 1];
            for (int i = 0; i <= n; i++)
            {
                values[i] = i <= motion.getOrder() ? motion.get(i) : zero;
            }
            return GeometryHelper.<V>motionOf(values);
        }, new IEvaluator[0], true);
    }

    /** The defined-in intervals for a copy: a constant names its single item through the context. */
    <D> TimeIntervalCollection1<D> copyDefinedIn(TimeIntervalCollection1<D> definedIn, @Nonnull CopyContext context)
    {
        return m_constant ? GeometryHelper.constantInterval(context.updateReference(definedIn.get(0).getData())) : definedIn;
    }

    void updateReferences(CopyContext context)
    {
        for (int i = 0; i < m_evaluators.length; i++)
        {
            m_evaluators[i] = context.updateReference(m_evaluators[i]);
        }
    }

    void dispose(boolean disposing)
    {
        if (disposing && !m_disposed)
        {
            m_disposed = true;
            GeometryHelper.close(m_evaluators);
        }
    }

    TimeIntervalCollection getAvailabilityIntervals(TimeIntervalCollection consideredIntervals)
    {
        return GeometryHelper.getAvailabilityIntervals(consideredIntervals, m_evaluators);
    }

    boolean isAvailable(@Nonnull JulianDate date)
    {
        return GeometryHelper.isAvailable(date, m_evaluators);
    }

    boolean isTimeVarying()
    {
        return GeometryHelper.isTimeVarying(m_evaluators);
    }

    boolean isThreadSafe()
    {
        return GeometryHelper.isThreadSafe(m_evaluators);
    }

    T compute(@Nonnull JulianDate date, int order)
    {
        return m_function.compute(m_evaluators, date, order);
    }

    private final Function<T> m_function;
    private final IEvaluator[] m_evaluators;
    private final boolean m_constant;
    private boolean m_disposed;
}
