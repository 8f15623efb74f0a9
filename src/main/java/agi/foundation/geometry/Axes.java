package agi.foundation.geometry;

import agi.foundation.EvaluatorGroup;
import agi.foundation.Motion2;
import agi.foundation.coordinates.Cartesian;
import agi.foundation.coordinates.UnitQuaternion;
import agi.foundation.infrastructure.CopyContext;
import agi.foundation.infrastructure.DefinitionalObject;
import agi.foundation.infrastructure.HashCode;

import javax.annotation.Nonnull;

/**
 * A set of axes whose orientation, angular velocity and angular acceleration are given relative
 * to other axes.  Subclasses supply an {@link AxesEvaluator} through
 * {@link #getEvaluator(EvaluatorGroup)}.
 */
public abstract class Axes extends DefinitionalObject
{
    /**
     * Initializes a new instance.
     */
    protected Axes()
    {
    }

    /**
     * Initializes a new instance as a copy of an existing instance.
     * @param existingInstance The existing instance to copy.
     * @param context A {@link CopyContext} that controls the depth of the copy.
     */
    protected Axes(@Nonnull Axes existingInstance, @Nonnull CopyContext context)
    {
        super(existingInstance, context);
    }

    /**
     * Gets the root axes, in which every other axes are ultimately defined.
     * @return The root axes.
     */
    @Nonnull
    public static Axes getRoot()
    {
        return RootHolder.s_root;
    }

    @Override
    protected final boolean checkForSameDefinition(DefinitionalObject other)
    {
        Axes o = other instanceof Axes ? (Axes) other : null;
        return o != null && checkForSameDefinition(o);
    }

    /**
     * Checks whether other axes have the same definition as these.
     * @param other The other axes.
     * @return True if the two axes are defined identically; otherwise false.
     */
    protected abstract boolean checkForSameDefinition(Axes other);

    @Override
    protected int computeCurrentDefinitionHashCode()
    {
        return HashCode.combine(Axes.class.hashCode(), super.computeCurrentDefinitionHashCode());
    }

    /**
     * Gets an evaluator that computes the orientation of these axes relative to the axes they are
     * defined in.
     * @param group The group in which to create the evaluator and its dependencies.
     * @return The evaluator.
     */
    public abstract AxesEvaluator getEvaluator(EvaluatorGroup group);

    /**
     * Gets an evaluator for these axes, in a new evaluator group.
     * @return The evaluator.
     */
    public final AxesEvaluator getEvaluator()
    {
        return getEvaluator(new EvaluatorGroup());
    }

    private static final class RootHolder
    {
        static final Axes s_root = new RootAxes();
    }

    /**
     * The root axes: their orientation relative to themselves is the identity at all times.
     */
    private static final class RootAxes extends Axes
    {
        RootAxes()
        {
        }

        @Override
        public Object clone(CopyContext context)
        {
            return this;
        }

        @Override
        protected boolean checkForSameDefinition(Axes other)
        {
            return other == this;
        }

        @Override
        protected int computeCurrentDefinitionHashCode()
        {
            return System.identityHashCode(this);
        }

        @Override
        public AxesEvaluator getEvaluator(EvaluatorGroup group)
        {
            return FunctionAxesEvaluator.constant(group, this,
                    new Motion2<UnitQuaternion, Cartesian>(UnitQuaternion.getIdentity(), new Cartesian[0]));
        }
    }
}
