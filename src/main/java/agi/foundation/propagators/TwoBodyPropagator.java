package agi.foundation.propagators;

import agi.foundation.EvaluatorGroup;
import agi.foundation.Localization;
import agi.foundation.Motion1;
import agi.foundation.MotionEvaluator1;
import agi.foundation.UnsupportedCaseException;
import agi.foundation.compatibility.ArgumentException;
import agi.foundation.compatibility.ArgumentNullException;
import agi.foundation.compatibility.Enumeration;
import agi.foundation.coordinates.Cartesian;
import agi.foundation.coordinates.DelaunayElements;
import agi.foundation.coordinates.EquinoctialElements;
import agi.foundation.coordinates.KeplerianElements;
import agi.foundation.coordinates.ModifiedKeplerianElements;
import agi.foundation.geometry.ReferenceFrame;
import agi.foundation.infrastructure.CopyContext;
import agi.foundation.infrastructure.DefinitionalObject;
import agi.foundation.infrastructure.DependencyEnumerator;
import agi.foundation.infrastructure.HashCode;
import agi.foundation.time.JulianDate;
import agi.foundation.time.TimeIntervalCollection;

import javax.annotation.Nonnull;

/**
 * Propagates a point under two-body gravity alone from a Cartesian position and velocity at an
 * epoch. It uses the given gravitational parameter.
 */
