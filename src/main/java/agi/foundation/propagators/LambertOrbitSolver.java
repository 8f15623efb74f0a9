/*
 * Solves Lambert's problem for two position vectors. Minimum-energy and minimum-eccentricity
 * transfers come straight from conic geometry in physical units, while fixed-duration transfers
 * are found by iteration. The fixed-duration path scales inputs to canonical units built at
 * construction, brackets the required time between reference times to get a starting k, and
 * refines k with safeguarded Newton steps. When the geometry makes τ tiny, it hands off to a
 * successive-substitution solver built on continued fractions. Each path returns velocities at
 * both ends, paired with the positions in a LambertResult. Nonconvergence throws unless a handler
 * is registered on the shared failure event; with a handler, the handler is notified and the
 * unconverged answer is still returned.
 */
package agi.foundation.propagators;

import agi.foundation.ComponentLibrary;
import agi.foundation.Localization;
import agi.foundation.Motion1;
import agi.foundation.PropertyInvalidException;
import agi.foundation.Trig;
import agi.foundation.compatibility.ArgumentException;
import agi.foundation.compatibility.Enumeration;
import agi.foundation.compatibility.EventArgs;
import agi.foundation.compatibility.EventHandler;
import agi.foundation.compatibility.MathHelper;
import agi.foundation.compatibility.Tuple2;
import agi.foundation.compatibility.annotations.Internal;
import agi.foundation.coordinates.Cartesian;
import agi.foundation.coordinates.Complex;
import agi.foundation.coordinates.OrbitDirectionType;
import agi.foundation.coordinates.UnitCartesian;
import agi.foundation.time.Duration;

import java.util.concurrent.atomic.AtomicReference;

import javax.annotation.Nonnull;

/**
 * Provides an implementation for determining Lambert Orbits, that is, the conic orbit connecting two
 * straight-line position vectors over a fixed duration. Lambert's theorem states that the time of flight
 * for the conic orbit connecting two position vectors depends solely on the semimajor axis
 * (because inclination and eccentricity do not depend on time).
 */
public class LambertOrbitSolver {
    /**
     * Initializes a new instance of the {@link LambertOrbitSolver} class with default values.
     */
    public LambertOrbitSolver() {
        // Chains to the full constructor with the default gravitational parameter and radius, a
        // convergence tolerance of 1e-13, at most 30 iterations and a continued-fraction depth of
        // 20. The canonical units are then derived from the two physical values.
        this(3.986004418E14, 6378137.0, 1.0E-13, 30, 20);
    }

    /**
     * Initializes a new instance of the {@link LambertOrbitSolver} class with the specified gravitational
     * parameter and default values for the other parameters.
     *
     * @param gravitationalParameter The gravitational parameter.
     */
    public LambertOrbitSolver(double gravitationalParameter) {
        // Only the gravitational parameter comes from the caller; the radius, tolerance, iteration
        // cap and continued-fraction depth keep the defaults of the parameterless constructor. The
        // radius still matters, because it fixes the canonical length and time units.
        this(gravitationalParameter, 6378137.0, 1.0E-13, 30, 20);
    }

    /**
     * Initializes a new instance of the {@link LambertOrbitSolver} class with the specified parameters.
     *
     * @param gravitationalParameter  The gravitational parameter.
     * @param centralBodyRadius       The radius of the central body.
     * @param fixedDurationTolerance The precision for determining the convergence of a numerical solution.
     * @param fixedDurationIterations The maximum number of iterations when attempting to find a numerical solution.
     * @param fractionMaxTermDepth   The maximum number of terms used to compute the infinite series when evaluating the Lambert solution.
     */
    public LambertOrbitSolver(double gravitationalParameter, double centralBodyRadius, double fixedDurationTolerance, int fixedDurationIterations, int fractionMaxTermDepth) {
        ComponentLibrary.getModels().validateLicense();

        // The physical values go in through the setters, and computeCanonicalUnits reads them back
        // through the getters, so that call has to come after both setters.
        this.setGravitationalParameter(gravitationalParameter);
        this.setCentralBodyRadius(centralBodyRadius);
        // The tolerance bounds only the successive-substitution loops in solve. The Newton loop in
        // calculateLambertK tests against its own fixed time threshold instead, although both
        // loops share the iteration cap.
        this.m_fixedDurationTolerance = fixedDurationTolerance;
        this.m_fixedDurationIterations = fixedDurationIterations;
        // Sizes the term arrays allocated in calculateXi and calculateK; calculateK writes
        // terms[1] unconditionally, so the depth must be at least 2.
        this.m_fractionMaxTermDepth = fractionMaxTermDepth;
        // Canonical units are derived once, here, from the constructor's values. Later setter
        // calls change what the closed-form paths, solve and lambertHodograph read, but they leave
        // these scales unchanged, and the fixed-duration k path depends on these scales.
        this.computeCanonicalUnits();
    }

    /**
     * Builds the unit system for the k solver: length in central-body radii, gravitational
     * parameter 1, and time unit sqrt(R³/μ), so that μ = 1 holds in these units. With the
     * defaults, R³/μ ≈ 2.5947e20 / 3.9860e14 ≈ 6.509e5, so the time unit is about 806.8 s and the
     * velocity unit about 7905 m/s.
     */
    private void computeCanonicalUnits() {
        this.m_canonicalRadius = this.getCentralBodyRadius();
        this.m_canonicalMu = 1.0;
        this.m_canonicalTimeUnit = Math.sqrt((this.getCentralBodyRadius() * this.getCentralBodyRadius() * this.getCentralBodyRadius()) / this.getGravitationalParameter());
        this.m_canonicalVelocity = this.m_canonicalRadius / this.m_canonicalTimeUnit;
    }

    /**
     * Gets the gravitational parameter of the central body.
     *
     * @return The gravitational parameter of the central body.
     */
    public final double getGravitationalParameter() {
        return gravitationalParameter;
    }

    /**
     * Sets the gravitational parameter of the central body.
     *
     * @param value The gravitational parameter of the central body.
     */
    public final void setGravitationalParameter(double value) {
        gravitationalParameter = value;
    }

    /**
     * Gets the equatorial radius of the central body.
     *
     * @return The equatorial radius of the central body.
     */
    public final double getCentralBodyRadius() {
        return centralBodyRadius;
    }

    /**
     * Sets the equatorial radius of the central body.
     *
     * @param value The equatorial radius of the central body.
     */
    public final void setCentralBodyRadius(double value) {
        centralBodyRadius = value;
    }

    /**
     * Holds the combined failure handler, or null when none is registered. Null makes a failed
     * solve throw ArithmeticException. Any handler instead turns the failure into a notification,
     * and the last, unconverged result is returned. The AtomicReference lets add and remove change
     * it without locks.
     */
    private final AtomicReference<EventHandler<FailedToConvergeEventArgs>> FailedToConvergeEvent = new AtomicReference<EventHandler<FailedToConvergeEventArgs>>();

    /**
     * Occurs when the Lambert Orbit Solver fails to converge on a solution for Lambert's problem.
     */
    public final void addFailedToConvergeEvent(EventHandler<FailedToConvergeEventArgs> value) {
        EventHandler<FailedToConvergeEventArgs> eventHandler;
        EventHandler<FailedToConvergeEventArgs> compareValue;
        // Compare-and-set loop: reads the current handler, builds the combination, and retries if
        // another thread replaced the reference in between, so concurrent subscriptions are not
        // lost.
        do {
            eventHandler = FailedToConvergeEvent.get();
            compareValue = EventHandler.combine(eventHandler, value);
        } while (!FailedToConvergeEvent.compareAndSet(eventHandler, (EventHandler<FailedToConvergeEventArgs>) compareValue));
    }

    /**
     * Mirrors the add method's compare-and-set retry loop, but uses EventHandler.remove to drop
     * the given handler from the current combination.
     */
    public final void removeFailedToConvergeEvent(EventHandler<FailedToConvergeEventArgs> value) {
        EventHandler<FailedToConvergeEventArgs> eventHandler;
        EventHandler<FailedToConvergeEventArgs> compareValue;
        do {
            eventHandler = FailedToConvergeEvent.get();
            compareValue = (EventHandler.remove(eventHandler, value));
        } while (!FailedToConvergeEvent.compareAndSet(eventHandler, (EventHandler<FailedToConvergeEventArgs>) compareValue));
    }

    /**
     * Threshold on the change of x between passes in solve; the k Newton loop does not read it.
     */
    private double m_fixedDurationTolerance;
    /**
     * Iteration cap shared by the Newton loop and both loops in solve; running past it raises the
     * failure event, or throws when no handler is set.
     */
    private int m_fixedDurationIterations;
    /**
     * Length of the term arrays for the continued fractions in calculateXi and calculateK, which
     * also bounds how many terms they can use.
     */
    private int m_fractionMaxTermDepth;
    /**
     * Canonical length unit, equal to the central-body radius at construction; positions are
     * divided by it before the k method runs.
     */
    private double m_canonicalRadius;
    /**
     * Seconds per canonical time unit. Required durations are divided by it, and the E4 guess
     * multiplies back by it to get seconds and days.
     */
    private double m_canonicalTimeUnit;
    /**
     * Always 1 after computeCanonicalUnits, but kept as a field because the k-method formulas
     * divide by it and take square roots with it.
     */
    private double m_canonicalMu;
    /**
     * Meters per second per canonical velocity unit; the canonical velocities from the k method
     * are multiplied by it at the very end.
     */
    private double m_canonicalVelocity;

    /**
     * Solves for the transfer orbit that connects two positions with the minimum eccentricity.
     *
     * @param initialPosition The initial position (initial position and time).
     * @param finalPosition   The final position (final position and time).
     * @return The minimum-eccentricity transfer orbit that contains the initial and final positions, along with the time of flight.
     */
    @Nonnull
    public final LambertResult solveMinimumEccentricityTransfer(@Nonnull Cartesian initialPosition, @Nonnull Cartesian finalPosition) {
        // An undefined plane vector tells lambertHodograph to pick an arbitrary normal
        // perpendicular to the initial position if the two positions turn out to be collinear.
        return solveMinimumEccentricityTransfer(initialPosition, finalPosition, Cartesian.getUndefined());
    }

    /**
     * Solves for the transfer orbit that connects two positions with the minimum eccentricity.
     *
     * @param initialPosition The initial position (initial position and time).
     * @param finalPosition   The final position (final position and time).
     * @param orbitalPlaneVector A vector specifying the orbital plane. The transfer orbit will contain this vector.
     * @return The minimum-eccentricity transfer orbit that contains the initial and final positions, along with the time of flight.
     */
    @Nonnull
    public final LambertResult solveMinimumEccentricityTransfer(@Nonnull Cartesian initialPosition, @Nonnull Cartesian finalPosition, @Nonnull Cartesian orbitalPlaneVector) {
        // Validates the inputs and fills in radii, chord, transfer angle and semiperimeter. The
        // angle here lies between 0 and π, because the sine fed to atan2 is a magnitude.
        IntermediateValues iter = this.processCommonCalculations(initialPosition, finalPosition);
        // Adds semimajor axis, semi-parameter, eccentricity and flight time to the same object;
        // the time is an output of this path, not an input.
        this.calculateMinimumEccentricitySolution(iter);
        // Turns semi-parameter, eccentricity and transfer angle into velocities at both ends. The
        // flight time matters only in the collinear case, where it selects the sign of the radial
        // velocity.
        Tuple2<Cartesian, Cartesian> initVelocityAndFinalVelocity = this.lambertHodograph(initialPosition,
                finalPosition,
                orbitalPlaneVector,
                iter.SemiParameter,
                iter.Eccentricity,
                iter.Theta,
                iter.TransferDuration);
        // TransferDuration is in seconds, since the closed-form solution works in the caller's
        // units rather than canonical ones.
        Duration timeOfFlight = Duration.fromSeconds(iter.TransferDuration);

        // Each endpoint's motion lists the position first and the computed velocity second.
        Motion1 initialPositionMotion = new Motion1(new Cartesian[] { initialPosition, initVelocityAndFinalVelocity.getItem1() });
        Motion1 finalPositionMotion = new Motion1(new Cartesian[] { finalPosition, initVelocityAndFinalVelocity.getItem2() });

        LambertResult result = new LambertResult();
        result.setInitialPositionMotion(initialPositionMotion);
        result.setFinalPositionMotion(finalPositionMotion);
        result.setTimeOfFlight(timeOfFlight);
        return result;
    }

    /**
     * Solves for the transfer orbit that connects two positions with the minimum energy.
     *
     * @param initialPosition The initial position (initial position and time).
     * @param finalPosition   The final position (final position and time).
     * @return The minimum-energy transfer orbit that contains the initial and final positions, along with the time of flight.
     */
    @Nonnull
    public final LambertResult solveMinimumEnergyTransfer(@Nonnull Cartesian initialPosition, @Nonnull Cartesian finalPosition) {
        return solveMinimumEnergyTransfer(initialPosition, finalPosition, Cartesian.getUndefined());
    }

    /**
     * Solves for the transfer orbit that connects two positions with the minimum energy.
     *
     * @param initialPosition The initial position (initial position and time).
     * @param finalPosition   The final position (final position and time).
     * @param orbitalPlaneVector A vector specifying the orbital plane. The transfer orbit will contain this vector.
     * @return The minimum-energy transfer orbit that contains the initial and final positions, along with the time of flight.
     */
    @Nonnull
    public final LambertResult solveMinimumEnergyTransfer(@Nonnull Cartesian initialPosition, @Nonnull Cartesian finalPosition, @Nonnull Cartesian orbitalPlaneVector) {
        // The minimum-energy conic fixes the semimajor axis at half the semiperimeter, so no
        // iteration is needed, and the flight time follows from the geometry alone.
        IntermediateValues iter = this.processCommonCalculations(initialPosition, finalPosition);
        this.calculateMinimumEnergySolution(iter);
        Tuple2<Cartesian, Cartesian> initVelocityAndFinalVelocity = this.lambertHodograph(initialPosition,
                finalPosition,
                orbitalPlaneVector,
                iter.SemiParameter,
                iter.Eccentricity,
                iter.Theta,
                iter.TransferDuration);
        Duration timeOfFlight = Duration.fromSeconds(iter.TransferDuration);

        Motion1 initialPositionMotion = new Motion1(new Cartesian[] { initialPosition, initVelocityAndFinalVelocity.getItem1() });
        Motion1 finalPositionMotion = new Motion1(new Cartesian[] { finalPosition, initVelocityAndFinalVelocity.getItem2() });

        LambertResult result = new LambertResult();
        result.setInitialPositionMotion(initialPositionMotion);
        result.setFinalPositionMotion(finalPositionMotion);
        result.setTimeOfFlight(timeOfFlight);
        return result;
    }

    /**
     * Solves for the transfer orbit that connects two positions in a given duration.
     *
     * @param initialPosition     The initial position (initial position and time).
     * @param finalPosition       The final position (final position and time).
     * @param timeOfFlight        The transfer duration.
     * @param numberOfRevolutions The number of revolutions.
     * @param pathType            The path type (short or long).
     * @param directionOfFlight   The direction of flight (prograde or retrograde).
     * @return The Lambert orbit traveling between the two positions.
     */
    @Nonnull
    public final LambertResult solveFixedDurationTransfer(@Nonnull Cartesian initialPosition, @Nonnull Cartesian finalPosition, @Nonnull Duration timeOfFlight, int numberOfRevolutions, @Nonnull LambertPathType pathType, @Nonnull OrbitDirectionType directionOfFlight) {
        return solveFixedDurationTransfer(initialPosition, finalPosition, timeOfFlight, numberOfRevolutions, pathType, directionOfFlight, Cartesian.getUndefined());
    }

