package agi.foundation.geometry;

import agi.foundation.ComponentLibrary;
import agi.foundation.EvaluatorGroup;
import agi.foundation.Localization;
import agi.foundation.Motion1;
import agi.foundation.PropertyInvalidException;
import agi.foundation.UnsupportedCaseException;
import agi.foundation.celestial.CentralBodiesFacet;
import agi.foundation.celestial.JplDE;
import agi.foundation.celestial.JplDECentralBody;
import agi.foundation.celestial.JplDEDataIndex;
import agi.foundation.celestial.JplDEFileEvaluator;
import agi.foundation.compatibility.ArgumentNullException;
import agi.foundation.coordinates.Cartesian;
import agi.foundation.infrastructure.CopyContext;
import agi.foundation.infrastructure.DefinitionalObject;
import agi.foundation.infrastructure.DependencyEnumerator;
import agi.foundation.infrastructure.EvaluatorHelper;
import agi.foundation.infrastructure.HashCode;
import agi.foundation.time.JulianDate;
import agi.foundation.time.TimeIntervalCollection;
import agi.foundation.time.TimeIntervalCollection1;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Calculates the position of a body's center of mass using JPL DE data.
 * For the Earth, the position is corrected using the Earth-Moon mass ratio
 * from the JPL DE file.
 */
public class JplDECenterOfMassPoint extends Point
{
    /**
     * Initializes a new default instance.
     */
    public JplDECenterOfMassPoint() {
        // Both public constructors pass through here, because the other one chains via this(), so
        // the license is checked once per new instance. The copy constructor does not call this.
        ComponentLibrary.getModels().validateLicense();
    }

    /**
     * Initializes a new instance.
     *
     * @param ephemerisSource The JPL DE file to use.
     * @param centralBody The center body for which to produce states.
     */
    public JplDECenterOfMassPoint(JplDE ephemerisSource, @Nonnull JplDECentralBody centralBody) {
        this();
        m_de = ephemerisSource;
        m_centralBody = centralBody;
    }

    // Protected copy constructor for use in clone method.
    protected JplDECenterOfMassPoint(@Nonnull JplDECenterOfMassPoint jplDECenterOfMassPoint, @Nonnull CopyContext context) {
        super(jplDECenterOfMassPoint, context);
        // The JplDE is remapped through the copy context so a deep copy can substitute its own
        // copy. The central body is an enumeration value and is shared as is.
        m_de = context.updateReference(jplDECenterOfMassPoint.m_de);
        m_centralBody = jplDECenterOfMassPoint.m_centralBody;
    }

    /**
     * Creates a new instance, which is a copy of this one.
     * @param context The <see cref="CopyContext"/> to perform the copy operation, or <c>null</c> to perform a shallow copy of this instance.
     * @return The new instance.
     * If <paramref name="context"/> is null, or does not contain a mapped copy of any embedded objects, the new instance hooks up to
     * all by-reference (i.e. non-<see cref="ICloneable"/>) objects referenced by this instance.
     * On the other hand, if <paramref name="context"/> contains mapped copies of some related objects, the new instance hooks up
     * to the copies instead and modifies itself accordingly if it is an <see cref="IInstanceCopier"/>.
     */
    public Object clone(CopyContext context) {
        return new JplDECenterOfMassPoint(this, context);
    }

    // Override checkForSameDefinition here and call checkForSameDefinition providing
    // an object of derived type. That way, derived classes need not concern themselves
    // with checking the type.
    protected final boolean checkForSameDefinition(Point target) {
        // Any other type, or null, becomes null here, so the comparison below returns false
        // instead of throwing.
        JplDECenterOfMassPoint jplDECenterOfMassPoint = (target instanceof JplDECenterOfMassPoint ? (JplDECenterOfMassPoint)target : null);

        return jplDECenterOfMassPoint != null

            // check for definition without using == comparison to avoid circular reference problems.
            && areSameDefinition(m_centralBody, jplDECenterOfMassPoint.m_centralBody)
            && areSameDefinition(m_de, jplDECenterOfMassPoint.m_de)

            // check for sameness of derived definition
            && checkForSameDefinition(jplDECenterOfMassPoint);
    }

