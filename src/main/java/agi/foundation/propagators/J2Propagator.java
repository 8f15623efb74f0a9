package agi.foundation.propagators;

import agi.foundation.EvaluatorGroup;
import agi.foundation.Localization;
import agi.foundation.Motion1;
import agi.foundation.MotionEvaluator1;
import agi.foundation.compatibility.ArgumentException;
import agi.foundation.compatibility.ArgumentNullException;
import agi.foundation.coordinates.Cartesian;
import agi.foundation.coordinates.DelaunayElements;
import agi.foundation.coordinates.EquinoctialElements;
import agi.foundation.coordinates.KeplerianElements;
import agi.foundation.coordinates.Matrix3By3;
import agi.foundation.coordinates.ModifiedKeplerianElements;
import agi.foundation.coordinates.OrbitType;
import agi.foundation.coordinates.OrbitalElements;
import agi.foundation.geometry.ReferenceFrame;
import agi.foundation.infrastructure.CopyContext;
import agi.foundation.infrastructure.DefinitionalObject;
import agi.foundation.infrastructure.DependencyEnumerator;
import agi.foundation.infrastructure.HashCode;
import agi.foundation.time.JulianDate;
import agi.foundation.time.TimeIntervalCollection;

import javax.annotation.Nonnull;

/**
 * Propagates the position and velocity of a satellite including the secular
 * effects of the J2 zonal harmonic perturbation.
 * <p>
 * The right ascension of the ascending node, the argument of periapsis and the
 * mean anomaly vary linearly with time. When the radius of periapsis is below
 * the reference distance, the orbit is propagated without the J2 effects.
 * </p>
 * <p>
 * The orbit decay is ignored by this model.
 * </p>
 * <p>
 * Only circular and elliptical orbits are supported. The initial conditions
 * can be given as Keplerian, modified Keplerian, equinoctial or Delaunay
 * elements, or as a position and velocity; they are converted to modified
 * Keplerian elements for internal use.
 * </p>
 *
 * @see KeplerianElements
 */
public class J2Propagator extends CartesianOnePointPropagator
{
    /**
     * Initializes an instance from a motion, a gravitational parameter, the
     * zonal harmonic coefficient <code>J2</code> and a reference distance.
     * <p>
     * The <code>motion</code> object of this constructor must contain a position
     * and velocity.
     * </p>
     * <p>
     * The propagator will convert the position and velocity into
     * <code>initialConditions</code> for internal use.
     * </p>
     *
     * @param orbitEpoch
     *            The epoch at which the
     *            <code>initialConditions</code> are valid.
     * @param referenceFrame
     *            The reference frame that the resulting states of the propagator
     *            will be relative to.
     * @param motion
     *            The position and velocity at the given <code>orbitEpoch</code>
     *            .
     * @param gravitationalParameter
     *            The Gravitational parameter of the parent body in m<sup>
     *            3</sup>/sec<sup>2</sup>.
     * @param j2ZonalHarmonicCoefficient
     *            The J2 zonal harmonic gravitational constant.
     * @param referenceDistance
     *            The distance from the center of the planet at which the J2
     *            effects begin.
     */
    public J2Propagator(@Nonnull final JulianDate orbitEpoch, @Nonnull final ReferenceFrame referenceFrame, @Nonnull final Motion1<Cartesian> motion, final double gravitationalParameter, final double j2ZonalHarmonicCoefficient,
        final double referenceDistance)
    {
        // The motion must carry both position and velocity, since the conversion to orbital
        // elements needs both. mu is handed to the elements here and read back from them in the
        // main constructor.
        this(orbitEpoch, referenceFrame, new ModifiedKeplerianElements(motion, gravitationalParameter), j2ZonalHarmonicCoefficient, referenceDistance);
    }

