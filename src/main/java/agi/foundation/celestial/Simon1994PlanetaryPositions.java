/*
 * Computes approximate positions of the Moon, the planets from Mercury to Neptune, the Earth–Moon
 * barycenter and the Earth from closed-form series in elapsed time, and exposes each one as a
 * Point for the evaluator framework. Each public factory wraps one static compute method in a
 * callback held by a SimonPoint, and that point's evaluator calls the method at each requested
 * time. Each compute method turns the time since s_epoch into orbital elements and passes them
 * through elementsToCartesian. Planet and barycenter results are given relative to a Sun-centred
 * frame and the Moon's relative to an Earth-centred one, both with axes frozen at s_epoch. The
 * Earth is derived from the Moon by scaling and reversing its geocentric vector in a frame centred
 * on the Earth–Moon barycenter.
 */
package agi.foundation.celestial;

import agi.foundation.EvaluatorGroup;
import agi.foundation.Localization;
import agi.foundation.Motion1;
import agi.foundation.UnsupportedCaseException;
import agi.foundation.compatibility.ArgumentNullException;
import agi.foundation.compatibility.Enumeration;
import agi.foundation.compatibility.Func2;
import agi.foundation.coordinates.Cartesian;
import agi.foundation.coordinates.ModifiedKeplerianElements;
import agi.foundation.coordinates.OrbitalElements;
import agi.foundation.geometry.AxesFixedAtJulianDate;
import agi.foundation.geometry.Point;
import agi.foundation.geometry.PointEvaluator;
import agi.foundation.geometry.ReferenceFrame;
import agi.foundation.infrastructure.CopyContext;
import agi.foundation.infrastructure.DefinitionalObject;
import agi.foundation.infrastructure.DependencyEnumerator;
import agi.foundation.infrastructure.HashCode;
import agi.foundation.infrastructure.ValueDefinition;
import agi.foundation.time.JulianDate;
import agi.foundation.time.TimeIntervalCollection;
import agi.foundation.time.TimeIntervalCollection1;
import agi.foundation.time.TimeStandard;

import javax.annotation.Nonnull;

