package agi.foundation.celestial;

import agi.foundation.ComponentLibrary;
import agi.foundation.Localization;
import agi.foundation.compatibility.ListHelper;
import agi.foundation.compatibility.ObjectHelper;
import agi.foundation.compatibility.annotations.Internal;
import agi.foundation.coordinates.Rectangular;
import agi.foundation.infrastructure.FormatConversionCallback;
import agi.foundation.infrastructure.HashCode;
import agi.foundation.infrastructure.IEquatableDefinition;
import agi.foundation.time.JulianDate;
import agi.foundation.time.LeapSecond;
import agi.foundation.time.LeapSecondsFacet;
import agi.foundation.time.TimeInterval;
import agi.foundation.time.TimeStandard;
import agi.foundation.time.TimeStandardConverter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.annotation.Nonnull;

/**
 * Stores Earth orientation parameters for the Earth.
 */
public class EarthOrientationParameters implements IEquatableDefinition
{
    /**
     * Initializes a new instance with no data.
     */
    public EarthOrientationParameters()
    {
        // With no data, every compute method returns its zero default.
        this(
                new ArrayList<EarthOrientationParametersData>(), //data
                TimeInterval.getEmpty(), //observedInterval
                TimeInterval.getEmpty(), //predictedInterval
                new ArrayList<LeapSecond>()); //leapSeconds
    }

    /**
     * Initializes a new instance with no leap seconds.
     *
     * @param data
     *            The data provided in the file
     */
    public EarthOrientationParameters(@Nonnull final Iterable<? extends EarthOrientationParametersData> data)
    {
        this(
                ListHelper.create(data), //data
                TimeInterval.getEmpty(), //observedInterval
                TimeInterval.getEmpty(), //predictedInterval
                new ArrayList<LeapSecond>()); //leapSeconds
    }

    /**
     * Initializes a new instance.
     *
     * @param data
     *            The data provided in the file
     * @param observedInterval
     *            The interval for which observed values are available, can be
     *            an empty interval which indicates that we don't know
     * @param predictedInterval
     *            The interval for which predicted values are available, can be
     *            an empty interval which indicates that we don't know
     * @param leapSeconds
     *            Observed leap seconds. Leap seconds represent the correction to TAI-UTC
     *            (International Atomic Time - Coordinated Universal Time).
     */
    public EarthOrientationParameters(@Nonnull final Iterable<? extends EarthOrientationParametersData> data, final TimeInterval observedInterval,
                                      final TimeInterval predictedInterval, @Nonnull final Iterable<LeapSecond> leapSeconds)
    {
        this(
                ListHelper.create(data), //data
                observedInterval, //observedInterval
                predictedInterval, //predictedInterval
                ListHelper.create(leapSeconds)); //leapSeconds
    }

    /**
     * Lists are stored as given and only exposed through unmodifiable views.
     */
    private EarthOrientationParameters(@Nonnull final ArrayList<EarthOrientationParametersData> data, final TimeInterval observedInterval,
                                       final TimeInterval predictedInterval, @Nonnull final ArrayList<LeapSecond> leapSeconds)
    {
        // The license check runs before any field is assigned, so a failing check yields no
        // instance.
        ComponentLibrary.getModels().validateLicense();

        m_data = data;
        m_observedInterval = observedInterval;
        m_predictedInterval = predictedInterval;
        m_leapSeconds = leapSeconds;
    }

    /**
     * Evaluates data to determine whether it is equal to this data.
     *
     * @param value
     *            The data to compare to this data.
     * @return true if the data specifies a equal data to this; otherwise, false.
     */
    public final boolean isSameDefinition(final Object value)
    {
        if (ObjectHelper.referenceEquals(this, value))
        {
            return true;
        }

        EarthOrientationParameters data = value instanceof EarthOrientationParameters ? (EarthOrientationParameters)value : null;
        // Distinct instances match when their data lists are equal. Intervals and leap seconds are not
        // compared.
        if (data == null || !m_data.equals(data.m_data))
        {
            return false;
        }

        return true;
    }

