/*
 * Computes a rotation and its rates by handing the dependency evaluators to a function held in an
 * EvaluatorFunction. That same object derives availability, thread safety, time variation and
 * disposal from those dependencies. The result is expressed in the axes found in the defined-in
 * intervals. A constant built by constant() has no dependencies, so it is always available,
 * thread-safe and not time varying, and its availability intervals are the considered intervals
 * unchanged.
 */
package agi.foundation.geometry;

import agi.foundation.EvaluatorGroup;
import agi.foundation.IEvaluator;
import agi.foundation.Motion2;
import agi.foundation.coordinates.Cartesian;
import agi.foundation.coordinates.UnitQuaternion;
import agi.foundation.infrastructure.CopyContext;
import agi.foundation.time.JulianDate;
import agi.foundation.time.TimeIntervalCollection;
import agi.foundation.time.TimeIntervalCollection1;

import javax.annotation.Nonnull;

/**
 * An axes evaluator computed by a function of other evaluators, or a constant.
 */
final class FunctionAxesEvaluator extends AxesEvaluator
{
    FunctionAxesEvaluator(@Nonnull EvaluatorGroup group, TimeIntervalCollection1<Axes> definedIn, EvaluatorFunction.Function<Motion2<UnitQuaternion, Cartesian>> function, IEvaluator... evaluators)
    {
        // The false flag marks this as non-constant, so a copy shares the same defined-in
        // collection instead of rebuilding it.
        this(group, definedIn, new EvaluatorFunction<Motion2<UnitQuaternion, Cartesian>>(function, evaluators, false));
    }

    private FunctionAxesEvaluator(@Nonnull EvaluatorGroup group, TimeIntervalCollection1<Axes> definedIn, EvaluatorFunction<Motion2<UnitQuaternion, Cartesian>> function)
    {
        super(group);
        m_definedIn = definedIn;
        m_function = function;
    }

    private FunctionAxesEvaluator(@Nonnull FunctionAxesEvaluator existingInstance, @Nonnull CopyContext context)
    {
        super(existingInstance, context);
        m_function = new EvaluatorFunction<Motion2<UnitQuaternion, Cartesian>>(existingInstance.m_function, context);
        // This must come after the function copy, because copyDefinedIn reads the new function's
        // constant flag. For a constant it rebuilds the all-time interval around the axes
        // re-mapped by the context; otherwise the existing collection is reused.
        m_definedIn = m_function.copyDefinedIn(existingInstance.m_definedIn, context);
    }

    /**
     * Creates an evaluator with a constant rotation (and rates) relative to other axes.
     * @param group The group that owns the evaluator.
     * @param definedIn The axes in which the value is expressed.
     * @param motion The value and derivatives.
     * @return The evaluator.
     */
    static FunctionAxesEvaluator constant(@Nonnull EvaluatorGroup group, Axes definedIn, @Nonnull Motion2<UnitQuaternion, Cartesian> motion)
    {
        // Each call returns the held rotation with exactly order rates, whatever the date. Held
        // rates fill the first slots and zero vectors the rest, so a motion holding one rate w,
        // asked for order 3, gives rates [w, 0, 0].
        return new FunctionAxesEvaluator(group, GeometryHelper.constantInterval(definedIn), new EvaluatorFunction<Motion2<UnitQuaternion, Cartesian>>(
            (e, date, order) -> new Motion2<UnitQuaternion, Cartesian>(motion.getValue(), GeometryHelper.rates(motion, order)), new IEvaluator[0], true));
    }

    @Override
    public Object clone(CopyContext context)
    {
        return new FunctionAxesEvaluator(this, context);
    }

    @Override
    public void updateEvaluatorReferences(CopyContext context)
    {
        // Re-maps each dependency through the context; a constant has none, so this changes
        // nothing for it.
        m_function.updateReferences(context);
    }

    @Override
    protected void dispose(boolean disposing)
    {
        // Disposes the dependencies at most once, and only when disposing is true.
        m_function.dispose(disposing);
    }

    @Override
    public TimeIntervalCollection getAvailabilityIntervals(TimeIntervalCollection consideredIntervals)
    {
        // Passes the considered intervals through each dependency in turn, so each can narrow the
        // result.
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
        return m_function.isThreadSafe();
    }

    @Override
    public TimeIntervalCollection1<Axes> getDefinedInIntervals()
    {
        return m_definedIn;
    }

    @Nonnull
    @Override
    public UnitQuaternion evaluate(@Nonnull JulianDate date)
    {
        // Asks for order 0 and keeps only the rotation.
        return evaluate(date, 0).getValue();
    }

    @Nonnull
    @Override
    public Motion2<UnitQuaternion, Cartesian> evaluate(@Nonnull JulianDate date, int order)
    {
        return m_function.compute(date, order);
    }

    private final TimeIntervalCollection1<Axes> m_definedIn;
    private final EvaluatorFunction<Motion2<UnitQuaternion, Cartesian>> m_function;
}
