/*
 * Models the Earth as a central body that owns its shape, precession, nutation,
 * equation-of-equinoxes and optional orientation-parameter models plus a family of reference
 * frames all anchored at one center-of-mass point. The default constructor builds a chain of axes
 * objects, each wrapping the one before it, and wraps them in frames that share that point as
 * origin. Copying, definition hashing, definition comparison and dependency enumeration walk the
 * same set of fields, so a new field must be added to each of them. Every setter checks for null
 * where required and then for a frozen object before storing the value.
 */
package agi.foundation.celestial;

import agi.foundation.Localization;
import agi.foundation.compatibility.ArgumentNullException;
import agi.foundation.compatibility.StringComparison;
import agi.foundation.compatibility.StringHelper;
import agi.foundation.geometry.Axes;
import agi.foundation.geometry.Point;
import agi.foundation.geometry.ReferenceFrame;
import agi.foundation.geometry.shapes.Ellipsoid;
import agi.foundation.infrastructure.CopyContext;
import agi.foundation.infrastructure.DefinitionalObject;
import agi.foundation.infrastructure.DependencyEnumerator;
import agi.foundation.infrastructure.HashCode;
import agi.foundation.terrain.TerrainProvider;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * The central body of the Earth.
 */
public class EarthCentralBody extends CentralBody {

