/*
 * Holds, as one shared instance, the description of a tabulated X, Y and s series. The description
 * gives its reference epoch in terrestrial time, a one-day step, 27426 points and an interpolation
 * order of 9. The table itself comes from IAU2006_XYS and is exposed as a read-only list.
 */
package agi.foundation.celestial;

import agi.foundation.celestial.icrfdata.IAU2006_XYS;
import agi.foundation.compatibility.ArrayHelper;
import agi.foundation.time.JulianDate;
import agi.foundation.time.TimeStandard;

import java.util.List;

import javax.annotation.Nonnull;

/**
 * Provides the tabulated IAU 2006 X, Y and s values together with a description of the table.
 */
public final class Iau2006XysData {
    private Iau2006XysData() {
        // The epoch value matches getReferenceEpochJulianEphemerisDate. The last sample lies
        // (27426 − 1) × 1 day = 27425 days later, so changing the point count or step means
        // updating this offset too.
        m_referenceEpoch = new JulianDate(2.4423965E06, TimeStandard.getTerrestrialTime());
        m_dateOfLastSample = m_referenceEpoch.addDays(27425.0);
    }

    /**
     * Gets the single instance of this class.
     * 
     * @return The single instance of this class.
     */
    @Nonnull
    public static Iau2006XysData getInstance() {
        return s_instance;
    }

    @Nonnull
    public final String getVersion() {
        return "1.0";
    }

    @Nonnull
    public final String getUpdated() {
        return "2008 Dec 02 20:00:00 UTC";
    }

    public final int getInterpolationOrder() {
        return 9;
    }

    public final double getReferenceEpochJulianEphemerisDate() {
        return 2.4423965E06;
    }

    @Nonnull
    public final JulianDate getReferenceEpoch() {
        return m_referenceEpoch;
    }

    public final double getStepSizeDays() {
        return 1.0;
    }

    public final int getNumberOfPoints() {
        return 27426;
    }

    @Nonnull
    public final String getXysAlgorithm() {
        return "SOFA_DEL_PSI_EPS";
    }

    /**
     * The static table is wrapped again on each call rather than cached.
     */
    @Nonnull
    public final List<Double> getXys() {
        return ArrayHelper.asReadOnly(IAU2006_XYS.XysTable);
    }

    @Nonnull
    public final JulianDate getDateOfLastSample() {
        return m_dateOfLastSample;
    }

    /**
     * The single instance of this class.
     */
    @Nonnull
    private static Iau2006XysData s_instance = new Iau2006XysData();

    /**
     * These default values are replaced by the constructor.
     */
    @Nonnull
    private JulianDate m_referenceEpoch = new JulianDate();

    @Nonnull
    private JulianDate m_dateOfLastSample = new JulianDate();
}
