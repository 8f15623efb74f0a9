package agi.foundation.propagators;

import agi.foundation.ComponentLibrary;
import agi.foundation.DateMotionCollection1;
import agi.foundation.EvaluatorGroup;
import agi.foundation.ITrackCalculationProgress;
import agi.foundation.Motion1;
import agi.foundation.MotionEvaluator1;
import agi.foundation.compatibility.ArgumentNullException;
import agi.foundation.coordinates.Cartesian;
import agi.foundation.geometry.GeometryTransformer;
import agi.foundation.geometry.PointEvaluator;
import agi.foundation.geometry.ReferenceFrame;
import agi.foundation.infrastructure.CopyContext;
import agi.foundation.infrastructure.DefinitionalObject;
import agi.foundation.infrastructure.DependencyEnumerator;
import agi.foundation.infrastructure.HashCode;
import agi.foundation.time.Duration;
import agi.foundation.time.JulianDate;
import agi.foundation.time.TimeIntervalCollection;
import agi.foundation.time.TimeIntervalCollection1;

import javax.annotation.Nonnull;

/**
	 * Represents a propagator that predicts and returns a point with a position and velocity in Cartesian space.
	 */
public abstract class CartesianOnePointPropagator
extends DefinitionalObject
{
    /**
     * Initializes a new instance of this class.
     */
    protected CartesianOnePointPropagator()
    {
        // Every direct construction runs the library's license check first. The copy constructor
        // below does not, so cloning an existing instance never repeats it.
        ComponentLibrary.getModels().validateLicense();
    }

    /**
     * Initializes a new instance of this class.
     */
    protected CartesianOnePointPropagator(
        @Nonnull final CartesianOnePointPropagator source,
        @Nonnull final CopyContext copyContext)
    {
        // This class declares no fields of its own. Derived classes copy their own state in their
        // own copy constructors.
        super(source, copyContext);
    }

    /**
     * @exclude Do not document this member.
     */
    protected final boolean checkForSameDefinition(final DefinitionalObject other)
    {
        // This bridges the base-type overload to the typed abstract one. A null argument or one of
        // another type fails the instanceof test, so the result is false without calling the typed
        // overload.
        final CartesianOnePointPropagator sameTypeOther = other instanceof CartesianOnePointPropagator ? (CartesianOnePointPropagator)other : null;
        return sameTypeOther != null && checkForSameDefinition(sameTypeOther);
    }

    /**
     * Performs the check for definitional equality.
     *
     * @param other The other instance to compare this instance for equality of definition.
     *
     * @return Whether definitional equality was achieved.
     *
     * @see #checkForSameDefinition(DefinitionalObject)
     */
    protected abstract boolean checkForSameDefinition(CartesianOnePointPropagator other);

    /**
     * Computes the current hash code for this object's definition, given the
     * current property values and its deeply referenced objects.
     *
     * @return The definition hash code.
     *
     * @see #getDefinitionHashCode()
     * @see #checkForSameDefinition(DefinitionalObject)
     */
    @Override
    protected int computeCurrentDefinitionHashCode()
    {
        // The hash mixes a fixed constant with the base hash. Derived classes that compare extra
        // fields in checkForSameDefinition must also fold those fields into their hash, so that
        // equal definitions hash equally.
        return HashCode.combine(
            500, // Constant to differentiate from hashcode computation of base objects.
            super.computeCurrentDefinitionHashCode());
    }

    /**
     * Creates a propagator point that uses this propagator.
     *
     * @return The newly created propagator point.
     */
    @Nonnull
    public PropagatorPoint createPoint()
    {
        // Each call returns a new point that holds this very propagator instance. Later changes to
        // the propagator are therefore seen through every point created from it.
        return new SimpleCartesianPropagatorPoint(this);
    }

    /**
     * Gets the evaluator for this definitional object, associating it with optional grouped information.
     * Evaluators represent the dynamic counterpart of this {@link DefinitionalObject}.
     *
     * @return The evaluator for this definitional object.
     *
     * @see #getEvaluator(EvaluatorGroup)
     * @see IEvaluator
     */
    @Nonnull
    public final MotionEvaluator1<Cartesian> getEvaluator()
    {
        // The parameterless overload adds no logic of its own. It routes through
        // EvaluatorGroup.getOptimized, which supplies the group passed to the abstract overload.
        return EvaluatorGroup.getOptimized(new EvaluatorGroup.Callback0<MotionEvaluator1<Cartesian>>()
        {
            @Override
            public MotionEvaluator1<Cartesian> invoke(EvaluatorGroup evaluatorGroup) { return getEvaluator(evaluatorGroup); }
        });
    }

    /**
     * Gets the evaluator for this definitional object, associating it with optional grouped information.
     * Evaluators represent the dynamic counterpart of this {@link DefinitionalObject}.
     *
     * @param group The {@link EvaluatorGroup} to use when constructing the {@link IEvaluator}.
     *
     * @return The evaluator for this definitional object.
     *
     * @see #getEvaluator()
     * @see IEvaluator
     */
    @Nonnull
    public abstract MotionEvaluator1<Cartesian> getEvaluator(@Nonnull EvaluatorGroup group);

    /**
     * Propagates motion of the point produced by this propagator.  This method will propagate the motion forward in time
     * starting from the initial date and ending at or before the final date, producing a series of motion samples at the
     * given interval.  For example, if you
     * specify an initial date of January First,
     * a final date of January Second (24 hours later),
     * a time interval of 10 hours,
     * an interpolation order of 2,
     * then this method will return samples at January first, 10 hours after that, and finally 20 hours after that.
     * Note that if the final date cannot be reached by an integer number of steps starting from the initial date,
     * the final step will be smaller than the others.  In the example above, the final step will be only 4
     * hours long to end at the requested final date.  The final sample is
     * always included, so although you might request a 100-second step-size,
     * you may in fact get a number of samples spaced by 100 seconds and then one spaced by only a few seconds to reach the final date.
     *
     * <p>
     * This method may be invoked relative to any reference frame.
     * The algorithm specified by {@link #getEvaluator()} will be used to predict the motion, and then it will be transformed into the specified frame,
     * (if necessary), and finally interpolated as described above.
     * </p>
     *
     * @param initialDate The initial date for the range over which to propagate motion.
     * The motion may be predicted at additional dates prior to this date to support the requested interpolation order, but the first
     * motion instance in the returned collection will be very near this date.
     * @param finalDate The final date for range of the propagated motion.
     * On exit, the motion collection will contain predictions for dates before or at this date, but not after.
     * @param step The recommended step size (time interval between examined points)
     * to use when propagating the motion.  This is not necessarily the actual step size used by the underlying algorithm.
     * The actual step size will be this or smaller and will depend on the motion collection's interpolation order.
     * On exit, the collection will have points at this temporal interval for as many whole steps as can fit between the start and stop dates.
     * @param interpolationOrder The order for the Hermite interpolant to use when interpolating between the calculated points
     * to create more output points.  Since the propagated motion object will create individual samples at the desired time interval,
     * it must predict motion at a smaller time interval when a higher-order interpolator is used.  For example, if
     * you create an object representing a propagator with a time step of 2 minutes, but specify that it should be
     * interpolated with a fourth-order Hermite polynomial, the class will in fact request
     * motion from the underlying algorithm for points that are spaced
     * by 30 seconds (=2 minutes/4).
     * @param frame The {@link ReferenceFrame} to use to interpret all the motion predicted by the
     * propagator. This allows, for example, you to take points that represent predictions around the Earth, express them in some other
     * planetary frame, and thereby propagate a path in the planet-centered frame.  Any available reference frame may
     * be used, although of course motions interpreted in a non-inertial frame will not be physically meaningful.
     *
     * @return The motions predicted and calculated by this propagator point in the given frame.
     */
    @Nonnull
    public final DateMotionCollection1<Cartesian> propagate(@Nonnull JulianDate initialDate, @Nonnull JulianDate finalDate, @Nonnull Duration step, int interpolationOrder, @Nonnull ReferenceFrame frame)
    {
        // This passes null for the progress reporter. Otherwise the call is identical to the
        // six-argument overload.
        return propagate(initialDate, finalDate, step, interpolationOrder, frame, null);
    }

    /**
     * Propagates motion of the point produced by this propagator.  This method will propagate the motion forward in time
     * starting from the initial date and ending at or before the final date, producing a series of motion samples at the
     * given interval.  For example, if you
     * specify an initial date of January First,
     * a final date of January Second (24 hours later),
     * a time interval of 10 hours,
     * an interpolation order of 2,
     * then this method will return samples at January first, 10 hours after that, and finally 20 hours after that.
     * Note that if the final date cannot be reached by an integer number of steps starting from the initial date,
     * the final step will be smaller than the others.  In the example above, the final step will be only 4
     * hours long to end at the requested final date.  The final sample is
     * always included, so although you might request a 100-second step-size,
     * you may in fact get a number of samples spaced by 100 seconds and then one spaced by only a few seconds to reach the final date.
     *
     * <p>
     * This method may be invoked relative to any reference frame.
     * The algorithm specified by {@link #getEvaluator()} will be used to predict the motion, and then it will be transformed into the specified frame,
     * (if necessary), and finally interpolated as described above.
     * </p>
     *
     * @param initialDate The initial date for the range over which to propagate motion.
     * The motion may be predicted at additional dates prior to this date to support the requested interpolation order, but the first
     * motion instance in the returned collection will be very near this date.
     * @param finalDate The final date for range of the propagated motion.
     * On exit, the motion collection will contain predictions for dates before or at this date, but not after.
     * @param step The recommended step size (time interval between examined points)
     * to use when propagating the motion.  This is not necessarily the actual step size used by the underlying algorithm.
     * The actual step size will be this or smaller and will depend on the motion collection's interpolation order.
     * On exit, the collection will have points at this temporal interval for as many whole steps as can fit between the start and stop dates.
     * @param interpolationOrder The order for the Hermite interpolant to use when interpolating between the calculated points
     * to create more output points.  Since the propagated motion object will create individual samples at the desired time interval,
     * it must predict motion at a smaller time interval when a higher-order interpolator is used.  For example, if
     * you create an object representing a propagator with a time step of 2 minutes, but specify that it should be
     * interpolated with a fourth-order Hermite polynomial, the class will in fact request
     * motion from the underlying algorithm for points that are spaced
     * by 30 seconds (=2 minutes/4).
     * @param frame The {@link ReferenceFrame} to use to interpret all the motion predicted by the
     * propagator. This allows, for example, you to take points that represent predictions around the Earth, express them in some other
     * planetary frame, and thereby propagate a path in the planet-centered frame.  Any available reference frame may
     * be used, although of course motions interpreted in a non-inertial frame will not be physically meaningful.
     * @param progress The progress reporter.
     *
     * @return The motions predicted and calculated by this propagator point in the given frame.
     */
    public final DateMotionCollection1<Cartesian> propagate(@Nonnull JulianDate initialDate, @Nonnull JulianDate finalDate, @Nonnull Duration step, int interpolationOrder, @Nonnull ReferenceFrame frame, ITrackCalculationProgress progress)
    {
        // A fresh point is created on every call and observed in the requested frame. Its
        // evaluator reports getMotionReferenceFrame as the frame it is defined in, which is what
        // the observer converts from into the target frame.
        return GeometryTransformer.observePoint(createPoint(), frame).evaluate(initialDate, finalDate, step, interpolationOrder, progress);
    }

    /**
     * Gets the {@link ReferenceFrame} in which the motion predicted by this propagator is inherently defined.
     * For example, the motion may be predicted in Earth-Centered Inertial (Mean Equator & Equinox of 2000)
     * at dates expressed in the UTC time scale.  This class will apply necessary transformations
     * when converting to other reference frames using {@link #propagate(JulianDate, JulianDate, Duration, int, ReferenceFrame)}.
     */
    @Nonnull
    protected abstract ReferenceFrame getMotionReferenceFrame();

    /**
     * Adapts a propagator to a PropagatorPoint. The point's definition and hash depend only on the
     * wrapped propagator.
     */
    private static final class SimpleCartesianPropagatorPoint extends PropagatorPoint
    {
        public SimpleCartesianPropagatorPoint(@Nonnull final CartesianOnePointPropagator propagator)
        {
            super(propagator);
            // The reference is kept in its concrete type so that createEvaluator can call
            // getEvaluator(group) and the protected getMotionReferenceFrame.
            m_propagator = propagator;
        }

        /**
         * Initializes a new instance of this class.
         */
        private SimpleCartesianPropagatorPoint(
            @Nonnull final SimpleCartesianPropagatorPoint source,
            @Nonnull final CopyContext copyContext)
        {
            super(source, copyContext);

            // The copy context decides whether the clone shares the original propagator or refers
            // to its copy.
            m_propagator = copyContext.updateReference(source.m_propagator);
        }

        @Override
        public Object clone(CopyContext copyContext)
        {
            return new SimpleCartesianPropagatorPoint(this, copyContext);
        }

        /**
         * Two such points are the same definition exactly when their propagators are. Any other
         * PropagatorPoint type, or null, yields false.
         */
        protected boolean checkForSameDefinition(final PropagatorPoint other)
        {
            final SimpleCartesianPropagatorPoint sameTypeOther = other instanceof SimpleCartesianPropagatorPoint ? (SimpleCartesianPropagatorPoint)other : null;
            return sameTypeOther != null &&
                areSameDefinition(m_propagator, sameTypeOther.m_propagator);
        }

        protected int computeCurrentDefinitionHashCode()
        {
            // The propagator's definition hash is included so that the hash agrees with
            // checkForSameDefinition.
            return HashCode.combine(
                818034084, // Constant to differentiate from hashcode computation of base objects.
                super.computeCurrentDefinitionHashCode(),
                getDefinitionHashCode(m_propagator));
        }

        @Override
        public void enumerateDependencies(DependencyEnumerator enumerator)
        {
            super.enumerateDependencies(enumerator);
            // Enumerating the propagator lets dependency walkers reach it through this point.
            enumerator.enumerate(m_propagator);
        }

        @Override
        public PointEvaluator getEvaluator(EvaluatorGroup group)
        {
            // A null group is rejected before any callback is built.
            if (group == null)
                throw new ArgumentNullException("group");

            // The callback identifies createEvaluator by name and parameter types. Renaming that
            // method or changing its signature must be matched here.
            return group.createEvaluator(new EvaluatorGroup.Callback0<PointEvaluator>(this,
                "createEvaluator",
                new Class<?>[] { EvaluatorGroup.class })
            {
                @Override
                public PointEvaluator invoke(EvaluatorGroup evaluatorGroup)
                {
                    return createEvaluator(evaluatorGroup);
                }
            });
        }

        @Nonnull
        private PointEvaluator createEvaluator(@Nonnull EvaluatorGroup evaluatorGroup)
        {
            // The motion evaluator is taken from the same group, so it shares that group's caching
            // and copying.
            final MotionEvaluator1<Cartesian> evaluator = m_propagator.getEvaluator(evaluatorGroup);
            // The frame is read once, when the evaluator is created, and reported for all times by
            // getDefinedInIntervals.
            final ReferenceFrame frame = m_propagator.getMotionReferenceFrame();
            return new Evaluator(evaluatorGroup, evaluator, frame);
        }

        /**
         * Forwards availability, thread safety, time variance and evaluation to the wrapped motion
         * evaluator. The only thing it adds is the frame in which the motion is defined.
         */
        private static final class Evaluator extends PointEvaluator
        {
            public Evaluator(@Nonnull EvaluatorGroup evaluatorGroup, @Nonnull MotionEvaluator1<Cartesian> evaluator, ReferenceFrame frame)
            {
                super(evaluatorGroup);

                // Only the evaluator is checked for null here. The frame is stored as given.
                if (evaluator == null)
                    throw new ArgumentNullException("evaluator");

                this.m_evaluator = evaluator;
                this.m_referenceFrame = frame;
            }

            private Evaluator(@Nonnull Evaluator source, @Nonnull CopyContext copyContext)
            {
                super(source, copyContext);
                // The evaluator is first copied as is and then remapped through the copy context
                // by updateEvaluatorReferences below. That call must follow this assignment.
                this.m_evaluator = source.m_evaluator;
                this.m_referenceFrame = copyContext.updateReference(source.m_referenceFrame);

                updateEvaluatorReferences(copyContext);
            }

            @Override
            public void updateEvaluatorReferences(CopyContext copyContext)
            {
                this.m_evaluator = copyContext.updateReference(this.m_evaluator);
            }

            @Override
            public Object clone(CopyContext copyContext)
            {
                return new Evaluator(this, copyContext);
            }

            @Override
            protected void dispose(boolean disposing)
            {
                // The flag ensures the wrapped evaluator is closed at most once, and only on an
                // explicit dispose with disposing set to true.
                if (!this.m_isDisposed && disposing)
                {
                    this.m_isDisposed = true;
                    m_evaluator.close();
                }
            }

            @Override
            public TimeIntervalCollection getAvailabilityIntervals(TimeIntervalCollection unboundedResult)
            {
                return m_evaluator.getAvailabilityIntervals(unboundedResult);
            }

            @Override
            public boolean isAvailable(@Nonnull JulianDate date)
            {
                return m_evaluator.isAvailable(date);
            }

            @Override
            public boolean getIsTimeVarying()
            {
                return m_evaluator.getIsTimeVarying();
            }

            @Override
            public boolean getIsThreadSafe()
            {
                return m_evaluator.getIsThreadSafe();
            }

            @Override
            public TimeIntervalCollection1<ReferenceFrame> getDefinedInIntervals()
            {
                // A single frame is reported for all time, namely the propagator's own motion
                // frame.
                return createConstantDefinedIn(this.m_referenceFrame);
            }

            /**
             * Returns only the value from the wrapped evaluator. This method has no override
             * annotation.
             */
            @Nonnull
            public Cartesian evaluate(@Nonnull JulianDate date)
            {
                return m_evaluator.evaluate(date);
            }

            @Override
            @Nonnull
            public Motion1<Cartesian> evaluate(@Nonnull JulianDate date, int interpolationOrder)
            {
                // The interpolation order is passed through unchanged, so the wrapped evaluator
                // decides how many derivatives the returned motion holds.
                return m_evaluator.evaluate(date, interpolationOrder);
            }

            private ReferenceFrame m_referenceFrame;
            private boolean m_isDisposed;

            @Nonnull
            private MotionEvaluator1<Cartesian> m_evaluator;
        }

        @Nonnull
        private CartesianOnePointPropagator m_propagator;
    }
}