    /**
     * Solves for the transfer orbit that connects two positions in a given duration.
     *
     * @param initialPosition     The initial position (initial position and time).
     * @param finalPosition       The final position (final position and time).
     * @param timeOfFlight        The transfer duration.
     * @param numberOfRevolutions The number of revolutions.
     * @param pathType            The path type (short or long).
     * @param directionOfFlight   The direction of flight (prograde or retrograde).
     * @param orbitalPlaneVector A vector specifying the orbital plane. The transfer orbit will contain this vector.
     * @return The Lambert orbit traveling between the two positions.
     */
    @Nonnull
    public final LambertResult solveFixedDurationTransfer(@Nonnull Cartesian initialPosition, @Nonnull Cartesian finalPosition, @Nonnull Duration timeOfFlight, int numberOfRevolutions, @Nonnull LambertPathType pathType, @Nonnull OrbitDirectionType directionOfFlight, @Nonnull Cartesian orbitalPlaneVector) {
        // Zero and negative durations are rejected up front; the canonical-time conversion and the
        // guess brackets are built on a positive required time.
        if (timeOfFlight.getTotalSeconds() <= 0.0) {
            throw new ArgumentException(Localization.getDurationMustBePositive(), "timeOfFlight");
        }

        LambertKMinPoint kminTOF;
        // With zero revolutions there is no minimum-time point to find, so the required time in
        // seconds and in canonical units fill the tof and k fields. Neither the zero-revolution
        // guesses nor the Newton safeguards read them, since those safeguards test nRev > 0 first.
        if (numberOfRevolutions == 0) {
            Complex tofMin = new Complex(timeOfFlight.getTotalSeconds());
            Complex kMin = new Complex(timeOfFlight.getTotalSeconds() / this.m_canonicalTimeUnit);

            LambertKMinPoint item = new LambertKMinPoint();
            item.setTof(tofMin);
            item.setK(kMin);
            kminTOF = item;
        } else {
            // For one or more revolutions, estimates the k where the flight time is smallest, and
            // that time. Several multi-revolution guess brackets start at this point, and the
            // Newton loop uses it as a bisection end.
            kminTOF = this.computeLambertKMin(initialPosition, finalPosition, numberOfRevolutions, directionOfFlight);
        }

        // Validates both positions, then precomputes the canonical geometry (τ, S and the
        // reference times at k = 0 and k = √2) that both the guess and the Newton loop reuse.
        LambertKInitializationData initializationData = this.lambertK(initialPosition, finalPosition, pathType, directionOfFlight, orbitalPlaneVector);

        // Solves for k in canonical units and returns both velocities already scaled back to
        // meters per second, or delegates to solve when |τ| is too small.
        Tuple2<Cartesian, Cartesian> initialVelocityAndFinalVelocity = this.calculateLambertK(numberOfRevolutions,
                timeOfFlight.getTotalSeconds(),
                kminTOF.getK(),
                kminTOF.getTof(),
                initializationData);

        Motion1 initialPositionMotion = new Motion1(new Cartesian[] { initialPosition, initialVelocityAndFinalVelocity.getItem1() });
        Motion1 finalPositionMotion = new Motion1(new Cartesian[] { finalPosition, initialVelocityAndFinalVelocity.getItem2() });

        LambertResult result = new LambertResult();
        result.setInitialPositionMotion(initialPositionMotion);
        result.setFinalPositionMotion(finalPositionMotion);
        result.setTimeOfFlight(timeOfFlight);
        return result;
    }

    /**
     * Zero-revolution, short-path solve that calls the successive-substitution solver directly. It
     * takes prograde or retrograde from the sign of the z component of r1 × r2, and it absorbs
     * failures with a temporary no-op handler, so an unconverged result is returned instead of an
     * exception.
     */
    @Deprecated
    @Internal
    @Nonnull
    public final LambertResult solveBattinFixedDurationTransfer(@Nonnull Cartesian initialPosition, @Nonnull Cartesian finalPosition, @Nonnull Duration transferDuration) {
        if (transferDuration.getTotalSeconds() <= 0.0) {
            throw new ArgumentException(Localization.getDurationMustBePositive(), "transferDuration");
        }

        // A negative dot product of r1 × r2 with +z selects retrograde. Example: r1 = (1,0,0) and
        // r2 = (0,−1,0) give r1 × r2 = (0,0,−1), a dot product of −1, and so RETROGRADE.
        Cartesian velVec = initialPosition.cross(finalPosition);
        Cartesian rVec = new Cartesian(0, 0, 1);
        OrbitDirectionType directionOfFlight = OrbitDirectionType.PROGRADE;
        if (rVec.dot(velVec) < 0.0) {
            directionOfFlight = OrbitDirectionType.RETROGRADE;
        }

        EventHandler<FailedToConvergeEventArgs> ignoreFailure = new EventHandler<FailedToConvergeEventArgs>() {
            @Override
            public void invoke(Object sender, FailedToConvergeEventArgs e) {
            }
        };
        // Registering any handler switches failures from throwing to notifying. Because the event
        // belongs to the instance, other calls running on this solver at the same time also see
        // the handler while it is attached.
        addFailedToConvergeEvent(ignoreFailure);

        Tuple2<Cartesian, Cartesian> initialVelocityAndFinalVelocity;
        try {
            initialVelocityAndFinalVelocity = this.solve(initialPosition,
                    finalPosition,
                    Cartesian.getUndefined(),
                    LambertPathType.SHORT_PATH,
                    directionOfFlight,
                    0,
                    transferDuration.getTotalSeconds());
        } finally {
            // Removing it in finally keeps the no-op handler from outliving this call, even when
            // solve throws.
            removeFailedToConvergeEvent(ignoreFailure);
        }

        Motion1 initialMotion = new Motion1(new Cartesian[] { initialPosition, initialVelocityAndFinalVelocity.getItem1() });
        Motion1 finalMotion = new Motion1(new Cartesian[] { finalPosition, initialVelocityAndFinalVelocity.getItem2() });

        LambertResult result = new LambertResult();
        result.setInitialPositionMotion(initialMotion);
        result.setFinalPositionMotion(finalMotion);
        result.setTimeOfFlight(transferDuration);

        LambertResult toReturn = result;

        return toReturn;
    }

    /**
     * Approximates the multi-revolution point of minimum flight time. A tabulated starting angle
     * (for 1 to 50 revolutions, π beyond that) is corrected for τ and direction, then mapped to k.
     * The flight time at that k is evaluated with the same elliptic form that
     * calculateTimeOfFlight uses.
     */
    @Nonnull
    private LambertKMinPoint computeLambertKMin(@Nonnull Cartesian initialPosition, @Nonnull Cartesian finalPosition, int nRev, @Nonnull OrbitDirectionType directionOfFlight) {
        double pi = 3.141592653589793;
        double twopi = 6.283185307179586;

        Cartesian initialPositionCanonical = Cartesian.divide(initialPosition, this.m_canonicalRadius);
        Cartesian finalPositionCanonical = Cartesian.divide(finalPosition, this.m_canonicalRadius);
        double magR1;
        double magR2;
        magR1 = initialPositionCanonical.getMagnitude();
        magR2 = finalPositionCanonical.getMagnitude();

        // τ is ±sqrt(r1·r2·(1 + cos θ)) / (r1 + r2) in canonical units; for r1 = r2 = 1 and θ =
        // 90° it comes out as 1/2 after the division below.
        double tau = Math.sqrt(magR1 * magR2 * (1.0 + initialPositionCanonical.dot(finalPositionCanonical) / (magR1 * magR2)));

        // Retrograde flips τ's sign; numg below carries the same sign into the correction factor.
        if (directionOfFlight == OrbitDirectionType.RETROGRADE) {
            tau = -tau;
        }

        tau = tau / (magR1 + magR2);

        // s = (r1 + r2)^1.5 / sqrt(μ) in canonical units; with r1 = r2 = 1 and μ = 1 it is
        // 2·sqrt(2) ≈ 2.828.
        double s = (magR1 + magR2) * Math.sqrt((magR1 + magR2) / this.m_canonicalMu);

        double ebi0;
        // The table is indexed by nRev − 1, so one revolution reads the first entry, and counts
        // above 50 use π.
        if (nRev <= 50) {
            ebi0 = s_deltaebi0[nRev - 1];
        } else {
            ebi0 = pi;
        }

        double numg;
        numg = 1.0;
        if (directionOfFlight == OrbitDirectionType.RETROGRADE) {
            numg = -1.0;
        }

        // Scales the tabulated angle by a fourth-root factor that depends on τ and direction; for
        // retrograde, the result is then mirrored about ebi0.
        double kMin = ebi0 * Math.pow(1.0 / (1.0 + 8.0 * numg * tau / (ebi0 * (s_sqrt2 - 2.0 * numg * tau))), .25);
        if (directionOfFlight == OrbitDirectionType.RETROGRADE) {
            kMin = 2.0 * ebi0 - kMin;
        }
        LambertKMinPoint kMinPoint = new LambertKMinPoint();

        // Converts the angle E to k = sign(π − E)·sqrt(1 + cos E). Angles below π give a positive
        // k and angles above π a negative k, so k stays within [−√2, √2].
        kMinPoint.setK(Complex.multiply(Complex.sign(Complex.toComplex(pi - kMin)), Complex.sqrt(Complex.add(Complex.cos(Complex.toComplex(kMin)), Complex.toComplex(1.0)))));
        // x1 = 2 − k², the quantity calculateTimeOfFlight calls x3, so acos(1 − x1) in the next
        // line equals acos(k² − 1).
        Complex x1 = Complex.subtract(Complex.toComplex(2.0), Complex.multiply(kMinPoint.getK(), kMinPoint.getK()));
        Complex tofTerm = Complex.divide(Complex.add(Complex.add(Complex.multiply(Complex.subtract(Complex.toComplex(1.0), Complex.sign(kMinPoint.getK())), Complex.toComplex(pi)), Complex.multiply(Complex.sign(kMinPoint.getK()), Complex.acos(Complex.subtract(Complex.toComplex(1.0), x1)))), Complex.toComplex(twopi * nRev)), Complex.sqrt(Complex.multiply(Complex.multiply(x1, x1), x1)));
        Complex factor2 = Complex.divide(kMinPoint.getK(), x1);
        tofTerm = Complex.subtract(tofTerm, factor2);
        Complex factor3 = Complex.subtract(Complex.toComplex(1.0), Complex.multiply(kMinPoint.getK(), Complex.toComplex(tau)));
        // Applies the common scaling S·sqrt(1 − kτ)·((1 − kτ)·f + τ), which gives the minimum time
        // in canonical units.
        kMinPoint.setTof(Complex.multiply(Complex.multiply(Complex.toComplex(s), Complex.sqrt(factor3)), Complex.add(Complex.multiply(factor3, tofTerm), Complex.toComplex(tau))));

        return kMinPoint;
    }

    /**
     * Checks that both positions are defined and nonzero, then precomputes the canonical geometry
     * for the k solver: scaled positions and magnitudes, τ, the scale factor S, and the reference
     * times at k = √2 (TofPara) and at k = 0 (TofZero).
     */
    @Nonnull
    private LambertKInitializationData lambertK(@Nonnull Cartesian r1, @Nonnull Cartesian r2, @Nonnull LambertPathType lambertPathType, @Nonnull OrbitDirectionType lambertDirectionOfFlight, @Nonnull Cartesian orbitalPlaneVector) {
        if (r1.getIsUndefined() || Cartesian.equals(r1, Cartesian.getZero())) {
            throw new ArgumentException(Localization.getInvalidPosition(), "initialPosition");
        }
        if (r2.getIsUndefined() || Cartesian.equals(r2, Cartesian.getZero())) {
            throw new ArgumentException(Localization.getInvalidPosition(), "finalPosition");
        }
        LambertKInitializationData initializationData = new LambertKInitializationData();
        initializationData.PositionOne = r1;
        initializationData.PositionTwo = r2;
        initializationData.OrbitalPlaneVector = orbitalPlaneVector;

        initializationData.PositionOneCanonical = Cartesian.divide(r1, this.m_canonicalRadius);
        initializationData.PositionTwoCanonical = Cartesian.divide(r2, this.m_canonicalRadius);
        initializationData.PositionOneCanonicalMag = initializationData.PositionOneCanonical.getMagnitude();
        initializationData.PositionTwoCanonicalMag = initializationData.PositionTwoCanonical.getMagnitude();
        initializationData.PathType = lambertPathType;
        initializationData.LambertDirectionOfFlight = lambertDirectionOfFlight;

        double quotient = initializationData.PositionOneCanonical.dot(initializationData.PositionTwoCanonical) / (initializationData.PositionOneCanonicalMag * initializationData.PositionTwoCanonicalMag);
        // Rounding can push the cosine just past ±1; clamping keeps 1 + quotient non-negative, so
        // the square root below stays real.
        if (Math.abs(quotient) > 1) {
            quotient = 1 * MathHelper.sign(quotient);
        }
        double deltat = initializationData.PositionOneCanonicalMag * initializationData.PositionTwoCanonicalMag * (1.0 + quotient);
        deltat = Math.sqrt(deltat);

        // Direction is carried only in the sign of τ; every later k formula gets it through τ.
        if (initializationData.LambertDirectionOfFlight == OrbitDirectionType.RETROGRADE) {
            deltat = -deltat;
        }

        // Example: r1 = r2 = 1 at θ = 90° gives sqrt(1·1·(1 + 0)) / 2 = 0.5. At θ = 180°, τ = 0,
        // which later sends the solve to the fallback.
        initializationData.Tau = Complex.toComplex(deltat / (initializationData.PositionOneCanonicalMag + initializationData.PositionTwoCanonicalMag));

        initializationData.S = Complex.multiply(Complex.toComplex(initializationData.PositionOneCanonicalMag + initializationData.PositionTwoCanonicalMag), Complex.sqrt(Complex.toComplex((initializationData.PositionOneCanonicalMag + initializationData.PositionTwoCanonicalMag) / m_canonicalMu)));

        // Equals the general time formula at k = √2, where the series reduces to its constant term
        // √2/3: S·sqrt(1 − √2τ)·(τ + √2)/3.
        initializationData.TofPara = Complex.divide(Complex.multiply(Complex.multiply(initializationData.S, Complex.sqrt(Complex.subtract(Complex.toComplex(1.0), Complex.multiply(Complex.toComplex(s_sqrt2), initializationData.Tau)))), Complex.add(initializationData.Tau, Complex.toComplex(s_sqrt2))), Complex.toComplex(3.0));

        // Equals the general time formula at k = 0 with no revolutions: the bracket term is π and
        // 2 − k² = 2, so f = π/(2√2) = √2π/4, and the time is S·(√2π/4 + τ).
        initializationData.TofZero = Complex.multiply(initializationData.S, Complex.add(Complex.toComplex(Math.sqrt(2.0) * 3.141592653589793 / 4.0), initializationData.Tau));

        return initializationData;
    }

