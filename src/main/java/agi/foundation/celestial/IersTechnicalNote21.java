package agi.foundation.celestial;

import agi.foundation.EvaluatorGroup;
import agi.foundation.Motion1;
import agi.foundation.MotionEvaluator1;
import agi.foundation.Trig;
import agi.foundation.compatibility.ArgumentNullException;
import agi.foundation.infrastructure.CopyContext;
import agi.foundation.infrastructure.EvaluatorHelper;
import agi.foundation.infrastructure.HashCode;
import agi.foundation.time.Duration;
import agi.foundation.time.JulianDate;
import agi.foundation.time.TimeIntervalCollection;
import agi.foundation.time.TimeStandard;

import javax.annotation.Nonnull;

/**
 * Updated Nutation and Equation of the Equinoxes as defined in Chapters 5 and 8 of
 * IERS Technical Note 21.
 */
public final class IersTechnicalNote21
{
  //Prevent instantiation
  private IersTechnicalNote21() { }

  /**
   * Gets the updated NutationModel based on the IAU 1996 Nutation series, as defined in Section 5.5 of
   * {@link IersTechnicalNote21}.
   *
   * @return The nutation model.
   */
  @Nonnull
  public static NutationModel getUpdated1980NutationModel()
  {
    // The same shared instance is returned on every call.
    return s_iers1996Nutation;
  }

  /**
   * Gets the updated Equation of the Equinoxes, as defined in Section 8.1.1 of {@link IersTechnicalNote21}
   * (equations 8.10, 8.11, and 8.12).
   *
   * @return The equation of equinoxes.
   */
  @Nonnull
  public static EquationOfEquinoxes getUpdatedEquationOfEquinoxes()
  {
    return s_equationOfEquinoxes;
  }

  /**
   * Gets the Greenwich Mean Sidereal Time (GMST) at 0h UT1, as defined in Section 5.4.5 of
   * {@link IersTechnicalNote21} (equation 5.31).
   *
   * @param ut1 The UT1 Julian Date for which to obtain the GMST.
   * @return The GMST, in seconds.
   */
  public static double getGreenwichMeanSiderealTimeOfMidnight(@Nonnull JulianDate ut1)
  {
    double t = computeT(ut1.toTimeStandard(TimeStandard.getUniversalTime1()));
    double gmst = computeGmstOfMidnight(t);

    // Reduces the value to within one day of 86400 sidereal seconds. Java's % keeps the sign of
    // the dividend, so a negative polynomial value stays negative.
    return gmst % 86400.0;
  }

  /**
   * Gets the Greenwich Mean Sidereal Time (GMST) at the specified UT1 date and time.
   *
   * @param ut1 The TimeStandard.UniversalTime1 Julian Date for which to obtain the GMST.
   * @return The GMST, in seconds.
   */
  public static double getGreenwichMeanSiderealTime(@Nonnull JulianDate ut1)
  {
    JulianDate ut1Date = ut1.toTimeStandard(TimeStandard.getUniversalTime1());
    double t = computeT(ut1Date);
    double gmst = computeGmstOfMidnight(t);

    // Julian days begin at noon, so seconds of day count from noon. Adding 12 hours and wrapping
    // gives seconds since 0h UT1: 50000 s into the Julian day gives (50000 + 43200) % 86400 = 6800
    // s after midnight.
    double secondsSinceMidnight = (ut1Date.getSecondsOfDay() + 43200.0) % 86400.0;

    // Sidereal seconds pass faster than UT1 seconds, so the elapsed UT1 time is scaled before it
    // is added to the midnight value.
    double ratio = computeRatioOfSiderealTimeToUniversalTime(t);
    gmst += ratio * secondsSinceMidnight;

    return gmst % 86400.0;
  }

