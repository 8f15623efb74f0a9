package agi.foundation.propagators;

import agi.foundation.EvaluatorGroup;
import agi.foundation.Localization;
import agi.foundation.Motion1;
import agi.foundation.MotionEvaluator1;
import agi.foundation.compatibility.ArgumentException;
import agi.foundation.compatibility.ArgumentNullException;
import agi.foundation.compatibility.annotations.Internal;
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
 * Provides functions to calculate the motion of an object around a central body with a zonal gravity model to the J4 coefficient.
 * 
 * This propagator only accepts closed (circular or elliptical) orbits given as
 * <see cref="ModifiedKeplerianElements">mean orbital elements</see>. It models perturbations due to the
 * zonal harmonics J2 and J4 of a central body's gravitational field without the complexity of a full gravity model.
 */
public class J4Propagator extends CartesianOnePointPropagator
{
    /**
     * Initializes a new instance of the J4Propagator class.
     *
     * @param orbitEpoch The base time for the modified Keplerian elements.
     * @param referenceFrame A frame in which the initial conditions are defined.
     * @param initialConditions An initial state of the satellite.
     * @param j2ZonalHarmonicCoefficient J2 zonal harmonic coefficient of the central body.
     * @param j4ZonalHarmonicCoefficient J4 zonal harmonic coefficient of the central body.
     * @param referenceDistance The distance from the center of mass where the harmonics are known (typically the equatorial mean radius of the body).
     * @exception ArgumentException <paramref name="initialConditions"/> is not circular or elliptical.
     */
    public J4Propagator(@Nonnull JulianDate orbitEpoch, @Nonnull ReferenceFrame referenceFrame, @Nonnull ModifiedKeplerianElements initialConditions, double j2ZonalHarmonicCoefficient, double j4ZonalHarmonicCoefficient, double referenceDistance)
    {
        // The null checks run before the orbit-type test so that a missing argument reports
        // ArgumentNullException rather than failing inside getOrbitType. Every other constructor
        // funnels into this one, so these checks cover them all.
        if (referenceFrame == null)
        {
            throw new ArgumentNullException("referenceFrame");
        }

        if (initialConditions == null)
        {
            throw new ArgumentNullException("initialConditions");
        }

        // Only closed orbits are accepted. The secular rates below use sqrt(1 - e*e), and a = rp /
        // (1 - e), which both need eccentricity below 1.
        if (initialConditions.getOrbitType() != OrbitType.CIRCULAR && initialConditions.getOrbitType() != OrbitType.ELLIPTICAL)
        {
            throw new ArgumentException(Localization.getPropagatorNotValidForOpenOrbit(), "initialConditions");
        }

        m_orbitEpoch = orbitEpoch;
        m_referenceFrame = referenceFrame;

        m_initialConditions = initialConditions;
        // The gravitational parameter is always taken from the elements, never from a separate
        // argument, so the two stay consistent at construction.
        m_gravitationalParameter = initialConditions.getGravitationalParameter();

        m_j2ZonalHarmonicCoefficient = j2ZonalHarmonicCoefficient;
        m_j4ZonalHarmonicCoefficient = j4ZonalHarmonicCoefficient;
        m_referenceDistance = referenceDistance;
    }

    /**
     * Initializes a new instance of the J4Propagator class.
     *
     * @param orbitEpoch The base time for the modified Keplerian elements.
     * @param referenceFrame A frame in which the initial conditions are defined.
     * @param initialConditions An initial state of the satellite.
     * @param gravitationalParameter The gravitational parameter, in m^3 / sec^2, of the central body.
     * @param j2ZonalHarmonicCoefficient J2 zonal harmonic coefficient of the central body.
     * @param j4ZonalHarmonicCoefficient J4 zonal harmonic coefficient of the central body.
     * @param referenceDistance The distance from the center of mass where the harmonics are known (typically the equatorial mean radius of the body).
     */
    public J4Propagator(@Nonnull JulianDate orbitEpoch, @Nonnull ReferenceFrame referenceFrame, @Nonnull Motion1<Cartesian> initialConditions, double gravitationalParameter, double j2ZonalHarmonicCoefficient, double j4ZonalHarmonicCoefficient, double referenceDistance)
    {
        // The Cartesian state is converted to elements using the supplied gravitational parameter,
        // which then becomes this propagator's parameter through the elements.
        this(orbitEpoch, referenceFrame, new ModifiedKeplerianElements(initialConditions, gravitationalParameter), j2ZonalHarmonicCoefficient, j4ZonalHarmonicCoefficient, referenceDistance);
    }

