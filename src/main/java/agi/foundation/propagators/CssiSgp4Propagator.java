/*
 * Propagates one element set to Cartesian position and velocity. The propagator stores the
 * elements and a reference frame, and its definition, hash and dependencies are built from the
 * frame and eight element values. Evaluators are created through an EvaluatorGroup. Each one
 * converts the epoch to UTC and the elements from degrees and revolutions per day to radians and
 * radians per minute, then builds an Sgp4Model once. The model's constructor checks the elements
 * and precomputes near-Earth and, for long periods, deep-space coefficients; it records rather
 * than throws errors. Each evaluation turns the date into UTC minutes since epoch, calls
 * propagate, and scales kilometers to meters.
 */
package agi.foundation.propagators;

import agi.foundation.EvaluatorGroup;
import agi.foundation.Motion1;
import agi.foundation.MotionEvaluator1;
import agi.foundation.compatibility.ArgumentNullException;
import agi.foundation.coordinates.Cartesian;
import agi.foundation.geometry.ReferenceFrame;
import agi.foundation.infrastructure.CopyContext;
import agi.foundation.infrastructure.DefinitionalObject;
import agi.foundation.infrastructure.DependencyEnumerator;
import agi.foundation.infrastructure.HashCode;
import agi.foundation.time.JulianDate;
import agi.foundation.time.TimeIntervalCollection;
import agi.foundation.time.TimeStandard;

import javax.annotation.Nonnull;

/**
 * Propagates a single SGP4 element set with the SGP4/SDP4 model as published in "Revisiting
 * Spacetrack Report #3" (Vallado, Crawford, Hujsak and Kelso, AIAA 2006-6753), using the WGS-72
 * constants of that paper. The near-Earth branch (SGP4) is used for periods below 225 minutes and
 * the deep-space branch (SDP4, with lunar-solar periodics and 12 hour and 24 hour resonances)
 * otherwise. Positions and velocities are in meters and meters per second in the true equator,
 * mean equinox frame handed to the constructor.
 * <p>
 * The elements use TLE units: angles in degrees, mean motion in revolutions per day and B* in
 * inverse Earth radii. The time since epoch is measured in UTC, the time standard of TLE epochs.
 * </p>
 */
final class CssiSgp4Propagator extends CartesianOnePointPropagator
{
    /**
     * Initializes a new instance.
     *
     * @param elements The element set to propagate. It is copied.
     * @param referenceFrame The true equator, mean equinox frame in which the motion is expressed.
     */
    public CssiSgp4Propagator(@Nonnull Sgp4Elements elements, ReferenceFrame referenceFrame)
    {
        // A null element set fails before any copy is attempted; referenceFrame is stored without
        // a null check.
        if (elements == null)
        {
            throw new ArgumentNullException("elements");
        }

        m_elements = new Sgp4Elements(elements);
        m_referenceFrame = referenceFrame;
    }

    private CssiSgp4Propagator(@Nonnull CssiSgp4Propagator source, @Nonnull CopyContext context)
    {
        super(source, context);

        // Copies share the element set, while the frame goes through the copy context so a deep
        // copy can substitute its own copy of the frame.
        m_elements = source.m_elements;
        m_referenceFrame = context.updateReference(source.m_referenceFrame);
    }

    @Override
    public Object clone(CopyContext context)
    {
        return new CssiSgp4Propagator(this, context);
    }

    @Override
    protected boolean checkForSameDefinition(CartesianOnePointPropagator other)
    {
        // Definitions match only for another instance of this class with the same frame and the
        // same epoch, B*, inclination, node, eccentricity, argument of perigee, mean anomaly and
        // mean motion.
        CssiSgp4Propagator that = other instanceof CssiSgp4Propagator ? (CssiSgp4Propagator)other : null;
        return that != null &&
               areSameDefinition(m_referenceFrame, that.m_referenceFrame) &&
               areSameDefinition(m_elements.getEpoch(), that.m_elements.getEpoch()) &&
               areSameDefinition(m_elements.getBStar(), that.m_elements.getBStar()) &&
               areSameDefinition(m_elements.getInclination(), that.m_elements.getInclination()) &&
               areSameDefinition(m_elements.getRightAscensionOfAscendingNode(), that.m_elements.getRightAscensionOfAscendingNode()) &&
               areSameDefinition(m_elements.getEccentricity(), that.m_elements.getEccentricity()) &&
               areSameDefinition(m_elements.getArgumentOfPerigee(), that.m_elements.getArgumentOfPerigee()) &&
               areSameDefinition(m_elements.getMeanAnomaly(), that.m_elements.getMeanAnomaly()) &&
               areSameDefinition(m_elements.getMeanMotion(), that.m_elements.getMeanMotion());
    }

    @Override
    protected int computeCurrentDefinitionHashCode()
    {
        // Hashes the fixed seed, the base hash, the frame and exactly the values compared in
        // checkForSameDefinition, so matching definitions give matching hash codes.
        return HashCode.combine(new int[] {
            1294807301,
            super.computeCurrentDefinitionHashCode(),
            DefinitionalObject.getDefinitionHashCode(m_referenceFrame),
            DefinitionalObject.getDefinitionHashCode(m_elements.getEpoch()),
            getDefinitionHashCode(m_elements.getBStar()),
            getDefinitionHashCode(m_elements.getInclination()),
            getDefinitionHashCode(m_elements.getRightAscensionOfAscendingNode()),
            getDefinitionHashCode(m_elements.getEccentricity()),
            getDefinitionHashCode(m_elements.getArgumentOfPerigee()),
            getDefinitionHashCode(m_elements.getMeanAnomaly()),
            getDefinitionHashCode(m_elements.getMeanMotion()) });
    }

    @Override
    public void enumerateDependencies(DependencyEnumerator enumerator)
    {
        super.enumerateDependencies(enumerator);
        // The frame is the one dependency added beyond the base class's.
        enumerator.enumerate(m_referenceFrame);
    }

    @Override
    public MotionEvaluator1<Cartesian> getEvaluator(EvaluatorGroup group)
    {
        if (group == null)
        {
            throw new ArgumentNullException("group");
        }

        // The evaluator is created through the group, by a callback that forwards to
        // createEvaluator, rather than constructed directly.
        return group.createEvaluator(new EvaluatorGroup.Callback0<MotionEvaluator1<Cartesian>>(this, "createEvaluator", new Class[] { EvaluatorGroup.class })
        {
            @Override
            public MotionEvaluator1<Cartesian> invoke(EvaluatorGroup evaluatorGroup)
            {
                return createEvaluator(evaluatorGroup);
            }
        });
    }

    @Nonnull
    private MotionEvaluator1<Cartesian> createEvaluator(@Nonnull EvaluatorGroup group)
    {
        // Each evaluator builds its own Sgp4Model from the stored elements.
        return new CssiOnePointEvaluator(group, m_elements);
    }

    @Override
    protected ReferenceFrame getMotionReferenceFrame()
    {
        return m_referenceFrame;
    }

    @Nonnull
    private final Sgp4Elements m_elements;
    private final ReferenceFrame m_referenceFrame;

    /**
     * Evaluates the SGP4/SDP4 position and velocity of one element set in meters and meters per
     * second. The model constants are computed once in the constructor and evaluation uses only
     * locals, so the evaluator is thread-safe. Elements the model rejects (mean motion not
     * positive, eccentricity outside [0, 1)) and orbits that become invalid at a date (open
     * orbit, decay below the Earth's surface) make evaluation throw
     * {@link IllegalStateException}.
     */
    static final class CssiOnePointEvaluator extends MotionEvaluator1<Cartesian>
    {
        /**
         * Initializes a new instance.
         *
         * @param group The group in which this evaluator is created.
         * @param elements The element set to propagate. Its values are read once, here.
         */
        public CssiOnePointEvaluator(@Nonnull EvaluatorGroup group, @Nonnull Sgp4Elements elements)
        {
            super(group);

            if (elements == null)
            {
                throw new ArgumentNullException("elements");
            }

            m_epoch = elements.getEpoch().toTimeStandard(TimeStandard.getCoordinatedUniversalTime());
            // Days since 1950 January 0.0 UTC (JD 2433281.5); JulianDate days start at noon.
            double epoch1950 = (m_epoch.getDay() - 2433281) + m_epoch.getSecondsOfDay() / 86400.0 - 0.5;
            // The days count from JD 2433281.5; with JulianDate days starting at noon, day 2433282
            // at 0 seconds gives 1 + 0 − 0.5 = 0.5. Mean motion in revolutions per day divided by
            // 1440/2π gives radians per minute, so 15 rev/day becomes about 0.06545 rad/min. B*
            // and eccentricity pass unchanged.
            m_model = new Sgp4Model(
                epoch1950,
                elements.getBStar(),
                elements.getEccentricity(),
                Math.toRadians(elements.getArgumentOfPerigee()),
                Math.toRadians(elements.getInclination()),
                Math.toRadians(elements.getMeanAnomaly()),
                elements.getMeanMotion() / (MINUTES_PER_DAY / TWO_PI),
                Math.toRadians(elements.getRightAscensionOfAscendingNode()));
        }