    /**
     * Returns a hash code for this data.
     *
     * @return A hash code for the current data.
     */
    public final int getDefinitionHashCode()
    {
        // Zero means not yet computed, so a combined hash that happens to be zero is recomputed on
        // every call.
        if (m_hashCode == 0)
        {
            if (m_data.size() == 0)
            {
                m_hashCode = 937153862;
            }
            else
            {
                m_hashCode = HashCode.combine(937153862, m_data.hashCode());
            }
        }

        return m_hashCode;
    }

    /**
     * Gets the data provided in the file.
     *
     */
    @Nonnull
    public final List<EarthOrientationParametersData> getData()
    {
        return Collections.unmodifiableList(m_data);
    }

    private TimeInterval m_observedInterval;

    /**
     * Gets the interval for which observed values are available.
     *
     */
    public final TimeInterval getObservedInterval()
    {
        return m_observedInterval;
    }

    private TimeInterval m_predictedInterval;

    /**
     * Gets the interval for which predicted values are available.
     *
     */
    public final TimeInterval getPredictedInterval()
    {
        return m_predictedInterval;
    }

    /**
     * Gets the leap second table.
     */
    @Nonnull
    public final List<LeapSecond> getLeapSeconds()
    {
        return Collections.unmodifiableList(m_leapSeconds);
    }

    /**
     * Computes UT1-UTC (in seconds) for the given date.
     *
     * @param date
     *            The date.
     * @return UT1-UTC (in seconds).
     * @see #getData()
     */
    public final double computeUt1MinusUtc(@Nonnull final JulianDate date)
    {
        if (m_data.size() == 0)
        {
            return 0.0;
        }

        int higher = 0;
        int lower = 0;
        JulianDate dateInTai = date;

        JulianDate[] dateRef = {dateInTai};
        int[] lowerRef = {lower};
        int[] higherRef = {higher};
        // Converts the date to TAI and returns the bracketing indices through one-element arrays.
        findIndicesForDate(dateRef, lowerRef, higherRef);
        higher = higherRef[0];
        lower = lowerRef[0];
        dateInTai = dateRef[0];

        //We now have lower/upper indices that bracket this date.
        if (higher >= m_data.size())
        {
            // Reached on the cached path when the lower index is the last entry, where higher
            // equals the list size. An exact match on that entry still returns its value; anything
            // later falls back to 0.
            if (lower < m_data.size() && m_data.get(lower).getDate().isIdentical(dateInTai))
            {
                return m_data.get(lower).getUt1MinusUtc();
            }
            //Not in range, return the default value.
            return 0.0;
        }

        //Interpolate.
        double lowerValue = m_data.get(lower).getUt1MinusUtc();
        double upperValue = m_data.get(higher).getUt1MinusUtc();

        double difference = upperValue - lowerValue;
        // A jump of more than half a second is only treated as a step when the two entries'
        // getSecondsDifference values also differ. The upper value is then shifted by that amount
        // so the interpolation doesn't sweep across the step. Example: lower -0.6, upper 0.39,
        // with a difference that rises by 1, turns the upper value into -0.61.
        if (difference > 0.5 || difference < -0.5)
        {
            if (m_data.get(lower).getSecondsDifference() != m_data.get(higher).getSecondsDifference())
            {
                // Exactly on the upper entry's date, the unshifted upper value is returned.
                if (m_data.get(higher).getDate().equalsType(dateInTai))
                {
                    //This is a leap second date. Return the upper value.
                    return m_data.get(higher).getUt1MinusUtc();
                }

                upperValue -= (m_data.get(higher).getSecondsDifference() - m_data.get(lower).getSecondsDifference());
            }
        }

        return interpolate(m_data.get(lower), lowerValue, m_data.get(higher), upperValue, dateInTai);
    }