    /**
     * Newton iteration on k that matches the canonical flight time to the required time, then
     * builds both velocities from the final k. When |τ| is 0.03 or less, it skips all of this and
     * calls solve with the original positions in meters and the time in seconds.
     */
    @Nonnull
    private Tuple2<Cartesian, Cartesian> calculateLambertK(int nRev, double requiredTime, @Nonnull Complex kMin, @Nonnull Complex tofMin, @Nonnull LambertKInitializationData initializationData) {
        initializationData.RequiredTimeCanonical = requiredTime / this.m_canonicalTimeUnit;

        // τ multiplies the velocity denominator S·τ·sqrt(...), so nearly opposite positions (θ
        // near 180°) avoid the k formulas altogether.
        if (Complex.abs(initializationData.Tau).getMagnitude() > 0.03) {
            LambertKData initialGuess = this.formInitialGuesses(nRev, kMin, tofMin, new Complex(initializationData.RequiredTimeCanonical, 0.0), initializationData);

            int niter = 0;
            Complex kToUse;
            kToUse = initialGuess.getKs().clone();
            // Starting 100 canonical units off target makes the loop run at least once whenever
            // the iteration cap is zero or more.
            Complex timeOfFlight = Complex.toComplex(initializationData.RequiredTimeCanonical + 100.0);

            // Derivative of the time of flight from the previous iteration.
            Complex dkToUse = new Complex();
            // The sign of the previous derivative steers the multi-revolution bisection fallback.
            // The initial +10 sends a long path's first bisection toward √2, and −10 sends a short
            // path's toward kMin.
            if (initializationData.PathType == LambertPathType.LONG_PATH) {
                dkToUse = Complex.toComplex(10.0);
            } else {
                dkToUse = Complex.toComplex(-10.0);
            }

            // Stops when the time is within 1e-4 canonical units of the target, about 0.08 s with
            // the default units, or once the counter passes the cap.
            while (Complex.abs(Complex.subtract(timeOfFlight, Complex.toComplex(initializationData.RequiredTimeCanonical))).getMagnitude() > 1.0E-4 && niter <= m_fixedDurationIterations) {
                double kReal = kToUse.getReal();
                Complex f = new Complex();
                Complex dfdk = new Complex();

                // Elliptic branch: f = bracket/(2 − k²)^1.5 − k/(2 − k²), with bracket = (1 − sign
                // k)·π + sign k·acos(k² − 1) + 2π·nRev, and dfdk = (3fk − 2)/(2 − k²). It ends at
                // √2 − 1e-4, so the series covers only the sliver up to √2.
                if (kReal <= s_sqrt2 - 0.0001) {
                    Complex tofTerm = Complex.add(Complex.add(Complex.multiply(Complex.subtract(Complex.toComplex(1.0), Complex.sign(Complex.toComplex(kReal))), Complex.toComplex(3.141592653589793)), Complex.multiply(Complex.sign(Complex.toComplex(kReal)), Complex.acos(Complex.toComplex(kReal * kReal - 1.0)))), Complex.toComplex(6.283185307179586 * nRev));
                    Complex x3 = Complex.toComplex(2.0 - kReal * kReal);
                    f = Complex.subtract(Complex.divide(tofTerm, Complex.sqrt(Complex.multiply(Complex.multiply(x3, x3), x3))), Complex.divide(Complex.toComplex(kReal), x3));
                    dfdk = Complex.divide(Complex.add(Complex.toComplex(-2.0), Complex.multiply(Complex.multiply(Complex.toComplex(3.0), f), Complex.toComplex(kReal))), x3);
                } else if (kReal > s_sqrt2) {
                    Complex x = Complex.toComplex((kReal + 1.0) * (kReal - 1.0));
                    Complex sx2 = Complex.subtract(x, Complex.toComplex(1.0));
                    f = Complex.divide(Complex.add(Complex.multiply(Complex.negate(Complex.acosh(x)), Complex.sqrt(Complex.divide(Complex.toComplex(1.0), sx2))), Complex.toComplex(kReal)), sx2);
                    dfdk = Complex.divide(Complex.subtract(Complex.toComplex(2.0), Complex.multiply(Complex.multiply(Complex.toComplex(3.0), f), Complex.toComplex(kReal))), sx2);
                } else {
                    // Series expansion about sqrt(2).
                    double[] a = new double[17];
                    // The a values match the series in calculateTimeOfFlight. The b values are its
                    // derivative, b[i] = (i + 1)·a[i + 1]; for example b[0] = a[1] = −0.2, b[1] =
                    // 2·a[2] = 4√2/35 and b[2] = 3·a[3] ≈ −0.0952.
                    a[0] = s_sqrt2 / 3.0;
                    a[1] = -0.2;
                    a[2] = 2.0 * s_sqrt2 / 35.0;
                    a[3] = -0.031746031746031744;
                    a[4] = 2.0 * s_sqrt2 / 231.0;
                    a[5] = -0.004662004662004662;
                    a[6] = 8.0 * s_sqrt2 / 6435.0;
                    a[7] = -0.0006581653640477169;
                    a[8] = 8.0 * s_sqrt2 / 46189.0;
                    a[9] = -9.07245489288833e-05;
                    a[10] = 16.0 * s_sqrt2 / 676039.0;
                    a[11] = -1.23069822894833e-05;
                    a[12] = 16.0 * s_sqrt2 / 5014575.0;
                    a[13] = -1.6503616097008256e-06;
                    a[14] = 128.0 * s_sqrt2 / 300540195.0;
                    a[15] = -2.1940291194458678e-07;
                    a[16] = 128.0 * s_sqrt2 / 2268783825.0;

                    double[] b = new double[16];
                    b[0] = -0.2;
                    b[1] = 4.0 * s_sqrt2 / 35.0;
                    b[2] = -0.09523809523809523;
                    b[3] = 8.0 * s_sqrt2 / 231.0;
                    b[4] = -0.023310023310023312;
                    b[5] = 16.0 * s_sqrt2 / 2145.0;
                    b[6] = -0.0046071575483340186;
                    b[7] = 64.0 * s_sqrt2 / 46189.0;
                    b[8] = -0.0008165209403599497;
                    b[9] = 160.0 * s_sqrt2 / 676039.0;
                    b[10] = -0.0001353768051843163;
                    b[11] = 192.0 * s_sqrt2 / 5014575.0;
                    b[12] = -2.1454700926110733e-05;
                    b[13] = 1792.0 * s_sqrt2 / 300540195.0;
                    b[14] = -3.2910436791688015e-06;
                    b[15] = 2048.0 * s_sqrt2 / 2268783825.0;

                    // x = k − √2 lies between −1e-4 and 0 here; theta[i] holds x^i, so both
                    // polynomials reuse the same powers.
                    double x = kReal - s_sqrt2;
                    double[] theta = new double[17];
                    theta[0] = 1.0;
                    for (int i = 1; i < 17; i++) {
                        theta[i] = theta[i - 1] * x;
                    }

                    f = Complex.toComplex(a[0]);
                    for (int i = 1; i < 17; i++) {
                        f = Complex.add(f, Complex.toComplex(a[i] * theta[i]));
                    }
                    dfdk = Complex.toComplex(b[0]);
                    for (int i = 1; i < 16; i++) {
                        dfdk = Complex.add(dfdk, Complex.toComplex(b[i] * theta[i]));
                    }
                }

                // b04 = 1 − kτ; the time is S·sqrt(b04)·(b04·f + τ), the same scaling as in
                // calculateTimeOfFlight.
                Complex b04 = Complex.subtract(Complex.toComplex(1.0), Complex.multiply(Complex.toComplex(kReal), initializationData.Tau));
                timeOfFlight = Complex.multiply(Complex.multiply(initializationData.S, Complex.sqrt(b04)), Complex.add(Complex.multiply(b04, f), initializationData.Tau));

                // q collects the chain-rule derivative of that time with respect to k, so
                // dtimeOfFlight = S·q / (2·sqrt(b04)), and pkdiff is the resulting Newton step.
                Complex q = Complex.subtract(Complex.subtract(Complex.multiply(Complex.multiply(Complex.multiply(Complex.toComplex(2.0), b04), b04), dfdk), Complex.multiply(Complex.multiply(Complex.multiply(Complex.toComplex(3.0), b04), initializationData.Tau), f)), Complex.multiply(initializationData.Tau, initializationData.Tau));
                Complex dtimeOfFlight = Complex.multiply(Complex.toComplex(0.5), Complex.divide(Complex.multiply(initializationData.S, q), Complex.sqrt(b04)));

                Complex pkdiff = Complex.divide(Complex.subtract(timeOfFlight, Complex.toComplex(initializationData.RequiredTimeCanonical)), dtimeOfFlight);

                // For multi-revolution cases, a step larger than √2 is replaced by bisection:
                // toward kMin when the last derivative was negative, and toward √2 otherwise.
                if ((Complex.abs(pkdiff).getMagnitude() > s_sqrt2) && (nRev > 0)) {
                    if (dkToUse.getReal() < 0.0) {
                        kToUse = Complex.multiply(Complex.add(kMin, Complex.toComplex(kReal)), Complex.toComplex(0.5));
                    } else {
                        kToUse = Complex.toComplex((s_sqrt2 + kReal) * 0.5);
                    }
                } else {
                    kToUse = Complex.subtract(Complex.toComplex(kReal), pkdiff);
                    // A step that lands within 1e-4 of √2 is averaged with the old k, which pulls
                    // it away from the point where the elliptic, series and hyperbolic forms meet.
                    if (Complex.abs(Complex.subtract(Complex.toComplex(s_sqrt2), kToUse)).getMagnitude() < .0001) {
                        kToUse = Complex.multiply(Complex.add(kToUse, Complex.toComplex(kReal)), Complex.toComplex(0.5));
                    }

                    // In the E1 guess case, the iterate is held at or below √2.
                    if ((kToUse.getReal() > s_sqrt2) && (initialGuess.getOption() == LambertOrbitSolver.CaseOptions.E1)) {
                        kToUse = Complex.toComplex(s_sqrt2);
                    }
                }

                // Multi-revolution k is kept at or below √2; an overshoot is replaced by the
                // midpoint between the old k and √2. Example: old k = 1.3 and a step to 1.5 give
                // (1.4142 + 1.3)/2 ≈ 1.357.
                if ((nRev > 0) && (kToUse.getReal() > s_sqrt2)) {
                    kToUse = Complex.toComplex((s_sqrt2 + kReal) * 0.5);
                }

                // Below −√2, k is likewise pulled halfway back from the old value toward −√2.
                if (kToUse.getReal() < -s_sqrt2) {
                    kToUse = Complex.toComplex((-s_sqrt2 + kReal) * .5);
                }

                // On the first pass of a multi-revolution short path, any k above kMin is reset to
                // kMin.
                if ((niter == 0) && (nRev > 0) && (kToUse.getReal() > kMin.getReal()) && (initializationData.PathType == LambertPathType.SHORT_PATH)) {
                    kToUse = kMin.clone();
                }

                // Saved after all the clamps, so the next pass's bisection direction uses this
                // pass's derivative.
                dkToUse = dtimeOfFlight.clone();
                ++niter;
            }
            // Failure is judged only by the counter, which ends above the cap once the last
            // permitted pass has run. With no handler this throws with the remaining time error;
            // otherwise the handler is invoked and the velocities below are still built from the
            // last k.
            if ((niter > m_fixedDurationIterations)) {
                if ((EventHandler<FailedToConvergeEventArgs>) FailedToConvergeEvent.get() == null) {
                    throw new ArithmeticException(Localization.lambertKConvergenceFailure(Complex.abs(Complex.subtract(timeOfFlight, Complex.toComplex(initializationData.RequiredTimeCanonical))).getMagnitude()));
                }

                // The epsilon here is the absolute time error in canonical units, whereas solve
                // reports the last change in x.
                FailedToConvergeEventArgs eventArgs = new FailedToConvergeEventArgs(niter, Complex.abs(Complex.subtract(timeOfFlight, Complex.toComplex(initializationData.RequiredTimeCanonical))).getMagnitude(), nRev, initializationData.PathType, initializationData.LambertDirectionOfFlight);
                FailedToConvergeEvent.get().invoke(this, eventArgs);
            }

            // And now construct the output vectors.
            // vt one
            Complex deltav = Complex.subtract(Complex.toComplex(1.0), Complex.divide(Complex.multiply(Complex.subtract(Complex.toComplex(1.0), Complex.multiply(kToUse, initializationData.Tau)), Complex.toComplex(initializationData.PositionOneCanonicalMag + initializationData.PositionTwoCanonicalMag)), Complex.toComplex(initializationData.PositionOneCanonicalMag)));

            // vt two
            Complex df = Complex.subtract(Complex.toComplex(1.0), Complex.divide(Complex.multiply(Complex.subtract(Complex.toComplex(1.0), Complex.multiply(kToUse, initializationData.Tau)), Complex.toComplex(initializationData.PositionOneCanonicalMag + initializationData.PositionTwoCanonicalMag)), Complex.toComplex(initializationData.PositionTwoCanonicalMag)));

            // common divisor
            Complex denom = Complex.multiply(Complex.multiply(initializationData.S, initializationData.Tau), Complex.sqrt(Complex.multiply(Complex.subtract(Complex.toComplex(1.0), Complex.multiply(kToUse, initializationData.Tau)), Complex.toComplex(m_canonicalMu))));

            Complex dx;
            Complex dy;

            double[] Element1 = new double[3];
            double[] vt2Element = new double[3];
            int counter = 0;
            // Per axis: v1 = (r2 − deltav·r1)/denom and v2 = (df·r2 − r1)/denom, where w = 1 − kτ,
            // deltav = 1 − w(r1 + r2)/r1, df = 1 − w(r1 + r2)/r2 and denom = S·τ·sqrt(w·μ). Only
            // the real parts are kept.
            while (counter < 3) {
                dx = Complex.divide(Complex.subtract(Complex.toComplex(initializationData.PositionTwoCanonical.get(counter)), Complex.multiply(deltav, Complex.toComplex(initializationData.PositionOneCanonical.get(counter)))), denom);
                dy = Complex.divide(Complex.subtract(Complex.multiply(df, Complex.toComplex(initializationData.PositionTwoCanonical.get(counter))), Complex.toComplex(initializationData.PositionOneCanonical.get(counter))), denom);
                Element1[counter] = dx.getReal();
                vt2Element[counter] = dy.getReal();
                counter++;
            }

            Cartesian vt1 = new Cartesian(Element1);
            Cartesian vt2 = new Cartesian(vt2Element);

            // Converts from canonical velocity units to meters per second.
            return new Tuple2<Cartesian, Cartesian>(Cartesian.multiply(vt1, this.m_canonicalVelocity), Cartesian.multiply(vt2, this.m_canonicalVelocity));

        }
        // Fallback for |τ| ≤ 0.03: the physical inputs go to solve, which reads the live
        // gravitational parameter rather than the canonical units.
        return this.solve(initializationData.PositionOne, initializationData.PositionTwo, initializationData.OrbitalPlaneVector, initializationData.PathType, initializationData.LambertDirectionOfFlight, nRev, requiredTime);
    }