/** 
 Contains Simon 1994 implementations of planetary position algorithms.

*/
  public final class Simon1994PlanetaryPositions
{
/**
 * Gravitational parameters in cubic meters per second squared, matching the meter distances handed
 * to elementsToCartesian. The Earth value is used only by computeMoon; the Sun value is used by
 * every planet and by the barycenter.
 */
private static final double GravitationalParameterOfEarth = 3.98600435E14;
private static final double GravitationalParameterOfSun = 1.3271243959247965E20;
/**
 * Used only by computeMoon, whose semimajor axis series is in kilometers while the conversion
 * expects meters.
 */
private static final double MetersPerKilometer = 1000.0;
/**
 * Equals π/(180·3600). Worked example: the rate 1.295965810481E08 arcseconds per t-unit in
 * computeMoon times this factor is about 628.3 rad, or roughly 100 turns.
 */
private static final double RadiansPerArcSecond = 4.84813681109536e-06;

/**
 * Private constructor, so the class is used only through its static factories.
 */
private Simon1994PlanetaryPositions()
{
}

/**
 * Builds a new point on each call. The Func2 names its target by class, method name and parameter
 * types, and its invoke override calls computeMercury directly. Frame.SUN makes the evaluator
 * report values in the Sun-centred frame.
 */
@Nonnull
public static Point getMercury( )
{
    return new SimonPoint( new Func2<JulianDate, Motion1<Cartesian>>( Simon1994PlanetaryPositions.class, "computeMercury", new Class[] { JulianDate.class } )
    {
            public Motion1<Cartesian> invoke( JulianDate date )
            {
                return Simon1994PlanetaryPositions.computeMercury( date );
            }
        }, Frame.SUN);
}

/**
 * Same construction as getMercury, bound to computeVenus and the Sun-centred frame.
 */
@Nonnull
public static Point getVenus( )
{
    return new SimonPoint( new Func2<JulianDate, Motion1<Cartesian>>( Simon1994PlanetaryPositions.class, "computeVenus", new Class[] { JulianDate.class } )
    {
            public Motion1<Cartesian> invoke( JulianDate date )
            {
                return Simon1994PlanetaryPositions.computeVenus( date );
            }
        }, Frame.SUN);
}

/**
 * Bound to computeMoon with Frame.EARTH, so the values are the Moon's position relative to the
 * Earth's center of mass rather than to the Sun.
 */
@Nonnull
public static Point getMoon( )
{
    return new SimonPoint( new Func2<JulianDate, Motion1<Cartesian>>( Simon1994PlanetaryPositions.class, "computeMoon", new Class[] { JulianDate.class } )
    {
            public Motion1<Cartesian> invoke( JulianDate date )
            {
                return Simon1994PlanetaryPositions.computeMoon( date );
            }
        }, Frame.EARTH);
}

/**
 * Bound to computeEarthMoonBarycenter in the Sun-centred frame. getBarycentricFrame also calls
 * this method to build its origin.
 */
@Nonnull
public static Point getEarthMoonBarycenter( )
{
    return new SimonPoint( new Func2<JulianDate, Motion1<Cartesian>>( Simon1994PlanetaryPositions.class, "computeEarthMoonBarycenter", new Class[] { JulianDate.class } )
    {
            public Motion1<Cartesian> invoke( JulianDate date )
            {
                return Simon1994PlanetaryPositions.computeEarthMoonBarycenter( date );
            }
        }, Frame.SUN);
}

/**
 * The Earth has no series of its own. It wraps a freshly built Moon point in EarthPoint, so its
 * values are the Moon's geocentric motion scaled and reversed, placed in the barycenter-centred
 * frame.
 */
@Nonnull
public static Point getEarth( )
{
    return new EarthPoint( getMoon( ) );
}

/**
 * Same construction as getMercury, bound to computeMars in the Sun-centred frame.
 */
@Nonnull
public static Point getMars( )
{
    return new SimonPoint( new Func2<JulianDate, Motion1<Cartesian>>( Simon1994PlanetaryPositions.class, "computeMars", new Class[] { JulianDate.class } )
    {
            public Motion1<Cartesian> invoke( JulianDate date )
            {
                return Simon1994PlanetaryPositions.computeMars( date );
            }
        }, Frame.SUN);
}

/**
 * Same construction as getMercury, bound to computeJupiter in the Sun-centred frame.
 */
@Nonnull
public static Point getJupiter( )
{
    return new SimonPoint( new Func2<JulianDate, Motion1<Cartesian>>( Simon1994PlanetaryPositions.class, "computeJupiter", new Class[] { JulianDate.class } )
    {
            public Motion1<Cartesian> invoke( JulianDate date )
            {
                return Simon1994PlanetaryPositions.computeJupiter( date );
            }
        }, Frame.SUN);
}

/**
 * Same construction as getMercury, bound to computeSaturn in the Sun-centred frame.
 */
@Nonnull
public static Point getSaturn( )
{
    return new SimonPoint( new Func2<JulianDate, Motion1<Cartesian>>( Simon1994PlanetaryPositions.class, "computeSaturn", new Class[] { JulianDate.class } )
    {
            public Motion1<Cartesian> invoke( JulianDate date )
            {
                return Simon1994PlanetaryPositions.computeSaturn( date );
            }
        }, Frame.SUN);
}

/**
 * Same construction as getMercury, bound to computeUranus in the Sun-centred frame.
 */
@Nonnull
public static Point getUranus( )
{
    return new SimonPoint( new Func2<JulianDate, Motion1<Cartesian>>( Simon1994PlanetaryPositions.class, "computeUranus", new Class[] { JulianDate.class } )
    {
            public Motion1<Cartesian> invoke( JulianDate date )
            {
                return Simon1994PlanetaryPositions.computeUranus( date );
            }
        }, Frame.SUN);
}

/**
 * Same construction as getMercury, bound to computeNeptune in the Sun-centred frame.
 */
@Nonnull
public static Point getNeptune( )
{
    return new SimonPoint( new Func2<JulianDate, Motion1<Cartesian>>( Simon1994PlanetaryPositions.class, "computeNeptune", new Class[] { JulianDate.class } )
    {
            public Motion1<Cartesian> invoke( JulianDate date )
            {
                return Simon1994PlanetaryPositions.computeNeptune( date );
            }
        }, Frame.SUN);
}

/**
 * The origin is the Sun's center of mass. The axes are the Earth's mean ecliptic mean equinox
 * axes, held at their orientation at s_epoch and expressed against the J2000 axes. The bodies come
 * from the current CentralBodiesFacet context, and each call builds new objects, so changing the
 * context changes later frames.
 */
@Nonnull
private static ReferenceFrame getSunFrame( )
{
    EarthCentralBody earth = CentralBodiesFacet.getFromContext().getEarth( );
    SunCentralBody sun = CentralBodiesFacet.getFromContext().getSun( );

    return new ReferenceFrame( sun.getCenterOfMassPoint( ), new AxesFixedAtJulianDate( earth.getMeanEclipticMeanEquinoxFrame( ).getAxes( ), earth.getJ2000Frame( ).getAxes( ), ValueDefinition.toValueDefinition( s_epoch ) ) );
}

/**
 * Uses the same frozen axes as getSunFrame, but the origin is the Earth's center of mass. This is
 * the frame for the Moon's geocentric vectors.
 */
@Nonnull
private static ReferenceFrame getEarthFrame( )
{
    EarthCentralBody earth = CentralBodiesFacet.getFromContext().getEarth( );

    return new ReferenceFrame( earth.getCenterOfMassPoint( ), new AxesFixedAtJulianDate( earth.getMeanEclipticMeanEquinoxFrame( ).getAxes( ), earth.getJ2000Frame( ).getAxes( ), ValueDefinition.toValueDefinition( s_epoch ) ) );
}

/**
 * The origin is a new Earth–Moon barycenter point, so the Earth's placement depends on the
 * heliocentric barycenter series as well as on the Moon series. The axes are the same frozen ones
 * used by the other two frames.
 */
@Nonnull
private static ReferenceFrame getBarycentricFrame( )
{
    EarthCentralBody earth = CentralBodiesFacet.getFromContext().getEarth( );

    return new ReferenceFrame( getEarthMoonBarycenter( ), new AxesFixedAtJulianDate( earth.getMeanEclipticMeanEquinoxFrame( ).getAxes( ), earth.getJ2000Frame( ).getAxes( ), ValueDefinition.toValueDefinition( s_epoch ) ) );
}

/**
 * Takes a semimajor axis in meters, an eccentricity, four angles in radians and a gravitational
 * parameter. It hands ModifiedKeplerianElements the periapsis radius a·(1−e) and the inverse
 * semimajor axis 1/a. Example: a = 1.496e11 m and e = 0.0167 give a periapsis radius of about
 * 1.471e11 m.
 */
@Nonnull
private static Motion1<Cartesian> elementsToCartesian( double a, double e, double i, double O, double w, double M, double mu )
{
    // A negative inclination is folded to its magnitude, and w is turned by π. This happens before
    // any differences involving w are formed, so O − w below also shifts by −π.
    if ( i < 0.0 )
    {
        i = -i;
        w += Math.PI;
    }

    double argumentOfLatitude = 0.0;
    double[] trueAnomaly = { 0.0 };

    // The angle converted is M − O, so callers must give M and O from a common origin. For
    // example, M = 1.0 and O = 0.4 convert the mean anomaly 0.6 rad. The result comes back through
    // the one-element array, and M is reused to hold the true anomaly.
    boolean tryResult = OrbitalElements.tryConvertMeanAnomalyToTrueAnomaly( M - O, e, trueAnomaly );
    M = trueAnomaly[ 0 ];

    // When the conversion reports failure, it is raised as an IllegalStateException carrying the
    // eccentricity message instead of returning a position.
    if( !( tryResult ) )
        throw new IllegalStateException( Localization.getEccentricityViolation( ) );

    // The orbit is built from periapsis radius, inverse semimajor axis, inclination, O − w, w, the
    // converted true anomaly and mu. It is then converted to Cartesian motion about the central
    // body.
    return ( new ModifiedKeplerianElements( a * ( 1.0 - e ), 1.0 / a, i, O - w, w, M, mu ) ).toCartesian( );
}

/**
 * Follows the pattern shared by all planetary methods. The arguments passed, in order, are: a in
 * meters as a constant plus periodic terms; e, i, O and w, each linear in T; and M as constant
 * plus rate·T plus periodic terms. The M rate of 26087.903 rad per T-unit is 26.09 rad per 365.25
 * days, about 4.15 turns.
 */
@Nonnull
private static Motion1<Cartesian> computeMercury( @Nonnull JulianDate date )
{
    // T counts units of 365250 days, that is 1000 periods of 365.25 days. For example, 3652.5 days
    // after s_epoch gives T = 0.01. Dates before s_epoch give negative T, and the same series is
    // evaluated.
    double T = ( JulianDate.subtract( date, s_epoch ).getTotalDays( ) / 365250.0 );
    // Every periodic argument below is an integer multiple of T1, so all terms share this one
    // scaled time.
    double T1 = 0.3595362 * T;

    // The 0.0 coefficient on the last sine of the a series adds nothing, so only the cosine at
    // that frequency contributes.
    Motion1<Cartesian> elements = elementsToCartesian( 5.790908262668012E10 + 59839.147999999994 * Math.cos( ( 69613.0 * T1 ) ) + -433833.823 * Math.sin( ( 69613.0 * T1 ) ) + -194477.23099999997 * Math.cos( ( 75645.0 * T1 ) ) + -14959.786999999998 * Math.sin( ( 75645.0 * T1 ) ) + 164557.657 * Math.cos( ( 88306.0 * T1 ) ) + 134638.08299999998 * Math.sin( ( 88306.0 * T1 ) ) + -134638.08299999998 * Math.cos( ( 59899.0 * T1 ) ) + 89758.722 * Math.sin( ( 59899.0 * T1 ) ) + -134638.08299999998 * Math.cos( ( 15746.0 * T1 ) ) + -89758.722 * Math.sin( ( 15746.0 * T1 ) ) + -44879.361 * Math.cos( ( 71087.0 * T1 ) ) + 74798.935 * Math.sin( ( 71087.0 * T1 ) ) + -14959.786999999998 * Math.cos( ( 142173.0 * T1 ) ) + 59839.147999999994 * Math.sin( ( 142173.0 * T1 ) ) + 59839.147999999994 * Math.cos( ( 3086.0 * T1 ) ) + 0.0 * Math.sin( ( 3086.0 * T1 ) ), 0.2056317526 + 0.0002040653 * T, 0.12226007411943063 + -0.0010387438065577227 * T, 1.3518643030646695 + 0.02772705632171077 * T, 0.8435332139772115 + -0.021890391056780496 * T, 4.402608842461139 + 26087.903141574207 * T + 0.0000021 * Math.cos( ( 3086.0 * T1 ) ) + -0.0000342 * Math.sin( ( 3086.0 * T1 ) ) + -9.499999999999999e-06 * Math.cos( ( 15746.0 * T1 ) ) + 1.3599999999999999e-05 * Math.sin( ( 15746.0 * T1 ) ) + -0.0000157 * Math.cos( ( 69613.0 * T1 ) ) + -0.0000023 * Math.sin( ( 69613.0 * T1 ) ) + 0.0000041 * Math.cos( ( 59899.0 * T1 ) ) + 0.0000062 * Math.sin( ( 59899.0 * T1 ) ) + -0.0000005 * Math.cos( ( 75645.0 * T1 ) ) + 6.5999999999999995e-06 * Math.sin( ( 75645.0 * T1 ) ) + 0.0000042 * Math.cos( ( 88306.0 * T1 ) ) + -5.199999999999999e-06 * Math.sin( ( 88306.0 * T1 ) ) + 0.0000023 * Math.cos( ( 12661.0 * T1 ) ) + -3.2999999999999997e-06 * Math.sin( ( 12661.0 * T1 ) ) + 0.0000030 * Math.cos( ( 2658.0 * T1 ) ) + 1.6999999999999998e-06 * Math.sin( ( 2658.0 * T1 ) ), GravitationalParameterOfSun );

    return elements;
}

@Nonnull
private static Motion1<Cartesian> computeVenus( @Nonnull JulianDate date )
{
    // Same time scaling as computeMercury. T is zero at s_epoch, where each element reduces to its
    // constant plus the periodic terms at zero argument.
    double T = ( JulianDate.subtract( date, s_epoch ).getTotalDays( ) / 365250.0 );
    double T1 = 0.3595362 * T;

    // The periodic terms in a have amplitudes up to about 2.3e6 m on a mean of about 1.08e11 m.
    // The M rate of 10213.29 rad per T-unit is about 1.63 turns per 365.25 days.
    Motion1<Cartesian> elements = elementsToCartesian( 1.082086003794834E11 + -2.333726772E06 * Math.cos( ( 21863.0 * T1 ) ) + -718069.776 * Math.sin( ( 21863.0 * T1 ) ) + 882627.433 * Math.cos( ( 32794.0 * T1 ) ) + -1.8699733749999998E06 * Math.sin( ( 32794.0 * T1 ) ) + -628311.0539999999 * Math.cos( ( 26934.0 * T1 ) ) + -388954.46199999994 * Math.sin( ( 26934.0 * T1 ) ) + 89758.722 * Math.cos( ( 10931.0 * T1 ) ) + -553512.119 * Math.sin( ( 10931.0 * T1 ) ) + 284235.953 * Math.cos( ( 26250.0 * T1 ) ) + 269276.16599999997 * Math.sin( ( 26250.0 * T1 ) ) + -299195.74 * Math.cos( ( 43725.0 * T1 ) ) + -194477.23099999997 * Math.sin( ( 43725.0 * T1 ) ) + -149597.87 * Math.cos( ( 53867.0 * T1 ) ) + -299195.74 * Math.sin( ( 53867.0 * T1 ) ) + -179517.444 * Math.cos( ( 28939.0 * T1 ) ) + -29919.573999999997 * Math.sin( ( 28939.0 * T1 ) ), 0.0067719164 + -0.0004776521 * T, 0.05924802697247357 + -0.0001495377256120454 * T, 2.296219793465941 + 0.0008507820756866048 * T, 1.338317077481976 + -0.04852248777724238 * T, 3.1761466969560757 + 10213.285546210993 * T + -0.0000160 * Math.cos( ( 21863.0 * T1 ) ) + 0.0000524 * Math.sin( ( 21863.0 * T1 ) ) + -0.0000313 * Math.cos( ( 32794.0 * T1 ) ) + -0.0000149 * Math.sin( ( 32794.0 * T1 ) ) + -0.0000235 * Math.cos( ( 10931.0 * T1 ) ) + -0.0000035 * Math.sin( ( 10931.0 * T1 ) ) + 0.0000060 * Math.cos( ( 73.0 * T1 ) ) + 0.0000117 * Math.sin( ( 73.0 * T1 ) ) + -7.3999999999999995e-06 * Math.cos( ( 4387.0 * T1 ) ) + 0.0000151 * Math.sin( ( 4387.0 * T1 ) ) + -0.0000076 * Math.cos( ( 26934.0 * T1 ) ) + 0.0000122 * Math.sin( ( 26934.0 * T1 ) ) + -0.0000027 * Math.cos( ( 1473.0 * T1 ) ) + -0.0000071 * Math.sin( ( 1473.0 * T1 ) ) + 3.3999999999999996e-06 * Math.cos( ( 2157.0 * T1 ) ) + -0.0000062 * Math.sin( ( 2157.0 * T1 ) ), GravitationalParameterOfSun );

    return elements;
}

/**
 * The resulting vector is relative to the Sun and also serves as the origin of the Earth's
 * barycentric frame.
 */
@Nonnull
private static Motion1<Cartesian> computeEarthMoonBarycenter( @Nonnull JulianDate date )
{
    double T = ( JulianDate.subtract( date, s_epoch ).getTotalDays( ) / 365250.0 );
    double T1 = 0.3595362 * T;

    // The inclination argument has no constant term, 0.0022784928682258706·T, so it is zero at
    // s_epoch and negative for earlier dates. In that case elementsToCartesian folds it; for
    // example, T = −0.1 gives −2.28e-4 rad, which becomes +2.28e-4 with w turned by π. The M rate
    // of 6283.0758 rad per T-unit is 6.283 rad per 365.25 days, one turn.
    Motion1<Cartesian> elements = elementsToCartesian( 1.495980222607121E11 + 957426.3679999999 * Math.cos( ( 16002.0 * T1 ) ) + -2.24396805E06 * Math.sin( ( 16002.0 * T1 ) ) + -2.273887624E06 * Math.cos( ( 21863.0 * T1 ) ) + -688150.202 * Math.sin( ( 21863.0 * T1 ) ) + 927506.794 * Math.cos( ( 32004.0 * T1 ) ) + 1.017265516E06 * Math.sin( ( 32004.0 * T1 ) ) + -119678.29599999999 * Math.cos( ( 10931.0 * T1 ) ) + 807828.498 * Math.sin( ( 10931.0 * T1 ) ) + 478713.18399999995 * Math.cos( ( 14529.0 * T1 ) ) + 209437.01799999998 * Math.sin( ( 14529.0 * T1 ) ) + -613351.267 * Math.cos( ( 16368.0 * T1 ) ) + 359034.888 * Math.sin( ( 16368.0 * T1 ) ) + 284235.953 * Math.cos( ( 15318.0 * T1 ) ) + -418874.03599999996 * Math.sin( ( 15318.0 * T1 ) ) + -164557.657 * Math.cos( ( 32794.0 * T1 ) ) + 329115.314 * Math.sin( ( 32794.0 * T1 ) ), 0.0167086342 + -0.0004203654 * T, 0.0022784928682258706 * T, 1.7965956472674636 + 0.056298275557919955 * T, 3.05211269060527 + -0.04207829002880214 * T, 1.753470459496245 + 6283.075849991417 * T + -0.0000325 * Math.cos( ( 10.0 * T1 ) ) + -0.0000105 * Math.sin( ( 10.0 * T1 ) ) + -0.0000322 * Math.cos( ( 16002.0 * T1 ) ) + -0.0000137 * Math.sin( ( 16002.0 * T1 ) ) + -7.899999999999999e-06 * Math.cos( ( 21863.0 * T1 ) ) + 0.0000258 * Math.sin( ( 21863.0 * T1 ) ) + 2.3199999999999998e-05 * Math.cos( ( 10931.0 * T1 ) ) + 0.0000035 * Math.sin( ( 10931.0 * T1 ) ) + -5.199999999999999e-06 * Math.cos( ( 1473.0 * T1 ) ) + -1.1599999999999999e-05 * Math.sin( ( 1473.0 * T1 ) ) + 0.0000097 * Math.cos( ( 32004.0 * T1 ) ) + -0.0000088 * Math.sin( ( 32004.0 * T1 ) ) + 0.0000055 * Math.cos( ( 4387.0 * T1 ) ) + -0.0000112 * Math.sin( ( 4387.0 * T1 ) ) + -0.0000041 * Math.cos( ( 73.0 * T1 ) ) + -0.0000080 * Math.sin( ( 73.0 * T1 ) ), GravitationalParameterOfSun );

    return elements;
}

/**
 * Uses a structure different from the planets. Polynomials in t give mean values, periodic terms
 * in five angle variables perturb them, and t-weighted corrections are added. Most quantities are
 * in arcseconds until the final call converts them to radians. The mean semimajor axis is in
 * kilometers, and the Earth's gravitational parameter makes the orbit geocentric.
 */
@Nonnull
private static Motion1<Cartesian> computeMoon( @Nonnull JulianDate date )
{
    // t counts units of 36525 days, one tenth of the planetary T. Its powers up to t⁴ are cached
    // for the polynomials below.
    double t = ( JulianDate.subtract( date, s_epoch ).getTotalDays( ) / 36525.0 );
    double t2 = ( t * t );
    double t3 = ( t2 * t );
    double t4 = ( t3 * t );

    // Given in kilometers, about 383,398 km at t = 0. The periodic terms in aPerturbed are also in
    // kilometers.
    double a = 383397.7725 + 0.0040 * t;
    double e = 0.055545526 + -0.00000000160 * t;
    // The inclination, O, w_M_O and w polynomials have no constant term and are in arcseconds.
    // Their constants are added in radians in the final call.
    double i = -0.00008000 * t + 0.02966000 * t2 + -0.00004200 * t3 + -0.00000013000 * t4;
    double O = 1.46434202669E07 * t - 38.2702 * t2 - 0.045047 * t3 + 0.00021301 * t4;
    double w_M_O = -6.9679193631E06 * t + 6.3602 * t2 + 0.007625 * t3 - 3.586e-05 * t4;
    double w = 1.7325593434847E09 * t - 6.391 * t2 + 0.006588 * t3 - 3.169e-05 * t4;
    // These five angles are already in radians: a radian constant plus an arcsecond polynomial
    // scaled by RadiansPerArcSecond. They feed only the sine and cosine arguments below.
    double L_M = 5.1984665886601995 + RadiansPerArcSecond * ( 1.602961601209E09 * t - 6.3706 * t2 + 0.006593 * t3 - 3.169e-05 * t4 );
    double D = 1.6279050815375191 + RadiansPerArcSecond * ( 1.7395272628478E09 * t - 12.7512 * t2 - 0.001037 * t3 + 4.17e-06 * t4 );
    double F = 2.355555743493879 + RadiansPerArcSecond * ( 1.7179159232178E09 * t + 31.8792 * t2 + 0.051635 * t3 - 0.0002447 * t4 );
    double M = 6.240060126913283 + RadiansPerArcSecond * ( 1.295965810481E08 * t - 0.5532 * t2 + 0.000136 * t3 - 1.149e-05 * t4 );
    double KE_KM_PE = 5.413511812142789 - RadiansPerArcSecond * ( 6.967051436E06 * t + 6.2068 * t2 + 0.007618 * t3 - 3.219e-05 * t4 );

    // Multiples are computed once because the perturbation sums reuse them many times.
    double twoL_M = 2.0 * L_M;
    double fourL_M = 4.0 * L_M;
    double sixL_M = 6.0 * L_M;
    double twoF = 2.0 * F;
    double threeF = 3.0 * F;
    double fourF = 4.0 * F;
    double twoD = 2.0 * D;

    // Periodic perturbations of the mean elements
    double aPerturbed = a + ( 3400.4 * Math.cos( twoL_M ) - 635.6 * Math.cos( twoL_M - F ) - 235.6 * Math.cos( F ) + 218.1 * Math.cos( twoL_M - M ) + 181.0 * Math.cos( twoL_M + F ) );
    // The eccentricity terms are dimensionless and are added straight to e. The inclination, O,
    // w_M_O and w sums that follow are arcseconds added to arcsecond polynomials.
    double ePerturbed = e + ( 0.014216 * Math.cos( twoL_M - F ) + 0.008551 * Math.cos( twoL_M - twoF ) - 0.001383 * Math.cos( F ) + 0.001356 * Math.cos( twoL_M + F ) - 0.001147 * Math.cos( fourL_M - threeF ) - 0.000914 * Math.cos( fourL_M - twoF ) + 0.000869 * Math.cos( twoL_M - M - F ) - 0.000627 * Math.cos( twoL_M ) - 0.000394 * Math.cos( fourL_M - fourF ) + 0.000282 * Math.cos( twoL_M - M - twoF ) - 0.000279 * Math.cos( L_M - F ) - 0.000236 * Math.cos( twoF ) + 0.000231 * Math.cos( fourL_M ) + 0.000229 * Math.cos( sixL_M - fourF ) - 0.000201 * Math.cos( twoF - twoD ) );
    double iPerturbed = i + ( 486.26 * Math.cos( twoL_M - twoD ) - 40.13 * Math.cos( twoL_M ) + 37.51 * Math.cos( twoD ) + 25.73 * Math.cos( twoF - twoD ) + 19.97 * Math.cos( twoL_M - M - twoD ) );
    double OPerturbed = O + ( -55609.0 * Math.sin( twoL_M - F ) - 34711.0 * Math.sin( twoL_M - twoF ) - 9792.0 * Math.sin( F ) + 9385.0 * Math.sin( fourL_M - threeF ) + 7505.0 * Math.sin( fourL_M - twoF ) + 5318.0 * Math.sin( twoL_M + F ) + 3484.0 * Math.sin( fourL_M - fourF ) - 3417.0 * Math.sin( twoL_M - M - F ) - 2530.0 * Math.sin( sixL_M - fourF ) - 2376.0 * Math.sin( twoL_M ) - 2075.0 * Math.sin( twoL_M - threeF ) - 1883.0 * Math.sin( twoF ) - 1736.0 * Math.sin( sixL_M - 5.0 * F ) + 1626.0 * Math.sin( M ) - 1370.0 * Math.sin( sixL_M - threeF ) );
    double w_M_OPerturbed = w_M_O + ( -5392.0 * Math.sin( twoL_M - twoD ) - 540.0 * Math.sin( M ) - 441.0 * Math.sin( twoL_M ) + 423.0 * Math.sin( twoD ) - 288.0 * Math.sin( twoF - twoD ) );
    double wPerturbed = w + ( -3332.9 * Math.sin( twoL_M ) + 1197.4 * Math.sin( twoL_M - F ) - 662.5 * Math.sin( M ) + 396.3 * Math.sin( F ) - 218.0 * Math.sin( twoL_M - M ) );

    // Secular corrections depending on time
    double twoKE_KM_PE = 2.0 * KE_KM_PE;
    // Every correction here is multiplied by t, t² or t³, so all of them vanish at s_epoch and
    // grow away from it.
    double threeKE_KM_PE = 3.0 * KE_KM_PE;
    double iCorrected = iPerturbed + ( 46.997 * Math.cos( KE_KM_PE ) * t - 0.614 * Math.cos( twoL_M - twoD + KE_KM_PE ) * t + 0.614 * Math.cos( twoL_M - twoD - KE_KM_PE ) * t - 0.0297 * Math.cos( twoKE_KM_PE ) * t2 - 0.0335 * Math.cos( KE_KM_PE ) * t2 + 0.0012 * Math.cos( twoL_M - twoD + twoKE_KM_PE ) * t2 - 0.00016 * Math.cos( KE_KM_PE ) * t3 + 4e-05 * Math.cos( threeKE_KM_PE ) * t3 + 4e-05 * Math.cos( twoKE_KM_PE ) * t3 );
    // This is added to both the O and the M arguments of the final call, so it cancels out of the
    // mean anomaly M − O formed in elementsToCartesian.
    double longitudeCorrection = 2.116 * Math.sin( KE_KM_PE ) * t - 0.111 * Math.sin( twoL_M - twoD - KE_KM_PE ) * t - 0.0015 * Math.sin( KE_KM_PE ) * t2;

    // a is converted from kilometers to meters. Each angle is its arcsecond total times
    // RadiansPerArcSecond plus a radian constant. The w argument also receives inline t-weighted
    // terms that no other element gets.
    Motion1<Cartesian> elements = elementsToCartesian( aPerturbed * MetersPerKilometer, ePerturbed, 0.09000121603760668 + iCorrected * RadiansPerArcSecond, 1.454788534659311 + ( OPerturbed + longitudeCorrection ) * RadiansPerArcSecond, 2.182439196615671 + ( w_M_OPerturbed + ( -520.77 * Math.sin( KE_KM_PE ) * t + 13.66 * Math.sin( twoL_M - twoD + KE_KM_PE ) * t + 1.12 * Math.sin( twoL_M - KE_KM_PE ) * t - 1.06 * Math.sin( twoD - KE_KM_PE ) * t + 0.66 * Math.sin( twoKE_KM_PE ) * t2 + 0.371 * Math.sin( KE_KM_PE ) * t2 - 0.035 * Math.sin( twoL_M - twoD + twoKE_KM_PE ) * t2 - 0.015 * Math.sin( twoL_M - twoD + KE_KM_PE ) * t2 + 0.0014 * Math.sin( KE_KM_PE ) * t3 - 0.0011 * Math.sin( threeKE_KM_PE ) * t3 - 0.0009 * Math.sin( twoKE_KM_PE ) * t3 ) ) * RadiansPerArcSecond, 3.8103442781531904 + ( wPerturbed + longitudeCorrection ) * RadiansPerArcSecond, GravitationalParameterOfEarth );

    return elements;
}

@Nonnull
private static Motion1<Cartesian> computeMars( @Nonnull JulianDate date )
{
    // Same time scaling as computeMercury.
    double T = ( JulianDate.subtract( date, s_epoch ).getTotalDays( ) / 365250.0 );
    double T1 = 0.3595362 * T;

    // Unlike the inner planets, a has a linear 44.879361·T term. The M rate of 3340.61 rad per
    // T-unit is about 0.53 turns per 365.25 days.
    Motion1<Cartesian> elements = elementsToCartesian( 2.2793918411124176E11 + 44.879361 * T + 1.855013588E06 * Math.cos( ( 6345.0 * T1 ) ) + -9.290027726999998E06 * Math.sin( ( 6345.0 * T1 ) ) + 9.290027726999998E06 * Math.cos( ( 7818.0 * T1 ) ) + 7.958606683999999E06 * Math.sin( ( 7818.0 * T1 ) ) + -2.169169115E06 * Math.cos( ( 15636.0 * T1 ) ) + -1.0382092178E07 * Math.sin( ( 15636.0 * T1 ) ) + 3.1116356959999995E06 * Math.cos( ( 7077.0 * T1 ) ) + -299195.74 * Math.sin( ( 7077.0 * T1 ) ) + 807828.498 * Math.cos( ( 8184.0 * T1 ) ) + 2.872279104E06 * Math.sin( ( 8184.0 * T1 ) ) + -852707.8589999999 * Math.cos( ( 14163.0 * T1 ) ) + -1.406219978E06 * Math.sin( ( 14163.0 * T1 ) ) + 448793.61 * Math.cos( ( 1107.0 * T1 ) ) + 1.0621448769999999E06 * Math.sin( ( 1107.0 * T1 ) ) + 224396.805 * Math.cos( ( 4872.0 * T1 ) ) + -1.092064451E06 * Math.sin( ( 4872.0 * T1 ) ), 0.0934006477 + 0.0009048438 * T, 0.03228381733732504 + -0.0014220420116101563 * T, 5.865357567449929 + 0.0774754519239511 * T, 0.8649518975247457 + -0.051491580523323095 * T, 6.203476112910622 + 3340.6124266998163 * T + 0.00022679999999999998 * Math.cos( ( 10.0 * T1 ) ) + 0.0000854 * Math.sin( ( 10.0 * T1 ) ) + -0.0000979 * Math.cos( ( 6345.0 * T1 ) ) + -0.0000205 * Math.sin( ( 6345.0 * T1 ) ) + 0.0000802 * Math.cos( ( 7818.0 * T1 ) ) + -0.0000936 * Math.sin( ( 7818.0 * T1 ) ) + 0.0000602 * Math.cos( ( 1107.0 * T1 ) ) + -0.0000240 * Math.sin( ( 1107.0 * T1 ) ) + -0.0000668 * Math.cos( ( 15636.0 * T1 ) ) + 0.0000140 * Math.sin( ( 15636.0 * T1 ) ) + -3.2999999999999997e-06 * Math.cos( ( 7077.0 * T1 ) ) + -3.4099999999999995e-05 * Math.sin( ( 7077.0 * T1 ) ) + 0.0000345 * Math.cos( ( 8184.0 * T1 ) ) + -0.0000097 * Math.sin( ( 8184.0 * T1 ) ) + 0.0000201 * Math.cos( ( 532.0 * T1 ) ) + -2.3199999999999998e-05 * Math.sin( ( 532.0 * T1 ) ), GravitationalParameterOfSun );

    return elements;
}

@Nonnull
private static Motion1<Cartesian> computeJupiter( @Nonnull JulianDate date )
{
    // Same time scaling as computeMercury.
    double T = ( JulianDate.subtract( date, s_epoch ).getTotalDays( ) / 365250.0 );
    double T1 = 0.3595362 * T;

    // a also has a linear term, here 286210.64·T m, and periodic amplitudes up to about 3.5e8 m.
    // The M rate of 529.69 rad per T-unit is about 0.084 turns per 365.25 days.
    Motion1<Cartesian> elements = elementsToCartesian( 7.782983585514845E11 + 286210.644884 * T + -3.5061252791899997E08 * Math.cos( ( 1760.0 * T1 ) ) + -2.1862232721799996E08 * Math.sin( ( 1760.0 * T1 ) ) + -3.9404078958000004E07 * Math.cos( ( 1454.0 * T1 ) ) + -2.96622656636E08 * Math.sin( ( 1454.0 * T1 ) ) + 9.874955398699999E07 * Math.cos( ( 1167.0 * T1 ) ) + -8.7798989903E07 * Math.sin( ( 1167.0 * T1 ) ) + 9.3633306833E07 * Math.cos( ( 880.0 * T1 ) ) + 2.8139359347E07 * Math.sin( ( 880.0 * T1 ) ) + -2.2544399009E07 * Math.cos( ( 287.0 * T1 ) ) + -6.5404188764E07 * Math.sin( ( 287.0 * T1 ) ) + -2.7241772126999997E07 * Math.cos( ( 2640.0 * T1 ) ) + -3.3734319684999995E07 * Math.sin( ( 2640.0 * T1 ) ) + 3.919464194E07 * Math.cos( ( 19.0 * T1 ) ) + 1.1698553433999998E07 * Math.sin( ( 19.0 * T1 ) ) + -3.1639949505E07 * Math.cos( ( 2047.0 * T1 ) ) + 1.391260191E07 * Math.sin( ( 2047.0 * T1 ) ), 0.0484979255 + 0.0016322542 * T, 0.02274629983352309 + -0.00034692733725149173 * T, 0.25012674566593096 + 0.03761548938554912 * T, 1.7534346835627046 + 0.03084401903434052 * T, 0.599547105073534 + 529.690962640642 * T + 0.0007610 * Math.cos( ( 19.0 * T1 ) ) + -0.0056980 * Math.sin( ( 19.0 * T1 ) ) + -0.0004997 * Math.cos( ( 1760.0 * T1 ) ) + 0.0008016 * Math.sin( ( 1760.0 * T1 ) ) + -0.0007689 * Math.cos( ( 1454.0 * T1 ) ) + 0.0001012 * Math.sin( ( 1454.0 * T1 ) ) + -0.0005840999999999999 * Math.cos( ( 287.0 * T1 ) ) + 0.0001448 * Math.sin( ( 287.0 * T1 ) ) + -0.00026169999999999996 * Math.cos( ( 1167.0 * T1 ) ) + -0.0003024 * Math.sin( ( 1167.0 * T1 ) ) + 0.0001115 * Math.cos( ( 880.0 * T1 ) ) + -0.00037099999999999996 * Math.sin( ( 880.0 * T1 ) ) + -0.0000748 * Math.cos( ( 574.0 * T1 ) ) + 0.0000318 * Math.sin( ( 574.0 * T1 ) ) + -0.0000607 * Math.cos( ( 2640.0 * T1 ) ) + 5.0299999999999996e-05 * Math.sin( ( 2640.0 * T1 ) ), GravitationalParameterOfSun );

    return elements;
}

@Nonnull
private static Motion1<Cartesian> computeSaturn( @Nonnull JulianDate date )
{
    // Same time scaling as computeMercury.
    double T = ( JulianDate.subtract( date, s_epoch ).getTotalDays( ) / 365250.0 );
    double T1 = 0.3595362 * T;

    // The term at frequency 0.0 is constant, since its cosine is always 1 and its sine always 0.
    // It therefore lowers a by about 1.79e9 m at every time.
    Motion1<Cartesian> elements = elementsToCartesian( 1.429394063091822E12 + -3.199838600152E06 * T + 9.41135159957E08 * Math.cos( ( 574.0 * T1 ) ) + 2.0904357560189998E09 * Math.sin( ( 574.0 * T1 ) ) + -1.793962697253E09 * Math.cos( ( 0.0 * T1 ) ) + 0.0 * Math.sin( ( 0.0 * T1 ) ) + 1.186849661432E09 * Math.cos( ( 880.0 * T1 ) ) + 3.69013065929E08 * Math.sin( ( 880.0 * T1 ) ) + 2.6649364561799997E08 * Math.cos( ( 287.0 * T1 ) ) + 7.64789190801E08 * Math.sin( ( 287.0 * T1 ) ) + -3.62640196667E08 * Math.cos( ( 19.0 * T1 ) ) + -7.632483327399999E07 * Math.sin( ( 19.0 * T1 ) ) + 1.8053470951599997E08 * Math.cos( ( 1760.0 * T1 ) ) + 1.11136257623E08 * Math.sin( ( 1760.0 * T1 ) ) + 1.2425599082199998E08 * Math.cos( ( 1167.0 * T1 ) ) + -6.126032776499999E07 * Math.sin( ( 1167.0 * T1 ) ) + -7.319823779100001E07 * Math.cos( ( 306.0 * T1 ) ) + -2.9560539111999996E07 * Math.sin( ( 306.0 * T1 ) ), 0.0555481426 + -0.0034664062 * T, 0.043439129394019595 + 0.00044531081996589046 * T, 1.624155186836271 + 0.0988801471326479 * T, 1.983837264907912 + -0.044797750949964 * T, 0.8740162840190671 + 213.29910496032255 * T + -0.0018548999999999998 * Math.cos( ( 19.0 * T1 ) ) + 0.013860599999999999 * Math.sin( ( 19.0 * T1 ) ) + 0.0030125 * Math.cos( ( 574.0 * T1 ) ) + -0.0013478 * Math.sin( ( 574.0 * T1 ) ) + 0.0020012 * Math.cos( ( 287.0 * T1 ) ) + -0.0004964 * Math.sin( ( 287.0 * T1 ) ) + -0.0000730 * Math.cos( ( 306.0 * T1 ) ) + 0.0001441 * Math.sin( ( 306.0 * T1 ) ) + 0.0000824 * Math.cos( ( 1760.0 * T1 ) ) + -0.00013189999999999998 * Math.sin( ( 1760.0 * T1 ) ) + 0.0000023 * Math.cos( ( 12.0 * T1 ) ) + -0.0001482 * Math.sin( ( 12.0 * T1 ) ) + 0.0001289 * Math.cos( ( 31.0 * T1 ) ) + 0.0000427 * Math.sin( ( 31.0 * T1 ) ) + -0.0000352 * Math.cos( ( 38.0 * T1 ) ) + 0.0001236 * Math.sin( ( 38.0 * T1 ) ), GravitationalParameterOfSun );

    return elements;
}

@Nonnull
private static Motion1<Cartesian> computeUranus( @Nonnull JulianDate date )
{
    // Same time scaling as computeMercury.
    double T = ( JulianDate.subtract( date, s_epoch ).getTotalDays( ) / 365250.0 );
    double T1 = 0.3595362 * T;

    // Also contains a zero-frequency term. It subtracts about 3.92e9 m from a at every time.
    Motion1<Cartesian> elements = elementsToCartesian( 2.8750385955551685E12 + -55590.568492000006 * T + 5.820269690007E09 * Math.cos( ( 204.0 * T1 ) ) + -2.065662348747E09 * Math.sin( ( 204.0 * T1 ) ) + -3.921334167375E09 * Math.cos( ( 0.0 * T1 ) ) + 0.0 * Math.sin( ( 0.0 * T1 ) ) + -6.59547089256E08 * Math.cos( ( 177.0 * T1 ) ) + 5.565788753349999E08 * Math.sin( ( 177.0 * T1 ) ) + 1.2546773356899999E08 * Math.cos( ( 1265.0 * T1 ) ) + -7.33612994693E08 * Math.sin( ( 1265.0 * T1 ) ) + -3.43716066112E08 * Math.cos( ( 4.0 * T1 ) ) + -6.268300350869999E08 * Math.sin( ( 4.0 * T1 ) ) + -3.1310834191E07 * Math.cos( ( 385.0 * T1 ) ) + -5.06717905264E08 * Math.sin( ( 385.0 * T1 ) ) + -9.200269004999999E06 * Math.cos( ( 200.0 * T1 ) ) + -4.0446776111899996E08 * Math.sin( ( 200.0 * T1 ) ) + -1.4540912964E08 * Math.cos( ( 208.0 * T1 ) ) + -1.86608383038E08 * Math.sin( ( 208.0 * T1 ) ), 0.0463812221 + -0.0002729293 * T, 0.01349483149668042 + -0.00029441391919885444 * T, 3.0195119523681107 + 0.015589486342851405 * T, 1.291647615913878 + 0.012940405969220328 * T, 5.481293871537117 + 74.78159856728898 * T + -0.0135245 * Math.cos( ( 4.0 * T1 ) ) + 0.007123399999999999 * Math.sin( ( 4.0 * T1 ) ) + -0.0014594 * Math.cos( ( 204.0 * T1 ) ) + -0.0041116 * Math.sin( ( 204.0 * T1 ) ) + 0.00041969999999999996 * Math.cos( ( 177.0 * T1 ) ) + 0.0005334 * Math.sin( ( 177.0 * T1 ) ) + -0.0004030 * Math.cos( ( 8.0 * T1 ) ) + -0.0004935 * Math.sin( ( 8.0 * T1 ) ) + -0.0005630 * Math.cos( ( 31.0 * T1 ) ) + -0.0001848 * Math.sin( ( 31.0 * T1 ) ) + -0.0002898 * Math.cos( ( 200.0 * T1 ) ) + 6.5999999999999995e-06 * Math.sin( ( 200.0 * T1 ) ) + 0.0002540 * Math.cos( ( 1265.0 * T1 ) ) + 0.0000434 * Math.sin( ( 1265.0 * T1 ) ) + -0.0000306 * Math.cos( ( 102.0 * T1 ) ) + -0.0001748 * Math.sin( ( 102.0 * T1 ) ), GravitationalParameterOfSun );

    return elements;
}

@Nonnull
private static Motion1<Cartesian> computeNeptune( @Nonnull JulianDate date )
{
    // Same time scaling as computeMercury.
    double T = ( JulianDate.subtract( date, s_epoch ).getTotalDays( ) / 365250.0 );
    double T1 = 0.3595362 * T;

    // The zero-frequency term subtracts about 6.17e9 m from a. The 0.0 sine coefficient at
    // frequency 1367 leaves only its cosine in M.
    Motion1<Cartesian> elements = elementsToCartesian( 4.504449740538208E12 + -248856.056745 * T + -6.166947793945E09 * Math.cos( ( 0.0 * T1 ) ) + 0.0 * Math.sin( ( 0.0 * T1 ) ) + -2.3493747092019997E09 * Math.cos( ( 102.0 * T1 ) ) + 4.26234251204E08 * Math.sin( ( 102.0 * T1 ) ) + -4.7018610540999997E08 * Math.cos( ( 106.0 * T1 ) ) + 1.9931821807319999E09 * Math.sin( ( 106.0 * T1 ) ) + 5.65734264979E08 * Math.cos( ( 4.0 * T1 ) ) + 1.042009003698E09 * Math.sin( ( 4.0 * T1 ) ) + -1.4570832538E08 * Math.cos( ( 98.0 * T1 ) ) + 7.827259754139999E08 * Math.sin( ( 98.0 * T1 ) ) + -194477.23099999997 * Math.cos( ( 1367.0 * T1 ) ) + -7.41661360099E08 * Math.sin( ( 1367.0 * T1 ) ) + -1.1143545336299999E08 * Math.cos( ( 487.0 * T1 ) ) + -3.9538717040999997E08 * Math.sin( ( 487.0 * T1 ) ) + 1.4427218582799998E08 * Math.cos( ( 204.0 * T1 ) ) + -5.3750514691E07 * Math.sin( ( 204.0 * T1 ) ), 0.009455747 + 0.0000603263 * T, 0.030891500299701263 + 0.000039383015201675265 * T, 0.8398572451398923 + 0.005094030043793722 * T, 2.3000656966349466 + -0.001076011094855036 * T, 5.311886286676809 + 38.133035637778484 * T + 0.008994799999999999 * Math.cos( ( 4.0 * T1 ) ) + -0.0047645 * Math.sin( ( 4.0 * T1 ) ) + 0.0002103 * Math.cos( ( 102.0 * T1 ) ) + 0.0011646999999999998 * Math.sin( ( 102.0 * T1 ) ) + 0.0008962999999999999 * Math.cos( ( 106.0 * T1 ) ) + 0.00021659999999999998 * Math.sin( ( 106.0 * T1 ) ) + 0.0002695 * Math.cos( ( 8.0 * T1 ) ) + 0.0003194 * Math.sin( ( 8.0 * T1 ) ) + 0.0003682 * Math.cos( ( 98.0 * T1 ) ) + 0.0000679 * Math.sin( ( 98.0 * T1 ) ) + 0.0001648 * Math.cos( ( 1367.0 * T1 ) ) + 0.0 * Math.sin( ( 1367.0 * T1 ) ) + 8.659999999999999e-05 * Math.cos( ( 487.0 * T1 ) ) + -0.0000244 * Math.sin( ( 487.0 * T1 ) ) + -1.5399999999999998e-05 * Math.cos( ( 204.0 * T1 ) ) + -4.1899999999999995e-05 * Math.sin( ( 204.0 * T1 ) ), GravitationalParameterOfSun );

    return elements;
}

/**
 * Selects which reference frame a SimonPoint's evaluator reports: Earth-centred or Sun-centred.
 * The integer values let it be rebuilt from a number.
 */
private enum Frame implements Enumeration
{
    EARTH(0),
    SUN(1);

