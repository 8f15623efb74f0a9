package agi.foundation.geometry;

import agi.foundation.EvaluatorGroup;
import agi.foundation.Motion1;
import agi.foundation.PropertyInvalidException;
import agi.foundation.compatibility.ArgumentNullException;
import agi.foundation.coordinates.Cartesian;
import agi.foundation.infrastructure.CopyContext;

import javax.annotation.Nonnull;

/**
 * The geometric (instantaneous, without light-time delay) displacement from an initial point to a
 * final point, in the axes of the frame in which the initial point is defined.
 */
public class VectorTrueDisplacement extends VectorDisplacement
{
    /**
     * Initializes a new instance.
     * @param initialPoint The point the vector starts at.
     * @param finalPoint The point the vector ends at.
     */
    public VectorTrueDisplacement(Point initialPoint, Point finalPoint)
    {
        super(initialPoint, finalPoint);
    }

    /**
     * Initializes a new instance as a copy of an existing instance.
     * @param existingInstance The existing instance to copy.
     * @param context A {@link CopyContext} that controls the depth of the copy.
     */
    protected VectorTrueDisplacement(@Nonnull VectorTrueDisplacement existingInstance, @Nonnull CopyContext context)
    {
        super(existingInstance, context);
    }

    @Override
    public Object clone(CopyContext context)
    {
        return new VectorTrueDisplacement(this, context);
    }

    @Override
    protected final boolean checkForSameDefinition(VectorDisplacement other)
    {
        return other instanceof VectorTrueDisplacement && checkForSameDefinition((VectorTrueDisplacement) other);
    }

    /**
     * Checks whether another displacement has the same definition as this one.  Subclasses with
     * more state override this.
     * @param other The other displacement.
     * @return True if the two are defined identically; otherwise false.
     */
    protected boolean checkForSameDefinition(VectorTrueDisplacement other)
    {
        return other != null && other.getClass() == VectorTrueDisplacement.class;
    }

    /**
     * Gets an evaluator for the displacement.
     * @param group The group in which to create the evaluator and its dependencies.
     * @return The evaluator.
     */
    @Override
    public VectorEvaluator getEvaluator(EvaluatorGroup group)
    {
        if (group == null)
        {
            throw new ArgumentNullException("group");
        }
        PropertyInvalidException.validateNonNull(getInitialPoint(), "InitialPoint");
        PropertyInvalidException.validateNonNull(getFinalPoint(), "FinalPoint");
        return createDisplacementEvaluator(group, getInitialPoint(), getFinalPoint());
    }

    /** The displacement of the final point from the initial point, in the initial point's frame axes. */
    static VectorEvaluator createDisplacementEvaluator(EvaluatorGroup group, Point initialPoint, Point finalPoint)
    {
        PointEvaluator initial = initialPoint.getEvaluator(group);
        ReferenceFrame frame = initial.getDefinedInIntervals().get(0).getData();
        PointEvaluator initialInFrame = GeometryTransformer.observePoint(initialPoint, frame, group);
        PointEvaluator finalInFrame = GeometryTransformer.observePoint(finalPoint, frame, group);
        return new FunctionVectorEvaluator(group, GeometryHelper.constantInterval(frame.getAxes()), (e, date, order) ->
        {
            Cartesian[] a = GeometryHelper.values(((PointEvaluator) e[1]).evaluate(date, order), order);
            Cartesian[] b = GeometryHelper.values(((PointEvaluator) e[0]).evaluate(date, order), order);
            int n = Math.min(a.length, b.length);
            Cartesian[] r = new Cartesian[n];
            for (int i = 0; i < n; i++)
            {
                r[i] = a[i].subtract(b[i]);
            }
            return new Motion1<Cartesian>(r);
        }, initialInFrame, finalInFrame);
    }
}
