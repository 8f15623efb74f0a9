package agi.foundation.terrain;

import agi.foundation.ComponentLibrary;
import agi.foundation.Localization;
import agi.foundation.celestial.CentralBodiesFacet;
import agi.foundation.celestial.WorldGeodeticSystem1984;
import agi.foundation.compatibility.ObjectHelper;
import agi.foundation.compatibility.annotations.Internal;
import agi.foundation.coordinates.Cartesian;
import agi.foundation.coordinates.CartographicExtent;
import agi.foundation.coordinates.Matrix3By3;
import agi.foundation.coordinates.UnitCartesian;
import agi.foundation.coordinates.UnitQuaternion;
import agi.foundation.geometry.AxesEastNorthUp;
import agi.foundation.geometry.ReferenceFrame;
import agi.foundation.geometry.shapes.Ellipsoid;

import javax.annotation.Nonnull;

/**
 * Abstract class for returning real-time or on-demand terrain elevation.
 */
public abstract class TerrainProvider
{
	/**
	 * Constructs an instance of the TerrainProvider class.
	 */
	protected TerrainProvider()
	{
		ComponentLibrary.getModels().validateLicense();

		// Defaults mean native height units are meters and native angles are radians, so both
		// factors are 1. Subclasses reset them for other units.
		m_nativeToMeters = 1; // m
		m_radiansToNative = 1;
		// This overrides the field initializer's HeightReference.getDefault(). Subclasses with a
		// reference surface must also call setReferenceSurface.
		m_heightReference = HeightReference.SHAPE;
		// The frame comes from the CentralBodiesFacet of the current context, so a provider built
		// under a different context gets that context's Earth.
		setShapeFixedFrame(CentralBodiesFacet.getFromContext().getEarth().getFixedFrame());
		setShape(WorldGeodeticSystem1984.getShape());
	}

	/*
	 *  TerrainProvider properies
	 */
	/**
	 * Gets the shape.
	 * @return The shape.
	 */
	public final Ellipsoid getShape()
	{
		return m_shape;
	}
	/**
	 * Sets the shape.
	 * @param value The shape.
	 */
	protected final void setShape(Ellipsoid value)
	{
		m_shape = value;
	}
	private Ellipsoid m_shape;

	/**
	 * Gets the related reference frame.
	 * @returns The related reference frame.
	 */
	public final ReferenceFrame getShapeFixedFrame()
	{
		return m_shapeFixedFrame;
	}
	/**
	 * Sets the related reference frame.
	 * @param value The related reference frame.
	 */
	protected final void setShapeFixedFrame(ReferenceFrame value)
	{
		m_shapeFixedFrame = value;
	}
	private ReferenceFrame m_shapeFixedFrame;

	/**
	 * Gets the reference surface.  Example is the geoid.
	 * @returns The reference surface.
	 */
	public final TerrainProvider getReferenceSurface()
	{
		return m_referenceSurface;
	}
	/**
	 * Sets the reference surface.
	 * @param value The reference surface.
	 */
	protected final void setReferenceSurface(TerrainProvider value)
	{
		m_referenceSurface = value;
	}
	private TerrainProvider m_referenceSurface;

	/**
	 * Gets the minimum sample spacing.  A value of 0.0 means there is no minimum.
	 * @returns The minimum sample spacing in radians.
	 */
	public double getMinimumSampleSpacing()
	{
		return 0.0;
	}

	/**
	 * Gets the height reference of the terrain provider.  Either terrain is relative to a shape or another
	 * reference surface.  For example, geoid undulation files are relative to a geoid.
	 * @return The height reference.
	 */
	@Nonnull
	public final HeightReference getHeightReference()
	{
		return m_heightReference;
	}
	/**
	 * Sets the height reference of the terrain provider.
	 * @param value The height reference.
	 */
	protected final void setHeightReference(@Nonnull HeightReference value)
	{
		m_heightReference = value;
	}
	@Nonnull
	private HeightReference m_heightReference = HeightReference.getDefault();

	/**
	 * Gets the extent described in radians.
	 * @returns The extent described in radians.
	 */
	public final CartographicExtent getBoundingExtent()
	{
		return m_boundingExtent;
	}
	/**
	 * Sets the extent described in radians.
	 * @param value The extent described in radians.
	 */
	protected final void setBoundingExtent(CartographicExtent value)
	{
		m_boundingExtent = value;
	}
	private CartographicExtent m_boundingExtent;