public final class TwoBodyPropagator
    extends CartesianOnePointPropagator
{
    /**
     * Newton iteration limit shared by every orbit type. Exceeding it throws
     * IllegalStateException.
     */
    private static final int MaximumIterations = 1000;

    // Creator
    /**
     *
     * @param orbitEpoch See {@link #getOrbitEpoch()}
     * @param referenceFrame See {@link #getReferenceFrame()}
     * @param initialConditions See {@link #getInitialConditions()}
     * @param gravitationalParameter See {@link #getGravitationalParameter()}
     */
    public TwoBodyPropagator(
        @Nonnull
        final JulianDate orbitEpoch,
        final ReferenceFrame referenceFrame,
        @Nonnull
        final Motion1<Cartesian> initialConditions,
        final double gravitationalParameter)
    {
        // The orbit needs velocity, so initial conditions must hold at least the first derivative.
        // A higher order is accepted, but only the value and first derivative are read.
        if ((initialConditions.getOrder() < 1))
        {
            throw new ArgumentException(Localization.getElementsAtEpochMustIncludeVelocity(), "initialConditions");
        }
        m_orbitEpoch = orbitEpoch;
        m_referenceFrame = referenceFrame;
        m_elements = initialConditions;
        m_gravitationalParameter = gravitationalParameter;
    }

    /**
     * Initializes an new instance of the {@link TwoBodyPropagator} class
     *
     * @param orbitEpoch See {@link #getOrbitEpoch()}
     * @param referenceFrame See {@link #getReferenceFrame()}
     * @param initialConditions See {@link #getInitialConditions()}
     */
    public TwoBodyPropagator(
        @Nonnull
        final JulianDate orbitEpoch,
        final ReferenceFrame referenceFrame,
        @Nonnull
        final KeplerianElements initialConditions)
    {
        // μ comes from the element set, so conversion and propagation use the same value.
        this(orbitEpoch, referenceFrame, initialConditions.toCartesian(), initialConditions.getGravitationalParameter());
    }

    /**
     * Initializes an new instance of the {@link TwoBodyPropagator} class
     *
     * @param orbitEpoch See {@link #getOrbitEpoch()}
     * @param referenceFrame See {@link #getReferenceFrame()}
     * @param initialConditions See {@link #getInitialConditions()}
     */
    public TwoBodyPropagator(
        @Nonnull
        final JulianDate orbitEpoch,
        final ReferenceFrame referenceFrame,
        @Nonnull
        final ModifiedKeplerianElements initialConditions)
    {
        this(orbitEpoch, referenceFrame, initialConditions.toCartesian(), initialConditions.getGravitationalParameter());
    }

    /**
     * Initializes an new instance of the {@link TwoBodyPropagator} class
     *
     * @param orbitEpoch See {@link #getOrbitEpoch()}
     * @param referenceFrame See {@link #getReferenceFrame()}
     * @param initialConditions See {@link #getInitialConditions()}
     */
    public TwoBodyPropagator(
        @Nonnull
        final JulianDate orbitEpoch,
        final ReferenceFrame referenceFrame,
        @Nonnull
        final EquinoctialElements initialConditions)
    {
        this(orbitEpoch, referenceFrame, initialConditions.toCartesian(), initialConditions.getGravitationalParameter());
    }

    /**
     * Initializes an new instance of the {@link TwoBodyPropagator} class
     *
     * @param orbitEpoch See {@link #getOrbitEpoch()}
     * @param referenceFrame See {@link #getReferenceFrame()}
     * @param initialConditions See {@link #getInitialConditions()}
     */
    public TwoBodyPropagator(
        @Nonnull
        final JulianDate orbitEpoch,
        final ReferenceFrame referenceFrame,
        @Nonnull
        final DelaunayElements initialConditions)
    {
        this(orbitEpoch, referenceFrame, initialConditions.toCartesian(), initialConditions.getGravitationalParameter());
    }

    /// <summary>Initializes an new instance of the <see cref="TwoBodyPropagator"/> class</summary>
    private TwoBodyPropagator(
        @Nonnull
        final TwoBodyPropagator copy,
        @Nonnull
        final CopyContext context)
    {
        super(copy, context);

        m_elements = copy.m_elements;
        m_gravitationalParameter = copy.m_gravitationalParameter;
        m_orbitEpoch = copy.m_orbitEpoch;
        // The frame passes through the copy context so the copy can refer to a remapped frame.
        // Elements and epoch are assigned as they are.
        m_referenceFrame = (ReferenceFrame)(context.updateReference(copy.m_referenceFrame));
    }

    /**
     * Creates a new object that is a copy of the current instance.
     *
     * @param context Mapping object used for performing the copy operation
     * @return A new object that is a copy of this instance.
     */
    @Override
    public Object clone(final CopyContext context)
    {
        return new TwoBodyPropagator(this, context);
    }

    /**
     * Returns a value indicating whether another definitional object is the same as this instance.
     *
     * @param other The object to compare with this instance.
     * @return {@code true} if the specified object is identical to this instance, otherwise {@code false}.
     */
    @Override
    protected boolean checkForSameDefinition(final CartesianOnePointPropagator other)
    {
        // A propagator of any other type is never the same definition.
        final TwoBodyPropagator twoBodyPropagator = other instanceof TwoBodyPropagator ? (TwoBodyPropagator)other : null;

        return
            twoBodyPropagator != null &&
            areSameDefinition(m_gravitationalParameter, twoBodyPropagator.m_gravitationalParameter) &&
            areSameDefinition(m_elements, twoBodyPropagator.m_elements) &&
            areSameDefinition(m_orbitEpoch, twoBodyPropagator.m_orbitEpoch) &&
            areSameDefinition(m_referenceFrame, twoBodyPropagator.m_referenceFrame);
    }

    /**
     * Computes the hash code of the current definitional values of this instance.
     *
     * If the fields (other than cached fields)/properties of an object change after its hash code is generated in
     * a call to <code>getHashCode</code>, then the hash code that would be returned by
     * <code>computeCurrentHashCode</code> would be different than the hash code for which it was first called.
     *
     * @return The hash code of the current definitional values of this instance.
     */
    @Override
    protected int computeCurrentDefinitionHashCode()
    {
         // This must combine the same fields that checkForSameDefinition compares, or equal
         // definitions could hash differently.
         return HashCode.combine(new int[] {
            1638134709,
            super.computeCurrentDefinitionHashCode(),
            DefinitionalObject.getDefinitionHashCode(m_elements),
            DefinitionalObject.getDefinitionHashCode(m_orbitEpoch),
            DefinitionalObject.getDefinitionHashCode(m_referenceFrame),
            getDefinitionHashCode(m_gravitationalParameter)});
    }

    /**
     * Enumerates the list of other objects that are used by this object.
     *
     * @param enumerator The enumerator to which to add other objects.
     */
    @Override
    public void enumerateDependencies(final DependencyEnumerator enumerator)
    {
        super.enumerateDependencies(enumerator);
        // Only the frame is enumerated. Elements, epoch and μ are values.
        enumerator.enumerate(m_referenceFrame);
    }

    @Override
    public MotionEvaluator1<Cartesian> getEvaluator(final EvaluatorGroup evaluatorGroup)
    {
        if (evaluatorGroup == null)
        {
            throw new ArgumentNullException("group");
        }

        return evaluatorGroup.createEvaluator(new EvaluatorGroup.Callback0<MotionEvaluator1<Cartesian>>(this, "createEvaluator", new Class[] { EvaluatorGroup.class })
        {
            @Override
            public MotionEvaluator1<Cartesian> invoke(final EvaluatorGroup evaluatorGroup)
            {
                return TwoBodyPropagator.this.createEvaluator(evaluatorGroup);
            }
        });
    }

    @Nonnull
    private MotionEvaluator1<Cartesian> createEvaluator(
            @Nonnull
            final EvaluatorGroup evaluatorGroup)
    {
        // Current property values are captured here. Setting them later does not change evaluators
        // already created.
        return new OnePointEvaluator(evaluatorGroup, getInitialConditions(), getOrbitEpoch(), getGravitationalParameter(), getReferenceFrame());
    }

    @Override
    protected ReferenceFrame getMotionReferenceFrame()
    {
        return getReferenceFrame();
    }

    @Nonnull
    public final JulianDate getOrbitEpoch()
    {
        return m_orbitEpoch;
    }
    public final void setOrbitEpoch(
        @Nonnull
        final JulianDate value)
    {
        throwIfFrozen();
        m_orbitEpoch = value;
    }

    public final ReferenceFrame getReferenceFrame()
    {
        return m_referenceFrame;
    }
    public final void setReferenceFrame(final ReferenceFrame value)
    {
        throwIfFrozen();
        m_referenceFrame = value;
    }

    @Nonnull
    public final Motion1<Cartesian> getInitialConditions()
    {
        return m_elements;
    }
    public final void setInitialConditions(
        @Nonnull
        final Motion1<Cartesian> value)
    {
        throwIfFrozen();
        m_elements = value;
    }

    /**
     * There is no setter, so μ is fixed at construction.
     */
    public final double getGravitationalParameter()
    {
        return m_gravitationalParameter;
    }

    @Nonnull
    private Motion1<Cartesian> m_elements = new Motion1<Cartesian>();

    @Nonnull
    private JulianDate m_orbitEpoch = new JulianDate();
    private ReferenceFrame m_referenceFrame;
    private double m_gravitationalParameter;

    /**
     * Evaluates position and its derivatives at a date. All orbit constants are derived once in
     * the constructor. Evaluation only reads fields and uses locals, which is why it reports
     * itself thread-safe.
     */
    private static final class OnePointEvaluator
        extends MotionEvaluator1<Cartesian>
    {
        // Creator
        public OnePointEvaluator(
                @Nonnull
                final EvaluatorGroup evaluatorGroup,
                @Nonnull
                final Motion1<Cartesian> elements,
                @Nonnull
                final JulianDate orbitEpoch,
                final double gravitationalParameter,
                final ReferenceFrame frame)
        {
            super(evaluatorGroup);

            m_elements = elements;
            m_orbitEpoch = orbitEpoch;
            m_gravitationalParameter = gravitationalParameter;
            m_frame = frame;

            // √μ and r0 appear as divisors throughout, so this needs μ > 0 and a nonzero epoch
            // position.
            m_sqrtmu = Math.sqrt(m_gravitationalParameter);
            m_rzero = m_elements.getValue().getMagnitude();
            // Dzero = r0·v0/√μ. Its sign is the sign of radial motion at epoch.
            m_Dzero = m_elements.getValue().dot(m_elements.getFirstDerivative()) / m_sqrtmu;

            final double Vzerosq = m_elements.getFirstDerivative().getMagnitudeSquared();
            // alpha = 2/r0 − v²/μ is the reciprocal of the semimajor axis: positive when bound,
            // zero when parabolic, negative when hyperbolic.
            final double alpha = 2.0 / m_rzero - Vzerosq / m_gravitationalParameter;

            final Cartesian hvec = Cartesian.divide(m_elements.getValue().cross(m_elements.getFirstDerivative()), m_sqrtmu);
            // hsq = |r0 × v0|²/μ, the semi-latus rectum p.
            final double hsq = hvec.getMagnitudeSquared();
            final double esq = 1.0 - hsq * alpha;
            // esq = 1 − p/a. Rounding can make it slightly negative for a circular orbit, and the
            // clamp gives e = 0 rather than NaN. Example: μ = 1, r0 = (1,0,0), v0 = (0,1,0) give
            // alpha = 1, hsq = 1, e = 0. The tests below go in order: rectilinear first (e within
            // 1e-8 of 1 and hsq below 0.1), then nonrectilinear parabolic, then by the sign of
            // alpha. Every branch sets m_orbitType.
            m_eccentricity = esq > 0.0 ? Math.sqrt(esq) : 0.0;

            // Rectilinear orbit
            if ((Math.abs(m_eccentricity - 1.0) < 1.0e-8) && (Math.abs(hsq) < 0.1))
            {
                // Identify orbit type and set corresponding members
                // Parabolic
                if (Math.abs(alpha) < 1.0e-8)
                {
                    m_orbitType = OrbitType.RECTILINEAR_PARABOLIC;
                    // For straight-line parabolic motion, Dzero is replaced by the anomaly B at
                    // epoch, √(2r0), and Mzero = B³/6. For example, r0 = 2 gives B = 2 and Mzero =
                    // 4/3.
                    m_Dzero = Math.sqrt(2.0 * m_rzero);
                    m_Mzero = m_Dzero * m_Dzero * m_Dzero / 6.0;
                    m_meanMotion = m_sqrtmu;
                }
                // Elliptical
                else if (alpha > 1.0e-8)
                {
                    m_orbitType = OrbitType.RECTILINEAR_ELLIPTICAL;
                    m_semimajor = 1.0 / alpha;
                    m_sqrta = Math.sqrt(m_semimajor);
                    // With e = 1, x and y are cosE0 and sinE0, so Mzero = E0 − sinE0. Example: μ =
                    // 1, r0 = 1 and radial v0 = 0.5 give alpha = 1.75, x = −0.75, y ≈ 0.661, E0 ≈
                    // 2.419, Mzero ≈ 1.758.
                    final double x = 1.0 - m_rzero*alpha;
                    final double y = m_Dzero*Math.sqrt(alpha);
                    m_Mzero = Math.atan2(y, x) - y;
                    m_meanMotion = Math.sqrt(m_gravitationalParameter / (m_semimajor*m_semimajor*m_semimajor));
                    // Unit vector of the fixed line of motion. Position, velocity and acceleration
                    // all lie along it.
                    m_Uzerovec = Cartesian.multiply(m_elements.getValue(), 1.0 / m_rzero);
                }
                // Hyperbolic
                else
                {
                    m_orbitType = OrbitType.RECTILINEAR_HYPERBOLIC;
                    m_semimajor = 1.0 / alpha;
                    m_sqrta = Math.sqrt(-m_semimajor);
                    // y = sinhF0 at epoch, and y − ln(y + √(y² + 1)) equals sinhF0 − F0. Example:
                    // μ = 1, r0 = 1 and radial v0 = 2 give a = −0.5, y ≈ 2.828, Mzero ≈ 1.066.
                    final double y = m_Dzero / m_sqrta;
                    m_Mzero = y - Math.log(y + Math.sqrt(y*y + 1.0));
                    m_meanMotion = Math.sqrt(-m_gravitationalParameter / (m_semimajor*m_semimajor*m_semimajor));
                    m_Uzerovec = Cartesian.multiply(m_elements.getValue(), 1.0 / m_rzero);
                }
            }
            else if ((Math.abs(m_eccentricity - 1.0) < 1.0e-8) && (Math.abs(alpha) < 1.0e-8))
            {
                // Parabolic orbit (nonrectilinear)
                m_orbitType = OrbitType.PARABOLIC;
                // This case solves directly in √μ·Δt, so Mzero is not used.
                m_meanMotion = m_sqrtmu;
            }
            else if (alpha > 0.0)
            {
                // Elliptic orbit
                m_orbitType = OrbitType.ELLIPTICAL;
                m_semimajor = 1.0 / alpha;
                // C = e·cosE0 and S = e·sinE0 at epoch. The eccentricity is recomputed from them,
                // replacing the value from esq, and the Newton clamp uses it.
                m_C = (1.0 - alpha*m_rzero);
                m_S = Math.sqrt(alpha)*m_Dzero;
                m_meanMotion = Math.sqrt(m_gravitationalParameter / (m_semimajor*m_semimajor*m_semimajor));
                m_eccentricity = Math.sqrt(m_C*m_C + m_S*m_S);
            }
            else
            {
                // Hyperbolic orbit
                m_orbitType = OrbitType.HYPERBOLIC;
                m_semimajor = 1.0 / alpha;
                // Here C = e·coshF0 and S = e·sinhF0. C exceeds 1 whenever alpha is negative.
                m_C = (1.0 - alpha*m_rzero);
                m_S = Math.sqrt(-alpha)*m_Dzero;
                // −a³ is positive because a is negative.
                m_meanMotion = Math.sqrt(m_gravitationalParameter / (-m_semimajor*m_semimajor*m_semimajor));
            }
        }

        /// <summary>Initializes an new instance of the <see cref="OnePointEvaluator"/> class</summary>
        private OnePointEvaluator(
                @Nonnull
                final OnePointEvaluator copy,
                @Nonnull
                final CopyContext context)
        {
            super(copy, context);

            m_elements = copy.m_elements;
            m_orbitEpoch = copy.m_orbitEpoch;
            // The frame is remapped through the context like the outer copy. The derived constants
            // are copied rather than recomputed.
            m_frame = (ReferenceFrame)(context.updateReference(copy.m_frame));
            m_gravitationalParameter = copy.m_gravitationalParameter;

            m_C = copy.m_C;
            m_Dzero = copy.m_Dzero;
            m_eccentricity = copy.m_eccentricity;
            m_meanMotion = copy.m_meanMotion;
            m_Mzero = copy.m_Mzero;
            m_rzero = copy.m_rzero;
            m_S = copy.m_S;
            m_semimajor = copy.m_semimajor;
            m_sqrta = copy.m_sqrta;
            m_sqrtmu = copy.m_sqrtmu;
            m_Uzerovec = copy.m_Uzerovec;
            m_orbitType = copy.m_orbitType;
        }

        /**
         * Updates the evaluator references held by this object; this evaluator holds none.
         */
        @Override
        public void updateEvaluatorReferences(final CopyContext context)
        {
        }

        /**
         * Creates a new object that is a copy of the current instance.
         *
         * @param context Mapping object used for performing the copy operation
         * @return A new object that is a copy of this instance.
         */
        @Override
        public Object clone(final CopyContext context)
        {
            return new OnePointEvaluator(this, context);
        }

        @Override
        protected void dispose(final boolean disposing)
        {
        }

        // Funcs
        @Override
        public TimeIntervalCollection getAvailabilityIntervals(final TimeIntervalCollection timeIntervals)
        {
            // Two-body motion is defined at every date, so the requested intervals are returned
            // unchanged.
            return timeIntervals;
        }

        @Override
        public boolean isAvailable(
                @Nonnull
                final JulianDate date)
        {
            return true;
        }

        @Override
        public boolean getIsTimeVarying()
        {
            return true;
        }

        @Override
        public boolean getIsThreadSafe()
        {
            return true;
        }

        @Override
        @Nonnull
        public Cartesian evaluate(@Nonnull final JulianDate date)
        {
            // Branch on type of orbit
            switch (m_orbitType)
            {
                case ELLIPTICAL:
                    return evaluateElliptical(date);
                case HYPERBOLIC:
                    return evaluateHyperbolic(date);
                case PARABOLIC:
                    return evaluateParabolic(date);
                case RECTILINEAR_ELLIPTICAL:
                    return evaluateRectilinearElliptical(date);
                case RECTILINEAR_HYPERBOLIC:
                    return evaluateRectilinearHyperbolic(date);
                case RECTILINEAR_PARABOLIC:
                    return evaluateRectilinearParabolic(date);

                // This should never occur.
                default:
                    // Every OrbitType has a case above, so this is reached only if a constant is
                    // added without one.
                    throw new UnsupportedCaseException();
            }
        }

        @Override
        @Nonnull
        public Motion1<Cartesian> evaluate(
                @Nonnull
                final JulianDate date,
                final int resolution)
        {
            // Branch on type of orbit
            switch (m_orbitType)
            {
                case ELLIPTICAL:
                    return evaluateElliptical(date, resolution);
                case HYPERBOLIC:
                    return evaluateHyperbolic(date, resolution);
                case PARABOLIC:
                    return evaluateParabolic(date, resolution);
                case RECTILINEAR_ELLIPTICAL:
                    return evaluateRectilinearElliptical(date, resolution);
                case RECTILINEAR_HYPERBOLIC:
                    return evaluateRectilinearHyperbolic(date, resolution);
                case RECTILINEAR_PARABOLIC:
                    return evaluateRectilinearParabolic(date, resolution);

                // This should never occur.
                default:
                    throw new UnsupportedCaseException();
            }

        }

        @Nonnull
        private Cartesian evaluateElliptical(@Nonnull final JulianDate date)
        {
            // Get difference in seconds since orbit epoch
            final double Dt = m_orbitEpoch.secondsDifference(date);

            // Calculate Mean anomaly, Maxit is equal to Mean Anomaly
            final double Mnew = m_meanMotion*Dt;

            // Reduce M modulo 2*PI
            final double M = 2.0*Math.PI;
            // Modulus for iterates inside the Newton loop only. It differs from M, which reduces
            // the mean anomaly, so changing either one changes a different range.
            final double Mwrap = 6.383185307179586;
            // Java's % keeps the sign of Mnew, so a negative Mnew gives a result in (−2π, 0].
            // Position repeats every 2π of mean anomaly, so the reduction only keeps the start
            // near the root. Example: Mnew = 7.0 gives 7.0 − 2π ≈ 0.717.
            final double MModTwoPi = Mnew % M;

            // Propagate the satellite's orbit with Newton's method
            double Maxit = 0.5 * MModTwoPi;
            double Cmaxit = Math.cos(Maxit);
            double Smaxit = Math.sin(Maxit);
            double Eold = Maxit;
            // Newton step for X, half the change in eccentric anomaly since epoch. It solves X +
            // S·sin²X − C·sinX·cosX = M/2, which is Kepler's equation in difference form with ΔE =
            // 2X. The derivative is 1 + 2S·sinX·cosX − C·(1 − 2sin²X), and the start is X = M/2.
            // For a circular orbit C = S = 0, so this first step lands on M/2 and the loop does
            // not run.
            double Enext = Eold - (Eold + m_S * Smaxit * Smaxit - m_C * Smaxit * Cmaxit - 0.5 * MModTwoPi) / (1.0 + 2.0 * m_S * Smaxit * Cmaxit - m_C * (1.0 - 2.0 * Smaxit * Smaxit));

            // Adjust new E if the value is outside the domain of the arc-sine function.
            if (Math.abs(2.0 * Enext - MModTwoPi) > 2.0 * m_eccentricity)
            {
                // By Kepler's equation ΔE − ΔM = e·sinE − e·sinE0, which never exceeds 2e in size.
                // A first step farther than e from M/2 is therefore pulled back to that bound on
                // its own side.
                if (2.0 * Enext > MModTwoPi)
                {
                    Enext = 0.5 * MModTwoPi + m_eccentricity;
                }
                else
                {
                    Enext = 0.5 * MModTwoPi - m_eccentricity;
                }
            }

            //  While E has not converged to within convergence tolerance (1.0e-08) compute Enext, the new value of E
            int counter = 0;
            while (Math.abs(Enext - Eold) > 1.0e-8)
            {
                // The counter is checked before each update, so up to 1001 updates can follow the
                // first step before the exception is thrown.
                if (counter > TwoBodyPropagator.MaximumIterations)
                {
                    throw new IllegalStateException(Localization.getTwoBodyTooManyIterations());
                }

                Eold = Enext % Mwrap;
                Cmaxit = Math.cos(Eold);
                Smaxit = Math.sin(Eold);
                Enext = Eold - (Eold + m_S * Smaxit * Smaxit - m_C * Smaxit * Cmaxit - 0.5 * MModTwoPi) / (1.0 + 2.0 * m_S * Smaxit * Cmaxit - m_C * (1.0 - 2.0 * Smaxit * Smaxit));

                counter++;
            }

            // Store the the true anomaly and eccentric anomaly
            final double Ecc = 2.0 * Enext;
            // ri = a(1 − cosΔE) and si = √a·sinΔE with ΔE = 2X. They feed the Lagrange
            // coefficients so that r = F·r0 + G·v0.
            final double ri = m_semimajor*(1.0 - Math.cos(Ecc));
            final double si = Math.sqrt(m_semimajor)*Math.sin(Ecc);

            // Calculate position and velocity arrays
            final double Fzero = 1.0 - ri/m_rzero;
            // G = (√a·r0·sinΔE + a(1 − cosΔE)·Dzero)/√μ, the g coefficient written without an
            // explicit time term.
            final double Gzero = (si*m_rzero + ri*m_Dzero)/m_sqrtmu;

            return Cartesian.add(Cartesian.multiply(m_elements.getValue(), Fzero), Cartesian.multiply(m_elements.getFirstDerivative(), Gzero));
        }

        @Nonnull
        private Motion1<Cartesian> evaluateElliptical(
                @Nonnull
                final JulianDate date,
                final int resolution)
        {
            // Get difference in seconds since orbit epoch
            final double Dt = m_orbitEpoch.secondsDifference(date);

            // Calculate Mean anomaly, Maxit is equal to Mean Anomaly
            final double Mnew = m_meanMotion*Dt;

            // Reduce M modulo 2*PI
            final double M = 2.0*Math.PI;
            final double Mwrap = 6.383185307179586;
            final double MModTwoPi = Mnew % M;

            // Propagate the satellite's orbit with Newton's method
            double Maxit = 0.5 * MModTwoPi;
            double Cmaxit = Math.cos(Maxit);
            double Smaxit = Math.sin(Maxit);
            double Eold = Maxit;
            double Enext = Eold - (Eold + m_S * Smaxit * Smaxit - m_C * Smaxit * Cmaxit - 0.5 * MModTwoPi) / (1.0 + 2.0 * m_S * Smaxit * Cmaxit - m_C * (1.0 - 2.0 * Smaxit * Smaxit));

            // Adjust new E if the value is outside the domain of the arc-sine function.
            if (Math.abs(2.0 * Enext - MModTwoPi) > 2.0 * m_eccentricity)
            {
                if (2.0 * Enext > MModTwoPi)
                {
                    Enext = 0.5 * MModTwoPi + m_eccentricity;
                }
                else
                {
                    Enext = 0.5 * MModTwoPi - m_eccentricity;
                }
            }

            //  While E has not converged to within convergence tolerance (1.0e-08) compute Enext, the new value of E
            int counter = 0;
            while (Math.abs(Enext - Eold) > 1.0e-8)
            {
                if (counter > TwoBodyPropagator.MaximumIterations)
                {
                    throw new IllegalStateException(Localization.getTwoBodyTooManyIterations());
                }

                Eold = Enext % Mwrap;
                Cmaxit = Math.cos(Eold);
                Smaxit = Math.sin(Eold);
                Enext = Eold - (Eold + m_S * Smaxit * Smaxit - m_C * Smaxit * Cmaxit - 0.5 * MModTwoPi) / (1.0 + 2.0 * m_S * Smaxit * Cmaxit - m_C * (1.0 - 2.0 * Smaxit * Smaxit));

                counter++;
            }

            // Store the the true anomaly and eccentric anomaly
            final double Ecc = 2.0 * Enext;
            final double ri = m_semimajor*(1.0 - Math.cos(Ecc));
            final double si = Math.sqrt(m_semimajor)*Math.sin(Ecc);

            // Calculate position and velocity arrays
            final double Fzero = 1.0 - ri/m_rzero;
            final double Gzero = (si*m_rzero + ri*m_Dzero)/m_sqrtmu;
            final Cartesian r = Cartesian.add(Cartesian.multiply(m_elements.getValue(), Fzero), Cartesian.multiply(m_elements.getFirstDerivative(), Gzero));

            Motion1<Cartesian> result;
            // Resolution 0 or less returns position only, 1 adds velocity, and 2 or more adds
            // acceleration. No higher derivative is ever produced.
            if (resolution >= 1)
            {
                // alphavr is the current radius a(1 − e·cosE), expanded with C = e·cosE0 and S =
                // e·sinE0. It divides dF and dG and sets the central acceleration −μ·r/|r|³.
                final double alphavr = m_rzero + m_C * ri + m_Dzero * si;
                final double dFzero = -m_sqrtmu * si / alphavr / m_rzero;
                // dFzero and dGzero are the time derivatives of F and G: −√μ·si/(r·r0) and 1 −
                // ri/r.
                final double dGzero = 1.0 - ri / alphavr;

                final Cartesian v = Cartesian.add(Cartesian.multiply(m_elements.getValue(), dFzero), Cartesian.multiply(m_elements.getFirstDerivative(), dGzero));

                if (resolution >= 2)
                {
                    final Cartesian a = Cartesian.multiply(r, -m_gravitationalParameter / alphavr / alphavr / alphavr);
                    result = new Motion1<Cartesian>(new Cartesian[] { r, v, a });
                }
                else
                {
                    result = new Motion1<Cartesian>(new Cartesian[] { r, v });
                }
            }
            else
            {
                result = new Motion1<Cartesian>(new Cartesian[] { r });
            }
            return result;
        }

        /**
         * Hyperbolic counterpart of the elliptic solver. It solves C·sinhX·coshX + S·sinh²X − X =
         * M/2 for X, half the change in hyperbolic anomaly. The mean anomaly is not reduced
         * because this motion does not repeat.
         */
        @Nonnull
        private Cartesian evaluateHyperbolic(@Nonnull final JulianDate date)
        {
            // Get difference in seconds since orbit epoch
            final double Dt = m_orbitEpoch.secondsDifference(date);

            // Compute the mean anomaly
            final double Mnew = m_meanMotion*Dt;

            // Begin Newton Method to estimate Eccentric anomaly F
            double Maxit = 0.5 * Mnew/(m_C - 1.0);
            double Cmaxit = Math.cosh(Maxit);
            double Smaxit = Math.sinh(Maxit);

            double Fold = Maxit;
            // The start X = M/(2(C − 1)) uses the slope C − 1 of the left side at X = 0. For a
            // hyperbola C = 1 + r0/|a|, which exceeds 1. Example: μ = 1, r0 = 1 and v0 = 2
            // perpendicular give a = −0.5, C = e = 3 and S = 0, so the start is M/4.
            double Fnew = Fold - (m_S * Smaxit * Smaxit + m_C * Smaxit * Cmaxit - Maxit - 0.5 * Mnew) / (2.0 * m_S * Smaxit * Cmaxit + m_C * (1.0 + 2.0 * Smaxit * Smaxit) - 1.0);

            // While not converged
            int counter = 0;
            while (Math.abs(Fnew - Fold) > 1.0e-8)
            {
                if (counter > TwoBodyPropagator.MaximumIterations)
                {
                    throw new IllegalStateException(Localization.getTwoBodyTooManyIterations());
                }

                Fold = Fnew;
                Maxit = Fnew;
                Cmaxit = Math.cosh(Maxit);
                Smaxit = Math.sinh(Maxit);
                Fnew = Fold - (m_S * Smaxit * Smaxit + m_C * Smaxit * Cmaxit - Maxit - 0.5 * Mnew) / (2.0 * m_S * Smaxit * Cmaxit + m_C * (1.0 + 2.0 * Smaxit * Smaxit) - 1.0);

                counter++;
            }

            // Calculate the true anomaly (Ecc)
            final double Ecc = 2.0 * Fnew;
            // ri = |a|(coshΔF − 1) and si = √|a|·sinhΔF. With a negative, −a and √(−a) keep both
            // real.
            final double ri = -m_semimajor * (Math.cosh(Ecc) - 1.0);
            final double si = Math.sqrt(-m_semimajor) * Math.sinh(Ecc);

            // Calculate position and velocity arrays
            final double Fzero = 1.0 - ri/m_rzero;
            final double Gzero = (si*m_rzero + ri*m_Dzero)/m_sqrtmu;

            return Cartesian.add(Cartesian.multiply(m_elements.getValue(), Fzero), Cartesian.multiply(m_elements.getFirstDerivative(), Gzero));
        }

        @Nonnull
        private Motion1<Cartesian> evaluateHyperbolic(
                @Nonnull
                final JulianDate date,
                final int resolution)
        {
            // Get difference in seconds since orbit epoch
            final double Dt = m_orbitEpoch.secondsDifference(date);

            // Compute the mean anomaly
            final double Mnew = m_meanMotion*Dt;

            // Begin Newton Method to estimate Eccentric anomaly F
            double Maxit = 0.5 * Mnew/(m_C - 1.0);
            double Cmaxit = Math.cosh(Maxit);
            double Smaxit = Math.sinh(Maxit);

            double Fold = Maxit;
            double Fnew = Fold - (m_S * Smaxit * Smaxit + m_C * Smaxit * Cmaxit - Maxit - 0.5 * Mnew) / (2.0 * m_S * Smaxit * Cmaxit + m_C * (1.0 + 2.0 * Smaxit * Smaxit) - 1.0);

            // While not converged
            int counter = 0;
            while (Math.abs(Fnew - Fold) > 1.0e-8)
            {
                if (counter > TwoBodyPropagator.MaximumIterations)
                {
                    throw new IllegalStateException(Localization.getTwoBodyTooManyIterations());
                }

                Fold = Fnew;
                Maxit = Fnew;
                Cmaxit = Math.cosh(Maxit);
                Smaxit = Math.sinh(Maxit);
                Fnew = Fold - (m_S * Smaxit * Smaxit + m_C * Smaxit * Cmaxit - Maxit - 0.5 * Mnew) / (2.0 * m_S * Smaxit * Cmaxit + m_C * (1.0 + 2.0 * Smaxit * Smaxit) - 1.0);

                counter++;
            }

            // Calculate the true anomaly (Ecc)
            final double Ecc = 2.0 * Fnew;
            final double ri = -m_semimajor * (Math.cosh(Ecc) - 1.0);
            final double si = Math.sqrt(-m_semimajor) * Math.sinh(Ecc);

            // Calculate position and velocity arrays
            final double Fzero = 1.0 - ri/m_rzero;
            final double Gzero = (si*m_rzero + ri*m_Dzero)/m_sqrtmu;
            final Cartesian r = Cartesian.add(Cartesian.multiply(m_elements.getValue(), Fzero), Cartesian.multiply(m_elements.getFirstDerivative(), Gzero));

            Motion1<Cartesian> result;
            if (resolution >= 1)
            {
                // As in the elliptic case, alphavr is the current radius, here |a|(e·coshF − 1).
                final double alphavr = m_rzero + m_C * ri + m_Dzero * si;
                final double dFzero = -m_sqrtmu * si / alphavr / m_rzero;
                final double dGzero = 1.0 - ri / alphavr;

                final Cartesian v = Cartesian.add(Cartesian.multiply(m_elements.getValue(), dFzero), Cartesian.multiply(m_elements.getFirstDerivative(), dGzero));

                if (resolution >= 2)
                {
                    final Cartesian a = Cartesian.multiply(r, -m_gravitationalParameter / alphavr / alphavr / alphavr);
                    result = new Motion1<Cartesian>(new Cartesian[] { r, v, a });
                }
                else
                {
                    result = new Motion1<Cartesian>(new Cartesian[] { r, v });
                }
            }
            else
            {
                result = new Motion1<Cartesian>(new Cartesian[] { r });
            }
            return result;
        }

        /**
         * Parabolic, nonrectilinear orbit. It solves X³/6 + Dzero·X²/2 + r0·X = √μ·Δt for the
         * universal anomaly X by Newton's method. The derivative X²/2 + Dzero·X + r0 is the
         * current radius.
         */
        @Nonnull
        private Cartesian evaluateParabolic(@Nonnull final JulianDate date)
        {
            // Get difference in seconds since orbit epoch
            final double Dt = m_orbitEpoch.secondsDifference(date);

            // Compute mean anomaly
            final double Mnew = m_meanMotion*Dt;

            // New estiamte for the eccentric anomaly (interation variable)
            double Maxit = -Mnew/m_rzero;
            double Eold = Maxit - (Maxit*Maxit*Maxit/6.0 + Maxit*Maxit*m_Dzero/2.0 + m_rzero*Maxit - Mnew) / (Maxit*Maxit/2.0 + Maxit*m_Dzero + m_rzero);
            double Enext;

            // Is difference between E iteration variables is larger than convergence tolerance?
            int counter = 0;
            // Maxit holds the previous iterate and Eold the newest. The loop stops when they agree
            // within 1e-8.
            while (Math.abs(Eold - Maxit) > 1.0e-8)
            {
                if (counter > TwoBodyPropagator.MaximumIterations)
                {
                    throw new IllegalStateException(Localization.getTwoBodyTooManyIterations());
                }

                // Continue Newton method
                Maxit = Eold;
                Enext = Eold - (Maxit*Maxit*Maxit/6.0 + Maxit*Maxit*m_Dzero/2.0 + m_rzero*Maxit - Mnew) / (Maxit*Maxit/2.0 + Maxit*m_Dzero + m_rzero);

                // Store for next iteration
                Eold = Enext;

                counter++;
            }

            final double Ecc = Eold;

            // Get ri and si at this point in the orbit
            final double ri = 0.5*Ecc*Ecc;
            // With alpha = 0, ri = X²/2 and si = X give F = 1 − X²/(2r0) and G = (r0·X +
            // Dzero·X²/2)/√μ.
            final double si = Ecc;

            // Calculate ratios of the Lagrange variables
            final double Fzero = 1.0 - ri/m_rzero;
            final double Gzero = (si*m_rzero + ri*m_Dzero)/m_sqrtmu;

            // Calculate position and velocity arrays
            return Cartesian.add(Cartesian.multiply(m_elements.getValue(), Fzero), Cartesian.multiply(m_elements.getFirstDerivative(), Gzero));
        }

        @Nonnull
        private Motion1<Cartesian> evaluateParabolic(
                @Nonnull
                final JulianDate date,
                final int resolution)
        {
            // Get difference in seconds since orbit epoch
            final double Dt = m_orbitEpoch.secondsDifference(date);

            // Compute mean anomaly
            final double Mnew = m_meanMotion*Dt;

            // New estiamte for the eccentric anomaly (interation variable)
            double Maxit = -Mnew/m_rzero;
            double Eold = Maxit - (Maxit*Maxit*Maxit/6.0 + Maxit*Maxit*m_Dzero/2.0 + m_rzero*Maxit - Mnew) / (Maxit*Maxit/2.0 + Maxit*m_Dzero + m_rzero);
            double Enext;

            // Is difference between E iteration variables is larger than convergence tolerance?
            int counter = 0;
            while (Math.abs(Eold - Maxit) > 1.0e-8)
            {
                if (counter > TwoBodyPropagator.MaximumIterations)
                {
                    throw new IllegalStateException(Localization.getTwoBodyTooManyIterations());
                }

                // Continue Newton method
                Maxit = Eold;
                Enext = Eold - (Maxit*Maxit*Maxit/6.0 + Maxit*Maxit*m_Dzero/2.0 + m_rzero*Maxit - Mnew) / (Maxit*Maxit/2.0 + Maxit*m_Dzero + m_rzero);

                // Store for next iteration
                Eold = Enext;

                counter++;
            }

            final double Ecc = Eold;

            // Get ri and si at this point in the orbit
            final double ri = 0.5*Ecc*Ecc;
            final double si = Ecc;

            // Calculate ratios of the Lagrange variables
            final double Fzero = 1.0 - ri/m_rzero;
            final double Gzero = (si*m_rzero + ri*m_Dzero)/m_sqrtmu;

            // Calculate position and velocity arrays
            final Cartesian r = Cartesian.add(Cartesian.multiply(m_elements.getValue(), Fzero), Cartesian.multiply(m_elements.getFirstDerivative(), Gzero));

            Motion1<Cartesian> result;
            if (resolution >= 1)
            {
                // m_C is not set for this orbit type, so the radius expansion uses ri with
                // coefficient 1, which is 1 − alpha·r0 at alpha = 0.
                final double alphavr = m_rzero + ri + m_Dzero * si;
                final double dFzero = -m_sqrtmu * si / alphavr / m_rzero;
                final double dGzero = 1.0 - ri / alphavr;

                final Cartesian v = Cartesian.add(Cartesian.multiply(m_elements.getValue(), dFzero), Cartesian.multiply(m_elements.getFirstDerivative(), dGzero));

                if (resolution >= 2)
                {
                    final Cartesian a = Cartesian.multiply(r, -m_gravitationalParameter / alphavr / alphavr / alphavr);
                    result = new Motion1<Cartesian>(new Cartesian[] { r, v, a });
                }
                else
                {
                    result = new Motion1<Cartesian>(new Cartesian[] { r, v });
                }
            }
            else
            {
                result = new Motion1<Cartesian>(new Cartesian[] { r });
            }
            return result;
        }

        /**
         * Straight-line bound motion with e = 1. It solves E − sinE = M for E, counting M from
         * Mzero at epoch, and places the body at a(1 − cosE) along the fixed unit vector Uzerovec.
         */
        @Nonnull
        private Cartesian evaluateRectilinearElliptical(@Nonnull final JulianDate date)
        {
            final double Dt = m_orbitEpoch.secondsDifference(date);

            final double Mnew = m_Mzero + m_meanMotion*Dt;
            final double M = 2.0*Math.PI;
            final double Mwrap = 6.383185307179586;
            final double MModTwoPi = Mnew % M;

            // Propagate the satellite's orbit with Newton's method
            double Eold = MModTwoPi;
            double Enext;

            // Check Newton metric
            if (Math.abs(1.0 - Math.cos(Eold)) < 1.0e-8)
            {
                // The derivative 1 − cosE vanishes at E = 0, where the radius is zero. Newton
                // would divide by almost zero there, so E is taken as it is.
                Enext = Eold;
            }
            else
            {
                Enext = Eold - (Eold - Math.sin(Eold) - MModTwoPi)/(1.0 - Math.cos(Eold));

                // While E has not converged to within convergence tolerance (1.0e-08) compute Enext, the new value of E
                int counter = 0;
                while (Math.abs(Enext - Eold) > 1.0e-8)
                {
                    if (counter > TwoBodyPropagator.MaximumIterations)
                    {
                        throw new IllegalStateException(Localization.getTwoBodyTooManyIterations());
                    }

                    Eold = Enext;
                    Enext = Eold - (Eold - Math.sin(Eold) - MModTwoPi)/(1.0 - Math.cos(Eold));
                    Enext = Enext % Mwrap;

                    // Stops before the next step would divide by 1 − cosE near zero.
                    if (Math.abs(1.0 - Math.cos(Enext)) < 1.0e-8)
                    {
                        break;
                    }

                    counter++;
                }
            }

            final double Ecc = Enext;
            final double ri = m_semimajor*(1.0 - Math.cos(Ecc));

            return Cartesian.multiply(m_Uzerovec, ri);
        }

        @Nonnull
        private Motion1<Cartesian> evaluateRectilinearElliptical(
                @Nonnull
                final JulianDate date,
                final int resolution)
        {
            final double Dt = m_orbitEpoch.secondsDifference(date);

            final double Mnew = m_Mzero + m_meanMotion*Dt;
            final double M = 2.0*Math.PI;
            final double Mwrap = 6.383185307179586;
            final double MModTwoPi = Mnew % M;

            // Propagate the satellite's orbit with Newton's method
            double Eold = MModTwoPi;
            double Enext;

            // Check Newton metric
            if (Math.abs(1.0 - Math.cos(Eold)) < 1.0e-8)
            {
                Enext = Eold;
            }
            else
            {
                Enext = Eold - (Eold - Math.sin(Eold) - MModTwoPi)/(1.0 - Math.cos(Eold));

                // While E has not converged to within convergence tolerance (1.0e-08) compute Enext, the new value of E
                int counter = 0;
                while (Math.abs(Enext - Eold) > 1.0e-8)
                {
                    if (counter > TwoBodyPropagator.MaximumIterations)
                    {
                        throw new IllegalStateException(Localization.getTwoBodyTooManyIterations());
                    }

                    Eold = Enext;
                    Enext = Eold - (Eold - Math.sin(Eold) - MModTwoPi)/(1.0 - Math.cos(Eold));
                    Enext = Enext % Mwrap;

                    if (Math.abs(1.0 - Math.cos(Enext)) < 1.0e-8)
                    {
                        break;
                    }

                    counter++;
                }
            }

            final double Ecc = Enext;
            final double ri = m_semimajor*(1.0 - Math.cos(Ecc));
            final Cartesian r = Cartesian.multiply(m_Uzerovec, ri);

            Motion1<Cartesian> result;
            if (resolution >= 1)
            {
                final double si = m_sqrta * Math.sin(Ecc);
                // Radial speed √(μa)·sinE / r. It grows without bound as r goes to zero.
                final double dri = m_sqrtmu * si / ri;
                final Cartesian v = Cartesian.multiply(m_Uzerovec, dri);

                if (resolution >= 2)
                {
                    // −μ/r², directed along Uzerovec.
                    final double ddri = -m_gravitationalParameter / ri / ri;
                    final Cartesian a = Cartesian.multiply(m_Uzerovec, ddri);
                    result = new Motion1<Cartesian>(new Cartesian[] { r, v, a });
                }
                else
                {
                    result = new Motion1<Cartesian>(new Cartesian[] { r, v });
                }
            }
            else
            {
                result = new Motion1<Cartesian>(new Cartesian[] { r });
            }
            return result;
        }

        /**
         * Straight-line unbound motion. It solves sinhF − F = M for F and places the body at
         * |a|(coshF − 1) along Uzerovec.
         */
        @Nonnull
        private Cartesian evaluateRectilinearHyperbolic(@Nonnull final JulianDate date)
        {
            final double Dt = m_orbitEpoch.secondsDifference(date);

            // Initial value for M depends on absolute value
            final double Msinh = m_Mzero + m_meanMotion*Dt;
            double Eold;
            double Enext;

            // The derivative coshF − 1 vanishes at F = 0, so a mean anomaly within 1e-8 of zero is
            // taken directly as F.
            if (Math.abs(Msinh) < 1.0e-8)
            {
                Enext = Msinh;
            }
            else
            {
                Eold = Msinh;
                Enext = Eold - (Math.sinh(Eold) - Eold - Msinh)/(Math.cosh(Eold) - 1.0);

                // While E has not converged to within convergence tolerance (1.0e-08) compute Enext, the new value of E
                int counter = 0;
                while (Math.abs(Enext - Eold) > 1.0e-8)
                {
                    if (counter > TwoBodyPropagator.MaximumIterations)
                    {
                        throw new IllegalStateException(Localization.getTwoBodyTooManyIterations());
                    }

                    Eold = Enext;
                    Enext = Eold - (Math.sinh(Eold) - Eold - Msinh)/(Math.cosh(Eold) - 1.0);

                    counter++;
                }
            }

            // Store the the true anomaly and eccentric anomaly
            final double Fcurly = Enext;
            final double ri = -m_semimajor * (Math.cosh(Fcurly) - 1.0);

            return Cartesian.multiply(m_Uzerovec, ri);
        }

        @Nonnull
        private Motion1<Cartesian> evaluateRectilinearHyperbolic(
                @Nonnull
                final JulianDate date,
                final int resolution)
        {
            final double Dt = m_orbitEpoch.secondsDifference(date);

            // Initial value for M depends on absolute value
            final double Msinh = m_Mzero + m_meanMotion*Dt;
            double Eold = Msinh;
            double Enext;

            if (Math.abs(Msinh) < 1.0e-8)
            {
                Enext = Msinh;
            }
            else
            {
                Eold = Msinh;
                Enext = Eold - (Math.sinh(Eold) - Eold - Msinh)/(Math.cosh(Eold) - 1.0);

                // While E has not converged to within convergence tolerance (1.0e-08) compute Enext, the new value of E
                int counter = 0;
                while (Math.abs(Enext - Eold) > 1.0e-8)
                {
                    if (counter > TwoBodyPropagator.MaximumIterations)
                    {
                        throw new IllegalStateException(Localization.getTwoBodyTooManyIterations());
                    }

                    Eold = Enext;
                    Enext = Eold - (Math.sinh(Eold) - Eold - Msinh)/(Math.cosh(Eold) - 1.0);

                    counter++;
                }
            }

            // Store the the true anomaly and eccentric anomaly
            final double Fcurly = Enext;
            final double ri = -m_semimajor * (Math.cosh(Fcurly) - 1.0);
            final Cartesian r = Cartesian.multiply(m_Uzerovec, ri);

            Motion1<Cartesian> result;
            if (resolution >= 1)
            {
                final double si = m_sqrta * Math.sinh(Fcurly);
                // Radial speed √(μ|a|)·sinhF / r.
                final double dri = m_sqrtmu * si / ri;
                final Cartesian v = Cartesian.multiply(m_Uzerovec, dri);

                if (resolution >= 2)
                {
                    // −μ/r³ times the position vector, the same as −μ/r² along Uzerovec.
                    final double ddri = -m_gravitationalParameter / ri / ri / ri;
                    final Cartesian a = Cartesian.multiply(r, ddri);
                    result = new Motion1<Cartesian>(new Cartesian[] { r, v, a });
                }
                else
                {
                    result = new Motion1<Cartesian>(new Cartesian[] { r, v });
                }
            }
            else
            {
                result = new Motion1<Cartesian>(new Cartesian[] { r });
            }
            return result;
        }

        /**
         * Closed form with no iteration. At zero energy the radius is B²/2 and B³/6 = Mzero +
         * √μ·Δt, so B is a cube root. Example: μ = 1, r0 = 2 and Mzero = 4/3 at Δt = 19/6 give M =
         * 4.5, B = 3, radius 4.5, and position 2.25·r0.
         */
        @Nonnull
        private Cartesian evaluateRectilinearParabolic(@Nonnull final JulianDate date)
        {
            final double Dt = m_orbitEpoch.secondsDifference(date);

            final double Mnew = m_Mzero + m_meanMotion*Dt;

            // B is the signed cube root of 6*M
            double Bnew;
            // Math.pow returns NaN for a negative base with a fractional exponent, so the sign is
            // taken out and put back.
            if (Mnew < 0.0)
            {
                Bnew = -Math.pow(-6.0*Mnew, 1.0 / 3.0);
            }
            else
            {
                Bnew = Math.pow(6.0*Mnew, 1.0 / 3.0);
            }

            // Get ratios
            final double ztilde = 0.5*Bnew*Bnew;
            // ri here is a ratio of radii, so the epoch position vector is scaled rather than a
            // unit vector.
            final double ri = ztilde / m_rzero;

            return Cartesian.multiply(m_elements.getValue(), ri);
        }

        @Nonnull
        private Motion1<Cartesian> evaluateRectilinearParabolic(
                @Nonnull
                final JulianDate date,
                final int resolution)
        {
            final double Dt = m_orbitEpoch.secondsDifference(date);

            final double Mnew = m_Mzero + m_meanMotion*Dt;

            // B is the signed cube root of 6*M
            double Bnew;
            if (Mnew < 0.0)
            {
                Bnew = -Math.pow(-6.0*Mnew, 1.0 / 3.0);
            }
            else
            {
                Bnew = Math.pow(6.0*Mnew, 1.0 / 3.0);
            }

            // Get ratios
            final double ztilde = 0.5*Bnew*Bnew;
            final double ri = ztilde / m_rzero;
            final Cartesian r = Cartesian.multiply(m_elements.getValue(), ri);

            Motion1<Cartesian> result;
            if (resolution >= 1)
            {
                // si = √μ·B/z = 2√μ/B, the radial speed. dri turns it into the rate of the ratio.
                final double si = m_sqrtmu*Bnew / ztilde;
                final double dri = si / m_rzero;
                final Cartesian v = Cartesian.multiply(m_elements.getValue(), dri);

                if (resolution >= 2)
                {
                    // −μ/z³ times the position vector, with z the current radius.
                    final double ddri = -m_gravitationalParameter / ztilde / ztilde / ztilde;
                    final Cartesian a = Cartesian.multiply(r, ddri);
                    result = new Motion1<Cartesian>(new Cartesian[] { r, v, a });
                }
                else
                {
                    result = new Motion1<Cartesian>(new Cartesian[] { r, v });
                }
            }
            else
            {
                result = new Motion1<Cartesian>(new Cartesian[] { r });
            }
            return result;
        }

        ////////////////////////////////////////////////////////////////////////////////////////////////////
        // Implementation
        ////////////////////////////////////////////////////////////////////////////////////////////////////

        // Creator
        @Nonnull
        private Motion1<Cartesian> m_elements = new Motion1<Cartesian>();

        @Nonnull
        private JulianDate m_orbitEpoch = new JulianDate();
        private double m_gravitationalParameter;

        private ReferenceFrame m_frame;

        // Resolved values
        private double m_meanMotion;
        private double m_eccentricity;
        private double m_C;
        private double m_S;
        private double m_semimajor;
        private double m_rzero;
        private double m_Dzero;
        private double m_sqrtmu;
        private double m_Mzero;
        private double m_sqrta;
        @Nonnull
        private Cartesian m_Uzerovec = new Cartesian();

        @Nonnull
        private OrbitType m_orbitType = OrbitType.getDefault();

        /**
         * The integer values must match those in getFromValue.
         */
        private static enum OrbitType implements Enumeration
        {
            RECTILINEAR_PARABOLIC(0),
            RECTILINEAR_ELLIPTICAL(1),
            RECTILINEAR_HYPERBOLIC(2),
            PARABOLIC(3),
            ELLIPTICAL(4),
            HYPERBOLIC(5);

            /**
             * Gets the value of the enumeration option.
             *
             * @return The value of the enumeration option.
             */
            @Override
            public int getValue()
            {
                return value;
            }

            /**
             * Creates an instance of this enumeration from an integer value.
             *
             * @param value Integer value of the enumeration
             */
            OrbitType(final int value)
            {
                this.value = value;
            }

            /**
             * The value of the enumeration.
             */
            private final int value;

            @Nonnull
            public static OrbitType getFromValue(final int value)
            {
                switch (value)
                {
                    case 0x0:
                        return RECTILINEAR_PARABOLIC;
                    case 0x1:
                        return RECTILINEAR_ELLIPTICAL;
                    case 0x2:
                        return RECTILINEAR_HYPERBOLIC;
                    case 0x3:
                        return PARABOLIC;
                    case 0x4:
                        return ELLIPTICAL;
                    case 0x5:
                        return HYPERBOLIC;
                    default:
                        throw new IllegalArgumentException("Undefined enum value.");
                }
            }

            /**
             * Gets the value of the default enumeration option.
             *
             * @return The value of the default enumeration option.
             */
            @Nonnull
            public static OrbitType getDefault()
            {
                // This is only the field's starting value. The evaluator constructor always
                // overwrites it.
                return RECTILINEAR_PARABOLIC;
            }
        }
    }
}