    /**
     * Initializes a new instance of the J4Propagator class.
     *
     * @param orbitEpoch The base time for the modified Keplerian elements.
     * @param referenceFrame A frame in which the initial conditions are defined.
     * @param initialConditions An initial state of the satellite.
     * @param j2ZonalHarmonicCoefficient J2 zonal harmonic coefficient of the central body.
     * @param j4ZonalHarmonicCoefficient J4 zonal harmonic coefficient of the central body.
     * @param referenceDistance The distance from the center of mass where the harmonics are known (typically the equatorial mean radius of the body).
     * @exception ArgumentException <paramref name="initialConditions"/> is not circular or elliptical.
     */
    public J4Propagator(@Nonnull JulianDate orbitEpoch, @Nonnull ReferenceFrame referenceFrame, @Nonnull KeplerianElements initialConditions, double j2ZonalHarmonicCoefficient, double j4ZonalHarmonicCoefficient, double referenceDistance)
    {
        this(orbitEpoch, referenceFrame, new ModifiedKeplerianElements(initialConditions), j2ZonalHarmonicCoefficient, j4ZonalHarmonicCoefficient, referenceDistance);
    }

    /**
     * Initializes a new instance of the J4Propagator class.
     *
     * @param orbitEpoch The base time for the modified Keplerian elements.
     * @param referenceFrame A frame in which the initial conditions are defined.
     * @param initialConditions An initial state of the satellite.
     * @param j2ZonalHarmonicCoefficient J2 zonal harmonic coefficient of the central body.
     * @param j4ZonalHarmonicCoefficient J4 zonal harmonic coefficient of the central body.
     * @param referenceDistance The distance from the center of mass where the harmonics are known (typically the equatorial mean radius of the body).
     * @exception ArgumentException <paramref name="initialConditions"/> is not circular or elliptical.
     */
    public J4Propagator(@Nonnull JulianDate orbitEpoch, @Nonnull ReferenceFrame referenceFrame, @Nonnull EquinoctialElements initialConditions, double j2ZonalHarmonicCoefficient, double j4ZonalHarmonicCoefficient, double referenceDistance)
    {
        this(orbitEpoch, referenceFrame, new ModifiedKeplerianElements(initialConditions), j2ZonalHarmonicCoefficient, j4ZonalHarmonicCoefficient, referenceDistance);
    }

    /**
     * Initializes a new instance of the J4Propagator class.
     *
     * @param orbitEpoch The base time for the modified Keplerian elements.
     * @param referenceFrame A frame in which the initial conditions are defined.
     * @param initialConditions An initial state of the satellite.
     * @param j2ZonalHarmonicCoefficient J2 zonal harmonic coefficient of the central body.
     * @param j4ZonalHarmonicCoefficient J4 zonal harmonic coefficient of the central body.
     * @param referenceDistance The distance from the center of mass where the harmonics are known (typically the equatorial mean radius of the body).
     * @exception ArgumentException <paramref name="initialConditions"/> is not circular or elliptical.
     */
    public J4Propagator(@Nonnull JulianDate orbitEpoch, @Nonnull ReferenceFrame referenceFrame, @Nonnull DelaunayElements initialConditions, double j2ZonalHarmonicCoefficient, double j4ZonalHarmonicCoefficient, double referenceDistance)
    {
        this(orbitEpoch, referenceFrame, new ModifiedKeplerianElements(initialConditions), j2ZonalHarmonicCoefficient, j4ZonalHarmonicCoefficient, referenceDistance);
    }

    /**
     * Initializes a new instance of {@link J4Propagator}.
     * @param source The instance to copy.
     * @param context The context defining the copy operation.
     */
    protected J4Propagator(@Nonnull J4Propagator source, @Nonnull CopyContext context)
    {
        super(source, context);
        m_gravitationalParameter = source.m_gravitationalParameter;
        // Reference fields go through the copy context so a deep copy can substitute its own
        // instances. Value fields are copied directly.
        m_initialConditions = (ModifiedKeplerianElements)context.updateReference(source.m_initialConditions);
        m_j2ZonalHarmonicCoefficient = source.m_j2ZonalHarmonicCoefficient;
        m_j4ZonalHarmonicCoefficient = source.m_j4ZonalHarmonicCoefficient;
        m_referenceFrame = (ReferenceFrame)context.updateReference(source.m_referenceFrame);
        m_orbitEpoch = source.m_orbitEpoch;
        m_referenceDistance = source.m_referenceDistance;
    }

