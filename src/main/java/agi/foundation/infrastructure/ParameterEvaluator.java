package agi.foundation.infrastructure;

import agi.foundation.Evaluator;
import agi.foundation.EvaluatorGroup;
import agi.foundation.IEvaluator;
import agi.foundation.time.JulianDate;
import agi.foundation.time.TimeIntervalCollection;

import javax.annotation.Nonnull;

/**
 * The evaluator of an {@link IEvaluatorParameter}: it returns the value last given to the
 * parameter by a parameterized evaluator, whatever the date.
 *
 * @param <T> The type of the value of the parameter.
 */
public class ParameterEvaluator<T> extends Evaluator<T>
{
    /**
     * Initializes a new instance with no value.
     *
     * @param group The group that creates this evaluator.
     */
    public ParameterEvaluator(@Nonnull EvaluatorGroup group)
    {
        super(group);
    }

    /**
     * Initializes a new instance as a copy of an existing one, holding the same value.
     *
     * @param existingInstance The instance to copy.
     * @param context The context of the copy.
     */
    protected ParameterEvaluator(@Nonnull ParameterEvaluator<T> existingInstance, @Nonnull CopyContext context)
    {
        super(existingInstance, context);
        m_value = existingInstance.m_value;
    }

    @Override
    public Object clone(CopyContext context)
    {
        return new ParameterEvaluator<T>(this, context);
    }

    /**
     * Gets the current value of the parameter.
     *
     * @param date The date; not used.
     * @return The value.
     */
    @Override
    public T evaluate(@Nonnull JulianDate date)
    {
        return m_value;
    }

    /**
     * Gets the current value of the parameter.
     *
     * @return The value.
     */
    final T getValue()
    {
        return m_value;
    }

    /**
     * Sets the current value of the parameter.
     *
     * @param value The value.
     */
    final void setValue(T value)
    {
        m_value = value;
    }

    @Override
    public TimeIntervalCollection getAvailabilityIntervals(TimeIntervalCollection consideredIntervals)
    {
        return consideredIntervals == null ? TimeIntervalCollection.getInfinite() : consideredIntervals;
    }

    @Override
    public boolean isAvailable(@Nonnull JulianDate date)
    {
        return true;
    }

    /**
     * Returns false: the value is shared state set before each evaluation.
     *
     * @return false.
     */
    @Override
    public boolean getIsThreadSafe()
    {
        return false;
    }

    /**
     * Returns this evaluator: the value can change without the date changing, so it must not be
     * cached by date.
     *
     * @return This evaluator.
     */
    @Override
    public IEvaluator getCachingWrapper()
    {
        return this;
    }

    private T m_value;
}
