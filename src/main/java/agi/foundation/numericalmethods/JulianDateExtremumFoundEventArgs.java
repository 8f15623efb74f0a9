package agi.foundation.numericalmethods;

import agi.foundation.compatibility.EventArgs;
import agi.foundation.numericalmethods.advanced.JulianDateFunctionExtremumFound;

import javax.annotation.Nonnull;

/**
 * The arguments of the {@link JulianDateFunctionExplorer} event raised with a {@link JulianDateFunctionExtremumFound}.
 */
public final class JulianDateExtremumFoundEventArgs extends EventArgs
{
    /**
     * Initializes a new instance.
     * @param finding The finding the event reports.
     */
    public JulianDateExtremumFoundEventArgs(@Nonnull JulianDateFunctionExtremumFound finding)
    {
        m_finding = finding;
    }

    /**
     * Gets the finding the event reports.
     */
    @Nonnull
    public final JulianDateFunctionExtremumFound getFinding()
    {
        return m_finding;
    }

    @Nonnull
    private final JulianDateFunctionExtremumFound m_finding;
}