    /**
     * Chooses a starting k by classifying the required time against reference times (TofPara,
     * TofZero, and times at fixed k such as −1, −1.38 and 1, or at kMin), which brackets k in [kn,
     * km]. Most cases then map the target time Fs onto the bracket with a rational interpolation
     * sending F0 to 0, Fi to z and F1 to 1. The result is raised to alpha, and ks = kn + (km −
     * kn)·xs; the chosen case is recorded in option.
     */
    @Nonnull
    private LambertKData formInitialGuesses(int nRev, @Nonnull Complex kmin, @Nonnull Complex tofmin, @Nonnull Complex requiredTimeComplex, @Nonnull LambertKInitializationData initializationData) {
        LambertKData data = new LambertKData();

        // The time at k = −1 is needed by both the zero-revolution and the multi-revolution
        // brackets, so it is computed once, up front.
        Complex tofAtMinusOne = calculateTimeOfFlight(initializationData.S, Complex.toComplex(-1.0), nRev, initializationData.Tau);
        if (nRev == 0) {
            double invSqrt2 = 1.0 / s_sqrt2;
            Complex tofAtMinus138 = calculateTimeOfFlight(initializationData.S, Complex.toComplex(-1.38), nRev, initializationData.Tau);
            Complex tofAtMinusInvSqrt2 = calculateTimeOfFlight(initializationData.S, Complex.toComplex(-invSqrt2), nRev, initializationData.Tau);
            // Required times below the k = √2 time are bracketed above √2: between √2 and 1/τ for
            // prograde, and between √2 and 20, or by extrapolation, for the other direction.
            if (requiredTimeComplex.getReal() < initializationData.TofPara.getReal()) {
                if (initializationData.LambertDirectionOfFlight == OrbitDirectionType.PROGRADE) {
                    data.setOption(CaseOptions.H1);
                    data.setKn(Complex.toComplex(s_sqrt2));
                    // km = 1/τ is where 1 − kτ reaches zero, the end of the range where sqrt(1 −
                    // kτ) stays real; for τ = 0.5 it is 2.
                    data.setKm(Complex.divide(Complex.toComplex(1.0), initializationData.Tau));
                    data.setKi(Complex.multiply(Complex.add(data.getKn(), data.getKm()), Complex.toComplex(0.5)));
                    data.setZ(Complex.toComplex(1.0 / s_sqrt2));
                    data.setF0(initializationData.TofPara.clone());
                    // F1 = 0 pairs with km = 1/τ, where the sqrt(1 − kτ) factor, and with it the
                    // time, is zero.
                    data.setF1(Complex.toComplex(0.0));
                    data.setFs(requiredTimeComplex.clone());
                    data.setFi(calculateTimeOfFlight(initializationData.S, data.getKi(), nRev, initializationData.Tau));
                    // alpha 2 with z = 1/√2 maps a target equal to Fi to z² = 0.5, the midpoint ki
                    // of the bracket.
                    data.setAlpha(Complex.toComplex(2.0));
                    data.calculateXsPow();
                    data.setKs(Complex.add(data.getKn(), Complex.multiply(Complex.subtract(data.getKm(), data.getKn()), data.getXs())));
                } else {
                    // A closed-form approximation of the time at k = 20. Targets above it go to H2
                    // with the bracket [√2, 20]; the rest go to H3, which extrapolates.
                    Complex tofAtK20 = Complex.multiply(Complex.multiply(initializationData.S, Complex.sqrt(Complex.subtract(Complex.toComplex(1.0), Complex.multiply(Complex.toComplex(20.0), initializationData.Tau)))), Complex.add(initializationData.Tau, Complex.multiply(Complex.toComplex(0.04940968903), Complex.subtract(Complex.toComplex(1.0), Complex.multiply(Complex.toComplex(20.0), initializationData.Tau)))));
                    if (requiredTimeComplex.getReal() > tofAtK20.getReal()) {
                        data.setOption(CaseOptions.H2);
                        data.setKn(Complex.toComplex(s_sqrt2));
                        data.setKm(Complex.toComplex(20.0));
                        data.setKi(Complex.divide(Complex.add(Complex.multiply(Complex.toComplex(2.0), data.getKn()), data.getKm()), Complex.toComplex(3.0)));
                        data.setZ(Complex.toComplex(1.0 / 3.0));
                        data.setF0(initializationData.TofPara.clone());
                        data.setF1(tofAtK20.clone());
                        data.setFs(requiredTimeComplex.clone());
                        data.setFi(calculateTimeOfFlight(initializationData.S, data.getKi(), nRev, initializationData.Tau));
                        data.calculateXsPow();
                        data.setKs(Complex.add(data.getKn(), Complex.multiply(Complex.subtract(data.getKm(), data.getKn()), data.getXs())));
                    } else {
                        data.setOption(CaseOptions.H3);
                        Complex tofAtK100 = Complex.multiply(Complex.multiply(initializationData.S, Complex.sqrt(Complex.subtract(Complex.toComplex(1.0), Complex.multiply(Complex.toComplex(100.0), initializationData.Tau)))), Complex.add(initializationData.Tau, Complex.multiply(Complex.toComplex(0.00999209404), Complex.subtract(Complex.toComplex(1.0), Complex.multiply(Complex.toComplex(100.0), initializationData.Tau)))));
                        // H3 interpolates sqrt(ks) linearly in 1/Fs between √20 at the k = 20 time
                        // and 10 at the k = 100 time, then squares it. For example, Fs equal to
                        // the k = 20 time gives exactly √20, so ks = 20.
                        Complex sqrtKs = Complex.divide(Complex.subtract(Complex.multiply(Complex.multiply(tofAtK100, Complex.subtract(tofAtK20, requiredTimeComplex)), Complex.toComplex(10.0)), Complex.multiply(Complex.multiply(tofAtK20, Complex.toComplex(Math.sqrt(20.0))), Complex.subtract(tofAtK100, requiredTimeComplex))), Complex.multiply(requiredTimeComplex, Complex.subtract(tofAtK20, tofAtK100)));
                        data.setKs(Complex.multiply(sqrtKs, sqrtKs));
                    }
                }
            } else if (requiredTimeComplex.getReal() < initializationData.TofZero.getReal()) {
                data.setOption(CaseOptions.E1);
                data.setZ(Complex.toComplex(.5));
                data.setF0(initializationData.TofZero.clone());
                data.setF1(initializationData.TofPara.clone());
                data.setFs(requiredTimeComplex.clone());
                // Fi is the time at k = 1/√2, the midpoint of [0, √2], which matches z = 0.5 with
                // the default alpha of 1.
                data.setFi(calculateTimeOfFlight(initializationData.S, Complex.toComplex(invSqrt2), nRev, initializationData.Tau));
                data.calculateXsPow();
                data.setKn(Complex.toComplex(0.0));
                data.setKm(Complex.toComplex(s_sqrt2));
                data.setKs(Complex.add(data.getKn(), Complex.multiply(Complex.subtract(data.getKm(), data.getKn()), data.getXs())));
            } else if (requiredTimeComplex.getReal() < tofAtMinusOne.getReal()) {
                data.setOption(CaseOptions.E2);
                data.setZ(Complex.toComplex(.5));
                data.setF0(initializationData.TofZero.clone());
                data.setF1(tofAtMinusOne.clone());
                data.setFs(requiredTimeComplex.clone());
                // Fi is sampled at k = −0.5, the midpoint of [−1, 0]; with km = −1, ks moves down
                // from 0 as the target approaches the k = −1 time.
                data.setFi(calculateTimeOfFlight(initializationData.S, Complex.toComplex(-0.5), nRev, initializationData.Tau));
                data.calculateXsPow();
                data.setKn(Complex.toComplex(0.0));
                data.setKm(Complex.toComplex(-1.0));
                data.setKs(Complex.add(data.getKn(), Complex.multiply(Complex.subtract(data.getKm(), data.getKn()), data.getXs())));
            } else if (requiredTimeComplex.getReal() < tofAtMinus138.getReal()) {
                data.setOption(CaseOptions.E3);
                // E3 and E4 work on reciprocal times and pass fixed constants to calculateKs or
                // calculateKsPrime. They get ks = −d·ratio^alpha instead of a bracket
                // interpolation.
                data.setFn(Complex.divide(Complex.toComplex(1.0), tofAtMinusOne));
                data.setFi(Complex.divide(Complex.toComplex(1.0), tofAtMinus138));
                data.setFs(Complex.divide(Complex.toComplex(1.0), requiredTimeComplex));
                data.setAlpha(Complex.toComplex(0.0625));
                data.calculateKs(173.00768, 256.0, 1.0, 1.0);
            } else {
                data.setOption(CaseOptions.E4);
                data.setFn(Complex.divide(Complex.toComplex(1.0), tofAtMinus138));
                data.setFi(Complex.divide(Complex.toComplex(1.0), tofAtMinusInvSqrt2));
                data.setFs(Complex.divide(Complex.toComplex(1.0), requiredTimeComplex));
                data.setAlpha(Complex.toComplex(.00411522633744856));
                data.calculateKsPrime(1.8207250822277246, 3.7596245180756553, 0.009786288064068354, 1.4065272496831431);
                // An estimate below −√2 is set just above it. requiredTime·timeUnit/86400 is the
                // duration in days, so with nRev = 0 and 3 days the offset is 1e-4/(1 + 3) =
                // 2.5e-5.
                if (data.getKs().getReal() < -s_sqrt2) {
                    data.setKs(Complex.toComplex(-s_sqrt2 + (nRev + 1) * .0001 / (1.0 + Math.rint((requiredTimeComplex.getReal() * this.m_canonicalTimeUnit / 86400.0)))));
                }
            }
        } else {
            // Multi-revolution guesses split first by direction and then by path type. For a
            // prograde long path, every bracket lies between kMin and √2, chosen by comparison
            // with the time at k = 1.
            if (initializationData.LambertDirectionOfFlight == OrbitDirectionType.PROGRADE) {
                if (initializationData.PathType == LambertPathType.LONG_PATH) {
                    // Targets beyond the k = 1 time are bracketed up to √2, starting from kMin
                    // when kMin ≥ 1 and from 1 otherwise. Shorter targets use [kMin, 1].
                    if (requiredTimeComplex.getReal() > calculateTimeOfFlight(initializationData.S, Complex.toComplex(1.0), nRev, initializationData.Tau).getReal()) {
                        if (kmin.getReal() >= 1.0) {
                            data.setOption(CaseOptions.M1PLONG);
                            data.setKn(kmin.clone());
                            data.setKm(Complex.toComplex(s_sqrt2));
                            data.setKi(Complex.multiply(Complex.add(kmin, Complex.toComplex(s_sqrt2)), Complex.toComplex(0.5)));
                            data.setZ(Complex.toComplex(0.25));
                            data.setAlpha(Complex.toComplex(0.5));
                            // Reciprocal times are used because, with revolutions, the time grows
                            // without bound as k approaches √2: 2 − k² goes to zero while the
                            // bracket term keeps 2π·nRev. So F1 = 0 belongs to km = √2.
                            data.setF0(Complex.divide(Complex.toComplex(1.0), tofmin));
                            data.setF1(Complex.toComplex(0.0));
                            data.setFi(Complex.divide(Complex.toComplex(1.0), calculateTimeOfFlight(initializationData.S, data.getKi(), nRev, initializationData.Tau)));
                            data.setFs(Complex.divide(Complex.toComplex(1.0), requiredTimeComplex));

                            // Nominal case is 0 < xs < 1.
                            Complex num = Complex.multiply(Complex.multiply(data.getZ(), Complex.subtract(data.getF0(), data.getFs())), Complex.subtract(data.getF1(), data.getFi()));
                            Complex den = Complex.add(Complex.multiply(Complex.multiply(Complex.subtract(data.getFi(), data.getFs()), Complex.subtract(data.getF1(), data.getF0())), data.getZ()), Complex.multiply(Complex.subtract(data.getF0(), data.getFi()), Complex.subtract(data.getF1(), data.getFs())));
                            // Repeats the calculateXsNoPow map inline, so the raw xs can be tested
                            // before the fractional power is applied.
                            Complex xs = Complex.divide(num, den);
                            // If xs is off the scale, adjust bound on ks.
                            if (xs.getReal() > 0.0) {
                                data.setXs(Complex.pow(xs, data.getAlpha()));
                                data.setKs(Complex.add(data.getKn(), Complex.multiply(Complex.subtract(data.getKm(), data.getKn()), data.getXs())));
                                // An estimate past √2 is replaced by a fixed logarithmic fit in
                                // the required time expressed in seconds, and the case is
                                // relabeled M1PLONG_X.
                                if (data.getKs().getReal() > s_sqrt2) {
                                    data.setKs(Complex.toComplex(0.18262256 * Math.log(requiredTimeComplex.getReal() * this.m_canonicalTimeUnit) - 0.89666359));
                                    data.setOption(CaseOptions.M1PLONG_X);
                                }
                            } else {
                                // A non-positive xs, which a fractional power would turn complex,
                                // is replaced by the bracket midpoint (kMin + √2)/2 and relabeled
                                // M1PLONG_B.
                                data.setKs(Complex.multiply(Complex.add(Complex.toComplex(s_sqrt2), kmin), Complex.toComplex(0.5)));
                                data.setOption(CaseOptions.M1PLONG_B);
                            }
                        } else {
                            data.setOption(CaseOptions.M2PLONG);
                            data.setKn(Complex.toComplex(1.0));
                            data.setKm(Complex.toComplex(s_sqrt2));
                            data.setKi(Complex.toComplex((1.0 + 2.0 * s_sqrt2) / 3.0));
                            data.setZ(Complex.toComplex(4.0 / 9.0));
                            data.setAlpha(Complex.toComplex(0.5));
                            data.setF0(Complex.divide(Complex.toComplex(1.0), calculateTimeOfFlight(initializationData.S, Complex.toComplex(1.0), nRev, initializationData.Tau)));
                            data.setF1(Complex.toComplex(0.0));
                            data.setFi(Complex.divide(Complex.toComplex(1.0), calculateTimeOfFlight(initializationData.S, data.getKi(), nRev, initializationData.Tau)));
                            data.setFs(Complex.divide(Complex.toComplex(1.0), requiredTimeComplex));
                            data.calculateXsNoPow();
                            // Sign-preserving power: a negative xs becomes −(−xs)^alpha, so the
                            // result stays real.
                            if (data.getXs().getReal() > 0.0) {
                                data.setXs(Complex.pow(data.getXs(), data.getAlpha()));
                            } else {
                                data.setXs(Complex.negate(Complex.pow(Complex.negate(data.getXs()), data.getAlpha())).clone());
                            }
                            data.setKs(Complex.add(data.getKn(), Complex.multiply(Complex.subtract(data.getKm(), data.getKn()), data.getXs())));
                            if (data.getKs().getReal() > s_sqrt2) {
                                // Clamps below √2 by 0.01 per revolution plus one; with two
                                // revolutions, ks becomes √2 − 0.03.
                                data.setKs(Complex.toComplex(s_sqrt2 - (nRev + 1) * .01));
                            }
                        }
                    } else {
                        data.setOption(CaseOptions.M3PLONG);
                        data.setKn(kmin.clone());
                        data.setKm(Complex.toComplex(1.0));
                        data.setKi(Complex.multiply(Complex.add(Complex.toComplex(1.0), kmin), Complex.toComplex(0.5)));
                        data.setZ(Complex.toComplex(0.25));
                        data.setAlpha(Complex.toComplex(0.5));
                        data.setF0(tofmin.clone());
                        data.setF1(calculateTimeOfFlight(initializationData.S, Complex.toComplex(1.0), nRev, initializationData.Tau));
                        data.setFi(calculateTimeOfFlight(initializationData.S, data.getKi(), nRev, initializationData.Tau));
                        data.setFs(requiredTimeComplex.clone());
                        data.calculateXsNoPow();

                        // Takes magnitudes of xs, so the fractional power always acts on a
                        // non-negative value.
                        data.setXs(Complex.pow(Complex.abs(data.getXs()), data.getAlpha()));
                        data.setKs(Complex.add(data.getKn(), Complex.multiply(Complex.subtract(data.getKm(), data.getKn()), Complex.abs(data.getXs()))));

                        if (data.getKs().getReal() > s_sqrt2) {
                            // Past √2, ks is set to √2 − 0.1·nRev; for one revolution that is
                            // about 1.314.
                            data.setKs(Complex.toComplex(s_sqrt2 - nRev * 0.1));
                        }
                    }
                } else if (requiredTimeComplex.getReal() < initializationData.TofZero.getReal()) {
                    data.setOption(CaseOptions.M4PSHORT);
                    data.setKn(Complex.toComplex(0.0));
                    data.setKm(kmin.clone());
                    data.setKi(Complex.multiply(kmin, Complex.toComplex(0.5)));
                    data.setAlpha(Complex.toComplex(5.0 / 6.0));
                    data.setZ(Complex.pow(Complex.toComplex(0.5), data.getAlpha()));
                    data.setF0(initializationData.TofZero.clone());
                    data.setF1(tofmin.clone());
                    data.setFi(calculateTimeOfFlight(initializationData.S, data.getKi(), nRev, initializationData.Tau));
                    data.setFs(requiredTimeComplex.clone());
                    data.calculateXsNoPow();
                    // When xs is negative, ks is extrapolated along the line through (ki, Fi) and
                    // (−1, time at −1) to the target: ks = ki − (ki + 1)(Fi − Fs)/(Fi − T(−1)). It
                    // is floored at −√2 + 0.05·nRev.
                    if (data.getXs().getReal() < 0.0) {
                        data.setKs(Complex.subtract(data.getKi(), Complex.divide(Complex.multiply(Complex.add(data.getKi(), Complex.toComplex(1.0)), Complex.subtract(data.getFi(), data.getFs())), Complex.subtract(data.getFi(), tofAtMinusOne))));
                        if (data.getKs().getReal() < -s_sqrt2) {
                            data.setKs(Complex.toComplex(-s_sqrt2 + nRev * 0.05));
                        }
                    } else {
                        data.setXs(Complex.pow(data.getXs(), data.getAlpha()));
                        data.setKs(Complex.add(data.getKn(), Complex.multiply(Complex.subtract(data.getKm(), data.getKn()), data.getXs())));
                    }
                    // Any ks above √2 is replaced by kMin − 0.05.
                    if (data.getKs().getReal() > s_sqrt2) {
                        data.setKs(Complex.subtract(kmin, Complex.toComplex(0.05)));
                    }
                } else if (requiredTimeComplex.getReal() < tofAtMinusOne.getReal()) {
                    data.setOption(CaseOptions.M5PSHORT);
                    data.setKn(Complex.toComplex(-1.0));
                    data.setKm(Complex.toComplex(0.0));
                    data.setKi(Complex.toComplex(-0.5));
                    data.setZ(Complex.toComplex(0.5));
                    data.setF0(tofAtMinusOne.clone());
                    data.setF1(initializationData.TofZero.clone());
                    data.setFi(calculateTimeOfFlight(initializationData.S, Complex.toComplex(-0.5), nRev, initializationData.Tau));
                    data.setFs(requiredTimeComplex.clone());
                    data.calculateXsNoPow();
                    data.setKs(Complex.add(data.getKn(), Complex.multiply(Complex.subtract(data.getKm(), data.getKn()), data.getXs())));
                } else {
                    data.setOption(CaseOptions.M6PSHORT);
                    data.setKn(Complex.toComplex(-1.0));
                    data.setKm(Complex.toComplex(-s_sqrt2));
                    data.setKi(Complex.toComplex((-1.0 - 2.0 * s_sqrt2) / 3.0));
                    data.setZ(Complex.toComplex(4.0 / 9.0));
                    data.setAlpha(Complex.toComplex(0.5));
                    // F1 = 0 again belongs to km = −√2, where 2 − k² is zero and the bracket term
                    // is 2π(nRev + 1), so the time is unbounded.
                    data.setF0(Complex.divide(Complex.toComplex(1.0), tofAtMinusOne));
                    data.setF1(Complex.toComplex(0.0));
                    data.setFi(Complex.divide(Complex.toComplex(1.0), calculateTimeOfFlight(initializationData.S, data.getKi(), nRev, initializationData.Tau)));
                    data.setFs(Complex.divide(Complex.toComplex(1.0), requiredTimeComplex));
                    data.calculateXsNoPow();
                    if (data.getXs().getReal() > 0.0) {
                        data.setXs(Complex.pow(data.getXs(), data.getAlpha()));
                    } else {
                        data.setXs(Complex.negate(Complex.pow(Complex.abs(data.getXs()), data.getAlpha())).clone());
                    }
                    data.setKs(Complex.add(data.getKn(), Complex.multiply(Complex.subtract(data.getKm(), data.getKn()), data.getXs())));
                }
            } else if (initializationData.PathType == LambertPathType.SHORT_PATH) {
                if (requiredTimeComplex.getReal() > tofAtMinusOne.getReal()) {
                    if (kmin.getReal() < -1.0) {
                        data.setOption(CaseOptions.M1MSHORT);
                        data.setKn(kmin.clone());
                        data.setKm(Complex.toComplex(-s_sqrt2));
                        data.setKi(Complex.multiply(Complex.subtract(kmin, Complex.toComplex(s_sqrt2)), Complex.toComplex(0.5)));
                        data.setZ(Complex.toComplex(0.25));
                        data.setAlpha(Complex.toComplex(0.5));
                        data.setF0(Complex.divide(Complex.toComplex(1.0), tofmin));
                        data.setF1(Complex.toComplex(0.0));
                        data.setFi(Complex.divide(Complex.toComplex(1.0), calculateTimeOfFlight(initializationData.S, data.getKi(), nRev, initializationData.Tau)));
                        data.setFs(Complex.divide(Complex.toComplex(1.0), requiredTimeComplex));
                        data.calculateXsNoPow();
                        if (data.getXs().getReal() > 0.0) {
                            data.setXs(Complex.pow(data.getXs(), data.getAlpha()));
                        } else {
                            data.setXs(Complex.negate(Complex.pow(Complex.abs(data.getXs()), data.getAlpha())).clone());
                        }
                        data.setKs(Complex.add(data.getKn(), Complex.multiply(Complex.subtract(data.getKm(), data.getKn()), data.getXs())));
                    } else {
                        data.setOption(CaseOptions.M2MSHORT);
                        data.setKn(Complex.toComplex(-1.0));
                        data.setKm(Complex.toComplex(-s_sqrt2));
                        data.setKi(Complex.toComplex(-(1.0 + 2.0 * s_sqrt2) / 3.0));
                        data.setZ(Complex.toComplex(4.0 / 9.0));
                        data.setAlpha(Complex.toComplex(0.5));
                        data.setF0(Complex.divide(Complex.toComplex(1.0), tofAtMinusOne));
                        data.setF1(Complex.toComplex(0.0));
                        data.setFi(Complex.divide(Complex.toComplex(1.0), calculateTimeOfFlight(initializationData.S, data.getKi(), nRev, initializationData.Tau)));
                        data.setFs(Complex.divide(Complex.toComplex(1.0), requiredTimeComplex));
                        data.calculateXsNoPow();
                        if (data.getXs().getReal() > 0.0) {
                            data.setXs(Complex.pow(data.getXs(), data.getAlpha()));
                        } else {
                            data.setXs(Complex.negate(Complex.pow(Complex.abs(data.getXs()), data.getAlpha())).clone());
                        }
                        data.setKs(Complex.add(data.getKn(), Complex.multiply(Complex.subtract(data.getKm(), data.getKn()), data.getXs())));
                    }
                } else {
                    data.setOption(CaseOptions.M3MSHORT);
                    data.setKn(kmin.clone());
                    data.setKm(Complex.toComplex(-1.0));
                    data.setKi(Complex.multiply(Complex.add(Complex.toComplex(-1.0), kmin), Complex.toComplex(0.5)));
                    data.setZ(Complex.toComplex(0.25));
                    data.setAlpha(Complex.toComplex(0.5));
                    data.setF0(tofmin.clone());
                    data.setF1(tofAtMinusOne.clone());
                    data.setFi(calculateTimeOfFlight(initializationData.S, data.getKi(), nRev, initializationData.Tau));
                    data.setFs(requiredTimeComplex.clone());
                    data.calculateXsNoPow();
                    if (data.getXs().getReal() < 0.0) {
                        data.setKs(Complex.subtract(data.getKi(), Complex.divide(Complex.multiply(Complex.add(data.getKi(), Complex.toComplex(1.0)), Complex.subtract(data.getFi(), data.getFs())), Complex.subtract(data.getFi(), tofAtMinusOne))));
                        if (data.getKs().getReal() < -s_sqrt2) {
                            data.setKs(Complex.toComplex(-s_sqrt2 + nRev * 0.05));
                        }
                    } else {
                        data.setXs(Complex.pow(data.getXs(), data.getAlpha()));
                        data.setKs(Complex.add(data.getKn(), Complex.multiply(Complex.subtract(data.getKm(), data.getKn()), data.getXs())));
                    }
                    // A second floor at −√2 + 0.1·nRev applies after either branch, so for two
                    // revolutions ks is at least about −1.214.
                    if (data.getKs().getReal() < -s_sqrt2) {
                        data.setKs(Complex.toComplex(-s_sqrt2 + nRev * 0.1));
                    }
                }
            } else if (requiredTimeComplex.getReal() < initializationData.TofZero.getReal()) {
                data.setOption(CaseOptions.M4MLONG);
                data.setKn(kmin.clone());
                data.setKm(Complex.toComplex(0.0));
                data.setKi(Complex.multiply(kmin, Complex.toComplex(0.5)));
                data.setZ(Complex.toComplex(0.25));
                data.setAlpha(Complex.toComplex(0.5));
                data.setF0(tofmin.clone());
                data.setF1(initializationData.TofZero.clone());
                data.setFi(calculateTimeOfFlight(initializationData.S, data.getKi(), nRev, initializationData.Tau));
                data.setFs(requiredTimeComplex.clone());
                data.calculateXsNoPow();
                if (data.getXs().getReal() > 0.0) {
                    data.setXs(Complex.pow(data.getXs(), data.getAlpha()));
                } else {
                    data.setXs(Complex.negate(Complex.pow(Complex.abs(data.getXs()), data.getAlpha())).clone());
                }
                data.setKs(Complex.add(data.getKn(), Complex.multiply(Complex.subtract(data.getKm(), data.getKn()), data.getXs())));
                // For targets above twice the minimum time, the interpolated ks is negated.
                if (requiredTimeComplex.getReal() > 2.0 * tofmin.getReal()) {
                    data.setKs(Complex.negate(data.getKs()).clone());
                }
            } else if (requiredTimeComplex.getReal() < calculateTimeOfFlight(initializationData.S, Complex.toComplex(1.0), nRev, initializationData.Tau).getReal()) {
                data.setOption(CaseOptions.M5MLONG);
                data.setKn(Complex.toComplex(0.0));
                data.setKm(Complex.toComplex(1.0));
                data.setKi(Complex.toComplex(0.5));
                data.setAlpha(Complex.toComplex(5.0 / 6.0));
                data.setZ(Complex.pow(Complex.toComplex(0.5), data.getAlpha()));
                data.setF0(initializationData.TofZero.clone());
                data.setF1(calculateTimeOfFlight(initializationData.S, Complex.toComplex(1.0), nRev, initializationData.Tau));
                data.setFi(calculateTimeOfFlight(initializationData.S, Complex.toComplex(0.5), nRev, initializationData.Tau));
                data.setFs(requiredTimeComplex.clone());
                data.calculateXsNoPow();
                if (data.getXs().getReal() > 0.0) {
                    data.setXs(Complex.pow(data.getXs(), data.getAlpha()));
                } else {
                    data.setXs(Complex.negate(Complex.pow(Complex.abs(data.getXs()), data.getAlpha())).clone());
                }
                data.setKs(Complex.add(data.getKn(), Complex.multiply(Complex.subtract(data.getKm(), data.getKn()), data.getXs())));
            } else {
                data.setOption(CaseOptions.M6MLONG);
                data.setKn(Complex.toComplex(1.0));
                data.setKm(Complex.toComplex(s_sqrt2));
                data.setKi(Complex.toComplex((1.0 + 2.0 * s_sqrt2) / 3.0));
                data.setZ(Complex.toComplex(4.0 / 9.0));
                data.setAlpha(Complex.toComplex(0.5));
                data.setF0(Complex.divide(Complex.toComplex(1.0), calculateTimeOfFlight(initializationData.S, Complex.toComplex(1.0), nRev, initializationData.Tau)));
                data.setF1(Complex.toComplex(0.0));
                data.setFi(Complex.divide(Complex.toComplex(1.0), calculateTimeOfFlight(initializationData.S, data.getKi(), nRev, initializationData.Tau)));
                data.setFs(Complex.divide(Complex.toComplex(1.0), requiredTimeComplex));
                data.calculateXsNoPow();
                if (data.getXs().getReal() > 0.0) {
                    data.setXs(Complex.pow(data.getXs(), data.getAlpha()));
                } else {
                    data.setXs(Complex.negate(Complex.pow(Complex.abs(data.getXs()), data.getAlpha())).clone());
                }
                data.setKs(Complex.add(data.getKn(), Complex.multiply(Complex.subtract(data.getKm(), data.getKn()), data.getXs())));
            }
        }
        return data;
    }

