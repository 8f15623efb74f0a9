package agi.foundation.celestial;

import agi.foundation.EvaluatorGroup;
import agi.foundation.IEvaluator;
import agi.foundation.Motion1;
import agi.foundation.MotionEvaluator1;
import agi.foundation.Trig;
import agi.foundation.compatibility.ArgumentNullException;
import agi.foundation.infrastructure.CopyContext;
import agi.foundation.infrastructure.HashCode;
import agi.foundation.time.JulianDate;
import agi.foundation.time.TimeIntervalCollection;
import agi.foundation.time.TimeStandard;

import javax.annotation.Nonnull;

/**
 * Computes the precession matrix which transforms coordinates in the 
 * mean of date reference frame to coordinates in the mean of J2000.0 
 * reference frame (also called FK5). 
 * The terms are based on the IAU 1976 theory of precession.
 * This precession model does not include proper motion or nutation corrections.
 */
public class Iau1976Precession extends PrecessionModel {

    /**
     * Initializes a new instance of the {@link Iau1976Precession} class.
     */
    public Iau1976Precession() { 
    }

    /**
     * Initializes a new instance of the {@link Iau1976Precession} class.
     * @param cacheSeconds The seconds between updates of the precession.
     */
    public Iau1976Precession(double cacheSeconds) { 
        // A negative value here also means the interval comes from the context's Earth.
        m_cacheSeconds = cacheSeconds;
    }

    /**
     * Initializes a new copy of a {@link Iau1976Precession} instance.
     * @param source               The existing instance to copy.
     * @param context An optional collection of key value pairs that can be used to supply additional 
     *                context during the copy operation.
     */
    protected Iau1976Precession(@Nonnull Iau1976Precession source, @Nonnull CopyContext context) {
        super(source, context);
        m_cacheSeconds = source.m_cacheSeconds;
    }   

    /**
     * Creates a new instance of the {@link Iau1976Precession} class as a copy of an existing instance.
     * @param context An optional collection of key value pairs that can be used to supply additional 
     *                context during the clone operation.
     */
    @Override
    public Object clone(CopyContext context)
    {
        return new Iau1976Precession(this, context);
    }

    @Override
    protected final boolean checkForSameDefinition(PrecessionModel otherPrecessionModel)
    {
        Iau1976Precession precessionModel = otherPrecessionModel instanceof Iau1976Precession ? (Iau1976Precession)otherPrecessionModel : null;
        // The raw stored value is compared. So −1 and an explicit value equal to Earth's update
        // interval are different definitions.
        return precessionModel != null && areSameDefinition(m_cacheSeconds, precessionModel.m_cacheSeconds) &&
            checkForSameDefinition(precessionModel);
    }

    /**
     * Checks if this IAU76Precession is the same as another IAU76Precession.
     * @param IauPrecessionModel The other IAU76Precession.
     * @return A value indicating if the two IAU76Precessions are the same.
     */
    protected boolean checkForSameDefinition(Iau1976Precession IauPrecessionModel)
    {
        // Only an instance of exactly this class matches, so subclasses must override to compare
        // their own state.
        return IauPrecessionModel != null && IauPrecessionModel.getClass() == Iau1976Precession.class;
    }

    @Override
    protected int computeCurrentDefinitionHashCode()
    {
        return HashCode.combine(-1288316502, super.computeCurrentDefinitionHashCode(), getDefinitionHashCode(m_cacheSeconds));
    }

    /**
     * Gets the seconds between updates of the precession. 
     */
    public final double getCacheSeconds()
    {
        // Any negative value defers to the Earth of the current CentralBodiesFacet context, looked
        // up on each call.
        if (m_cacheSeconds < 0)
        {
            return CentralBodiesFacet.getFromContext().getEarth().getSlowChangingAxesUpdateInterval();
        }
        return m_cacheSeconds;
    }

    /**
     * Sets the seconds between updates of the precession. 
     */
    public final void setCacheSeconds(double value)
    {
        throwIfFrozen();

        m_cacheSeconds = value;
    }

    /**
     * Gets an evaluator for the precession.
     * @param group The evaluator group in which this model will be used.
     * @return An evaluator that computes the precession at the specified time.
     */
    @Override
    public MotionEvaluator1<Precession> getEvaluator(EvaluatorGroup group)
    {
        // A null group is rejected before any evaluator is created.
        if (group == null) 
        {
            throw new ArgumentNullException("group");
        }
        return (MotionEvaluator1<Precession>)group.createEvaluator(new EvaluatorGroup.Callback0<MotionEvaluator1<Precession> >(this,"createEvaluator", new Class[] {EvaluatorGroup.class}) { 
            @Override public MotionEvaluator1<Precession> invoke(EvaluatorGroup group) { return createEvaluator(group);}
        });        
    }

