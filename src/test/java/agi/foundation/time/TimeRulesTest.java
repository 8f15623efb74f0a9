/*
 * Checks the time library's core rules with fixed dates: UTC across the leap second ending 2016,
 * the TAI and TT offsets, Gregorian and Julian conversions, and interval set operations. Each test
 * builds its instants through GregorianDate.toJulianDate or the JulianDate constructor and
 * compares readings in seconds or days. The offset helper turns two readings of one instant into a
 * plain seconds difference. The tests share no state.
 */
package agi.foundation.time;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/**
 * The rules that every job taking a date rests on: UTC through the leap seconds, the calendar, and
 * interval sets.
 */
class TimeRulesTest
{
    @Test
    void utcCountsTheLeapSecondAtTheEndOf2016()
    {
        JulianDate before = new GregorianDate(2016, 12, 31, 23, 59, 59.0).toJulianDate();
        JulianDate after = new GregorianDate(2017, 1, 1, 0, 0, 1.0).toJulianDate();
        // 23:59:59, 23:59:60, 00:00:00, 00:00:01: three SI seconds, not two.
        assertEquals(3.0, before.secondsDifference(after), 1e-9);
        // TAI runs 36 s ahead of UTC before the leap second and 37 s after it, so the offset grows
        // by exactly the inserted second.
        assertEquals(36.0, offset(before, before.toInternationalAtomicTime()), 1e-9);
        assertEquals(37.0, offset(after, after.toInternationalAtomicTime()), 1e-9);

        // Adding one second to 23:59:59 lands on the leap second, which reads as 23:59:60; adding
        // two lands on midnight.
        GregorianDate leap = before.addSeconds(1.0).toGregorianDate();
        assertEquals(59, leap.getMinute());
        assertEquals(60.0, leap.getSecond(), 1e-9);
        assertTrue(new GregorianDate(2017, 1, 1).toJulianDate().equals(before.addSeconds(2.0)));

        // TT is TAI + 32.184 s.
        assertEquals(37.0 + 32.184, offset(after, after.toTerrestrialTime()), 1e-9);
    }

    /** The difference of the clock readings of one instant in two standards, in seconds. */
    private static double offset(JulianDate from, JulianDate to)
    {
        // The day difference keeps a rollover from looking negative: day d+1 at 35 s against day d
        // at 86399 s gives 86400 + 35 - 86399 = 36.
        return (to.getDay() - from.getDay()) * 86400.0 + to.getSecondsOfDay() - from.getSecondsOfDay();
    }

    @Test
    void gregorianAndJulianDatesRoundTrip()
    {
        // J2000.0 is JD 2451545.0 TT, noon on 1 January 2000.
        JulianDate j2000 = new GregorianDate(2000, 1, 1, 12, 0, 0.0).toJulianDate(TimeStandard.getTerrestrialTime());
        assertEquals(2451545, j2000.getDay());
        assertEquals(0.0, j2000.getSecondsOfDay(), 1e-9);

        GregorianDate date = new GregorianDate(2024, 3, 1, 17, 45, 12.125);
        // 2024 is a leap year, so 1 March is day 31 + 29 + 1 = 61.
        assertEquals(61, date.getDayOfYear());
        GregorianDate back = new GregorianDate(date.toJulianDate());
        assertEquals(date.getYear(), back.getYear());
        assertEquals(date.getMonth(), back.getMonth());
        assertEquals(date.getDay(), back.getDay());
        assertEquals(date.getSecondsOfDay(), back.getSecondsOfDay(), 1e-6);
        assertEquals("1 Mar 2024 17:45:12.125", back.toString("d MMM yyyy HH:mm:ss.fff"));
    }

    @Test
    void intervalCollectionsMergeIntersectAndRemove()
    {
        JulianDate t0 = new JulianDate(2451545, 0.0, TimeStandard.getInternationalAtomicTime());
        TimeIntervalCollection a = new TimeIntervalCollection();
        a.add(new TimeInterval(t0, t0.addDays(2.0)));
        // The overlapping [0,2] and [1,3] merge into [0,3], so together with [5,6] the collection
        // holds two intervals.
        a.add(new TimeInterval(t0.addDays(1.0), t0.addDays(3.0)));
        a.add(new TimeInterval(t0.addDays(5.0), t0.addDays(6.0)));
        assertEquals(2, a.size());
        assertTrue(a.get(0).getStop().equals(t0.addDays(3.0)));

        TimeIntervalCollection b = new TimeIntervalCollection(new TimeInterval(t0.addDays(2.5), t0.addDays(5.5)));
        // [2.5,5.5] cuts [0,3] down to [2.5,3], which is half a day, and cuts [5,6] down to
        // [5,5.5].
        TimeIntervalCollection both = a.intersect(b);
        assertEquals(2, both.size());
        assertEquals(0.5, both.get(0).toDuration().getTotalSeconds() / 86400.0, 1e-12);
        // The union stops at day 6 because [5,6] reaches past b's stop at 5.5.
        assertEquals(6.0, a.union(b).getStop().subtract(t0).getTotalSeconds() / 86400.0, 1e-12);

        // Removing [1,2] splits [0,3] into [0,1] and [2,3], giving three intervals and leaving 1.5
        // in the gap.
        a.remove(new TimeInterval(t0.addDays(1.0), t0.addDays(2.0)));
        assertEquals(3, a.size());
        assertFalse(a.contains(t0.addDays(1.5)));
        assertTrue(a.contains(t0.addDays(2.5)));
    }
}