    /**
     * Initializes an instance from a <code>initialConditions</code>,
     * the zonal harmonic coefficient <code>J2</code> and a reference distance.
     *
     * @param orbitEpoch
     *            The epoch at which the
     *            <code>initialConditions</code> are valid.
     * @param referenceFrame
     *            The reference frame that the resulting states of the propagator
     *            will be relative to.
     * @param initialConditions
     *            The Initial modified Keplerian elements at the given <code>orbitEpoch</code>.
     * @param j2ZonalHarmonicCoefficient
     *            The J2 zonal harmonic gravitational constant.
     * @param referenceDistance
     *            The distance from the center of the planet at which the J2
     *            effects begin.
     */
    public J2Propagator(@Nonnull final JulianDate orbitEpoch, @Nonnull final ReferenceFrame referenceFrame, @Nonnull final ModifiedKeplerianElements initialConditions, final double j2ZonalHarmonicCoefficient,
        final double referenceDistance)
    {
        super();

        // orbitEpoch is not checked here, only the frame and the elements.
        if (referenceFrame == null)
        {
            throw new ArgumentNullException("referenceFrame");
        }

        if (initialConditions == null)
        {
            throw new ArgumentNullException("initialConditions");
        }

        // Open orbits are rejected because the semimajor axis a = rp/(1 - e) and sqrt(1 - e^2) in
        // the evaluator need e < 1. The null check above must come first, since this line calls a
        // method on the elements.
        if ((initialConditions.getOrbitType() != OrbitType.CIRCULAR) &&
            (initialConditions.getOrbitType() != OrbitType.ELLIPTICAL))
        {
            throw new ArgumentException(Localization.getPropagatorNotValidForOpenOrbit(), "initialConditions");
        }

        m_orbitEpoch = orbitEpoch;
        m_referenceFrame = referenceFrame;
        m_initialConditions = initialConditions;
        // mu always comes from the elements. The Motion1 constructor passes it through the
        // conversion rather than storing it separately.
        m_gravitationalParameter = m_initialConditions.getGravitationalParameter();
        m_j2ZonalHarmonicCoefficient = j2ZonalHarmonicCoefficient;
        m_referenceDistance = referenceDistance;
    }

    /**
     * Initializes an instance from a <code>initialConditions</code>,
     * the zonal harmonic coefficient <code>J2</code> and a reference distance.
     *
     * @param orbitEpoch
     *            The epoch at which the
     *            <code>initialConditions</code> are valid.
     * @param referenceFrame
     *            The reference frame that the resulting states of the propagator
     *            will be relative to.
     * @param initialConditions
     *            The Initial Keplerian elements at the given <code>orbitEpoch</code>.
     * @param j2ZonalHarmonicCoefficient
     *            The J2 zonal harmonic gravitational constant.
     * @param referenceDistance
     *            The distance from the center of the planet at which the J2
     *            effects begin.
     */
    public J2Propagator(@Nonnull final JulianDate orbitEpoch, @Nonnull final ReferenceFrame referenceFrame, @Nonnull final KeplerianElements initialConditions, final double j2ZonalHarmonicCoefficient,
        final double referenceDistance)
    {
        // Keplerian elements are converted first. The orbit-type check in the main constructor
        // then applies to the converted elements.
        this(orbitEpoch, referenceFrame, new ModifiedKeplerianElements(initialConditions), j2ZonalHarmonicCoefficient, referenceDistance);
    }

    /**
     * Initializes an instance from a <code>initialConditions</code>,
     * the zonal harmonic coefficient <code>J2</code> and a reference distance.
     *
     * @param orbitEpoch
     *            The epoch at which the
     *            <code>initialConditions</code> are valid.
     * @param referenceFrame
     *            The reference frame that the resulting states of the propagator
     *            will be relative to.
     * @param initialConditions
     *            The equinoctial elements at the given <code>orbitEpoch</code>.
     * @param j2ZonalHarmonicCoefficient
     *            The J2 zonal harmonic gravitational constant.
     * @param referenceDistance
     *            The distance from the center of the planet at which the J2
     *            effects begin.
     */
    public J2Propagator(@Nonnull final JulianDate orbitEpoch, @Nonnull final ReferenceFrame referenceFrame, @Nonnull final EquinoctialElements initialConditions, final double j2ZonalHarmonicCoefficient,
        final double referenceDistance)
    {
        this(orbitEpoch, referenceFrame, new ModifiedKeplerianElements(initialConditions), j2ZonalHarmonicCoefficient, referenceDistance);
    }

    /**
     * Initializes an instance from a <code>initialConditions</code>,
     * the zonal harmonic coefficient <code>J2</code> and a reference distance.
     *
     * @param orbitEpoch
     *            The epoch at which the
     *            <code>initialConditions</code> are valid.
     * @param referenceFrame
     *            The reference frame that the resulting states of the propagator
     *            will be relative to.
     * @param initialConditions
     *            The Delaunay elements at the given <code>orbitEpoch</code>.
     * @param j2ZonalHarmonicCoefficient
     *            The J2 zonal harmonic gravitational constant.
     * @param referenceDistance
     *            The distance from the center of the planet at which the J2
     *            effects begin.
     */
    public J2Propagator(@Nonnull final JulianDate orbitEpoch, @Nonnull final ReferenceFrame referenceFrame, @Nonnull final DelaunayElements initialConditions, final double j2ZonalHarmonicCoefficient,
        final double referenceDistance)
    {
        this(orbitEpoch, referenceFrame, new ModifiedKeplerianElements(initialConditions), j2ZonalHarmonicCoefficient, referenceDistance);
    }

