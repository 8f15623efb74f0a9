package agi.foundation.propagators;

import agi.foundation.ComponentLibrary;
import agi.foundation.FloatingPointComparison;
import agi.foundation.Localization;
import agi.foundation.Motion1;
import agi.foundation.compatibility.ArgumentException;
import agi.foundation.compatibility.ICloneable;
import agi.foundation.compatibility.MathHelper;
import agi.foundation.coordinates.Cartesian;
import agi.foundation.coordinates.UnitCartesian;
import agi.foundation.time.Duration;
import agi.foundation.time.JulianDate;

import javax.annotation.Nonnull;

/**
 * The initial orbit determination (IOD) solver computes the position and velocity
 * that satisfies three position measurements.
 */
public class InitialOrbitSolver implements ICloneable
{
    public InitialOrbitSolver()
    {
        // Default gravitational parameter. The timed solve adds 1/s² terms to μ/r³ terms, so μ
        // must be in the positions' length unit cubed per second squared.
        this(3.986004415e14);
    }

    /**
     * The value is stored as given. Every solve divides by it or takes a square root of it, so it
     * is expected to be positive.
     */
    public InitialOrbitSolver (double gravitationalParameter)
    {

        ComponentLibrary.getModels().validateLicense();
        this.setGravitationalParameter(gravitationalParameter);
    }

    /// <summary>
    /// Initializes a new instance of the <see cref="InitialOrbitSolver"/> class.
    /// </summary>
    /// <param name="solver">The solver.</param>
    private InitialOrbitSolver (@Nonnull InitialOrbitSolver solver)
    {
        // The license check runs on every construction path, so each clone repeats it.
        ComponentLibrary.getModels().validateLicense();
        this.setGravitationalParameter(solver.getGravitationalParameter());
    }

    /// <summary>
    /// Creates a copy of this instance.
    /// </summary>
    /// <returns>Copy of this instance.</returns>
    public final Object clone()
    {
        // The gravitational parameter is the only state, so this copy is complete.
        return new InitialOrbitSolver(this);
    }

    private double gravitationalParameter;

    /// <summary>
    /// Gets or sets the gravitational parameter.
    /// </summary>
    public final double getGravitationalParameter()
    {
        return gravitationalParameter;
    }
    public final void setGravitationalParameter(double value)
    {
        gravitationalParameter = value;
    }

    /// <summary>
    /// Solves the initial orbit determination problem for the given set of three position observations.
    /// The middle position's velocity is solved for using Gibbs method.
    /// </summary>
    /// <param name="position1">The first position observation.</param>
    /// <param name="position2">The second position observation.</param>
    /// <param name="position3">The third position observation.</param>
    /// <returns>The position and velocity of the middle observation.</returns>
    /// <exception cref="ArgumentException">if position1, position2, or position3 are equal to default(Cartesian) or are undefined.</exception>
    @Nonnull
    public final Motion1<Cartesian> solve(@Nonnull Cartesian position1, @Nonnull Cartesian position2, @Nonnull Cartesian position3)
    {
        validatePosition(position1, "position1");
        validatePosition(position2, "position2");
        validatePosition(position3, "position3");

        // The cyclic order 1×2, 2×3, 3×1 matters. Reversing any one product flips its sign and
        // corrupts capitalD, capitalN and their dot product. Gibbs method assumes the three
        // positions lie in one plane through the attracting body.
        Cartesian cross12 = position1.cross(position2);
        Cartesian cross23 = position2.cross(position3);
        Cartesian cross31 = position3.cross(position1);

        double scalarPosition1 = position1.getMagnitude();
        double scalarPosition2 = position2.getMagnitude();
        double scalarPosition3 = position3.getMagnitude();

        // Each cross product is weighted by the magnitude of the position it leaves out, e.g. |r1|
        // with r2×r3.
        Cartesian capitalD = Cartesian.add(Cartesian.add(Cartesian.multiply(scalarPosition1, cross23), Cartesian.multiply(scalarPosition2, cross31)), Cartesian.multiply(scalarPosition3, cross12));
        Cartesian capitalN = Cartesian.add(Cartesian.add(cross12, cross23), cross31);
        // Each coefficient is a difference of the other two magnitudes. When all three magnitudes
        // are equal, as on a circular orbit, capitalS is the zero vector.
        Cartesian capitalS = Cartesian.add(Cartesian.add(Cartesian.multiply(scalarPosition2 - scalarPosition3, position1), Cartesian.multiply(scalarPosition3 - scalarPosition1, position2)),
                Cartesian.multiply(scalarPosition1 - scalarPosition2, position3));
        Cartesian capitalNmultiplyPosition2 = capitalN.cross(position2);
        // The dot product must be positive. A negative value gives NaN from the square root. For
        // collinear positions, all the cross products vanish and the velocity becomes infinite or
        // NaN instead of throwing.
        double multiplier = Math.sqrt(this.getGravitationalParameter() / capitalD.dot(capitalN));
        Cartesian velocity2 = Cartesian.add(Cartesian.multiply(multiplier / scalarPosition2, capitalNmultiplyPosition2), Cartesian.multiply(multiplier, capitalS));

        return new Motion1<Cartesian>(position2, velocity2);
    }

