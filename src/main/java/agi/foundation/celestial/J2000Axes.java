package agi.foundation.celestial;

import agi.foundation.EvaluatorGroup;
import agi.foundation.Motion2;
import agi.foundation.MotionEvaluator1;
import agi.foundation.compatibility.ArgumentNullException;
import agi.foundation.compatibility.annotations.Internal;
import agi.foundation.coordinates.AxisIndicator;
import agi.foundation.coordinates.Cartesian;
import agi.foundation.coordinates.ElementaryRotation;
import agi.foundation.coordinates.UnitQuaternion;
import agi.foundation.geometry.Axes;
import agi.foundation.geometry.AxesEvaluator;
import agi.foundation.infrastructure.CopyContext;
import agi.foundation.infrastructure.DefinitionalObject;
import agi.foundation.infrastructure.DependencyEnumerator;
import agi.foundation.infrastructure.HashCode;
import agi.foundation.time.JulianDate;
import agi.foundation.time.TimeIntervalCollection;
import agi.foundation.time.TimeIntervalCollection1;

import javax.annotation.Nonnull;

/**
 * An axes implementation for Earth that applies precession to the initial axes to obtain the J2000 axes.
 * @lifetime Not thread safe.
 */
@Deprecated
@Internal
@SuppressWarnings("deprecation")
public final class J2000Axes extends Axes
{
    @Nonnull
    private Axes m_initialAxes;

    /**
     * Initializes a new instance of the class with the specified definition.
     * @param initialAxes The set of axes the precession positions are defined into prior to being rotated into J2000 axes.
     * @lifetime The lifetime of the created axes must be no longer than the supplied axes.
     */
    public J2000Axes(@Nonnull Axes initialAxes)
    {
        m_initialAxes = initialAxes;
    }

    private J2000Axes(@Nonnull J2000Axes source, @Nonnull CopyContext context)
    {
        super(source, context);
        // Asks the copy context for the counterpart of the initial axes, so a context that copies
        // them links the clone to that copy.
        m_initialAxes = (Axes)context.updateReference(source.m_initialAxes);
    }

    /**
     * Clones the {@link agi.foundation.celestial.J2000Axes}.
     * @param context The clone context.
     * @return A clone of the J2000Axes.
     */
    @Override
    public Object clone(CopyContext context)
    {
        return new J2000Axes(this, context);
    }

    /**
     * Returns a value indicating if this object has the same definition as another object.  This comparison is symmetric,
     * transitive, and reflexive, unlike {@link #equals equals}.
     * @param other The other object.
     * @return True if <paramref name="other"/> is an object of the same type and has the same definition, false otherwise.
     */
    @Override
    protected boolean checkForSameDefinition(Axes other)
    {
        J2000Axes axes = other instanceof J2000Axes ? (J2000Axes)other : null;

        // Only the initial axes take part in the definition. The precession model is read from the
        // context when an evaluator is built, so two instances with the same initial axes compare
        // equal even if evaluated under different Earth models.
        return axes != null
                && DefinitionalObject.areSameDefinition(m_initialAxes, axes.m_initialAxes);
    }

    /**
     * Gets a hash code that represents the definition of this {@link agi.foundation.celestial.J2000Axes}.
     */
    @Override
    protected int computeCurrentDefinitionHashCode()
    {
        // Hashes only the initial axes, matching checkForSameDefinition.
        return HashCode.combine(258188372, super.computeCurrentDefinitionHashCode(),
            DefinitionalObject.getDefinitionHashCode(m_initialAxes));
    }

    /**
     * Enumerates the dependencies of this object to other dependent objects.
     * @param enumerator The dependency enumerator.
     */
    @Override
    public void enumerateDependencies(DependencyEnumerator enumerator)
    {
        super.enumerateDependencies(enumerator);

        // The initial axes are reported as a dependency so that enumeration reaches them.
        enumerator.enumerate(m_initialAxes);
    }

    /**
     * Freezes the objects we are aggregating.
     */
    @Override
    protected void freezeAggregatedObjects()
    {
        super.freezeAggregatedObjects();

        // Freezing these axes also freezes the initial axes they are built on.
        m_initialAxes.freeze();
    }

    /**
     * Returns an {@link agi.foundation.geometry.AxesEvaluator} for computing the orientation of the axes at a given {@link agi.foundation.time.JulianDate}.
     * @param evaluatorGroup The object supplying the evaluator.
     * @return An evaluator for computing the orientation of the axes at a given {@link agi.foundation.time.JulianDate}.
     */
    @Override
    public AxesEvaluator getEvaluator(EvaluatorGroup evaluatorGroup)
    {
        // Null is rejected before the group is used.
        if (evaluatorGroup == null)
        {
            throw new agi.foundation.compatibility.ArgumentNullException("group");
        }

        return (AxesEvaluator)evaluatorGroup.createEvaluator(new EvaluatorGroup.Callback0<AxesEvaluator>(this, "createEvaluator", new Class[]{EvaluatorGroup.class}) {
            /**
             * Creates the evaluator.
             * @param eg The evaluator giver.
             * @return The evaluator.
             */
            @Override
            public AxesEvaluator invoke(EvaluatorGroup eg)
            {
                return J2000Axes.this.createEvaluator(eg);
            }
        });
    }