    /**
     * Initializes a new instance of this type by copying another instance.
     *
     * @param value
     *            The instance to clone.
     * @param context
     *            The CopyContext instance.
     */
    protected J2Propagator(@Nonnull final J2Propagator value, @Nonnull final CopyContext context)
    {
        super(value, context);

        this.m_gravitationalParameter = value.m_gravitationalParameter;
        // updateReference maps shared objects to their copies in the same copy operation, so
        // objects shared in the source graph stay shared in the copy. The numeric fields and the
        // epoch are assigned directly.
        this.m_initialConditions = context.updateReference(value.m_initialConditions);
        this.m_j2ZonalHarmonicCoefficient = value.m_j2ZonalHarmonicCoefficient;
        this.m_referenceFrame = context.updateReference(value.m_referenceFrame);
        this.m_orbitEpoch = value.m_orbitEpoch;
        this.m_referenceDistance = value.m_referenceDistance;
    }

    /**
     * Returns a copy of this instance.
     *
     * @param context
     *            The context of the copy, used to preserve internal
     *            relationships.
     * @return A copy of this instance.
     */
    public Object clone(final CopyContext context)
    {
        return new J2Propagator(this, context);
    }

    /**
     * Returns true if this object has the same definition as the specified
     * object; otherwise, false.
     *
     * @param otherDefinition
     *            The object to compare to this instance.
     */
    @Override
    protected final boolean checkForSameDefinition(final CartesianOnePointPropagator otherDefinition)
    {
        // Any other propagator type compares unequal. The final call to the typed overload lets a
        // subclass add its own fields to the comparison.
        final J2Propagator otherJ2Definition = otherDefinition instanceof J2Propagator ? (J2Propagator) otherDefinition : null;
        return (otherJ2Definition != null) && areSameDefinition(this.m_gravitationalParameter, otherJ2Definition.m_gravitationalParameter) && areSameDefinition(this.m_initialConditions, otherJ2Definition.m_initialConditions) &&
            areSameDefinition(this.m_j2ZonalHarmonicCoefficient, otherJ2Definition.m_j2ZonalHarmonicCoefficient) && areSameDefinition(this.m_referenceFrame, otherJ2Definition.m_referenceFrame) &&
            areSameDefinition(this.m_orbitEpoch, otherJ2Definition.m_orbitEpoch) && areSameDefinition(this.m_referenceDistance, otherJ2Definition.m_referenceDistance) && checkForSameDefinition(otherJ2Definition);
    }

    /**
     * Gets whether or not the specified object has the same definition as this
     * object, and it is appropriate to check for the same definition using the
     * DefinitionalObject base class. This method is called to allow derived
     * classes to implement their own check for a same definition.
     * <p>
     * Simply use the existing areSameDefinition method to compare
     * DefinitionalObjects using the definition hash code. If the classes are
     * derived objects, you must also check if that information was the same. If
     * the objects are exactly this type, then you can let the base class
     * perform the default definition comparison and just return true.
     * </p>
     *
     * @param otherDefinition
     *            The other definition to compare to this instance.
     * @return True if the specified definitional object has the same definition
     *         as this instance, and it is appropriate to check via the
     *         DefinitionalObject base class; otherwise, false.
     */
    protected boolean checkForSameDefinition(final J2Propagator otherDefinition)
    {
        // Check for exact type.
        return (otherDefinition != null) && (otherDefinition.getClass().equals(J2Propagator.class));
    }

    /**
     * Gets a hash code for this object's definition, which should be combined
     * with other definitional objects' definition hash codes to arrive at the
     * definition hash code of this object.
     */
    @Override
    protected int computeCurrentDefinitionHashCode()
    {
        // The fixed seed separates this type's hash from others. Every field compared in
        // checkForSameDefinition is also hashed here, so the two must be kept in step when fields
        // are added.
        return HashCode.combine(
            1250146089,
            super.computeCurrentDefinitionHashCode(),
            DefinitionalObject.getDefinitionHashCode(this.m_gravitationalParameter),
            DefinitionalObject.getDefinitionHashCode(this.m_initialConditions),
            DefinitionalObject.getDefinitionHashCode(this.m_j2ZonalHarmonicCoefficient),
            DefinitionalObject.getDefinitionHashCode(this.m_referenceFrame),
            DefinitionalObject.getDefinitionHashCode(this.m_orbitEpoch),
            DefinitionalObject.getDefinitionHashCode(this.m_referenceDistance));
    }