    /**
     * Solves the initial orbit determination problem for the given set of three position observations.
     * The middle position's velocity is solved for using Gibbs method, and all three velocities are then calculated
     * using that middle velocity.
     *
     * @param position1 The first position observation.
     * @param position2 The second position observation.
     * @param position3 The third position observation.
     * @return The position and velocity for all three observations.
     * @exception ArgumentException position1, position2, or position3 are equal to {@code Cartesian.getZero()} or are
     *                 undefined.
     */
    @Nonnull
    public final InitialOrbitSolverResults solveForAllVelocities(@Nonnull Cartesian position1, @Nonnull Cartesian position2, @Nonnull Cartesian position3)
    {
        // Only the middle velocity comes from Gibbs method. The outer two velocities are derived
        // from it and from the orbit geometry it implies.
        Motion1<Cartesian> position2Motion = this.solve(position1, position2, position3);

        Cartesian velocity1;
        velocity1 = new Cartesian();
        Cartesian velocity3;
        velocity3 = new Cartesian();
        // One-element arrays serve as out parameters. computeSetOfVelocities assigns element 0 in
        // every branch, so the new Cartesian() placeholders never reach the result.
        Cartesian[] velocity1Reference = { velocity1 };
        Cartesian[] velocity3Reference = { velocity3 };
        this.computeSetOfVelocities(position1, position2, position3, position2Motion.getFirstDerivative(), velocity1Reference, velocity3Reference);
        velocity3 = velocity3Reference[0];
        velocity1 = velocity1Reference[0];

        Motion1<Cartesian> position1Motion = new Motion1<Cartesian>(position1, velocity1);
        Motion1<Cartesian> position3Motion = new Motion1<Cartesian>(position3, velocity3);

        return new InitialOrbitSolverResults(position1Motion, position2Motion, position3Motion);

    }

    /**
     * Solves the initial orbit determination problem for the given set of three position observations and their times.
     * The middle observation's velocity is solved from the three timed positions.
     *
     * @param position1 The first position observation.
     * @param position2 The second position observation.
     * @param position3 The third position observation.
     * @param position1Time The time of the first position observation.
     * @param position2Time The time of the second position observation.
     * @param position3Time The time of the third position observation.
     * @return The position and velocity of the middle observation.
     * @exception ArgumentException position1, position2, or position3 are equal to {@code Cartesian.getZero()} or are
     *                 undefined.
     * @exception ArgumentException position1Time, position2Time, and position3Time must be in chronological order.
     */
    @Nonnull
    public final Motion1<Cartesian> solve(@Nonnull Cartesian position1, @Nonnull Cartesian position2, @Nonnull Cartesian position3, @Nonnull JulianDate position1Time, @Nonnull JulianDate position2Time,
            @Nonnull JulianDate position3Time)
    {
        validatePosition(position1, "position1");
        validatePosition(position2, "position2");
        validatePosition(position3, "position3");

        // Equal times are rejected as well as reversed ones. This keeps all three intervals
        // strictly positive, so no divisor below is zero.
        if (JulianDate.greaterThanOrEqual(position1Time, position2Time) || JulianDate.greaterThanOrEqual(position2Time, position3Time))
        {
            throw new ArgumentException(Localization.getInputTimesMustBeInOrder());
        }

        Duration deltaT31 = JulianDate.subtract(position3Time, position1Time);
        Duration deltaT32 = JulianDate.subtract(position3Time, position2Time);
        Duration deltaT21 = JulianDate.subtract(position2Time, position1Time);

        // Herrick-Gibbs form: each coefficient is a time weight plus a μ/(12 r³) correction.
        // Example: times 0, 60 and 120 s give Δt21 = Δt32 = 60 and Δt31 = 120. The r2 factor Δt32
        // − Δt21 is then 0, so only r1 and r3 contribute.
        Cartesian velocity2 = Cartesian.add(
                Cartesian.add(
                        Cartesian.multiply((-1 * deltaT32.getTotalSeconds()) * (1 / (deltaT21.getTotalSeconds() * deltaT31.getTotalSeconds()) + this.getGravitationalParameter() / (12 * Math.pow(position1.getMagnitude(), 3))),
                                position1),
                        Cartesian.multiply(((Duration.subtract(deltaT32, deltaT21)).getTotalSeconds()) * (1 / (deltaT21.getTotalSeconds() * deltaT32.getTotalSeconds())
                                + this.getGravitationalParameter() / (12 * Math.pow(position2.getMagnitude(), 3))), position2)),
                Cartesian.multiply((deltaT21.getTotalSeconds()) * (1 / (deltaT32.getTotalSeconds() * deltaT31.getTotalSeconds()) + this.getGravitationalParameter() / (12 * Math.pow(position3.getMagnitude(), 3))),
                        position3));

        return new Motion1<Cartesian>(position2, velocity2);

    }

