package agi.foundation.celestial;

import agi.foundation.Localization;
import agi.foundation.compatibility.ArgumentException;
import agi.foundation.infrastructure.CopyContext;
import agi.foundation.infrastructure.HashCode;
import agi.foundation.infrastructure.StreamFactory;

import javax.annotation.Nonnull;

/**
 * Access JPL Planetary and Lunar Ephemerides data set DE200.
 */
public class JplDE200 extends JplDE {
    /**
     * Initializes a new instance of the JPL Development Ephemeris class.
     */
    public JplDE200(@Nonnull String path) {
        super(path);
        // Runs after the base constructor so the file constants can be read; either number
        // differing from 200 throws.
        checkStreamType();
    }

    /**
     * Initializes a new instance of the JPL Development Ephemeris class.
     */
    public JplDE200(@Nonnull StreamFactory streamFactory) {
        super(streamFactory);
        // Same check as the path constructor.
        checkStreamType();
    }

    /**
     * Initializes a new instance of the JPL Development Ephemeris class.
     */
    public JplDE200(@Nonnull JplDEFile file) {
        super(file);
        // Same check as the path constructor.
        checkStreamType();
    }

    /**
     * {@inheritDoc}
     */
    public Object clone(CopyContext context) {
        return new JplDE200(this, context);
    }

    protected JplDE200(@Nonnull JplDE200 copyFrom, @Nonnull CopyContext context) {
        // No stream check on copy; the original already passed it.
        super(copyFrom, context);
    }

    /**
     * Checks for the same definition as another JplDE.
     */
    @Override
    protected final boolean checkForSameDefinition(JplDE other) {
        JplDE200 de = other instanceof JplDE200 ? (JplDE200) other : null;
        // Non-JplDE200 arguments yield false; the file itself was already compared by the base
        // class.
        return (de != null) && checkForSameDefinition(de);
    }

    /**
     * Checks for the same definition as another JplDE.
     */
    protected boolean checkForSameDefinition(JplDE200 other) {
        // An exact class match, so an instance of a subclass never equals a plain JplDE200 unless
        // the subclass overrides this.
        return (other != null) && (other.getClass() == JplDE200.class);
    }

    /**
     * Computes the definition hash code for the current values of this instance.
     */
    @Override
    protected int computeCurrentDefinitionHashCode() {
        // Adds a type-specific seed on top of the base hash, which already covers the file.
        return HashCode.combine(542430047, super.computeCurrentDefinitionHashCode());
    }

    private void checkStreamType() {
        // Both the lunar and the planetary numbers must equal 200.
        if (getLunarEphemerisNumber() != EphemerisNumber || getPlanetaryEphemerisNumber() != EphemerisNumber) {
            throw new ArgumentException(Localization.getStreamIsNotJPLDE200());
        }
    }

    /**
     * The JPL ephemeris number.
     */
    public static final int EphemerisNumber = 200;

    /**
     * Gets the source of this JPL file.
     *
     * @return The source of this JPL file.
     */
    public final String getSource() {
        // Uses the first title; an empty title list throws IndexOutOfBoundsException.
        return getFile().getTitles().get(0);
    }

    /**
     * Gets the radius of Mercury in kilometers.
     *
     * @return The radius of Mercury in kilometers;
     */
    public final double getMercuryRadius() {
        return getFile().getConstantValue("RAD1"); //$NON-NLS-1$
    }

    /**
     * Gets the radius of Venus in kilometers.
     *
     * @return radius of Venus in kilometers.
     */
    public final double getVenusRadius() {
        return getFile().getConstantValue("RAD2"); //$NON-NLS-1$
    }

    /**
     * Gets the radius of Earth in kilometers.
     *
     * @return The radius of Earth in kilometers.
     */
    public final double getEarthRadius() {
        // Earth uses the key "RE" rather than the RADn pattern used for the other planets.
        return getFile().getConstantValue("RE"); //$NON-NLS-1$
    }

    /**
     * Gets the radius of Mars in kilometers.
     *
     * @return The radius of Mars in kilometers.
     */
    public final double getMarsRadius() {
        return getFile().getConstantValue("RAD4"); //$NON-NLS-1$
    }

    /**
     * Gets the radius of Jupiter in kilometers.
     *
     * @return The radius of Jupiter in kilometers.
     */
    public final double getJupiterRadius() {
        return getFile().getConstantValue("RAD5"); //$NON-NLS-1$
    }

    /**
     * Gets the radius of Saturn in kilometers.
     *
     * @return The radius of Saturn in kilometers.
     */
    public final double getSaturnRadius() {
        return getFile().getConstantValue("RAD6"); //$NON-NLS-1$
    }

    /**
     * Gets the radius of Uranus in kilometers.
     *
     * @return The radius of Uranus in kilometers.
     */
    public final double getUranusRadius() {
        return getFile().getConstantValue("RAD7"); //$NON-NLS-1$
    }

    /**
     * Gets the radius of Neptune in kilometers.
     *
     * @return The radius of Neptune in kilometers.
     */
    public final double getNeptuneRadius() {
        return getFile().getConstantValue("RAD8"); //$NON-NLS-1$
    }

    /**
     * Gets the radius of Pluto in kilometers.
     *
     * @return The radius of Pluto in kilometers from the stream
     */
    public final double getPlutoRadius() {
        return getFile().getConstantValue("RAD9"); //$NON-NLS-1$
    }

    /**
     * Gets the radius of the Moon in kilometers.
     *
     * @return The radius of the Moon in kilometers.
     */
    public final double getMoonRadius() {
        // The Moon and Sun use the named keys "RADM" and "RADS".
        return getFile().getConstantValue("RADM"); //$NON-NLS-1$
    }

    /**
     * Gets the radius of the Sun in kilometers.
     *
     * @return The radius of the Sun in kilometers.
     */
    public final double getSunRadius() {
        return getFile().getConstantValue("RADS"); //$NON-NLS-1$
    }
}