    /**
     * Initializes a new instance of the {@link EarthCentralBody} class.
     */
    public EarthCentralBody() {
        // The four model fields are filled before the axes chain below because the axes objects
        // receive this instance and may read these models from it.
        m_shape = WorldGeodeticSystem1984.getShape();
        m_precessionModel = new Iau1976Precession();
        m_nutationModel = IersTechnicalNote21.getUpdated1980NutationModel();
        m_equationOfEquinoxes = IersTechnicalNote21.getUpdatedEquationOfEquinoxes();

        // Check for the environment variable indicating that no earth orientation parameters are available by default.
        boolean noDefaultEOPs = false;
        // Any Throwable from reading the environment, such as a SecurityException from
        // System.getenv, is swallowed and leaves the default in place.
        try {
            String eopEnvironmentVariable = System.getenv("STK_COMPONENTS_NO_DEFAULT_EARTH_ORIENTATION_PARAMETERS");
            // Case-insensitive ordinal matching: "1" or "yes" disables the default parameters,
            // while "0", "FALSE" or "No" keep them.
            if (eopEnvironmentVariable != null && !StringHelper.equals(eopEnvironmentVariable, "0", StringComparison.ORDINAL_IGNORE_CASE) && !StringHelper.equals(eopEnvironmentVariable, "false", StringComparison.ORDINAL_IGNORE_CASE) && !StringHelper.equals(eopEnvironmentVariable, "no", StringComparison.ORDINAL_IGNORE_CASE)) {
                noDefaultEOPs = true;
            }

        } catch (Throwable ex) {

        }

        if (noDefaultEOPs) {
            // A null here is a valid state; the getter is marked @Nullable and the setter accepts
            // null too.
            m_orientationParameters = null;
        } else {
            m_orientationParameters = new EarthOrientationParameters();
        }
        m_centerOfMassPoint = Simon1994PlanetaryPositions.getEarth();

        // The Earth's inertial frame reuses the solar system barycenter's inertial axes taken from
        // the current CentralBodiesFacet context, only moving the origin to the Earth's center of
        // mass.
        Axes issBarycenterAxes = CentralBodiesFacet.getFromContext().getSolarSystemBarycenter().getInertialFrame().getAxes();

        // Each axes object below is constructed from the one created just before it, forming one
        // chain from the pseudo-fixed axes through to J2000; changing one link means rebuilding
        // every later link.
        IcrfEarthPseudoFixedAxes icrfEarthPseudoFixedAxes = new IcrfEarthPseudoFixedAxes(this);
        // The axes built with true become the fixed frame's axes at the end of the constructor.
        IcrfEarthFixedAxes icrfEarthFixedAxes = new IcrfEarthFixedAxes(icrfEarthPseudoFixedAxes, this, true);
        // The axes built with false from the previous ones are the ones given to the pseudo-fixed
        // frame, not the axes created on the line before the first fixed axes.
        IcrfEarthFixedAxes icrfEarthFixedAxes2 = new IcrfEarthFixedAxes(icrfEarthFixedAxes, this, false);
        TrueEquatorMeanEquinoxAxes trueEquatorMeanEquinoxAxes = new TrueEquatorMeanEquinoxAxes(icrfEarthFixedAxes2);
        TrueEquatorTrueEquinoxAxes trueEquatorTrueEquinoxAxes = new TrueEquatorTrueEquinoxAxes(trueEquatorMeanEquinoxAxes);
        MeanEclipticTrueEquinoxAxes meanEclipticTrueEquinoxAxes = new MeanEclipticTrueEquinoxAxes(trueEquatorTrueEquinoxAxes);
        MeanEclipticMeanEquinoxAxes meanEclipticMeanEquinoxAxes = new MeanEclipticMeanEquinoxAxes(meanEclipticTrueEquinoxAxes);
        MeanEquatorMeanEquinoxAxes meanEquatorMeanEquinoxAxes = new MeanEquatorMeanEquinoxAxes(meanEclipticMeanEquinoxAxes);
        J2000Axes j2000Axes = new J2000Axes(meanEquatorMeanEquinoxAxes);

        m_inertialFrame = new ReferenceFrame(m_centerOfMassPoint, issBarycenterAxes);
        // The ICRF field and the inertial field hold the same object, so an origin change through
        // either one is seen by both until a setter or synchronizeOrigins replaces one of them.
        m_internationalCelestialReferenceFrame = m_inertialFrame;

        // Every frame below uses the same center-of-mass point instance, which synchronizeOrigins
        // later compares against.
        m_j2000Frame = new ReferenceFrame(m_centerOfMassPoint, j2000Axes);
        m_meanEquatorMeanEquinoxFrame = new ReferenceFrame(m_centerOfMassPoint, meanEquatorMeanEquinoxAxes);
        m_meanEclipticMeanEquinoxFrame = new ReferenceFrame(m_centerOfMassPoint, meanEclipticMeanEquinoxAxes);
        m_meanEclipticTrueEquinoxFrame = new ReferenceFrame(m_centerOfMassPoint, meanEclipticTrueEquinoxAxes);
        m_trueEquatorTrueEquinoxFrame = new ReferenceFrame(m_centerOfMassPoint, trueEquatorTrueEquinoxAxes);
        m_trueEquatorMeanEquinoxFrame = new ReferenceFrame(m_centerOfMassPoint, trueEquatorMeanEquinoxAxes);
        m_pseudoFixedFrame = new ReferenceFrame(m_centerOfMassPoint, icrfEarthFixedAxes2);
        m_fixedFrame = new ReferenceFrame(m_centerOfMassPoint, icrfEarthFixedAxes);
        // The principal frame is the same object as the fixed frame after construction, and is not
        // given its own origin update in setCenterOfMassPoint.
        m_principalFrame = m_fixedFrame;
    }