    /**
     * Computes TAI-UTC (in seconds) for the given date.
     *
     * @param date
     *            The date.
     * @return TAI-UTC (in seconds).
     * @see #getData()
     */
    public final double computeTaiMinusUtc(@Nonnull final JulianDate date)
    {
        if (m_data.size() == 0)
        {
            return 0.0;
        }

        int higher = 0;
        int lower = 0;
        JulianDate dateInTai = date;

        JulianDate[] dateRef = {dateInTai};
        int[] lowerRef = {lower};
        int[] higherRef = {higher};
        findIndicesForDate(dateRef, lowerRef, higherRef);
        higher = higherRef[0];
        lower = lowerRef[0];
        dateInTai = dateRef[0];

        //We now have lower/upper indices that bracket this date.
        double lower2 = m_data.get(lower).getTaiOffsetFromUtc();
        return lower2;
    }

    /**
     * Computes pole wander (in arcsec) at the given date.
     *
     * @param date
     *            The date.
     * @return The pole wander.
     * @see #getData()
     */
    @Nonnull
    public final Rectangular computePoleWander(@Nonnull final JulianDate date)
    {
        if (m_data.size() == 0)
        {
            return Rectangular.getZero();
        }

        int higher = 0;
        int lower = 0;
        JulianDate dateInTai = date;

        JulianDate[] dateRef = {dateInTai};
        int[] lowerRef = {lower};
        int[] higherRef = {higher};
        findIndicesForDate(dateRef, lowerRef, higherRef);
        higher = higherRef[0];
        lower = lowerRef[0];
        dateInTai = dateRef[0];

        //We now have lower/upper indices that bracket this date.
        double x;
        double y;
        if (higher >= m_data.size())
        {
            if (lower < m_data.size() && m_data.get(lower).getDate().isIdentical(dateInTai))
            {
                x = m_data.get(lower).getPoleWanderX();
                y = m_data.get(lower).getPoleWanderY();
            }
            else
            {
                //Not in range, return the default value.
                x = 0;
                y = 0;
            }
        }
        else
        {
            // Pole wander is interpolated linearly with no step adjustment.
            x = interpolate(m_data.get(lower), m_data.get(lower).getPoleWanderX(), m_data.get(higher), m_data.get(higher).getPoleWanderX(), dateInTai);
            y = interpolate(m_data.get(lower), m_data.get(lower).getPoleWanderY(), m_data.get(higher), m_data.get(higher).getPoleWanderY(), dateInTai);
        }

        return new Rectangular(x, y);
    }

    /**
     * Computes celestial pole offset (in arcsec) at the given date.
     *
     * @param date
     *            The date.
     * @return The celestial pole offset.
     * @see #getData()
     */
    @Nonnull
    public final Rectangular computeCelestialPoleOffset(@Nonnull final JulianDate date)
    {
        if (m_data.size() == 0)
        {
            return Rectangular.getZero();
        }

        int higher = 0;
        int lower = 0;
        JulianDate dateInTai = date;

        JulianDate[] dateRef = {dateInTai};
        int[] lowerRef = {lower};
        int[] higherRef = {higher};
        findIndicesForDate(dateRef, lowerRef, higherRef);
        higher = higherRef[0];
        lower = lowerRef[0];
        dateInTai = dateRef[0];

        //We now have lower/upper indices that bracket this date.
        double x;
        double y;

        if (higher >= m_data.size())
        {
            if (lower < m_data.size() && m_data.get(lower).getDate().isIdentical(dateInTai))
            {
                x = m_data.get(lower).getCelestialPoleOffsetX();
                y = m_data.get(lower).getCelestialPoleOffsetY();
            }
            else
            {
                //Not in range, return the default value.
                x = 0;
                y = 0;
            }
        }
        else
        {
            x = interpolate(m_data.get(lower), m_data.get(lower).getCelestialPoleOffsetX(), m_data.get(higher), m_data.get(higher).getCelestialPoleOffsetX(),
                            dateInTai);
            y = interpolate(m_data.get(lower), m_data.get(lower).getCelestialPoleOffsetY(), m_data.get(higher), m_data.get(higher).getCelestialPoleOffsetY(),
                            dateInTai);
        }

        return new Rectangular(x, y);
    }