    /// <summary>
    /// Solves the initial orbit determination problem for the given set of three position observations and their times.
    /// The middle position's velocity is solved for from the three timed positions and all three velocities are then calculated using that middle velocity.
    /// </summary>
    /// <param name="position1">The first position observation.</param>
    /// <param name="position2">The second position observation.</param>
    /// <param name="position3">The third position observation.</param>
    /// <param name="position1Time">The time of the first position observation.</param>
    /// <param name="position2Time">The time of the second position observation.</param>
    /// <param name="position3Time">The time of the third position observation.</param>
    /// <returns>The position and velocity for all three observations.</returns>
    /// <exception cref="ArgumentException">if position1, position2, or position3 are equal to default(<see cref="Cartesian"/>) or are undefined.</exception>
    /// <exception cref="ArgumentException">if position1Time, position2Time, and position3Time must be in chronological order.</exception>
    @Nonnull
    public final InitialOrbitSolverResults solveForAllVelocities(@Nonnull Cartesian position1, @Nonnull Cartesian position2, @Nonnull Cartesian position3, @Nonnull JulianDate position1Time,
            @Nonnull JulianDate position2Time, @Nonnull JulianDate position3Time)
    {
        // Unlike the Gibbs overload, the middle velocity here comes from the timed solution. The
        // outer velocities are derived the same way as before.
        Motion1<Cartesian> position2Motion = this.solve(position1, position2, position3, position1Time, position2Time, position3Time);

        Cartesian velocity1;
        velocity1 = new Cartesian();
        Cartesian velocity3;
        velocity3 = new Cartesian();
        Cartesian[] velocity1Reference = { velocity1 };
        Cartesian[] velocity3Reference = { velocity3 };
        this.computeSetOfVelocities(position1, position2, position3, position2Motion.getFirstDerivative(), velocity1Reference, velocity3Reference);
        velocity3 = velocity3Reference[0];
        velocity1 = velocity1Reference[0];

        Motion1<Cartesian> position1Motion = new Motion1<Cartesian>(position1, velocity1);
        Motion1<Cartesian> position3Motion = new Motion1<Cartesian>(position3, velocity3);

        return new InitialOrbitSolverResults(position1Motion, position2Motion, position3Motion);

    }

