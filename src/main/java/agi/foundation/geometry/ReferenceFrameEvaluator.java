package agi.foundation.geometry;

import agi.foundation.Evaluator;
import agi.foundation.EvaluatorGroup;
import agi.foundation.coordinates.KinematicTransformation;
import agi.foundation.infrastructure.CopyContext;
import agi.foundation.time.JulianDate;

import javax.annotation.Nonnull;

/**
 * Evaluates the {@link KinematicTransformation} from one {@link ReferenceFrame} to another: the
 * translation of the new origin and the rotation of the new axes, with their derivatives.
 */
public abstract class ReferenceFrameEvaluator extends Evaluator<KinematicTransformation>
{
    /**
     * Initializes a new instance.
     * @param group The group that owns this evaluator.
     */
    protected ReferenceFrameEvaluator(@Nonnull EvaluatorGroup group)
    {
        super(group);
    }

    /**
     * Initializes a new instance as a copy of an existing instance.
     * @param existingInstance The existing instance to copy.
     * @param context A {@link CopyContext} that controls the depth of the copy.
     */
    protected ReferenceFrameEvaluator(@Nonnull ReferenceFrameEvaluator existingInstance, @Nonnull CopyContext context)
    {
        super(existingInstance, context);
    }

    /**
     * Evaluates the transformation with the given number of derivatives.
     * @param date The date.
     * @param order The number of derivatives of translation and rotation to compute.
     * @return The transformation.
     */
    @Nonnull
    public abstract KinematicTransformation evaluate(@Nonnull JulianDate date, int order);

    @Nonnull
    @Override
    public KinematicTransformation evaluate(@Nonnull JulianDate date)
    {
        return evaluate(date, 0);
    }
}
