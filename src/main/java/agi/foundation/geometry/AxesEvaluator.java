package agi.foundation.geometry;

import agi.foundation.DateMotionCollection2;
import agi.foundation.Evaluator;
import agi.foundation.EvaluatorGroup;
import agi.foundation.ITrackCalculationProgress;
import agi.foundation.Motion2;
import agi.foundation.coordinates.Cartesian;
import agi.foundation.coordinates.UnitQuaternion;
import agi.foundation.infrastructure.CopyContext;
import agi.foundation.time.Duration;
import agi.foundation.time.JulianDate;
import agi.foundation.time.TimeIntervalCollection1;

import javax.annotation.Nonnull;

/**
 * Evaluates the orientation of {@link Axes}: the rotation from the axes they are defined in
 * ({@link #getDefinedInIntervals()}) to these axes, with the angular velocity and acceleration of
 * these axes relative to the defined-in axes, expressed in the defined-in axes.
 */
public abstract class AxesEvaluator extends Evaluator<UnitQuaternion>
{
    /**
     * Initializes a new instance.
     * @param group The group that owns this evaluator.
     */
    protected AxesEvaluator(@Nonnull EvaluatorGroup group)
    {
        super(group);
    }

    /**
     * Initializes a new instance as a copy of an existing instance.
     * @param existingInstance The existing instance to copy.
     * @param context A {@link CopyContext} that controls the depth of the copy.
     */
    protected AxesEvaluator(@Nonnull AxesEvaluator existingInstance, @Nonnull CopyContext context)
    {
        super(existingInstance, context);
    }

    /**
     * Evaluates the rotation and the requested number of its derivatives (angular velocity,
     * angular acceleration, ...).
     * @param date The date.
     * @param order The number of derivatives to compute.
     * @return The rotation and its derivatives; it may hold fewer derivatives than requested.
     */
    @Nonnull
    public abstract Motion2<UnitQuaternion, Cartesian> evaluate(@Nonnull JulianDate date, int order);

    /**
     * Gets the intervals over which the rotation is given relative to each defined-in axes.
     * @return The defined-in axes, each attached to the interval over which it applies.
     */
    public abstract TimeIntervalCollection1<Axes> getDefinedInIntervals();

    /**
     * Creates a collection holding one interval over all time attributed with the given item.
     * @param definedIn The item, usually {@link Axes}.
     * @param <T> The type of the item.
     * @return The collection.
     */
    @Nonnull
    protected static <T> TimeIntervalCollection1<T> createConstantDefinedIn(T definedIn)
    {
        return GeometryHelper.constantInterval(definedIn);
    }

    /**
     * Gets the axes in which the rotation is given at the given date.
     * @param date The date.
     * @return The defined-in axes, or null if none is defined at the date.
     */
    public final Axes getDefinedIn(@Nonnull JulianDate date)
    {
        return GeometryHelper.findDefinedIn(getDefinedInIntervals(), date);
    }

    /**
     * Evaluates the rotation at regular steps between two dates, always including the stop date.
     * @param start The first date.
     * @param stop The last date.
     * @param step The step between dates.
     * @param order The number of derivatives to compute.
     * @param tracker An optional progress tracker; may be null.
     * @return The evaluated rotations.
     */
    @Nonnull
    public DateMotionCollection2<UnitQuaternion, Cartesian> evaluate(@Nonnull JulianDate start, @Nonnull JulianDate stop,
                                                                    @Nonnull Duration step, int order,
                                                                    ITrackCalculationProgress tracker)
    {
        DateMotionCollection2<UnitQuaternion, Cartesian> result = new DateMotionCollection2<UnitQuaternion, Cartesian>();
        for (JulianDate date : GeometryHelper.sampleDates(start, stop, step))
        {
            if (tracker != null && tracker.getCancellationPending())
            {
                break;
            }
            result.add(date, evaluate(date, order));
            if (tracker != null)
            {
                tracker.reportProgress(GeometryHelper.progress(start, stop, date), null);
            }
        }
        return result;
    }

    /**
     * If this evaluator is not time varying, returns an evaluator that holds its constant value
     * (to avoid evaluating the whole chain again), otherwise this evaluator.
     * @param group The group in which to create the replacement evaluator.
     * @return This evaluator or a constant replacement for it.
     */
    @Nonnull
    public AxesEvaluator simplifyIfNotTimeVarying(@Nonnull EvaluatorGroup group)
    {
        if (getIsTimeVarying())
        {
            return this;
        }
        JulianDate date = GeometryHelper.s_anyDate;
        Axes definedIn = getDefinedIn(date);
        if (definedIn == null || !isAvailable(date))
        {
            return this;
        }
        return FunctionAxesEvaluator.constant(group, definedIn, evaluate(date, 2));
    }

    /**
     * Evaluates the value at the given date, without derivatives.
     * @param date The date.
     * @return The value.
     */
    @Nonnull
    @Override
    public UnitQuaternion evaluate(@Nonnull JulianDate date)
    {
        return evaluate(date, 0).getValue();
    }
}