    @Override
    public void enumerateDependencies(final DependencyEnumerator enumerator)
    {
        super.enumerateDependencies(enumerator);

        // Only the reference frame is reported as a dependency.
        enumerator.enumerate(m_referenceFrame);
    }

    /**
     * Returns the time at which the initial conditions of the satellite are valid.
     */
    @Nonnull
    public final JulianDate getOrbitEpoch()
    {
        return this.m_orbitEpoch;
    }

    /**
     * Sets the time at which the initial conditions of the satellite are valid.
     */
    public final void setOrbitEpoch(@Nonnull final JulianDate value)
    {
        throwIfFrozen();
        this.m_orbitEpoch = value;
    }

    /**
     * Gets the ReferenceFrame that the resulting states of the propagator will
     * be expressed relative to.
     */
    @Nonnull
    public final ReferenceFrame getReferenceFrame()
    {
        return this.m_referenceFrame;
    }

    /**
     * Sets the ReferenceFrame that the resulting states of the propagator will
     * be expressed relative to.
     */
    public final void setReferenceFrame(@Nonnull final ReferenceFrame value)
    {
        if (value == null)
        {
            throw new ArgumentNullException("value");
        }

        // The null check runs before the frozen check, so a null argument is reported even on a
        // frozen instance.
        throwIfFrozen();
        this.m_referenceFrame = value;
    }

    /**
     * @see CartesianOnePointPropagator#getMotionReferenceFrame
     */
    @Override
    protected ReferenceFrame getMotionReferenceFrame()
    {
        return getReferenceFrame();
    }

    /**
     * Returns the initial conditions.
     */
    @Nonnull
    public final ModifiedKeplerianElements getInitialConditions()
    {
        return this.m_initialConditions;
    }

    /**
     * Sets the initial conditions.
     */
    public final void setInitialConditions(@Nonnull final ModifiedKeplerianElements value)
    {
        if (value == null)
        {
            throw new ArgumentNullException("value");
        }

        // Here the frozen check runs before the orbit-type check, so a frozen instance fails
        // before the elements are inspected.
        throwIfFrozen();

        if ((value.getOrbitType() != OrbitType.CIRCULAR) &&
            (value.getOrbitType() != OrbitType.ELLIPTICAL))
        {
            // The setter reports an open orbit with IllegalStateException, while the constructor
            // uses ArgumentException for the same condition.
            throw new IllegalStateException(Localization.getPropagatorNotValidForOpenOrbit());
        }

        this.m_initialConditions = value;
        // Replacing the initial conditions always overwrites mu with the value from the new
        // elements, discarding any earlier setGravitationalParameter call.
        this.m_gravitationalParameter = this.m_initialConditions.getGravitationalParameter();
    }

    /**
     * Gets the Gravitational parameter of the parent body in m<sup>3</sup>/sec<sup>2</sup>.
     */
    public final double getGravitationalParameter()
    {
        return this.m_gravitationalParameter;
    }

    /**
     * Sets the Gravitational parameter of the parent body in m<sup>3</sup>/sec<sup>2</sup>.
     */
    public final void setGravitationalParameter(final double value)
    {
        throwIfFrozen();
        // This value can differ from the gravitational parameter inside the initial conditions.
        // The evaluator uses this field for the mean motion, sqrt(mu/p) and the acceleration.
        this.m_gravitationalParameter = value;
    }

    /**
     * Gets the J2 zonal harmonic gravitational constant.
     */
    public final double getJ2ZonalHarmonicCoefficient()
    {
        return this.m_j2ZonalHarmonicCoefficient;
    }

    /**
     * Sets the J2 zonal harmonic gravitational constant.
     */
    public final void setJ2ZonalHarmonicCoefficient(final double value)
    {
        throwIfFrozen();
        this.m_j2ZonalHarmonicCoefficient = value;
    }

    /**
     * Gets the the distance from the center of the planet at which the J2 effects begin.
     */
    public final double getReferenceDistance()
    {
        return this.m_referenceDistance;
    }

    /**
     * Sets the distance from the center of the planet at which the J2 effects begin.
     */
    public final void setReferenceDistance(final double value)
    {
        throwIfFrozen();
        this.m_referenceDistance = value;
    }