    /**
     * Creates a new {@link J4Propagator} that is a copy of the current instance.
     * @param context The copy context.
     * @return A new instance of the {@link J4Propagator} that is a copy of the current instance.
     */
    public Object clone(CopyContext context)
    {
        return new J4Propagator(this, context);
    }

    /**
     * Determines whether this propagator has the same definition and the specified propagator. 
     * @param propagator The other propagator.
     * @return True if the two propagators have the same definition; false otherwise.
     */
    @Override protected final boolean checkForSameDefinition(CartesianOnePointPropagator propagator)
    {
        J4Propagator right = propagator instanceof J4Propagator ? (J4Propagator)propagator : null;
        // The final call resolves to the J4Propagator overload because right is statically typed
        // as J4Propagator, which lets subclasses add their own comparison.
        return right != null && areSameDefinition(m_gravitationalParameter, right.m_gravitationalParameter) &&
            areSameDefinition(m_initialConditions, right.m_initialConditions) &&
            areSameDefinition(m_j2ZonalHarmonicCoefficient, right.m_j2ZonalHarmonicCoefficient) &&
            areSameDefinition(m_j4ZonalHarmonicCoefficient, right.m_j4ZonalHarmonicCoefficient) &&
            areSameDefinition(m_referenceFrame, right.m_referenceFrame) &&
            areSameDefinition(m_orbitEpoch, right.m_orbitEpoch) &&
            areSameDefinition(m_referenceDistance, right.m_referenceDistance) && checkForSameDefinition(right);
    }

    /**
     * Determines whether this propagator has the same definition and the specified propagator. 
     * This method is intended to be overridden by derived J4Propagator
     * when members are added which require definition against the new members.
     * The default implementation is always true, unless propagator is null or not exactly of type J4Propagator.
     * @param propagator The other propagator.
     * @return True if the two propagators have the same definition; false otherwise.
     */
    protected boolean checkForSameDefinition(J4Propagator propagator)
    {
        // This requires the exact runtime class, so a subclass that does not override this method
        // never compares equal to anything.
        return propagator != null && propagator.getClass() == J4Propagator.class;
    }

	/**
	 * Computes a hash code based on the current definition of this object.
	 */
    @Override protected int computeCurrentDefinitionHashCode()
    {
    		// Fixed seed mixed into the combined hash. It must stay the same for equal definitions
    		// to hash equally.
    		final int randomPrime = -356707;
        return HashCode.combine(
        		new int[] {
        			randomPrime,
        			super.computeCurrentDefinitionHashCode(),
	            getDefinitionHashCode(m_gravitationalParameter),
	            DefinitionalObject.getDefinitionHashCode(m_initialConditions),
	            getDefinitionHashCode(m_j2ZonalHarmonicCoefficient),
	            getDefinitionHashCode(m_j4ZonalHarmonicCoefficient),
	            DefinitionalObject.getDefinitionHashCode(m_referenceFrame),
	            DefinitionalObject.getDefinitionHashCode(m_orbitEpoch),
	            getDefinitionHashCode(m_referenceDistance)});
    }

    /**
     * Enumerates all the child objects this abstraction node depends on.
     * @param dependencyEnumerator The dependency enumerator.
     */
    @Override public void enumerateDependencies(DependencyEnumerator dependencyEnumerator)
    {
        super.enumerateDependencies(dependencyEnumerator);
        // Besides what the base class enumerates, the reference frame is the only child passed to
        // the enumerator.
        dependencyEnumerator.enumerate(m_referenceFrame);
    }

    /**
     * Gets the base time for the original conditions.
     */
    @Nonnull
    public final JulianDate getOrbitEpoch()
    {
        return m_orbitEpoch;
    }
    /**
     * Sets the base time for the original conditions.
     */
    public final void setOrbitEpoch(@Nonnull JulianDate value)
    {
        // throwIfFrozen comes before the assignment, so a frozen instance is left unchanged when
        // it throws.
        throwIfFrozen();
        m_orbitEpoch = value;
    }

    /**
     * Gets the time varying reference frame in which the state returned by the propagator is described.
     */
    @Nonnull
    public final ReferenceFrame getReferenceFrame()
    {
        return m_referenceFrame;
    }
    /**
     * Sets the time varying reference frame in which the state returned by the propagator is described.
     */
    public final void setReferenceFrame(@Nonnull ReferenceFrame value)
    {
    	// The null check precedes the frozen check, so null always raises ArgumentNullException,
    	// even on a frozen instance.
    	if(value == null)
    	{
    		throw new ArgumentNullException("value");
    	}
    	
        throwIfFrozen();
        m_referenceFrame = value;
    }