    /**
     * Computes length of day correction for the given date.
     *
     * @param date
     *            The date.
     * @return Length of day correction.
     * @see #getData()
     */
    public final double computeLengthOfDayCorrection(@Nonnull final JulianDate date)
    {
        if (m_data.size() == 0)
        {
            return 0.0;
        }

        int higher = 0;
        int lower = 0;
        JulianDate dateInTai = date;

        JulianDate[] dateRef = {dateInTai};
        int[] lowerRef = {lower};
        int[] higherRef = {higher};
        findIndicesForDate(dateRef, lowerRef, higherRef);
        higher = higherRef[0];
        lower = lowerRef[0];
        dateInTai = dateRef[0];

        //We now have lower/upper indices that bracket this date.
        if (higher >= m_data.size())
        {
            if (lower < m_data.size() && m_data.get(lower).getDate().isIdentical(dateInTai))
            {
                return m_data.get(lower).getLengthOfDayCorrection();
            }
            //Not in range, return the default value.
            return 0.0;
        }

        //Interpolate.
        double lowerValue = m_data.get(lower).getLengthOfDayCorrection();
        double upperValue = m_data.get(higher).getLengthOfDayCorrection();

        double difference = upperValue - lowerValue;
        // Same step adjustment as UT1-UTC, but without the early return for an exact upper date.
        if (difference > 0.5 || difference < -0.5)
        {
            if (m_data.get(lower).getSecondsDifference() != m_data.get(higher).getSecondsDifference())
            {
                upperValue -= (m_data.get(higher).getSecondsDifference() - m_data.get(lower).getSecondsDifference());
            }
        }

        return interpolate(m_data.get(lower), lowerValue, m_data.get(higher), upperValue, dateInTai);
    }

    /**
     * Computes nutation in longitude correction (in arc seconds) for the given
     * date, using explicit Earth orientation parameters data.
     *
     * @param date
     *            The date.
     * @return Nutation in longitude correction (in arc seconds).
     * @see #getData()
     */
    public final double computeDeltaPsiCorrection(@Nonnull final JulianDate date)
    {
        if (m_data.size() == 0)
        {
            return 0.0;
        }

        int higher = 0;
        int lower = 0;
        JulianDate dateInTai = date;

        JulianDate[] dateRef = {dateInTai};
        int[] lowerRef = {lower};
        int[] higherRef = {higher};
        findIndicesForDate(dateRef, lowerRef, higherRef);
        higher = higherRef[0];
        lower = lowerRef[0];
        dateInTai = dateRef[0];

        //We now have lower/upper indices that bracket this date.
        if (higher >= m_data.size())
        {
            if (lower < m_data.size() && m_data.get(lower).getDate().isIdentical(dateInTai))
            {
                return m_data.get(lower).getDeltaPsiCorrection();
            }
            //Not in range, return the default value.
            return 0.0;
        }

        //Interpolate.
        double lowerValue = m_data.get(lower).getDeltaPsiCorrection();
        double upperValue = m_data.get(higher).getDeltaPsiCorrection();

        double difference = upperValue - lowerValue;
        if (difference > 0.5 || difference < -0.5)
        {
            if (m_data.get(lower).getSecondsDifference() != m_data.get(higher).getSecondsDifference())
            {
                upperValue -= (m_data.get(higher).getSecondsDifference() - m_data.get(lower).getSecondsDifference());
            }
        }

        return interpolate(m_data.get(lower), lowerValue, m_data.get(higher), upperValue, dateInTai);
    }