    /**
     * Canonical flight time as a function of k, for given S, τ (t) and revolution count. f(k) uses
     * an acos form up to √2 − 1e-4, an acosh form above √2 + 1e-4, and a 17-term series in (k −
     * √2) in between. The result is scaled by S·sqrt(1 − kτ)·((1 − kτ)·f + τ). The bracket term is
     * π at k = 0 whichever sign is taken, so f is continuous there.
     */
    @Nonnull
    private static Complex calculateTimeOfFlight(@Nonnull Complex s, @Nonnull Complex x, double nRev, @Nonnull Complex t) {
        double sqrt2 = Math.sqrt(2.0);
        Complex tof = new Complex();

        if (x.getReal() <= sqrt2 - .0001) {
            // Example: k = 0 and nRev = 0 give a bracket of π and 2 − k² = 2, so f = π/2^1.5 ≈
            // 1.1107.
            Complex tofTerm = Complex.add(Complex.add(Complex.multiply(Complex.subtract(Complex.toComplex(1.0), Complex.sign(x)), Complex.toComplex(3.141592653589793)), Complex.multiply(Complex.sign(x), Complex.acos(Complex.subtract(Complex.multiply(x, x), Complex.toComplex(1.0))))), Complex.toComplex(6.283185307179586 * nRev));
            Complex x3 = Complex.subtract(Complex.toComplex(2.0), Complex.multiply(x, x));
            tof = Complex.subtract(Complex.divide(tofTerm, Complex.sqrt(Complex.multiply(Complex.multiply(x3, x3), x3))), Complex.divide(x, x3));
        } else if (x.getReal() > sqrt2 + .0001) {
            // With u = k² − 1, f = (k − acosh(u)/sqrt(u − 1))/(u − 1), where u − 1 = k² − 2 is
            // positive on this side of √2.
            Complex x3 = Complex.multiply(Complex.add(x, Complex.toComplex(1.0)), Complex.subtract(x, Complex.toComplex(1.0)));
            Complex tofTerm = Complex.multiply(Complex.negate(Complex.acosh(x3)), Complex.sqrt(Complex.divide(Complex.toComplex(1.0), Complex.subtract(x3, Complex.toComplex(1.0)))));
            x3 = Complex.subtract(x3, Complex.toComplex(1.0));
            tof = Complex.divide(Complex.add(tofTerm, x), x3);
        } else {
            double a1, a2, a3, a4, a5, a6, a7, a8, a9, a10, a11, a12, a13, a14, a15, a16, a17;

            // Series coefficients for f about k = √2; the constant term √2/3 is what lets TofPara
            // be written in closed form.
            a1 = sqrt2 / 3.0;
            a2 = -.2;
            a3 = 2.0 * sqrt2 / 35.0;
            a4 = -0.031746031746031744;
            a5 = 2.0 * sqrt2 / 231.0;
            a6 = -0.004662004662004662;
            a7 = 8.0 * sqrt2 / 6435.0;
            a8 = -0.0006581653640477169;
            a9 = 8.0 * sqrt2 / 46189.0;
            a10 = -9.07245489288833e-05;
            a11 = 16.0 * sqrt2 / 676039.0;
            a12 = -1.23069822894833e-05;
            a13 = 16.0 * sqrt2 / 5014575.0;
            a14 = -1.6503616097008256e-06;
            a15 = 128.0 * sqrt2 / 300540195.0;
            a16 = -2.1940291194458678e-07;
            a17 = 128.0 * sqrt2 / 2268783825.0;

            // Series expansion about sqrt(2).
            Complex sx = Complex.subtract(x, Complex.toComplex(sqrt2));
            Complex c2 = Complex.multiply(sx, sx);
            Complex c3 = Complex.multiply(c2, sx);
            Complex c4 = Complex.multiply(c3, sx);
            Complex c5 = Complex.multiply(c4, sx);
            Complex c6 = Complex.multiply(c5, sx);
            Complex c7 = Complex.multiply(c6, sx);
            Complex c8 = Complex.multiply(c7, sx);
            Complex c9 = Complex.multiply(c8, sx);
            Complex c10 = Complex.multiply(c9, sx);
            Complex c11 = Complex.multiply(c10, sx);
            Complex c12 = Complex.multiply(c11, sx);
            Complex c13 = Complex.multiply(c12, sx);
            Complex c14 = Complex.multiply(c13, sx);
            Complex c15 = Complex.multiply(c14, sx);
            Complex c16 = Complex.multiply(c15, sx);

            tof = Complex.toComplex(a1);
            tof = Complex.add(tof, Complex.multiply(Complex.toComplex(a2), sx));
            tof = Complex.add(tof, Complex.multiply(Complex.toComplex(a3), c2));
            tof = Complex.add(tof, Complex.multiply(Complex.toComplex(a4), c3));
            tof = Complex.add(tof, Complex.multiply(Complex.toComplex(a5), c4));
            tof = Complex.add(tof, Complex.multiply(Complex.toComplex(a6), c5));
            tof = Complex.add(tof, Complex.multiply(Complex.toComplex(a7), c6));
            tof = Complex.add(tof, Complex.multiply(Complex.toComplex(a8), c7));
            tof = Complex.add(tof, Complex.multiply(Complex.toComplex(a9), c8));
            tof = Complex.add(tof, Complex.multiply(Complex.toComplex(a10), c9));
            tof = Complex.add(tof, Complex.multiply(Complex.toComplex(a11), c10));
            tof = Complex.add(tof, Complex.multiply(Complex.toComplex(a12), c11));
            tof = Complex.add(tof, Complex.multiply(Complex.toComplex(a13), c12));
            tof = Complex.add(tof, Complex.multiply(Complex.toComplex(a14), c13));
            tof = Complex.add(tof, Complex.multiply(Complex.toComplex(a15), c14));
            tof = Complex.add(tof, Complex.multiply(Complex.toComplex(a16), c15));
            tof = Complex.add(tof, Complex.multiply(Complex.toComplex(a17), c16));
        }

        // t1 = 1 − kτ goes negative for k above 1/τ with positive τ, and the square root is then
        // taken in complex arithmetic.
        Complex t1 = Complex.subtract(Complex.toComplex(1.0), Complex.multiply(x, t));
        return Complex.multiply(Complex.multiply(s, Complex.sqrt(t1)), Complex.add(Complex.multiply(t1, tof), t));
    }

