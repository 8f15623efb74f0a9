package agi.foundation.infrastructure;

import agi.foundation.EvaluatorGroup;
import agi.foundation.IEvaluator;
import agi.foundation.compatibility.ArgumentNullException;
import agi.foundation.time.JulianDate;
import agi.foundation.time.TimeIntervalCollection;

import javax.annotation.Nonnull;

/**
 * Evaluates a {@link ValueEvaluator} after setting the value of one parameter it depends on.
 * Created by {@link EvaluatorGroup#parameterize}.
 *
 * @param <TParameter> The type of the parameter.
 * @param <T> The type of the value.
 */
public class ParameterizedValueEvaluator1<TParameter, T> implements IEvaluator
{
    /**
     * Initializes a new instance.
     *
     * @param group The group that creates this evaluator.
     * @param evaluator The evaluator that depends on the parameter.
     * @param parameterEvaluator The evaluator of the parameter.
     */
    public ParameterizedValueEvaluator1(@Nonnull EvaluatorGroup group, @Nonnull ValueEvaluator<T> evaluator,
                                        @Nonnull ParameterEvaluator<TParameter> parameterEvaluator)
    {
        if (group == null)
        {
            throw new ArgumentNullException("group");
        }
        if (evaluator == null)
        {
            throw new ArgumentNullException("evaluator");
        }
        if (parameterEvaluator == null)
        {
            throw new ArgumentNullException("parameterEvaluator");
        }
        m_group = group;
        m_evaluator = evaluator;
        m_parameterEvaluator = parameterEvaluator;
    }

    /**
     * Initializes a new instance as a copy of an existing one.
     *
     * @param existingInstance The instance to copy.
     * @param context The context of the copy.
     */
    protected ParameterizedValueEvaluator1(@Nonnull ParameterizedValueEvaluator1<TParameter, T> existingInstance,
                                           @Nonnull CopyContext context)
    {
        context.addObjectMapping(existingInstance, this);
        m_group = existingInstance.m_group;
        m_evaluator = context.updateReference(existingInstance.m_evaluator);
        m_parameterEvaluator = context.updateReference(existingInstance.m_parameterEvaluator);
    }

    @Override
    public Object clone(CopyContext context)
    {
        return new ParameterizedValueEvaluator1<TParameter, T>(this, context);
    }

    /**
     * Sets the parameter and computes the value.
     *
     * @param parameter The value of the parameter.
     * @return The value.
     */
    public T evaluate(TParameter parameter)
    {
        m_parameterEvaluator.setValue(parameter);
        return m_evaluator.evaluate();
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
        m_parameterEvaluator = context.updateReference(m_parameterEvaluator);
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
     * Returns false: the parameter value is shared state set before each evaluation.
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
    private ValueEvaluator<T> m_evaluator;
    @Nonnull
    private ParameterEvaluator<TParameter> m_parameterEvaluator;
    private boolean m_isDisposed;
}