    /**
     * Gets the time varying coordinate system in which motion calculated by the propagator is observed.
     */
    @Override protected ReferenceFrame getMotionReferenceFrame()
    {
        return getReferenceFrame();
    }

    /**
     * Gets or sets the initial position and velocity of the propagated satellite.
     */
    @Nonnull
    public final ModifiedKeplerianElements getInitialConditions()
    {
        return m_initialConditions;
    }
    /**
     * Gets or sets the initial position and velocity of the propagated satellite.
     */
    public final void setInitialConditions(@Nonnull ModifiedKeplerianElements value)
    {
    	if(value == null)
    	{
    		throw new ArgumentNullException("value");
    	}
    	
        throwIfFrozen();
        // Same closed-orbit rule as the constructor, but reported as IllegalStateException here.
        if (value.getOrbitType() != OrbitType.CIRCULAR && value.getOrbitType() != OrbitType.ELLIPTICAL)
        {
            throw new IllegalStateException(Localization.getPropagatorNotValidForOpenOrbit());
        }
        m_initialConditions = value;
        // Setting initial conditions overwrites the gravitational parameter. Call
        // setGravitationalParameter afterwards if a different value is wanted, or it is lost.
        m_gravitationalParameter = value.getGravitationalParameter();
    }

    /**
     * Gets or sets the gravitational parameter of the central body, in m^3 / sec^2.
     */
    public final double getGravitationalParameter()
    {
        return m_gravitationalParameter;
    }
    /**
     * Gets or sets the gravitational parameter of the central body, in m^3 / sec^2.
     */
    public final void setGravitationalParameter(double value)
    {
        // This changes only the propagator's value, not the parameter held inside the
        // initial-condition elements. The evaluator uses this value for mean motion and speed.
        throwIfFrozen();
        m_gravitationalParameter = value;
    }

    /**
     * Gets or sets the J2 zonal harmonic coefficient of the central body.
     */
    public final double getJ2ZonalHarmonicCoefficient()
    {
        return m_j2ZonalHarmonicCoefficient;
    }
    /**
     * Gets or sets the J2 zonal harmonic coefficient of the central body.
     */
    public final void setJ2ZonalHarmonicCoefficient(double value)
    {
        throwIfFrozen();
        m_j2ZonalHarmonicCoefficient = value;
    }

    /**
     * Gets or sets the J4 zonal harmonic coefficient of the central body.
     */
    public final double getJ4ZonalHarmonicCoefficient()
    {
        return m_j4ZonalHarmonicCoefficient;
    }
    /**
     * Gets or sets the J4 zonal harmonic coefficient of the central body.
     */
    public final void setJ4ZonalHarmonicCoefficient(double value)
    {
        throwIfFrozen();
        m_j4ZonalHarmonicCoefficient = value;
    }

    /**
     * Gets or sets the distance from the center of mass where the harmonics are known (typically the equatorial mean radius of the body).
     */
    public final double getReferenceDistance()
    {
        return m_referenceDistance;
    }
    /**
     * Gets or sets the distance from the center of mass where the harmonics are known (typically the equatorial mean radius of the body).
     */
    public final void setReferenceDistance(double value)
    {
        throwIfFrozen();
        m_referenceDistance = value;
    }

    /**
     * Gets an MotionEvaluator1 which produces the output of this propagator.
     * @param group The EvaluatorGroup to which the evaluator will be added.
     * @return A MotionEvaluator1 produced by this propagator.
     * @postcondition result != null
     */
    @SuppressWarnings("unchecked")
	@Override public MotionEvaluator1<Cartesian> getEvaluator(EvaluatorGroup group)
    {
    	if(group == null)
    	{
    		throw new ArgumentNullException("group");
    	}
    	
        // The evaluator is built through the group's callback rather than constructed directly, so
        // the group controls its creation.
        return (MotionEvaluator1<Cartesian>) group.createEvaluator(new EvaluatorGroup.Callback0<MotionEvaluator1<Cartesian>>(this, "createEvaluator", new Class<?>[] { EvaluatorGroup.class }) {
			@Override
			public MotionEvaluator1<Cartesian> invoke(EvaluatorGroup group)
			{
				return J4Propagator.this.createEvaluator(group);
			}
		});   
    }