    /**
     * Shared setup for the two closed-form transfers. It rejects a non-positive gravitational
     * parameter, undefined or zero positions, a chord under 1e-8 in position units, and a tiny
     * transfer angle. It then fills in the radii, the cosine and angle of the transfer, and the
     * semiperimeter S = (r1 + r2 + c)/2.
     */
    @Nonnull
    private IntermediateValues processCommonCalculations(@Nonnull Cartesian initialPosition, @Nonnull Cartesian finalPosition) {
        if (this.getGravitationalParameter() <= 0.0) {
            throw new PropertyInvalidException("GravitationalParameter", PropertyInvalidException.PropertyMustBePositive);
        }
        if (initialPosition.getIsUndefined() || Cartesian.equals(initialPosition, Cartesian.getZero())) {
            throw new ArgumentException(Localization.getInvalidPosition(), "initialPosition");
        }
        if (finalPosition.getIsUndefined() || Cartesian.equals(finalPosition, Cartesian.getZero())) {
            throw new ArgumentException(Localization.getInvalidPosition(), "finalPosition");
        }

        IntermediateValues iter = new IntermediateValues();
        iter.Chord = Cartesian.subtract(finalPosition, initialPosition).getMagnitude();
        // The chord divides p in the minimum-energy case and e in the minimum-eccentricity case,
        // so nearly coincident positions are rejected first.
        if (iter.Chord < 1.0e-8) {
            throw new IllegalStateException(Localization.getInitialAndFinalPositionsTooClose());
        }

        double[] normali = {0.0};
        // normalize gives the unit vector and reports, through the one-element array, the value
        // stored as R1; the same pattern gives R2.
        UnitCartesian ui = initialPosition.normalize(normali);
        iter.R1 = normali[0];
        double[] normalf = {0.0};
        UnitCartesian uf = finalPosition.normalize(normalf);
        iter.R2 = normalf[0];
        iter.CosineTheta = ui.dot(Cartesian.toCartesian(uf));

        Cartesian crossProd = ui.cross(Cartesian.toCartesian(uf));
        double sinTheta = crossProd.getMagnitude();
        // sinθ is a magnitude and so never negative, which keeps θ within [0, π]. Example: r1 =
        // (1,0,0) and r2 = (0,1,0) give θ = π/2.
        iter.Theta = Trig.zeroToTwoPi(Math.atan2(sinTheta, iter.CosineTheta));

        // Nearly parallel positions are rejected too; in the minimum-energy case, 1 − cos θ in the
        // semi-parameter would vanish.
        if (iter.Theta < 1.0539284253265964e-08) {
            throw new IllegalStateException(Localization.getAngularSeparationTooSmall());
        }

        // S here is the semiperimeter in position units, not the canonical scale factor of the
        // same name in LambertKInitializationData.
        iter.S = 0.5 * (iter.R1 + iter.R2 + iter.Chord);

        return iter;
    }

    /**
     * Minimum-energy conic: a = S/2, p = r1·r2·(1 − cos θ)/c and e = sqrt(1 − p/a), with flight
     * time sqrt(a³/μ)·(α − β − sin α + sin β) and α = π. Example with r1 = r2 = 1 and θ = 90°: c ≈
     * 1.4142, S ≈ 1.7071, a ≈ 0.8536, p ≈ 0.7071 and e ≈ 0.4142.
     */
    private void calculateMinimumEnergySolution(@Nonnull IntermediateValues iter) {
        iter.SemimajorAxis = 0.5 * iter.S;
        iter.SemiParameter = iter.R1 * iter.R2 * (1.0 - iter.CosineTheta) / iter.Chord;
        iter.Eccentricity = Math.sqrt(1.0 - iter.SemiParameter / iter.SemimajorAxis);
        double alpha = Math.PI;
        // With a = S/2 the asin argument is sqrt((S − c)/S). It lies in [0, 1], because the chord
        // never exceeds the semiperimeter.
        double beta = 2.0 * Math.asin(Math.sqrt(0.5 * (iter.S - iter.Chord) / iter.SemimajorAxis));
        double tof = Math.sqrt(iter.SemimajorAxis * iter.SemimajorAxis * iter.SemimajorAxis / (this.getGravitationalParameter()));
        tof *= (alpha - beta - Math.sin(alpha) + Math.sin(beta));
        iter.TransferDuration = tof;
    }

    /**
     * Minimum-eccentricity conic: a is the mean radius, e = |r1 − r2|/c and p = a·(1 − e²), with
     * the same time formula but α = 2·asin(sqrt(S/(2a))). Equal radii give e = 0. Example: r1 = 1,
     * r2 = 2 and θ = 90° give c ≈ 2.236, e ≈ 0.447, a = 1.5 and p = 1.2.
     */
    private void calculateMinimumEccentricitySolution(@Nonnull IntermediateValues iter) {
        iter.SemimajorAxis = 0.5 * (iter.R1 + iter.R2);
        iter.Eccentricity = Math.abs(iter.R1 - iter.R2) / iter.Chord;
        iter.SemiParameter = iter.SemimajorAxis * (1.0 - iter.Eccentricity * iter.Eccentricity);
        // S/(2a) = (r1 + r2 + c)/(2(r1 + r2)) never exceeds 1, since c ≤ r1 + r2, so the asin
        // stays real.
        double alpha = 2.0 * Math.asin(Math.sqrt(0.5 * iter.S / iter.SemimajorAxis));
        double beta = 2.0 * Math.asin(Math.sqrt(0.5 * (iter.S - iter.Chord) / iter.SemimajorAxis));
        double tof = Math.sqrt(iter.SemimajorAxis * iter.SemimajorAxis * iter.SemimajorAxis / (this.getGravitationalParameter()));
        tof *= (alpha - beta - Math.sin(alpha) + Math.sin(beta));
        iter.TransferDuration = tof;
    }

    /**
     * Successive-substitution solver in physical units, used by the Battin entry point and as the
     * small-τ fallback. It forms the transfer angle from the requested direction, the
     * semiperimeter s, λ and kt2byms3 = 8μT²/(s³(1 + λ)⁶). It then iterates x through the
     * continued fractions until x settles, derives conic parameters, and passes them to
     * lambertHodograph.
     */
    @Nonnull
    private Tuple2<Cartesian, Cartesian> solve(@Nonnull Cartesian r1, @Nonnull Cartesian r2, @Nonnull Cartesian orbitalPlaneVector, @Nonnull LambertPathType lambertPathType, @Nonnull OrbitDirectionType lambertDirectionOfFlight, int nRev, double requiredTime) {
        double y = 0.0;
        double magr1 = r1.getMagnitude();
        double magr2 = r2.getMagnitude();

        double dotProd = r1.dot(r2);
        double denominator = magr1 * magr2;
        double quotient = dotProd / denominator;
        // Clamps rounding overshoot so the cosine passed to atan2 stays within [−1, 1].
        if (Math.abs(quotient) > 1) {
            quotient = 1 * MathHelper.sign(quotient);
        }
        Cartesian r1CrossR2 = r1.cross(r2);

        Cartesian rvec = new Cartesian(0.0, 0.0, 1.0);
        // The reference axis is +z for prograde and −z otherwise; the sign of its dot product with
        // r1 × r2 decides whether θ falls below or above π. Example: r1 = (1,0,0) and r2 = (0,1,0)
        // give θ = π/2 for prograde, and −π/2, wrapped to 3π/2, for retrograde.
        if (lambertDirectionOfFlight == OrbitDirectionType.RETROGRADE) {
            rvec = rvec.invert();
        }

        double theta = Trig.zeroToTwoPi(Math.atan2(MathHelper.sign(rvec.dot(r1CrossR2)) * r1CrossR2.getMagnitude() / (magr1 * magr2), quotient));

        // Semiperimeter of the triangle formed by the center and the two positions: (r1 + r2 + |r2
        // − r1|)/2.
        double s = (magr1 + magr2 + Cartesian.subtract(r2, r1).getMagnitude()) * 0.5;

        double ratioMinusOne = magr2 / magr1 - 1.0;

        // λ = sqrt(r1·r2)·cos(θ/2)/s, which turns negative once θ passes π. Example: r1 = r2 = 1
        // and θ = 90° give s ≈ 1.7071, λ ≈ 0.4142 and lambda2 = (0.5858/1.4142)² ≈ 0.1716.
        double lambda = 1.0 / s * Math.sqrt(magr1 * magr2) * Math.cos(theta * 0.5);
        double lambda2 = Math.pow((1.0 - lambda) / (1.0 + lambda), 2.0);

        double kt2byms3 = 8.0 * this.getGravitationalParameter() * requiredTime * requiredTime / (s * s * s * Math.pow(1.0 + lambda, 6.0));

        double x;
        // The starting x is lambda2 without revolutions and 1 + 4·lambda2 with them.
        if (nRev > 0) {
            x = 1.0 + 4.0 * lambda2;
        } else {
            x = lambda2;
        }
        // Long multi-revolution paths iterate on a separate root. xn starts at 1e-20 and x1 at 10,
        // so the loop condition holds on entry. Each pass solves a cubic in closed form for yLong,
        // then takes the smaller root of x² − Bx + lambda2 = 0, with B = kt2byms3/yLong² − (1 +
        // lambda2).
        if ((lambertPathType == LambertPathType.LONG_PATH) && (nRev > 0)) {
            double xn = 1.0e-20;
            double x1 = 10.0;
            int niter = 1;

            while ((Math.abs(xn - x1) >= m_fixedDurationTolerance) && (niter <= m_fixedDurationIterations)) {
                x1 = xn;

                double xO = 1.0 / (2.0 * (lambda2 - x1 * x1));
                double fO = Math.sqrt(x1);
                double f1 = (nRev * 3.141592653589793 * 0.5 + Math.atan(fO)) / fO;
                double f2f3 = xO * (lambda2 + x1) * (1.0 + 2.0 * x1 + lambda2);
                double ans = 6.75 * (xO * kt2byms3 * fO * ((lambda2 - x1 * x1) * f1 - (lambda2 + x1))) / Math.pow(fO * (1.0 + f2f3), 3.0);

                double h;
                // Negative ans uses the trigonometric form of the cubic solution; non-negative ans
                // uses the cube-root form h = root + 1/root.
                if (ans < 0.0) {
                    h = 2.0 * Math.cos(1.0 / 3.0 * Math.acos(Math.sqrt(ans + 1.0)));
                } else {
                    double root = Math.pow(Math.sqrt(ans) + Math.sqrt(ans + 1.0), 1.0 / 3.0);
                    h = root + 1.0 / root;
                }
                double yLong = 2.0 / 3.0 * fO * (1.0 + f2f3) * (Math.sqrt(ans + 1.0) / h + 1.0);

                xn = 0.5 * (kt2byms3 / (yLong * yLong) - (1.0 + lambda2) - Math.sqrt(Math.pow(kt2byms3 / (yLong * yLong) - (1.0 + lambda2), 2.0) - 4.0 * lambda2));
                ++niter;
            }
            x1 = xn;
            double lnumber = s * Math.pow(1.0 + lambda, 2.0) * (1.0 + x1) * (lambda2 + x1) / (8.0 * x1);
            double a = 2.0 * magr1 * magr2 * (1.0 + x1) * Math.pow(Math.sin(theta * 0.5), 2.0) /
                    (s * Math.pow(1.0 + lambda, 2.0) * (lambda2 + x1));

            double e = Math.sqrt(1.0 - a / lnumber);
            // Failure is flagged when the counter has reached the cap or when a or e came out NaN,
            // for instance from a negative value under a square root; with a handler registered,
            // the result is still returned.
            if ((niter >= m_fixedDurationIterations) || Double.isNaN(a) || Double.isNaN(e)) {
                if ((EventHandler<FailedToConvergeEventArgs>) FailedToConvergeEvent.get() == null) {
                    throw new ArithmeticException(Localization.getTwoBodyTooManyIterations());
                }

                FailedToConvergeEventArgs eventArgs = new FailedToConvergeEventArgs(niter, Math.abs(xn - x1), nRev, lambertPathType, lambertDirectionOfFlight);
                FailedToConvergeEvent.get().invoke(this, eventArgs);
            }
            return this.lambertHodograph(r1, r2, orbitalPlaneVector, a, e, theta, requiredTime);
        }

        int niter = 1;
        double x1 = 10.0;
        // Zero-revolution and short multi-revolution paths. Each pass builds fT and fD from x,
        // through calculateXi when there are no revolutions, and takes y from a cubic solved with
        // the continued fraction calculateK. It then updates x from y, while x1 keeps the previous
        // value for the convergence test.
        while ((Math.abs(x - x1) >= m_fixedDurationTolerance) && (niter <= m_fixedDurationIterations)) {
            x1 = x;
            double fT;
            double fD;

            if (nRev > 0) {
                double xO = 1.0 / ((1.0 + 2.0 * x1 + lambda2) * (4.0 * x1 * x1));
                double f1 = (nRev * 3.141592653589793 * 0.5 + Math.atan(Math.sqrt(x1))) / Math.sqrt(x1);
                fT = xO * Math.pow(lambda2 + x1, 2.0) * (3.0 * Math.pow(1.0 + x1, 2.0) * f1 - (3.0 + 5.0 * x1));
                fD = xO * kt2byms3 * ((x1 * x1 - x1 * (1.0 + lambda2) - 3.0 * lambda2) * f1 + (3.0 * lambda2 + x1));
            } else {
                double xi = calculateXi(x1);
                double xO = 1.0 / ((1.0 + 2.0 * x1 + lambda2) * (4.0 * x1 + xi * (3.0 + x1)));
                fT = Math.pow(lambda2 + x1, 2.0) * (1.0 + 3.0 * x1 + xi) * xO;
                fD = kt2byms3 * (x1 - lambda2 + xi) * xO;
            }
            // When fD is 0, function and u are 0, calculateK(0) returns 1/3, and y = (1 + fT)/3·(2
            // + 1) = 1 + fT.
            double function = 6.75 * fD / Math.pow(1.0 + fT, 3.0);
            double u = 0.5 * function / (1.0 + Math.sqrt(1.0 + function));
            double k = calculateK(u);
            y = (1.0 + fT) / 3.0 * (2.0 + Math.sqrt(1.0 + function) / (1.0 + 2.0 * u * k * k));

            // Closed-form update of x from y; since y enters only as kt2byms3/y², a larger y gives
            // a smaller x.
            x = Math.sqrt(Math.pow((1.0 - lambda2) * 0.5, 2.0) + kt2byms3 / (y * y)) - (1.0 + lambda2) * 0.5;

            ++niter;
        }
        // p and e are both built from x1, the previous iterate that the convergence test compared
        // against.
        double p = 2.0 * magr1 * magr2 * y * y * Math.pow(1.0 + x1, 2.0) * Math.pow(Math.sin(theta * 0.5), 2.0)
                / (kt2byms3 * s * Math.pow(1.0 + lambda, 2.0));
        double e = Math.sqrt((ratioMinusOne * ratioMinusOne + 4.0 * magr2 / magr1 * Math.pow(Math.sin(theta * 0.5), 2.0)
                * Math.pow((lambda2 - x1) / (lambda2 + x1), 2.0))
                / (ratioMinusOne * ratioMinusOne + 4.0 * magr2 / magr1 * Math.pow(Math.sin(theta * 0.5), 2.0)));
        // Same failure rule as the long-path branch; the reported epsilon is the last change in x.
        if ((niter >= m_fixedDurationIterations) || Double.isNaN(p) || Double.isNaN(e)) {
            if ((EventHandler<FailedToConvergeEventArgs>) FailedToConvergeEvent.get() == null) {
                throw new ArithmeticException(Localization.getTwoBodyTooManyIterations());
            }

            FailedToConvergeEventArgs eventArgs = new FailedToConvergeEventArgs(niter, Math.abs(x - x1), nRev, lambertPathType, lambertDirectionOfFlight);
            FailedToConvergeEvent.get().invoke(this, eventArgs);
        }

        return this.lambertHodograph(r1, r2, orbitalPlaneVector, p, e, theta, requiredTime);
    }

