package agi.foundation.numericalmethods;

import agi.foundation.compatibility.EventArgs;
import agi.foundation.numericalmethods.advanced.JulianDateFunctionThresholdCrossingFound;

import javax.annotation.Nonnull;

/**
 * The arguments of the {@link JulianDateFunctionExplorer} event raised with a {@link JulianDateFunctionThresholdCrossingFound}.
 */
public final class JulianDateThresholdCrossingFoundEventArgs extends EventArgs
{
    /**
     * Initializes a new instance.
     * @param finding The finding the event reports.
     */
    public JulianDateThresholdCrossingFoundEventArgs(@Nonnull JulianDateFunctionThresholdCrossingFound finding)
    {
        m_finding = finding;
    }

    /**
     * Gets the finding the event reports.
     */
    @Nonnull
    public final JulianDateFunctionThresholdCrossingFound getFinding()
    {
        return m_finding;
    }

    @Nonnull
    private final JulianDateFunctionThresholdCrossingFound m_finding;
}
