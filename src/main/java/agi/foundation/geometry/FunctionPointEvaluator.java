/*
 * Computes a position and its derivatives by passing the dependency evaluators to a function held
 * in an EvaluatorFunction. The position is expressed in the reference frame found in the
 * defined-in intervals. The same EvaluatorFunction derives availability, thread safety, time
 * variation and disposal from those dependencies. A constant from constant() has no dependencies
 * and one defined-in interval spanning all dates, and it pads or truncates its stored motion to
 * the requested order.
 */
package agi.foundation.geometry;

import agi.foundation.EvaluatorGroup;
import agi.foundation.IEvaluator;
import agi.foundation.Motion1;
import agi.foundation.coordinates.Cartesian;
import agi.foundation.infrastructure.CopyContext;
import agi.foundation.time.JulianDate;
import agi.foundation.time.TimeIntervalCollection;
import agi.foundation.time.TimeIntervalCollection1;

import javax.annotation.Nonnull;

/**
 * A point evaluator computed by a function of other evaluators, or a constant.
 */
final class FunctionPointEvaluator extends PointEvaluator
{
    FunctionPointEvaluator(@Nonnull EvaluatorGroup group, TimeIntervalCollection1<ReferenceFrame> definedIn, EvaluatorFunction.Function<Motion1<Cartesian>> function, IEvaluator... evaluators)
    {
        // The false flag means a copy reuses this defined-in collection rather than rebuilding it.
        this(group, definedIn, new EvaluatorFunction<Motion1<Cartesian>>(function, evaluators, false));
    }

    private FunctionPointEvaluator(@Nonnull EvaluatorGroup group, TimeIntervalCollection1<ReferenceFrame> definedIn, EvaluatorFunction<Motion1<Cartesian>> function)
    {
        super(group);
        m_definedIn = definedIn;
        m_function = function;
    }

    private FunctionPointEvaluator(@Nonnull FunctionPointEvaluator existingInstance, @Nonnull CopyContext context)
    {
        super(existingInstance, context);
        m_function = new EvaluatorFunction<Motion1<Cartesian>>(existingInstance.m_function, context);
        // This needs the new m_function first, since copyDefinedIn reads its constant flag. A
        // constant gets a fresh all-time interval holding the frame re-mapped by the context.
        m_definedIn = m_function.copyDefinedIn(existingInstance.m_definedIn, context);
    }

    /**
     * Creates an evaluator with a constant position (and derivatives) in a reference frame.
     * @param group The group that owns the evaluator.
     * @param definedIn The reference frame in which the value is expressed.
     * @param motion The value and derivatives.
     * @return The evaluator.
     */
    static FunctionPointEvaluator constant(@Nonnull EvaluatorGroup group, ReferenceFrame definedIn, @Nonnull Motion1<Cartesian> motion)
    {
        // The requested order is taken as n = max(0, order). If n equals the held order, the
        // stored motion is returned as is; otherwise values 0..n come from it, with zero vectors
        // beyond. A position and velocity asked for order 2 give [p, v, 0]; asked for order 0 they
        // give just [p].
        return new FunctionPointEvaluator(group, GeometryHelper.constantInterval(definedIn), EvaluatorFunction.constant(motion, Cartesian.getZero()));
    }

    @Override
    public Object clone(CopyContext context)
    {
        return new FunctionPointEvaluator(this, context);
    }

    @Override
    public void updateEvaluatorReferences(CopyContext context)
    {
        // Replaces each dependency with its counterpart from the context.
        m_function.updateReferences(context);
    }

    @Override
    protected void dispose(boolean disposing)
    {
        m_function.dispose(disposing);
    }

    @Override
    public TimeIntervalCollection getAvailabilityIntervals(TimeIntervalCollection consideredIntervals)
    {
        // Each non-null dependency narrows the considered intervals in turn.
        return m_function.getAvailabilityIntervals(consideredIntervals);
    }

    @Override
    public boolean isAvailable(@Nonnull JulianDate date)
    {
        // Every non-null dependency must be available at the date; with no dependencies this is
        // true.
        return m_function.isAvailable(date);
    }

    @Override
    public boolean getIsTimeVarying()
    {
        // True as soon as any dependency reports time variation; false with none.
        return m_function.isTimeVarying();
    }

    @Override
    public boolean getIsThreadSafe()
    {
        return m_function.isThreadSafe();
    }

    @Override
    public TimeIntervalCollection1<ReferenceFrame> getDefinedInIntervals()
    {
        return m_definedIn;
    }

    @Nonnull
    @Override
    public Cartesian evaluate(@Nonnull JulianDate date)
    {
        // Evaluates at order 0 and drops the derivatives.
        return evaluate(date, 0).getValue();
    }

    @Nonnull
    @Override
    public Motion1<Cartesian> evaluate(@Nonnull JulianDate date, int order)
    {
        return m_function.compute(date, order);
    }

    private final TimeIntervalCollection1<ReferenceFrame> m_definedIn;
    private final EvaluatorFunction<Motion1<Cartesian>> m_function;
}