    /**
     * An overridable method to check for the same definition.
     *
     * @param target The object to compare definition with the current object.
     * @return Returns true if the datatype, local properties it defines, and subclass reference fields
     * are equal; otherwise false.
     * CAUTION: consider carefully whether actual objects or the getDefinitionHashCode of those objects should
     * be passed to areSameDefinition. The former should be used for non-{@link Frozenable} data types
     * while the latter should be used for frozensble data types. This is because areSameDefinition uses
     * {@link DefinitionalObject#hasSameDefinition(Object)} which compares mutable-type properties more rigorously.
     */
    protected boolean checkForSameDefinition(JplDECenterOfMassPoint target) {
        // This requires the exact class, so a subclass never matches unless it overrides this
        // method.
        return target != null && target.getClass() == JplDECenterOfMassPoint.class;
    }

    @Override
    protected int computeCurrentDefinitionHashCode() {
        // This hashes the same two fields that checkForSameDefinition compares. Equal definitions
        // must produce equal hash codes, so a field added to one must be added to the other.
        return HashCode.combine(
            711635778,
            super.computeCurrentDefinitionHashCode(),
            DefinitionalObject.getDefinitionHashCode(m_de),
            DefinitionalObject.getDefinitionHashCode(m_centralBody));
    }

    @Override
    public void enumerateDependencies(DependencyEnumerator enumerator) {
        // Only the JplDE is enumerated; the central body is a plain enumeration value.
        super.enumerateDependencies(enumerator);
        enumerator.enumerate(m_de);
    }

    /**
     * Gets or sets the {@link JplDE JplDE} to use.
     *
     * @exception FrozenException-Frozen
     */
    public final JplDE getJplDE() {
        return m_de;
    }
    public final void setJplDE(JplDE value) {
        throwIfFrozen();
        m_de = value;
    }

    /**
     * Gets or sets a value indicating the {@link JplDECentralBody center body} for which
     * this point will compute the position of its mass from the JPL DE.
     *
     * @exception FrozenException-Frozen
     */
    @Nonnull
    public final JplDECentralBody getCentralBody() {
        return m_centralBody;
    }
    public final void setCentralBody(@Nonnull JplDECentralBody value) {
        throwIfFrozen();
        m_centralBody = value;
    }

    @Override
    public PointEvaluator getEvaluator(EvaluatorGroup group) {
        if (group == null) {
            throw new ArgumentNullException("group");
        }

        // Unsupported bodies are rejected here, before the evaluator is built. Otherwise the
        // failure would only surface later, when the group invokes the callback.
        switch (getCentralBody()) {
            case MERCURY:
            case VENUS:
            case EARTH:
            case MARS:
            case JUPITER:
            case SATURN:
            case URANUS:
            case NEPTUNE:
            case PLUTO:
            case MOON:
            case SUN:
                break;
            default:
                throw new UnsupportedCaseException(Localization.getUnsupportedEnumerationValue());
        }

        // This is checked eagerly for the same reason: createEvaluator dereferences getJplDE()
        // without a null check.
        PropertyInvalidException.validateNonNull(getJplDE(), "JplDE");

        // Construction is deferred to the group through this callback rather than done directly.
        return group.createEvaluator(new EvaluatorGroup.Callback0<PointEvaluator>(this, "createEvaluator", new Class[] {EvaluatorGroup.class}) {
            @Override
            public PointEvaluator invoke(EvaluatorGroup evaluatorGroup) {
                return JplDECenterOfMassPoint.this.createEvaluator(evaluatorGroup);
            }
        });
    }