        private CssiOnePointEvaluator(@Nonnull CssiOnePointEvaluator source, @Nonnull CopyContext context)
        {
            super(source, context);

            // The model is immutable after construction, so it is shared.
            m_epoch = source.m_epoch;
            // Sharing is possible because nothing writes to the model after its constructor.
            m_model = source.m_model;
        }

        @Override
        public Object clone(CopyContext context)
        {
            return new CssiOnePointEvaluator(this, context);
        }

        /**
         * This evaluator holds no other evaluators.
         */
        @Override
        public void updateEvaluatorReferences(CopyContext context)
        {
        }

        @Override
        protected void dispose(boolean disposing)
        {
        }

        @Override
        public TimeIntervalCollection getAvailabilityIntervals(TimeIntervalCollection timeIntervals)
        {
            // Availability is not limited: every date reports available, and model errors show
            // only as exceptions from evaluate.
            return timeIntervals;
        }

        @Override
        public boolean isAvailable(@Nonnull JulianDate date)
        {
            return true;
        }

        @Override
        public boolean getIsTimeVarying()
        {
            return true;
        }

        @Override
        public boolean getIsThreadSafe()
        {
            return true;
        }

        @Override
        @Nonnull
        public Cartesian evaluate(@Nonnull JulianDate date)
        {
            double[] state = m_model.propagate(minutesSinceEpoch(date));
            // The model's kilometers become meters; the velocity entries are computed but not used
            // here.
            return new Cartesian(state[0] * 1000.0, state[1] * 1000.0, state[2] * 1000.0);
        }

        /**
         * The motion holds the position and, for an order of 1 or more, the velocity; SGP4
         * gives no higher derivatives.
         */
        @Override
        @Nonnull
        public Motion1<Cartesian> evaluate(@Nonnull JulianDate date, int order)
        {
            double[] state = m_model.propagate(minutesSinceEpoch(date));
            Cartesian position = new Cartesian(state[0] * 1000.0, state[1] * 1000.0, state[2] * 1000.0);
            // An order of 0 or below gives position only; any order of 1 or more gives exactly
            // position and velocity.
            if (order < 1)
            {
                // The velocity is also scaled from km/s to m/s.
                return new Motion1<Cartesian>(new Cartesian[] { position });
            }
            Cartesian velocity = new Cartesian(state[3] * 1000.0, state[4] * 1000.0, state[5] * 1000.0);
            return new Motion1<Cartesian>(new Cartesian[] { position, velocity });
        }

        /**
         * Minutes from the epoch to the date, both in UTC, as a difference of UTC Julian dates
         * (days of 86400 seconds, as the published model counts them). A date within a leap
         * second, which UTC cannot express, is held at the end of that leap second.
         */
        private double minutesSinceEpoch(@Nonnull JulianDate date)
        {
            TimeStandard utcStandard = TimeStandard.getCoordinatedUniversalTime();
            JulianDate[] converted = new JulianDate[1];
            int day;
            double secondsOfDay;
            // The conversion fails only for a date that UTC cannot express, such as one inside a
            // leap second.
            if (date.tryConvertTimeStandard(utcStandard, converted))
            {
                day = converted[0].getDay();
                secondsOfDay = converted[0].getSecondsOfDay();
            }
            else
            {
                // The leap second is approached from one second earlier. If the last ordinary
                // second before it starts at seconds-of-day S, a date 0.5 s into the leap second
                // maps to S − 0.5; flooring and adding 1 gives S, the instant the leap second
                // ends.
                JulianDate before = date.addSeconds(-1.0).toTimeStandard(utcStandard);
                day = before.getDay();
                secondsOfDay = Math.floor(before.getSecondsOfDay()) + 1.0;
            }
            // Days and seconds are subtracted separately before being combined. Example: epoch at
            // day D and 100 s, date at day D + 1 and 40 s, gives (86400 + (40 − 100)) / 60 = 1439
            // minutes. Dates before the epoch give negative minutes.
            return ((double)(day - m_epoch.getDay()) * 86400.0 + (secondsOfDay - m_epoch.getSecondsOfDay())) / 60.0;
        }

        @Nonnull
        private final JulianDate m_epoch;
        @Nonnull
        private final Sgp4Model m_model;
    }

    private static final double TWO_PI = 2.0 * Math.PI;
    /**
     * Dividing revolutions per day by MINUTES_PER_DAY / TWO_PI converts them to radians per
     * minute.
     */
    private static final double MINUTES_PER_DAY = 1440.0;

    /**
     * The SGP4/SDP4 model of AIAA 2006-6753 ("improved" operation mode) with WGS-72 constants.
     * Units inside are Earth radii and minutes; {@link #propagate} returns km and km/s.
     */
    private static final class Sgp4Model
    {
        // WGS-72 constants.
        private static final double MU = 398600.8;
        private static final double RADIUS_EARTH_KM = 6378.135;
        /**
         * Works out to about 0.0744 per minute: R³/MU is in seconds squared, so 60 over its square
         * root gives the rate in minutes, with distances in Earth radii.
         */
        private static final double XKE = 60.0 / Math.sqrt(RADIUS_EARTH_KM * RADIUS_EARTH_KM * RADIUS_EARTH_KM / MU);
        private static final double J2 = 0.001082616;
        private static final double J3 = -0.00000253881;
        private static final double J4 = -0.00000165597;
        private static final double J3OJ2 = J3 / J2;
        private static final double X2O3 = 2.0 / 3.0;
        /**
         * Used in place of 1 + cos(i) when that sum is too small to divide by.
         */
        private static final double TEMP4 = 1.5e-12;
        /**
         * Converts Earth radii per minute to km/s, about 7.905 km/s per unit.
         */
        private static final double VKMPERSEC = RADIUS_EARTH_KM * XKE / 60.0;

        // Lunar-solar constants.
        private static final double ZNS = 1.19459e-5;
        private static final double ZES = 0.01675;
        private static final double ZNL = 1.5835218e-4;
        private static final double ZEL = 0.05490;
        private static final double RPTIM = 4.37526908801129966e-3;

        private static final int ERROR_NONE = 0;
        private static final int ERROR_ECCENTRICITY = 1;
        private static final int ERROR_MEAN_MOTION = 2;
        private static final int ERROR_DECAYED = 6;