    /**
     * Copy constructor used by clone; the field initializer for the name runs first and is then
     * overwritten from the source.
     */
    protected EarthCentralBody(@Nonnull EarthCentralBody source, @Nonnull CopyContext context) {
        super(source, context);

        // Name and interval are assigned directly since one is an immutable String and the other a
        // primitive double.
        m_name = source.m_name;
        m_slowChangingAxesUpdateInterval = source.m_slowChangingAxesUpdateInterval;
        // Each reference goes through the CopyContext so the context decides which instance the
        // copy holds; objects shared in the source, such as the inertial and ICRF frames, map
        // through the same call for each field.
        m_meanSeaLevel = context.updateReference(source.m_meanSeaLevel);
        m_shape = context.updateReference(source.m_shape);
        m_centerOfMassPoint = context.updateReference(source.m_centerOfMassPoint);
        m_inertialFrame = context.updateReference(source.m_inertialFrame);
        m_internationalCelestialReferenceFrame = context.updateReference(source.m_internationalCelestialReferenceFrame);
        m_j2000Frame = context.updateReference(source.m_j2000Frame);
        m_meanEquatorMeanEquinoxFrame = context.updateReference(source.m_meanEquatorMeanEquinoxFrame);
        m_meanEclipticMeanEquinoxFrame = context.updateReference(source.m_meanEclipticMeanEquinoxFrame);
        m_meanEclipticTrueEquinoxFrame = context.updateReference(source.m_meanEclipticTrueEquinoxFrame);
        m_trueEquatorTrueEquinoxFrame = context.updateReference(source.m_trueEquatorTrueEquinoxFrame);
        m_trueEquatorMeanEquinoxFrame = context.updateReference(source.m_trueEquatorMeanEquinoxFrame);
        m_fixedFrame = context.updateReference(source.m_fixedFrame);
        m_pseudoFixedFrame = context.updateReference(source.m_pseudoFixedFrame);
        m_principalFrame = context.updateReference(source.m_principalFrame);
        m_equationOfEquinoxes = context.updateReference(source.m_equationOfEquinoxes);
        m_precessionModel = context.updateReference(source.m_precessionModel);
        m_nutationModel = context.updateReference(source.m_nutationModel);
        m_orientationParameters = context.updateReference(source.m_orientationParameters);
    }

    @Override
    public Object clone(CopyContext context) {
        // Delegates to the copy constructor so that subclasses overriding clone can reuse the same
        // field mapping.
        return new EarthCentralBody(this, context);
    }

    @Override
    protected int computeCurrentDefinitionHashCode() {
        // Combines a fixed seed, the base class hash and one hash for each definitional field; the
        // list matches the fields compared in checkForSameDefinition, so both must change together
        // to keep equal definitions hashing equally.
        return HashCode.combine(-143767829,
                super.computeCurrentDefinitionHashCode(),
                DefinitionalObject.getDefinitionHashCode(m_centerOfMassPoint),
                DefinitionalObject.getDefinitionHashCode(m_orientationParameters),
                DefinitionalObject.getDefinitionHashCode(m_equationOfEquinoxes),
                DefinitionalObject.getDefinitionHashCode(m_fixedFrame),
                DefinitionalObject.getDefinitionHashCode(m_inertialFrame),
                DefinitionalObject.getDefinitionHashCode(m_internationalCelestialReferenceFrame),
                DefinitionalObject.getDefinitionHashCode(m_j2000Frame),
                DefinitionalObject.getDefinitionHashCode(m_meanEclipticMeanEquinoxFrame),
                DefinitionalObject.getDefinitionHashCode(m_meanEclipticTrueEquinoxFrame),
                DefinitionalObject.getDefinitionHashCode(m_meanEquatorMeanEquinoxFrame),
                DefinitionalObject.getDefinitionHashCode(m_meanSeaLevel),
                DefinitionalObject.getDefinitionHashCode(m_name),
                DefinitionalObject.getDefinitionHashCode(m_nutationModel),
                DefinitionalObject.getDefinitionHashCode(m_precessionModel),
                DefinitionalObject.getDefinitionHashCode(m_principalFrame),
                DefinitionalObject.getDefinitionHashCode(m_pseudoFixedFrame),
                DefinitionalObject.getDefinitionHashCode(m_shape),
                getDefinitionHashCode(m_slowChangingAxesUpdateInterval),
                DefinitionalObject.getDefinitionHashCode(m_trueEquatorMeanEquinoxFrame),
                DefinitionalObject.getDefinitionHashCode(m_trueEquatorTrueEquinoxFrame));
    }