    /**
     * Computes obliquity correction (in arcsec) for the given date.
     *
     * @param date
     *            The date.
     * @return Obliquity correction.
     * @see #getData()
     */
    public final double computeDeltaEpsilonCorrection(@Nonnull final JulianDate date)
    {
        if (m_data.size() == 0)
        {
            return 0.0;
        }

        int higher = 0;
        int lower = 0;
        JulianDate dateInTai = date;

        JulianDate[] dateRef = {dateInTai};
        int[] lowerRef = {lower};
        int[] higherRef = {higher};
        findIndicesForDate(dateRef, lowerRef, higherRef);
        higher = higherRef[0];
        lower = lowerRef[0];
        dateInTai = dateRef[0];

        //We now have lower/upper indices that bracket this date.
        if (higher >= m_data.size())
        {
            if (lower < m_data.size() && m_data.get(lower).getDate().isIdentical(dateInTai))
            {
                return m_data.get(lower).getDeltaEpsilonCorrection();
            }
            //Not in range, return the default value.
            return 0.0;
        }

        //Interpolate.
        double lowerValue = m_data.get(lower).getDeltaEpsilonCorrection();
        double upperValue = m_data.get(higher).getDeltaEpsilonCorrection();

        double difference = upperValue - lowerValue;
        if (difference > 0.5 || difference < -0.5)
        {
            if (m_data.get(lower).getSecondsDifference() != m_data.get(higher).getSecondsDifference())
            {
                upperValue -= (m_data.get(higher).getSecondsDifference() - m_data.get(lower).getSecondsDifference());
            }
        }

        return interpolate(m_data.get(lower), lowerValue, m_data.get(higher), upperValue, dateInTai);
    }

    /**
     * Get Earth orientation parameters at the specified time.
     *
     * @param date
     *            The date.
     * @return The data.
     * @see #getData()
     */
    @Nonnull
    public final EarthOrientationParametersData computeEopData(@Nonnull final JulianDate date)
    {
        Rectangular poleWander = computePoleWander(date);
        Rectangular celestialPoleOffset = computeCelestialPoleOffset(date);
        // Each compute call repeats the TAI conversion and search. The first call leaves the
        // per-thread index set, so the later calls take the fast path.
        return new EarthOrientationParametersData(
                date, //date
                poleWander.getX(), //poleWanderX
                poleWander.getY(), //poleWanderY
                computeUt1MinusUtc(date), //ut1MinusUtc
                computeLengthOfDayCorrection(date), //lengthOfDayCorrection
                computeDeltaPsiCorrection(date), //deltaPsiCorrection
                computeDeltaEpsilonCorrection(date), //deltaEpsilonCorrection
                celestialPoleOffset.getX(), //celestialPoleOffsetX
                celestialPoleOffset.getY(), //celestialPoleOffsetY
                computeTaiMinusUtc(date)); //taiOffsetFromUtc
    }

    /**
     * Enables conversion between {@link agi.foundation.time.TimeStandard} types
     * by referencing the {@link EarthOrientationParameters} data of the Earth
     * in the current context. Conversions between UTC, UT1, and TAI require
     * that data be provided by this class.
     */
    public static void useForTimeStandardConversions()
    {
        useForTimeStandardConversions(true);
    }