	/**
	 * Gets the extent described in native units.
	 * @returns The extent described in native units.
	 */
	public final CartographicExtent getBoundingExtentNativeUnits()
	{
		return m_boundingExtentNativeUnits;
	}
	/**
	 * Sets the extent described in native units.
	 * @param value The extent described in native units.
	 */
	protected final void setBoundingExtentNativeUnits(CartographicExtent value)
	{
		m_boundingExtentNativeUnits = value;
	}
	private CartographicExtent m_boundingExtentNativeUnits;

	/*
	 *  Abstract methods
	 */
	/**
	 * Gets terrain elevation in meters for a given position. If the position is undefined, NaN is
	 * returned. If the position is located outside a terrain provider's extent or in a void contained
	 * in a terrain file, NaN also is returned.
	 * @param longitude The longitude of the position, in radians.
	 * @param latitude The latitude of the position, in radians.
	 * @returns The height, in meters above a shape.
	 */
	public abstract double getHeight(double longitude, double latitude);

	/**
	 * Gets terrain elevation in native units for a given position. If the position is undefined, NaN is
	 * returned. If the position is located outside a terrain provider's extent or in a void contained
	 * in a terrain file, NaN also is returned.
	 * @param longitude The longitude of the position, in radians.
	 * @param latitude The latitude of the position, in radians.
	 * @returns The height, in native units above a shape.
	 */
	public abstract double getHeightNativeUnits(double longitude, double latitude);

	/**
	 * Gets terrain elevation in meters for a given position.  If the position is undefined, NaN is
	 * returned.  If the position is located outside a terrain provider's extent or in a void contained
	 * in a terrain file, NaN also is returned.
	 * @param longitude The longitude of the position, in radians.
	 * @param latitude The latitude of the position, in radians.
	 * @returns The height, in meters above a shape.
	 */
	public final double getHeightRelativeToShape(double longitude, double latitude)
	{
		// A NaN height, meaning outside the extent or in a void, is returned unchanged without
		// walking the chain.
		double height = getHeight(longitude, latitude);
		if (!Double.isNaN(height))
		{
			TerrainProvider terrainProvider = this;
			// following reference surfaces up the chain, to the shape, and add any geoid undulation
			while (terrainProvider.getHeightReference() == HeightReference.REFERENCE_SURFACE)
			{
				// Each step adds that surface's height. For example, terrain at 120 m above a
				// geoid whose undulation is -30 m gives 90 m above the shape. The loop ends at a
				// provider whose reference is SHAPE.
				terrainProvider = terrainProvider.getReferenceSurface();
				// Remember: Any provider using a reference surface other than a
				// shape must use the same fixed frame as that reference surface
				if (!ObjectHelper.referenceEquals(terrainProvider.getShape(), getShape()) || !ObjectHelper.referenceEquals(terrainProvider.getShapeFixedFrame(), getShapeFixedFrame()))
				{
					throw new IllegalStateException(Localization.getGetHeightRelativeToShapeProvidersMustHaveSameProperties());
				}

				// get the height of this reference surface (undulation)
				height = height + terrainProvider.getHeight(longitude, latitude);
			}
		}
		return height;
	}

	/**
	 * Gets the first partials of terrain elevation in meters for a given position.
	 * @param longitude The longitude of the position, in radians.
	 * @param latitude The latitude of the position, in radians.
	 * @returns The first partial derivatives of height.
	 */
	@Nonnull
	public abstract FirstPartialsOfHeight getFirstPartials(double longitude, double latitude);

	/**
	 * Gets the second partials of terrain elevation in meters for a given position.
	 * @param longitude The longitude of the position, in radians.
	 * @param latitude The latitude of the position, in radians.
	 * @returns The second partial derivatives of height.
	 */
	@Nonnull
	public abstract SecondPartialsOfHeight getSecondPartials(double longitude, double latitude);

