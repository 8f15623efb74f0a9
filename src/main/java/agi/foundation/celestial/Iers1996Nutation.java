package agi.foundation.celestial;

import agi.foundation.EvaluatorGroup;
import agi.foundation.IEvaluator;
import agi.foundation.Motion1;
import agi.foundation.MotionEvaluator1;
import agi.foundation.compatibility.ArgumentNullException;
import agi.foundation.compatibility.annotations.Internal;
import agi.foundation.infrastructure.CopyContext;
import agi.foundation.infrastructure.HashCode;
import agi.foundation.time.Duration;
import agi.foundation.time.JulianDate;
import agi.foundation.time.TimeIntervalCollection;
import agi.foundation.time.TimeStandard;

import javax.annotation.Nonnull;

/** Nutation model based on the IERS Conventions (1996). 
 * <p>
 * The nutation values are computed from the Delaunay arguments and cached over a window of time.
 */
@Deprecated
@Internal
public class Iers1996Nutation extends NutationModel
{
	/** The normal constructor */
	public Iers1996Nutation(double cacheSeconds)
	{
		// A negative value means "use Earth's update interval"; the field default of -1 selects
		// that.
		m_cacheSeconds = cacheSeconds;
	}

	/** The empty constructor */
	public Iers1996Nutation()
	{
	}
	
	protected Iers1996Nutation(
        @Nonnull Iers1996Nutation existingInstance,
        @Nonnull CopyContext context
		)
	{
		super(existingInstance, context);
		m_cacheSeconds = existingInstance.m_cacheSeconds;
	}

	public Object clone(CopyContext context)
	{
        return new Iers1996Nutation(this, context);
	}
	
	@Override
	protected final boolean checkForSameDefinition(NutationModel other)
	{
		Iers1996Nutation otherIers1996Nutation = (other instanceof Iers1996Nutation) ? (Iers1996Nutation)other : null;

		return ((otherIers1996Nutation != null) &&
                          areSameDefinition(m_cacheSeconds, otherIers1996Nutation.m_cacheSeconds) &&
                          checkForSameDefinition(otherIers1996Nutation));
	}

	protected boolean checkForSameDefinition(Iers1996Nutation other)
	{
		// Requires the exact class, so a subclass compares equal only if it overrides this method.
		return (other != null) && other.getClass() == Iers1996Nutation.class;
	}

	@Override
	protected int computeCurrentDefinitionHashCode()
	{
		return HashCode.combine(2033070505,
                                        super.computeCurrentDefinitionHashCode(),
                                        getDefinitionHashCode(m_cacheSeconds));
	}

	/** 
	 * Gets or sets the number of seconds of nutation data to cache when evaluating the  
	 * {@link #getEvaluator(EvaluatorGroup) Evaluator}.  The default is the update interval 
	 * of {@link CentralBodiesFacet#getFromContext() Earth}.
	*/
	public final double getCacheSeconds()
	{
		// The fallback is resolved on every read, so it follows the current context rather than a
		// value fixed when the model was created.
		if (m_cacheSeconds < 0)
			return CentralBodiesFacet.getFromContext().getEarth().getSlowChangingAxesUpdateInterval();
		return m_cacheSeconds;
	}

	public final void setCacheSeconds(double value)
	{
		throwIfFrozen();

		m_cacheSeconds = value;
	}
	private double m_cacheSeconds = -1;

	/** 
	* Gets the evaluator that creates a {@link MotionEvaluator1} object that contains the time-varying nutation
	* parameters.
	* <p>The evaluator will not always evaluate to the same result because the nutation values vary 
	* with respect to time.</p>
	* <p>The results are held for the cache interval so that the nutation series is not 
	* recalculated for every evaluation.</p>
	*/
	@Override
	public MotionEvaluator1<Nutation> getEvaluator(EvaluatorGroup evaluatorGroup)
	{
		if (evaluatorGroup == null)
			throw new ArgumentNullException("group");

		// The group creates the evaluator through this callback; getCacheSeconds is read then and
		// stays fixed for that evaluator.
		return evaluatorGroup.<MotionEvaluator1<Nutation>>createEvaluator(new EvaluatorGroup.Callback0<MotionEvaluator1<Nutation>>(this, "createEvaluator", new Class[] { EvaluatorGroup.class })
            {
                @Override
                public MotionEvaluator1<Nutation> invoke(EvaluatorGroup g)
                {
                    return Iers1996Nutation.this.createEvaluator(g);
                }
            });
	}
	