    /**
     * @param overwrite
     *            <see langword="true"/> if an existing conversion should be
     *            replaced; <see langword="false"/> if the conversion should not
     *            be registered if one already exists.
     */
    private static void useForTimeStandardConversions(final boolean overwrite)
    {
        // All three flags are read before anything is registered.
        boolean utcToUt1 = TimeStandardConverter.isConversionDefined(TimeStandard.getCoordinatedUniversalTime(), TimeStandard.getUniversalTime1());
        boolean ut1ToUtc = TimeStandardConverter.isConversionDefined(TimeStandard.getUniversalTime1(), TimeStandard.getCoordinatedUniversalTime());
        boolean taiToUt1 = TimeStandardConverter.isConversionDefined(TimeStandard.getInternationalAtomicTime(), TimeStandard.getUniversalTime1());

        // Only UTC to UT1, UT1 to UTC and TAI to UT1 are registered.
        if (overwrite || !utcToUt1)
        {
            TimeStandardConverter.registerConversion(TimeStandard.getCoordinatedUniversalTime(), TimeStandard.getUniversalTime1(),
                                                     new FormatConversionCallback<JulianDate, TimeStandard>(
                                                             EarthOrientationParameters.class, "convertUtcToUt1", new Class[] {JulianDate.class, TimeStandard.class})
                                                     {
                                                         @Override
                                                         public JulianDate invoke(final JulianDate param0, final TimeStandard param1)
                                                         {
                                                             return EarthOrientationParameters.convertUtcToUt1(param0, param1);
                                                         }
                                                     });
        }

        if (overwrite || !ut1ToUtc)
        {
            TimeStandardConverter.registerConversion(TimeStandard.getUniversalTime1(), TimeStandard.getCoordinatedUniversalTime(),
                                                     new FormatConversionCallback<JulianDate, TimeStandard>(
                                                             EarthOrientationParameters.class, "convertUt1ToUtc", new Class[] {JulianDate.class, TimeStandard.class})
                                                     {
                                                         @Override
                                                         public JulianDate invoke(final JulianDate param0, final TimeStandard param1)
                                                         {
                                                             return EarthOrientationParameters.convertUt1ToUtc(param0, param1);
                                                         }
                                                     });
        }

        if (overwrite || !taiToUt1)
        {
            TimeStandardConverter.registerConversion(TimeStandard.getInternationalAtomicTime(), TimeStandard.getUniversalTime1(),
                                                     new FormatConversionCallback<JulianDate, TimeStandard>(
                                                             EarthOrientationParameters.class, "convertTaiToUt1", new Class[] {JulianDate.class, TimeStandard.class})
                                                     {
                                                         @Override
                                                         public JulianDate invoke(final JulianDate param0, final TimeStandard param1)
                                                         {
                                                             return EarthOrientationParameters.convertTaiToUt1(param0, param1);
                                                         }
                                                     });
        }
    }

    /**
     * Orders entries by date alone. The binary search relies on this, because its key carries only
     * a date.
     */
    private static class CompareDataTai implements Comparator<EarthOrientationParametersData>
    {
        /**
         * Compares the data by their dates.
         *
         * @param data1
         *            The first data.
         * @param data2
         *            The second data.
         * @return Value Condition Less than zero <tt>data1</tt> is less than
         *         <tt>data2</tt>. Zero <tt>data1</tt> equals <tt>data2</tt>.
         *         Greater than zero <tt>data1</tt> is greater than
         *         <tt>data2</tt>.
         */
        @Override
        public final int compare(final EarthOrientationParametersData data1, final EarthOrientationParametersData data2)
        {
            return data1.getDate().compareTo(data2.getDate());
        }
    }