    @Override
    protected final boolean checkForSameDefinition(CentralBody other) {
        // A non-Earth central body yields null here and makes the whole comparison false.
        EarthCentralBody otherEarth = other instanceof EarthCentralBody ? (EarthCentralBody)other : null;

        // Short-circuits at the first differing field, and only after every field matches does it
        // call the EarthCentralBody overload to let subclasses add their own checks.
        return otherEarth != null && areSameDefinition(m_centerOfMassPoint, otherEarth.m_centerOfMassPoint)
                && areSameDefinition(m_orientationParameters, otherEarth.m_orientationParameters)
                && areSameDefinition(m_equationOfEquinoxes, otherEarth.m_equationOfEquinoxes)
                && areSameDefinition(m_fixedFrame, otherEarth.m_fixedFrame) && areSameDefinition(m_inertialFrame, otherEarth.m_inertialFrame)
                && areSameDefinition(m_internationalCelestialReferenceFrame, otherEarth.m_internationalCelestialReferenceFrame)
                && areSameDefinition(m_j2000Frame, otherEarth.m_j2000Frame) && areSameDefinition(m_meanEclipticMeanEquinoxFrame, otherEarth.m_meanEclipticMeanEquinoxFrame)
                && areSameDefinition(m_meanEclipticTrueEquinoxFrame, otherEarth.m_meanEclipticTrueEquinoxFrame)
                && areSameDefinition(m_meanEquatorMeanEquinoxFrame, otherEarth.m_meanEquatorMeanEquinoxFrame)
                && areSameDefinition(m_meanSeaLevel, otherEarth.m_meanSeaLevel) && areSameDefinition(m_name, otherEarth.m_name)
                && areSameDefinition(m_nutationModel, otherEarth.m_nutationModel) && areSameDefinition(m_precessionModel, otherEarth.m_precessionModel)
                && areSameDefinition(m_principalFrame, otherEarth.m_principalFrame) && areSameDefinition(m_pseudoFixedFrame, otherEarth.m_pseudoFixedFrame)
                && areSameDefinition(m_shape, otherEarth.m_shape) && areSameDefinition(m_slowChangingAxesUpdateInterval, otherEarth.m_slowChangingAxesUpdateInterval)
                && areSameDefinition(m_trueEquatorMeanEquinoxFrame, otherEarth.m_trueEquatorMeanEquinoxFrame)
                && areSameDefinition(m_trueEquatorTrueEquinoxFrame, otherEarth.m_trueEquatorTrueEquinoxFrame)
                && checkForSameDefinition(otherEarth);
    }

    /*
     * Checks all properties specified by this derived class for same definition. Derived classes
     * should override this if there are properties to consider.
     *
     * @param other The other {@link EarthCentralBody}.
     * @return True if the objects are of the same definition; otherwise, false.
     */
    protected boolean checkForSameDefinition(EarthCentralBody other) {
        // Requires the exact runtime class: a subclass instance compared through this base version
        // returns false unless that subclass overrides the method.
        return other != null && other.getClass() == EarthCentralBody.class;
    }

    @Override
    public void enumerateDependencies(DependencyEnumerator enumerator) {
        // Base class dependencies are enumerated first, then the models and frames held by this
        // class.
        super.enumerateDependencies(enumerator);

        enumerator.enumerate(m_centerOfMassPoint);
        enumerator.enumerate(m_equationOfEquinoxes);
        enumerator.enumerate(m_fixedFrame);
        enumerator.enumerate(m_inertialFrame);
        enumerator.enumerate(m_internationalCelestialReferenceFrame);
        enumerator.enumerate(m_j2000Frame);
        enumerator.enumerate(m_meanEclipticMeanEquinoxFrame);
        enumerator.enumerate(m_meanEclipticTrueEquinoxFrame);
        enumerator.enumerate(m_meanEquatorMeanEquinoxFrame);
        enumerator.enumerate(m_nutationModel);
        enumerator.enumerate(m_precessionModel);
        enumerator.enumerate(m_principalFrame);
        enumerator.enumerate(m_pseudoFixedFrame);
        enumerator.enumerate(m_trueEquatorMeanEquinoxFrame);
        enumerator.enumerate(m_trueEquatorTrueEquinoxFrame);
    }

    @Override
    public String getName() {
        return m_name;
    }