        /**
         * @param epoch Epoch in days since 1950 January 0.0 UTC.
         * @param bstar B* in inverse Earth radii.
         * @param ecco Eccentricity.
         * @param argpo Argument of perigee in radians.
         * @param inclo Inclination in radians.
         * @param mo Mean anomaly in radians.
         * @param kozaiMeanMotion Kozai mean motion in radians per minute.
         * @param nodeo Right ascension of the ascending node in radians.
         */
        Sgp4Model(double epoch, double bstar, double ecco, double argpo, double inclo, double mo, double kozaiMeanMotion, double nodeo)
        {
            // The element fields are set first, because the checks below can return early and
            // leave every derived term at zero.
            m_bstar = bstar;
            m_ecco = ecco;
            m_argpo = argpo;
            m_inclo = inclo;
            m_mo = mo;
            m_nodeo = nodeo;

            // Written as a negated comparison so that NaN also counts as invalid. The error is
            // recorded, not thrown, so construction always succeeds and propagate reports the
            // error on every call.
            if (!(kozaiMeanMotion > 0.0))
            {
                m_initError = ERROR_MEAN_MOTION;
                return;
            }
            // The same negated form rejects NaN; only 0 ≤ e < 1 passes.
            if (!(ecco >= 0.0 && ecco < 1.0))
            {
                m_initError = ERROR_ECCENTRICITY;
                return;
            }

            // 78 km above the surface expressed in Earth radii plus one, and (42 km / R)⁴; both
            // change below for low perigees.
            double ss = 78.0 / RADIUS_EARTH_KM + 1.0;
            double qzms2t = Math.pow((120.0 - 78.0) / RADIUS_EARTH_KM, 4.0);

            // initl: recover the Brouwer mean motion from the Kozai mean motion.
            double eccsq = ecco * ecco;
            double omeosq = 1.0 - eccsq;
            double rteosq = Math.sqrt(omeosq);
            double cosio = Math.cos(inclo);
            double cosio2 = cosio * cosio;
            // A first semi-major axis comes from the Kozai mean motion through (XKE / n)^(2/3).
            // The correction del is computed, refined once with the adjusted axis adel, and then
            // divides the rate to give the Brouwer mean motion m_no.
            double ak = Math.pow(XKE / kozaiMeanMotion, X2O3);
            double d1 = 0.75 * J2 * (3.0 * cosio2 - 1.0) / (rteosq * omeosq);
            double del = d1 / (ak * ak);
            double adel = ak * (1.0 - del * del - del * (1.0 / 3.0 + 134.0 * del * del / 81.0));
            del = d1 / (adel * adel);
            m_no = kozaiMeanMotion / (1.0 + del);

            // Every later term uses the semi-major axis from the recovered mean motion, not the
            // first estimate.
            double ao = Math.pow(XKE / m_no, X2O3);
            double sinio = Math.sin(inclo);
            double po = ao * omeosq;
            double con42 = 1.0 - 5.0 * cosio2;
            m_con41 = -con42 - cosio2 - cosio2;
            double posq = po * po;
            // Perigee radius in Earth radii, where 1 is the surface.
            double rp = ao * (1.0 - ecco);
            // The UTC-based day count goes back to a Julian date here and is used as UT1 for the
            // sidereal angle.
            m_gsto = greenwichSiderealTime(epoch + 2433281.5);

            // sgp4init
            m_isimp = rp < (220.0 / RADIUS_EARTH_KM + 1.0);
            double sfour = ss;
            double qzms24 = qzms2t;
            double perige = (rp - 1.0) * RADIUS_EARTH_KM;

            // For perigees below 156 km, s and qoms2t are altered.
            if (perige < 156.0)
            {
                sfour = perige - 78.0;
                if (perige < 98.0)
                {
                    sfour = 20.0;
                }
                double qzms24temp = (120.0 - sfour) / RADIUS_EARTH_KM;
                qzms24 = qzms24temp * qzms24temp * qzms24temp * qzms24temp;
                sfour = sfour / RADIUS_EARTH_KM + 1.0;
            }
            double pinvsq = 1.0 / posq;

            double tsi = 1.0 / (ao - sfour);
            m_eta = ao * ecco * tsi;
            double etasq = m_eta * m_eta;
            double eeta = ecco * m_eta;
            // The absolute value keeps the 3.5 power below defined even when eta exceeds 1.
            double psisq = Math.abs(1.0 - etasq);
            double coef = qzms24 * Math.pow(tsi, 4.0);
            double coef1 = coef / Math.pow(psisq, 3.5);
            double cc2 = coef1 * m_no * (ao * (1.0 + 1.5 * etasq + eeta * (4.0 + etasq)) +
                0.375 * J2 * tsi / psisq * m_con41 * (8.0 + 3.0 * etasq * (8.0 + etasq)));
            m_cc1 = bstar * cc2;
            double cc3 = 0.0;
            // cc3 divides by the eccentricity, so it is left at zero for nearly circular orbits,
            // which makes m_omgcof zero as well.
            if (ecco > 1.0e-4)
            {
                cc3 = -2.0 * coef * tsi * J3OJ2 * m_no * sinio / ecco;
            }
            m_x1mth2 = 1.0 - cosio2;
            m_cc4 = 2.0 * m_no * coef1 * ao * omeosq *
                (m_eta * (2.0 + 0.5 * etasq) + ecco * (0.5 + 2.0 * etasq) -
                 J2 * tsi / (ao * psisq) *
                 (-3.0 * m_con41 * (1.0 - 2.0 * eeta + etasq * (1.5 - 0.5 * eeta)) +
                  0.75 * m_x1mth2 * (2.0 * etasq - eeta * (1.0 + etasq)) * Math.cos(2.0 * argpo)));
            m_cc5 = 2.0 * coef1 * ao * omeosq * (1.0 + 2.75 * (etasq + eeta) + eeta * etasq);
            double cosio4 = cosio2 * cosio2;
            double temp1 = 1.5 * J2 * pinvsq * m_no;
            double temp2 = 0.5 * temp1 * J2 * pinvsq;
            double temp3 = -0.46875 * J4 * pinvsq * pinvsq * m_no;
            m_mdot = m_no + 0.5 * temp1 * rteosq * m_con41 +
                0.0625 * temp2 * rteosq * (13.0 - 78.0 * cosio2 + 137.0 * cosio4);
            m_argpdot = -0.5 * temp1 * con42 +
                0.0625 * temp2 * (7.0 - 114.0 * cosio2 + 395.0 * cosio4) +
                temp3 * (3.0 - 36.0 * cosio2 + 49.0 * cosio4);
            double xhdot1 = -temp1 * cosio;
            m_nodedot = xhdot1 + (0.5 * temp2 * (4.0 - 19.0 * cosio2) + 2.0 * temp3 * (3.0 - 7.0 * cosio2)) * cosio;
            double xpidot = m_argpdot + m_nodedot;
            m_omgcof = bstar * cc3 * Math.cos(argpo);
            m_xmcof = 0.0;
            // The same guard applies because eeta is the eccentricity times eta.
            if (ecco > 1.0e-4)
            {
                m_xmcof = -X2O3 * coef * bstar / eeta;
            }
            m_nodecf = 3.5 * omeosq * xhdot1 * m_cc1;
            m_t2cof = 1.5 * m_cc1;
            // Avoids a division by zero at 180 degrees inclination.
            if (Math.abs(cosio + 1.0) > 1.5e-12)
            {
                m_xlcof = -0.25 * J3OJ2 * sinio * (3.0 + 5.0 * cosio) / (1.0 + cosio);
            }
            else
            {
                m_xlcof = -0.25 * J3OJ2 * sinio * (3.0 + 5.0 * cosio) / TEMP4;
            }
            m_aycof = -0.5 * J3OJ2 * sinio;
            // The cube of (1 + eta cos M₀) at epoch is stored so that propagate's delm is exactly
            // zero at t = 0.
            double delmotemp = 1.0 + m_eta * Math.cos(mo);
            m_delmo = delmotemp * delmotemp * delmotemp;
            // Likewise, the sin(M) − sin(M₀) drag term in propagate starts at zero.
            m_sinmao = Math.sin(mo);
            m_x7thm1 = 7.0 * cosio2 - 1.0;

            // A period 2π / m_no of 225 minutes or more selects deep space. For example, m_no =
            // 0.0262 rad/min gives about 240 minutes. Deep space also forces the simplified drag
            // model. initializeDeepSpace must run after m_mdot, m_nodedot, m_argpdot and m_gsto
            // are set, because it reads them.
            if (TWO_PI / m_no >= 225.0)
            {
                m_deepSpace = true;
                m_isimp = true;
                initializeDeepSpace(epoch, xpidot, eccsq);
            }

            // The higher-order drag coefficients are only computed here; in the simplified case
            // they stay zero and propagate never reads them.
            if (!m_isimp)
            {
                double cc1sq = m_cc1 * m_cc1;
                m_d2 = 4.0 * ao * tsi * cc1sq;
                double temp = m_d2 * tsi * m_cc1 / 3.0;
                m_d3 = (17.0 * ao + sfour) * temp;
                m_d4 = 0.5 * temp * ao * tsi * (221.0 * ao + 31.0 * sfour) * m_cc1;
                m_t3cof = m_d2 + 2.0 * cc1sq;
                m_t4cof = 0.25 * (3.0 * m_d3 + m_cc1 * (12.0 * m_d2 + 10.0 * cc1sq));
                m_t5cof = 0.2 * (3.0 * m_d4 + 12.0 * m_cc1 * m_d3 + 6.0 * m_d2 * m_d2 + 15.0 * cc1sq * (2.0 * m_d2 + cc1sq));
            }
        }

