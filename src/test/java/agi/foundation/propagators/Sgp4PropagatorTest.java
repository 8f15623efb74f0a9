package agi.foundation.propagators;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import agi.foundation.Motion1;
import agi.foundation.MotionEvaluator1;
import agi.foundation.TestLicense;
import agi.foundation.coordinates.Cartesian;
import agi.foundation.geometry.PointEvaluator;
import agi.foundation.time.JulianDate;

import java.util.Arrays;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Sgp4Propagator over one or several element sets, with the switching strategies.
 */
public class Sgp4PropagatorTest
{
    private static final String SAT_00005 =
        "1 00005U 58002B   00179.78495062  .00000023  00000-0  28098-4 0  4753\n"
        + "2 00005  34.2682 348.7242 1859667 331.7664  19.3264 10.82419157413667";
    private static final String SAT_08195 =
        "1 08195U 75081A   06176.33215444  .00000099  00000-0  11873-3 0   813\n"
        + "2 08195  64.1586 279.0717 6877146 264.7651  20.2257  2.00491383225656";

    @BeforeAll
    public static void validateLicense()
    {
        TestLicense.markValidated();
    }

    /**
     * Compares with the TEME states (km, km/s) published in "Revisiting Spacetrack Report #3"
     * (Vallado et al., AIAA 2006-6753), test output tcppver.out: rows are minutes since epoch,
     * x, y, z, vx, vy, vz.
     */
    private static void assertVerificationStates(TwoLineElementSet elements, double[][] rows)
    {
        MotionEvaluator1<Cartesian> evaluator = new Sgp4Propagator(elements).getEvaluator();
        for (double[] row : rows)
        {
            Motion1<Cartesian> state = evaluator.evaluate(elements.getEpoch().addSeconds(row[0] * 60.0), 1);
            Cartesian r = state.getValue();
            Cartesian v = state.getFirstDerivative();
            String at = "tsince " + row[0];
            assertEquals(row[1] * 1000.0, r.getX(), 0.01, at);
            assertEquals(row[2] * 1000.0, r.getY(), 0.01, at);
            assertEquals(row[3] * 1000.0, r.getZ(), 0.01, at);
            assertEquals(row[4] * 1000.0, v.getX(), 1e-5, at);
            assertEquals(row[5] * 1000.0, v.getY(), 1e-5, at);
            assertEquals(row[6] * 1000.0, v.getZ(), 1e-5, at);
        }
    }

    @Test
    public void matchesPublishedVerificationStates()
    {
        // Near Earth, SGP4 branch.
        assertVerificationStates(new TwoLineElementSet(SAT_00005, true), new double[][] {
            { 0.0, 7022.46529266, -1400.08296755, 0.03995155, 1.893841015, 6.405893759, 4.534807250 },
            { 1440.0, -938.55923943, -6268.18748831, -4294.02924751, 7.536105209, -0.427127707, 0.989878080 },
            { 4320.0, -9060.47373569, 4658.70952502, 813.68673153, -2.232832783, -4.110453490, -3.157345433 },
        });
        // Deep space (Molniya, 12-hour resonance), SDP4 branch.
        assertVerificationStates(new TwoLineElementSet(SAT_08195, true), new double[][] {
            { 0.0, 2349.89483350, -14785.93811562, 0.02119378, 2.721488096, -3.256811655, 4.498416672 },
            { 120.0, 15223.91713658, -17852.95881713, 25280.39558224, 1.079041732, 0.875187372, 2.485682813 },
            { 600.0, 3333.05838525, 18395.31728674, 12738.25031238, -1.882432221, -0.611623333, -4.039586549 },
        });
    }

    @Test
    public void stopsWhenTheOrbitOpens()
    {
        // Verification case 33333 (e = 0.995, high drag): the published output runs to 20 minutes,
        // after which the mean eccentricity reaches 1 and the model stops with an error. (Its
        // published line 1 carries checksum 4 where the digits give 2, so checksums are not checked.)
        TwoLineElementSet elements = new TwoLineElementSet(
            "1 33333U 05037B   05333.02012661  .25992681  00000-0  24476-3 0  1534\n"
            + "2 33333  96.4736 157.9986 9950000 244.0492 110.6523  4.00004038 10708");
        assertVerificationStates(elements, new double[][] {
            { 20.0, 23876.96955477, -37275.65263893, -8113.95104473, 0.589108130, -0.767768418, -0.260379679 },
        });
        MotionEvaluator1<Cartesian> evaluator = new Sgp4Propagator(elements).getEvaluator();
        assertThrows(IllegalStateException.class, () -> evaluator.evaluate(elements.getEpoch().addSeconds(25.0 * 60.0)));
    }

