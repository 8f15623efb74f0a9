package agi.foundation.time;

import agi.foundation.compatibility.ArgumentNullException;
import agi.foundation.compatibility.ArgumentOutOfRangeException;
import agi.foundation.infrastructure.FormatConversionCallback;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nonnull;

/**
 * Converts dates between time standards. Each registered conversion converts directly from one
 * standard to another; a date is converted along the shortest chain of registered conversions.
 * <p>
 * Built in are: UTC to and from TAI (through the leap seconds of {@link LeapSecondsFacet}),
 * TT = TAI + 32.184 s, GPS = TAI - 19 s, and TDB from TT by the usual periodic approximation
 * TDB - TT = 0.001657 sin(g) + 0.000014 sin(2g), with the mean anomaly of the Earth
 * g = 357.53 deg + 0.98560028 deg/day (JD(TT) - 2451545.0). Conversions with UT1 need Earth
 * orientation parameters and are registered by their provider.
 * </p>
 */
public final class TimeStandardConverter
{
    private TimeStandardConverter()
    {
    }

    /**
     * Registers a direct conversion from one standard to another, replacing any existing one.
     *
     * @param from The standard converted from.
     * @param to The standard converted to.
     * @param conversion The conversion: given a date in {@code from} and the standard {@code to},
     *        it returns the date in {@code to}.
     */
    public static void registerConversion(@Nonnull TimeStandard from, @Nonnull TimeStandard to,
                                          @Nonnull FormatConversionCallback<JulianDate, TimeStandard> conversion)
    {
        if (from == null)
        {
            throw new ArgumentNullException("from");
        }
        if (to == null)
        {
            throw new ArgumentNullException("to");
        }
        if (conversion == null)
        {
            throw new ArgumentNullException("conversion");
        }
        synchronized (s_lock)
        {
            IdentityHashMap<TimeStandard, IdentityHashMap<TimeStandard, FormatConversionCallback<JulianDate, TimeStandard>>> copy =
                    new IdentityHashMap<TimeStandard, IdentityHashMap<TimeStandard, FormatConversionCallback<JulianDate, TimeStandard>>>();
            for (Map.Entry<TimeStandard, IdentityHashMap<TimeStandard, FormatConversionCallback<JulianDate, TimeStandard>>> entry : s_conversions.entrySet())
            {
                copy.put(entry.getKey(), new IdentityHashMap<TimeStandard, FormatConversionCallback<JulianDate, TimeStandard>>(entry.getValue()));
            }
            IdentityHashMap<TimeStandard, FormatConversionCallback<JulianDate, TimeStandard>> targets = copy.get(from);
            if (targets == null)
            {
                targets = new IdentityHashMap<TimeStandard, FormatConversionCallback<JulianDate, TimeStandard>>();
                copy.put(from, targets);
            }
            targets.put(to, conversion);
            s_conversions = copy;
            s_paths.clear();
        }
    }

    /**
     * Indicates whether a direct conversion from one standard to another is registered.
     *
     * @param from The standard converted from.
     * @param to The standard converted to.
     * @return {@code true} if a direct conversion is registered.
     */
    public static boolean isConversionDefined(@Nonnull TimeStandard from, @Nonnull TimeStandard to)
    {
        IdentityHashMap<TimeStandard, FormatConversionCallback<JulianDate, TimeStandard>> targets = s_conversions.get(from);
        return targets != null && targets.containsKey(to);
    }

    /**
     * Gets the number of registered conversions on the shortest chain from one standard to another.
     *
     * @param from The standard converted from.
     * @param to The standard converted to.
     * @return The number of conversions: 0 for the same standard, or
     *         {@link Double#POSITIVE_INFINITY} if no chain of conversions exists.
     */
    public static double getConversionDistance(@Nonnull TimeStandard from, @Nonnull TimeStandard to)
    {
        if (from == to)
        {
            return 0.0;
        }
        List<TimeStandard> path = findPath(from, to);
        return path == null ? Double.POSITIVE_INFINITY : path.size() - 1;
    }