	/**
	 * Gets the gradient of the terrain.  The gradient of a function of several variables is a vector, each of whose components is the
	 * partial derivative of the function with respect to one of the variables.  The gradient thus specifies in which direction the slope
	 * is steepest up a hillside.  The surface is given by a vector function of two scalar parameters, which in this case are longitude
	 * and latitude.  The gradient components are with respect to an East-North-Up frame aligned with the surface at the given point.
	 * At h(x,y) is the scalar height of the surface at the parameters x (longitude) and y (latitude).  At singularities (such as exactly at the pole, gradient is undefined)
	 * The function f(x, y, z) = 0 defines an implicit surface, and the normal to the surface is given by the gradient of f.
	 * @param longitude The longitude of the position, in radians.
	 * @param latitude The latitude of the position, in radians.
	 * @returns The gradient.
	 */
	@Nonnull
	public final Cartesian getGradient(double longitude, double latitude)
	{
		// Get the first partials of the terrain
		FirstPartialsOfHeight firstPartials = getFirstPartials(longitude, latitude);

		// Get the point on the shape
		Cartesian point = getShape().cartographicToCartesian(longitude, latitude);

		// Compute the rotation matrix from the shape's fixed frame to the ENU (east, north, up) frame
		UnitQuaternion fixedToENU = AxesEastNorthUp.computeFixedToEastNorthUpRotation(getShape(), point);

		// Invert the rotation to go from the ENU frame back to the fixed frame
		fixedToENU = fixedToENU.conjugate();

		// Get the magnitude of the projection of B (i.e., x, y) onto the x-y plane, used for converting from radians to X units (i.e., meters)
      double normAxis = Cartesian.subtract(point, UnitCartesian.multiply(point.dot(Cartesian.toCartesian(UnitCartesian.getUnitZ())), UnitCartesian.getUnitZ())).getMagnitude();

		// Get the radius of curvature perpendicular to the east/north plane
		double verticalCurvature = radiusOfCurvature(getShape(), longitude, latitude, 0.0);

		// Derive the gradient with respect to B (i.e., x, y) - convert to units of X (meters).
		double eastPartial = firstPartials.getLongitudePartial() / normAxis;
		// verticalCurvature uses azimuth 0, so it is the meridional radius. Dividing by it turns a
		// per-radian latitude slope into meters per meter north.
		double northPartial = firstPartials.getLatitudePartial() / verticalCurvature;

		// Negate the horizontal partials and use one as the vertical component
		Cartesian gradient = new Cartesian(-eastPartial, -northPartial, 1.0);

		// Finally, get the gradient in fixed space
		return gradient.rotate(fixedToENU);
	}

	/**
	 * Gets the Hessian of the terrain.  The Hessian of a function of several variables is a matrix, each of whose components is the
	 * second partial derivative of the function with respect to one or two of the variables.
	 * The surface is given by a vector function of two scalar parameters, which in this case are longitude
	 * and latitude.  The second partial derivative components are with respect to an East-North-Up frame aligned with the surface at the given point.
	 * At h(x,y) is the scalar height of the surface at the parameters x (longitude) and y (latitude).  At singularities (such as exactly at the pole, gradient is undefined)
	 * The function f(x, y, z) = 0 defines an implicit surface, and the normal to the surface is given by the gradient of f.
	 * @param longitude The longitude of the position, in radians.
	 * @param latitude The latitude of the position, in radians.
	 * @returns The Hessian.
	 */
	@Nonnull
	public final Matrix3By3 getHessian(double longitude, double latitude)
	{
		// Get the second partials of the terrain
		SecondPartialsOfHeight secondPartials = getSecondPartials(longitude, latitude);

		// Get the point on the shape
		Cartesian point = getShape().cartographicToCartesian(longitude, latitude);

		// Compute the rotation matrix from the shape's fixed frame to the ENU (east, north, up) frame
		UnitQuaternion fixedToENU = AxesEastNorthUp.computeFixedToEastNorthUpRotation(getShape(), point);

		// Get the magnitude of the projection of B (i.e., x, y) onto the x-y plane, used for converting from radians to X units (i.e., meters)
      double normAxis = Cartesian.subtract(point, UnitCartesian.multiply(point.dot(Cartesian.toCartesian(UnitCartesian.getUnitZ())), UnitCartesian.getUnitZ())).getMagnitude();

		// Get the radius of curvature perpendicular to the east/north plane
		double verticalCurvature = radiusOfCurvature(getShape(), longitude, latitude, 0.0);

		// Derive the gradient with respect to B (i.e., x, y) - convert to units of X (meters).
		double eastEastPartial = secondPartials.getLongitudeLongitudePartial() / (normAxis * normAxis);
		// The same mixed partial feeds both off-diagonal terms, so the matrix stays symmetric.
		double eastNorthPartial = secondPartials.getLongitudeLatitudeMixedPartial() / (normAxis * verticalCurvature);
		double northEastPartial = secondPartials.getLongitudeLatitudeMixedPartial() / (verticalCurvature * normAxis);
		double northNorthPartial = secondPartials.getLatitudeLatitudePartial() / (verticalCurvature * verticalCurvature);

		// Use negation to modify the Hessian to return the normal instead
		Matrix3By3 hessianEastNorthUp = new Matrix3By3(-eastEastPartial, -eastNorthPartial, 0.0, -northEastPartial, -northNorthPartial, 0.0, 0.0, 0.0, 0.0);

		// Rotate the Hessian into fixed space to get a partial derivative that is in the global space, so it can be used to compare with
		// other reference points to see how the partial is changing on a "global" scale
		Matrix3By3 rotation = new Matrix3By3(fixedToENU);
		// Computes R^T H R with R built from the fixed-to-ENU rotation, re-expressing the ENU
		// Hessian in fixed axes.
		return rotation.transpose().multiply(hessianEastNorthUp.multiply(rotation));
	}