	@Nonnull
    private final MotionEvaluator1<Nutation> createEvaluator(@Nonnull EvaluatorGroup evaluatorGroup)
	{
		return new Iers1996NutationEvaluator(evaluatorGroup, getCacheSeconds());
	}

	@Nonnull
	private static JulianDate s_fundamentalEpoch = new JulianDate(2451545, 0.0, TimeStandard.getTerrestrialTime());
	/**
	 * Polynomial coefficients in arcseconds for powers 0 to 4 of t, in Julian centuries; they are
	 * evaluated in nested (Horner) form below.
	 */
	private static double[] s_l = new double[] { 485868.249036, 1717915923.2178, 31.8792, 0.051635, -0.00024470 };
	private static double[] s_l_prime = new double[] { 1287104.793048, 129596581.0481, -0.5532, 0.000136, -0.00001149 };
	private static double[] s_F = new double[] { 335779.526232, 1739527262.8478, -12.7512, -0.001037, 0.00000417 };
	private static double[] s_D = new double[] { 1072260.703692, 1602961601.2090, -6.3706, 0.006593, -0.00003169 };
	private static double[] s_omega = new double[] { 450160.398036, -6962890.2665, 7.4722, 0.007702, -0.00005939 };

	
	private static double computeT(@Nonnull JulianDate date)
	{
		Duration elapsed = JulianDate.subtract(date, s_fundamentalEpoch);
		// Julian centuries of 36525 days from J2000.0 TT. For example, 36525 days after the epoch
		// gives t = 1.
		double val = elapsed.getTotalDays() / 36525.0;
		return val;
	}

	private static final class Iers1996NutationEvaluator extends MotionEvaluator1<Nutation>
	{

		public Iers1996NutationEvaluator(
            @Nonnull EvaluatorGroup evaluatorGroup,
            double cacheSeconds)
		{
			super(evaluatorGroup);
			m_cacheSeconds = cacheSeconds;
		}

        private Iers1996NutationEvaluator(
            @Nonnull Iers1996NutationEvaluator existingInstance,
            @Nonnull CopyContext context)
        {
            super(existingInstance, context);
            m_cacheSeconds = existingInstance.m_cacheSeconds;
        }

		public void updateEvaluatorReferences(CopyContext context)
		{

		}
        
        public Object clone(CopyContext context)
        {
            return new Iers1996NutationEvaluator(this, context);
        }

		protected void dispose(boolean disposing)
		{

		}

		@Override
		public TimeIntervalCollection getAvailabilityIntervals(TimeIntervalCollection searchWindow)
		{
			return searchWindow;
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
			// Not thread-safe because evaluate rewrites m_lastDate and m_lastNutation.
			return false;
		}

		public IEvaluator getCachingWrapper()
		{
			// This evaluator already caches internally, so it is returned unwrapped.
			return this; // NO caching wrapper
		}

