package agi.foundation.numericalmethods;

import agi.foundation.compatibility.EventArgs;
import agi.foundation.numericalmethods.advanced.JulianDateFunctionExtremumIndicated;

import javax.annotation.Nonnull;

/**
 * The arguments of the {@link JulianDateFunctionExplorer} event raised with a {@link JulianDateFunctionExtremumIndicated}.
 */
public final class JulianDateExtremumIndicatedEventArgs extends EventArgs
{
    /**
     * Initializes a new instance.
     * @param finding The finding the event reports.
     */
    public JulianDateExtremumIndicatedEventArgs(@Nonnull JulianDateFunctionExtremumIndicated finding)
    {
        m_finding = finding;
    }

    /**
     * Gets the finding the event reports.
     */
    @Nonnull
    public final JulianDateFunctionExtremumIndicated getFinding()
    {
        return m_finding;
    }

    @Nonnull
    private final JulianDateFunctionExtremumIndicated m_finding;
}