    /**
     * Creates an MotionEvaluator1 which produces the output of this propagator.
     * @param group The EvaluatorGroup to which the evaluator will be added.
     * @return A MotionEvaluator1 produced by this propagator.
     */
    @Nonnull
    private MotionEvaluator1<Cartesian> createEvaluator(@Nonnull EvaluatorGroup group)
    {
        // The evaluator captures the current property values in its own fields. Later setter calls
        // on the propagator replace the propagator's fields only and do not alter an evaluator
        // already created.
        ModifiedKeplerianElements initialConditions = (ModifiedKeplerianElements)getInitialConditions().clone(new CopyContext());
        return new OnePointEvaluator(group, initialConditions, getOrbitEpoch(), getReferenceFrame(), getGravitationalParameter(), getJ2ZonalHarmonicCoefficient(), getJ4ZonalHarmonicCoefficient(), getReferenceDistance());
    }

    
    /**
     * Evaluates mean J2/J4 motion: fixed shape and inclination, with mean anomaly, node and
     * argument of periapsis advancing linearly in time from the epoch.
     */
    private static final class OnePointEvaluator extends MotionEvaluator1<Cartesian>
    {
        /**
         * Secular rates are computed once here, so each evaluation is a closed-form expression in
         * elapsed time.
         */
        public OnePointEvaluator(@Nonnull EvaluatorGroup group, @Nonnull ModifiedKeplerianElements initialConditions, @Nonnull JulianDate orbitEpoch, @Nonnull ReferenceFrame referenceFrame, double gravitationalParameter, double j2ZonalHarmonicCoefficient, double j4ZonalHarmonicCoefficient, double referenceDistance)
        {
            super(group);
            m_initialConditions = initialConditions;
            m_orbitEpoch = orbitEpoch;
            m_referenceFrame = referenceFrame;
            m_gravitationalParameter = gravitationalParameter;
            m_j2ZonalHarmonicCoefficient = j2ZonalHarmonicCoefficient;
            m_j4ZonalHarmonicCoefficient = j4ZonalHarmonicCoefficient;
            m_referenceDistance = referenceDistance;

            double initialeccentricity = m_initialConditions.computeEccentricity();
            double inc = m_initialConditions.getInclination();
            // p is the radius of periapsis here, not the semilatus rectum. For rp = 7000 km and e
            // = 0.1, a = 7000 / 0.9 = 7777.8 km.
            double p = m_initialConditions.getRadiusOfPeriapsis();
            double a = p / (1.0 - initialeccentricity);
            // Unperturbed mean motion sqrt(mu / a^3), in rad/s. For mu = 3.986e14 and a = 7.0e6 m
            // this gives about 1.078e-3 rad/s, a period near 5828 s.
            double initialmeanmotion = Math.sqrt(m_gravitationalParameter / (a * a * a));

            // Semilatus rectum rp(1 + e) = a(1 - e^2). For rp = 7000 km and e = 0.1 it is 7700 km.
            m_semilatus = p * (1.0 + initialeccentricity);
            // Scale factor sqrt(mu / p) for the perifocal velocity.
            m_sqrtmuoverlatus = Math.sqrt(m_gravitationalParameter / m_semilatus);

            m_meanAnomalyStart = m_initialConditions.computeMeanAnomaly();

            // When periapsis lies inside the reference distance the perturbation rates are skipped
            // and the orbit is propagated as pure two-body motion.
            if (p < m_referenceDistance)
            {
                m_anomMeanMotion = initialmeanmotion;
                m_derRAAN = 0.0;
                m_derArgPerigee = 0.0;
            }
            else
            {
                double sinI = Math.sin(inc);
                double sinI2 = sinI * sinI;
                double cosI = Math.cos(inc);
                double cosI2 = cosI * cosI;
                // eta = sqrt(1 - e^2). It is real because only circular or elliptical orbits reach
                // this point.
                double etainit = Math.sqrt(1.0 - initialeccentricity * initialeccentricity);

                // (p / R)^2, by which the J2 terms are divided, and its square for the J2^2 and J4
                // terms. For p = 7000 km and R = 6378 km, tmprat is about 1.2045 and tmprat2 about
                // 1.4509.
                double tmprat = (m_semilatus / m_referenceDistance) * (m_semilatus / m_referenceDistance);
                double tmprat2 = tmprat * tmprat;

                // The mean motion is the two-body value times a first-order J2 term, a
                // second-order J2^2 term and a J4 term that scales with e^2.
                m_anomMeanMotion = initialmeanmotion * (1.0 + (3.0 / 2.0) * m_j2ZonalHarmonicCoefficient * etainit * (1.0 - (3.0 / 2.0) * sinI2) / tmprat
                    + (15.0 / 640.0) * (m_j2ZonalHarmonicCoefficient * m_j2ZonalHarmonicCoefficient) * (etainit / tmprat2) * (16.0 * etainit + 25.0 * etainit * etainit - 15.0
                    + cosI2 * (30.0 - 96.0 * etainit - 90.0 * etainit * etainit) + cosI2 * cosI * cosI * (105.0 + 144.0 * etainit + 25.0 * etainit * etainit))
                    - (135.0 / 384.0) * m_j4ZonalHarmonicCoefficient * (etainit / tmprat2) * m_initialConditions.computeEccentricity() * m_initialConditions.computeEccentricity() * (3.0 - 30.0 * cosI2 + 35.0 * cosI2 * cosI2));
                // The leading J2 term is proportional to -cosI, so for positive J2 the node
                // regresses for prograde orbits and advances for retrograde ones. The rate is in
                // rad/s.
                m_derRAAN = -(3.0 / 2.0) * m_anomMeanMotion * m_j2ZonalHarmonicCoefficient * cosI / tmprat * (1.0 + (3.0 / 2.0) * m_j2ZonalHarmonicCoefficient / tmprat * (3.0 / 2.0 + (m_initialConditions.computeEccentricity() * m_initialConditions.computeEccentricity()) / 6.0
                    - 2.0 * etainit - (5.0 / 3.0 - (5.0 / 24.0) * m_initialConditions.computeEccentricity() * m_initialConditions.computeEccentricity() - 3.0 * etainit) * sinI2)) + (35.0 / 8.0) * m_j4ZonalHarmonicCoefficient * initialmeanmotion / tmprat2 * (1.0 + (3.0 / 2.0)
                    * m_initialConditions.computeEccentricity() * m_initialConditions.computeEccentricity()) * ((12.0 - 21.0 * sinI2) / 14.0) * cosI;
                // The leading J2 factor (2 - 2.5 sin^2 I) vanishes at sin^2 I = 0.8, where the
                // first-order periapsis drift is zero.
                m_derArgPerigee = (3.0 / 2.0) * m_anomMeanMotion * m_j2ZonalHarmonicCoefficient / tmprat * (2.0 - (5.0 / 2.0) * sinI2) * (1.0 + (3.0 / 2.0) * m_j2ZonalHarmonicCoefficient / tmprat * (2.0 + (m_initialConditions.computeEccentricity() * m_initialConditions.computeEccentricity()) / 2.0
                    - 2.0 * etainit - (43.0 / 24.0 - (m_initialConditions.computeEccentricity() * m_initialConditions.computeEccentricity()) / 48.0 - 3.0 * etainit) * sinI2)) - (5.0 / 4.0) * m_j2ZonalHarmonicCoefficient * (m_j2ZonalHarmonicCoefficient / tmprat2) * m_initialConditions.computeEccentricity() * m_initialConditions.computeEccentricity() * initialmeanmotion * cosI2 * cosI2
                    - (35.0 / 8.0) * (m_j4ZonalHarmonicCoefficient / tmprat2) * initialmeanmotion * (12.0 / 7.0 - (93.0 / 14.0) * sinI2 + (21.0 / 4.0) * sinI2 * sinI2 + m_initialConditions.computeEccentricity() * m_initialConditions.computeEccentricity() * (27.0 / 14.0 - (27.0 / 4.0) * sinI2 + (81.0 / 16.0) * sinI2 * sinI2));
            }
        }