    /**
     * Turns a conic (semi-parameter p, eccentricity e) and transfer angle θ into velocities at r1
     * and r2. The radial term at r1 comes from μe/p and μ(1/r1 − 1/p), with its sign chosen to
     * reproduce r2. The plane normal comes from r1 × r2, or from the plane vector or an arbitrary
     * perpendicular when the positions are collinear. Each velocity is sqrt(μp)/r times a radial
     * term plus the unit tangential direction.
     */
    @Nonnull
    public final Tuple2<Cartesian, Cartesian> lambertHodograph(@Nonnull Cartesian r1, @Nonnull Cartesian r2, @Nonnull Cartesian orbitalPlaneVector, double p, double e, double theta, double tof) {
        Cartesian ve1 = new Cartesian(), ve2 = new Cartesian(), lvec = new Cartesian();
        double r1Mag = r1.getMagnitude();
        double r2Mag = r2.getMagnitude();
        // The collinearity threshold shrinks as |r2| grows: |sin θ| below 0.001/|r2| counts as
        // collinear.
        double nearZero = .001 / r2Mag;

        double cosBrkt1 = getGravitationalParameter() * (1.0 / r1Mag - 1.0 / p);
        // rdbr1 = (μe/p)² − (μ(1/r1 − 1/p))². A non-positive value, such as any circular orbit
        // with e = 0, gives a zero radial term; a positive value starts with the negative root.
        double rdbr1 = Math.pow(getGravitationalParameter() * e / p, 2.0) - cosBrkt1 * cosBrkt1;
        double rdbr1mag;

        if (rdbr1 <= 0.0) {
            rdbr1mag = 0.0;
        } else {
            rdbr1mag = -Math.sqrt(rdbr1);
        }

        // With sin θ near zero, r1 and r2 are parallel or antiparallel, so r1 × r2 cannot fix the
        // transfer plane.
        if (Math.abs(Math.sin(theta)) < nearZero) {
            // The positions are collinear, so the orbit normal comes from the orbital plane vector or an arbitrary perpendicular.
            Cartesian normal = new Cartesian();
            // A defined, nonzero plane vector gives the normal r1 × orbitalPlaneVector, so the
            // transfer plane contains that vector. Otherwise a perpendicular to r1 is built by
            // zeroing one component and swapping the other two with a sign change. Example: r1 =
            // (3,2,1) gives (−2,3,0), whose dot product with r1 is 0.
            if (!orbitalPlaneVector.getIsUndefined() && Cartesian.notEquals(orbitalPlaneVector, Cartesian.getZero())) {
                normal = r1.cross(orbitalPlaneVector);
            } else if (Math.abs(r1.getX()) > Math.abs(r1.getY())) {
                if (Math.abs(r1.getY()) > Math.abs(r1.getZ())) {
                    normal = new Cartesian(-r1.getY(), r1.getX(), 0.0);
                } else {
                    normal = new Cartesian(r1.getZ(), 0.0, -r1.getX());
                }
            } else {
                normal = new Cartesian(0.0, -r1.getZ(), r1.getY());
            }
            lvec = Cartesian.toCartesian(normal.normalize());
            // Only for ellipses: the period is 2π·sqrt(a³/μ) with a = p/(1 − e²). If the flight
            // time's remainder past whole periods exceeds half a period, the radial sign is
            // flipped.
            if (e < 1.0) {
                double period = 6.283185307179586 * Math.sqrt(p * p * p / (getGravitationalParameter() * Math.pow(1.0 - e * e, 3.0)));
                if (tof % period > period * 0.5) {
                    rdbr1mag = -rdbr1mag;
                }
            }
        } else {
            // d2 and d3 predict μ/r2 from each sign of the radial term rotated through θ; the sign
            // whose prediction lies closer to the actual μ/r2 is kept.
            double d2 = getGravitationalParameter() / p - rdbr1mag * Math.sin(theta) + cosBrkt1 * Math.cos(theta);
            double d3 = getGravitationalParameter() / p + rdbr1mag * Math.sin(theta) + cosBrkt1 * Math.cos(theta);

            if (Math.abs(getGravitationalParameter() / r2Mag - d3) < Math.abs(getGravitationalParameter() / r2Mag - d2)) {
                rdbr1mag = -rdbr1mag;
            }
            lvec = Cartesian.toCartesian(r1.cross(r2).normalize());
            // The normal is reversed when θ exceeds π, so the tangential directions follow the way
            // round that θ describes.
            if ((theta % 6.283185307179586) > Math.PI) {
                lvec = Cartesian.negate(lvec);
            }
        }
        Cartesian rcrossl = lvec.cross(r1);
        Cartesian r2crossl = lvec.cross(r2);

        // The radial term at r2, obtained by rotating the r1 pair (radial term, cosBrkt1) through
        // θ.
        double bRdbR1 = rdbr1mag * Math.cos(theta) + cosBrkt1 * Math.sin(theta);

        // The second term is the unit tangential direction, so the transverse speed is sqrt(μp)/r,
        // the angular momentum over the radius; the radial term is scaled by the same factor over
        // μ.
        ve1 = Cartesian.multiply(Math.sqrt(getGravitationalParameter() * p) / r1Mag,
                Cartesian.add(Cartesian.multiply(rdbr1mag / getGravitationalParameter(), r1),
                        Cartesian.divide(rcrossl, r1Mag)));
        ve2 = Cartesian.multiply(Math.sqrt(getGravitationalParameter() * p) / r2Mag,
                Cartesian.add(Cartesian.multiply(bRdbR1 / getGravitationalParameter(), r2),
                        Cartesian.divide(r2crossl, r2Mag)));

        return new Tuple2<Cartesian, Cartesian>(ve1, ve2);
    }

    /**
     * Continued-fraction function of x for the zero-revolution branch of solve. With η = (sqrt(1 +
     * x) − 1)/(sqrt(1 + x) + 1), it builds terms until the estimated change falls to 1e-16 or the
     * array fills, then evaluates the fraction from the deepest term upward. For x = 0, η = 0,
     * every term is 0, and the result is 8·2/(3 + 1/5) = 5.
     */
    private double calculateXi(double s) {
        double sqrtTerm = Math.sqrt(s + 1.0);
        double eta = (sqrtTerm - 1.0) / (sqrtTerm + 1.0);

        int count = 3;
        int count2 = 5;
        int componentNumerator = 0;

        double[] terms = new double[m_fractionMaxTermDepth];
        terms[componentNumerator] = eta * 9.0 / 7.0;

        double denomXi = 1.0 / (1.0 + terms[componentNumerator]);
        double oldXi = terms[componentNumerator];

        // This forward pass only decides how many terms to keep, using denomXi and oldXi to track
        // how much each new term would change the value; the value itself is recomputed below.
        while ((Math.abs(oldXi) > 1E-16) && (componentNumerator < (m_fractionMaxTermDepth - 1))) {
            count = count + 1;
            componentNumerator = componentNumerator + 1;
            count2 = count2 + 2;
            terms[componentNumerator] = eta * (count * count) / (count2 * (count2 + 2.0));
            denomXi = 1.0 / (1.0 + terms[componentNumerator] * denomXi);
            oldXi = oldXi * (denomXi - 1.0);
        }
        denomXi = 1.0;

        // Bottom-up evaluation over the kept terms, from the last one down to terms[1]; terms[0]
        // is applied in the return expression.
        for (count = componentNumerator; count > 0; count--) {
            denomXi = 1.0 + terms[count] / denomXi;
        }
        return 8.0 * (sqrtTerm + 1.0) / (3.0 + 1.0 / (5.0 + eta + terms[0] / denomXi));
    }

    /**
     * Continued fraction in n, the u from solve, used to solve the cubic for y. After the two
     * fixed opening terms, each pass adds a pair of terms whose coefficients come from the pass
     * count, stopping once the estimated change is at most 1e-16 or there is no room for another
     * pair. Example: n = 0 zeroes every term after the first, so the result is 1/3.
     */
    private double calculateK(double n) {
        double[] terms = new double[m_fractionMaxTermDepth];

        int count = 0;

        terms[0] = 1.0 / 3.0;
        double denom = 1.0 / (1.0 + terms[0]);
        double oldXi = terms[0];

        terms[1] = 4.0 * n / 27.0;
        denom = 1.0 / (1.0 + terms[1] * denom);
        oldXi = oldXi * (denom - 1.0);
        int componentNumerator = 2;

        // The bound 2·count + 2 < depth decides whether another pair is computed; with the default
        // depth of 20, the highest index written is 19.
        while ((Math.abs(oldXi) > 1E-16) && (2 * count + 2 < m_fractionMaxTermDepth)) {
            count = count + 1;
            terms[componentNumerator] = n * (2 * (3 * count + 1) * (6 * count - 1)) / (9 * (4 * count - 1) * (4 * count + 1));
            double nextDenom = 1.0 / (1.0 + terms[componentNumerator] * denom);
            oldXi = oldXi * (nextDenom - 1.0);

            componentNumerator = componentNumerator + 1;
            terms[componentNumerator] = n * (2 * (3 * count + 2) * (6 * count + 1)) / (9 * (4 * count + 1) * (4 * count + 3));
            denom = 1.0 / (1.0 + terms[componentNumerator] * nextDenom);
            oldXi = oldXi * (denom - 1.0);
            componentNumerator = componentNumerator + 1;
        }

        // count becomes the number of stored terms, 2 + 2·passes. The fraction is folded from the
        // last term down to terms[1], and l ends at 0, so kans = terms[0]/denom.
        count = 2 * count + 2;

        denom = 1.0;
        int l;
        for (l = (count - 1); l > 0; l--) {
            denom = 1.0 + terms[l] / denom;
        }

        double kans = terms[l] / denom;

        return kans;
    }

    /**
     * Starting angles for computeLambertKMin, indexed by revolution count minus one for 1 to 50
     * revolutions; they increase with the count and stay below π, the value used beyond 50.
     */
    private static double[] s_deltaebi0 = {
            2.848574491409989, 2.969741650979643, 3.019580167697935, 3.046926610519389,
            3.064234271059298, 3.076181942098407, 3.084928535937408, 3.091609722060586,
            3.096880371698017, 3.101144799326175, 3.104666193154276, 3.107623275458598,
            3.110141683599834, 3.112312323573015, 3.114202599175326, 3.115863547988180,
            3.117334525571622, 3.118646367629186, 3.119823577585527, 3.120885872947673,
            3.121849299546783, 3.122727048288564, 3.123530063142538, 3.124267500086222,
            3.124947077962162, 3.125575349828668, 3.126157915060319, 3.126699586762653,
            3.127204525113945, 3.127676344459340, 3.128118199993506, 3.128532858432090,
            3.128922756019091, 3.129290046440507, 3.129636640636758, 3.129964240067817,
            3.130274364653145, 3.130568376356246, 3.130847499185477, 3.131112836230147,
            3.131365384233320, 3.131606046106675, 3.131835641718049, 3.132054917224646,
            3.132264553175187, 3.132465171565739, 3.132657342004643, 3.132841587114613,
            3.133018387279276, 3.133188184826303};

    /**
     * √2 is the value of k where the time formulas switch form, and it bounds many of the clamps.
     */
    private static double s_sqrt2 = Math.sqrt(2.0);

    /**
     * Read live through the getter by the closed-form paths, solve and lambertHodograph; the
     * canonical units keep the value seen at construction.
     */
    private double gravitationalParameter;

    /**
     * Read only through its getter, and only by computeCanonicalUnits at construction.
     */
    private double centralBodyRadius;

    /**
     * Provides the type of engagement.
     */
    public enum EngagementType implements Enumeration {
        /**
         * The engagement is converged to a result where the position and time of intercept are near each other.
         */
        INTERCEPT(0),
        /**
         * The engagement is converged to a result where the initial and final positions are displaced by a specified distance apart.
         */
        PROXIMITY(1);

        /**
         * Integer code passed to each constant's constructor; getFromValue maps it back.
         */
        private final int value;

        EngagementType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        @Nonnull
        public static EngagementType getFromValue(int value) {
            // Accepts only the codes 0 and 1; any other value throws IllegalArgumentException.
            switch (value) {
                case 0:
                    return INTERCEPT;
                case 1:
                    return PROXIMITY;
                default:
                    throw new IllegalArgumentException("Undefined enum value.");
            }
        }