    /** 
     * @see #getEvaluator
     */
    @Nonnull
    private MotionEvaluator1<Precession> createEvaluator(@Nonnull EvaluatorGroup group)
    {
        // The cache interval is resolved once here, so the evaluator keeps that number even if the
        // context changes later.
        return new Evaluator(group, getCacheSeconds());
    }

    /** 
     * Computes the number of Julian centuries from the J2000.0 epoch to the given date.
     * @param date of interest
     * @return number of centuries from the epoch to the date
     */
    private static double computeT(@Nonnull JulianDate date)
    {
        // T is in Julian centuries of 36525 days from J2000.0. For example, one day after the
        // epoch gives T ≈ 2.738e-5.
        return JulianDate.subtract(date, s_fundamentalEpoch).getTotalDays() / 36525.0;
    }

    /** Describes the evaluator object for an instance of this model.
     */
    private static final class Evaluator extends MotionEvaluator1<Precession> {

        /**
         * The cache window width is fixed when the evaluator is created.
         */
        private double m_cacheSeconds;

        /** Explicit value constructor that initializes a new instance of the Evaluator class.
         */
        public Evaluator(@Nonnull EvaluatorGroup evaluatorGroup, double cacheSeconds) {
            super(evaluatorGroup);
            m_cacheSeconds = cacheSeconds;
        }

        /** Initializes a new instance of the Evaluator class with 
         * other {@link Iau1976Precession.Evaluator}.
         * @param source The instance of the type  to copy when initializing 
         * the new instance.
         * @param context An optional collection of key value pairs that can be used to supply additional 
         *                context during the copy operation.
         */
        private Evaluator(@Nonnull Evaluator source, @Nonnull CopyContext context) {
            super(source, context);

            m_cacheSeconds = source.m_cacheSeconds;
        }

        /**
         * Holds no other evaluators, so there are no references to update.
         */
        @Override
        public void updateEvaluatorReferences(CopyContext context) {
        }

        /**
         * Creates a duplicate of this {@code Iau1976Precession.Evaluator} instance.
         * This is a deep copy.
         * @param context An optional collection of key value pairs that can be used to supply additional 
         *                context during the clone operation.
         * @return A duplicate of this {@link Iau1976Precession.Evaluator} instance.
         */
        @Override
        public Object clone(CopyContext context)
        {
            return new Evaluator(this, context);
        }

        @Override
        protected void dispose(boolean disposing)
        {
        }

        /**
         * The fill-in collection is returned unchanged. Every time is treated as available.
         */
        @Override
        public TimeIntervalCollection getAvailabilityIntervals(TimeIntervalCollection fillIn)
        {
            return fillIn;
        }

        @Override
        public boolean isAvailable(@Nonnull JulianDate atTime)
        {
            return true;
        }

        @Override
        public boolean getIsTimeVarying()
        {
            return true;
        }

        /**
         * Evaluation rewrites the stored date and precession, so concurrent calls on one instance
         * are not supported.
         */
        @Override
        public boolean getIsThreadSafe()
        {
            return false;
        }

        /**
         * The evaluator already caches internally, so it serves as its own caching wrapper.
         */
        @Override
        public IEvaluator getCachingWrapper()
        {
            return this;
        }