        /**
         * Greenwich mean sidereal time (IAU 1982) in radians at a UT1 Julian date.
         */
        private static double greenwichSiderealTime(double jdut1)
        {
            // Centuries of 36525 days from JD 2451545.0.
            double tut1 = (jdut1 - 2451545.0) / 36525.0;
            double temp = -6.2e-6 * tut1 * tut1 * tut1 + 0.093104 * tut1 * tut1 +
                (876600.0 * 3600.0 + 8640184.812866) * tut1 + 67310.54841;
            // Seconds of time divided by 240 give degrees, since 86400 s span 360°, and these are
            // then converted to radians. Java's % keeps the sign of a negative value, so the
            // correction below lifts it into [0, 2π).
            temp = (temp * Math.PI / 180.0 / 240.0) % TWO_PI;
            if (temp < 0.0)
            {
                temp += TWO_PI;
            }
            return temp;
        }

        /**
         * The dscom and dsinit steps: lunar-solar coefficients, secular rates and resonance
         * terms.
         */
        private void initializeDeepSpace(double epoch, double xpidot, double eccsq)
        {
            final double c1ss = 2.9864797e-6;
            final double c1l = 4.7968065e-7;
            final double zsinis = 0.39785416;
            final double zcosis = 0.91744867;
            final double zcosgs = 0.1945905;
            final double zsings = -0.98088458;

            // dscom, at tc = 0
            double nm = m_no;
            double em = m_ecco;
            double snodm = Math.sin(m_nodeo);
            double cnodm = Math.cos(m_nodeo);
            double sinomm = Math.sin(m_argpo);
            double cosomm = Math.cos(m_argpo);
            double sinim = Math.sin(m_inclo);
            double cosim = Math.cos(m_inclo);
            double emsq = em * em;
            double betasq = 1.0 - emsq;
            double rtemsq = Math.sqrt(betasq);

            // The same day count drives xnodce and gam here, and m_zmol and m_zmos after the loop.
            double day = epoch + 18261.5;
            double xnodce = (4.5236020 - 9.2422029e-4 * day) % TWO_PI;
            double stem = Math.sin(xnodce);
            double ctem = Math.cos(xnodce);
            double zcosil = 0.91375164 - 0.03568096 * ctem;
            double zsinil = Math.sqrt(1.0 - zcosil * zcosil);
            double zsinhl = 0.089683511 * stem / zsinil;
            double zcoshl = Math.sqrt(1.0 - zsinhl * zsinhl);
            double gam = 5.8351514 + 0.0019443680 * day;
            double zx = 0.39785416 * stem / zsinil;
            double zy = zcoshl * ctem + 0.91744867 * zsinhl * stem;
            zx = Math.atan2(zx, zy);
            zx = gam + zx - xnodce;
            double zcosgl = Math.cos(zx);
            double zsingl = Math.sin(zx);

            // Solar terms first, then lunar terms.
            double zcosg = zcosgs;
            double zsing = zsings;
            double zcosi = zcosis;
            double zsini = zsinis;
            double zcosh = cnodm;
            double zsinh = snodm;
            double cc = c1ss;
            double xnoi = 1.0 / nm;

            double s1 = 0, s2 = 0, s3 = 0, s4 = 0, s5 = 0, s6 = 0, s7 = 0;
            double ss1 = 0, ss2 = 0, ss3 = 0, ss4 = 0, ss5 = 0, ss6 = 0, ss7 = 0;
            double z1 = 0, z2 = 0, z3 = 0, z11 = 0, z12 = 0, z13 = 0, z21 = 0, z22 = 0, z23 = 0, z31 = 0, z32 = 0, z33 = 0;
            double sz1 = 0, sz2 = 0, sz3 = 0, sz11 = 0, sz12 = 0, sz13 = 0, sz21 = 0, sz22 = 0, sz23 = 0, sz31 = 0, sz32 = 0, sz33 = 0;

            // Two passes share one body. The first uses the fixed solar constants and c1ss; at its
            // end the results are saved in the ss and sz variables and the inputs switch to the
            // lunar values and c1l. After the loop, the plain s and z variables therefore hold
            // lunar results.
            for (int lsflg = 1; lsflg <= 2; lsflg++)
            {
                double a1 = zcosg * zcosh + zsing * zcosi * zsinh;
                double a3 = -zsing * zcosh + zcosg * zcosi * zsinh;
                double a7 = -zcosg * zsinh + zsing * zcosi * zcosh;
                double a8 = zsing * zsini;
                double a9 = zsing * zsinh + zcosg * zcosi * zcosh;
                double a10 = zcosg * zsini;
                double a2 = cosim * a7 + sinim * a8;
                double a4 = cosim * a9 + sinim * a10;
                double a5 = -sinim * a7 + cosim * a8;
                double a6 = -sinim * a9 + cosim * a10;

                double x1 = a1 * cosomm + a2 * sinomm;
                double x2 = a3 * cosomm + a4 * sinomm;
                double x3 = -a1 * sinomm + a2 * cosomm;
                double x4 = -a3 * sinomm + a4 * cosomm;
                double x5 = a5 * sinomm;
                double x6 = a6 * sinomm;
                double x7 = a5 * cosomm;
                double x8 = a6 * cosomm;

                z31 = 12.0 * x1 * x1 - 3.0 * x3 * x3;
                z32 = 24.0 * x1 * x2 - 6.0 * x3 * x4;
                z33 = 12.0 * x2 * x2 - 3.0 * x4 * x4;
                z1 = 3.0 * (a1 * a1 + a2 * a2) + z31 * emsq;
                z2 = 6.0 * (a1 * a3 + a2 * a4) + z32 * emsq;
                z3 = 3.0 * (a3 * a3 + a4 * a4) + z33 * emsq;
                z11 = -6.0 * a1 * a5 + emsq * (-24.0 * x1 * x7 - 6.0 * x3 * x5);
                z12 = -6.0 * (a1 * a6 + a3 * a5) + emsq * (-24.0 * (x2 * x7 + x1 * x8) - 6.0 * (x3 * x6 + x4 * x5));
                z13 = -6.0 * a3 * a6 + emsq * (-24.0 * x2 * x8 - 6.0 * x4 * x6);
                z21 = 6.0 * a2 * a5 + emsq * (24.0 * x1 * x5 - 6.0 * x3 * x7);
                z22 = 6.0 * (a4 * a5 + a2 * a6) + emsq * (24.0 * (x2 * x5 + x1 * x6) - 6.0 * (x4 * x7 + x3 * x8));
                z23 = 6.0 * a4 * a6 + emsq * (24.0 * x2 * x6 - 6.0 * x4 * x8);
                z1 = z1 + z1 + betasq * z31;
                z2 = z2 + z2 + betasq * z32;
                z3 = z3 + z3 + betasq * z33;
                s3 = cc * xnoi;
                s2 = -0.5 * s3 / rtemsq;
                s4 = s3 * rtemsq;
                s1 = -15.0 * em * s4;
                s5 = x1 * x3 + x2 * x4;
                s6 = x2 * x3 + x1 * x4;
                s7 = x2 * x4 - x1 * x3;

                if (lsflg == 1)
                {
                    ss1 = s1;
                    ss2 = s2;
                    ss3 = s3;
                    ss4 = s4;
                    ss5 = s5;
                    ss6 = s6;
                    ss7 = s7;
                    sz1 = z1;
                    sz2 = z2;
                    sz3 = z3;
                    sz11 = z11;
                    sz12 = z12;
                    sz13 = z13;
                    sz21 = z21;
                    sz22 = z22;
                    sz23 = z23;
                    sz31 = z31;
                    sz32 = z32;
                    sz33 = z33;
                    zcosg = zcosgl;
                    zsing = zsingl;
                    zcosi = zcosil;
                    zsini = zsinil;
                    zcosh = zcoshl * cnodm + zsinhl * snodm;
                    zsinh = snodm * zcoshl - cnodm * zsinhl;
                    cc = c1l;
                }
            }

            // These starting phases are advanced by ZNL·t and ZNS·t in applyPeriodics.
            m_zmol = (4.7199672 + 0.22997150 * day - gam) % TWO_PI;
            m_zmos = (6.2565837 + 0.017201977 * day) % TWO_PI;

            // Solar periodic coefficients.
            m_se2 = 2.0 * ss1 * ss6;
            m_se3 = 2.0 * ss1 * ss7;
            m_si2 = 2.0 * ss2 * sz12;
            m_si3 = 2.0 * ss2 * (sz13 - sz11);
            m_sl2 = -2.0 * ss3 * sz2;
            m_sl3 = -2.0 * ss3 * (sz3 - sz1);
            m_sl4 = -2.0 * ss3 * (-21.0 - 9.0 * emsq) * ZES;
            m_sgh2 = 2.0 * ss4 * sz32;
            m_sgh3 = 2.0 * ss4 * (sz33 - sz31);
            m_sgh4 = -18.0 * ss4 * ZES;
            m_sh2 = -2.0 * ss2 * sz22;
            m_sh3 = -2.0 * ss2 * (sz23 - sz21);

            // Lunar periodic coefficients.
            m_ee2 = 2.0 * s1 * s6;
            m_e3 = 2.0 * s1 * s7;
            m_xi2 = 2.0 * s2 * z12;
            m_xi3 = 2.0 * s2 * (z13 - z11);
            m_xl2 = -2.0 * s3 * z2;
            m_xl3 = -2.0 * s3 * (z3 - z1);
            m_xl4 = -2.0 * s3 * (-21.0 - 9.0 * emsq) * ZEL;
            m_xgh2 = 2.0 * s4 * z32;
            m_xgh3 = 2.0 * s4 * (z33 - z31);
            m_xgh4 = -18.0 * s4 * ZEL;
            m_xh2 = -2.0 * s2 * z22;
            m_xh3 = -2.0 * s2 * (z23 - z21);

            // dsinit, at t = 0 and tc = 0
            final double q22 = 1.7891679e-6;
            final double q31 = 2.1460748e-6;
            final double q33 = 2.2123015e-7;
            final double root22 = 1.7891679e-6;
            final double root44 = 7.3636953e-9;
            final double root54 = 2.1765803e-9;
            final double root32 = 3.7393792e-7;
            final double root52 = 1.1428639e-7;

            // The rate bounds are in radians per minute: 0.0034906585 to 0.0052359877 is 0.8 to
            // 1.2 rev/day and gives case 1. 8.26e-3 to 9.24e-3, about 1.89 to 2.12 rev/day, with e
            // ≥ 0.5 gives case 2. The ranges do not overlap.
            m_irez = 0;
            if (nm < 0.0052359877 && nm > 0.0034906585)
            {
                m_irez = 1;
            }
            if (nm >= 8.26e-3 && nm <= 9.24e-3 && em >= 0.5)
            {
                m_irez = 2;
            }

            double inclm = m_inclo;
            // True within 5.2359877e-2 rad, which is 3°, of 0° or 180°; there the node-rate terms
            // are zeroed.
            boolean nearEquatorial = inclm < 5.2359877e-2 || inclm > Math.PI - 5.2359877e-2;

            double ses = ss1 * ZNS * ss5;
            double sis = ss2 * ZNS * (sz11 + sz13);
            double sls = -ZNS * ss3 * (sz1 + sz3 - 14.0 - 6.0 * emsq);
            double sghs = ss4 * ZNS * (sz31 + sz33 - 6.0);
            double shs = -ZNS * ss2 * (sz21 + sz23);
            if (nearEquatorial)
            {
                shs = 0.0;
            }
            // At exactly zero inclination the division is skipped rather than dividing by zero.
            if (sinim != 0.0)
            {
                shs = shs / sinim;
            }
            double sgs = sghs - cosim * shs;

            // Secular rates add the solar and lunar parts; propagate applies them linearly in
            // time.
            m_dedt = ses + s1 * ZNL * s5;
            m_didt = sis + s2 * ZNL * (z11 + z13);
            m_dmdt = sls - ZNL * s3 * (z1 + z3 - 14.0 - 6.0 * emsq);
            double sghl = s4 * ZNL * (z31 + z33 - 6.0);
            double shll = -ZNL * s2 * (z21 + z23);
            if (nearEquatorial)
            {
                shll = 0.0;
            }
            m_domdt = sgs + sghl;
            m_dnodt = shs;
            if (sinim != 0.0)
            {
                m_domdt = m_domdt - cosim / sinim * shll;
                m_dnodt = m_dnodt + shll / sinim;
            }

            double theta = m_gsto % TWO_PI;

            // Resonance terms are only set for cases 1 and 2; otherwise they stay zero and
            // propagate skips the resonance integration.
            if (m_irez != 0)
            {
                double aonv = Math.pow(nm / XKE, X2O3);

                if (m_irez == 2)
                {
                    // Geopotential resonance for 12 hour orbits, with the epoch eccentricity.
                    double cosisq = cosim * cosim;
                    double e = m_ecco;
                    double esq = eccsq;
                    double eoc = e * esq;
                    double g201 = -0.306 - (e - 0.64) * 0.440;
                    double g211, g310, g322, g410, g422, g520, g521, g532, g533;

                    // The fits are chosen piecewise by eccentricity: one set up to 0.65 and
                    // another above it, g520 splits again at 0.715, and g533, g521 and g532 split
                    // at 0.7.
                    if (e <= 0.65)
                    {
                        g211 = 3.616 - 13.2470 * e + 16.2900 * esq;
                        g310 = -19.302 + 117.3900 * e - 228.4190 * esq + 156.5910 * eoc;
                        g322 = -18.9068 + 109.7927 * e - 214.6334 * esq + 146.5816 * eoc;
                        g410 = -41.122 + 242.6940 * e - 471.0940 * esq + 313.9530 * eoc;
                        g422 = -146.407 + 841.8800 * e - 1629.014 * esq + 1083.4350 * eoc;
                        g520 = -532.114 + 3017.977 * e - 5740.032 * esq + 3708.2760 * eoc;
                    }
                    else
                    {
                        g211 = -72.099 + 331.819 * e - 508.738 * esq + 266.724 * eoc;
                        g310 = -346.844 + 1582.851 * e - 2415.925 * esq + 1246.113 * eoc;
                        g322 = -342.585 + 1554.908 * e - 2366.899 * esq + 1215.972 * eoc;
                        g410 = -1052.797 + 4758.686 * e - 7193.992 * esq + 3651.957 * eoc;
                        g422 = -3581.690 + 16178.110 * e - 24462.770 * esq + 12422.520 * eoc;
                        if (e > 0.715)
                        {
                            g520 = -5149.66 + 29936.92 * e - 54087.36 * esq + 31324.56 * eoc;
                        }
                        else
                        {
                            g520 = 1464.74 - 4664.75 * e + 3763.64 * esq;
                        }
                    }
                    if (e < 0.7)
                    {
                        g533 = -919.22770 + 4988.6100 * e - 9064.7700 * esq + 5542.21 * eoc;
                        g521 = -822.71072 + 4568.6173 * e - 8491.4146 * esq + 5337.524 * eoc;
                        g532 = -853.66600 + 4690.2500 * e - 8624.7700 * esq + 5341.4 * eoc;
                    }
                    else
                    {
                        g533 = -37995.780 + 161616.52 * e - 229838.20 * esq + 109377.94 * eoc;
                        g521 = -51752.104 + 218913.95 * e - 309468.16 * esq + 146349.42 * eoc;
                        g532 = -40023.880 + 170470.89 * e - 242699.48 * esq + 115605.82 * eoc;
                    }

                    double sini2 = sinim * sinim;
                    double f220 = 0.75 * (1.0 + 2.0 * cosim + cosisq);
                    double f221 = 1.5 * sini2;
                    double f321 = 1.875 * sinim * (1.0 - 2.0 * cosim - 3.0 * cosisq);
                    double f322 = -1.875 * sinim * (1.0 + 2.0 * cosim - 3.0 * cosisq);
                    double f441 = 35.0 * sini2 * f220;
                    double f442 = 39.3750 * sini2 * sini2;
                    double f522 = 9.84375 * sinim * (sini2 * (1.0 - 2.0 * cosim - 5.0 * cosisq) +
                        0.33333333 * (-2.0 + 4.0 * cosim + 6.0 * cosisq));
                    double f523 = sinim * (4.92187512 * sini2 * (-2.0 - 4.0 * cosim + 10.0 * cosisq) +
                        6.56250012 * (1.0 + 2.0 * cosim - 3.0 * cosisq));
                    double f542 = 29.53125 * sinim * (2.0 - 8.0 * cosim + cosisq * (-12.0 + 8.0 * cosim + 10.0 * cosisq));
                    double f543 = 29.53125 * sinim * (-2.0 - 8.0 * cosim + cosisq * (12.0 + 8.0 * cosim - 10.0 * cosisq));
                    double xno2 = nm * nm;
                    double ainv2 = aonv * aonv;
                    double temp1 = 3.0 * xno2 * ainv2;
                    double temp = temp1 * root22;
                    m_d2201 = temp * f220 * g201;
                    m_d2211 = temp * f221 * g211;
                    temp1 = temp1 * aonv;
                    temp = temp1 * root32;
                    m_d3210 = temp * f321 * g310;
                    m_d3222 = temp * f322 * g322;
                    temp1 = temp1 * aonv;
                    temp = 2.0 * temp1 * root44;
                    m_d4410 = temp * f441 * g410;
                    m_d4422 = temp * f442 * g422;
                    temp1 = temp1 * aonv;
                    temp = temp1 * root52;
                    m_d5220 = temp * f522 * g520;
                    m_d5232 = temp * f523 * g532;
                    temp = 2.0 * temp1 * root54;
                    m_d5421 = temp * f542 * g521;
                    m_d5433 = temp * f543 * g533;
                    // The starting resonance angle is M + 2Ω − 2θ here; propagate inverts the same
                    // combination to recover M.
                    m_xlamo = (m_mo + m_nodeo + m_nodeo - theta - theta) % TWO_PI;
                    m_xfact = m_mdot + m_dmdt + 2.0 * (m_nodedot + m_dnodt - RPTIM) - m_no;
                }
                else
                {
                    // Synchronous resonance terms.
                    double g200 = 1.0 + emsq * (-2.5 + 0.8125 * emsq);
                    double g310 = 1.0 + 2.0 * emsq;
                    double g300 = 1.0 + emsq * (-6.0 + 6.60937 * emsq);
                    double f220 = 0.75 * (1.0 + cosim) * (1.0 + cosim);
                    double f311 = 0.9375 * sinim * sinim * (1.0 + 3.0 * cosim) - 0.75 * (1.0 + cosim);
                    double f330 = 1.0 + cosim;
                    f330 = 1.875 * f330 * f330 * f330;
                    m_del1 = 3.0 * nm * nm * aonv * aonv;
                    m_del2 = 2.0 * m_del1 * f220 * g200 * q22;
                    m_del3 = 3.0 * m_del1 * f330 * g300 * q33 * aonv;
                    m_del1 = m_del1 * f311 * g310 * q31 * aonv;
                    // For case 1 the angle is M + Ω + ω − θ, which propagate also inverts.
                    m_xlamo = (m_mo + m_nodeo + m_argpo - theta) % TWO_PI;
                    m_xfact = m_mdot + xpidot - RPTIM + m_dmdt + m_domdt + m_dnodt - m_no;
                }
            }
        }

