/*
 * Scales longitude and obliquity amplitudes, each split into in-phase and out-of-phase parts, by
 * the factor named MasToRad and keeps the four products in public fields. For example, an input of
 * 2.0 is stored as 9.69627362219072e-9.
 */
package agi.internal.agi.foundation.models.agi.foundation.celestial.icrfdata;

import agi.foundation.compatibility.annotations.Internal;

/// <internalOnly/>
@Internal
public class IcrfPlanetaryData
{
    public IcrfPlanetaryData(double date, double inPhaseLongitude, double outPhaseLongitude,
            double inPhaseObliquity, double outPhaseObliquity, double phaseDot)
    {
        // Maintain everything in SI units
        double MasToRad = 4.84813681109536E-09;

        longitude_inPhase = inPhaseLongitude * MasToRad;
        longitude_outPhase = outPhaseLongitude * MasToRad;
        obliquity_inPhase = inPhaseObliquity * MasToRad;
        obliquity_outPhase = outPhaseObliquity * MasToRad;
    }

    public double longitude_inPhase;
    public double longitude_outPhase;
    public double obliquity_inPhase;
    public double obliquity_outPhase;
}