    /**
     * Converts a date to another standard along the shortest chain of registered conversions.
     *
     * @param date The date.
     * @param to The standard to convert to.
     * @return The date in {@code to}.
     * @throws ArgumentOutOfRangeException if the date cannot be represented in a standard on the
     *         way (a leap second in UTC).
     * @throws IllegalStateException if no chain of conversions exists.
     */
    @Nonnull
    public static JulianDate convert(@Nonnull JulianDate date, @Nonnull TimeStandard to)
    {
        TimeStandard from = date.getStandard();
        if (from == to)
        {
            return date;
        }
        List<TimeStandard> path = findPath(from, to);
        if (path == null)
        {
            throw new IllegalStateException("No conversion is defined from " + from.getName() + " to " + to.getName() + ".");
        }
        Map<TimeStandard, IdentityHashMap<TimeStandard, FormatConversionCallback<JulianDate, TimeStandard>>> conversions = s_conversions;
        JulianDate result = date;
        for (int i = 1; i < path.size(); ++i)
        {
            TimeStandard next = path.get(i);
            FormatConversionCallback<JulianDate, TimeStandard> conversion = conversions.get(path.get(i - 1)).get(next);
            if (conversion == null)
            {
                // The registrations changed while converting; start over with the new ones.
                return convert(date, to);
            }
            result = conversion.invoke(result, next);
        }
        return result;
    }

    private static List<TimeStandard> findPath(@Nonnull TimeStandard from, @Nonnull TimeStandard to)
    {
        PathKey key = new PathKey(from, to);
        List<TimeStandard> path = s_paths.get(key);
        if (path != null)
        {
            return path.isEmpty() ? null : path;
        }
        // Breadth-first search over the registered conversions.
        Map<TimeStandard, IdentityHashMap<TimeStandard, FormatConversionCallback<JulianDate, TimeStandard>>> conversions = s_conversions;
        IdentityHashMap<TimeStandard, TimeStandard> previous = new IdentityHashMap<TimeStandard, TimeStandard>();
        ArrayDeque<TimeStandard> queue = new ArrayDeque<TimeStandard>();
        previous.put(from, from);
        queue.add(from);
        boolean found = false;
        while (!queue.isEmpty() && !found)
        {
            TimeStandard current = queue.poll();
            IdentityHashMap<TimeStandard, FormatConversionCallback<JulianDate, TimeStandard>> targets = conversions.get(current);
            if (targets == null)
            {
                continue;
            }
            for (TimeStandard target : targets.keySet())
            {
                if (!previous.containsKey(target))
                {
                    previous.put(target, current);
                    if (target == to)
                    {
                        found = true;
                        break;
                    }
                    queue.add(target);
                }
            }
        }
        if (!found)
        {
            cachePath(conversions, key, Collections.<TimeStandard> emptyList());
            return null;
        }
        ArrayList<TimeStandard> result = new ArrayList<TimeStandard>();
        TimeStandard current = to;
        while (current != from)
        {
            result.add(current);
            current = previous.get(current);
        }
        result.add(from);
        Collections.reverse(result);
        List<TimeStandard> unmodifiable = Collections.unmodifiableList(result);
        cachePath(conversions, key, unmodifiable);
        return unmodifiable;
    }

    private static void cachePath(Map<TimeStandard, IdentityHashMap<TimeStandard, FormatConversionCallback<JulianDate, TimeStandard>>> conversions,
                                  PathKey key, List<TimeStandard> path)
    {
        synchronized (s_lock)
        {
            // Only cache a path found with the current registrations.
            if (conversions == s_conversions)
            {
                s_paths.put(key, path);
            }
        }
    }

    @Nonnull
    private static JulianDate convertUtcToTai(@Nonnull JulianDate value, TimeStandard standard)
    {
        return LeapSecondsFacet.getFromContext().convertUtcToTai(value);
    }

    @Nonnull
    private static JulianDate convertTaiToUtc(@Nonnull JulianDate value, TimeStandard standard)
    {
        JulianDate[] result = new JulianDate[1];
        if (!LeapSecondsFacet.getFromContext().tryConvertTaiToUtc(value, result))
        {
            throw new ArgumentOutOfRangeException("value", "The date is within a leap second, which cannot be represented in UTC.");
        }
        return result[0];
    }

    @Nonnull
    private static JulianDate shift(@Nonnull JulianDate value, double seconds, @Nonnull TimeStandard standard)
    {
        return new JulianDate(value.getDay(), value.getSecondsOfDay() + seconds, standard);
    }

    /**
     * TDB - TT, in seconds, at a date given in TT (or, nearly equally, TDB).
     */
    private static double tdbMinusTt(@Nonnull JulianDate date)
    {
        double daysSinceJ2000 = ((double) date.getDay() - 2451545.0) + date.getSecondsOfDay() / TimeConstants.SecondsPerDay;
        double g = Math.toRadians(357.53 + 0.98560028 * daysSinceJ2000);
        return 0.001657 * Math.sin(g) + 0.000014 * Math.sin(2.0 * g);
    }

