package agi.foundation.celestial;

import agi.foundation.ComponentLibrary;
import agi.foundation.EvaluatorGroup;
import agi.foundation.Motion1;
import agi.foundation.MotionEvaluator1;
import agi.foundation.compatibility.ArgumentNullException;
import agi.foundation.compatibility.annotations.Internal;
import agi.foundation.coordinates.EulerSequence;
import agi.foundation.coordinates.EulerSequenceIndicator;
import agi.foundation.geometry.JplDECenterOfMassPoint;
import agi.foundation.infrastructure.CopyContext;
import agi.foundation.infrastructure.DefinitionalObject;
import agi.foundation.infrastructure.DependencyEnumerator;
import agi.foundation.infrastructure.HashCode;
import agi.foundation.infrastructure.StreamFactory;
import agi.foundation.time.JulianDate;
import agi.foundation.time.TimeIntervalCollection;
import agi.foundation.time.TimeStandard;

import java.util.List;

import javax.annotation.Nonnull;

/**
 * Base class for a planetary ephemeris data model derived from the JPL Development Ephemeris.
 *
 * This can be used with the JPL Planetary and Lunar Ephemerides DE200, DE403, or any DE stream with a comparable data set .
 */
public abstract class JplDE extends DefinitionalObject {
    /**
     * Initializes a new instance of the JPL Development Ephemeris class.
     */
    protected JplDE(@Nonnull String path) {
        // Delegates to the JplDEFile constructor so the null check and the license check live in
        // one place for every public entry point.
        this(new JplDEFile(path));
    }

    /**
     * Initializes a new instance of the JPL Development Ephemeris class.
     */
    protected JplDE(@Nonnull StreamFactory streamFactory) {
        // Same delegation as the path constructor, so a stream-backed file gets identical
        // validation.
        this(new JplDEFile(streamFactory));
    }

    /**
     * Initializes a new instance of the JPL Development Ephemeris class.
     */
    protected JplDE(@Nonnull JplDEFile file) {
        // Rejects null before the license check, so a missing file fails with an argument error
        // whatever the license state.
        if (file == null) {
            throw new ArgumentNullException("file");
        }

        // Runs on every constructing path except the copy constructor, which copies an instance
        // that already passed this call.
        ComponentLibrary.getModels().validateLicense();
        m_file = file;
    }

    /**
     * {@inheritDoc}
     */
    protected JplDE(@Nonnull JplDE original, @Nonnull CopyContext context) {
        super(original, context);

        // The copy context decides what the copied instance refers to, so copies made within one
        // context can be mapped consistently.
        m_file = (JplDEFile) context.updateReference(original.m_file);
    }

    /**
     * Checks for the same definition as another JplDE.
     */
    protected final boolean checkForSameDefinition(DefinitionalObject other) {
        // A non-JplDE or null argument yields false without reaching the subclass hook.
        JplDE de = other instanceof JplDE ? (JplDE) other : null;
        // The file is compared here, and the subclass hook only adds its own checks, so subclasses
        // need not compare the file again.
        return (de != null) &&
                areSameDefinition(m_file, de.m_file) &&
                checkForSameDefinition(de);
    }

    /**
     * Checks for the same definition as another JplDE.
     *
     * This method should be overridden by derived classes.
     */
    protected abstract boolean checkForSameDefinition(JplDE other);