    @Nonnull
    private final AxesEvaluator createEvaluator(@Nonnull EvaluatorGroup evaluatorGroup)
    {
        // The Earth precession model is taken from the calculation context at evaluator creation.
        // Changing the context later does not affect an evaluator already made.
        MotionEvaluator1<Precession> earthPrecessionEvaluator = CentralBodiesFacet.getFromContext().getEarth().getPrecessionModel().getEvaluator(evaluatorGroup);
        // The initial axes become the defined-in axes of the evaluator, so the quaternion it
        // returns is relative to them.
        return new Evaluator(evaluatorGroup, m_initialAxes, earthPrecessionEvaluator);
    }

    /**
     * An evaluator that computes the orientation of the J2000 axes at a given time.
     */
    private static final class Evaluator extends AxesEvaluator
    {
        @Nonnull
        private MotionEvaluator1<Precession> m_precessionEvaluator;

        @Nonnull
        private Axes m_definedIn;

        private boolean m_isDisposed;

        /**
         * Initializes a new instance of the class with the specified definition.
         * @param evaluatorGroup The object responsible for creating this evaluator.
         * @param definedIn The initial axes.
         * @param precessionEvaluator The precession model to be evaluated.
         * @lifetime The lifetime of the created axes must be no longer than the supplied axes.
         */
        public Evaluator(@Nonnull EvaluatorGroup evaluatorGroup, @Nonnull Axes definedIn, @Nonnull MotionEvaluator1<Precession> precessionEvaluator)
        {
            super(evaluatorGroup);

            // Only the precession evaluator is checked for null here.
            if (precessionEvaluator == null)
            {
                throw new agi.foundation.compatibility.ArgumentNullException("precessionEvaluator");
            }

            m_definedIn = definedIn;
            m_precessionEvaluator = precessionEvaluator;
        }

        private Evaluator(@Nonnull Evaluator source, @Nonnull CopyContext context)
        {
            super(source, context);

            m_definedIn = (Axes)context.updateReference(source.m_definedIn);
            m_precessionEvaluator = source.m_precessionEvaluator;

            // The precession evaluator copied above is still the source's instance. This call
            // swaps it for its counterpart in the copy context.
            updateEvaluatorReferences(context);
        }

        /**
         * Updates the references on this object's evaluator.
         * @param context The clone context.
         */
        public void updateEvaluatorReferences(CopyContext context)
        {
            m_precessionEvaluator = (MotionEvaluator1<Precession>)context.updateReference(m_precessionEvaluator);
        }

        /**
         * Clones the {@link agi.foundation.celestial.J2000Axes.Evaluator}.
         * @param context The clone context.
         * @return A clone of the evaluator.
         */
        @Override
        public Object clone(CopyContext context)
        {
            return new Evaluator(this, context);
        }

        /**
         * Disposes of the resources held by this object.
         * @param disposing True if Dispose was called directly, or false if the garbage collector is disposing of this object.
         */
        @Override
        protected void dispose(boolean disposing)
        {
            // Disposal runs at most once, and only a direct call closes the precession evaluator.
            // The finalizer path leaves it open and does not set the flag.
            if (!m_isDisposed)
            {
                if (disposing)
                {
                    m_isDisposed = true;

                    m_precessionEvaluator.close();
                }
            }
        }

        /**
         * {@inheritDoc}
         * @param timeIntervals A user-specified set of time intervals, or one of the pre-defined values
         * {@link agi.foundation.time.TimeIntervalCollection#getUniverse Universe} or {@link agi.foundation.time.TimeIntervalCollection#getEmpty Empty}.
         * @return The intersection of <paramref name="timeIntervals"/> and the availability reported by this object, as reported by the
         * {@link Evaluator#isAvailable isAvailable} method.  If this object wraps or combines one or more other {@link TimedObject} instances, this method will return
         * the intersection of <paramref name="timeIntervals"/> with the availability of all of the underlying objects.
         */
        @Override
        public TimeIntervalCollection getAvailabilityIntervals(TimeIntervalCollection timeIntervals)
        {
            // Availability depends only on the precession evaluator; the initial axes are never
            // consulted.
            return m_precessionEvaluator.getAvailabilityIntervals(timeIntervals);
        }