    /**
     * Gets an evaluator for the propagated motion.
     *
     * @param group
     *            The group with which to associate the new evaluator.
     * @return The evaluator.
     */
    @Override
    public MotionEvaluator1<Cartesian> getEvaluator(final EvaluatorGroup group)
    {
        if (group == null)
        {
            throw new ArgumentNullException("group");
        }

        // Creation goes through the group with a callback instead of constructing the evaluator
        // directly. The method name and parameter type passed here describe the callback.
        return group.createEvaluator(new EvaluatorGroup.Callback0<MotionEvaluator1<Cartesian>>(this, "createEvaluator", EvaluatorGroup.class)
        {
            @Override
            public MotionEvaluator1<Cartesian> invoke(final EvaluatorGroup group)
            {
                return J2Propagator.this.createEvaluator(group);
            }
        });
    }

    /**
     * Creates an evaluator for the propagated motion from a copy of the
     * initial conditions.
     *
     * @param group
     *            The group with which to associate the new evaluator.
     * @return The evaluator.
     */
    @Nonnull
    private MotionEvaluator1<Cartesian> createEvaluator(@Nonnull final EvaluatorGroup group)
    {
        // The evaluator gets its own copy of the elements. It also captures the current epoch,
        // frame, mu, J2 and reference distance by value, so setter calls made after this point do
        // not affect an evaluator that already exists.
        final ModifiedKeplerianElements initialConditions =
            (ModifiedKeplerianElements) getInitialConditions().clone(new CopyContext());

        return new OnePointEvaluator(group, initialConditions, getOrbitEpoch(), getReferenceFrame(), getGravitationalParameter(), getJ2ZonalHarmonicCoefficient(),
            getReferenceDistance());
    }

    /**
     * Evaluator holding the precomputed secular rates, so that evaluation
     * does the minimum of work.
     */
    private static final class OnePointEvaluator extends MotionEvaluator1<Cartesian>
    {
        /**
         * Create an evaluator.
         *
         * @param group
         *            The evaluator group with which this evaluator is
         *            associated.
         * @param initialConditions
         *            The initial condition for the propagator.
         * @param orbitEpoch
         *            The time at which the initial conditions are valid.
         * @param referenceFrame
         *            The reference frame that the resulting states of the
         *            propagator will be relative to.
         * @param gravitationalParameter
         *            The Gravitational parameter of the parent body
         * @param j2ZonalHarmonicCoefficient
         *            The J2 zonal harmonic gravitational constant.
         * @param referenceDistance
         *            The distance from the center of the planet at which the J2
         *            effects begin
         */
        public OnePointEvaluator(@Nonnull final EvaluatorGroup group,
            @Nonnull final ModifiedKeplerianElements initialConditions,
            @Nonnull final JulianDate orbitEpoch,
            @Nonnull final ReferenceFrame referenceFrame,
            final double gravitationalParameter,
            final double j2ZonalHarmonicCoefficient,
            final double referenceDistance)
        {
            // All derived rates are computed once here, so evaluate only does the time-dependent
            // part.
            super(group);

            this.m_initialConditions = initialConditions;
            this.m_orbitEpoch = orbitEpoch;
            this.m_referenceFrame = referenceFrame;
            this.m_gravitationalParameter = gravitationalParameter;
            this.m_j2ZonalHarmonicCoefficient = j2ZonalHarmonicCoefficient;
            this.m_referenceDistance = referenceDistance;

            // Calculation of secular effects
            final double e0 = this.m_initialConditions.computeEccentricity();
            final double i0 = this.m_initialConditions.getInclination();
            final double periapsis0 = this.m_initialConditions.getRadiusOfPeriapsis();
            // This is only valid because the constructor and setInitialConditions accept only
            // circular or elliptical orbits, so e < 1. For example, rp = 7000 km and e = 0.1 give
            // a = 7000 / 0.9 ≈ 7777.8 km. A circular orbit (e = 0) gives a = rp.
            final double semimajoraxis = periapsis0 / (1.0 - e0);

            //Keplerian mean motion
            final double n0 = Math.sqrt(this.m_gravitationalParameter / (semimajoraxis * semimajoraxis * semimajoraxis));
            // Semi-latus rectum p = rp(1 + e), which equals a(1 - e^2). With rp = 7000 km and e =
            // 0.1 this gives p = 7700 km.
            this.m_semilatus = periapsis0 * (1.0 + e0);
            // sqrt(mu/p) scales the perifocal velocity components computed in the derivative
            // branch.
            this.m_sqrtmuoverlatus = Math.sqrt(this.m_gravitationalParameter / this.m_semilatus);
            this.m_meanAnomalyStart = this.m_initialConditions.computeMeanAnomaly();

            //Modification only if the periapsis is not below the reference distance
            if (periapsis0 < this.m_referenceDistance)
            {
                this.m_anomMeanMotion = n0;
                this.m_derRAAN = 0.0;
                this.m_derArgPerigee = 0.0;
            }
            else
            {
                final double sinI0 = Math.sin(i0);
                final double p20 = sinI0 * sinI0;
                // f = (p/R)^2 appears as a divisor, so a larger orbit relative to the reference
                // distance weakens every J2 rate by the square of that ratio.
                final double f = (this.m_semilatus / this.m_referenceDistance) *
                    (this.m_semilatus / this.m_referenceDistance);

                //Anomaly Rates
                this.m_anomMeanMotion = n0 * (1.0 + 1.5 * this.m_j2ZonalHarmonicCoefficient * Math.sqrt(1.0 - e0 * e0) *
                    (1.0 - 1.5 * p20) / (f));

                // This common factor uses the perturbed mean motion, not n0, so the node and
                // perigee rates include the J2 correction to n.
                final double g0 = 1.5 * this.m_anomMeanMotion * this.m_j2ZonalHarmonicCoefficient / (f);

                //Node Rates
                this.m_derRAAN = -g0 * Math.cos(i0);

                //Perigee Rates
                this.m_derArgPerigee = g0 * (2.0 - 2.5 * p20);
            }
        }