    /// <summary>
    /// For the observed position and velocity determines the corresponding position and velocity for the other two observations.
    /// </summary>
    /// <param name="position1">The position one.</param>
    /// <param name="position2">The position two.</param>
    /// <param name="position3">The position three.</param>
    /// <param name="velocity2">The velocity two.</param>
    /// <param name="velocity1">The velocity one.</param>
    /// <param name="velocity3">The velocity three.</param>
    private void computeSetOfVelocities(@Nonnull Cartesian position1, @Nonnull Cartesian position2, @Nonnull Cartesian position3, @Nonnull Cartesian velocity2, @Nonnull Cartesian[] velocity1,
            @Nonnull Cartesian[] velocity3)
    {
        // Convert r1, r2, and r3 to unit vectors U1, U2, and U3 and scalar values for r1, r2, and r3
        double[] n1Reference = { 0.0 };
        UnitCartesian position1Unit = position1.normalize(n1Reference);
        double n1 = n1Reference[0];
        double[] n2Reference = { 0.0 };
        UnitCartesian position2Unit = position2.normalize(n2Reference);
        double n2 = n2Reference[0];
        double[] n3Reference = { 0.0 };
        UnitCartesian position3Unit = position3.normalize(n3Reference);
        double n3 = n3Reference[0];

        // h2 is the angular momentum implied by the middle velocity. Its direction fixes the sense
        // of motion, and its magnitude gives the semi-latus rectum p below. If velocity2 is
        // parallel to position2, h2 and p are zero.
        Cartesian h2 = position2.cross(velocity2);
        UnitCartesian h2Unit = h2.normalize();
        // Despite the names, the theta values are cosines of the angles between positions, not
        // angles.
        double theta12 = position1Unit.dot(Cartesian.toCartesian(position2Unit));
        double theta23 = position2Unit.dot(Cartesian.toCartesian(position3Unit));
        Cartesian unitVectorTheta12 = position1Unit.cross(Cartesian.toCartesian(position2Unit));
        Cartesian unitVectorTheta23 = position2Unit.cross(Cartesian.toCartesian(position3Unit));
        Cartesian unitVectorTheta13 = position1Unit.cross(Cartesian.toCartesian(position3Unit));
        // sigmaTheta values are sines of the transfer angles, signed by the orbit normal h2. A
        // negative value means the transfer angle exceeds 180 degrees in the direction of motion.
        double sigmaTheta12 = MathHelper.sign(h2Unit.dot(unitVectorTheta12)) * unitVectorTheta12.getMagnitude();
        double sigmaTheta23 = MathHelper.sign(h2Unit.dot(unitVectorTheta23)) * unitVectorTheta23.getMagnitude();
        double p = h2.getMagnitudeSquared() / this.getGravitationalParameter();

        // If 1 and 2 are on opposite sides of the body, use 1 and 3 instead.
        if (FloatingPointComparison.equalsSignificantDigits(theta12, -1, 8) && FloatingPointComparison.equalsSignificantDigits(sigmaTheta12, 0, 8))
        {
            double theta13 = position1Unit.dot(Cartesian.toCartesian(position3Unit));
            double sigmaTheta13 = MathHelper.sign(h2Unit.dot(unitVectorTheta13)) * unitVectorTheta13.getMagnitude();
            // This is the same relation as the else branch with r3 in place of r2. It still
            // divides by sigmaTheta13, so if 1 and 3 are also opposite, the result is infinite or
            // NaN.
            velocity1[0] = Cartesian.multiply(Math.sqrt(this.getGravitationalParameter() * p) / (n1 * n3 * sigmaTheta13),
                    Cartesian.add(Cartesian.subtract(position3, position1), Cartesian.multiply(n3 / p * (1 - theta13), position1)));
        }
        else
        {
            // The leading factor grows without bound as the 1–2 angle nears 0 or 180 degrees. Only
            // the exactly opposite case, within 8 significant digits, is diverted above.
            velocity1[0] = Cartesian.multiply(Math.sqrt(this.getGravitationalParameter() * p) / (n1 * n2 * sigmaTheta12),
                    Cartesian.add(Cartesian.subtract(position2, position1), Cartesian.multiply(n2 / p * (1 - theta12), position1)));
        }

        // If 2 and 3 are on opposite sides of the body, use 1 and 3 instead.
        if (FloatingPointComparison.equalsSignificantDigits(theta23, -1, 8) && FloatingPointComparison.equalsSignificantDigits(sigmaTheta23, 0, 8))
        {
            double theta13 = position1Unit.dot(Cartesian.toCartesian(position3Unit));
            double sigmaTheta13 = MathHelper.sign(h2Unit.dot(unitVectorTheta13)) * unitVectorTheta13.getMagnitude();
            // Unlike velocity1, the correction term here multiplies r3 and is subtracted. Keep the
            // signs of matching branches consistent when editing either one.
            velocity3[0] = Cartesian.multiply(Math.sqrt(this.getGravitationalParameter() * p) / (n3 * n1 * sigmaTheta13),
                    Cartesian.subtract(Cartesian.subtract(position3, position1), Cartesian.multiply(n1 / p * (1 - theta13), position3)));
        }
        else
        {
            velocity3[0] = Cartesian.multiply(Math.sqrt(this.getGravitationalParameter() * p) / (n3 * n2 * sigmaTheta23),
                    Cartesian.subtract(Cartesian.subtract(position3, position2), Cartesian.multiply(n2 / p * (1 - theta23), position3)));
        }
    }

    /// <summary>
    /// Validates the position.
    /// </summary>
    /// <param name="position">The position.</param>
    /// <param name="name">The name.</param>
    /// <exception cref="ArgumentException">If position is default(<see cref="Cartesian"/>) or undefined.</exception>
    private static void validatePosition(@Nonnull Cartesian position, String name)
    {
        // Zero and undefined positions are stopped here. Otherwise they would reach the divisions
        // by magnitude in every solve.
        if (position.equalsType(Cartesian.getZero()) || position.getIsUndefined())
        {
            throw new ArgumentException(Localization.invalidCartesianPoint(name));
        }
    }
}
