package agi.foundation.time;

import agi.foundation.compatibility.ArgumentNullException;
import agi.foundation.infrastructure.CalculationContext;
import agi.foundation.infrastructure.CalculationContextFacet;
import agi.foundation.infrastructure.CopyContext;
import agi.foundation.infrastructure.CreateCalculationContextFacetCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.annotation.Nonnull;

/**
 * Holds the leap seconds used to convert between Coordinated Universal Time (UTC) and
 * International Atomic Time (TAI). By default, it holds the published table of leap seconds
 * from 1972-01-01 (TAI - UTC = 10 s) to 2017-01-01 (TAI - UTC = 37 s). Dates before the first
 * leap second use the offset of the first leap second.
 */
public class LeapSecondsFacet extends CalculationContextFacet
{
    /**
     * Initializes a facet holding the published table of leap seconds.
     */
    public LeapSecondsFacet()
    {
        this(createDefaultLeapSeconds());
    }

    /**
     * Initializes a facet holding the given leap seconds.
     *
     * @param leapSeconds The leap seconds, in any order.
     */
    public LeapSecondsFacet(@Nonnull Iterable<LeapSecond> leapSeconds)
    {
        if (leapSeconds == null)
        {
            throw new ArgumentNullException("leapSeconds");
        }
        ArrayList<LeapSecond> list = new ArrayList<LeapSecond>();
        for (LeapSecond leapSecond : leapSeconds)
        {
            list.add(leapSecond);
        }
        Collections.sort(list, (a, b) -> compareFields(a.getDate().getDay(), a.getDate().getSecondsOfDay(), b.getDate().getDay(), b.getDate().getSecondsOfDay()));
        m_leapSeconds = Collections.unmodifiableList(list);
        int count = list.size();
        m_utcDays = new int[count];
        m_utcSeconds = new double[count];
        m_offsets = new double[count];
        for (int i = 0; i < count; ++i)
        {
            m_utcDays[i] = list.get(i).getDate().getDay();
            m_utcSeconds[i] = list.get(i).getDate().getSecondsOfDay();
            m_offsets[i] = list.get(i).getTotalTaiOffsetFromUtc();
        }
    }

    /**
     * Initializes a copy of another facet.
     *
     * @param other The facet to copy.
     * @param context The copy context.
     */
    protected LeapSecondsFacet(@Nonnull LeapSecondsFacet other, @Nonnull CopyContext context)
    {
        super(other, context);
        m_leapSeconds = other.m_leapSeconds;
        m_utcDays = other.m_utcDays;
        m_utcSeconds = other.m_utcSeconds;
        m_offsets = other.m_offsets;
    }

    @Override
    public Object clone(@Nonnull CopyContext context)
    {
        return new LeapSecondsFacet(this, context);
    }

    /**
     * Gets a value indicating whether this facet is safe to use across threads. Always
     * {@code true}: the facet is immutable.
     */
    @Override
    public boolean getIsThreadSafe()
    {
        return true;
    }

    /**
     * Gets the leap seconds facet of the current calculation context. If none exists, one holding
     * the published table is created and added to the context.
     *
     * @return The facet.
     */
    @Nonnull
    public static LeapSecondsFacet getFromContext()
    {
        CalculationContext context = CalculationContext.getInstance();
        LeapSecondsFacet facet = (LeapSecondsFacet) context.getFacet(s_facetID);
        if (facet == null)
        {
            facet = new LeapSecondsFacet();
            facet.useInCurrentContext();
        }
        return facet;
    }

    /**
     * Adds this facet to the current calculation context.
     */
    public void useInCurrentContext()
    {
        CalculationContext.getInstance().addFacet(s_facetID, this);
    }

    /**
     * Gets the offset TAI - UTC at a date. A date in UTC is looked up by its clock reading; a date
     * in any other standard is converted to TAI first. During a leap second, the offset before the
     * leap second is returned.
     *
     * @param date The date.
     * @return TAI - UTC, in seconds.
     */
    public final double getTaiMinusUtc(@Nonnull JulianDate date)
    {
        if (date.getStandard() == TimeStandard.getCoordinatedUniversalTime())
        {
            return offsetAtUtc(date.getDay(), date.getSecondsOfDay());
        }
        JulianDate tai = date.toTimeStandard(TimeStandard.getInternationalAtomicTime());
        int index = indexAtTai(tai.getDay(), tai.getSecondsOfDay());
        return index < 0 ? firstOffset() : m_offsets[index];
    }

    /**
     * Converts a UTC date to TAI.
     *
     * @param date The date in UTC.
     * @return The date in TAI.
     */
    @Nonnull
    public final JulianDate convertUtcToTai(@Nonnull JulianDate date)
    {
        double offset = offsetAtUtc(date.getDay(), date.getSecondsOfDay());
        return new JulianDate(date.getDay(), date.getSecondsOfDay() + offset, TimeStandard.getInternationalAtomicTime());
    }