  /**
   * Computes and returns the Greenwich Hour Angle (GHA) for the given Julian Date
   *
   * @param ut1 The TimeStandard.UniversalTime1 Julian Date for which to obtain the GHA.
   * @return The GHA, in radians.
   */
  public static double getGreenwichHourAngle(@Nonnull JulianDate ut1)
  {
    JulianDate ut1Date = ut1.toTimeStandard(TimeStandard.getUniversalTime1());
    double gmstOfMidnight = computeGmstOfMidnight(computeT(ut1Date));

    // Rotation rate in radians per second, with a small linear change per day counted from J2000.0
    // (JD 2451545.0).
    double rotationRate = 7.2921158553e-05 + (1.1772758384668e-19 * (ut1Date.getDay() - 0.5 - 2451545.0));
    double secondsSinceMidnight = (ut1Date.getSecondsOfDay() + 43200.0) % 86400.0;

    // Midnight GMST is converted from seconds to radians and wrapped into one turn, then the
    // rotation since midnight is added. The sum is not wrapped again, so late in the day the
    // result can approach 4π.
    return ((gmstOfMidnight * (2.0 * Math.PI) / 86400.0) % (2.0 * Math.PI)) + (rotationRate * secondsSinceMidnight);
  }

  /**
   * Gets the Greenwich True Sidereal Time evaluator, as defined in Section 8.3 of {@link IersTechnicalNote21}
   * (equation 8.14).
   *
   * @return The evaluator.
   */
  @Nonnull
  public static MotionEvaluator1<Double> getGreenwichTrueSiderealTimeEvaluator()
  {
    return EvaluatorGroup.getOptimized(new EvaluatorGroup.Callback0<MotionEvaluator1<Double>>() {

      @Override
      public MotionEvaluator1<Double> invoke(EvaluatorGroup evaluatorGroup)
      {
        return getGreenwichTrueSiderealTimeEvaluator(evaluatorGroup);
      }
    });
  }

  /**
   * Gets the Greenwich True Sidereal Time evaluator, as defined in Section 8.3 of {@link IersTechnicalNote21}
   * (equation 8.14).
   *
   * @param group The group of evaluators from which any needed evaluators will be acquired, and which
   *            will track the lifetime of the returned evaluator.
   * @return The evaluator.
   */
  @Nonnull
  public static MotionEvaluator1<Double> getGreenwichTrueSiderealTimeEvaluator(@Nonnull EvaluatorGroup group)
  {
    if (group == null)
    {
      throw new ArgumentNullException("group");
    }

    // The class, method name and parameter types identify
    // createGreenwichTrueSiderealTimeEvaluator, so they must change together with that method's
    // signature.
    return group.createEvaluator(new EvaluatorGroup.Callback0<MotionEvaluator1<Double>>(IersTechnicalNote21.class,
        "createGreenwichTrueSiderealTimeEvaluator", new Class[] { EvaluatorGroup.class }) {

      @Override
      public MotionEvaluator1<Double> invoke(EvaluatorGroup evaluatorGroup)
      {
        return createGreenwichTrueSiderealTimeEvaluator(evaluatorGroup);
      }
    });
  }

  @Nonnull
  private static MotionEvaluator1<Double> createGreenwichTrueSiderealTimeEvaluator(@Nonnull EvaluatorGroup evaluatorGroup)
  {
    // The equation of the equinoxes comes from the Earth in the current CentralBodiesFacet
    // context, which need not be the updated equation defined in this class.
    MotionEvaluator1<Double> equationOfTheEquinoxesEvaluator = CentralBodiesFacet.getFromContext().getEarth().getEquationOfEquinoxes().getEquationOfTheEquinoxesEvaluator(evaluatorGroup);
    return new GreenwichTrueSiderealTimeEvaluator(evaluatorGroup, equationOfTheEquinoxesEvaluator);
  }

  /**
   * True sidereal time is GMST, which is closed-form, plus the equation of the equinoxes.
   * Availability, time variation and thread safety therefore all follow the wrapped evaluator.
   */
  private static final class GreenwichTrueSiderealTimeEvaluator extends MotionEvaluator1<Double>
  {
    private boolean m_isDisposed;
    private MotionEvaluator1<Double> m_evaluator;