		public void updateEvaluatorReferences(CopyContext context)
		{
		}

        /**
         * Precomputed rates are copied rather than recomputed, so a copy evaluates identically to
         * its source.
         */
        private OnePointEvaluator(@Nonnull OnePointEvaluator source, @Nonnull CopyContext context)
        {
            super(source, context);
            m_initialConditions = (ModifiedKeplerianElements)context.updateReference(source.m_initialConditions);
            m_orbitEpoch = source.m_orbitEpoch;
            m_referenceFrame = (ReferenceFrame)context.updateReference(source.m_referenceFrame);
            m_gravitationalParameter = source.m_gravitationalParameter;
            m_j2ZonalHarmonicCoefficient = source.m_j2ZonalHarmonicCoefficient;
            m_j4ZonalHarmonicCoefficient = source.m_j4ZonalHarmonicCoefficient;
            m_referenceDistance = source.m_referenceDistance;
            m_anomMeanMotion = source.m_anomMeanMotion;
            m_derArgPerigee = source.m_derArgPerigee;
            m_derRAAN = source.m_derRAAN;
            m_meanAnomalyStart = source.m_meanAnomalyStart;
            m_semilatus = source.m_semilatus;
            m_sqrtmuoverlatus = source.m_sqrtmuoverlatus;
        }

