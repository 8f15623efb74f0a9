/*
 * Computes a scalar and its derivatives by passing the dependency evaluators to a function held in
 * an EvaluatorFunction. That object also supplies availability, thread safety, time variation and
 * disposal from the same dependencies. Unlike the point, vector and axes forms it keeps no
 * defined-in intervals, so a copy only rebuilds the function.
 */
package agi.foundation.geometry;

import agi.foundation.EvaluatorGroup;
import agi.foundation.IEvaluator;
import agi.foundation.Motion1;
import agi.foundation.infrastructure.CopyContext;
import agi.foundation.time.JulianDate;
import agi.foundation.time.TimeIntervalCollection;

import javax.annotation.Nonnull;

/**
 * A scalar evaluator computed by a function of other evaluators, or a constant.
 */
final class FunctionScalarEvaluator extends ScalarEvaluator
{
    FunctionScalarEvaluator(@Nonnull EvaluatorGroup group, EvaluatorFunction.Function<Motion1<Double>> function, IEvaluator... evaluators)
    {
        this(group, new EvaluatorFunction<Motion1<Double>>(function, evaluators, false));
    }

    private FunctionScalarEvaluator(@Nonnull EvaluatorGroup group, EvaluatorFunction<Motion1<Double>> function)
    {
        super(group);
        m_function = function;
    }

    private FunctionScalarEvaluator(@Nonnull FunctionScalarEvaluator existingInstance, @Nonnull CopyContext context)
    {
        super(existingInstance, context);
        // The copy clones the dependency array and re-maps each entry through the context, leaving
        // the original's array untouched.
        m_function = new EvaluatorFunction<Motion1<Double>>(existingInstance.m_function, context);
    }

    /**
     * Creates an evaluator with a constant value (and derivatives).
     * @param group The group that owns the evaluator.
     * @param motion The value and derivatives.
     * @return The evaluator.
     */
    static FunctionScalarEvaluator constant(@Nonnull EvaluatorGroup group, @Nonnull Motion1<Double> motion)
    {
        // Missing derivatives are filled with boxed 0.0, so a value with one rate asked for order
        // 3 gives [v, r, 0, 0]. A negative order is treated as 0.
        return new FunctionScalarEvaluator(group, EvaluatorFunction.constant(motion, Double.valueOf(0.0)));
    }

    @Override
    public Object clone(CopyContext context)
    {
        return new FunctionScalarEvaluator(this, context);
    }

    @Override
    public void updateEvaluatorReferences(CopyContext context)
    {
        // Re-maps the dependencies; a constant has none.
        m_function.updateReferences(context);
    }

    @Override
    protected void dispose(boolean disposing)
    {
        // Closes the dependencies only on the first call with disposing true.
        m_function.dispose(disposing);
    }

    @Override
    public TimeIntervalCollection getAvailabilityIntervals(TimeIntervalCollection consideredIntervals)
    {
        return m_function.getAvailabilityIntervals(consideredIntervals);
    }

    @Override
    public boolean isAvailable(@Nonnull JulianDate date)
    {
        return m_function.isAvailable(date);
    }

    @Override
    public boolean getIsTimeVarying()
    {
        return m_function.isTimeVarying();
    }

    @Override
    public boolean getIsThreadSafe()
    {
        // True only if every non-null dependency is thread-safe; with none, true.
        return m_function.isThreadSafe();
    }

    @Nonnull
    @Override
    public Double evaluate(@Nonnull JulianDate date)
    {
        // Order 0 suffices for the plain value.
        return evaluate(date, 0).getValue();
    }

    @Nonnull
    @Override
    public Motion1<Double> evaluate(@Nonnull JulianDate date, int order)
    {
        return m_function.compute(date, order);
    }

    private final EvaluatorFunction<Motion1<Double>> m_function;
}