        /** Evaluates the precession at the given JulianDate.
         * The result is cached and only recomputed when the date leaves the current cache window.
         * @param date date of interest
         * @return precession at the input date
         */
        @Override
        public Precession evaluate(@Nonnull JulianDate date)
        {
            // convert input date into terrestrial JD
            JulianDate jd = date.toTimeStandard(TimeStandard.getTerrestrialTime());

            // Recompute only when the date has drifted more than half the cache window from the
            // stored window centre.
            if (Math.abs(jd.secondsDifference(m_lastDate)) > m_cacheSeconds / 2.0)
            {
                // The precession is computed at the centre of an epoch-aligned window of
                // CacheSeconds, not at the requested date. That centre is stored, so later dates
                // within half a window of it reuse the result. For example, with 60 s, dates
                // within ±30 s of the stored centre are served from the cache.
                jd = JulianDate.getCenterOfWindow(s_fundamentalEpoch, m_cacheSeconds, jd);
                double T = computeT(jd);

                // Each angle is a cubic in T evaluated in Horner form. The zero-order terms of
                // zeta, z and theta are zero, so index 0 is skipped. The obliquity keeps its
                // constant term. The coefficients are arcseconds converted to radians.
                double zeta = T * (s_c_zeta[1] + (T * (s_c_zeta[2] + (T * s_c_zeta[3]))));
                double z = T * (s_c_z[1] + (T * (s_c_z[2] + (T * s_c_z[3]))));
                double theta = T * (s_c_theta[1] + (T * (s_c_theta[2] + (T * s_c_theta[3]))));
                double meanObl = s_c_meanObliquity[0] + T * (s_c_meanObliquity[1] + (T * (s_c_meanObliquity[2] + (T * s_c_meanObliquity[3]))));

                m_lastDate = jd;
                m_lastPrecession = new Precession(zeta, z, theta, meanObl);
            }
            return m_lastPrecession;
        }

        /** Evaluate the value at a given time. 
         * Derivatives are not relevant to this model, so only the value is returned.
         * @param time time at which to evaluate the model
         * @param derivativeOrder order of the derivative desired.  
         * @return the precession at the given time.
         */
        @Nonnull
        @Override
        public Motion1<Precession> evaluate(@Nonnull JulianDate time, int derivativeOrder)
        {
            // The derivative order is ignored, and only the value is ever returned.
            return new Motion1<Precession>(evaluate(time));            
        }

        @Nonnull
        private JulianDate m_lastDate = new JulianDate();
        private Precession m_lastPrecession;
    }

    /** Precession model coefficients **/
    /**
     * The array of four coefficients of the zeta angle needed to compute precession matrix 
     * in the order of zero, first, second, and third orders.
     */
    private static double s_c_zeta[] = 
        new double[] {Trig.degreesMinutesSecondsToRadians(0, 0, 0, 0.0),
                      Trig.degreesMinutesSecondsToRadians(0, 0, 0, 2306.2181),
                      Trig.degreesMinutesSecondsToRadians(0, 0, 0, 0.30188),
                      Trig.degreesMinutesSecondsToRadians(0, 0, 0, .017998)};
    /**
     * The array of four coefficients of the z angle needed to compute precession matrix 
     * in the order of zero, first, second, and third orders.
     */
    private static double s_c_z[] = 
        new double[] {Trig.degreesMinutesSecondsToRadians(0, 0, 0, 0.0),
                      Trig.degreesMinutesSecondsToRadians(0, 0, 0, 2306.2181),
                      Trig.degreesMinutesSecondsToRadians(0, 0, 0, 1.09468),
                      Trig.degreesMinutesSecondsToRadians(0, 0, 0, 0.018203)};
    /**
     * The array of four coefficients of the theta angle needed to compute precession matrix 
     * in the order of zero, first, second, and third orders.
     */
    private static double s_c_theta[] = 
        new double[] {Trig.degreesMinutesSecondsToRadians(0, 0, 0, 0.0),
                      Trig.degreesMinutesSecondsToRadians(0, 0, 0, 2004.3109),
                      Trig.degreesMinutesSecondsToRadians(0, 0, 0, -0.42665),
                      Trig.degreesMinutesSecondsToRadians(0, 0, 0, -0.041833)};
    /**
     * The array of four coefficients of the mean obliquity of the ecliptic angle needed to compute precession matrix 
     * in the order of zero, first, second, and third orders. 
     */
    private static double s_c_meanObliquity[] = 
        new double[] {Trig.degreesMinutesSecondsToRadians(0, 23, 26, 21.448),
                      Trig.degreesMinutesSecondsToRadians(0, 0, 0, -46.815),
                      Trig.degreesMinutesSecondsToRadians(0, 0, 0, -0.00059),
                      Trig.degreesMinutesSecondsToRadians(0, 0, 0, 0.001813)};

    /**
     * The epoch is J2000.0 in Terrestrial Time. It is shared by the century count and the cache
     * window alignment.
     */
    @Nonnull
    private static JulianDate s_fundamentalEpoch = 
        new JulianDate(2451545, 0.0, TimeStandard.getTerrestrialTime());

    /**
     * −1 means the interval is taken from the context's Earth when it is read.
     */
    private double m_cacheSeconds = -1;
}