		public Object clone(CopyContext context)
		{
			return new OnePointEvaluator(this, context);
		}

		protected void dispose(boolean disposing)
		{
		}

		/**
		 * Every time is available, so the requested interval is returned unchanged.
		 */
		public TimeIntervalCollection getAvailabilityIntervals(TimeIntervalCollection forInterval)
		{
			return forInterval;
		}

		public boolean isAvailable(@Nonnull JulianDate date)
		{
			return true;
		}

		public boolean getIsTimeVarying()
		{
			return true;
		}

		/**
		 * Reported as thread-safe: the evaluate methods only read fields set at construction and
		 * keep all intermediate values in locals.
		 */
		public boolean getIsThreadSafe()
		{
			return true;
		}

		@Nonnull
		public Cartesian evaluate(@Nonnull JulianDate date)
		{
			// Elapsed seconds from the orbit epoch. All rates above are per second.
			double deltat = m_orbitEpoch.secondsDifference(date);
			// * and % have equal precedence and group left to right, so only the advance n*dt is
			// reduced modulo 2*pi before the start anomaly is added. Java's % keeps the sign of
			// the dividend, so the result lies in (-2*pi, 2*pi).
			double meanAnomaly = m_meanAnomalyStart + m_anomMeanMotion * deltat % (2.0 * Math.PI);
            double[] anomRef = new double[]{0.0};
			// The true anomaly comes back through a one-element array. A failed conversion throws
			// instead of returning a position.
			boolean isSolve = OrbitalElements.tryConvertMeanAnomalyToTrueAnomaly(meanAnomaly, m_initialConditions.computeEccentricity(), anomRef);
            double anom = anomRef[0];
			if (!isSolve)
			{
			    throw new IllegalStateException(Localization.getEccentricityViolation());
			}
			double cosAnom = Math.cos(anom);
			double sinAnom = Math.sin(anom);

			// Only the node and the argument of periapsis drift. Inclination, eccentricity and
			// semilatus rectum stay at their initial values.
			double raan = m_initialConditions.getRightAscensionOfAscendingNode() + m_derRAAN * deltat;
			double argpc = m_initialConditions.getArgumentOfPeriapsis() + m_derArgPerigee * deltat;

			// Orbit equation r = p / (1 + e cos(nu)). With p = 7700 km and e = 0.1 at nu = 0, r =
			// 7000 km, the periapsis radius.
			double u_mag = m_semilatus / (1.0 + m_initialConditions.computeEccentricity() * cosAnom);
			Matrix3By3 rotMat = OrbitalElements.perifocalToCartesianMatrix(argpc, m_initialConditions.getInclination(), raan);

			// Position lies in the perifocal plane (z = 0) and is rotated into the reference
			// frame.
			return new Cartesian(u_mag * cosAnom, u_mag * sinAnom, 0).rotate(rotMat);
		}

		@Nonnull
		public Motion1<Cartesian> evaluate(@Nonnull JulianDate date, int order)
		{
			double deltat = m_orbitEpoch.secondsDifference(date);

			double meanAnomaly = m_meanAnomalyStart + m_anomMeanMotion * deltat;

			// Convert mean anomaly to true anomaly.
            double[] anom = new double[]{0.0};
			boolean isSolve = OrbitalElements.tryConvertMeanAnomalyToTrueAnomaly(meanAnomaly, m_initialConditions.computeEccentricity(), anom);
			if (!isSolve)
			{
			    throw new IllegalStateException(Localization.getEccentricityViolation());
			}
			double cosAnom = Math.cos(anom[0]);
			double sinAnom = Math.sin(anom[0]);

			double raan = m_initialConditions.getRightAscensionOfAscendingNode() + m_derRAAN * deltat;
			double argpc = m_initialConditions.getArgumentOfPeriapsis() + m_derArgPerigee * deltat;

			double u_mag = m_semilatus / (1.0 + m_initialConditions.computeEccentricity() * cosAnom);
			Matrix3By3 rotMat = OrbitalElements.perifocalToCartesianMatrix(argpc, m_initialConditions.getInclination(), raan);

			Cartesian position = new Cartesian(u_mag * cosAnom, u_mag * sinAnom, 0).rotate(rotMat);
			// Zero or negative order returns position only.
			if (order < 1)
			{
				return new Motion1<Cartesian>(new Cartesian[] { position });
			}
			// Perifocal velocity sqrt(mu / p) * (-sin(nu), e + cos(nu)), rotated with the same
			// matrix as the position.
			Cartesian velocity = new Cartesian(-m_sqrtmuoverlatus * sinAnom, m_sqrtmuoverlatus * (m_initialConditions.computeEccentricity() + cosAnom), 0).rotate(rotMat);

			if (order < 2)
			{
				return new Motion1<Cartesian>(new Cartesian[] { position, velocity });
			}
			// Orders of 2 and above all return exactly three derivatives. The acceleration treats
			// the frame's Z axis as the symmetry axis of the zonal field.
			Cartesian acceleration = calculateAcceleration(u_mag, m_referenceDistance, m_j2ZonalHarmonicCoefficient, m_j4ZonalHarmonicCoefficient,
			    m_gravitationalParameter, position);
			return new Motion1<Cartesian>(new Cartesian[] { position, velocity, acceleration });
		}

