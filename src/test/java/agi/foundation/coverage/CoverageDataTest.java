/*
 * Checks how CoverageData answers queries over per-asset access results. A small subclass builds
 * the overall satisfaction as the union of every asset's satisfaction intervals, cut to the
 * considered intervals, and the unknown intervals as a plain union. It passes both, with the
 * assets and their results, to setCoverageData. The test then queries overall, per-asset and
 * per-time answers from the base class. Helpers turn second offsets from a fixed atomic-time epoch
 * into dates and interval collections.
 */
package agi.foundation.coverage;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import agi.foundation.TestLicense;
import agi.foundation.access.AccessQueryResult;
import agi.foundation.compatibility.ArgumentException;
import agi.foundation.time.JulianDate;
import agi.foundation.time.TimeInterval;
import agi.foundation.time.TimeIntervalCollection;
import agi.foundation.time.TimeStandard;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Coverage results over per-asset access results. */
public class CoverageDataTest
{
    /**
     * Base epoch in atomic time; at(s) offsets it by s seconds.
     */
    private static final JulianDate T0 = new JulianDate(2451545.0, TimeStandard.getInternationalAtomicTime());

    @BeforeAll
    public static void license()
    {
        TestLicense.markValidated();
    }

    private static JulianDate at(double seconds)
    {
        return T0.addSeconds(seconds);
    }

    /**
     * Reads bounds as start and end pairs in seconds; an odd count reads past the array's end and
     * throws.
     */
    private static TimeIntervalCollection intervals(double... bounds)
    {
        TimeIntervalCollection result = new TimeIntervalCollection();
        for (int i = 0; i < bounds.length; i += 2)
        {
            result.add(new TimeInterval(at(bounds[i]), at(bounds[i + 1])));
        }
        return result;
    }

    /** Coverage where any one asset suffices, over the considered intervals. */
    private static final class AnyAssetCoverage extends CoverageData
    {
        AnyAssetCoverage(TimeIntervalCollection considered, List<Object> assets, List<AccessQueryResult> results)
        {
            TimeIntervalCollection satisfied = new TimeIntervalCollection();
            TimeIntervalCollection unknown = new TimeIntervalCollection();
            for (AccessQueryResult result : results)
            {
                // The overall satisfaction and unknown sets grow as unions across all results.
                satisfied = satisfied.union(result.getSatisfactionIntervals());
                unknown = unknown.union(result.getUnknownIntervals());
            }
            // Only satisfaction is cut to the considered intervals. Unknown is passed whole, which
            // is why [500, 600] is still reported though it lies outside [0, 350].
            setCoverageData(considered, satisfied.intersect(considered), unknown, assets, results);
        }
    }

    @Test
    public void satisfactionUnknownAndPerAssetIntervals()
    {
        // Assets and results are paired by position: A with the first result, B with the second.
        List<Object> assets = new ArrayList<Object>(List.of("A", "B"));
        List<AccessQueryResult> results = new ArrayList<AccessQueryResult>();
        results.add(new AccessQueryResult(intervals(0, 100, 300, 400), intervals()));
        results.add(new AccessQueryResult(intervals(50, 150), intervals(500, 600)));
        CoverageData coverage = new AnyAssetCoverage(intervals(0, 350), assets, results);

        // Union [0, 150] and [300, 400], cut to the considered [0, 350].
        assertEquals(intervals(0, 150, 300, 350), coverage.getSatisfactionIntervals());
        assertEquals(intervals(500, 600), coverage.getUnknownIntervals());

        // An asset's interval counts only when wholly within the overall satisfaction: A's [300, 400] is not.
        assertEquals(intervals(0, 100), coverage.getSatisfactionForAsset("A"));
        assertEquals(intervals(50, 150), coverage.getSatisfactionForAsset("B"));
        // At 75 s both [0, 100] and [50, 150] hold; at 120 s only B's interval does.
        assertEquals(List.of("A", "B"), coverage.getAssetsSatisfiedAtTime(at(75)));
        assertEquals(List.of("B"), coverage.getAssetsSatisfiedAtTime(at(120)));
        // Only B has unknown intervals, namely [500, 600].
        assertEquals(List.of("B"), coverage.getAssetsUnknownAtTime(at(550)));
        assertEquals(results.get(1), coverage.getAccessResultsForAsset("B"));

        // An asset the coverage never considered is refused.
        ArgumentException e = assertThrows(ArgumentException.class, () -> coverage.getSatisfactionForAsset("C"));
        assertTrue(e.getMessage().contains("The asset is not part of the coverage query result."), e.getMessage());
    }
}
