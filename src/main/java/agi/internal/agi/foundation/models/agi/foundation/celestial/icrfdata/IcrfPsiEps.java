/*
 * Builds two IcrfPhase records at construction, m_psi from the longitude arguments and m_eps from
 * the obliquity ones, each multiplied by the MasToRad factor. The getters return those same
 * instances, so changes made through one holder are seen by all.
 */
package agi.internal.agi.foundation.models.agi.foundation.celestial.icrfdata;

import agi.foundation.compatibility.annotations.Internal;

/// <internalOnly/>
@Internal
public class IcrfPsiEps
{
    /**
     * Argument order matters: the out-of-phase longitude rate is the phaseDot parameter, placed
     * between outPhaseLongitude and outPhaseObliquity.
     */
    public IcrfPsiEps(double date, double inPhaseLongitude, double inPhaseLongitudeDot,
            double inPhaseObliquity, double inPhaseObliquityDot, double outPhaseLongitude, double phaseDot,
            double outPhaseObliquity, double outPhaseObliquityDot)
    {
        final double MasToRad = 4.84813681109536E-09;

        // Maintain everything in SI units
        m_eps = new IcrfPhase();
        m_eps.inPhase = inPhaseObliquity * MasToRad;
        m_eps.inPhaseDot = inPhaseObliquityDot * MasToRad;
        m_eps.outPhase = outPhaseObliquity * MasToRad;
        m_eps.outPhaseDot = outPhaseObliquityDot * MasToRad;
        m_psi = new IcrfPhase();
        m_psi.inPhase = inPhaseLongitude * MasToRad;
        m_psi.inPhaseDot = inPhaseLongitudeDot * MasToRad;
        m_psi.outPhase = outPhaseLongitude * MasToRad;
        m_psi.outPhaseDot = phaseDot * MasToRad;
    }

    public final IcrfPhase getpsi()
    {
        return m_psi;
    }

    private IcrfPhase m_psi;

    public final IcrfPhase geteps()
    {
        return m_eps;
    }

    private IcrfPhase m_eps;
}