        /**
         * Propagates to a time since epoch.
         *
         * @param tsince Minutes since epoch.
         * @return Position in km and velocity in km/s, in TEME.
         */
        @Nonnull
        double[] propagate(double tsince)
        {
            // Construction errors come out here, on every call, as IllegalStateException.
            if (m_initError != ERROR_NONE)
            {
                throwError(m_initError);
            }

            double t = tsince;

            // Secular gravity and atmospheric drag.
            double xmdf = m_mo + m_mdot * t;
            double argpdf = m_argpo + m_argpdot * t;
            double nodedf = m_nodeo + m_nodedot * t;
            double argpm = argpdf;
            double mm = xmdf;
            double t2 = t * t;
            double nodem = nodedf + m_nodecf * t2;
            double tempa = 1.0 - m_cc1 * t;
            double tempe = m_bstar * m_cc4 * t;
            double templ = m_t2cof * t2;

            if (!m_isimp)
            {
                double delomg = m_omgcof * t;
                double delmtemp = 1.0 + m_eta * Math.cos(xmdf);
                // Zero at t = 0 because m_delmo holds the epoch value of the same cube.
                double delm = m_xmcof * (delmtemp * delmtemp * delmtemp - m_delmo);
                double temp = delomg + delm;
                mm = xmdf + temp;
                argpm = argpdf - temp;
                double t3 = t2 * t;
                double t4 = t3 * t;
                tempa = tempa - m_d2 * t2 - m_d3 * t3 - m_d4 * t4;
                tempe = tempe + m_bstar * m_cc5 * (Math.sin(mm) - m_sinmao);
                templ = templ + m_t3cof * t3 + t4 * (m_t4cof + t * m_t5cof);
            }

            double nm = m_no;
            double em = m_ecco;
            double inclm = m_inclo;

            // Deep-space secular rates are added to the drag-adjusted elements before the
            // resonance step.
            if (m_deepSpace)
            {
                // dspace: secular lunar-solar rates and resonance integration from epoch.
                double theta = (m_gsto + t * RPTIM) % TWO_PI;
                em = em + m_dedt * t;
                inclm = inclm + m_didt * t;
                argpm = argpm + m_domdt * t;
                nodem = nodem + m_dnodt * t;
                mm = mm + m_dmdt * t;

                if (m_irez != 0)
                {
                    // The resonance integrator always starts at epoch and takes fixed 720-minute
                    // steps toward t, with step2 = 720² / 2. Example: t = 10000 takes 13 steps to
                    // atime = 9360 and then uses ft = 640 for the final Taylor step, so the cost
                    // grows with |t|.
                    final double stepp = 720.0;
                    final double step2 = 259200.0;
                    double delt = t > 0.0 ? stepp : -stepp;
                    double atime = 0.0;
                    double xni = m_no;
                    double xli = m_xlamo;
                    double xndt;
                    double xldot;
                    double xnddt;
                    double ft;

                    while (true)
                    {
                        if (m_irez != 2)
                        {
                            xndt = m_del1 * Math.sin(xli - FASX2) + m_del2 * Math.sin(2.0 * (xli - FASX4)) +
                                m_del3 * Math.sin(3.0 * (xli - FASX6));
                            xldot = xni + m_xfact;
                            xnddt = m_del1 * Math.cos(xli - FASX2) + 2.0 * m_del2 * Math.cos(2.0 * (xli - FASX4)) +
                                3.0 * m_del3 * Math.cos(3.0 * (xli - FASX6));
                            xnddt = xnddt * xldot;
                        }
                        else
                        {
                            double xomi = m_argpo + m_argpdot * atime;
                            double x2omi = xomi + xomi;
                            double x2li = xli + xli;
                            xndt = m_d2201 * Math.sin(x2omi + xli - G22) + m_d2211 * Math.sin(xli - G22) +
                                m_d3210 * Math.sin(xomi + xli - G32) + m_d3222 * Math.sin(-xomi + xli - G32) +
                                m_d4410 * Math.sin(x2omi + x2li - G44) + m_d4422 * Math.sin(x2li - G44) +
                                m_d5220 * Math.sin(xomi + xli - G52) + m_d5232 * Math.sin(-xomi + xli - G52) +
                                m_d5421 * Math.sin(xomi + x2li - G54) + m_d5433 * Math.sin(-xomi + x2li - G54);
                            xldot = xni + m_xfact;
                            xnddt = m_d2201 * Math.cos(x2omi + xli - G22) + m_d2211 * Math.cos(xli - G22) +
                                m_d3210 * Math.cos(xomi + xli - G32) + m_d3222 * Math.cos(-xomi + xli - G32) +
                                m_d5220 * Math.cos(xomi + xli - G52) + m_d5232 * Math.cos(-xomi + xli - G52) +
                                2.0 * (m_d4410 * Math.cos(x2omi + x2li - G44) + m_d4422 * Math.cos(x2li - G44) +
                                       m_d5421 * Math.cos(xomi + x2li - G54) + m_d5433 * Math.cos(-xomi + x2li - G54));
                            xnddt = xnddt * xldot;
                        }

                        // Rates are always evaluated before the decision, so the final Taylor step
                        // uses the rates at the last atime.
                        if (Math.abs(t - atime) >= stepp)
                        {
                            xli = xli + xldot * delt + xndt * step2;
                            xni = xni + xndt * delt + xnddt * step2;
                            atime = atime + delt;
                        }
                        else
                        {
                            ft = t - atime;
                            break;
                        }
                    }

                    nm = xni + xndt * ft + xnddt * ft * ft * 0.5;
                    double xl = xli + xldot * ft + xndt * ft * ft * 0.5;
                    if (m_irez != 1)
                    {
                        // Undoes the starting-angle definitions: case 2 removes 2Ω − 2θ, and case
                        // 1 removes Ω + ω − θ.
                        mm = xl - 2.0 * nodem + 2.0 * theta;
                    }
                    else
                    {
                        mm = xl - nodem - argpm + theta;
                    }
                    // As published: the rate change dndt = nm - no is added back to no.
                    nm = m_no + (nm - m_no);
                }
            }

            // A rate of zero or less cannot give a semi-major axis, so it is reported as a
            // mean-motion error.
            if (nm <= 0.0)
            {
                throwError(ERROR_MEAN_MOTION);
            }
            // The drag factor tempa squared shrinks the axis, and the rate is recomputed from it
            // through XKE / a^1.5.
            double am = Math.pow(XKE / nm, X2O3) * tempa * tempa;
            nm = XKE / Math.pow(am, 1.5);
            em = em - tempe;

            // Eccentricity of 1 or more, below −0.001, or NaN is an open-orbit error; values in
            // [−0.001, 1e-6) are raised to 1e-6 below.
            if (em >= 1.0 || em < -0.001 || Double.isNaN(em))
            {
                throwError(ERROR_ECCENTRICITY);
            }
            if (em < 1.0e-6)
            {
                em = 1.0e-6;
            }
            mm = mm + m_no * templ;
            double xlm = mm + argpm + nodem;

            // Java's % keeps the sign, so these angles lie in (−2π, 2π), not [0, 2π).
            nodem = nodem % TWO_PI;
            argpm = argpm % TWO_PI;
            xlm = xlm % TWO_PI;
            mm = (xlm - argpm - nodem) % TWO_PI;

            double sinim = Math.sin(inclm);
            double cosim = Math.cos(inclm);

            // Lunar-solar periodics.
            double ep = em;
            double xincp = inclm;
            double argpp = argpm;
            double nodep = nodem;
            double mp = mm;
            double sinip = sinim;
            double cosip = cosim;
            double aycof = m_aycof;
            double xlcof = m_xlcof;
            double con41 = m_con41;
            double x1mth2 = m_x1mth2;
            double x7thm1 = m_x7thm1;

            if (m_deepSpace)
            {
                // The five elements travel through an array because applyPeriodics changes them in
                // place.
                double[] elements = new double[] { ep, xincp, nodep, argpp, mp };
                applyPeriodics(t, elements);
                ep = elements[0];
                xincp = elements[1];
                nodep = elements[2];
                argpp = elements[3];
                mp = elements[4];

                // A negative inclination after the periodics is flipped, with the node and
                // argument of perigee shifted by π to describe the same orbit.
                if (xincp < 0.0)
                {
                    xincp = -xincp;
                    nodep = nodep + Math.PI;
                    argpp = argpp - Math.PI;
                }
                if (ep < 0.0 || ep > 1.0)
                {
                    throwError(ERROR_ECCENTRICITY);
                }

                // The J3 coefficients are recomputed from the perturbed inclination, with the same
                // guard near 180°.
                sinip = Math.sin(xincp);
                cosip = Math.cos(xincp);
                aycof = -0.5 * J3OJ2 * sinip;
                if (Math.abs(cosip + 1.0) > 1.5e-12)
                {
                    xlcof = -0.25 * J3OJ2 * sinip * (3.0 + 5.0 * cosip) / (1.0 + cosip);
                }
                else
                {
                    xlcof = -0.25 * J3OJ2 * sinip * (3.0 + 5.0 * cosip) / TEMP4;
                }
            }

            // Long period periodics.
            double axnl = ep * Math.cos(argpp);
            double temp = 1.0 / (am * (1.0 - ep * ep));
            double aynl = ep * Math.sin(argpp) + temp * aycof;
            double xl = mp + argpp + nodep + temp * xlcof * axnl;

            // Kepler's equation.
            double u = (xl - nodep) % TWO_PI;
            double eo1 = u;
            double tem5 = 9999.9;
            double sineo1 = 0.0;
            double coseo1 = 0.0;
            int ktr = 1;
            while (Math.abs(tem5) >= 1.0e-12 && ktr <= 10)
            {
                sineo1 = Math.sin(eo1);
                coseo1 = Math.cos(eo1);
                tem5 = 1.0 - coseo1 * axnl - sineo1 * aynl;
                tem5 = (u - aynl * coseo1 + axnl * sineo1 - eo1) / tem5;
                if (Math.abs(tem5) >= 0.95)
                {
                    tem5 = tem5 > 0.0 ? 0.95 : -0.95;
                }
                eo1 = eo1 + tem5;
                ktr = ktr + 1;
            }

            // Short period preliminary quantities.
            double ecose = axnl * coseo1 + aynl * sineo1;
            double esine = axnl * sineo1 - aynl * coseo1;
            double el2 = axnl * axnl + aynl * aynl;
            double pl = am * (1.0 - el2);
            // The negated form also rejects NaN.
            if (!(pl >= 0.0))
            {
                throwError(ERROR_ECCENTRICITY);
            }

            double rl = am * (1.0 - ecose);
            double rdotl = Math.sqrt(am) * esine / rl;
            double rvdotl = Math.sqrt(pl) / rl;
            double betal = Math.sqrt(1.0 - el2);
            temp = esine / (1.0 + betal);
            double sinu = am / rl * (sineo1 - aynl - axnl * temp);
            double cosu = am / rl * (coseo1 - axnl + aynl * temp);
            double su = Math.atan2(sinu, cosu);
            double sin2u = (cosu + cosu) * sinu;
            double cos2u = 1.0 - 2.0 * sinu * sinu;
            temp = 1.0 / pl;
            double temp1 = 0.5 * J2 * temp;
            double temp2 = temp1 * temp;

            // Short period periodics.
            if (m_deepSpace)
            {
                double cosisq = cosip * cosip;
                con41 = 3.0 * cosisq - 1.0;
                x1mth2 = 1.0 - cosisq;
                x7thm1 = 7.0 * cosisq - 1.0;
            }
            // The radius is in Earth radii after the short-period corrections; 1.0 is the surface.
            double mrt = rl * (1.0 - 1.5 * temp2 * betal * con41) + 0.5 * temp1 * x1mth2 * cos2u;
            su = su - 0.25 * temp2 * x7thm1 * sin2u;
            double xnode = nodep + 1.5 * temp2 * cosip * sin2u;
            double xinc = xincp + 1.5 * temp2 * cosip * sinip * cos2u;
            double mvt = rdotl - nm * temp1 * x1mth2 * sin2u / XKE;
            double rvdot = rvdotl + nm * temp1 * (x1mth2 * cos2u + 1.5 * con41) / XKE;

            // Orientation vectors.
            double sinsu = Math.sin(su);
            double cossu = Math.cos(su);
            double snod = Math.sin(xnode);
            double cnod = Math.cos(xnode);
            double sini = Math.sin(xinc);
            double cosi = Math.cos(xinc);
            // u is the unit vector toward the satellite and v the unit vector along the track,
            // both from the corrected node, inclination and argument of latitude.
            double xmx = -snod * cosi;
            double xmy = cnod * cosi;
            double ux = xmx * sinsu + cnod * cossu;
            double uy = xmy * sinsu + snod * cossu;
            double uz = sini * sinsu;
            double vx = xmx * cossu - cnod * sinsu;
            double vy = xmy * cossu - snod * sinsu;
            double vz = sini * cossu;

            // A radius under one Earth radius means the satellite is below the surface, so the
            // orbit is reported as decayed.
            if (mrt < 1.0)
            {
                throwError(ERROR_DECAYED);
            }

            // Positions scale by the Earth radius in km and velocities by VKMPERSEC into km/s.
            double[] result = new double[] {
                mrt * ux * RADIUS_EARTH_KM,
                mrt * uy * RADIUS_EARTH_KM,
                mrt * uz * RADIUS_EARTH_KM,
                (mvt * ux + rvdot * vx) * VKMPERSEC,
                (mvt * uy + rvdot * vy) * VKMPERSEC,
                (mvt * uz + rvdot * vz) * VKMPERSEC };

            // Any value that is still non-finite becomes the unknown-error exception.
            for (double value : result)
            {
                if (Double.isNaN(value) || Double.isInfinite(value))
                {
                    throw new IllegalStateException(ModelsLocalization.getSgp4UnknownError());
                }
            }
            return result;
        }