        /**
         * Creates a copy of this instance.
         *
         * @param value
         *            The instance to clone.
         * @param context
         *            The context of the copy, used to preserve internal
         *            relationships.
         */
        private OnePointEvaluator(@Nonnull final OnePointEvaluator value, @Nonnull final CopyContext context)
        {
            super(value, context);

            this.m_initialConditions = context.updateReference(value.m_initialConditions);
            this.m_orbitEpoch = value.m_orbitEpoch;
            this.m_referenceFrame = context.updateReference(value.m_referenceFrame);
            this.m_gravitationalParameter = value.m_gravitationalParameter;
            this.m_j2ZonalHarmonicCoefficient = value.m_j2ZonalHarmonicCoefficient;
            this.m_referenceDistance = value.m_referenceDistance;
            this.m_anomMeanMotion = value.m_anomMeanMotion;
            this.m_derArgPerigee = value.m_derArgPerigee;
            this.m_derRAAN = value.m_derRAAN;
            this.m_meanAnomalyStart = value.m_meanAnomalyStart;
            this.m_semilatus = value.m_semilatus;
            this.m_sqrtmuoverlatus = value.m_sqrtmuoverlatus;
        }

        /**
         * Resolves internal references of a cloned evaluator. This operation is
         * only valid on an instance returned from a clone operation and cannot
         * be called directly by client code.
         *
         * @param context
         *            The context of the copy, used to preserve internal
         *            relationships.
         */
        public void updateEvaluatorReferences(final CopyContext context)
        {
        }

        /**
         * Creates a deep copy of this instance. Because this instance extends
         * <code>CloneableObject</code>, the class does not necessarily have an
         * explicit copy constructor, so this method must be implemented. To
         * properly implement this method, call the copy constructor. The copy
         * constructor must implement proper deep copy semantics. Using
         * <code>CopyContext</code> preserves shared references in the object
         * graphs of both the source and destination objects.
         *
         * @param context
         *            The context of the copy, used to preserve internal
         *            relationships.
         * @return A clone of this instance.
         */
        public Object clone(final CopyContext context)
        {
            return new OnePointEvaluator(this, context);
        }

        /**
         * Disposes of the evalulator.
         *
         * @param disposing
         *            True to dispose this instance and other referenced objects;
         *            false to dispose only this instance if the object contains
         *            unmanaged resources.
         */
        protected void dispose(final boolean disposing)
        {
        }

        /**
         * Given the incoming time intervals, returns the subsection where the
         * object being evaluated can be evaluated and has non-zero values for
         * the evaluate method. If the evaluator (or composite) can be evaluated
         * for all times that are currently registered in the time intervals, the
         * <code>input</code> instance should be returned from the method.
         *
         * @param input
         *            The incoming input.
         * @return The output availability intervals.
         */
        @Override
        public TimeIntervalCollection getAvailabilityIntervals(final TimeIntervalCollection input)
        {
            // The model has no validity limit in time, so every requested interval is returned
            // unchanged.
            return input;
        }

        /**
         * Gets whether this instance can be evaluated at the provided time.
         *
         * @param time
         *            The time at which to check for availability.
         * @return True if this instance can be evaluated; otherwise, false.
         */
        @Override
        public boolean isAvailable(@Nonnull final JulianDate time)
        {
            // Matches getAvailabilityIntervals: every time is available.
            return true;
        }