    public GreenwichTrueSiderealTimeEvaluator(@Nonnull EvaluatorGroup evaluatorGroup, @Nonnull MotionEvaluator1<Double> evaluator)
    {
      super(evaluatorGroup);
      if (evaluator == null)
      {
        throw new ArgumentNullException("evaluator");
      }
      m_evaluator = evaluator;
    }

    private GreenwichTrueSiderealTimeEvaluator(@Nonnull GreenwichTrueSiderealTimeEvaluator gstEvaluator, @Nonnull CopyContext context)
    {
      super(gstEvaluator, context);

      // The source's evaluator is taken first and then mapped through the context, so a copy
      // shares it unless the context substitutes another.
      m_evaluator = gstEvaluator.m_evaluator;

      updateEvaluatorReferences(context);
    }

    @Override
    public void updateEvaluatorReferences(CopyContext context)
    {
      //Update the evaluator reference in case it was replaced during the copy
      m_evaluator = (MotionEvaluator1<Double>)context.updateReference(m_evaluator);
    }

    @Override
    public Object clone(CopyContext context)
    {
      return new GreenwichTrueSiderealTimeEvaluator(this, context);
    }

    @Override
    protected void dispose(boolean disposing)
    {
      if (!m_isDisposed)
      {
        if (disposing)
        {
          // The flag is set before closing, so repeated dispose calls close the wrapped evaluator
          // only once. Nothing is released when disposing is false.
          m_isDisposed = true;

          m_evaluator.close();
        }
      }
    }

    @Override
    public TimeIntervalCollection getAvailabilityIntervals(TimeIntervalCollection timeIntervalsToConsider)
    {
      return m_evaluator.getAvailabilityIntervals(timeIntervalsToConsider);
    }

    @Override
    public boolean isAvailable(@Nonnull JulianDate time)
    {
      return m_evaluator.isAvailable(time);
    }

    @Override
    public boolean getIsTimeVarying()
    {
      return m_evaluator.getIsTimeVarying();
    }

    @Override
    public boolean getIsThreadSafe()
    {
      return m_evaluator.getIsThreadSafe();
    }

    @Override
    public Double evaluate(@Nonnull JulianDate time)
    {
      // The GMST call converts the time to UT1 itself, while the wrapped evaluator receives the
      // time unchanged.
      double gmst = getGreenwichMeanSiderealTime(time);
      // Converts radians to seconds of time, with 2π radians equal to 86400 s: 1e-5 rad becomes
      // about 0.1375 s.
      double eHelper = m_evaluator.evaluate(time).doubleValue() * 86400.0 / (2.0 * Math.PI);

      // The sum is not reduced modulo 86400, so it can fall slightly outside one day.
      return gmst + eHelper;
    }

    @Nonnull
    @Override
    public Motion1<Double> evaluate(@Nonnull JulianDate time, int stateOrder)
    {
      // Only the value is produced. stateOrder is not used and no derivatives are returned.
      return new Motion1<Double>(evaluate(time));
    }
  }

  private static double computeT(@Nonnull JulianDate ut1)
  {
    int dayNumberFromJ2000 = ut1.getDay() - 2451545;
    double t;
    // At or after 12 h into the Julian day the civil date has rolled over, so the latest midnight
    // lies half a day after the day number. For day 2451545 at 50000 s, t = 0.5 / 36525, about
    // 1.37e-5 centuries.
    if (ut1.getSecondsOfDay() >= 43200.0)
    {
      t = (dayNumberFromJ2000 + 0.5) / 36525.0;
    }
    else
    {
      // Julian days begin at noon, so before 0h UT1 the most recent midnight
      // belongs to the previous day.
      t = (dayNumberFromJ2000 - 0.5) / 36525.0;
    }
    return t;
  }

  private static double computeGmstOfMidnight(double t)
  {
    // Evaluated in Horner form. t is in Julian centuries from J2000.0 and the result is in
    // seconds.
    return s_gmst[0] + (t * (s_gmst[1] + (t * (s_gmst[2] + (t * s_gmst[3])))));
  }

