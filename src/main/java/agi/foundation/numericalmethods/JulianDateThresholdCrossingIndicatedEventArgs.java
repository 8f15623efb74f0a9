package agi.foundation.numericalmethods;

import agi.foundation.compatibility.EventArgs;
import agi.foundation.numericalmethods.advanced.JulianDateFunctionThresholdCrossingIndicated;

import javax.annotation.Nonnull;

/**
 * The arguments of the {@link JulianDateFunctionExplorer} event raised with a {@link JulianDateFunctionThresholdCrossingIndicated}.
 */
public final class JulianDateThresholdCrossingIndicatedEventArgs extends EventArgs
{
    /**
     * Initializes a new instance.
     * @param finding The finding the event reports.
     */
    public JulianDateThresholdCrossingIndicatedEventArgs(@Nonnull JulianDateFunctionThresholdCrossingIndicated finding)
    {
        m_finding = finding;
    }

    /**
     * Gets the finding the event reports.
     */
    @Nonnull
    public final JulianDateFunctionThresholdCrossingIndicated getFinding()
    {
        return m_finding;
    }

    @Nonnull
    private final JulianDateFunctionThresholdCrossingIndicated m_finding;
}