        /**
         * dpper: adds the lunar-solar periodics to { e, i, node, argp, M } at t minutes.
         */
        private void applyPeriodics(double t, @Nonnull double[] elements)
        {
            // Solar terms come first: the phase advances by ZNS·t from m_zmos, and zf adds the
            // 2·ZES·sin term before f2 and f3 are formed. The lunar terms repeat this with ZNL,
            // ZEL and m_zmol.
            double zm = m_zmos + ZNS * t;
            double zf = zm + 2.0 * ZES * Math.sin(zm);
            double sinzf = Math.sin(zf);
            double f2 = 0.5 * sinzf * sinzf - 0.25;
            double f3 = -0.5 * sinzf * Math.cos(zf);
            double ses = m_se2 * f2 + m_se3 * f3;
            double sis = m_si2 * f2 + m_si3 * f3;
            double sls = m_sl2 * f2 + m_sl3 * f3 + m_sl4 * sinzf;
            double sghs = m_sgh2 * f2 + m_sgh3 * f3 + m_sgh4 * sinzf;
            double shs = m_sh2 * f2 + m_sh3 * f3;

            zm = m_zmol + ZNL * t;
            zf = zm + 2.0 * ZEL * Math.sin(zm);
            sinzf = Math.sin(zf);
            f2 = 0.5 * sinzf * sinzf - 0.25;
            f3 = -0.5 * sinzf * Math.cos(zf);
            double sel = m_ee2 * f2 + m_e3 * f3;
            double sil = m_xi2 * f2 + m_xi3 * f3;
            double sll = m_xl2 * f2 + m_xl3 * f3 + m_xl4 * sinzf;
            double sghl = m_xgh2 * f2 + m_xgh3 * f3 + m_xgh4 * sinzf;
            double shll = m_xh2 * f2 + m_xh3 * f3;

            // The values at epoch (peo, pinco, ...) are zero in this formulation.
            double pe = ses + sel;
            double pinc = sis + sil;
            double pl = sls + sll;
            double pgh = sghs + sghl;
            double ph = shs + shll;

            double ep = elements[0] + pe;
            double inclp = elements[1] + pinc;
            double nodep = elements[2];
            double argpp = elements[3];
            double mp = elements[4];
            double sinip = Math.sin(inclp);
            double cosip = Math.cos(inclp);

            // From 0.2 rad (about 11.5°) upward the node and perigee corrections divide by sin i;
            // below that the Lyddane form is used to avoid the small divisor.
            if (inclp >= 0.2)
            {
                ph = ph / sinip;
                pgh = pgh - cosip * ph;
                argpp = argpp + pgh;
                nodep = nodep + ph;
                mp = mp + pl;
            }
            else
            {
                // Lyddane modification for low inclinations.
                double sinop = Math.sin(nodep);
                double cosop = Math.cos(nodep);
                double alfdp = sinip * sinop;
                double betdp = sinip * cosop;
                double dalf = ph * cosop + pinc * cosip * sinop;
                double dbet = -ph * sinop + pinc * cosip * cosop;
                alfdp = alfdp + dalf;
                betdp = betdp + dbet;
                nodep = nodep % TWO_PI;
                double xls = mp + argpp + cosip * nodep;
                double dls = pl + pgh - pinc * nodep * sinip;
                xls = xls + dls;
                double xnoh = nodep;
                nodep = Math.atan2(alfdp, betdp);
                // Keeps the new node within π of the old one by adding or subtracting 2π, so
                // atan2's wrap does not jump the angle.
                if (Math.abs(xnoh - nodep) > Math.PI)
                {
                    if (nodep < xnoh)
                    {
                        nodep = nodep + TWO_PI;
                    }
                    else
                    {
                        nodep = nodep - TWO_PI;
                    }
                }
                mp = mp + pl;
                argpp = xls - mp - cosip * nodep;
            }

            // The corrected values are written back into the caller's array in the same order.
            elements[0] = ep;
            elements[1] = inclp;
            elements[2] = nodep;
            elements[3] = argpp;
            elements[4] = mp;
        }

