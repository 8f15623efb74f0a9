package agi.foundation.celestial;

import agi.foundation.Localization;
import agi.foundation.compatibility.ArgumentException;
import agi.foundation.coordinates.AxisIndicator;
import agi.foundation.coordinates.ElementaryRotation;
import agi.foundation.coordinates.UnitQuaternion;
import agi.foundation.geometry.AxesFixedOffset;
import agi.foundation.geometry.ReferenceFrame;
import agi.foundation.infrastructure.CopyContext;
import agi.foundation.infrastructure.HashCode;
import agi.foundation.infrastructure.StreamFactory;

import javax.annotation.Nonnull;

/**
 * Access JPL Planetary and Lunar Ephemerides data set DE403.
 */
public class JplDE403 extends JplDE implements IJplDEWithMoonLibrationModel {

    /**
     * Initializes a new instance of the JPL Development Ephemeris class.
     */
    public JplDE403(@Nonnull String path) {
       super(path);
       // Runs after the base constructor so the file constants can be read; either number
       // differing from 403 throws.
       checkStreamType();
    }

    /**
     * Initializes a new instance of the JPL Development Ephemeris class.
     */
    public JplDE403(@Nonnull StreamFactory streamFactory) {
        super(streamFactory);
        // Same check as the path constructor.
        checkStreamType();
    }

    /**
     * Initializes a new instance of the JPL Development Ephemeris class.
     */
    public JplDE403(@Nonnull JplDEFile file) {
        super(file);
        // Same check as the path constructor.
        checkStreamType();
    }

    /**
     * {@inheritDoc}
     */
    public Object clone(CopyContext context) {
        return new JplDE403(this, context);
    }

    protected JplDE403(@Nonnull JplDE403 copyFrom, @Nonnull CopyContext context) {
        // No stream check on copy; the original already passed it.
        super(copyFrom, context);
    }

    /**
     * Checks for the same definition as another JplDE.
     */
    @Override
    protected final boolean checkForSameDefinition(JplDE other) {
        JplDE403 de = other instanceof JplDE403 ? (JplDE403) other : null;
        return (de != null) && checkForSameDefinition(de);
    }

    /**
     * Checks for the same definition as another JplDE.
     */
    protected boolean checkForSameDefinition(JplDE403 other) {
        // An exact class match, so an instance of a subclass never equals a plain JplDE403 unless
        // the subclass overrides this.
        return (other != null) && (other.getClass() == JplDE403.class);
    }

    /**
     * Computes the definition hash code for the current values of this instance.
     */
    @Override
    protected int computeCurrentDefinitionHashCode() {
        // Adds a type-specific seed on top of the base hash, which already covers the file.
        return HashCode.combine(-188713371, super.computeCurrentDefinitionHashCode());
    }

    private void checkStreamType() {
        // Both the lunar and the planetary numbers must equal 403.
        if (getLunarEphemerisNumber() != EphemerisNumber || getPlanetaryEphemerisNumber() != EphemerisNumber) {
            throw new ArgumentException(Localization.getStreamIsNotJPLDE403());
        }
    }

    /**
     * The JPL ephemeris number.
     */
    public static final int EphemerisNumber = 403;

    /**
     * Gets the JPL ephemeris source.
     *
     * @return The first title found in this ephemeris.
     */
    public final String getSource() {
        // Uses the first title; an empty title list throws IndexOutOfBoundsException.
        return getFile().getTitles().get(0);
    }

    /**
     * Gets the earth radius in km as in the stream.
     *
     * @return The earth radius in km as in the stream.
     */
    public final double getEarthRadius() {
        return getFile().getConstantValue("RE"); //$NON-NLS-1$
    }

    /**
     * Gets the Moon fixed reference frame from the JPL.
     *
     * @return The Moon fixed reference frame from the JPL DE file.
     */
    @Nonnull
    public final ReferenceFrame getMoonFixedFrame() {
        // The facet is read from the current context on each call, so the frame reflects the Earth
        // in effect at that time.
        CentralBodiesFacet centralBodiesFacet = CentralBodiesFacet.getFromContext();
        EarthCentralBody earth = centralBodiesFacet.getEarth();
        // The Moon axes are defined relative to the Earth's ICRF axes and are centered at this
        // file's Moon point.
        return new ReferenceFrame(getCenterOfMassPoint(JplDECentralBody.MOON), new JplDEMoonFixedAxes(earth.getInternationalCelestialReferenceFrame().getAxes(), this));
    }

    /**
     * Gets the topographic Moon fixed reference frame from the JPL with fixed topographic corrections to the moon libration.
     *
     * @return The topographic Moon fixed reference frame from the JPL DE file.
     */
    @Nonnull
    public final ReferenceFrame getMoonTopographicFixedFrame() {
        CentralBodiesFacet centralBodiesFacet = CentralBodiesFacet.getFromContext();
        EarthCentralBody earth = centralBodiesFacet.getEarth();

        // Fixed topographic corrections to the moon libration, in radians.
        ElementaryRotation rIRotation = new ElementaryRotation(AxisIndicator.FIRST, -7.087976017821416e-07);
        // The three angles are in radians about the first, second and third axes.
        ElementaryRotation rJRotation = new ElementaryRotation(AxisIndicator.SECOND, -0.00038337514498362556);
        ElementaryRotation rKRotation = new ElementaryRotation(AxisIndicator.THIRD, -0.00030978915483745794);
        // Composed as first × (second × third); changing the order changes the resulting rotation.
        UnitQuaternion quaternion = new UnitQuaternion(rIRotation.multiply(rJRotation.multiply(rKRotation)));

        // The fixed offset is applied on top of the same Moon axes used by getMoonFixedFrame.
        return new ReferenceFrame(getCenterOfMassPoint(JplDECentralBody.MOON), new AxesFixedOffset(new JplDEMoonFixedAxes(earth.getInternationalCelestialReferenceFrame().getAxes(), this), quaternion));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final LibrationModel getMoonLibrationModel() {
        // A new model is built on each call over the same file.
        return new JplLibrationModel(getFile());
    }

}