    /**
     * Stores the integer exposed by getValue.
     */
    Frame(int value)
    {
        this.m_value = value;
    }

    private final int m_value;
    public int getValue()
    {
        return m_value;
    }

    @Nonnull
    public static Frame getFromValue(int value)
    {
        switch (value)
        {
            case 0:
                return Frame.EARTH;
            case 1:
                return Frame.SUN;
        }

        throw new IllegalArgumentException("Undefined enum value.");
    }

    @Nonnull
    public static Frame getDefault()
    {
        return EARTH;
    }
}

/**
 * A point whose position comes entirely from a callback, with the frame chosen by a Frame value.
 * Two instances share a definition when both the callback and the frame match.
 */
private static final class SimonPoint
    extends Point
{
    /**
     * The callback is checked for null, but the frame is stored without a check.
     */
    public SimonPoint( @Nonnull Func2<JulianDate, Motion1<Cartesian>> callback, @Nonnull Frame frame )
    {
        if( callback == null ) throw new ArgumentNullException( "callback" );
        m_callback = callback;
        m_frame = frame;
    }

    /**
     * The callback is remapped through the copy context, so a copied callback is used if one
     * exists. The enum frame is copied as is, since its constants are shared.
     */
    private SimonPoint( @Nonnull SimonPoint from, @Nonnull CopyContext context )
    {
        super( from, context );
        m_callback = (Func2<JulianDate, Motion1<Cartesian>>)context.updateReference( from.m_callback );
        m_frame = from.m_frame;
    }

    public Object clone( CopyContext context )
    {
        return new SimonPoint( this, context );
    }

    /**
     * A point that is not a SimonPoint never matches. Otherwise both the callback and the frame
     * must be the same definition.
     */
    protected boolean checkForSameDefinition( Point other )
    {
        SimonPoint compareTo = other instanceof SimonPoint ? (SimonPoint)other : null;
        return ( ( ( compareTo != null ) && areSameDefinition( m_callback, compareTo.m_callback ) ) && areSameDefinition( m_frame, compareTo.m_frame ) );
    }

    /**
     * Hashes the same two fields that checkForSameDefinition compares, together with the base hash
     * and a fixed seed. This keeps equal definitions hashing equally.
     */
    protected int computeCurrentDefinitionHashCode( )
    {
        return HashCode.combine( -1697295401, super.computeCurrentDefinitionHashCode( ), DefinitionalObject.getDefinitionHashCode( m_callback ), DefinitionalObject.getDefinitionHashCode( m_frame ) );
    }

    /**
     * Evaluator creation is handed to the group through a callback naming createEvaluator. A null
     * group is rejected first.
     */
    public PointEvaluator getEvaluator( EvaluatorGroup group )
    {
        if( group == null ) throw new ArgumentNullException( "group" );
        return (PointEvaluator)group.createEvaluator( new EvaluatorGroup.Callback0<PointEvaluator>( this, "createEvaluator", new Class[] { EvaluatorGroup.class } )
        {
            public PointEvaluator invoke( EvaluatorGroup group )
            {
                return SimonPoint.this.createEvaluator( group );
            }
        } );
    }

    /**
     * The reference frame is resolved here, so each evaluator captures the frame built from the
     * context current at creation.
     */
    @Nonnull
    private final PointEvaluator createEvaluator( @Nonnull EvaluatorGroup group )
    {
        return new Evaluator( group, m_callback, getReferenceFrame( ) );
    }

    /**
     * Builds a fresh frame for the stored Frame value. An enum constant without a case here falls
     * through to UnsupportedCaseException.
     */
    @SuppressWarnings("UnmatchedSwitchLabel")
@Nonnull
    private final ReferenceFrame getReferenceFrame( )
    {
        switch( m_frame )
        {
            case EARTH:
                return getEarthFrame( );
            case SUN:
                return getSunFrame( );
        }

        throw new UnsupportedCaseException( );
    }

    @Nonnull
    private Func2<JulianDate, Motion1<Cartesian>> m_callback;
    @Nonnull
    private Frame m_frame = Frame.getDefault( );

    /**
     * Holds the callback and a fixed reference frame, and simply calls the callback for each time.
     */
    private static final class Evaluator
        extends PointEvaluator
    {
        public Evaluator( @Nonnull EvaluatorGroup evaluatorGroup, @Nonnull Func2<JulianDate, Motion1<Cartesian>> callback, @Nonnull ReferenceFrame frame )
        {
            super( evaluatorGroup );
            m_callback = callback;
            m_frame = frame;
        }

        /**
         * Both the callback and the frame are remapped through the copy context.
         */
        private Evaluator( @Nonnull Evaluator from, @Nonnull CopyContext context )
        {
            super( from, context );
            m_callback = (Func2<JulianDate, Motion1<Cartesian>>)context.updateReference( from.m_callback );
            m_frame = (ReferenceFrame)context.updateReference( from.m_frame );
        }

        /**
         * Left empty because this evaluator holds no other evaluators that would need remapping.
         */
        public void updateEvaluatorReferences( CopyContext context )
        {
        }

        public Object clone( CopyContext context )
        {
            return new Evaluator( this, context );
        }

        /**
         * Left empty because the evaluator owns no resources to release.
         */
        protected void dispose( boolean disposing )
        {
        }

        public TimeIntervalCollection getAvailabilityIntervals( TimeIntervalCollection result )
        {
            return result; //Planetary positions are always available
        }

        /**
         * Consistent with getAvailabilityIntervals: every time is accepted.
         */
        public boolean isAvailable( @Nonnull JulianDate time )
        {
            return true;
        }

        public boolean getIsTimeVarying( )
        {
            return true;
        }

        /**
         * The wrapped compute methods read only their argument, constants and s_epoch, and keep
         * their work in locals.
         */
        public boolean getIsThreadSafe( )
        {
            return true;
        }

        /**
         * Values are reported in one frame for all times.
         */
        public TimeIntervalCollection1<ReferenceFrame> getDefinedInIntervals( )
        {
            return createConstantDefinedIn( m_frame );
        }

        /**
         * Returns the callback's result for every time. The desiredDerivativeOrder argument is not
         * consulted.
         */
        @Nonnull
        public Motion1<Cartesian> evaluate( @Nonnull JulianDate time, int desiredDerivativeOrder )
        {
            return m_callback.invoke( time );
        }

        @Nonnull
        private Func2<JulianDate, Motion1<Cartesian>> m_callback;
        @Nonnull
        private ReferenceFrame m_frame;
    }
}

/**
 * A point for the Earth, derived from a Moon point by placing the Earth opposite the Moon about
 * their barycenter.
 */
private static final class EarthPoint
    extends Point
{
    /**
     * Stores the given point as is. All positions later come from that point's evaluator.
     */
    public EarthPoint( @Nonnull Point moon )
    {
        m_moon = moon;
    }

    /**
     * The Moon point is remapped through the copy context, so a copied Moon is used when one
     * exists.
     */
    private EarthPoint( @Nonnull EarthPoint from, @Nonnull CopyContext context )
    {
        super( from, context );
        m_moon = (Point)context.updateReference( from.m_moon );
    }

    public Object clone( CopyContext context )
    {
        return new EarthPoint( this, context );
    }

    /**
     * Two Earth points share a definition only when their Moon points do.
     */
    protected boolean checkForSameDefinition( Point other )
    {
        EarthPoint compareTo = other instanceof EarthPoint ? (EarthPoint)other : null;
        return ( ( compareTo != null ) && areSameDefinition( m_moon, compareTo.m_moon ) );
    }

    /**
     * Hashes the Moon point with the base hash and a fixed seed, matching checkForSameDefinition.
     */
    protected int computeCurrentDefinitionHashCode( )
    {
        return HashCode.combine( -1101355717, super.computeCurrentDefinitionHashCode( ), DefinitionalObject.getDefinitionHashCode( m_moon ) );
    }

    /**
     * The Moon point is reported as a dependency, so the framework sees what this point's values
     * rest on.
     */
    public void enumerateDependencies( DependencyEnumerator enumerator )
    {
        super.enumerateDependencies( enumerator );
        enumerator.enumerate( m_moon );
    }

    /**
     * Same delegation pattern as SimonPoint.getEvaluator, with a null check on the group.
     */
    public PointEvaluator getEvaluator( EvaluatorGroup group )
    {
        if( group == null ) throw new ArgumentNullException( "group" );
        return (PointEvaluator)group.createEvaluator( new EvaluatorGroup.Callback0<PointEvaluator>( this, "createEvaluator", new Class[] { EvaluatorGroup.class } )
        {
            public PointEvaluator invoke( EvaluatorGroup group )
            {
                return EarthPoint.this.createEvaluator( group );
            }
        } );
    }

    /**
     * The Moon evaluator is taken from the same group, so both evaluators share its lifetime and
     * setup.
     */
    @Nonnull
    private final PointEvaluator createEvaluator( @Nonnull EvaluatorGroup group )
    {
        PointEvaluator moonEvaluator = m_moon.getEvaluator( group );
        return new Evaluator( group, moonEvaluator );
    }

    @Nonnull
    private Point m_moon;

    /**
     * Wraps a Moon evaluator and scales its output. It owns that evaluator and closes it on
     * disposal.
     */
    private static final class Evaluator
        extends PointEvaluator
    {
        /**
         * The barycentric frame is built once here, from the context current at construction.
         */
        public Evaluator( @Nonnull EvaluatorGroup evaluatorGroup, @Nonnull PointEvaluator moonEvaluator )
        {
            super( evaluatorGroup );
            if( moonEvaluator == null ) throw new ArgumentNullException( "moonEvaluator" );
            m_frame = getBarycentricFrame( );
            m_moonEvaluator = moonEvaluator;
        }

        /**
         * The Moon evaluator is first copied as is and then remapped by updateEvaluatorReferences.
         * Without that second step the copy would share the original's evaluator.
         */
        private Evaluator( @Nonnull Evaluator from, @Nonnull CopyContext context )
        {
            super( from, context );
            m_frame = (ReferenceFrame)context.updateReference( from.m_frame );
            m_moonEvaluator = from.m_moonEvaluator;
            updateEvaluatorReferences( context );
        }

        /**
         * Replaces the Moon evaluator with its counterpart in the copy context.
         */
        public void updateEvaluatorReferences( CopyContext context )
        {
            m_moonEvaluator = (PointEvaluator)context.updateReference( m_moonEvaluator );
        }

        public Object clone( CopyContext context )
        {
            return new Evaluator( this, context );
        }

        /**
         * Closes the owned Moon evaluator only on an explicit dispose, not when the disposing flag
         * is false.
         */
        protected void dispose( boolean disposing )
        {
            if( disposing )
            {
                m_moonEvaluator.close( );
            }
        }

        /**
         * Availability, time variation and thread safety all follow the Moon evaluator, since
         * every value is derived from it.
         */
        public TimeIntervalCollection getAvailabilityIntervals( TimeIntervalCollection result )
        {
            return m_moonEvaluator.getAvailabilityIntervals( result );
        }

        public boolean isAvailable( @Nonnull JulianDate time )
        {
            return m_moonEvaluator.isAvailable( time );
        }

        public boolean getIsTimeVarying( )
        {
            return m_moonEvaluator.getIsTimeVarying( );
        }

        public boolean getIsThreadSafe( )
        {
            return m_moonEvaluator.getIsThreadSafe( );
        }

        /**
         * Values are reported in the barycenter-centred frame built in the constructor.
         */
        public TimeIntervalCollection1<ReferenceFrame> getDefinedInIntervals( )
        {
            return createConstantDefinedIn( m_frame );
        }

        /**
         * The Moon's geocentric vector is scaled by ratio/(1+ratio), about 0.01215, and then
         * reversed. For example, a Moon 384,400 km away puts the Earth about 4,671 km from the
         * barycenter on the opposite side.
         */
        @Nonnull
        public Cartesian evaluate( @Nonnull JulianDate time )
        {
            return m_moonEvaluator.evaluate( time ).multiply( MoonEarthMassRatio / ( 1.0 + MoonEarthMassRatio ) ).invert( );
        }

        /**
         * The same scale and reversal is applied to each derivative from index 0 through the
         * returned order, so velocity scales like position. The result has as many derivatives as
         * the Moon evaluator returned.
         */
        @Nonnull
        public Motion1<Cartesian> evaluate( @Nonnull JulianDate time, int desiredDerivativeOrder )
        {
            Motion1<Cartesian> derivatives = m_moonEvaluator.evaluate( time, desiredDerivativeOrder );
            Cartesian[] result = new Cartesian[ derivatives.getOrder( ) + 1 ];
            for( int i = 0; i <= derivatives.getOrder( ); ++i )
            {
                result[ i ] = derivatives.get(i ).multiply( MoonEarthMassRatio / ( 1.0 + MoonEarthMassRatio ) ).invert( );
            }

            return new Motion1<Cartesian>(result);
        }

        @Nonnull
        private ReferenceFrame m_frame;
        private PointEvaluator m_moonEvaluator;

        /**
         * Ratio of the Moon's mass to the Earth's. ratio/(1+ratio) is the Earth's share of the
         * Earth–Moon distance from their barycenter.
         */
        private static final double MoonEarthMassRatio = 0.012300034;
    }
}

/**
 * The zero point of every time series above, in the barycentric dynamical time standard. It is
 * read only inside method bodies, so declaring it after them is harmless.
 */
@Nonnull
private static JulianDate s_epoch = new JulianDate( 2451545.0, TimeStandard.getBarycentricDynamicalTime() );

}
