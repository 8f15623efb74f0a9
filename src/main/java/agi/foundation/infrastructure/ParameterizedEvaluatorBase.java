package agi.foundation.infrastructure;

import agi.foundation.EvaluatorGroup;
import agi.foundation.IEvaluator;
import agi.foundation.compatibility.ArgumentNullException;
import agi.foundation.time.JulianDate;
import agi.foundation.time.TimeIntervalCollection;

import javax.annotation.Nonnull;

/**
 * The part shared by the parameterized evaluators: an evaluator that is evaluated after setting the
 * values of the parameters it depends on.
 *
 * @param <E> The type of the evaluator that depends on the parameters.
 */
abstract class ParameterizedEvaluatorBase<E extends IEvaluator> implements IEvaluator
{
    /**
     * Initializes a new instance.
     *
     * @param group The group that creates this evaluator.
     * @param evaluator The evaluator that depends on the parameters.
     * @param parameterEvaluators The evaluators of the parameters, whose values are set before each
     *            evaluation.
     */
    protected ParameterizedEvaluatorBase(@Nonnull EvaluatorGroup group, @Nonnull E evaluator,
                                         @Nonnull ParameterEvaluator<?>... parameterEvaluators)
    {
        if (group == null)
        {
            throw new ArgumentNullException("group");
        }
        if (evaluator == null)
        {
            throw new ArgumentNullException("evaluator");
        }
        for (int i = 0; i < parameterEvaluators.length; i++)
        {
            if (parameterEvaluators[i] == null)
            {
                throw new ArgumentNullException(parameterEvaluators.length == 1 ? "parameterEvaluator" : "parameterEvaluator" + (i + 1));
            }
        }
        m_group = group;
        m_evaluator = evaluator;
        m_parameterEvaluators = parameterEvaluators;
    }

    /**
     * Initializes a new instance as a copy of an existing one.
     *
     * @param existingInstance The instance to copy.
     * @param context The context of the copy.
     */
    protected ParameterizedEvaluatorBase(@Nonnull ParameterizedEvaluatorBase<E> existingInstance, @Nonnull CopyContext context)
    {
        context.addObjectMapping(existingInstance, this);
        m_group = existingInstance.m_group;
        m_evaluator = context.updateReference(existingInstance.m_evaluator);
        m_parameterEvaluators = existingInstance.m_parameterEvaluators.clone();
        updateParameterReferences(context);
    }

    /**
     * Gets the evaluator that depends on the parameters.
     *
     * @return The evaluator.
     */
    @Nonnull
    protected final E getEvaluator()
    {
        return m_evaluator;
    }

    /**
     * Sets the value of a parameter.
     *
     * @param index The index of the parameter.
     * @param value The value.
     */
    @SuppressWarnings("unchecked")
    protected final <P> void setParameter(int index, P value)
    {
        ((ParameterEvaluator<P>) m_parameterEvaluators[index]).setValue(value);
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
        updateParameterReferences(context);
    }

    private void updateParameterReferences(CopyContext context)
    {
        for (int i = 0; i < m_parameterEvaluators.length; i++)
        {
            m_parameterEvaluators[i] = context.updateReference(m_parameterEvaluators[i]);
        }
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
    private E m_evaluator;
    @Nonnull
    private final ParameterEvaluator<?>[] m_parameterEvaluators;
    private boolean m_isDisposed;
}