	/*
	 * Protected methods
	 */
	/**
	 * Tests whether a position lies within the global longitude and latitude bounds.
	 * @param longitude The longitude of the position, in radians.
	 * @param latitude The latitude of the position, in radians.
	 * @returns A value indicating if the position is within the global bounds.
	 */
	protected final boolean inGlobalBounds(double longitude, double latitude)
	{
		// Bounds are inclusive: longitude in [-pi, pi], latitude in [-pi/2, pi/2].
		return longitude <= Math.PI && longitude >= -Math.PI && latitude >= -Math.PI / 2.0 && latitude <= Math.PI / 2.0;
	}

	/**
	 * Gets the radii of curvature specified.  For example, Earth with
	 * 0 azimuth below the equator would have a minimum radius because of the flattening perpendicular to the sphere (in
	 * the north-south direction).
	 * @param ellipsoid The ellipsoid.
	 * @param longitude The longitude of the position, in radians.
	 * @param latitude The latitude of the position, in radians.
	 * @param azimuth The direction of the radius.
	 * @returns The radius of curvature at the surface.
	 */
	@Deprecated
	@Internal
	public static double radiusOfCurvature(@Nonnull Ellipsoid ellipsoid, double longitude, double latitude, double azimuth)
	{
		// get common constants
		double minorAxis = ellipsoid.getSemiminorAxisLength();
		double semimajorAxisLength = ellipsoid.getSemimajorAxisLength();
		// This is the ratio b/a, not the flattening 1 - b/a. Its square equals 1 - e^2 for
		// eccentricity e.
		double earthFlatness = minorAxis / semimajorAxisLength;

		double eSquared = earthFlatness * earthFlatness;
		double term = Math.cos(latitude);
		double term2 = term * term;
		// nu = cos^2(lat) + (1 - e^2) sin^2(lat) = 1 - e^2 sin^2(lat). At the equator nu is 1.
		double nu = term2 + eSquared * (1.0 - term2);

		// r1 is the prime vertical radius N. r2 is the meridional radius M = N (1 - e^2) / nu. For
		// WGS84 at the equator, r1 = 6,378,137 m and r2 = b^2 / a, about 6,335,439 m.
		double r1 = semimajorAxisLength / Math.sqrt(nu);
		double r2 = r1 * eSquared / nu;

		// Euler's formula 1/R = cos^2(az)/M + sin^2(az)/N. Azimuth 0 returns M (north-south) and
		// pi/2 returns N (east-west).
		term = Math.cos(azimuth);
		term2 = term * term;

		// 1 over the arc with azimuth crossection of the ellipse
		return 1.0 / (term2 / r2 + (1.0 - term2) / r1);
	}

	/**
	 * Gets the normal vector to the height surface, oriented away from the shape.
	 * @param longitude The longitude of the position, in radians.
	 * @param latitude The latitude of the position, in radians.
	 * @returns The normal, in fixed space.
	 */
	@Nonnull
	public final UnitCartesian getNormal(double longitude, double latitude)
	{
		Cartesian gradient = getGradient(longitude, latitude);
		if (gradient.getIsUndefined())
		{
			// Checked so the normal is undefined instead of normalizing a gradient that is not
			// defined.
			return UnitCartesian.getUndefined();
		}
		return gradient.normalize();
	}

	public final double getRadiansToNative()
	{
		return m_radiansToNative;
	}
	protected final void setRadiansToNative(double value)
	{
		m_radiansToNative = value;
	}

	public final double getNativeToMeters()
	{
		return m_nativeToMeters;
	}
	protected final void setNativeToMeters(double value)
	{
		m_nativeToMeters = value;
	}

	public abstract void preloadExtent( @Nonnull CartographicExtent extent );

	public abstract void unloadExtent( @Nonnull CartographicExtent extent );

	private double m_radiansToNative;
	private double m_nativeToMeters;
}
