package agi.foundation.geometry;

import agi.foundation.EvaluatorGroup;
import agi.foundation.IServiceProvider;
import agi.foundation.Motion1;
import agi.foundation.coordinates.Cartesian;
import agi.foundation.infrastructure.CopyContext;
import agi.foundation.infrastructure.DefinitionalObject;
import agi.foundation.infrastructure.HashCode;
import agi.foundation.infrastructure.ServiceHelper;

import javax.annotation.Nonnull;

/**
 * A point in space whose position, velocity and higher derivatives are expressed in a
 * {@link ReferenceFrame}.  Subclasses supply a {@link PointEvaluator} through
 * {@link #getEvaluator(EvaluatorGroup)}.
 */
public abstract class Point extends DefinitionalObject implements IServiceProvider, ILocationPointService
{
    /**
     * Initializes a new instance.
     */
    protected Point()
    {
    }

    /**
     * Initializes a new instance as a copy of an existing instance.
     * @param existingInstance The existing instance to copy.
     * @param context A {@link CopyContext} that controls the depth of the copy.
     */
    protected Point(@Nonnull Point existingInstance, @Nonnull CopyContext context)
    {
        super(existingInstance, context);
    }

    /**
     * Gets the root point: the origin of the root reference frame, from which every other point is
     * ultimately located.
     * @return The root point.
     */
    @Nonnull
    public static Point getRoot()
    {
        return RootHolder.s_root;
    }

    @Override
    protected final boolean checkForSameDefinition(DefinitionalObject other)
    {
        Point o = other instanceof Point ? (Point) other : null;
        return o != null && checkForSameDefinition(o);
    }

    /**
     * Checks whether another point has the same definition as this one.
     * @param other The other point.
     * @return True if the two points are defined identically; otherwise false.
     */
    protected abstract boolean checkForSameDefinition(Point other);

    @Override
    protected int computeCurrentDefinitionHashCode()
    {
        return HashCode.combine(Point.class.hashCode(), super.computeCurrentDefinitionHashCode());
    }

    /**
     * Gets an evaluator that computes the position of this point and its derivatives.
     * @param group The group in which to create the evaluator and its dependencies.
     * @return The evaluator.
     */
    public abstract PointEvaluator getEvaluator(EvaluatorGroup group);

    /**
     * Gets an evaluator that computes the position of this point, in a new evaluator group.
     * @return The evaluator.
     */
    public final PointEvaluator getEvaluator()
    {
        return getEvaluator(new EvaluatorGroup());
    }

    /**
     * Gets a service provided by this point: the point itself provides
     * {@link ILocationPointService}.
     * @param serviceType The type of the service.
     * @return The service, or null if this point does not provide it.
     */
    @Override
    public Object getService(@Nonnull Class<?> serviceType)
    {
        return ServiceHelper.locateService(serviceType, this);
    }

    /**
     * Gets the point that locates this object: the point itself.
     * @return This point.
     */
    @Override
    public Point getLocationPoint()
    {
        return this;
    }

    private static final class RootHolder
    {
        static final Point s_root = new RootPoint();
    }

    /**
     * The origin of the root frame.  Its position in the root frame is zero at all times.
     */
    private static final class RootPoint extends Point
    {
        RootPoint()
        {
        }

        @Override
        public Object clone(CopyContext context)
        {
            return this;
        }

        @Override
        protected boolean checkForSameDefinition(Point other)
        {
            return other == this;
        }

        @Override
        protected int computeCurrentDefinitionHashCode()
        {
            return System.identityHashCode(this);
        }

        @Override
        public PointEvaluator getEvaluator(EvaluatorGroup group)
        {
            return FunctionPointEvaluator.constant(group, ReferenceFrame.getRootFrame(), new Motion1<Cartesian>(Cartesian.getZero()));
        }
    }
}
