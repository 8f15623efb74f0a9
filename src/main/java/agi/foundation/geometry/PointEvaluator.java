package agi.foundation.geometry;

import agi.foundation.EvaluatorGroup;
import agi.foundation.MotionEvaluator1;
import agi.foundation.coordinates.Cartesian;
import agi.foundation.infrastructure.CopyContext;
import agi.foundation.time.JulianDate;
import agi.foundation.time.TimeIntervalCollection1;

import javax.annotation.Nonnull;

/**
 * Evaluates the position of a {@link Point}, and its derivatives, in the {@link ReferenceFrame}
 * reported by {@link #getDefinedInIntervals()}.
 */
public abstract class PointEvaluator extends MotionEvaluator1<Cartesian>
{
    /**
     * Initializes a new instance.
     * @param group The group that owns this evaluator.
     */
    protected PointEvaluator(@Nonnull EvaluatorGroup group)
    {
        super(group);
    }

    /**
     * Initializes a new instance as a copy of an existing instance.
     * @param existingInstance The existing instance to copy.
     * @param context A {@link CopyContext} that controls the depth of the copy.
     */
    protected PointEvaluator(@Nonnull PointEvaluator existingInstance, @Nonnull CopyContext context)
    {
        super(existingInstance, context);
    }

    /**
     * Gets the intervals over which the evaluated position is expressed in each reference frame.
     * @return The reference frames, each attached to the interval over which it applies.
     */
    public abstract TimeIntervalCollection1<ReferenceFrame> getDefinedInIntervals();

    /**
     * Creates a collection holding one interval over all time attributed with the given item.
     * @param definedIn The item, usually a {@link ReferenceFrame}.
     * @param <T> The type of the item.
     * @return The collection.
     */
    @Nonnull
    protected static <T> TimeIntervalCollection1<T> createConstantDefinedIn(T definedIn)
    {
        return GeometryHelper.constantInterval(definedIn);
    }

    /**
     * Gets the reference frame in which the position is expressed at the given date.
     * @param date The date.
     * @return The reference frame, or null if none is defined at the date.
     */
    public final ReferenceFrame getDefinedIn(@Nonnull JulianDate date)
    {
        return GeometryHelper.findDefinedIn(getDefinedInIntervals(), date);
    }

    /**
     * Evaluates the value at the given date, without derivatives.
     * @param date The date.
     * @return The value.
     */
    @Nonnull
    @Override
    public Cartesian evaluate(@Nonnull JulianDate date)
    {
        return evaluate(date, 0).getValue();
    }
}