    @Override
    public void setName(String value) {
        // The null check runs before the frozen check, so passing null to a frozen object raises
        // ArgumentNullException, not the frozen error.
        if (value == null) {
            throw new ArgumentNullException("value");
        }

        throwIfFrozen();

        m_name = value;
    }

    @Override
    public Ellipsoid getShape() {
        return m_shape;
    }

    @Override
    public void setShape(Ellipsoid value) {
        if (value == null) {
            throw new ArgumentNullException("value");
        }

        throwIfFrozen();

        m_shape = value;
    }

    @Override
    public Point getCenterOfMassPoint() {
        return m_centerOfMassPoint;
    }

    @Override
    public void setCenterOfMassPoint(Point value) {
        // Rejects null before touching any frame, so a failed call leaves every origin unchanged.
        if (value == null) {
            throw new ArgumentNullException("value");
        }

        throwIfFrozen();

        // Stores the new point and then moves the origin of each existing frame in place, so
        // callers already holding these frame objects see the new origin without receiving new
        // objects.
        m_centerOfMassPoint = value;

        m_inertialFrame.setOrigin(m_centerOfMassPoint);
        // The inertial and ICRF fields may refer to the same frame, in which case its origin is
        // set twice to the same point.
        m_internationalCelestialReferenceFrame.setOrigin(m_centerOfMassPoint);
        m_j2000Frame.setOrigin(m_centerOfMassPoint);
        m_meanEquatorMeanEquinoxFrame.setOrigin(m_centerOfMassPoint);
        m_meanEclipticMeanEquinoxFrame.setOrigin(m_centerOfMassPoint);
        m_meanEclipticTrueEquinoxFrame.setOrigin(m_centerOfMassPoint);
        m_trueEquatorTrueEquinoxFrame.setOrigin(m_centerOfMassPoint);
        m_trueEquatorMeanEquinoxFrame.setOrigin(m_centerOfMassPoint);
        m_pseudoFixedFrame.setOrigin(m_centerOfMassPoint);
        m_fixedFrame.setOrigin(m_centerOfMassPoint);
    }

    @Override
    public ReferenceFrame getInertialFrame() {
        return m_inertialFrame;
    }

    @Override
    public void setInertialFrame(ReferenceFrame value) {
        if (value == null) {
            throw new ArgumentNullException("value");
        }

        // Only the field is replaced; the new frame's origin is kept as given and is not aligned
        // to the center of mass until synchronizeOrigins is called.
        throwIfFrozen();

        m_inertialFrame = value;
    }

    @Override
    public ReferenceFrame getPrincipalFrame() {
        return m_principalFrame;
    }

    @Override
    public void setPrincipalFrame(ReferenceFrame value) {
        if (value == null) {
            throw new ArgumentNullException("value");
        }

        // After this call the principal frame is no longer the same object as the fixed frame, so
        // later changes to one are not seen by the other.
        throwIfFrozen();

        m_principalFrame = value;
    }