		@Override
		public Nutation evaluate(@Nonnull JulianDate date)
		{
	        // Converting to TT first keeps the cache test and t on the same time scale as
	        // s_fundamentalEpoch.
	        date = date.toTimeStandard(TimeStandard.getTerrestrialTime());
			// Results are reused while the date stays within half the cache interval of the last
			// window centre. For example, with 3600 s, recomputation happens only beyond 1800 s
			// from that centre.
			if (Math.abs(date.secondsDifference(m_lastDate)) > m_cacheSeconds / 2.0)
			{

				// Calculate the date at the center of the window that the normal date resides in.  
				JulianDate centeredDate = JulianDate.getCenterOfWindow(s_fundamentalEpoch, m_cacheSeconds, date);

				// Compute time in Julian centuries from epoch J2000.0
				double t = computeT(centeredDate);

				// Compute Delaunay's arguments
				//============================
				// Mean anomaly of the moon.
				double l = s_l[0] + t * (s_l[1] + t * (s_l[2] + t * (s_l[3] + t * s_l[4])));

				// Mean anomaly of the sun.
				double l_prime = s_l_prime[0] + t * (s_l_prime[1] + t * (s_l_prime[2] + t * (s_l_prime[3] + t * s_l_prime[4])));

				// Mean longitude of the moon minus mean longitude of the ascending node.
				double F = s_F[0] + t * (s_F[1] + t * (s_F[2] + t * (s_F[3] + t * s_F[4])));

				// Mean elongation of the moon from the sun.
				double D = s_D[0] + t * (s_D[1] + t * (s_D[2] + t * (s_D[3] + t * s_D[4])));

				// Longitude of the mean ascending node of the moon's orbit on the ecliptic – measured from the mean equinox of date.
				double omega = s_omega[0] + t * (s_omega[1] + t * (s_omega[2] + t * (s_omega[3] + t * s_omega[4])));

				// To use these equations, the arguments must be converted into consistent units – arcsecs, radians, or degrees

				double arcSecToRad = Math.PI / (3600.0 * 180.0);
				l *= arcSecToRad;
				l_prime *= arcSecToRad;
				F *= arcSecToRad;
				D *= arcSecToRad;
				omega *= arcSecToRad;

				// Java's % keeps the dividend's sign, so negative angles land in (-2pi, 0]; sin
				// and cos are unaffected.
				l %= (Math.PI * 2);
				l_prime %= (Math.PI * 2);
				F %= (Math.PI * 2);
				D %= (Math.PI * 2);
				omega %= (Math.PI * 2);

				// Compute the sums
				double lambda = 0.0;
				for (int i = 0; i < 14; ++i)
				{
					// Multiplier indices are 1-based, hence the - 1.
					int index = IauNutationData.SMultiplierIndex[i] - 1;
					double argument = 
	                            IauNutationData.ArgumentMultipliers[index][0] * l
	                            + IauNutationData.ArgumentMultipliers[index][1] * l_prime
	                            + IauNutationData.ArgumentMultipliers[index][2] * F
	                            + IauNutationData.ArgumentMultipliers[index][3] * D
	                            + IauNutationData.ArgumentMultipliers[index][4] * omega;
					// Only the first 14 longitude terms carry a rate in t; terms 14 to 105 use a
					// constant amplitude.
					lambda += (IauNutationData.S[i][0] + IauNutationData.S[i][1] * t) * Math.sin(argument);
				}
				for (int i = 14; i < 106; ++i)
				{
					int index = IauNutationData.SMultiplierIndex[i] - 1;
					double argument =
                            IauNutationData.ArgumentMultipliers[index][0] * l
	                            + IauNutationData.ArgumentMultipliers[index][1] * l_prime
	                            + IauNutationData.ArgumentMultipliers[index][2] * F
	                            + IauNutationData.ArgumentMultipliers[index][3] * D
	                            + IauNutationData.ArgumentMultipliers[index][4] * omega;
					lambda += IauNutationData.S[i][0] * Math.sin(argument);
				}
				// The constant is pi / (180 * 3600 * 10000), about 4.848e-10.
				lambda *= 4.84813681109536e-10; // Convert from units of 0.0001 arcsec to radians
				
				double epsilon = 0.0;
				for (int i = 0; i < 8; ++i)
				{
					int index = IauNutationData.CMultiplierIndex[i] - 1;
					double argument =
                            IauNutationData.ArgumentMultipliers[index][0] * l
	                            + IauNutationData.ArgumentMultipliers[index][1] * l_prime
	                            + IauNutationData.ArgumentMultipliers[index][2] * F
	                            + IauNutationData.ArgumentMultipliers[index][3] * D
	                            + IauNutationData.ArgumentMultipliers[index][4] * omega;
					// Likewise, only the first 8 of the 64 obliquity terms carry a rate in t.
					epsilon += (IauNutationData.C[i][0] + IauNutationData.C[i][1] * t) * Math.cos(argument);
				}
				for (int i = 8; i < 64; ++i)
				{
					int index = IauNutationData.CMultiplierIndex[i] - 1;
					double argument =
                            IauNutationData.ArgumentMultipliers[index][0] * l
	                            + IauNutationData.ArgumentMultipliers[index][1] * l_prime
	                            + IauNutationData.ArgumentMultipliers[index][2] * F
	                            + IauNutationData.ArgumentMultipliers[index][3] * D
	                            + IauNutationData.ArgumentMultipliers[index][4] * omega;
					epsilon += IauNutationData.C[i][0] * Math.cos(argument);
				}
				epsilon *= 4.84813681109536e-10; // Convert from units of 0.0001 arcsec to radians

				// omega is passed in radians, after reduction modulo 2pi.
				m_lastNutation = new Nutation(lambda, epsilon, omega);
				// The window centre, not the requested date, is stored, so every date in one
				// window reuses the same result.
				m_lastDate = centeredDate;
			}

			return m_lastNutation;
		}

		@Override
		@Nonnull
		public Motion1<Nutation> evaluate(@Nonnull JulianDate date, int derivativeOrder)
		{
			// derivativeOrder is not used; only the value, with no derivatives, is returned.
			return new Motion1<Nutation>(new Nutation[] { evaluate(date) });
		}

		// Private Members
		private double m_cacheSeconds;
		@Nonnull
		private JulianDate m_lastDate = new JulianDate();
		private Nutation m_lastNutation;

	}

}
