package agi.foundation.infrastructure;

import agi.foundation.Evaluator;
import agi.foundation.EvaluatorGroup;
import agi.foundation.IEvaluator;
import agi.foundation.compatibility.ArgumentNullException;
import agi.foundation.time.JulianDate;
import agi.foundation.time.TimeIntervalCollection;

import javax.annotation.Nonnull;

/**
 * Evaluates an evaluator after setting the value of one parameter it depends on. Created by
 * {@link EvaluatorGroup#parameterize}.
 *
 * @param <TParameter> The type of the parameter.
 * @param <T> The type of the value.
 */
public class ParameterizedEvaluator1<TParameter, T> implements IParameterizedEvaluator1<TParameter, T>
{
    /**
     * Initializes a new instance.
     *
     * @param group The group that creates this evaluator.
     * @param evaluator The evaluator that depends on the parameter.
     * @param parameterEvaluator The evaluator of the parameter, whose value is set before each
     *            evaluation.
     */
    public ParameterizedEvaluator1(@Nonnull EvaluatorGroup group, @Nonnull Evaluator<T> evaluator,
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
    protected ParameterizedEvaluator1(@Nonnull ParameterizedEvaluator1<TParameter, T> existingInstance, @Nonnull CopyContext context)
    {
        context.addObjectMapping(existingInstance, this);
        m_group = existingInstance.m_group;
        m_evaluator = context.updateReference(existingInstance.m_evaluator);
        m_parameterEvaluator = context.updateReference(existingInstance.m_parameterEvaluator);
    }

    @Override
    public Object clone(CopyContext context)
    {
        return new ParameterizedEvaluator1<TParameter, T>(this, context);
    }

    /**
     * Gets the evaluator that depends on the parameter.
     *
     * @return The evaluator.
     */
    protected Evaluator<T> getEvaluator()
    {
        return m_evaluator;
    }

    /**
     * Sets the value of the parameter.
     *
     * @param parameter The value.
     */
    protected final void setParameter(TParameter parameter)
    {
        m_parameterEvaluator.setValue(parameter);
    }

    @Override
    public T evaluate(@Nonnull JulianDate date, TParameter parameter)
    {
        setParameter(parameter);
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
    private Evaluator<T> m_evaluator;
    @Nonnull
    private ParameterEvaluator<TParameter> m_parameterEvaluator;
    private boolean m_isDisposed;
}