    /**
     * Tries to convert a TAI date to UTC. This fails within a leap second, which has no UTC
     * clock reading in a {@link JulianDate}.
     *
     * @param date The date in TAI.
     * @param result On return, holds the UTC date in its first element, or {@code null}.
     * @return {@code true} if the date was converted.
     */
    public final boolean tryConvertTaiToUtc(@Nonnull JulianDate date, @Nonnull JulianDate[] result)
    {
        int index = indexAtTai(date.getDay(), date.getSecondsOfDay());
        double offset = index < 0 ? firstOffset() : m_offsets[index];
        JulianDate utc = new JulianDate(date.getDay(), date.getSecondsOfDay() - offset, TimeStandard.getCoordinatedUniversalTime());
        int next = index + 1;
        if (next < m_offsets.length && compareFields(utc.getDay(), utc.getSecondsOfDay(), m_utcDays[next], m_utcSeconds[next]) >= 0)
        {
            // The UTC clock would pass the next leap second date before the new offset applies:
            // the instant is within the inserted leap second.
            result[0] = null;
            return false;
        }
        result[0] = utc;
        return true;
    }

    private double firstOffset()
    {
        return m_offsets.length == 0 ? 0.0 : m_offsets[0];
    }

    private double offsetAtUtc(int day, double seconds)
    {
        int index = -1;
        int low = 0;
        int high = m_offsets.length - 1;
        while (low <= high)
        {
            int mid = (low + high) >>> 1;
            if (compareFields(m_utcDays[mid], m_utcSeconds[mid], day, seconds) <= 0)
            {
                index = mid;
                low = mid + 1;
            }
            else
            {
                high = mid - 1;
            }
        }
        return index < 0 ? firstOffset() : m_offsets[index];
    }

    /**
     * Finds the last leap second in effect at a TAI date, or -1 if the date precedes them all.
     */
    private int indexAtTai(int day, double seconds)
    {
        int index = -1;
        int low = 0;
        int high = m_offsets.length - 1;
        while (low <= high)
        {
            int mid = (low + high) >>> 1;
            // The TAI date at which the leap second's offset takes effect.
            double taiSeconds = m_utcSeconds[mid] + m_offsets[mid];
            int taiDay = m_utcDays[mid];
            double whole = Math.floor(taiSeconds / TimeConstants.SecondsPerDay);
            taiDay += (int) whole;
            taiSeconds -= whole * TimeConstants.SecondsPerDay;
            if (compareFields(taiDay, taiSeconds, day, seconds) <= 0)
            {
                index = mid;
                low = mid + 1;
            }
            else
            {
                high = mid - 1;
            }
        }
        return index;
    }

    private static int compareFields(int day1, double seconds1, int day2, double seconds2)
    {
        if (day1 != day2)
        {
            return day1 < day2 ? -1 : 1;
        }
        return Double.compare(seconds1, seconds2);
    }

    @Nonnull
    private static List<LeapSecond> createDefaultLeapSeconds()
    {
        // Year, month (the leap second precedes 00:00 UTC on the first day of the month) and the
        // resulting TAI - UTC, in seconds.
        int[][] table = {
                {1972, 1, 10}, {1972, 7, 11}, {1973, 1, 12}, {1974, 1, 13}, {1975, 1, 14},
                {1976, 1, 15}, {1977, 1, 16}, {1978, 1, 17}, {1979, 1, 18}, {1980, 1, 19},
                {1981, 7, 20}, {1982, 7, 21}, {1983, 7, 22}, {1985, 7, 23}, {1988, 1, 24},
                {1990, 1, 25}, {1991, 1, 26}, {1992, 7, 27}, {1993, 7, 28}, {1994, 7, 29},
                {1996, 1, 30}, {1997, 7, 31}, {1999, 1, 32}, {2006, 1, 33}, {2009, 1, 34},
                {2012, 7, 35}, {2015, 7, 36}, {2017, 1, 37}
        };
        ArrayList<LeapSecond> result = new ArrayList<LeapSecond>(table.length);
        for (int[] entry : table)
        {
            // The Julian day number names the day starting at noon, so midnight is half way
            // through the previous Julian day.
            int julianDayNumber = new YearMonthDay(entry[0], entry[1], 1).getJulianDayNumber();
            JulianDate date = new JulianDate(julianDayNumber - 1, 43200.0, TimeStandard.getCoordinatedUniversalTime());
            result.add(new LeapSecond(date, entry[2]));
        }
        return result;
    }

    @Nonnull
    private final List<LeapSecond> m_leapSeconds;
    @Nonnull
    private final int[] m_utcDays;
    @Nonnull
    private final double[] m_utcSeconds;
    @Nonnull
    private final double[] m_offsets;

    private static int s_facetID = CalculationContext.getNextFacetId(new CreateCalculationContextFacetCallback()
    {
        @Override
        public CalculationContextFacet invoke()
        {
            return new LeapSecondsFacet();
        }
    });
}