        /**
         * Gets a value indicating whether to treat incoming times as if they
         * change repeatedly. An example of true is Motion1. An example of false
         * is a time-invariant expression like one that returns a constant.
         */
        @Override
        public boolean getIsTimeVarying()
        {
            return true;
        }

        /**
         * Gets a value indicating whether evaluation of this object is fully
         * thread safe. In almost every case, if false is returned a Mutex should
         * be used to protect calls to the evaluate method.
         */
        @Override
        public boolean getIsThreadSafe()
        {
            // Evaluation only reads fields fixed at construction and allocates its own locals, so
            // concurrent calls share no mutable state.
            return true;
        }

        /**
         * Evaluates the state at a time.
         *
         * @param time
         *            The time of the state to get.
         * @return The state at the time.
         */
        @Override
        @Nonnull
        public Cartesian evaluate(@Nonnull final JulianDate time)
        {
            final Cartesian r;

            // Calculation of Anomaly
            final double deltaTime = this.m_orbitEpoch.secondsDifference(time);
            // The multiplication and the remainder have equal precedence and group left to right,
            // so only the product n*dt is reduced by 2π before the start anomaly is added. Java's
            // remainder keeps the sign of the dividend, so for a negative deltaTime the product
            // lands in (-2π, 0]. The sum can therefore range from start-2π to start+2π rather than
            // from 0 to 2π.
            final double anomaly = this.m_meanAnomalyStart + this.m_anomMeanMotion * deltaTime % (2.0 * Math.PI);

            double trueAnomaly;
            {
                final double[] storage_trueAnomaly = new double[1];
                // Eccentricity is recomputed from the elements on every call rather than cached
                // like the other derived values.
                final boolean automaticVar_tryConvertResult_trueAnomaly = OrbitalElements.tryConvertMeanAnomalyToTrueAnomaly(anomaly, this.m_initialConditions.computeEccentricity(), storage_trueAnomaly);
                trueAnomaly = storage_trueAnomaly[0];

                // A failed conversion is an error rather than a fallback; the state is never
                // computed from an unconverted anomaly.
                if (!automaticVar_tryConvertResult_trueAnomaly)
                {
                    throw new IllegalStateException(Localization.getEccentricityViolation());
                }
            }

            final double cosTa = Math.cos(trueAnomaly);
            final double sinTa = Math.sin(trueAnomaly);

            // Calculation of secular effects
            final double raan = this.m_initialConditions.getRightAscensionOfAscendingNode() + this.m_derRAAN * deltaTime;

            double argPerigee = this.m_initialConditions.getArgumentOfPeriapsis();

            argPerigee += this.m_derArgPerigee * deltaTime;

            // Conic equation r = p / (1 + e cos ν). For p = 7700 km and e = 0.1 this gives 7000 km
            // at ν = 0 and 8555.6 km at ν = π.
            final double radius = this.m_semilatus / (1.0 + this.m_initialConditions.computeEccentricity() * cosTa);
            final Cartesian temp = new Cartesian(radius * cosTa, radius * sinTa, 0.0);
            // Inclination stays at its initial value. Only the argument of periapsis and the node
            // move with time.
            final Matrix3By3 matrix = OrbitalElements.perifocalToCartesianMatrix(argPerigee, this.m_initialConditions.getInclination(), raan);

            r = temp.rotate(matrix);
            return r;
        }

