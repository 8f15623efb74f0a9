package agi.foundation.propagators;

import agi.foundation.Motion1;
import agi.foundation.coordinates.Cartesian;

import javax.annotation.Nonnull;

/**
 * The results of calling {@link InitialOrbitSolver#solveForAllVelocities(agi.foundation.coordinates.Cartesian, agi.foundation.coordinates.Cartesian, agi.foundation.coordinates.Cartesian, agi.foundation.time.JulianDate, agi.foundation.time.JulianDate, agi.foundation.time.JulianDate)}
 * or {@link  InitialOrbitSolver#solveForAllVelocities(agi.foundation.coordinates.Cartesian, agi.foundation.coordinates.Cartesian, agi.foundation.coordinates.Cartesian)}.  An Initial Orbit Determination process solves
 * for the position and velocity of the satellite using three positions.  However, this IOD method solves for the velocity at
 * the middle observation.  To get the velocity at the other two observations requires some inferences about the geometry.  The method
 * attempts to compensate for unusual geometries to give you the best answer possible.
 */
public class InitialOrbitSolverResults
{
    /// <summary>
    /// Initializes a new instance of the <see cref="InitialOrbitSolverResults"/> class.
    /// </summary>
    /// <param name="position1Motion">The position and velocity for observation 1.</param>
    /// <param name="position2Motion">The position and velocity for observation 2.</param>
    /// <param name="position3Motion">The position and velocity for observation 3.</param>
    public InitialOrbitSolverResults(@Nonnull Motion1<Cartesian> position1Motion, @Nonnull Motion1<Cartesian> position2Motion, @Nonnull Motion1<Cartesian> position3Motion)
    {

        // The setters are private, so all three motions are fixed at construction. The default
        // Motion1 instances from the field initializers are always replaced here. The arguments
        // are stored exactly as passed.
        this.setPosition1Motion(position1Motion);
        this.setPosition2Motion(position2Motion);
        this.setPosition3Motion(position3Motion);
    }

    /// <summary>
    /// The position and velocity for observation 1.
    /// </summary>
    private Motion1<Cartesian> position1Motion = new Motion1<Cartesian>();

    /// <summary>
    /// Gets the position and velocity for observation 1.
    /// </summary>
    /// <value>The position one motion.</value>
    @Nonnull
    public final Motion1<Cartesian> getPosition1Motion()
    {
        // For the solveForAllVelocities overloads, the velocity at observation 1 is inferred from
        // the middle solution. If positions 1 and 2 are opposite, it comes from the 1–3 pair.
        return position1Motion;
    }
    private void setPosition1Motion(@Nonnull Motion1<Cartesian> value)
    {
        position1Motion = value;
    }

    /// <summary>
    /// The position and velocity for observation 2.
    /// </summary>
    @Nonnull private Motion1<Cartesian> position2Motion = new Motion1<Cartesian>();

    /// <summary>
    /// Gets the position and velocity for observation 2.
    /// </summary>
    /// <value>The position two motion.</value>
    @Nonnull
    public final Motion1<Cartesian> getPosition2Motion()
    {
        // This is the solver's direct result for the middle observation. Both outer motions are
        // derived from its velocity.
        return position2Motion;
    }
    private void setPosition2Motion(@Nonnull Motion1<Cartesian> value)
    {
        position2Motion = value;
    }

    /// <summary>
    /// The position and velocity for observation 3.
    /// </summary>
    @Nonnull private Motion1<Cartesian> position3Motion = new Motion1<Cartesian>();

    /// <summary>
    /// Gets the position and velocity for observation 3
    /// </summary>
    /// <value>The position three motion.</value>
    @Nonnull
    public final Motion1<Cartesian> getPosition3Motion()
    {
        // The velocity at observation 3 is inferred like observation 1's, falling back to the 1–3
        // pair when positions 2 and 3 are opposite.
        return position3Motion;
    }
    private void setPosition3Motion(@Nonnull Motion1<Cartesian> value)
    {
        position3Motion = value;
    }
}
