/*
 * Checks that JulianDateFunctionExplorer, stepped across a function that jumps from -1 onto its
 * threshold of 0 at 600 s, reports the crossing at the first date where the value equals the
 * threshold, with the crossing value exactly 0. The step and threshold are set up first, then a
 * handler records the finding from the event raised during the second step.
 */
package agi.foundation.numericalmethods;

import static org.junit.jupiter.api.Assertions.assertEquals;

import agi.foundation.compatibility.EventHandler;
import agi.foundation.numericalmethods.advanced.JulianDateFunctionThresholdCrossingFound;
import agi.foundation.time.Duration;
import agi.foundation.time.JulianDate;
import agi.foundation.time.TimeStandard;

import javax.annotation.Nonnull;

import org.junit.jupiter.api.Test;

/**
 * Crossings of a value that jumps onto its threshold, as an access stopping condition's value does.
 */
class JulianDateFunctionExplorerTest
{
    @Test
    void crossingOfValueSteppingOntoThresholdIsItsFirstDateOnIt()
    {
        final JulianDate epoch = new JulianDate(2451545.0, TimeStandard.getInternationalAtomicTime());
        // -1 before 600 s and 0 (on the threshold) from 600 s on; one step spans 0 s to 1260 s.
        JulianDateFunctionExplorer explorer = new JulianDateFunctionExplorer();
        // The 1 ms crossing tolerance matches the 1e-3 s bound in the final check.
        explorer.setCrossingDateTolerance(Duration.fromSeconds(1e-3));
        explorer.getFunctions().add(new JulianDateSimpleFunction()
        {
            @Override
            public double invoke(@Nonnull JulianDate date)
            {
                return epoch.secondsDifference(date) < 600.0 ? -1.0 : 0.0;
            }
        }).getThresholds().add(0.0);
        // A one-element array holds the finding because the anonymous handler can only capture
        // effectively final locals.
        final JulianDateFunctionThresholdCrossingFound[] found = new JulianDateFunctionThresholdCrossingFound[1];
        explorer.addThresholdCrossingFound(new EventHandler<JulianDateThresholdCrossingFoundEventArgs>()
        {
            @Override
            public void invoke(Object sender, JulianDateThresholdCrossingFoundEventArgs e)
            {
                found[0] = e.getFinding();
            }
        });
        // The first step only sets the starting date; the second step spans 0 to 1260 s, across
        // the jump.
        explorer.step(epoch);
        explorer.step(epoch.addSeconds(1260.0));
        assertEquals(600.0, epoch.secondsDifference(found[0].getCrossingDate()), 1e-3);
        // A zero tolerance requires the reported value to be exactly the threshold, not a nearby
        // sample.
        assertEquals(0.0, found[0].getCrossingValue(), 0.0);
    }
}