        /**
         * Evaluates the state motion at a time.
         *
         * @param time
         *            The time of the state to get.
         * @param derivativeOrder
         *            Number of derivative.
         * @return The state at the time.
         */
        @Override
        @Nonnull
        public Motion1<Cartesian> evaluate(@Nonnull final JulianDate time, final int derivativeOrder)
        {
            // Calculation of Anomaly
            final double deltaTime = this.m_orbitEpoch.secondsDifference(time);
            // Unlike the position-only evaluate, this sum is not reduced by 2π, so its size grows
            // with |deltaTime|.
            final double anomaly = this.m_meanAnomalyStart + this.m_anomMeanMotion * deltaTime;
            double trueAnomaly;

            {
                final double[] storage_trueAnomaly = new double[1];
                final boolean automaticVar_tryConvertResult_trueAnomaly = OrbitalElements.tryConvertMeanAnomalyToTrueAnomaly(anomaly, this.m_initialConditions.computeEccentricity(), storage_trueAnomaly);
                trueAnomaly = storage_trueAnomaly[0];

                if (!automaticVar_tryConvertResult_trueAnomaly)
                {
                    throw new IllegalStateException(Localization.getEccentricityViolation());
                }
            }

            final double cosTa = Math.cos(trueAnomaly);
            final double sinTa = Math.sin(trueAnomaly);

            // Calculation of secular effects
            final double raan = this.m_initialConditions.getRightAscensionOfAscendingNode() + this.m_derRAAN * deltaTime;

            double argPerigee = this.m_initialConditions.getArgumentOfPeriapsis();

            argPerigee += this.m_derArgPerigee * deltaTime;

            final double r = this.m_semilatus / (1.0 + this.m_initialConditions.computeEccentricity() * cosTa);
            final Cartesian temp = new Cartesian(r * cosTa, r * sinTa, 0.0);
            final Matrix3By3 matrix = OrbitalElements.perifocalToCartesianMatrix(argPerigee, this.m_initialConditions.getInclination(), raan);
            final Cartesian rn = temp.rotate(matrix);

            // A derivative order of 0 or less returns position only. Any order above 2 still
            // returns at most position, velocity and acceleration.
            if (derivativeOrder >= 1)
            {
                // Perifocal velocity is sqrt(mu/p) * (-sin ν, e + cos ν, 0). It is rotated by the
                // same matrix as the position. The node and perigee rates themselves do not enter
                // the velocity.
                final Cartesian temp2 = new Cartesian(-this.m_sqrtmuoverlatus * sinTa, this.m_sqrtmuoverlatus * (this.m_initialConditions.computeEccentricity() + cosTa), 0.0);
                final Cartesian vn = temp2.rotate(matrix);

                if (derivativeOrder >= 2)
                {
                    // Acceleration is the point-mass term plus the J2 term, with R/r and z/r
                    // formed from the propagated position. This term is applied whether or not
                    // periapsis is above the reference distance.
                    final double rInverse = 1.0 / r;
                    final double R_r = this.m_referenceDistance * rInverse;
                    final double RR_r2 = R_r * R_r;
                    final double z_r = rn.getZ() * rInverse;
                    final double zz_r2 = z_r * z_r;

                    final double multi = 1.5 * this.m_j2ZonalHarmonicCoefficient * RR_r2;
                    // x and y share the factor 1 + 1.5 J2 (R/r)^2 (1 - 5 z^2/r^2). The z component
                    // uses (3 - 5 z^2/r^2) instead, as in the standard J2 acceleration.
                    final double temp1Comp = multi * (1.0 - 5.0 * zz_r2);
                    final double multi2 = -this.m_gravitationalParameter * rInverse * rInverse * rInverse;
                    final double temp2Comp = multi2 * (1.0 + temp1Comp);
                    final double temp3Comp = multi2 * (1.0 + multi * (3.0 - 5.0 * zz_r2));
                    // x and y use the same factor, and only z gets the (3 - 5 z^2/r^2) form.
                    final Cartesian an = new Cartesian(rn.getX() * temp2Comp, rn.getY() * temp2Comp, rn.getZ() * temp3Comp);

                    // Order is position, velocity, acceleration.
                    return new Motion1<Cartesian>(rn, vn, an);
                }

                return new Motion1<Cartesian>(rn, vn);
            }

            return new Motion1<Cartesian>(rn);
        }

        @Nonnull
        private JulianDate m_orbitEpoch = new JulianDate();
        @Nonnull
        private ReferenceFrame m_referenceFrame;
        private double m_gravitationalParameter;
        private double m_j2ZonalHarmonicCoefficient;
        private double m_referenceDistance;

        private double m_meanAnomalyStart;
        private double m_anomMeanMotion;
        private double m_derRAAN;
        private double m_derArgPerigee;
        private double m_semilatus;
        private double m_sqrtmuoverlatus;

        @Nonnull
        private ModifiedKeplerianElements m_initialConditions;
    }

    /**
     * The initial conditions of the satellite.
     */
    @Nonnull
    private ModifiedKeplerianElements m_initialConditions;

    /*
     * The gravitational parameter.
     */
    private double m_gravitationalParameter;

    /*
     * The zonal harmonic gravitational constant.
     */
    private double m_j2ZonalHarmonicCoefficient;

    /*
     * The time at which the initial state is valid.
     */
    @Nonnull
    private JulianDate m_orbitEpoch = new JulianDate();

    /*
     * The distance from the center of the planet at which the J2 effects begin.
     */
    private double m_referenceDistance;

    /*
     * The frame that the resulting states of the propagator will be relative
     * to.
     */
    @Nonnull
    private ReferenceFrame m_referenceFrame;
}