    @Test
    public void switchesBetweenElementSets()
    {
        // The second set has the same elements half a day later, so each set's position at a date
        // is that of a single-set propagator of it, and the two differ everywhere.
        TwoLineElementSet first = new TwoLineElementSet(SAT_00005);
        TwoLineElementSet second = new TwoLineElementSet(first);
        second.setRawEpoch(first.getRawEpoch() + 0.5);
        JulianDate t1 = first.getEpoch();
        JulianDate t2 = second.getEpoch();
        MotionEvaluator1<Cartesian> alone1 = new Sgp4Propagator(first).getEvaluator();
        MotionEvaluator1<Cartesian> alone2 = new Sgp4Propagator(second).getEvaluator();

        // By epoch (the default): the second set takes over at its own epoch.
        PointEvaluator byEpoch = new Sgp4Propagator(Arrays.asList(first, second)).createPoint().getEvaluator();
        assertSame(alone1.evaluate(t2.addSeconds(-1.0)), byEpoch.evaluate(t2.addSeconds(-1.0)));
        assertSame(alone2.evaluate(t2.addSeconds(1.0)), byEpoch.evaluate(t2.addSeconds(1.0)));

        // By midpoint: the switch is 6 hours after the first epoch.
        first.setSwitchingMethod(new Sgp4ElementsSwitchByMidpoint());
        JulianDate mid = t1.addSeconds(21600.0);
        assertEquals(0.0, first.getSwitchingMethod().getSwitchTime(first, second).secondsDifference(mid), 1e-6);
        PointEvaluator byMidpoint = new Sgp4Propagator(Arrays.asList(first, second)).createPoint().getEvaluator();
        assertSame(alone1.evaluate(mid.addSeconds(-1.0)), byMidpoint.evaluate(mid.addSeconds(-1.0)));
        assertSame(alone2.evaluate(mid.addSeconds(1.0)), byMidpoint.evaluate(mid.addSeconds(1.0)));

        // By closest approach: the switch is where the two sets' positions are closest between the
        // epochs, checked against a 20 s scan and the separation 1 s either side.
        Sgp4ElementsSwitchByClosestApproach closest = new Sgp4ElementsSwitchByClosestApproach();
        JulianDate switchTime = closest.getSwitchTime(first, second);
        double atSwitch = separation(alone1, alone2, switchTime);
        assertTrue(switchTime.secondsDifference(t1) < 0 && t2.secondsDifference(switchTime) < 0, switchTime.toString());
        assertTrue(atSwitch <= separation(alone1, alone2, switchTime.addSeconds(-1.0)));
        assertTrue(atSwitch <= separation(alone1, alone2, switchTime.addSeconds(1.0)));
        for (double s = 20.0; s < 43200.0; s += 20.0)
        {
            assertTrue(atSwitch <= separation(alone1, alone2, t1.addSeconds(s)) + 1.0, "at " + s);
        }
        first.setSwitchingMethod(closest);
        PointEvaluator byClosest = new Sgp4Propagator(Arrays.asList(first, second)).createPoint().getEvaluator();
        assertSame(alone1.evaluate(switchTime.addSeconds(-1.0)), byClosest.evaluate(switchTime.addSeconds(-1.0)));
        assertSame(alone2.evaluate(switchTime.addSeconds(1.0)), byClosest.evaluate(switchTime.addSeconds(1.0)));
    }

    private static double separation(MotionEvaluator1<Cartesian> a, MotionEvaluator1<Cartesian> b, JulianDate date)
    {
        return a.evaluate(date).subtract(b.evaluate(date)).getMagnitude();
    }

    private static void assertSame(Cartesian expected, Cartesian actual)
    {
        assertEquals(0.0, expected.subtract(actual).getMagnitude(), 1e-6);
    }
}