    /**
     * Synchronizes the origins of the defined reference frames to the center of mass of the central body.
     */
    @Override
    public void synchronizeOrigins() {
        // Unlike setCenterOfMassPoint, this replaces a mismatched frame with a new ReferenceFrame
        // built from the old axes instead of changing its origin; for example, an inertial frame
        // set with an origin elsewhere is swapped for a frame with the same axes and the Earth's
        // center of mass.
        if (!m_inertialFrame.getOrigin().equals(m_centerOfMassPoint)) {
            // Replacing the inertial frame here breaks its shared identity with the ICRF field,
            // which gets its own new frame in a later check if its origin also differs.
            m_inertialFrame = new ReferenceFrame(m_centerOfMassPoint, m_inertialFrame.getAxes());
        }
        // Frames whose origin already equals the center of mass, by Point equals, are kept as the
        // same object.
        if (!m_j2000Frame.getOrigin().equals(m_centerOfMassPoint)) {
            m_j2000Frame = new ReferenceFrame(m_centerOfMassPoint, m_j2000Frame.getAxes());
        }
        if (!m_internationalCelestialReferenceFrame.getOrigin().equals(m_centerOfMassPoint)) {
            m_internationalCelestialReferenceFrame = new ReferenceFrame(m_centerOfMassPoint, m_internationalCelestialReferenceFrame.getAxes());
        }
        if (!m_fixedFrame.getOrigin().equals(m_centerOfMassPoint)) {
            m_fixedFrame = new ReferenceFrame(m_centerOfMassPoint, m_fixedFrame.getAxes());
        }
        if (!m_pseudoFixedFrame.getOrigin().equals(m_centerOfMassPoint)) {
            m_pseudoFixedFrame = new ReferenceFrame(m_centerOfMassPoint, m_pseudoFixedFrame.getAxes());
        }
        // The principal frame is checked on its own, so it is rebuilt even when it no longer
        // refers to the fixed frame.
        if (!m_principalFrame.getOrigin().equals(m_centerOfMassPoint)) {
            m_principalFrame = new ReferenceFrame(m_centerOfMassPoint, m_principalFrame.getAxes());
        }

        if (!m_meanEquatorMeanEquinoxFrame.getOrigin().equals(m_centerOfMassPoint)) {
            m_meanEquatorMeanEquinoxFrame = new ReferenceFrame(m_centerOfMassPoint, m_meanEquatorMeanEquinoxFrame.getAxes());
        }
        if (!m_meanEclipticMeanEquinoxFrame.getOrigin().equals(m_centerOfMassPoint)) {
            m_meanEclipticMeanEquinoxFrame = new ReferenceFrame(m_centerOfMassPoint, m_meanEclipticMeanEquinoxFrame.getAxes());
        }
        if (!m_meanEclipticTrueEquinoxFrame.getOrigin().equals(m_centerOfMassPoint)) {
            m_meanEclipticTrueEquinoxFrame = new ReferenceFrame(m_centerOfMassPoint, m_meanEclipticTrueEquinoxFrame.getAxes());
        }
        if (!m_trueEquatorTrueEquinoxFrame.getOrigin().equals(m_centerOfMassPoint)) {
            m_trueEquatorTrueEquinoxFrame = new ReferenceFrame(m_centerOfMassPoint, m_trueEquatorTrueEquinoxFrame.getAxes());
        }
        if (!m_trueEquatorMeanEquinoxFrame.getOrigin().equals(m_centerOfMassPoint)) {
            m_trueEquatorMeanEquinoxFrame = new ReferenceFrame(m_centerOfMassPoint, m_trueEquatorMeanEquinoxFrame.getAxes());
        }
    }

    /**
     * Gets or sets the J2000 frame.
     */
    @Nonnull
    public final ReferenceFrame getJ2000Frame() {
        return m_j2000Frame;
    }

    public final void setJ2000Frame(@Nonnull ReferenceFrame value) {
        if (value == null) {
            throw new ArgumentNullException("value");
        }

        // Replaces the stored frame only; the axes chain inside the other frames still refers to
        // the original J2000 axes and is not rebuilt.
        throwIfFrozen();

        m_j2000Frame = value;
    }

    /**
     * Gets or sets the International Celestial Reference Frame.
     */
    @Nonnull
    public final ReferenceFrame getInternationalCelestialReferenceFrame() {
        return m_internationalCelestialReferenceFrame;
    }

    public final void setInternationalCelestialReferenceFrame(@Nonnull ReferenceFrame value) {
        if (value == null) {
            throw new ArgumentNullException("value");
        }

        throwIfFrozen();

        // The inertial frame field is left as it was, so after this call the two fields can refer
        // to different frames.
        m_internationalCelestialReferenceFrame = value;
    }

    /**
     * Gets or sets the Mean Equator, Mean Equinox Frame with the center of the earth as the origin.
     */
    @Nonnull
    public final ReferenceFrame getMeanEquatorMeanEquinoxFrame() {
        return m_meanEquatorMeanEquinoxFrame;
    }