    @Nonnull
    private static JulianDate convertTtToTdb(@Nonnull JulianDate value, @Nonnull TimeStandard standard)
    {
        return shift(value, tdbMinusTt(value), standard);
    }

    @Nonnull
    private static JulianDate convertTdbToTt(@Nonnull JulianDate value, @Nonnull TimeStandard standard)
    {
        // TT = TDB - (TDB - TT)(TT); iterate once, since the correction changes slowly.
        JulianDate tt = shift(value, -tdbMinusTt(value), standard);
        return shift(value, -tdbMinusTt(tt), standard);
    }

    private static FormatConversionCallback<JulianDate, TimeStandard> shiftConversion(final double seconds)
    {
        return new FormatConversionCallback<JulianDate, TimeStandard>()
        {
            @Override
            public JulianDate invoke(JulianDate value, TimeStandard standard)
            {
                return shift(value, seconds, standard);
            }
        };
    }

    private static void registerBuiltInConversions()
    {
        TimeStandard utc = TimeStandard.getCoordinatedUniversalTime();
        TimeStandard tai = TimeStandard.getInternationalAtomicTime();
        TimeStandard tt = TimeStandard.getTerrestrialTime();
        TimeStandard tdb = TimeStandard.getBarycentricDynamicalTime();
        TimeStandard gps = TimeStandard.getGlobalPositioningSystemTime();

        registerConversion(utc, tai, new FormatConversionCallback<JulianDate, TimeStandard>(TimeStandardConverter.class, "convertUtcToTai",
                new Class[] {JulianDate.class, TimeStandard.class})
        {
            @Override
            public JulianDate invoke(JulianDate value, TimeStandard standard)
            {
                return convertUtcToTai(value, standard);
            }
        });
        registerConversion(tai, utc, new FormatConversionCallback<JulianDate, TimeStandard>(TimeStandardConverter.class, "convertTaiToUtc",
                new Class[] {JulianDate.class, TimeStandard.class})
        {
            @Override
            public JulianDate invoke(JulianDate value, TimeStandard standard)
            {
                return convertTaiToUtc(value, standard);
            }
        });
        registerConversion(tai, tt, shiftConversion(s_ttMinusTai));
        registerConversion(tt, tai, shiftConversion(-s_ttMinusTai));
        registerConversion(tai, gps, shiftConversion(-s_taiMinusGps));
        registerConversion(gps, tai, shiftConversion(s_taiMinusGps));
        registerConversion(tt, tdb, new FormatConversionCallback<JulianDate, TimeStandard>(TimeStandardConverter.class, "convertTtToTdb",
                new Class[] {JulianDate.class, TimeStandard.class})
        {
            @Override
            public JulianDate invoke(JulianDate value, TimeStandard standard)
            {
                return convertTtToTdb(value, standard);
            }
        });
        registerConversion(tdb, tt, new FormatConversionCallback<JulianDate, TimeStandard>(TimeStandardConverter.class, "convertTdbToTt",
                new Class[] {JulianDate.class, TimeStandard.class})
        {
            @Override
            public JulianDate invoke(JulianDate value, TimeStandard standard)
            {
                return convertTdbToTt(value, standard);
            }
        });
    }

    /**
     * The key of a cached conversion path.
     */
    private static final class PathKey
    {
        PathKey(TimeStandard from, TimeStandard to)
        {
            m_from = from;
            m_to = to;
        }

        @Override
        public boolean equals(Object obj)
        {
            return obj instanceof PathKey && ((PathKey) obj).m_from == m_from && ((PathKey) obj).m_to == m_to;
        }

        @Override
        public int hashCode()
        {
            return System.identityHashCode(m_from) * 31 + System.identityHashCode(m_to);
        }

        private final TimeStandard m_from;
        private final TimeStandard m_to;
    }

    /**
     * TT - TAI, in seconds.
     */
    private static final double s_ttMinusTai = 32.184;
    /**
     * TAI - GPS, in seconds.
     */
    private static final double s_taiMinusGps = 19.0;

    private static final Object s_lock = new Object();
    private static volatile Map<TimeStandard, IdentityHashMap<TimeStandard, FormatConversionCallback<JulianDate, TimeStandard>>> s_conversions =
            new HashMap<TimeStandard, IdentityHashMap<TimeStandard, FormatConversionCallback<JulianDate, TimeStandard>>>();
    private static final ConcurrentHashMap<PathKey, List<TimeStandard>> s_paths = new ConcurrentHashMap<PathKey, List<TimeStandard>>();

    static
    {
        registerBuiltInConversions();
    }
}