    @Nonnull
    private PointEvaluator createEvaluator(@Nonnull EvaluatorGroup evaluatorGroup) {
        // The data index is chosen by the central body's numeric value, so the two enumerations
        // must keep matching values for each supported body.
        JplDEFileEvaluator evaluator = getJplDE().getFile().getEvaluator(JplDEDataIndex.getFromValue(getCentralBody().getValue()), evaluatorGroup);
        double earthMoonMassRatio = getJplDE().getEarthMoonMassRatio();

        // Get an evaluator for the Moon if needed
        JplDEFileEvaluator earthEvaluator = null;
        // Only the Earth needs a second evaluator. Despite its name, earthEvaluator reads the MOON
        // data index, which the Earth correction in Evaluator.evaluate uses.
        if (getCentralBody() == JplDECentralBody.EARTH) {
            earthEvaluator = getJplDE().getFile().getEvaluator(JplDEDataIndex.MOON, evaluatorGroup);
        }

        // Set the reference frame based on the central body
        ReferenceFrame frame;
        // Moon positions are reported relative to the Earth's inertial frame. Every other body is
        // reported relative to the solar system barycenter's inertial frame.
        if (getCentralBody() == JplDECentralBody.MOON) {
            frame = CentralBodiesFacet.getFromContext().getEarth().getInertialFrame();
        } else {
            frame = CentralBodiesFacet.getFromContext().getSolarSystemBarycenter().getInertialFrame();
        }

        return new Evaluator(
                evaluatorGroup,
                evaluator,
                earthEvaluator,
                earthMoonMassRatio,
                frame);
    }

    private static final class Evaluator extends PointEvaluator
    {
        public Evaluator(
                @Nonnull EvaluatorGroup evaluatorGroup,
                @Nonnull JplDEFileEvaluator evaluator,
                @Nullable JplDEFileEvaluator earthEvaluator,
                double earthMoonMassRatio,
                ReferenceFrame frame) {
            super(evaluatorGroup);

            // The Moon evaluator may be null; it is null for every body except the Earth.
            if (evaluator == null) {
                throw new ArgumentNullException("evaluator");
            }
            m_evaluator = evaluator;
            m_earthMoonMassRatio = earthMoonMassRatio;
            m_frame = frame;
            m_moonEvaluator = earthEvaluator;
        }

        /**
         * Fields are copied first, then remapped, so that evaluators already copied in the context
         * are reused.
         */
        private Evaluator(@Nonnull Evaluator copyFrom, @Nonnull CopyContext context) {
            super(copyFrom, context);
            m_evaluator = copyFrom.m_evaluator;
            m_earthMoonMassRatio = copyFrom.m_earthMoonMassRatio;
            m_frame = copyFrom.m_frame;
            m_moonEvaluator = copyFrom.m_moonEvaluator;
            // Remap all of the references to copied copies.
            updateEvaluatorReferences(context);
        }

        @Override
        public void updateEvaluatorReferences(CopyContext context) {
            m_evaluator = context.updateReference(m_evaluator);
            m_moonEvaluator = context.updateReference(m_moonEvaluator);
        }

        @Override
        public Object clone(CopyContext context) {
            return new Evaluator(this, context);
        }

        @Override
        protected void dispose(boolean disposing) {
            // The flag makes a repeated dispose a no-op, so the evaluators are never closed twice.
            // A call with disposing false closes nothing.
            if (m_isDisposed || !disposing) {
                return;
            }

            m_isDisposed = true;
            // Closes the evaluator object assigned in the initializer.
            m_evaluator.close();
            // This is null for every body but the Earth.
            if (m_moonEvaluator != null) {
                m_moonEvaluator.close();
            }
        }

        @Override
        public TimeIntervalCollection getAvailabilityIntervals(TimeIntervalCollection result) {
            return EvaluatorHelper.getAvailabilityIntervals(result, m_evaluator, m_moonEvaluator);
        }

        @Override
        public boolean isAvailable(@Nonnull JulianDate atTime) {
            return EvaluatorHelper.allEvaluatorsAreAvailable(atTime, m_evaluator, m_moonEvaluator);
        }

        @Override
        public boolean getIsTimeVarying() {
            return EvaluatorHelper.anyEvaluatorIsTimeVarying(m_evaluator, m_moonEvaluator);
        }

        @Override
        public boolean getIsThreadSafe() {
            return EvaluatorHelper.allEvaluatorsAreThreadSafe(m_evaluator, m_moonEvaluator);
        }

        @Override
        public TimeIntervalCollection1<ReferenceFrame> getDefinedInIntervals() {
            return createConstantDefinedIn(m_frame);
        }