  private static double computeRatioOfSiderealTimeToUniversalTime(double t)
  {
    // This is the derivative of the GMST polynomial in t, divided by 36525 days and 86400 s to
    // make it per UT1 second, plus one. At t = 0 it is 1 + 8640184.812866 / 3155760000, about
    // 1.0027379.
    return 1.0 + ((s_gmst[1] + (t * ((2.0 * s_gmst[2]) + (t * 3.0 * s_gmst[3])))) / 36525.0 / 86400.0);
  }

  // Coefficients of the GMST polynomial, in seconds.
  private static double[] s_gmst =
  {
    Duration.hoursMinutesSecondsToSeconds(6, 41, 50.54841),
    Duration.hoursMinutesSecondsToSeconds(0, 0, 8640184.812866),
    Duration.hoursMinutesSecondsToSeconds(0, 0, 0.093104),
    Duration.hoursMinutesSecondsToSeconds(0, 0, -0.0000062)
  };

  // Coefficients of the sin(Omega) and sin(2 * Omega) terms of the equation of the equinoxes.
  private static double s_coefficientOfSineOmega = Trig.degreesMinutesSecondsToRadians(0, 0, 0, 0.00264);
  private static double s_coefficientOfSineTwiceOmega = Trig.degreesMinutesSecondsToRadians(0, 0, 0, 0.000063);

  @Nonnull
  private static Iers1996Nutation s_iers1996Nutation = new Iers1996Nutation();

  @Nonnull
  private static EquationOfEquinoxes s_equationOfEquinoxes = new UpdatedEquation();

  private static final class UpdatedEquation extends EquationOfEquinoxes
  {
    // Constructor only used internally
    public UpdatedEquation()
    {
    }

    private UpdatedEquation(@Nonnull UpdatedEquation source, @Nonnull CopyContext context)
    {
      super(source, context);
    }

    @Override
    public Object clone(CopyContext context)
    {
      return new UpdatedEquation(this, context);
    }

    @Override
    protected boolean checkForSameDefinition(EquationOfEquinoxes other)
    {
      // UpdatedEquation has no configurable state, so any two instances have the same definition.
      UpdatedEquation otherAsType = other instanceof UpdatedEquation ? (UpdatedEquation)other : null;
      return otherAsType != null;
    }

    @Override
    protected int computeCurrentDefinitionHashCode()
    {
      int hash = 488634230; // Some large, random number unique to this class.
      hash = HashCode.combine(hash, super.computeCurrentDefinitionHashCode());
      return hash;
    }

    @Override
    public MotionEvaluator1<Double> getEquationOfTheEquinoxesEvaluator(EvaluatorGroup evaluatorGroup)
    {
      // The class and the "createEvaluator" name must stay in step with the private method below.
      return evaluatorGroup.createEvaluator(new EvaluatorGroup.Callback0<MotionEvaluator1<Double>>(UpdatedEquation.class,
          "createEvaluator", new Class[] { EvaluatorGroup.class }) {

        @Override
        public MotionEvaluator1<Double> invoke(EvaluatorGroup evaluatorGroup)
        {
          return createEvaluator(evaluatorGroup);
        }
      });
    }

    @Nonnull
    private static MotionEvaluator1<Double> createEvaluator(@Nonnull EvaluatorGroup evaluatorGroup)
    {
      // Nutation and precession come from the Earth in the current context, not necessarily from
      // the IERS 1996 nutation model of this class.
      EarthCentralBody earth = CentralBodiesFacet.getFromContext().getEarth();
      MotionEvaluator1<Nutation> nutationEvaluator = earth.getNutationModel().getEvaluator(evaluatorGroup);
      MotionEvaluator1<Precession> precessionEvaluator = earth.getPrecessionModel().getEvaluator(evaluatorGroup);

      return new EquationOfTheEquinoxesEvaluator(evaluatorGroup, nutationEvaluator, precessionEvaluator);
    }
  }

