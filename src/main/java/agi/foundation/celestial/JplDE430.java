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
 * A JPL Planetary and Lunar Ephemerides DE430 file with a Moon libration model.
 *
 * <p>This class extends {@link JplDE} and implements the {@link IJplDEWithMoonLibrationModel} interface.
 */

public class JplDE430
        extends JplDE
        implements IJplDEWithMoonLibrationModel
{

    /**
     * An integer indicating the JPL Development Ephemeris Number.
     */
    public static final int EphemerisNumber = 430;

    /**
     * Initializes a new instance of the {@link JplDE430} class from a file path.
     *
     * @param path The filesystem path of the JPL DE stream.
     * @throws ArgumentException The stream is not a JPL DE430 stream.
     */
    public JplDE430(
            @Nonnull
            String path) {
        super(path);

        // The ephemeris numbers are only available once super has loaded the file, so the check
        // comes second. A file of another DE number fails here.
        checkStreamType();
    }

    /**
     * Initializes a new instance of the {@link JplDE430} class from a stream factory.
     * @param streamFactory The stream factory for the JPL DE stream.
     * @throws ArgumentException The stream is not a JPL DE430 stream.
     */
    public JplDE430(
            @Nonnull
            StreamFactory streamFactory) {
        super(streamFactory);

        checkStreamType();
    }

    /**
     * Initializes a new instance of the {@link JplDE430} class from the specified {@code JplDEFile}.
     * @param file The provided JPL ephemeris file.
     */
    public JplDE430(
            @Nonnull
            JplDEFile file) {
        super(file);

        checkStreamType();
    }

    /**
     * Initializes a new instance of the {@link JplDE430} class that is a copy of a {@link JplDE430}.
     * @param de The {@link JplDE430} to copy.
     * @param context Additional information about how the copy should be made.
     */
    protected JplDE430(
            @Nonnull
            JplDE430 de,
            @Nonnull
            CopyContext context) {
        // Skips the check because the source already passed it in a public constructor.
        super(de, context);
    }

    /**
     * Creates a new object that is a copy of the current instance.
     */
    public Object clone(
            CopyContext context) {
        return new JplDE430(this, context);
    }

    /**
     * Checks for the same definition.
     * @param other The other object to check.
     * @return true if the definitions are the same; otherwise, false.
     */
    @Override
    protected final boolean checkForSameDefinition(
            JplDE other) {
        // Null or another JplDE class is never the same definition.
        final JplDE430 se = other instanceof JplDE430 ? (JplDE430) other : null;
        return se != null && checkForSameDefinition(se);
    }

    /**
     * Checks for the same definition.
     * @param other The other object to check.
     * @return true if the definitions are the same; otherwise, false.
     */
    protected boolean checkForSameDefinition(
            JplDE430 other) {
        // Exact class only, so a subclass instance never matches. No other field is compared here.
        return other != null && other.getClass() == JplDE430.class;
    }

    /**
     * Computes the hash code of the definition of this object.
     * @return The hash code of the definition of this object.
     */
    @Override
    protected int computeCurrentDefinitionHashCode() {
        // A class-specific seed keeps equal base definitions of different DE classes from hashing
        // the same.
        int result = HashCode.combine(-1566523687, super.computeCurrentDefinitionHashCode());

        return result;
    }

    /**
     * Verifies that the JplDEFile has the correct ephemeris numbers.
     *
     * @throws ArgumentException The JplDEFile's ephemeris numbers do not match the JPL DE Ephemeris Number of this class.
     */
    private void checkStreamType() {
        // The lunar and the planetary numbers must both be 430.
        if (getLunarEphemerisNumber() != EphemerisNumber || getPlanetaryEphemerisNumber() != EphemerisNumber) {
            throw new ArgumentException(Localization.getStreamIsNotJPLDE430());
        }
    }

    /**
     * Returns the full source description for the JPL file.
     */
    public final String getSource() {
        // Only the first title line; at least one must exist.
        return getFile().getTitles().get(0);
    }

    /**
     * Returns the JPL DE Ephemeris earth radius (RE).
     * The value is provided by the JPL DE and may differ from those of other developers.
     */
    public final double getEarthRadius() {
        // This class exposes only the RE constant among the radii.
        return getFile().getConstantValue("RE");
    }

    @Nonnull
    public final ReferenceFrame getMoonFixedFrame() {
        // Earth comes from the context current at call time, and a new frame is built per call.
        EarthCentralBody earth = CentralBodiesFacet.getFromContext().getEarth();
        // The origin is the Moon's center of mass from this file. The axes follow this ephemeris
        // against Earth's ICRF axes.
        return new ReferenceFrame(
                getCenterOfMassPoint(JplDECentralBody.MOON),
                new JplDEMoonFixedAxes(earth.getInternationalCelestialReferenceFrame().getAxes(), this));
    }

    @Nonnull
    public final ReferenceFrame getMoonTopographicFixedFrame() {
        EarthCentralBody earth = CentralBodiesFacet.getFromContext().getEarth();

        // These offset angles belong to this ephemeris alone.
        ElementaryRotation q1 = new ElementaryRotation(AxisIndicator.FIRST, -1.3817189911621774e-006);
        ElementaryRotation q2 = new ElementaryRotation(AxisIndicator.SECOND, -0.00038096659061587337);
        ElementaryRotation q3 = new ElementaryRotation(AxisIndicator.THIRD, -0.0003276031487361467);

        // Order is q1 * (q2 * q3); swapping factors changes the result.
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
        // A new model over the same file every call.
        return new JplLibrationModel(getFile());
    }
}