    public final void setMeanEquatorMeanEquinoxFrame(@Nonnull ReferenceFrame value) {
        if (value == null) {
            throw new ArgumentNullException("value");
        }

        throwIfFrozen();

        m_meanEquatorMeanEquinoxFrame = value;
    }

    /**
     * Gets or sets the Mean Ecliptic, Mean Equinox Frame with the center of the earth as the origin.
     */
    @Nonnull
    public final ReferenceFrame getMeanEclipticMeanEquinoxFrame() {
        return m_meanEclipticMeanEquinoxFrame;
    }

    public final void setMeanEclipticMeanEquinoxFrame(@Nonnull ReferenceFrame value) {
        if (value == null) {
            throw new ArgumentNullException("value");
        }

        throwIfFrozen();

        m_meanEclipticMeanEquinoxFrame = value;
    }

    /**
     * Gets or sets the Mean Ecliptic, True Equinox Frame with the center of the earth as the origin.
     */
    @Nonnull
    public final ReferenceFrame getMeanEclipticTrueEquinoxFrame() {
        return m_meanEclipticTrueEquinoxFrame;
    }

    public final void setMeanEclipticTrueEquinoxFrame(@Nonnull ReferenceFrame value) {
        if (value == null) {
            throw new ArgumentNullException("value");
        }

        throwIfFrozen();

        m_meanEclipticTrueEquinoxFrame = value;
    }

    /**
     * Gets or sets the True Equator, True Equinox Frame with the center of the earth as the origin.
     */
    @Nonnull
    public final ReferenceFrame getTrueEquatorTrueEquinoxFrame() {
        return m_trueEquatorTrueEquinoxFrame;
    }

    public final void setTrueEquatorTrueEquinoxFrame(@Nonnull ReferenceFrame value) {
        if (value == null) {
            throw new ArgumentNullException("value");
        }

        throwIfFrozen();

        m_trueEquatorTrueEquinoxFrame = value;
    }

    /**
     * Gets or sets the True Equator, Mean Equinox Frame with the center of the earth as the origin.
     */
    @Nonnull
    public final ReferenceFrame getTrueEquatorMeanEquinoxFrame() {
        return m_trueEquatorMeanEquinoxFrame;
    }

    public final void setTrueEquatorMeanEquinoxFrame(@Nonnull ReferenceFrame value) {
        if (value == null) {
            throw new ArgumentNullException("value");
        }

        throwIfFrozen();

        m_trueEquatorMeanEquinoxFrame = value;
    }

    /**
     * Gets or sets the pseudo-fixed frame. The origin is the center of mass.
     */
    @Nonnull
    public final ReferenceFrame getPseudoFixedFrame() {
        return m_pseudoFixedFrame;
    }

    public final void setPseudoFixedFrame(@Nonnull ReferenceFrame value) {
        if (value == null) {
            throw new ArgumentNullException("value");
        }

        throwIfFrozen();

        // The pseudo-fixed and fixed frames were built from separate axes objects, so replacing
        // one does not change the other.
        m_pseudoFixedFrame = value;
    }

    @Override
    public ReferenceFrame getFixedFrame() {
        return m_fixedFrame;
    }

    @Override
    public void setFixedFrame(ReferenceFrame value) {
        if (value == null) {
            throw new ArgumentNullException("value");
        }

        throwIfFrozen();

        // Replacing the fixed frame leaves the principal frame pointing at the previous fixed
        // frame object.
        m_fixedFrame = value;
    }

    /**
     * Gets or sets the precession model to apply to frame computations.
     */
    @Nonnull
    public final PrecessionModel getPrecessionModel() {
        return m_precessionModel;
    }

    public final void setPrecessionModel(@Nonnull PrecessionModel value) {
        if (value == null) {
            throw new ArgumentNullException("value");
        }

        throwIfFrozen();

        // Stored on this instance only; the axes created in the default constructor receive this
        // body and any of them that read the model from it will see the new value.
        m_precessionModel = value;
    }

