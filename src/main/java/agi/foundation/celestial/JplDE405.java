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
 * A JPL Planetary and Lunar Ephemerides DE405 file with a Moon libration model.
 *
 * <p>This class extends {@link JplDE} and implements the {@link IJplDEWithMoonLibrationModel} interface.
 */

public class JplDE405 
        extends JplDE 
        implements IJplDEWithMoonLibrationModel
{

    /**
     * An integer indicating the JPL Development Ephemeris Number.
     */
    public static final int EphemerisNumber = 405;

    /**
     * Initializes a new instance of the {@link JplDE405} class from a file path.
     *
     * @param path The filesystem path of the JPL DE stream.
     * @throws ArgumentException The stream is not a JPL DE405 stream.
     */
    public JplDE405(
            @Nonnull
            String path) {
        super(path);

        // The ephemeris numbers come from the file the base constructor loads, so this check must
        // follow super. A file with another DE number fails here, not at first use.
        checkStreamType();
    }

    /**
     * Initializes a new instance of the {@link JplDE405} class from a stream factory.
     * @param streamFactory The stream factory for the JPL DE stream.
     * @throws ArgumentException The stream is not a JPL DE405 stream.
     */
    public JplDE405(
            @Nonnull
            StreamFactory streamFactory) {
        super(streamFactory);

        checkStreamType();
    }

    /**
     * Initializes a new instance of the {@link JplDE405} class from the specified {@code JplDEFile}.
     * @param file The provided JPL ephemeris file.
     */
    public JplDE405(
            @Nonnull
            JplDEFile file) {
        super(file);

        checkStreamType();
    }

    /**
     * Initializes a new instance of the {@link JplDE405} class that is a copy of a {@link JplDE405}.
     * @param de The {@link JplDE405} to copy.
     * @param context Additional information about how the copy should be made.
     */
    protected JplDE405(
            @Nonnull
            JplDE405 de,
            @Nonnull
            CopyContext context) {
        // No check of its own: the source already passed one when it was built through a public
        // constructor.
        super(de, context);
    }

    /**
     * Creates a new object that is a copy of the current instance.
     */
    public Object clone(
            CopyContext context) {
        return new JplDE405(this, context);
    }

    /**
     * Checks for the same definition.
     * @param other The other object to check.
     * @return true if the definitions are the same; otherwise, false.
     */
    @Override
    protected final boolean checkForSameDefinition(
            JplDE other) {
        // Null or any JplDE that is not a JplDE405 is never the same definition.
        final JplDE405 se = other instanceof JplDE405 ? (JplDE405) other : null;
        return se != null && checkForSameDefinition(se);
    }

    /**
     * Checks for the same definition.
     * @param other The other object to check.
     * @return true if the definitions are the same; otherwise, false.
     */
    protected boolean checkForSameDefinition(
            JplDE405 other) {
        // Needs an exact class match, so a subclass instance never equals a plain JplDE405.
        // Nothing else is compared at this level.
        return other != null && other.getClass() == JplDE405.class;
    }

    /**
     * Computes the hash code of the definition of this object.
     * @return The hash code of the definition of this object.
     */
    @Override
    protected int computeCurrentDefinitionHashCode() {
        // Mixing a class-specific seed into the base hash keeps the DE classes from hashing alike
        // over equal base definitions.
        int result = HashCode.combine(775274898, super.computeCurrentDefinitionHashCode());

        return result;
    }

    /**
     * Verifies that the JplDEFile has the correct ephemeris numbers.
     *
     * @throws ArgumentException The JplDEFile's ephemeris numbers do not match the JPL DE Ephemeris Number of this class.
     */
    private void checkStreamType() {
        // Both the lunar and the planetary numbers must be 405; one match is not enough.
        if (getLunarEphemerisNumber() != EphemerisNumber || getPlanetaryEphemerisNumber() != EphemerisNumber) {
            throw new ArgumentException(Localization.getStreamIsNotJPLDE405());
        }
    }

    /**
     * Returns the full source description for the JPL file.
     */
    public final String getSource() {
        // Only the first title line is returned, so the file must hold at least one.
        return getFile().getTitles().get(0);
    }

    /**
     * Returns the JPL DE Ephemeris mercury radius (RAD1).
     * The value is provided by the JPL DE and may differ from those of other developers.
     */
    public final double getMercuryRadius() {
        // The key names a constant in the file header. The radius is whatever this file stores
        // under it.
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
        // Earth is taken from the central-bodies context current at call time. Each call builds a
        // new frame.
        EarthCentralBody earth = CentralBodiesFacet.getFromContext().getEarth();
        // The origin is the Moon's center of mass from this file. The axes follow this ephemeris
        // relative to Earth's ICRF axes.
        return new ReferenceFrame(
                getCenterOfMassPoint(JplDECentralBody.MOON),
                new JplDEMoonFixedAxes(earth.getInternationalCelestialReferenceFrame().getAxes(), this));
    }

    @Nonnull
    public final ReferenceFrame getMoonTopographicFixedFrame() {
        EarthCentralBody earth = CentralBodiesFacet.getFromContext().getEarth();

        // A fixed offset that belongs to this ephemeris; the other DE classes carry their own
        // angles.
        ElementaryRotation q1 = new ElementaryRotation(AxisIndicator.FIRST, -7.087976017821416e-007);
        ElementaryRotation q2 = new ElementaryRotation(AxisIndicator.SECOND, -0.00038337514498362556);
        ElementaryRotation q3 = new ElementaryRotation(AxisIndicator.THIRD, -0.00030978915483745794);

        // Combined as q1 * (q2 * q3). Quaternion products do not commute, so reordering them
        // changes the offset.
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
        // Builds a new model over the same file on every call.
        return new JplLibrationModel(getFile());
    }
}
