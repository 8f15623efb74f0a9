package agi.foundation.celestial;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import agi.foundation.TestLicense;
import agi.foundation.compatibility.ArgumentOutOfRangeException;
import agi.foundation.coordinates.Cartesian;
import agi.foundation.coordinates.UnitQuaternion;
import agi.foundation.geometry.GeometryTransformer;
import agi.foundation.time.JulianDate;
import agi.foundation.time.TimeStandard;

import java.lang.reflect.Method;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

@SuppressWarnings("deprecation")
public class IcrfXYSDataInterpolatedTest
{
    @BeforeAll
    public static void license()
    {
        TestLicense.markValidated();
    }

    private static final double MAS = Math.PI / 648000000.0;

    private static JulianDate mjdTT(double mjd)
    {
        return new JulianDate(2400000.5 + mjd, TimeStandard.getTerrestrialTime());
    }

    @Test
    public void tableAndPseudoFixedAxesFollowTheIau2006Model() throws Exception
    {
        // The CIP of the pseudo-fixed axes, seen in the ICRF, at MJD 53736.0 TT (a table node)
        // is the IAU 2006/2000A X, Y of the SOFA reference test of iauXys06a:
        // X = 0.5791308482835292617e-3, Y = 0.4020580099454020310e-4, s = -0.1220032294164579896e-7.
        EarthCentralBody earth = CentralBodiesFacet.getFromContext().getEarth();
        IcrfEarthPseudoFixedAxes pseudoFixed = new IcrfEarthPseudoFixedAxes(earth);
        UnitQuaternion icrfToPseudoFixed = GeometryTransformer.getAxesTransformation(earth.getInertialFrame().getAxes(), pseudoFixed)
                .evaluate(mjdTT(53736.0));
        Cartesian cip = new Cartesian(0.0, 0.0, 1.0).rotate(icrfToPseudoFixed.conjugate());
        assertEquals(0.5791308482835292617e-3, cip.getX(), 1e-6 * MAS);
        assertEquals(0.4020580099454020310e-4, cip.getY(), 1e-6 * MAS);
        IcrfXYSDataInterpolated table = new IcrfXYSDataInterpolated();
        assertEquals(-0.1220032294164579896e-7, table.interpolateXYS(mjdTT(53736.0))[2], 1e-6 * MAS);

        // Between nodes, and in the last day of the table, the interpolated X, Y, s agree with the
        // IAU 2006/2000A series summed directly from the shipped nutation data.
        Method series = Class.forName("agi.foundation.celestial.IcrfEarthPseudoFixedAxes$Evaluator").getDeclaredMethod("computeXys", JulianDate.class);
        series.setAccessible(true);
        for (double mjd : new double[] { 53736.37, 69820.8 })
        {
            double[] expected = (double[]) series.invoke(null, mjdTT(mjd));
            double[] actual = table.interpolateXYS(mjdTT(mjd));
            for (int i = 0; i < 3; i++)
            {
                assertEquals(expected[i], actual[i], 0.01 * MAS, "MJD " + mjd + " component " + i);
            }
        }

        // The table holds 27426 daily points from JD 2442396.5 TT, so its last sample is JD
        // 2469821.5 TT, and the table refuses that date and anything later.
        Iau2006XysData data = Iau2006XysData.getInstance();
        assertEquals(2442396.5 + 27425.0, data.getDateOfLastSample().getTotalDays(), 1e-9);
        assertThrows(ArgumentOutOfRangeException.class, () -> table.interpolateXYS(mjdTT(69821.2)));
    }
}