    /**
     * Gets or sets the nutation model to apply to frame computations.
     */
    @Nonnull
    public final NutationModel getNutationModel() {
        return m_nutationModel;
    }

    public final void setNutationModel(@Nonnull NutationModel value) {
        if (value == null) {
            throw new ArgumentNullException("value");
        }

        throwIfFrozen();

        // Same rule as the precession model: the frames are not rebuilt and any axes that read
        // from this body see the new model.
        m_nutationModel = value;
    }

    /**
     * Gets or sets the equation of equinoxes to apply to frame computations.
     */
    @Nonnull
    public final EquationOfEquinoxes getEquationOfEquinoxes() {
        return m_equationOfEquinoxes;
    }

    public final void setEquationOfEquinoxes(@Nonnull EquationOfEquinoxes value) {
        if (value == null) {
            throw new ArgumentNullException("value");
        }

        throwIfFrozen();

        m_equationOfEquinoxes = value;
    }

    /**
     * Gets or sets the earth orientation parameters.
     */
    @Nullable
    public final EarthOrientationParameters getOrientationParameters() {
        return m_orientationParameters;
    }

    public final void setOrientationParameters(@Nullable EarthOrientationParameters value) {
        // No null check, since null is a valid value here, matching the state left by the
        // constructor when the environment variable disables the default parameters.
        throwIfFrozen();

        m_orientationParameters = value;
    }

    /**
     * Gets or sets the interval with which slow-changing axes are recalculated.
     */
    public final double getSlowChangingAxesUpdateInterval() {
        return m_slowChangingAxesUpdateInterval;
    }

    public final void setSlowChangingAxesUpdateInterval(double value) {
        // Accepted as given with no range check; the field defaults to 0.0 when never set.
        throwIfFrozen();

        m_slowChangingAxesUpdateInterval = value;
    }

    /**
     * Gets or sets the mean sea level provider.
     */
    @Nullable
    public final TerrainProvider getMeanSeaLevel() {
        return m_meanSeaLevel;
    }

    public final void setMeanSeaLevel(@Nullable TerrainProvider value) {
        // Null is accepted and is also the default, since neither constructor path in the default
        // constructor assigns this field.
        throwIfFrozen();

        m_meanSeaLevel = value;
    }

    @Nonnull
    private String m_name = Localization.getEarthName();
    @Nonnull
    private Ellipsoid m_shape;
    @Nonnull
    private PrecessionModel m_precessionModel;
    @Nonnull
    private NutationModel m_nutationModel;
    @Nonnull
    private EquationOfEquinoxes m_equationOfEquinoxes;
    /**
     * Null either when the environment variable disables the default or after a null is passed to
     * the setter.
     */
    @Nullable
    private EarthOrientationParameters m_orientationParameters;
    @Nullable
    private TerrainProvider m_meanSeaLevel;
    /**
     * Left at the Java default of 0.0 by the default constructor and copied as a plain value by
     * the copy constructor.
     */
    private double m_slowChangingAxesUpdateInterval;
    @Nonnull
    private Point m_centerOfMassPoint;
    @Nonnull
    private ReferenceFrame m_inertialFrame;
    @Nonnull
    private ReferenceFrame m_j2000Frame;
    @Nonnull
    private ReferenceFrame m_internationalCelestialReferenceFrame;
    @Nonnull
    private ReferenceFrame m_meanEquatorMeanEquinoxFrame;
    @Nonnull
    private ReferenceFrame m_meanEclipticMeanEquinoxFrame;
    @Nonnull
    private ReferenceFrame m_meanEclipticTrueEquinoxFrame;
    @Nonnull
    private ReferenceFrame m_trueEquatorTrueEquinoxFrame;
    @Nonnull
    private ReferenceFrame m_trueEquatorMeanEquinoxFrame;
    @Nonnull
    private ReferenceFrame m_pseudoFixedFrame;
    @Nonnull
    private ReferenceFrame m_fixedFrame;
    @Nonnull
    private ReferenceFrame m_principalFrame;
}
