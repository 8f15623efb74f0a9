package agi.foundation.infrastructure;

import agi.foundation.Evaluator;
import agi.foundation.EvaluatorGroup;
import agi.foundation.IEvaluator;
import agi.foundation.compatibility.ArgumentNullException;
import agi.foundation.time.JulianDate;
import agi.foundation.time.TimeIntervalCollection;

import javax.annotation.Nonnull;

/**
 * Evaluates an evaluator after setting the values of two parameters it depends on. Created by
 * {@link EvaluatorGroup#parameterize}.
 *
 * @param <TParameter1> The type of the first parameter.
 * @param <TParameter2> The type of the second parameter.
 * @param <T> The type of the value.
 */
public class ParameterizedEvaluator2<TParameter1, TParameter2, T> implements IParameterizedEvaluator2<TParameter1, TParameter2, T>
{
    /**
     * Initializes a new instance.
     *
     * @param group The group that creates this evaluator.
     * @param evaluator The evaluator that depends on the parameters.
     * @param parameterEvaluator1 The evaluator of the first parameter.
     * @param parameterEvaluator2 The evaluator of the second parameter.
     */
    public ParameterizedEvaluator2(@Nonnull EvaluatorGroup group, @Nonnull Evaluator<T> evaluator,
                                   @Nonnull ParameterEvaluator<TParameter1> parameterEvaluator1,
                                   @Nonnull ParameterEvaluator<TParameter2> parameterEvaluator2)
    {
        if (group == null)
        {
            throw new ArgumentNullException("group");
        }
        if (evaluator == null)
        {
            throw new ArgumentNullException("evaluator");
        }
        if (parameterEvaluator1 == null)
        {
            throw new ArgumentNullException("parameterEvaluator1");
        }
        if (parameterEvaluator2 == null)
        {
            throw new ArgumentNullException("parameterEvaluator2");
        }
        m_group = group;
        m_evaluator = evaluator;
        m_parameterEvaluator1 = parameterEvaluator1;
        m_parameterEvaluator2 = parameterEvaluator2;
    }

    /**
     * Initializes a new instance as a copy of an existing one.
     *
     * @param existingInstance The instance to copy.
     * @param context The context of the copy.
     */
    protected ParameterizedEvaluator2(@Nonnull ParameterizedEvaluator2<TParameter1, TParameter2, T> existingInstance,
                                      @Nonnull CopyContext context)
    {
        context.addObjectMapping(existingInstance, this);
        m_group = existingInstance.m_group;
        m_evaluator = context.updateReference(existingInstance.m_evaluator);
        m_parameterEvaluator1 = context.updateReference(existingInstance.m_parameterEvaluator1);
        m_parameterEvaluator2 = context.updateReference(existingInstance.m_parameterEvaluator2);
    }

    @Override
    public Object clone(CopyContext context)
    {
        return new ParameterizedEvaluator2<TParameter1, TParameter2, T>(this, context);
    }

    @Override
    public T evaluate(@Nonnull JulianDate date, TParameter1 parameter1, TParameter2 parameter2)
    {
        m_parameterEvaluator1.setValue(parameter1);
        m_parameterEvaluator2.setValue(parameter2);
        return m_evaluator.evaluate(date);
    }

    @Override
    public EvaluatorGroup getGroup()
    {
        return m_group;
    }

    @Override
    public void updateEvaluatorReferences(CopyContext context)
    {
        m_evaluator = context.updateReference(m_evaluator);
        m_parameterEvaluator1 = context.updateReference(m_parameterEvaluator1);
        m_parameterEvaluator2 = context.updateReference(m_parameterEvaluator2);
    }

    @Override
    public TimeIntervalCollection getAvailabilityIntervals(TimeIntervalCollection consideredIntervals)
    {
        return m_evaluator.getAvailabilityIntervals(consideredIntervals);
    }

    @Override
    public boolean isAvailable(@Nonnull JulianDate date)
    {
        return m_evaluator.isAvailable(date);
    }

    /**
     * Returns false: the parameter values are shared state set before each evaluation.
     *
     * @return false.
     */
    @Override
    public boolean getIsThreadSafe()
    {
        return false;
    }

    @Override
    public IEvaluator getCachingWrapper()
    {
        return this;
    }

    @Override
    public void dispose()
    {
        if (!m_isDisposed)
        {
            m_isDisposed = true;
            m_evaluator.dispose();
        }
    }

    @Nonnull
    private final EvaluatorGroup m_group;
    @Nonnull
    private Evaluator<T> m_evaluator;
    @Nonnull
    private ParameterEvaluator<TParameter1> m_parameterEvaluator1;
    @Nonnull
    private ParameterEvaluator<TParameter2> m_parameterEvaluator2;
    private boolean m_isDisposed;
}