        @Nonnull
        private JulianDate m_orbitEpoch = new JulianDate();
        
        @Nonnull
        private ReferenceFrame m_referenceFrame;
        
        @Nonnull
        private ModifiedKeplerianElements m_initialConditions;
        
        private double m_gravitationalParameter;
        private double m_j2ZonalHarmonicCoefficient;
        private double m_j4ZonalHarmonicCoefficient;
        private double m_referenceDistance;

        private double m_meanAnomalyStart;
        private double m_anomMeanMotion;
        private double m_derRAAN;
        private double m_derArgPerigee;
        private double m_semilatus;
        private double m_sqrtmuoverlatus;
    }

    @Nonnull
    private ModifiedKeplerianElements m_initialConditions;
    private double m_gravitationalParameter;
    private double m_j2ZonalHarmonicCoefficient;
    private double m_j4ZonalHarmonicCoefficient;
    @Nonnull
    private JulianDate m_orbitEpoch = new JulianDate();
    private double m_referenceDistance;
    @Nonnull
    private ReferenceFrame m_referenceFrame;

    private static final double oneAndHalf = 1.5;
    private static final double fiveEighths = 5.0 / 8.0;

    /**
     * Compute the acceleration at the current position due to J2 and J4.
     */
    @Deprecated
    @Nonnull
    @Internal
    public static Cartesian calculateAcceleration(double radius, double referenceDistance, double j2ZonalHarmonicCoefficient, double j4ZonalHarmonicCoefficient, double gravitationalParameter, @Nonnull Cartesian position)
    {
        // radius must be nonzero and should equal the length of position, since z below is
        // normalized by it.
        double invR = 1 / radius;
        double invR2 = invR * invR;
        double invR3 = invR * invR2;
        double rmRatio = referenceDistance * invR;
        double rmRatio2 = rmRatio * rmRatio;
        double rmRatio4 = rmRatio2 * rmRatio2;

        // z / r is the sine of the latitude above the frame's XY plane.
        double z = position.getZ() * invR;
        double z2 = z * z;
        // For J2 = 1.08263e-3 and R / r = 6378 / 7000, j2Factor = 1.5 * 1.08263e-3 * 0.8302, about
        // 1.348e-3.
        double j2Factor = oneAndHalf * j2ZonalHarmonicCoefficient * rmRatio2;
        double j4Factor = fiveEighths * j4ZonalHarmonicCoefficient * rmRatio4;
        double preFactor = -gravitationalParameter * invR3;

        // X and Y share one factor because the zonal field is symmetric about the Z axis. Z gets
        // its own factor from the derivative of the potential along that axis.
        double xres = preFactor * (1.0 + j2Factor * (1.0 - 5.0 * z2) - j4Factor * (3.0 - 42.0 * z2 + 63.0 * z2 * z2));
        double yres = preFactor * (1.0 + j2Factor * (1.0 - 5.0 * z2) - j4Factor * (3.0 - 42.0 * z2 + 63.0 * z2 * z2));
        double zres = preFactor * (1.0 + j2Factor * (3.0 - 5.0 * z2) - j4Factor * (15.0 - 70.0 * z2 + 63.0 * z2 * z2));

        // Each factor scales its matching position component, so the acceleration points toward
        // the center only when the J2 and J4 terms vanish.
        return new Cartesian(xres * position.getX(), yres * position.getY(), zres * position.getZ());
    }
}
