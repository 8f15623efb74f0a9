package agi.foundation.celestial;

import agi.foundation.coordinates.AxisIndicator;
import agi.foundation.geometry.shapes.Ellipsoid;

/**
 * Contains the defining parameters for the WGS84 Earth model, as defined in 
 * "Department of Defense World Geodetic System 1984".
 */
public final class WorldGeodeticSystem1984 {

	private WorldGeodeticSystem1984() {
		// Suppress default constructor for noninstantiability
	}

    /** The standard gravitational parameter, in m^3/s^2.  */
    public static final double GravitationalParameter = 3.986004418e14;

    /** The mean angular velocity of the Earth, in rad/sec.  */
    public static final double AngularVelocity = 7.292115e-5;

    /** The semimajor axis of the WGS84 Earth shape, in meters.  */
    public static final double SemimajorAxis = 6.378137E06;

    /** The reciprocal of the flattening of the WGS84 Earth, as defined in the reference.  */
    public static final double ReciprocalOfFlattening = 298.257223563;

    /** Gets a Ellipsoid representing the shape of the WGS84 Earth.  */
    public static Ellipsoid getShape() { return s_ellipsoid; }
    /**
     * The four parameters are compile-time constants, so createEllipsoid sees their values
     * regardless of field order.
     */
    private static Ellipsoid s_ellipsoid = createEllipsoid();
    
	private static Ellipsoid createEllipsoid()
	{
		// The polar semi-axis is a·(1 − 1/298.257223563) ≈ 6378137 − 21384.686 ≈ 6356752.314 m.
		// THIRD makes the third axis the symmetry axis.
		return new Ellipsoid(SemimajorAxis, SemimajorAxis * (1.0 - 1.0 / ReciprocalOfFlattening), AxisIndicator.THIRD);
	}
}
