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
 * A JPL Planetary and Lunar Ephemerides DE421 file with a Moon libration model.
 *
 * <p>This class extends {@link JplDE} and implements the {@link IJplDEWithMoonLibrationModel} interface.
 */

public class JplDE421
        extends JplDE
        implements IJplDEWithMoonLibrationModel
{

    /**
     * An integer indicating the JPL Development Ephemeris Number.
     */
    public static final int EphemerisNumber = 421;

    /**
     * Initializes a new instance of the {@link JplDE421} class from a file path.
     *
     * @param path The filesystem path of the JPL DE stream.
     * @throws ArgumentException The stream is not a JPL DE421 stream.
     */
    public JplDE421(
            @Nonnull
            String path) {
        super(path);

        // The ephemeris numbers are read from the file loaded by super, so the check can only run
        // after it. A file of another DE number is rejected here.
        checkStreamType();
    }

    /**
     * Initializes a new instance of the {@link JplDE421} class from a stream factory.
     * @param streamFactory The stream factory for the JPL DE stream.
     * @throws ArgumentException The stream is not a JPL DE421 stream.
     */
    public JplDE421(
            @Nonnull
            StreamFactory streamFactory) {
        super(streamFactory);

        checkStreamType();
    }

    /**
     * Initializes a new instance of the {@link JplDE421} class from the specified {@code JplDEFile}.
     * @param file The provided JPL ephemeris file.
     */
    public JplDE421(
            @Nonnull
            JplDEFile file) {
        super(file);

        checkStreamType();
    }

    /**
     * Initializes a new instance of the {@link JplDE421} class that is a copy of a {@link JplDE421}.
     * @param de The {@link JplDE421} to copy.
     * @param context Additional information about how the copy should be made.
     */
    protected JplDE421(
            @Nonnull
            JplDE421 de,
            @Nonnull
            CopyContext context) {
        // No check here: the source instance passed one when a public constructor built it.
        super(de, context);
    }

    /**
     * Creates a new object that is a copy of the current instance.
     */
    public Object clone(
            CopyContext context) {
        return new JplDE421(this, context);
    }

    /**
     * Checks for the same definition.
     * @param other The other object to check.
     * @return true if the definitions are the same; otherwise, false.
     */
    @Override
    protected final boolean checkForSameDefinition(
            JplDE other) {
        // Null or a JplDE of any other class is never the same definition.
        final JplDE421 se = other instanceof JplDE421 ? (JplDE421) other : null;
        return se != null && checkForSameDefinition(se);
    }

    /**
     * Checks for the same definition.
     * @param other The other object to check.
     * @return true if the definitions are the same; otherwise, false.
     */
    protected boolean checkForSameDefinition(
            JplDE421 other) {
        // Requires exactly JplDE421, so a subclass instance never matches. Nothing beyond the
        // class is compared at this level.
        return other != null && other.getClass() == JplDE421.class;
    }

    /**
     * Computes the hash code of the definition of this object.
     * @return The hash code of the definition of this object.
     */
    @Override
    protected int computeCurrentDefinitionHashCode() {
        // A seed per DE class keeps equal base definitions of different classes from sharing a
        // hash.
        int result = HashCode.combine(-1566623687, super.computeCurrentDefinitionHashCode());

        return result;
    }

    /**
     * Verifies that the JplDEFile has the correct ephemeris numbers.
     *
     * @throws ArgumentException The JplDEFile's ephemeris numbers do not match the JPL DE Ephemeris Number of this class.
     */
    private void checkStreamType() {
        // Both the lunar and the planetary numbers must equal 421.
        if (getLunarEphemerisNumber() != EphemerisNumber || getPlanetaryEphemerisNumber() != EphemerisNumber) {
            throw new ArgumentException(Localization.getStreamIsNotJPLDE421());
        }
    }

    /**
     * Returns the full source description for the JPL file.
     */
    public final String getSource() {
        // Returns only the first title line; the file must contain at least one.
        return getFile().getTitles().get(0);
    }

    /**
     * Returns the JPL DE Ephemeris mercury radius (RAD1).
     * The value is provided by the JPL DE and may differ from those of other developers.
     */
    public final double getMercuryRadius() {
        // The key names a header constant. The value is the one this file holds.
        return getFile().getConstantValue("RAD1");
    }

    /**
     * Returns the JPL DE Ephemeris venus radius (RAD2).
     * The value is provided by the JPL DE and may differ from those of other developers.
     */
    public final double getVenusRadius() {
        return getFile().getConstantValue("RAD2");
    }

    /**
     * Returns the JPL DE Ephemeris earth radius (RE).
     * The value is provided by the JPL DE and may differ from those of other developers.
     */
    public final double getEarthRadius() {
        return getFile().getConstantValue("RE");
    }
    /**
     * Returns the JPL DE Ephemeris mars radius (RAD4).
     * The value is provided by the JPL DE and may differ from those of other developers.
     */
    public final double getMarsRadius() {
        return getFile().getConstantValue("RAD4");
    }

    @Nonnull
    public final ReferenceFrame getMoonFixedFrame() {
        // Earth comes from whichever central-bodies context is current when this is called. A new
        // frame is made each time.
        EarthCentralBody earth = CentralBodiesFacet.getFromContext().getEarth();
        // The Moon's center of mass from this file is the origin. The axes are driven by this
        // ephemeris against Earth's ICRF axes.
        return new ReferenceFrame(
                getCenterOfMassPoint(JplDECentralBody.MOON),
                new JplDEMoonFixedAxes(earth.getInternationalCelestialReferenceFrame().getAxes(), this));
    }

    @Nonnull
    public final ReferenceFrame getMoonTopographicFixedFrame() {
        EarthCentralBody earth = CentralBodiesFacet.getFromContext().getEarth();

        // These angles belong to this ephemeris and differ from those in the other DE classes.
        ElementaryRotation q1 = new ElementaryRotation(AxisIndicator.FIRST, -1.4544410433286078e-006);
        ElementaryRotation q2 = new ElementaryRotation(AxisIndicator.SECOND, -0.00038086962787965147);
        ElementaryRotation q3 = new ElementaryRotation(AxisIndicator.THIRD, -0.0003292854522095968);

        // Applied as q1 * (q2 * q3). The product is not commutative, so the order of the three
        // rotations must stay.
        return new ReferenceFrame(
                getCenterOfMassPoint(JplDECentralBody.MOON),
                new AxesFixedOffset(
                    new JplDEMoonFixedAxes(earth.getInternationalCelestialReferenceFrame().getAxes(), this),
                    new UnitQuaternion(q1.multiply(q2.multiply(q3)))));
    }

    /**
     * Gets the moon libration model associated with this JPL ephemeris.
     *
     * @return The moon libration model associated with this JPL ephemeris.
     */
    @Override
    public final LibrationModel getMoonLibrationModel() {
        // A fresh model over the same file on each call.
        return new JplLibrationModel(getFile());
    }
}