        /**
         * Every branch throws, so the method never returns normally; the default covers any
         * unlisted code.
         */
        private static void throwError(int error)
        {
            switch (error)
            {
                case ERROR_ECCENTRICITY:
                    throw new IllegalStateException(ModelsLocalization.getSgp4OpenOrbit());
                case ERROR_MEAN_MOTION:
                    throw new IllegalStateException(ModelsLocalization.getSgp4NonPositiveMeanMotion());
                case ERROR_DECAYED:
                    throw new IllegalStateException(ModelsLocalization.getSgp4OrbitDecayed());
                default:
                    throw new IllegalStateException(ModelsLocalization.getSgp4UnknownError());
            }
        }

        // Resonance phase constants.
        private static final double FASX2 = 0.13130908;
        private static final double FASX4 = 2.8843198;
        private static final double FASX6 = 0.37448087;
        private static final double G22 = 5.7686396;
        private static final double G32 = 0.95240898;
        private static final double G44 = 1.8014998;
        private static final double G52 = 1.0508330;
        private static final double G54 = 4.4108898;

        /**
         * Set only in the constructor and checked at the start of each propagate.
         */
        private int m_initError = ERROR_NONE;

        // Elements (radians, radians per minute).
        private final double m_bstar;
        private final double m_ecco;
        private final double m_argpo;
        private final double m_inclo;
        private final double m_mo;
        private final double m_nodeo;
        /**
         * Not final because it is assigned only after the input checks; on an error it stays 0 and
         * propagate throws before reading it.
         */
        private double m_no;