    private void findIndicesForDate(@Nonnull final JulianDate[] dateInTai, @Nonnull final int[] lower, @Nonnull final int[] higher)
    {
        //When searching, we always convert to TAI.
        if (!ObjectHelper.referenceEquals(dateInTai[0].getStandard(), TimeStandard.getInternationalAtomicTime()))
        {
            // Despite their names, these hold the conversion distances from the date's own
            // standard to UTC and to UT1.
            double utcToUt1 = TimeStandardConverter.getConversionDistance(dateInTai[0].getStandard(), TimeStandard.getCoordinatedUniversalTime());
            double taiToUt1 = TimeStandardConverter.getConversionDistance(dateInTai[0].getStandard(), TimeStandard.getUniversalTime1());

            // A date nearer to UT1 is brought to UT1 and relabeled as UTC before going to TAI.
            // This keeps the lookup out of the UT1 to UTC conversion, which is registered above to
            // call computeUt1MinusUtc and so this method again. The looked-up instant is off by
            // UT1-UTC.
            if (utcToUt1 > taiToUt1)
            {
                dateInTai[0] = dateInTai[0].toTimeStandard(TimeStandard.getUniversalTime1());
                dateInTai[0] = new JulianDate(dateInTai[0].getDay(), dateInTai[0].getSecondsOfDay(), TimeStandard.getCoordinatedUniversalTime());
                dateInTai[0] = dateInTai[0].toTimeStandard(TimeStandard.getInternationalAtomicTime());
            }
            else
            {
                dateInTai[0] = dateInTai[0].toTimeStandard(TimeStandard.getInternationalAtomicTime());
            }
        }

        //Check to see if the current date range brackets the last date used.
        if (s_lastIndex.get().intValue() < m_data.size() && JulianDate.lessThanOrEqual(m_data.get(s_lastIndex.get().intValue()).getDate(), dateInTai[0]) &&
            (s_lastIndex.get().intValue() == m_data.size() - 1 || JulianDate.greaterThanOrEqual(m_data.get(s_lastIndex.get().intValue() + 1).getDate(), dateInTai[0])))
        {
            //The new date belongs to the previous bin.
            lower[0] = s_lastIndex.get().intValue();
            // An exact match on the next entry moves up to it. Higher may then equal the list
            // size, which callers handle.
            if (lower[0] < m_data.size() - 1 && m_data.get(lower[0] + 1).getDate().isIdentical(dateInTai[0]))
            {
                lower[0] = lower[0] + 1;
            }
            higher[0] = lower[0] + 1;
            return;
        }

        // The key holds only the date, which is all the comparator reads.
        EarthOrientationParametersData key = new EarthOrientationParametersData(dateInTai[0]);

        // Requires the data sorted ascending by date. Nothing here sorts or checks it.
        int index = Collections.binarySearch(m_data, key, s_compareDataTai);
        if (index >= 0)
        {
            // Steps forward only one entry on an equal next date.
            if (index < m_data.size() - 1 && m_data.get(index + 1).getDate().isIdentical(dateInTai[0]))
            {
                index = index + 1;
            }
            lower[0] = index;
            higher[0] = index;
        }
        else
        {
            //The given index is the bitwise complement of the index of the first larger value.
            higher[0] = (index + 1) * -1;
            lower[0] = higher[0] - 1;
            // A date before the first entry gives lower = higher = 0, so callers return the first
            // entry's value.
            if (lower[0] < 0)
            {
                lower[0] = 0;
            }
        }

        // Only the slow path updates the cached index.
        s_lastIndex.set(lower[0]);
    }

    private static double interpolate(final EarthOrientationParametersData lowerData, double lowerValue, final EarthOrientationParametersData upperData,
                                      double upperValue, @Nonnull final JulianDate dateInTai)
    {
        // Also covers lower == higher, where the fraction would otherwise be 0/0.
        if (lowerValue == upperValue)
        {
            return lowerValue;
        }

        double fraction;
        // When the entries differ in getSecondsDifference, elapsed time comes from
        // JulianDate.secondsDifference. Otherwise the raw day and seconds fields are subtracted.
        if (upperData.getSecondsDifference() != lowerData.getSecondsDifference())
        {
            fraction = dateInTai.secondsDifference(lowerData.getDate()) / upperData.getDate().secondsDifference(lowerData.getDate());
        }
        else
        {
            fraction = EarthOrientationParameters.secondsDifferenceIgnoringTimeStandard(dateInTai, lowerData.getDate()) /
                       EarthOrientationParameters.secondsDifferenceIgnoringTimeStandard(upperData.getDate(), lowerData.getDate());
        }

        return (upperValue - lowerValue) * fraction + lowerValue;
    }