        @Override
        @Nonnull
        public Cartesian evaluate(@Nonnull JulianDate atTime) {
            double[] value = m_evaluator.evaluate(atTime);

            // Check for Moon and if so correct geocenter position for the Moon
            Cartesian position = new Cartesian();
            if (m_moonEvaluator != null) {
                // Get the position of the Moon (km)
                double[] moonValue = m_moonEvaluator.evaluate(atTime);
                // The Earth entry is treated as the Earth-Moon barycenter, and the barycenter lies
                // 1/(1 + ratio) of the way from the Earth toward the Moon. For example, a ratio of
                // 81.3 gives a factor of about 0.01215, so a Moon offset of 384400 km shifts the
                // Earth by about 4671 km.
                double earthFactor = 1.0 / (1.0 + m_earthMoonMassRatio);
                // The correction is applied in kilometers, and the result is then scaled to
                // meters.
                position = new Cartesian(
                        (value[0] - (earthFactor * moonValue[0])) * 1000.0,
                        (value[1] - (earthFactor * moonValue[1])) * 1000.0,
                        (value[2] - (earthFactor * moonValue[2])) * 1000.0);
            }
            else {
                // Convert from kilometers to meters
                position = new Cartesian(
                        value[0] * 1000.0,
                        value[1] * 1000.0,
                        value[2] * 1000.0);
            }

            return position;
        }

        @Override
        @Nonnull
        public Motion1<Cartesian> evaluate(@Nonnull JulianDate atTime, int order) {
            Motion1<double[]> evaluatedValue = m_evaluator.evaluate(atTime, order);

            Cartesian[] evaluatedCartesiansWithOffsetsApplied = null;

            // Check for Moon and if so correct geocenter position for the Moon
            if (m_moonEvaluator != null) {
                // Get the motion of the Moon (km)
                Motion1<double[]> earthEvaluatedValue = m_moonEvaluator.evaluate(atTime, order);

                // The array is sized by the order the body evaluator actually returned, which may
                // be below the requested order. The Moon motion is indexed up to that same order.
                evaluatedCartesiansWithOffsetsApplied = new Cartesian[evaluatedValue.getOrder() + 1];

                double earthFactor = 1.0 / (1.0 + m_earthMoonMassRatio);
                // Derivative i comes in km/day^i and is converted to m/s^i by the factor 1000 /
                // 86400^i. For example, i = 0 gives 1000, i = 1 gives about 0.01157, and i = 2
                // gives about 1.34e-7.
                double unitScaleFactor = 1000.0;
                for (int i = 0; i <= evaluatedValue.getOrder(); ++i) {
                    evaluatedCartesiansWithOffsetsApplied[i] =
                        new Cartesian(
                                (evaluatedValue.get(i)[0] - (earthFactor * earthEvaluatedValue.get(i)[0])) * unitScaleFactor,
                                (evaluatedValue.get(i)[1] - (earthFactor * earthEvaluatedValue.get(i)[1])) * unitScaleFactor,
                                (evaluatedValue.get(i)[2] - (earthFactor * earthEvaluatedValue.get(i)[2])) * unitScaleFactor);

                    // Scale for the next iteration.
                    unitScaleFactor /= 86400.0; // Convert from time interval in days to seconds.
                }
            } else {
                evaluatedCartesiansWithOffsetsApplied = new Cartesian[evaluatedValue.getOrder() + 1];
                double unitScaleFactor = 1000.0;
                for (int i = 0; i <= evaluatedValue.getOrder(); ++i) {
                    // Convert from kilometers to meters
                    evaluatedCartesiansWithOffsetsApplied[i] =
                        new Cartesian(
                                evaluatedValue.get(i)[0] * unitScaleFactor,
                                evaluatedValue.get(i)[1] * unitScaleFactor,
                                evaluatedValue.get(i)[2] * unitScaleFactor);

                    // Scale for the next iteration.
                    unitScaleFactor /= 86400.0; // Convert from time interval in days to seconds.
                }
            }

            return new Motion1<Cartesian>(evaluatedCartesiansWithOffsetsApplied);
        }

        private ReferenceFrame m_frame;
        @Nonnull
        private JplDEFileEvaluator m_evaluator;
        @Nullable
        private JplDEFileEvaluator m_moonEvaluator;
        private double m_earthMoonMassRatio;
        private boolean m_isDisposed;
    }

    private JplDE m_de;
    @Nonnull
    private JplDECentralBody m_centralBody = JplDECentralBody.getDefault();
}
