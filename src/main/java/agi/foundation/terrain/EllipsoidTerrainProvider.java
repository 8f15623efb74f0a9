package agi.foundation.terrain;

import agi.foundation.ComponentLibrary;
import agi.foundation.celestial.CentralBodiesFacet;
import agi.foundation.coordinates.CartographicExtent;
import agi.foundation.geometry.ReferenceFrame;
import agi.foundation.geometry.shapes.Ellipsoid;

import javax.annotation.Nonnull;

/**
 * A {@link TerrainProvider} which is coincident with an {@link Ellipsoid}.
 */
public class EllipsoidTerrainProvider extends TerrainProvider {
    /**
     * Initializes a new instance of the {@code EllipsoidTerrainProvider} class.
     * 
     * <bdoc-remarks>
     * The shape and fixed frame of the Earth from the current context are used.
     * </bdoc-remarks>
     */
    public EllipsoidTerrainProvider() {
        // The Earth is fetched from the current context twice. Both calls read the same facet, so
        // the shape and frame belong to one body.
        this(CentralBodiesFacet.getFromContext().getEarth().getShape(),
                CentralBodiesFacet.getFromContext().getEarth().getFixedFrame());
    }

    /**
     * Initializes a new instance of the {@code EllipsoidTerrainProvider} class.
     * 
     * @param shape
     *        The ellipsoid shape
     * @param frame
     *        The frame that rotates with the surface of the ellipsoid shape
     */
    public EllipsoidTerrainProvider(Ellipsoid shape, ReferenceFrame frame) {

        // The license is validated before any provider state is set.
        ComponentLibrary.getModels().validateLicense();

        this.setShape(shape);
        this.setShapeFixedFrame(frame);
        // There is no reference surface, so heights must be measured against the shape, as set on
        // the next line.
        this.setReferenceSurface(null);
        this.setHeightReference(HeightReference.SHAPE);

        // The extent covers the whole body in radians: longitude from -π to π and latitude from
        // -π/2 to π/2.
        this.setBoundingExtent(new CartographicExtent(-Math.PI, -Math.PI / 2.0, Math.PI, Math.PI / 2.0));
        // The native units are the same radians, so the same extent is reused.
        this.setBoundingExtentNativeUnits(this.getBoundingExtent());
    }

    /**
     * {@inheritDoc}
     * <p>
     * 
     * This implementation returns zero because the terrain is coincident with the ellipsoid.
     */
    @Override
    public double getHeight(double longitude, double latitude) {
        // The surface is the ellipsoid itself, so the height is zero for every longitude and
        // latitude.
        return 0;
    }

    /**
     * {@inheritDoc}
     * <p>
     * 
     * This implementation returns zero because the terrain is coincident with the ellipsoid.
     */
    @Override
    public double getHeightNativeUnits(double longitude, double latitude) {
        return 0;
    }

    /**
     * {@inheritDoc}
     * <p>
     * 
     * This implementation does nothing, because there is no terrain data to load.
     * 
     * @param extent
     *        The extent for which to preload terrain data.
     */
    @Override
    public void preloadExtent(CartographicExtent extent) {}

    /**
     * {@inheritDoc}
     * <p>
     * 
     * This implementation does nothing, because there is no terrain data to unload.
     * 
     * @param extent
     *        The extent for which to ensure terrain data is unloaded.
     */
    @Override
    public void unloadExtent(CartographicExtent extent) {}

    /**
     * Gets the first partial derivatives of the height with respect to longitude and latitude in the
     * {@linkplain #getLinearUnits() linear units} of the provider.
     * 
     * <bdoc-remarks>
     * <note>
     * <b>Note:</b> The partial derivatives represent the slope of the surface at a specified longitude and latitude.
     * The slope will generally depend on the direction chosen. To find the partial derivative in a specific direction,
     * the slopes with respect to longitude and latitude must be decomposed using the azimuth associated with
     * the difference between the random variables describing the longitude and latitude.
     * </note>
     * </bdoc-remarks>
     * 
     * @param longitude
     *        The longitude, in radians, at which to get slope information.
     * @param latitude
     *        The latitude, in radians, at which to get slope information.
     * @return The first partial derivatives of the height with respect to longitude and latitude in the
     *         {@linkplain #getLinearUnits() linear units} of the provider. If these values cannot be returned,
     *         {@link FirstPartialsOfHeight#getUndefined()} is returned.
     */
    @Override
    @Nonnull
    public FirstPartialsOfHeight getFirstPartials(double longitude, double latitude) {
        // The surface is flat relative to the ellipsoid everywhere, so the result is never
        // undefined.
        return FirstPartialsOfHeight.getZero();
    }

    /**
     * Gets the second partial derivatives of the height with respect to longitude and latitude in the
     * {@linkplain #getLinearUnits() linear units} of the provider.
     * 
     * <bdoc-remarks>
     * <note>
     * <b>Note:</b> The partial derivatives represent the slope of the surface at a specified longitude and latitude.
     * The slope will generally depend on the direction chosen. To find the partial derivative in a specific direction,
     * the slopes with respect to longitude and latitude must be decomposed using the azimuth associated with
     * the difference between the random variables describing the longitude and latitude.
     * </note>
     * </bdoc-remarks>
     * 
     * @param longitude
     *        The longitude, in radians, at which to get derivative information.
     * @param latitude
     *        The latitude, in radians, at which to get derivative information.
     * @return The second partial derivatives of the height with respect to longitude and latitude in the
     *         {@linkplain #getLinearUnits() linear units} of the provider. If these values cannot be returned,
     *         {@link SecondPartialsOfHeight#getUndefined()} is returned.
     */
    @Override
    @Nonnull
    public SecondPartialsOfHeight getSecondPartials(double longitude, double latitude) {
        // The second partials are zero everywhere for the same reason.
        return SecondPartialsOfHeight.getZero();
    }
}