    private static double secondsDifferenceIgnoringTimeStandard(@Nonnull final JulianDate date1, @Nonnull final JulianDate date2)
    {
        // Example: day 1 at 100 s minus day 0 at 86300 s gives 86400 + (100 - 86300) = 200.
        return (date1.getDay() - date2.getDay()) * 86400.0 + (date1.getSecondsOfDay() - date2.getSecondsOfDay());
    }

    @Deprecated
    @Internal
    public final double computeEarthRotationRate(@Nonnull final JulianDate date)
    {
        // The rate is scaled by (1 - LOD/86400). A correction of 0.001 lowers it by about 1.16e-8
        // of its value.
        return 7.29211514670698e-05 * (1.0 - this.computeLengthOfDayCorrection(date) / 86400.0);
    }

    @Nonnull
    private static JulianDate convertUt1ToUtc(@Nonnull final JulianDate value, final TimeStandard standard)
    {
        // Uses the Earth orientation parameters of the current context, not any particular
        // instance, and throws when none are set.
        EarthOrientationParameters eopData = CentralBodiesFacet.getFromContext().getEarth().getOrientationParameters();
        if (eopData == null)
        {
            throw new IllegalStateException(Localization.getUt1UtcEopNotInContext());
        }

        // UT1-UTC is evaluated at the UT1 date itself. The search relabels it as UTC, as described
        // in findIndicesForDate.
        double secondsDifference = eopData.computeUt1MinusUtc(value);
        return new JulianDate(value.getDay(), value.getSecondsOfDay() - secondsDifference, standard);
    }

    @Nonnull
    private static JulianDate convertUtcToUt1(@Nonnull final JulianDate value, final TimeStandard standard)
    {
        EarthOrientationParameters eopData = CentralBodiesFacet.getFromContext().getEarth().getOrientationParameters();
        if (eopData == null)
        {
            throw new IllegalStateException(Localization.getUt1UtcEopNotInContext());
        }

        double secondsDifference = eopData.computeUt1MinusUtc(value);
        return new JulianDate(value.getDay(), value.getSecondsOfDay() + secondsDifference, standard);
    }

    @Nonnull
    private static JulianDate convertTaiToUt1(@Nonnull final JulianDate value, final TimeStandard standard)
    {
        EarthOrientationParameters eopData = CentralBodiesFacet.getFromContext().getEarth().getOrientationParameters();
        if (eopData == null)
        {
            throw new IllegalStateException(Localization.getUt1UtcEopNotInContext());
        }

        LeapSecondsFacet leapSecondsData = LeapSecondsFacet.getFromContext();
        // UT1 = TAI + (UT1-UTC) - (TAI-UTC), with TAI-UTC taken from the context's leap seconds
        // rather than this instance's table. Example: UT1-UTC of -0.2 and TAI-UTC of 37 shift the
        // date by -37.2 s.
        double secondsDifference = eopData.computeUt1MinusUtc(value) - leapSecondsData.getTaiMinusUtc(value);
        return new JulianDate(value.getDay(), value.getSecondsOfDay() + secondsDifference, standard);
    }

    /**
     * One cached index per thread, so concurrent lookups don't overwrite each other's index. It
     * starts at 0.
     */
    private static final class LastIndex extends ThreadLocal<Integer>
    {
        @Override
        protected Integer initialValue()
        {
            return 0;
        }
    }

    private static LastIndex s_lastIndex = new LastIndex();
    private static Comparator<EarthOrientationParametersData> s_compareDataTai = new CompareDataTai();
    @Nonnull
    private ArrayList<EarthOrientationParametersData> m_data;
    @Nonnull
    private ArrayList<LeapSecond> m_leapSeconds;
    private int m_hashCode;

    static
    {
        // Registers on class load without replacing conversions that already exist.
        EarthOrientationParameters.useForTimeStandardConversions(false);
    }
}