        /**
         * {@inheritDoc} The J2000Axes are available whenever the precession evaluator is available.
         * @param date A {@link agi.foundation.time.JulianDate} for which to compute or retrieve this object's state.
         * @return True if the object is available for the specified date; otherwise, false.
         */
        @Override
        public boolean isAvailable(@Nonnull JulianDate date)
        {
            return m_precessionEvaluator.isAvailable(date);
        }

        /**
         * {@inheritDoc} Delegates to the precession evaluator.
         */
        public boolean getIsTimeVarying()
        {
            return m_precessionEvaluator.getIsTimeVarying();
        }

        /**
         * {@inheritDoc} Delegates to the precession evaluator.
         */
        @Override
        public boolean getIsThreadSafe()
        {
            // Thread safety is reported from the precession evaluator alone.
            return m_precessionEvaluator.getIsThreadSafe();
        }

        /**
         * {@inheritDoc} Returns a constant {@link TimeIntervalCollection} containing a {@link TimeInterval#getUniverse universe} time interval attributed with the constant defined-in Axes.
         * @return The set of intervals during which the {@link #getDefinedIn} state is well defined.
         * If this evaluator can compute its underlying state over a large or infinite period of time, the UniverseTimeInterval will be returned.
         */
        @Override
        public TimeIntervalCollection1<Axes> getDefinedInIntervals()
        {
            // The defined-in axes are the initial axes for all time.
            return createConstantDefinedIn(m_definedIn);
        }

        /**
         * Returns a {@link agi.foundation.coordinates.UnitQuaternion} which describes the orientation of the axes at the specified {@link agi.foundation.time.JulianDate},
         * with respect to this {@link agi.foundation.geometry.AxesEvaluator}'s {@link #getDefinedIn defined-in Axes} representing the axes at the specified date.
         * @param date A {@link agi.foundation.time.JulianDate} for which to compute or retrieve this object's state.
         * @return A {@link agi.foundation.coordinates.UnitQuaternion} describing the orientation of this Axes
         * with respect to this {@link agi.foundation.geometry.AxesEvaluator}'s {@link #getDefinedIn defined-in Axes}
         * at the specified date.
         */
        @Nonnull
        @Override
        public UnitQuaternion evaluate(@Nonnull JulianDate date)
        {
            Precession precession = m_precessionEvaluator.evaluate(date);

            // Angles come straight from the precession model. Their signs here pair with the
            // conjugate taken below.
            ElementaryRotation zRotater = new ElementaryRotation(AxisIndicator.THIRD, -precession.getZeta());
            ElementaryRotation yRotater = new ElementaryRotation(AxisIndicator.SECOND, precession.getTheta());
            ElementaryRotation xRotater = new ElementaryRotation(AxisIndicator.THIRD, -precession.getZ());

            // Composes a third-axis rotation by -z (held in xRotater), a second-axis rotation by
            // theta, and a third-axis rotation by -zeta. The conjugate inverts that composition;
            // dropping it would reverse the orientation returned.
            return UnitQuaternion.multiply(UnitQuaternion.multiply(new UnitQuaternion(xRotater), yRotater), zRotater).conjugate();
        }

        /**
         * Returns a {@link agi.foundation.coordinates.UnitQuaternion} which describes the orientation of the axes at the specified {@link agi.foundation.time.JulianDate} and the angular velocity,
         * with respect to this {@link agi.foundation.geometry.AxesEvaluator}'s {@link #getDefinedIn defined-in Axes} representing the axes at the specified date.
         * The angular velocity derivatives are all zero.
         * @param date A {@link agi.foundation.time.JulianDate} for which to compute or retrieve this object's state.
         * @param derivativeCount The number of time derivatives to compute.
         * @return A {@link agi.foundation.coordinates.UnitQuaternion} describing the orientation of this Axes at various time derivative orders,
         * with respect to this {@link agi.foundation.geometry.AxesEvaluator}'s {@link #getDefinedIn defined-in Axes}
         * at the specified date.
         */
        @Nonnull
        @Override
        public Motion2<UnitQuaternion, Cartesian> evaluate(@Nonnull JulianDate date, int derivativeCount)
        {
            UnitQuaternion orientation = evaluate(date);

            // Angular velocity and its derivatives are always zero, even though the orientation
            // varies with time. A derivativeCount of 0 gives an empty array; a negative count
            // throws NegativeArraySizeException when the array is allocated.
            Cartesian[] angularVelocity = new Cartesian[derivativeCount];
            for (int i = 0; i < derivativeCount; ++i)
            {
                angularVelocity[i] = new Cartesian();
            }

            return new Motion2<UnitQuaternion, Cartesian>(orientation, angularVelocity);
        }
    }
}