  /**
   * Evaluates nutation in longitude times the cosine of the mean obliquity, plus the sin Omega and
   * sin 2 Omega corrections.
   */
  private static final class EquationOfTheEquinoxesEvaluator extends MotionEvaluator1<Double>
  {
    private boolean m_isDisposed;
    @Nonnull
    private MotionEvaluator1<Nutation> m_nutationEvaluator;
    @Nonnull
    private MotionEvaluator1<Precession> m_precessionEvaluator;

    public EquationOfTheEquinoxesEvaluator(@Nonnull EvaluatorGroup evaluatorGroup, @Nonnull MotionEvaluator1<Nutation> nutationEvaluator, @Nonnull MotionEvaluator1<Precession> precessionEvaluator)
    {
      super(evaluatorGroup);
      if (nutationEvaluator == null)
      {
        throw new ArgumentNullException("nutationEvaluator");
      }
      if (precessionEvaluator == null)
      {
        throw new ArgumentNullException("precessionEvaluator");
      }

      m_nutationEvaluator = nutationEvaluator;
      m_precessionEvaluator = precessionEvaluator;
    }

    private EquationOfTheEquinoxesEvaluator(@Nonnull EquationOfTheEquinoxesEvaluator other, @Nonnull CopyContext context)
    {
      super(other, context);

      m_nutationEvaluator = other.m_nutationEvaluator;
      m_precessionEvaluator = other.m_precessionEvaluator;

      updateEvaluatorReferences(context);
    }

    @Override
    public void updateEvaluatorReferences(CopyContext context)
    {
      m_nutationEvaluator = (MotionEvaluator1<Nutation>)context.updateReference(m_nutationEvaluator);
      m_precessionEvaluator = (MotionEvaluator1<Precession>)context.updateReference(m_precessionEvaluator);
    }

    @Override
    public Object clone(CopyContext context)
    {
      return new EquationOfTheEquinoxesEvaluator(this, context);
    }

    @Override
    protected void dispose(boolean disposing)
    {
      if (!m_isDisposed)
      {
        if (disposing)
        {
          m_isDisposed = true;

          m_nutationEvaluator.close();
          m_precessionEvaluator.close();
        }
      }
    }

    @Override
    public TimeIntervalCollection getAvailabilityIntervals(TimeIntervalCollection timeIntervalsToConsider)
    {
      // Available only where both nutation and precession are available.
      return EvaluatorHelper.getAvailabilityIntervals(timeIntervalsToConsider, m_nutationEvaluator, m_precessionEvaluator);
    }

    @Override
    public boolean isAvailable(@Nonnull JulianDate time)
    {
      return EvaluatorHelper.allEvaluatorsAreAvailable(time, m_nutationEvaluator, m_precessionEvaluator);
    }

    @Override
    public boolean getIsTimeVarying()
    {
      return EvaluatorHelper.anyEvaluatorIsTimeVarying(m_nutationEvaluator, m_precessionEvaluator);
    }

    @Override
    public boolean getIsThreadSafe()
    {
      return EvaluatorHelper.allEvaluatorsAreThreadSafe(m_nutationEvaluator, m_precessionEvaluator);
    }

    @Override
    public Double evaluate(@Nonnull JulianDate time)
    {
      Nutation nutation = m_nutationEvaluator.evaluate(time);
      Precession precession = m_precessionEvaluator.evaluate(time);

      // Longitude, obliquity and Omega are used as radians, so the result is in radians. The
      // 0.00264 arcsecond coefficient is about 1.28e-8 rad.
      return (nutation.getLongitude() * Math.cos(precession.getMeanObliquity())) + (s_coefficientOfSineOmega * Math.sin(nutation.getOmega())) + (s_coefficientOfSineTwiceOmega * Math.sin(2.0 * nutation.getOmega()));
    }

    @Nonnull
    @Override
    public Motion1<Double> evaluate(@Nonnull JulianDate time, int stateOrder)
    {
      return new Motion1<Double>(evaluate(time));
    }
  }
}