    /**
     * Computes the definition hash code for the current values of this instance.
     */
    @Override
    protected int computeCurrentDefinitionHashCode() {
        // Includes the file's definition hash, matching the file comparison in
        // checkForSameDefinition, so equal definitions give equal hashes.
        return HashCode.combine(481728939, super.computeCurrentDefinitionHashCode(), DefinitionalObject.getDefinitionHashCode(m_file));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void enumerateDependencies(DependencyEnumerator enumerator) {
        super.enumerateDependencies(enumerator);
        // Reports the file as a dependency because every value this object returns is read from
        // it.
        enumerator.enumerate(m_file);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected final void freezeAggregatedObjects() {
        super.freezeAggregatedObjects();
        // The file is frozen together with this object because it is part of the definition.
        m_file.freeze();
    }

    /**
     * Gets the titles of this file
     *
     * @return The titles of this file.
     */
    @Nonnull
    public final List<String> getTitles() {
        return m_file.getTitles();
    }

    /**
     * Gets the planetary ephemeris number of this file.
     *
     * @return The planetary ephemeris number of this file.
     */
    public final int getPlanetaryEphemerisNumber() {
        // The constant is stored as a double and cast to int, so any fractional part is dropped.
        return (int) m_file.getConstantValue("DENUM"); //$NON-NLS-1$
    }

    /**
     * Gets the lunar ephemeris number of this file.
     *
     * @return The lunar ephemeris number of this file.
     */
    public final int getLunarEphemerisNumber() {
         // Same truncating cast as the planetary number; subclasses compare this result against
         // their expected number.
         return (int) m_file.getConstantValue("LENUM"); //$NON-NLS-1$
    }

    /**
     * Gets the speed of light in kilometers per second.
     *
     * @return The speed of light in kilometers per second in the file.
     */
    public final double getSpeedOfLight() {
        return m_file.getConstantValue("CLIGHT"); //$NON-NLS-1$
    }

    /**
     * Gets the astronomical unit in kilometers.
     *
     * @return The astronomical unit in kilometers from the file.
     */
    public final double getKilometersPerAstronomicalUnit() {
                return m_file.getConstantValue("AU"); //$NON-NLS-1$
    }

    /**
     * Gets the earth-moon mass ratio.
     *
     * @return The earth-moon mass ratio from the file.
     */
    public final double getEarthMoonMassRatio() {
                return m_file.getConstantValue("EMRAT"); //$NON-NLS-1$
    }

    /**
     * Gets the initial epoch.
     *
     * @return The initial epoch.
     */
    @Nonnull
    public final JulianDate getInitialEpoch() {
        return m_file.getInitialEpoch();
    }

    /**
     * Gets the final epoch.
     *
     * @return The final epoch.
     */
    @Nonnull
    public final JulianDate getFinalEpoch() {
        return m_file.getFinalEpoch();
    }

    /**
     * Returns the gravitational parameter in the JPL file's native units.
     *
     * @return The gravitational parameter.
     */
    public final double getGravitationalParameterNative(@Nonnull JplDECentralBody body) {
        // Sun, Moon and Earth are handled here and never reach the numbered "GM" lookup below.
        if (body == JplDECentralBody.SUN) {
            return m_file.getConstantValue("GMS"); //$NON-NLS-1$
        } else if (body == JplDECentralBody.MOON || body == JplDECentralBody.EARTH) {
            // GMB is split so that the Moon and Earth parts sum to it: with a ratio of 81 the Moon
            // gets GMB/82 and the Earth gets 81·GMB/82.
            double earthMoonMassRatio = getEarthMoonMassRatio();
            // Use ephemeris behavior to get Earth and Moon gravitational parameter
            double gm = m_file.getConstantValue("GMB") / (1 + earthMoonMassRatio); //$NON-NLS-1$
            if (body == JplDECentralBody.MOON) {
                return gm;
            } else {
                return gm * earthMoonMassRatio;
            }
        }

        // The key is "GM" followed by getValue() + 1, so a body whose value is 3 reads "GM4".
        int bodyNumber = body.getValue() + 1; // Planet ephemeris in file are given starting with Mercury = 1.
        return m_file.getConstantValue("GM" + Integer.toString(bodyNumber)); //$NON-NLS-1$
    }

    /**
     * Returns the gravitational parameter.
     *
     * @return The gravitational parameter.
     */
    public final double getGravitationalParameter(@Nonnull JplDECentralBody body) {
        // convert to cubic meters per second squared by converting kilometers to meters and kilometers per Julian day to meters per second.
        double litersPerKilometer = 1000000000.0;
        // The native unit is AU³/day² (GM is converted by AU³, km³ to m³ and day² to s²). 86400² =
        // 7,464,960,000.
        double secondsPerJulianDay = 86400.0;

        // Result in m³/s²: native × AU_km³ × 1e9 / 86400², so a native value x becomes
        // x·AU_km³·1e9/7,464,960,000.
        return getKilometersPerAstronomicalUnit() * getKilometersPerAstronomicalUnit() * getKilometersPerAstronomicalUnit() *
            getGravitationalParameterNative(body) * litersPerKilometer / (secondsPerJulianDay * secondsPerJulianDay);
    }

    /**
     * Returns a center of mass point for the specified body from this JPL file.
     *
     * @return A center of mass point for the specified body from this JPL file.
     */
    @Nonnull
    public final JplDECenterOfMassPoint getCenterOfMassPoint(@Nonnull JplDECentralBody body) {
        // A new point is built on every call, so callers that need a shared instance must keep the
        // result.
        return new JplDECenterOfMassPoint(this, body);
    }

    /**
     * Returns a nutation model as derived from this JPL file.
     *
     * @return A nutation model as derived from this JPL file.
     */
    @Nonnull
    public final NutationModel getEarthNutationModel() {
        // A new nutation model is built on every call, bound to this JplDE instance.
        return new JplNutationModel(this);
    }

    /**
     * Sets the Sun, the Earth, and the Earth's Moon center of mass points and their origins to the positions from this JPL file.
     */
    public final void useForCentralBodyPositions(@Nonnull CentralBodiesFacet centralBodiesFacet) {
        // Checked before any body is changed, so a null facet leaves every body untouched.
        if (centralBodiesFacet == null) {
            throw new ArgumentNullException("centralBodiesFacet");
        }

        // Each body's origins are synchronized right after its point is replaced, one body at a
        // time; bodies other than the Sun, Earth and Moon are not changed.
        centralBodiesFacet.getSun().setCenterOfMassPoint(new JplDECenterOfMassPoint(this, JplDECentralBody.SUN));
        centralBodiesFacet.getSun().synchronizeOrigins();

        centralBodiesFacet.getEarth().setCenterOfMassPoint(new JplDECenterOfMassPoint(this, JplDECentralBody.EARTH));
        centralBodiesFacet.getEarth().synchronizeOrigins();

        centralBodiesFacet.getMoon().setCenterOfMassPoint(new JplDECenterOfMassPoint(this, JplDECentralBody.MOON));
        centralBodiesFacet.getMoon().synchronizeOrigins();
    }

    /**
     * Gets the JPL data file.
     *
     * @return The JPL data file.
     */
    @Nonnull
    public final JplDEFile getFile() {
        return m_file;
    }

    @Nonnull
    private JplDEFile m_file;

    /**
     * Nutation model whose two angles come from the file's nutation series and whose third value,
     * omega, is a fixed polynomial in time.
     */
    private static final class JplNutationModel extends NutationModel {
        /**
         * Initializes a new instance of the JplNutationModel class.
         */
        public JplNutationModel(@Nonnull JplDE file) {
            // No null check here; the only caller passes the enclosing JplDE instance.
            m_de = file;
        }

        /**
         * {@inheritDoc}
         */
        public Object clone(CopyContext context) {
            return new JplNutationModel(this, context);
        }

        private JplNutationModel(@Nonnull JplNutationModel copyFrom, @Nonnull CopyContext context) {
            super(copyFrom, context);

            // Remaps the JplDE through the copy context, like the outer copy constructor does for
            // the file.
            m_de = (JplDE) context.updateReference(copyFrom.m_de);
        }

        /**
         * Check for the same definition as another NutationModel.
         */
        @Override
        protected boolean checkForSameDefinition(NutationModel other) {
            JplNutationModel it = other instanceof JplNutationModel ? (JplNutationModel) other : null;
            // Two models match only when their JplDE instances have the same definition.
            return (it != null) && areSameDefinition(m_de, it.m_de);
        }

        /**
         * Computes the definition hash code for the current values of this instance.
         */
        @Override
        protected int computeCurrentDefinitionHashCode() {
            // Hash covers the JplDE definition, matching checkForSameDefinition.
            return HashCode.combine(906103486, super.computeCurrentDefinitionHashCode(), DefinitionalObject.getDefinitionHashCode(m_de));
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void enumerateDependencies(DependencyEnumerator enumerator) {
            super.enumerateDependencies(enumerator);
            // The JplDE is a dependency because the file evaluator is obtained through it.
            enumerator.enumerate(m_de);
        }

        /**
         * Get an evaluator that efficiently calculates the model's value over time.
         *
         * @param evaluatorGroup An evaluation context group to ensure that all evaluators used
         * together can share data or synchronize to process "future" data.
         *
         * @return An evaluator that efficiently calculates the model's value over time.
         */
        @Nonnull
        @Override
        public MotionEvaluator1<Nutation> getEvaluator(@Nonnull EvaluatorGroup evaluatorGroup) {
            if (evaluatorGroup == null) {
                throw new ArgumentNullException("group");
            }

            // The evaluator is created through the group rather than directly; the name and Class
            // array given to the callback must stay in step with createEvaluator's signature.
            return evaluatorGroup.createEvaluator(new EvaluatorGroup.Callback0<MotionEvaluator1<Nutation>>(this, "createEvaluator", new Class[]{EvaluatorGroup.class}) { //$NON-NLS-1$
                @Override
                public MotionEvaluator1<Nutation> invoke(EvaluatorGroup group) {
                    return JplNutationModel.this.createEvaluator(group);
                }
            });
        }

        @Nonnull
        private MotionEvaluator1<Nutation> createEvaluator(@Nonnull EvaluatorGroup group) {
            // The file evaluator is taken at the time of creation; its first two components feed
            // the first two nutation values.
            JplDEFileEvaluator fileEvaluator = m_de.getFile().getEvaluator(JplDEDataIndex.NUTATION, group);
            return new Evaluator(group, fileEvaluator);
        }

        private static final class Evaluator extends MotionEvaluator1<Nutation> {
            public Evaluator(@Nonnull EvaluatorGroup group, @Nonnull JplDEFileEvaluator evaluator) {
                super(group);

                if (evaluator == null) {
                    throw new ArgumentNullException("evaluator");
                }
                // This evaluator owns the file evaluator and closes it on dispose.
                m_evaluator = evaluator;
            }

            private Evaluator(@Nonnull Evaluator original, @Nonnull CopyContext context) {
                super(original, context);

                m_evaluator = original.m_evaluator;

                // The copy first shares the original's file evaluator and then lets the context
                // replace it.
                updateEvaluatorReferences(context);
            }

            /**
             * {@inheritDoc}
             */
            public void updateEvaluatorReferences(CopyContext context) {
                m_evaluator = (JplDEFileEvaluator) context.updateReference(m_evaluator);
            }

            /**
             * {@inheritDoc}
             */
            public Object clone(CopyContext context) {
                return new Evaluator(this, context);
            }

            protected void dispose(boolean disposing) {
                // Disposing twice, or from a non-disposing call, does nothing, so the file
                // evaluator is closed at most once.
                if (m_isDisposed || !disposing) {
                    return;
                }

                m_isDisposed = true;

                m_evaluator.close();
            }

            /**
             * Gets a collection of availability intervals, for which during this entire time interval this motion evaluator calculates a valid result.
             *
             * @return The availability intervals.
             */
            @Override
            public TimeIntervalCollection getAvailabilityIntervals(TimeIntervalCollection outValue) {
                // Omega is defined for any epoch, so availability, time dependence and thread
                // safety all come from the file evaluator.
                return m_evaluator.getAvailabilityIntervals(outValue);
            }

            /**
             * Indicates whether this motion evaluator calculates a valid result at the specified epoch.
             *
             * @return True if this motion evaluator calculates a valid result; otherwise, false.
             */
            @Override
            public boolean isAvailable(@Nonnull JulianDate epoch) {
                return m_evaluator.isAvailable(epoch);
            }

            /**
             * Indicates whether this motion evaluator is a function of time.
             *
             * @return True if this motion evaluator is a function of time; otherwise, false.
             */
            @Override
            public boolean getIsTimeVarying() {
                return m_evaluator.getIsTimeVarying();
            }

            /**
             * Indicates whether the evaluator can safely provide its values concurrently on multiple threads.
             *
             * @return True if the evaluator can safely provide its values concurrently on multiple threads;
             * otherwise, false.
             */
            @Override
            public boolean getIsThreadSafe() {
                return m_evaluator.getIsThreadSafe();
            }

            /**
             * Calculates the motion of the evaluation object at the specified epoch.
             *
             * @return The motion of the evaluation object.
             */
            @Override
            public Nutation evaluate(@Nonnull JulianDate epoch) {
                double[] result = m_evaluator.evaluate(epoch);

                // t is in Julian centuries from J2000 TT and is used both for omega and its
                // derivatives.
                double t = computeT(epoch);

                // The nutation parameter omega is a polynomial in Julian centuries, given in arcseconds
                // and converted to radians.
                final double arcsecsToRadians = 4.84813681109536e-06;
                // Horner form of c0 + c1·t + c2·t² + c3·t³ + c4·t⁴, in arcseconds. The factor is
                // π/648000. At t = 0 omega ≈ 450160.398 × 4.848e-6 ≈ 2.1824 rad. The value is not
                // reduced to one turn; at t = 1 it is about -31.57 rad.
                double omega = (s_omega[0] + t * (s_omega[1] + t * (s_omega[2] + t * (s_omega[3] + t * s_omega[4]))))
                        * arcsecsToRadians;

                // result holds at least two values; only indices 0 and 1 are read.
                return new Nutation(result[0], result[1], omega);
            }

            /**
             * Calculates the motion of the evaluation object at the specified epoch.
             *
             * @param orderHint The level of detail (i.e. derivatives) that the calling application
             * needs. If order_hint == 0, then only the motion is returned. If order_hint == 1,
             * then the motion and its rate are returned; etc. The orderHint parameter is a hint, so an
             * evaluator may provide less detail than what is requested.
             * @return The motion of the evaluation object at the specified epoch.
             */
            @Nonnull
            @Override
            public Motion1<Nutation> evaluate(@Nonnull JulianDate epoch, int orderHint) {
                Motion1<double[]> motion = m_evaluator.evaluate(epoch, orderHint);

                double t = computeT(epoch);

                // The nutation parameter omega and its derivatives are polynomials in Julian centuries,
                // given in arcseconds and converted to radians.
                final double arcsecsToRadians = 4.84813681109536e-06;
                double omega = (s_omega[0] + t * (s_omega[1] + t * (s_omega[2] + t * (s_omega[3] + t * s_omega[4]))))
                        * arcsecsToRadians;
                // Omega derivatives are written only up to second order, so at most three entries
                // are produced even if the file gives more; fewer if the file gives fewer.
                int numDerivatives = Math.min(2, motion.getOrder());
                Nutation[] data = new Nutation[numDerivatives + 1];
                data[0] = new Nutation(motion.get(0)[0], motion.get(0)[1], omega);
                if (numDerivatives > 0) {
                    // First derivative c1 + 2c2·t + 3c3·t² + 4c4·t³. Because t is in centuries,
                    // this rate is per Julian century and is converted to per second, as are the
                    // file's per-day rates.
                    final double secondsPerCentury = 36525.0 * 86400.0;
                    double derivative = s_omega[1] + t * (2.0 * s_omega[2] + t * (3.0 * s_omega[3] + t * 4.0 * s_omega[4]));
                    data[1] = new Nutation(motion.get(1)[0] / 86400.0, motion.get(1)[1] / 86400.0, derivative * arcsecsToRadians / secondsPerCentury);
                    if (numDerivatives > 1) {
                        // Second derivative 2c2 + 6c3·t + 12c4·t², converted to per second squared.
                        double secondDerivative = 2.0 * s_omega[2] + t * (6.0 * s_omega[3] + t * 12.0 * s_omega[4]);
                        data[2] = new Nutation(motion.get(2)[0] / (86400.0 * 86400.0), motion.get(2)[1] / (86400.0 * 86400.0),
                                secondDerivative * arcsecsToRadians / (secondsPerCentury * secondsPerCentury));
                    }
                }

                return new Motion1<Nutation>(data);
            }

            /**
             * Example: an epoch of 2451545 + 36525 days TT gives t = 1.
             */
            private static double computeT(@Nonnull JulianDate epoch) {
                // Compute the number of centuries past J2000 epoch. 1 century = 36525 days.
                return epoch.subtract(s_fundamentalEpoch).getTotalDays() / 36525.0;
            }

            /**
             * J2000 as Julian date 2451545.0 in Terrestrial Time, the origin for t.
             */
            @Nonnull
            private static JulianDate s_fundamentalEpoch = new JulianDate(2451545, 0.0, TimeStandard.getTerrestrialTime());
            /**
             * Coefficients c0 to c4 in arcseconds for increasing powers of t; the array is shared
             * by all evaluators and must keep this order.
             */
            private static double[] s_omega = {450160.39803599997, -6962890.2665, 7.4722, 0.007702, -0.00005939 };

            private boolean m_isDisposed;

            @Nonnull
            private JplDEFileEvaluator m_evaluator;
        }

        @Nonnull
        private JplDE m_de;
    }

    /**
     * Model libration
     */
    @Deprecated
    @Internal
    public static final class JplLibrationModel extends LibrationModel {
        /**
         * Initializes a new instance of the JplLibrationModel class.
         */
        public JplLibrationModel(@Nonnull JplDEFile file) {
            // Takes the JplDEFile directly, unlike the nutation model, which holds a JplDE.
            m_de = file;
        }

        /**
         * {@inheritDoc}
         */
        public Object clone(CopyContext context) {
            return new JplLibrationModel(this, context);
        }

        private JplLibrationModel(@Nonnull JplLibrationModel copyFrom, @Nonnull CopyContext context) {
            super(copyFrom, context);

            // The file is remapped through the copy context so copies follow the context's
            // mapping.
            m_de = (JplDEFile) context.updateReference(copyFrom.m_de);
        }

        /**
         * Check for the same definition as another LibrationModel.
         */
        @Override
        protected boolean checkForSameDefinition(LibrationModel other) {
            JplLibrationModel it = other instanceof JplLibrationModel ? (JplLibrationModel) other : null;
            // Two models match only when their files have the same definition.
            return (it != null) && areSameDefinition(m_de, it.m_de);
        }

        /**
         * Computes the definition hash code for the current values of this instance.
         */
        @Override
        protected int computeCurrentDefinitionHashCode() {
            // Hash covers the file definition, matching checkForSameDefinition.
            return HashCode.combine(1703376913, super.computeCurrentDefinitionHashCode(), DefinitionalObject.getDefinitionHashCode(m_de));
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void enumerateDependencies(DependencyEnumerator enumerator) {
            super.enumerateDependencies(enumerator);
            // The file is a dependency because the evaluator reads its libration series.
            enumerator.enumerate(m_de);
        }

        /**
         * Get an evaluator that efficiently calculates the model's value over time.
         *
         * @param evaluatorGroup An evaluation context group to ensure that all evaluators used
         * together can share data or synchronize to process "future" data.
         *
         * @return An evaluator that efficiently calculates the model's value over time.
         */
        @Nonnull
        @Override
        public MotionEvaluator1<EulerSequence> getEvaluator(@Nonnull EvaluatorGroup evaluatorGroup) {
            if (evaluatorGroup == null) {
                throw new ArgumentNullException("group");
            }

            // The name and Class array given to the callback must stay in step with
            // createEvaluator's signature.
            return evaluatorGroup.createEvaluator(new EvaluatorGroup.Callback0<MotionEvaluator1<EulerSequence>>(this, "createEvaluator", new Class[]{EvaluatorGroup.class}) { //$NON-NLS-1$
                @Override
                public MotionEvaluator1<EulerSequence> invoke(EvaluatorGroup group) {
                    return JplLibrationModel.this.createEvaluator(group);
                }
            });
        }

        @Nonnull
        private MotionEvaluator1<EulerSequence> createEvaluator(@Nonnull EvaluatorGroup group) {
            // The file's libration series supplies three angles per epoch.
            JplDEFileEvaluator fileEvaluator = m_de.getEvaluator(JplDEDataIndex.LIBRATION, group);
            return new Evaluator(group, fileEvaluator);
        }

        /**
         * Evaluator that presents the file's three libration angles as a 3-1-3 Euler sequence and
         * owns the file evaluator.
         */
        @Deprecated
        @Internal
        public static final class Evaluator extends MotionEvaluator1<EulerSequence> {
            public Evaluator(@Nonnull EvaluatorGroup group, @Nonnull JplDEFileEvaluator evaluator) {
                super(group);

                if (evaluator == null) {
                    throw new ArgumentNullException("evaluator");
                }
                m_evaluator = evaluator;
            }

            public Evaluator(@Nonnull Evaluator original, @Nonnull CopyContext context) {
                super(original, context);

                m_evaluator = original.m_evaluator;

                // The copy first shares the original's file evaluator and then lets the context
                // replace it.
                updateEvaluatorReferences(context);
            }

            /**
             * {@inheritDoc}
             */
            public void updateEvaluatorReferences(CopyContext context) {
                m_evaluator = (JplDEFileEvaluator) context.updateReference(m_evaluator);
            }

            /**
             * {@inheritDoc}
             */
            public Object clone(CopyContext context) {
                return new Evaluator(this, context);
            }

            protected void dispose(boolean disposing) {
                // Disposing twice, or from a non-disposing call, does nothing, so the file
                // evaluator is closed at most once.
                if (m_isDisposed || !disposing) {
                    return;
                }

                m_isDisposed = true;

                m_evaluator.close();
            }

            /**
             * Gets a collection of availability intervals, for which during this entire time interval this motion evaluator calculates a valid result.
             *
             * @return The availability intervals.
             */
            @Override
            public TimeIntervalCollection getAvailabilityIntervals(TimeIntervalCollection outValue) {
                // Availability, time dependence and thread safety all come from the file
                // evaluator, since no other data is added.
                return m_evaluator.getAvailabilityIntervals(outValue);
            }

            /**
             * Indicates whether this motion evaluator calculates a valid result at the specified epoch.
             *
             * @return True if this motion evaluator calculates a valid result; otherwise, false.
             */
            @Override
            public boolean isAvailable(@Nonnull JulianDate epoch) {
                return m_evaluator.isAvailable(epoch);
            }

            /**
             * Indicates whether this motion evaluator is a function of time.
             *
             * @return True if this motion evaluator is a function of time; otherwise, false.
             */
            @Override
            public boolean getIsTimeVarying() {
                return m_evaluator.getIsTimeVarying();
            }

            /**
             * Indicates whether the evaluator can safely provide its values concurrently on multiple threads.
             *
             * @return True if the evaluator can safely provide its values concurrently on multiple threads;
             * otherwise, false.
             */
            @Override
            public boolean getIsThreadSafe() {
                return m_evaluator.getIsThreadSafe();
            }

            /**
             * Calculates the motion of the evaluation object at the specified epoch.
             *
             * @return The motion of the evaluation object.
             */
            @Nonnull
            @Override
            public EulerSequence evaluate(@Nonnull JulianDate epoch) {
                double[] result = m_evaluator.evaluate(epoch);

                // The zeroth order passes the three angles through unchanged, in the file's order,
                // as a 3-1-3 sequence.
                return new EulerSequence(result[0], result[1], result[2], EulerSequenceIndicator.EULER313);
            }

            /**
             * Calculates the motion of the evaluation object at the specified epoch.
             *
             * @param orderHint The level of detail (i.e. derivatives) that the calling application
             * needs. If order_hint == 0, then only the motion is returned. If order_hint == 1,
             * then the motion and its rate are returned; etc. The orderHint parameter is a hint, so an
             * evaluator may provide less detail than what is requested.
             * @return The motion of the evaluation object at the specified epoch.
             */
            @Nonnull
            @Override
            public Motion1<EulerSequence> evaluate(@Nonnull JulianDate epoch, int orderHint) {
                Motion1<double[]> motion = m_evaluator.evaluate(epoch, orderHint);

                // The length follows the file motion's order with no cap, unlike the nutation
                // evaluator, which stops at second order.
                EulerSequence[] result = new EulerSequence[motion.getOrder() + 1];
                result[0] = new EulerSequence(motion.get(0)[0], motion.get(0)[1], motion.get(0)[2], EulerSequenceIndicator.EULER313);
                // Derivatives are converted from per day to per second.
                for (int i = 1; i <= motion.getOrder(); i++) {
                    // Each component is divided by 86400 seconds per day raised to the order; a rate
                    // of 0.2 per day becomes about 2.3148e-6 per second.
                    double scale = Math.pow(86400.0, i);
                    result[i] = new EulerSequence((motion.get(i)[0] / scale), (motion.get(i)[1] / scale), (motion.get(i)[2] / scale),
                            EulerSequenceIndicator.EULER313);
                }

                return new Motion1<EulerSequence>(result);
            }

            private boolean m_isDisposed;

            @Nonnull
            private JplDEFileEvaluator m_evaluator;
        }

        @Nonnull
        private JplDEFile m_de;
    }
}