        // Near-Earth terms.
        private boolean m_isimp;
        private boolean m_deepSpace;
        private double m_aycof;
        private double m_con41;
        private double m_cc1;
        private double m_cc4;
        private double m_cc5;
        private double m_d2;
        private double m_d3;
        private double m_d4;
        private double m_delmo;
        private double m_eta;
        private double m_argpdot;
        private double m_omgcof;
        private double m_sinmao;
        private double m_t2cof;
        private double m_t3cof;
        private double m_t4cof;
        private double m_t5cof;
        private double m_x1mth2;
        private double m_x7thm1;
        private double m_mdot;
        private double m_nodedot;
        private double m_xlcof;
        private double m_xmcof;
        private double m_nodecf;
        private double m_gsto;

        // Deep-space terms.
        private int m_irez;
        private double m_d2201;
        private double m_d2211;
        private double m_d3210;
        private double m_d3222;
        private double m_d4410;
        private double m_d4422;
        private double m_d5220;
        private double m_d5232;
        private double m_d5421;
        private double m_d5433;
        private double m_dedt;
        private double m_del1;
        private double m_del2;
        private double m_del3;
        private double m_didt;
        private double m_dmdt;
        private double m_dnodt;
        private double m_domdt;
        private double m_e3;
        private double m_ee2;
        private double m_se2;
        private double m_se3;
        private double m_sgh2;
        private double m_sgh3;
        private double m_sgh4;
        private double m_sh2;
        private double m_sh3;
        private double m_si2;
        private double m_si3;
        private double m_sl2;
        private double m_sl3;
        private double m_sl4;
        private double m_xfact;
        private double m_xgh2;
        private double m_xgh3;
        private double m_xgh4;
        private double m_xh2;
        private double m_xh3;
        private double m_xi2;
        private double m_xi3;
        private double m_xl2;
        private double m_xl3;
        private double m_xl4;
        private double m_xlamo;
        private double m_zmol;
        private double m_zmos;
    }
}