        @Nonnull
        public static EngagementType getDefault() {
            return INTERCEPT;
        }
    }

    /**
     * Passed to failure handlers: the final iteration counter, the residual at stop, the
     * revolution count, the path type and the direction. The residual is a canonical-time error
     * when the k solver raises the event, but a change in x when solve raises it, so its meaning
     * depends on the solver.
     */
    public static class FailedToConvergeEventArgs extends EventArgs {
        public FailedToConvergeEventArgs(int finalIteration, double finalEpsilon, int revolutionCount, @Nonnull LambertPathType pathType, @Nonnull OrbitDirectionType directionOfFlight) {
            this.m_finalIteration = finalIteration;
            this.m_finalEpsilon = finalEpsilon;
            this.m_revolutionCount = revolutionCount;
            this.m_pathType = pathType;
            this.m_directionOfFlight = directionOfFlight;
        }

        /**
         * Last residual; compare it only with values from the same solver, since the units differ.
         */
        private double m_finalEpsilon;

        public final double getFinalEpsilon() {
            return this.m_finalEpsilon;
        }

        /**
         * Counter at stop: one more than the cap from calculateLambertK, and one more than the
         * number of passes run from solve.
         */
        private int m_finalIteration;

        public final int getFinalIteration() {
            return this.m_finalIteration;
        }

        private int m_revolutionCount;

        public final int getRevolutionCount() {
            return this.m_revolutionCount;
        }

        @Nonnull
        private OrbitDirectionType m_directionOfFlight = OrbitDirectionType.getDefault();

        @Nonnull
        public final OrbitDirectionType getDirectionOfFlight() {
            return this.m_directionOfFlight;
        }

        @Nonnull
        private LambertPathType m_pathType = LambertPathType.getDefault();

        @Nonnull
        public final LambertPathType getPathType() {
            return this.m_pathType;
        }
    }

    /**
     * Labels which initial-guess branch formInitialGuesses took: the H and E values for zero
     * revolutions, the M values for multi-revolution cases, with M1PLONG_X and M1PLONG_B marking
     * the two adjustments of M1PLONG. calculateLambertK reads the label once, to hold k at or
     * below √2 for E1.
     */
    @Deprecated
    @Internal
    public enum CaseOptions implements Enumeration {
        H1(0),
        H2(1),
        H3(2),
        E1(3),
        E2(4),
        E3(5),
        E4(6),
        M1PLONG(7),
        M1PLONG_X(8),
        M1PLONG_B(9),
        M2PLONG(10),
        M3PLONG(11),
        M4PSHORT(12),
        M5PSHORT(13),
        M6PSHORT(14),
        M1MSHORT(15),
        M2MSHORT(16),
        M3MSHORT(17),
        M4MLONG(18),
        M5MLONG(19),
        M6MLONG(20);

        private final int value;

        CaseOptions(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        @Nonnull
        public static CaseOptions getFromValue(int value) {
            // Codes 0 to 20 map to the constants in declaration order; anything else throws
            // IllegalArgumentException.
            switch (value) {
                case 0:
                    return H1;
                case 1:
                    return H2;
                case 2:
                    return H3;
                case 3:
                    return E1;
                case 4:
                    return E2;
                case 5:
                    return E3;
                case 6:
                    return E4;
                case 7:
                    return M1PLONG;
                case 8:
                    return M1PLONG_X;
                case 9:
                    return M1PLONG_B;
                case 10:
                    return M2PLONG;
                case 11:
                    return M3PLONG;
                case 12:
                    return M4PSHORT;
                case 13:
                    return M5PSHORT;
                case 14:
                    return M6PSHORT;
                case 15:
                    return M1MSHORT;
                case 16:
                    return M2MSHORT;
                case 17:
                    return M3MSHORT;
                case 18:
                    return M4MLONG;
                case 19:
                    return M5MLONG;
                case 20:
                    return M6MLONG;
                default:
                    throw new IllegalArgumentException("Undefined enum value.");
            }
        }

        @Nonnull
        public static CaseOptions getDefault() {
            return H1;
        }
    }

    /**
     * Mutable scratch record for the closed-form transfers. processCommonCalculations fills the
     * geometry (radii, chord, cosine and angle, semiperimeter); one solution method then adds the
     * orbit elements and the flight time in seconds.
     */
    private static class IntermediateValues {
        public double R1;
        public double R2;
        public double Chord;
        public double CosineTheta;
        public double Theta;
        public double S;
        public double SemimajorAxis;
        public double SemiParameter;  //p
        public double Eccentricity;
        public double TransferDuration;
    }

    /**
     * Canonical geometry computed once by lambertK and shared by formInitialGuesses and
     * calculateLambertK. The original positions and plane vector are kept so the small-τ fallback
     * can call solve in physical units. RequiredTimeCanonical is written later, by
     * calculateLambertK.
     */
    private static class LambertKInitializationData {
        @Nonnull
        public Cartesian PositionOne;
        public double PositionOneCanonicalMag;
        @Nonnull
        public Cartesian OrbitalPlaneVector;
        @Nonnull
        public Cartesian PositionOneCanonical;
        @Nonnull
        public Cartesian PositionTwo;
        @Nonnull
        public Cartesian PositionTwoCanonical;
        public double PositionTwoCanonicalMag;
        @Nonnull
        public OrbitDirectionType LambertDirectionOfFlight;
        @Nonnull
        public LambertPathType PathType;
        @Nonnull
        public Complex Tau;
        @Nonnull
        public Complex S;
        @Nonnull
        public Complex TofPara;
        @Nonnull
        public Complex TofZero;
        /**
         * Required duration divided by the canonical time unit; with the default units, one hour
         * is about 3600/806.8 ≈ 4.46.
         */
        public double RequiredTimeCanonical;

        /**
         * Gives each non-null reference field a starting value before lambertK assigns the real
         * ones.
         */
        public LambertKInitializationData() {
            this.PositionOne = new Cartesian();
            this.PositionOneCanonical = new Cartesian();
            this.OrbitalPlaneVector = new Cartesian();
            this.PositionTwo = new Cartesian();
            this.PositionTwoCanonical = new Cartesian();
            this.LambertDirectionOfFlight = OrbitDirectionType.getDefault();
            this.PathType = LambertPathType.getDefault();
            this.Tau = new Complex();
            this.S = new Complex();
            this.TofPara = new Complex();
            this.TofZero = new Complex();
        }
    }

    /**
     * k and flight time at the multi-revolution minimum-time point, or the required time in both
     * fields for zero revolutions; both accessors go through clone().
     */
    private static class LambertKMinPoint {
        @Nonnull
        private Complex tof;

        @Nonnull
        public final Complex getTof() {
            return this.tof.clone();
        }

        public final void setTof(@Nonnull Complex value) {
            this.tof = value.clone();
        }

        @Nonnull
        private Complex k;

        @Nonnull
        public final Complex getK() {
            return this.k.clone();
        }

        public final void setK(@Nonnull Complex value) {
            this.k = value.clone();
        }

        public LambertKMinPoint() {
            this.tof = new Complex();
            this.k = new Complex();
        }
    }

    /**
     * Working state for one initial guess: bracket ends kn and km, the interior sample ki and its
     * mapped position z, the sampled times or reciprocal times F0, F1, Fi and Fn, the target Fs,
     * the exponent alpha, the mapped position xs, the guess ks and the case label. Each case sets
     * the fields its helper reads before calling it.
     */
    private static class LambertKData {
        public LambertKData() {
            // alpha defaults to 1, so cases that never set it (H2, E1, E2, M5PSHORT) use xs
            // without a power.
            setAlpha(Complex.toComplex(1.0));
        }

        @Nonnull
        private Complex kn = new Complex();

        @Nonnull
        public final Complex getKn() {
            return this.kn.clone();
        }

        public final void setKn(@Nonnull Complex value) {
            this.kn = value.clone();
        }

        @Nonnull
        private Complex km = new Complex();

        @Nonnull
        public final Complex getKm() {
            return this.km.clone();
        }

        public final void setKm(@Nonnull Complex value) {
            this.km = value.clone();
        }

        @Nonnull
        private Complex ki = new Complex();

        @Nonnull
        public final Complex getKi() {
            return this.ki.clone();
        }

        public final void setKi(@Nonnull Complex value) {
            this.ki = value.clone();
        }

        @Nonnull
        private Complex z = new Complex();

        @Nonnull
        public final Complex getZ() {
            return this.z.clone();
        }

        public final void setZ(@Nonnull Complex value) {
            this.z = value.clone();
        }

        @Nonnull
        private Complex alpha = new Complex();

        @Nonnull
        public final Complex getAlpha() {
            return this.alpha.clone();
        }

        public final void setAlpha(@Nonnull Complex value) {
            this.alpha = value.clone();
        }

        @Nonnull
        private Complex f0 = new Complex();

        @Nonnull
        public final Complex getF0() {
            return this.f0.clone();
        }

        public final void setF0(@Nonnull Complex value) {
            this.f0 = value.clone();
        }

        @Nonnull
        private Complex f1 = new Complex();

        @Nonnull
        public final Complex getF1() {
            return this.f1.clone();
        }

        public final void setF1(@Nonnull Complex value) {
            this.f1 = value.clone();
        }

        @Nonnull
        private Complex fi = new Complex();

        @Nonnull
        public final Complex getFi() {
            return this.fi.clone();
        }

        public final void setFi(@Nonnull Complex value) {
            this.fi = value.clone();
        }

        @Nonnull
        private Complex fn = new Complex();

        @Nonnull
        public final Complex getFn() {
            return this.fn.clone();
        }

        public final void setFn(@Nonnull Complex value) {
            this.fn = value.clone();
        }

        @Nonnull
        private Complex fs = new Complex();

        @Nonnull
        public final Complex getFs() {
            return this.fs.clone();
        }

        public final void setFs(@Nonnull Complex value) {
            this.fs = value.clone();
        }

        @Nonnull
        private Complex xs = new Complex();

        @Nonnull
        public final Complex getXs() {
            return this.xs.clone();
        }

        public final void setXs(@Nonnull Complex value) {
            this.xs = value.clone();
        }

        @Nonnull
        private Complex ks = new Complex();

        @Nonnull
        public final Complex getKs() {
            return this.ks.clone();
        }

        public final void setKs(@Nonnull Complex value) {
            this.ks = value.clone();
        }

        @Nonnull
        private CaseOptions option = CaseOptions.getDefault();

        @Nonnull
        public final CaseOptions getOption() {
            return this.option;
        }

        public final void setOption(@Nonnull CaseOptions value) {
            this.option = value;
        }

        // Nominal case is 0 < xs < 1.
        public final void calculateXsPow() {
            // xs = z(F0 − Fs)(F1 − Fi) / ((Fi − Fs)(F1 − F0)z + (F0 − Fi)(F1 − Fs)), a rational
            // map sending Fs = F0 to 0, Fs = Fi to z and Fs = F1 to 1, then raised to alpha.
            // Example: H2 sets z = 1/3 with alpha 1, so a target equal to Fi gives ks = kn + (km −
            // kn)/3, which is exactly ki.
            setXs(Complex.pow(Complex.divide(Complex.multiply(Complex.multiply(getZ(), Complex.subtract(getF0(), getFs())), Complex.subtract(getF1(), getFi())), Complex.add(Complex.multiply(Complex.multiply(Complex.subtract(getFi(), getFs()), Complex.subtract(getF1(), getF0())), getZ()), Complex.multiply(Complex.subtract(getF0(), getFi()), Complex.subtract(getF1(), getFs())))), getAlpha()));
        }

        /**
         * The same map without the power, for cases that test the sign of xs before applying
         * alpha.
         */
        public final void calculateXsNoPow() {
            setXs(Complex.divide(Complex.multiply(Complex.multiply(getZ(), Complex.subtract(getF0(), getFs())), Complex.subtract(getF1(), getFi())), Complex.add(Complex.multiply(Complex.multiply(Complex.subtract(getFi(), getFs()), Complex.subtract(getF1(), getF0())), getZ()), Complex.multiply(Complex.subtract(getF0(), getFi()), Complex.subtract(getF1(), getFs())))));
        }

        /**
         * Used by E3 on reciprocal times, with constants supplied by the caller; the denominator
         * works out to a·e3 − c·e1 − b·e2, and the guess is −d times the ratio raised to alpha.
         */
        public final void calculateKs(double a, double b, double c, double d) {
            // term one
            Complex e1 = Complex.multiply(getFi(), Complex.subtract(getFs(), getFn()));

            // term two
            Complex e2 = Complex.multiply(getFs(), Complex.subtract(getFn(), getFi()));

            //term three
            Complex e3 = Complex.multiply(getFn(), Complex.subtract(getFs(), getFi()));

            // numerator: (a*e1 - c*e3)*b + c*a*e2
            Complex aC = Complex.multiply(e1, Complex.toComplex(a));
            Complex t1minust3 = Complex.subtract(aC, Complex.multiply(Complex.toComplex(c), e3));
            Complex t1minust3tb = Complex.multiply(t1minust3, Complex.toComplex(b));
            Complex cE2 = Complex.multiply(Complex.toComplex(c * a), e2);
            Complex numerator = Complex.add(t1minust3tb, cE2);

            // denominator
            Complex aE3 = Complex.multiply(e3, Complex.toComplex(a));
            Complex cE1 = Complex.multiply(Complex.toComplex(c), e1);
            Complex t2minust4 = Complex.subtract(aE3, cE1);
            Complex t2minust4bE2 = Complex.multiply(e2, Complex.toComplex(b));
            Complex denom = Complex.subtract(t2minust4, t2minust4bE2);

            // ks = -d * ratio^alpha
            setKs(Complex.multiply(Complex.toComplex(-d), Complex.pow(Complex.divide(numerator, denom), getAlpha())));
        }

        /**
         * Same algebra as calculateKs, used by E4. When the ratio's real part is not positive,
         * only the real part of −d·ratio^alpha is kept, so the guess stays real.
         */
        public final void calculateKsPrime(double a, double b, double c, double d) {
            // term one
            Complex e1 = Complex.multiply(getFi(), Complex.subtract(getFs(), getFn()));

            // term two
            Complex e2 = Complex.multiply(getFs(), Complex.subtract(getFn(), getFi()));

            //term three
            Complex e3 = Complex.multiply(getFn(), Complex.subtract(getFs(), getFi()));

            // numerator: (a*e1 - c*e3)*b + c*a*e2
            Complex aC = Complex.multiply(e1, Complex.toComplex(a));
            Complex t1minust3 = Complex.subtract(aC, Complex.multiply(Complex.toComplex(c), e3));
            Complex t1minust3tb = Complex.multiply(t1minust3, Complex.toComplex(b));
            Complex cE2 = Complex.multiply(Complex.toComplex(c * a), e2);
            Complex numerator = Complex.add(t1minust3tb, cE2);

            // denominator
            Complex aE3 = Complex.multiply(e3, Complex.toComplex(a));
            Complex cE1 = Complex.multiply(Complex.toComplex(c), e1);
            Complex t2minust4 = Complex.subtract(aE3, cE1);
            Complex t2minust4bE2 = Complex.multiply(e2, Complex.toComplex(b));
            Complex denom = Complex.subtract(t2minust4, t2minust4bE2);

            // ks = -d * ratio^alpha, keeping only the real part when the ratio is not positive.
            Complex ratio = Complex.divide(numerator, denom);
            if (ratio.getReal() > 0.0) {
                setKs(Complex.multiply(Complex.toComplex(-d), Complex.pow(ratio, getAlpha())));
            } else {
                setKs(Complex.toComplex(Complex.multiply(Complex.toComplex(-d), Complex.pow(ratio, getAlpha())).getReal()));
            }
        }
    }
}
